/*
 * Reads the ejabberd user id out of a push JSON object by hand with org.json, using the same key
 * that Gson maps to the field.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DsmnPushEjabberdData
{
    @Expose @SerializedName("ejb_user_id")
    private String ejbUserId = "";

    public String getEjbUserId() { return ejbUserId; }

    public void setEjbUserId(String ejbUserId) { this.ejbUserId = ejbUserId; }

    /**
     * Returns true only when "ejb_user_id" exists and is non-empty; a missing key throws
     * JSONException, which is logged, and the field keeps its old value.
     */
    public boolean dataFromJson(JSONObject json)
    {
        boolean result = false;

        try {
            String ejbUserId = json.getString("ejb_user_id");

            if (ejbUserId.length() > 0) {
                this.ejbUserId = ejbUserId;
                result = true;
            }
        } catch (JSONException jsonEx) {
            Logger.e("[DsmnPushEjabberdData:dataFromJSON] " +
                    "parse data from JSON fail.", jsonEx);
        } catch (Exception ex) {
            Logger.e("[DsmnPushEjabberdData:dataFromJSON] " +
                    "parse data from JSON fail.", ex);
        }

        return result;
    }
}
