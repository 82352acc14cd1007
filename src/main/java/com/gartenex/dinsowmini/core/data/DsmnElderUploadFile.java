/*
 * Holds one uploaded file record for an elder user as Gson maps it to and from JSON, plus two
 * fields the app fills in itself for thumbnail display. Each exposed field is bound to a
 * snake_case JSON key by @SerializedName, and the nested list holds one
 * DsmnElderUploadFileDownloader per download entry. String fields start as "" and the list starts
 * empty, so a freshly built object, or one Gson fills from JSON that lacks a key, returns non-null
 * values until a setter stores null.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.core.DsmnConstant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// =========================================================================
public class DsmnElderUploadFile
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    
    @Expose @SerializedName("file_id")
    private String fileId = "";
    
    @Expose @SerializedName("file_type")
    private String fileType = "";
    
    @Expose @SerializedName("category_id")
    private String categoryId = "";
    
    @Expose @SerializedName("file_desc")
    private String fileDesc = "";
    
    @Expose @SerializedName("fullsize_filename")
    private String fullsizeFileName = "";
    
    @Expose @SerializedName("thumbnail_filename")
    private String thumbnailFileName = "";
    
    /**
     * Kept as a long, so values above Integer.MAX_VALUE (2147483647) still fit.
     */
    @Expose @SerializedName("fullsize_filesize")
    private long fullsizeFileSize = 0;
    
    /**
     * Dates are carried as raw strings exactly as they appear in the JSON; no parsing or format
     * check happens here, so any comparison or conversion is left to the caller.
     */
    @Expose @SerializedName("expired_dt")
    private String expiredDt = "";
    
    @Expose @SerializedName("uploaded_dt")
    private String uploadedDt = "";
    
    @Expose @SerializedName("uploaded_user_id")
    private String uploadedUserId = "";
    
    /**
     * The JSON key "downloaded" maps to this list, which stays empty when the key is absent.
     */
    @Expose @SerializedName("downloaded")
    private List<DsmnElderUploadFileDownloader> downloaderList = new ArrayList<DsmnElderUploadFileDownloader>();

    private DsmnConstant.DataStatus thumbnailStatus = DsmnConstant.DataStatus.NO_DATA;
    
    /**
     * Also unannotated local state, starting as "" until setThumbnailUrl stores a value.
     */
    private String thumbnailUrl = "";
    
    public DsmnElderUploadFile()
    {
        super();
    }

    public String getElderUserId()
    {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId)
    {
        this.elderUserId = elderUserId;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getFullsizeFileName()
    {
        return fullsizeFileName;
    }

    public void setFullsizeFileName(String fullsizeFileName)
    {
        this.fullsizeFileName = fullsizeFileName;
    }

    public String getThumbnailFileName()
    {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName)
    {
        this.thumbnailFileName = thumbnailFileName;
    }

    public long getFullsizeFileSize()
    {
        return fullsizeFileSize;
    }

    public void setFullsizeFileSize(long fullsizeFileSize)
    {
        this.fullsizeFileSize = fullsizeFileSize;
    }

    public String getExpiredDt()
    {
        return expiredDt;
    }

    public void setExpiredDt(String expiredDt)
    {
        this.expiredDt = expiredDt;
    }

    public String getFileDesc()
    {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc)
    {
        this.fileDesc = fileDesc;
    }

    public List<DsmnElderUploadFileDownloader> getDownloaderList()
    {
        // Returns the stored list itself, not a copy, so adding or removing entries through it
        // changes this object.
        return downloaderList;
    }

    public void setDownloaderList(List<DsmnElderUploadFileDownloader> downloaderList)
    {
        // Stores the given reference with no null check or copy, so later changes to the caller's
        // list show up here.
        this.downloaderList = downloaderList;
    }

    public DsmnConstant.DataStatus getThumbnailStatus()
    {
        return thumbnailStatus;
    }

    public void setThumbnailStatus(DsmnConstant.DataStatus thumbnailStatus)
    {
        this.thumbnailStatus = thumbnailStatus;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUploadedDt()
    {
        return uploadedDt;
    }

    public void setUploadedDt(String uploadedDt)
    {
        this.uploadedDt = uploadedDt;
    }

    public String getUploadedUserId()
    {
        return uploadedUserId;
    }

    public void setUploadedUserId(String uploadedUserId)
    {
        this.uploadedUserId = uploadedUserId;
    }
} // endl class DsmnElderUploadFile
// =========================================================================
