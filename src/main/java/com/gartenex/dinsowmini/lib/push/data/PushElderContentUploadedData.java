package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push data for one file uploaded for an elder, identified by file id, file type and category id.
 */
public class PushElderContentUploadedData implements IPushData
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose @SerializedName("file_id")
    private String fileId = "";

    @Expose @SerializedName("file_type")
    private String fileType = "";

    @Expose @SerializedName("category_id")
    private String categoryId = "";

    /**
     * get the elder user id
     *
     * @return elder user id
     */
    public String getElderUserId()
    {
        return elderUserId;
    }

    /**
     * set the elder user id
     *
     * @param elderUserId elder user id
     */
    public void setElderUserId(String elderUserId)
    {
        this.elderUserId = elderUserId;
    }

    /**
     * get the file id
     *
     * @return file id
     */
    public String getFileId()
    {
        return fileId;
    }

    /**
     * set the file id
     *
     * @param fileId file id
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    /**
     * get the file type
     *
     * @return file type
     */
    public String getFileType()
    {
        return fileType;
    }

    /**
     * set the file type
     *
     * @param fileType file type
     */
    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * get the category id
     *
     * @return category id
     */
    public String getCategoryId()
    {
        return categoryId;
    }

    /**
     * set the category id
     *
     * @param categoryId category id
     */
    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    /**
     * convert data object to JSON string
     *
     * @return JSON string
     */
    @Override
    public String toDataString()
    {
        // A plain Gson instance ignores @Expose, so all four fields are written under their
        // serialized names.
        return new Gson().toJson(this);
    }

    /**
     * log the data object to log file
     *
     * @param dataKey log key string
     */
    @Override
    public void log(String dataKey)
    {
        // Log lines follow category, type, then id, not the order of the fields.
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.elderUserId));
        Logger.d(String.format("%s category-id: %s", dataKey, this.categoryId));
        Logger.d(String.format("%s file-type: %s", dataKey, this.fileType));
        Logger.d(String.format("%s file-id: %s", dataKey, this.fileId));
    }

    /**
     * create an PushElderContentUploadedData object with a string of the content
     * which should be JSON format
     *
     * @param dataContent data content
     *
     * @return PushElderContentUploadedData object or null
     */
    public static PushElderContentUploadedData create(String dataContent)
    {
        // Gson returns null for an empty string. Keys missing from the JSON keep the empty-string
        // defaults, so callers cannot tell an absent id from an empty one.
        return new Gson().fromJson(dataContent, PushElderContentUploadedData.class);
    }
}
