/*
 * Records one download entry for an uploaded file by pairing a robot serial number with a download
 * date, both kept as raw strings. DsmnElderUploadFile holds a list of these under its "downloaded"
 * key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// =========================================================================
public class DsmnElderUploadFileDownloader
{
    @Expose @SerializedName("robot_serial_no")
    private String robotSerialNo = "";
    
    /**
     * The date is stored as text straight from the JSON with no parsing, and it stays "" when the
     * key is absent.
     */
    @Expose @SerializedName("downloaded_dt")
    private String downloadedDt = "";

    public DsmnElderUploadFileDownloader()
    {
        super();
    }

    public String getRobotSerialNo()
    {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo)
    {
        this.robotSerialNo = robotSerialNo;
    }

    public String getDownloadedDt()
    {
        return downloadedDt;
    }

    public void setDownloadedDt(String downloadedDt)
    {
        this.downloadedDt = downloadedDt;
    }
} // end class DsmnElderUploadFileDownloader
// =========================================================================
