package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push data for one drug of an elder, with a flag telling whether its image changed.
 */
public class PushElderDrugData implements IPushData
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose @SerializedName("drug_id")
    private String drugId = "";

    @Expose @SerializedName("drug_image_changed")
    private boolean drugImageChanged = false;

    private String drugImagePath = "";

    /**
     * get the elder user id
     *
     * @return elder user id
     */
    public String getElderUserId()
    {
        return this.elderUserId;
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
     * get the drug id
     *
     * @return drug id
     */
    public String getDrugId()
    {
        return this.drugId;
    }

    /**
     * set the drug id
     *
     * @param drugId drug id
     */
    public void setDrugId(String drugId)
    {
        this.drugId = drugId;
    }

    /**
     * check if the drug image changed on server
     *
     * @return drug image changed or not
     */
    public boolean isDrugImageChanged()
    {
        return this.drugImageChanged;
    }

    /**
     * set if the drug image changed on server
     *
     * @param bDrugImageChanged drug image changed or not
     */
    public void setDrugImageChanged(boolean bDrugImageChanged)
    {
        this.drugImageChanged = bDrugImageChanged;
    }

    /**
     * get the drug image path
     *
     * @return drug image path
     */
    public String getDrugImagePath()
    {
        return this.drugImagePath;
    }

    /**
     * set the drug image path
     *
     * @param imagePath drug image path
     */
    public void setDrugImagePath(String imagePath)
    {
        this.drugImagePath = imagePath;
    }

    /**
     * convert data object to JSON string
     *
     * @return JSON string
     */
    @Override
    public String toDataString()
    {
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
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.elderUserId));
        Logger.d(String.format("%s drug-id: %s", dataKey, this.drugId));
        // The image path is not logged, only whether the image changed.
        Logger.d(String.format("%s drug-image-changed: %s", dataKey, this.drugImageChanged));
    }

    /**
     * create an PushElderDrugData object with a string of the content
     * which should be JSON format
     *
     * @param dataContent data content
     *
     * @return PushElderDrugData object or null
     */
    public static PushElderDrugData create(String dataContent)
    {
        // Gson returns null for an empty string. A missing drug_image_changed key leaves the flag
        // false.
        return new Gson().fromJson(dataContent, PushElderDrugData.class);
    }
}
