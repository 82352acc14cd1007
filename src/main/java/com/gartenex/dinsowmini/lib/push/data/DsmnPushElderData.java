/*
 * Holds the elder user id of a push payload and can fill it from an org.json object using the same
 * key as the Gson mapping.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DsmnPushElderData
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    public String getElderUserId() { return elderUserId; }

    public void setElderUserId(String elderUserId) { this.elderUserId = elderUserId; }

    /**
     * Returns true only for a non-empty "elder_user_id"; for an empty value the field keeps its
     * previous value.
     */
    public boolean dataFromJson(JSONObject json)
    {
        boolean result = false;

        try {
            String elderUserId = json.getString("elder_user_id");

            if (elderUserId.length() > 0) {
                this.elderUserId = elderUserId;
                result = true;
            }
        }catch (Exception ex) {

        }

        return result;
    }
}
