/*
 * Parses the user block of a push: the id and type at the top level, with the nested "user_detail"
 * and "ejabberd" objects handed to their own dataFromJson methods, whose results gate this one.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DsmnPushUserData
{
    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose @SerializedName("user_type")
    private int userType = 0;

    @Expose @SerializedName("user_detail")
    private DsmnPushUserDetailData userDetail = new DsmnPushUserDetailData();

    @Expose @SerializedName("ejabberd")
    private DsmnPushEjabberdData ejabberd = new DsmnPushEjabberdData();

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public int getUserType() { return userType; }

    public void setUserType(int userType) { this.userType = userType; }

    public DsmnPushUserDetailData getUserDetail() { return userDetail; }

    public void setUserDetail(DsmnPushUserDetailData userDetail) { this.userDetail = userDetail; }

    public DsmnPushEjabberdData getEjabberd() { return ejabberd; }

    public void setEjabberd(DsmnPushEjabberdData ejabberd) { this.ejabberd = ejabberd; }

    /**
     * Keys are read in the order user_id, user_type, user_detail, ejabberd, so the first missing
     * key throws and the later ones are never read.
     */
    public boolean dataFromJson(JSONObject json)
    {
        boolean result = false;

        try {
            String userId = json.getString("user_id");
            int userType = json.getInt("user_type");
            // The nested objects parse before the check below, so they may hold new values even
            // when this method returns false, for example when user_type is 0.
            boolean userDetailResult = userDetail.dataFromJson(json.getJSONObject("user_detail"));
            boolean ejabberdResult = ejabberd.dataFromJson(json.getJSONObject("ejabberd"));

            // Both nested parses must succeed and userType must be positive; with user_type 0 and
            // a valid id, false is returned and userId and userType keep their values.
            if (userId.length() > 0 && userType > 0
                    && userDetailResult && ejabberdResult) {
                this.userId = userId;
                this.userType = userType;
                result = true;
            }
        } catch (JSONException jsonEx) {
            Logger.e("[DsmnPushUserData:dataFromJSON] " +
                    "parse data from JSON fail.", jsonEx);
        } catch (Exception ex) {
            Logger.e("[DsmnPushUserData:dataFromJSON] " +
                    "parse data from JSON fail.", ex);
        }
        return result;
    }
}
