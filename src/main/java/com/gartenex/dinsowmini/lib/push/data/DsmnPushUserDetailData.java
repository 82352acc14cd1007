/*
 * Parses a user's name, email and two profile image URLs from a push JSON object; DsmnPushUserData
 * calls it for the nested "user_detail" object and requires its result to be true.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DsmnPushUserDetailData
{
    /**
     * Fields start as empty strings, so the getters return "" rather than null before any
     * successful parse.
     */
    @Expose @SerializedName("name")
    private String name = "";

    @Expose @SerializedName("email")
    private String email = "";

    @Expose @SerializedName("facebook_user_profile_image_url")
    private String facebookUserProfileImageUrl = "";

    @Expose @SerializedName("google_user_profile_image_url")
    private String googleUserProfileImageUrl = "";

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getFacebookUserProfileImageUrl() {
        return facebookUserProfileImageUrl; }

    public void setFacebookUserProfileImageUrl(String facebookUserProfileImageUrl) {
        this.facebookUserProfileImageUrl = facebookUserProfileImageUrl; }

    public String getGoogleUserProfileImageUrl() { return googleUserProfileImageUrl; }

    public void setGoogleUserProfileImageUrl(String googleUserProfileImageUrl) {
        this.googleUserProfileImageUrl = googleUserProfileImageUrl; }

    public boolean dataFromJson(JSONObject json)
    {
        boolean result = false;

        // All four keys must be present, since getString throws JSONException on a missing key,
        // which is logged and yields false.
        try {
            String name = json.getString("name");
            String email = json.getString("email");
            String facebookUserProfileImageUrl = json.getString("facebook_user_profile_image_url");
            String googleUserProfileImageUrl = json.getString("google_user_profile_image_url");

            // Only name and email must be non-empty; the image URLs may be empty strings. All four
            // fields are assigned together, so with name "x" and email "" nothing changes and
            // false is returned.
            if (name.length() > 0 && email.length() > 0) {
                this.name = name;
                this.email = email;
                this.facebookUserProfileImageUrl = facebookUserProfileImageUrl;
                this.googleUserProfileImageUrl = googleUserProfileImageUrl;
                result = true;
            }
        } catch (JSONException jsonEx) {
            Logger.e("[DsmnPushUserDetailData:dataFromJSON] " +
                    "parse data from JSON fail.", jsonEx);
        } catch (Exception ex) {
            Logger.e("[DsmnPushUserDetailData:dataFromJSON] " +
                    "parse data from JSON fail.", ex);
        }

        return result;
    }
}
