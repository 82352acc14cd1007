package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push data for one file of an elder that moved from one category and album to another. Both the
 * old and the new pair of ids are carried.
 */
public class PushElderContentAlbumFileMovedData implements IPushData
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose @SerializedName("file_id")
    private String fileId = "";

    /**
     * The old pair names where the file was before the move; the new pair below names where it is
     * now. Each pair is read from its own keys, so any of the four may be missing independently.
     */
    @Expose @SerializedName("old_category_id")
    private String oldCategoryId = "";

    @Expose @SerializedName("old_album_id")
    private String oldAlbumId = "";

    @Expose @SerializedName("new_category_id")
    private String newCategoryId = "";

    @Expose @SerializedName("new_album_id")
    private String newAlbumId = "";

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
     * get old category id
     *
     * @return old category id
     */
    public String getOldCategoryId()
    {
        return oldCategoryId;
    }

    /**
     * set old category id
     *
     * @param oldCategoryId old category id
     */
    public void setOldCategoryId(String oldCategoryId)
    {
        this.oldCategoryId = oldCategoryId;
    }

    /**
     * get old album id
     *
     * @return old album id
     */
    public String getOldAlbumId()
    {
        return oldAlbumId;
    }

    /**
     * set old album id
     *
     * @param oldAlbumId old album id
     */
    public void setOldAlbumId(String oldAlbumId)
    {
        this.oldAlbumId = oldAlbumId;
    }

    /**
     * get new category id
     *
     * @return new category id
     */
    public String getNewCategoryId()
    {
        return newCategoryId;
    }

    /**
     * set new category id
     *
     * @param newCategoryId new category id
     */
    public void setNewCategoryId(String newCategoryId)
    {
        this.newCategoryId = newCategoryId;
    }

    /**
     * get new album id
     *
     * @return new album id
     */
    public String getNewAlbumId()
    {
        return newAlbumId;
    }

    /**
     * set new album id
     *
     * @param newAlbumId new album id
     */
    public void setNewAlbumId(String newAlbumId)
    {
        this.newAlbumId = newAlbumId;
    }

    /**
     * convert data object to JSON string
     *
     * @return JSON string
     */
    @Override
    public String toDataString()
    {
        // A plain Gson instance ignores @Expose, so all six fields are written under their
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
        // Logs the old location before the new one, in the same order as the fields.
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.elderUserId));
        Logger.d(String.format("%s file-id: %s", dataKey, this.fileId));
        Logger.d(String.format("%s old-category-id: %s", dataKey, this.oldCategoryId));
        Logger.d(String.format("%s old-album-id: %s", dataKey, this.oldAlbumId));
        Logger.d(String.format("%s new-category-id: %s", dataKey, this.newCategoryId));
        Logger.d(String.format("%s new-album-id: %s", dataKey, this.newAlbumId));
    }

    /**
     * create an PushElderContentAlbumFileMovedData object with a string of the content
     * which should be JSON format
     *
     * @param dataContent data content
     *
     * @return PushElderContentAlbumFileMovedData object or null
     */
    public static PushElderContentAlbumFileMovedData create(String dataContent)
    {
        // Gson returns null for an empty string. Keys missing from the JSON keep the empty-string
        // defaults, so an old id and a new id can both be empty.
        return new Gson().fromJson(dataContent, PushElderContentAlbumFileMovedData.class);
    }
}
