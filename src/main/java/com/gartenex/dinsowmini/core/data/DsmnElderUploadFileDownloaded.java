/*
 * Wraps a JSON response that reports two counts, total and request_size, alongside a list of
 * DsmnElderUploadFile records under "file_list". The counts are plain ints, and nothing here ties
 * them to fileList.size(), so they are not guaranteed to agree.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// =========================================================================
public class DsmnElderUploadFileDownloaded
{
    @Expose @SerializedName("total")
    private int total = 0;
    
    @Expose @SerializedName("request_size")
    private int requestSize = 0;
    
    @Expose @SerializedName("file_list")
    private List<DsmnElderUploadFile> fileList = new ArrayList<DsmnElderUploadFile>();

    public DsmnElderUploadFileDownloaded()
    {
        super();
    }
    
    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public int getRequestSize()
    {
        return requestSize;
    }

    public void setRequestSize(int requestSize)
    {
        this.requestSize = requestSize;
    }

    /**
     * Returns the live list, so edits through it change this object; setFileList likewise stores
     * the caller's list without copying.
     */
    public List<DsmnElderUploadFile> getFileList()
    {
        return fileList;
    }

    public void setFileList(List<DsmnElderUploadFile> fileList)
    {
        this.fileList = fileList;
    }
} // end class DsmnElderUploadFileDownloaded
// =========================================================================
