package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push data naming one album of an elder by category id, album id and album name.
 */
public class PushElderContentAlbumData implements IPushData
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose @SerializedName("category_id")
    private String categoryId = "";

    @Expose @SerializedName("album_id")
    private String albumId = "";

    @Expose @SerializedName("album_name")
    private String albumName = "";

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
     * get the album id
     *
     * @return album id
     */
    public String getAlbumId()
    {
        return albumId;
    }

    /**
     * set the album id
     *
     * @param albumId album id
     */
    public void setAlbumId(String albumId)
    {
        this.albumId = albumId;
    }

    /**
     * get the album name
     *
     * @return album name
     */
    public String getAlbumName()
    {
        return albumName;
    }

    /**
     * set the album name
     *
     * @param albumName album name
     */
    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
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
        // Each line is prefixed with dataKey so entries from one push can be matched in the log
        // file.
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.elderUserId));
        Logger.d(String.format("%s category-id: %s", dataKey, this.categoryId));
        Logger.d(String.format("%s album-id: %s", dataKey, this.albumId));
        Logger.d(String.format("%s album-name: %s", dataKey, this.albumName));
    }

    /**
     * create an PushElderContentAlbumData object with a string of the content
     * which should be JSON format
     *
     * @param dataContent data content
     *
     * @return PushElderContentAlbumData object or null
     */
    public static PushElderContentAlbumData create(String dataContent)
    {
        // Gson returns null for an empty string. Keys missing from the JSON keep the empty-string
        // defaults, so a present object does not prove every id was sent.
        return new Gson().fromJson(dataContent, PushElderContentAlbumData.class);
    }
}
