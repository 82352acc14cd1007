/*
 * Holds a user's profile as JSON exchanged through Gson. Ten annotated fields map to snake_case
 * keys such as facebook_user_id and birth_date, while five login and token fields carry no @Expose
 * and live on the object itself. Every field starts as an empty string, so a fresh instance, or
 * one parsed from JSON that omits a key, reads empty rather than null. The getters and setters
 * only read and replace fields; nothing here checks formats or ties the Facebook, Google and
 * current-token fields to one another.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserDetail {
    @Expose @SerializedName("facebook_user_id")
    private String facebookUserId = "";
    @Expose @SerializedName("facebook_user_profile_image_url")
    private String facebookUserProfileImageUrl = "";
    @Expose @SerializedName("google_user_id")
    private String googleUserId = "";
    @Expose @SerializedName("google_user_profile_image_url")
    private String googleUserProfileImageUrl = "";
    @Expose @SerializedName("name")
    private String name = "";
    @Expose @SerializedName("email")
    private String email = "";
    @Expose @SerializedName("mobile_phone")
    private String mobilePhone = "";
    @Expose @SerializedName("sex")
    private String sex = "";
    /**
     * Kept as plain text with no date format enforced here, so whatever the JSON carries comes
     * back unchanged.
     */
    @Expose @SerializedName("birth_date")
    private String birthDate = "";
    @Expose @SerializedName("address")
    private String address = "";

    // Handled locally only (not annotated with @Expose)
    private String facebookUserLogin = "";
    /**
     * Excluding these fields depends on the Gson instance being built with
     * excludeFieldsWithoutExposeAnnotation(). A plain new Gson() would also serialize the access tokens.
     */
    private String facebookUserAccessToken = "";
    private String googleUserLogin = "";
    private String googleUserAccessToken = "";
    /**
     * Stored separately from the token fields; nothing in this class checks that it matches
     * whichever token is set.
     */
    private String currentUserTokenType = "";

    public String getFacebookUserProfileImageUrl() {
        return facebookUserProfileImageUrl;
    }

    /**
     * Each setter stores the value as given, so passing null replaces the empty-string default
     * with null.
     */
    public void setFacebookUserProfileImageUrl(String facebookUserProfileImageUrl) {
        this.facebookUserProfileImageUrl = facebookUserProfileImageUrl;
    }

    public String getGoogleUserProfileImageUrl() {
        return googleUserProfileImageUrl;
    }

    public void setGoogleUserProfileImageUrl(String googleUserProfileImageUrl) {
        this.googleUserProfileImageUrl = googleUserProfileImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookUserLogin() {
        return facebookUserLogin;
    }

    public void setFacebookUserLogin(String facebookUserLogin) {
        this.facebookUserLogin = facebookUserLogin;
    }

    public String getFacebookUserAccessToken() {
        return facebookUserAccessToken;
    }

    public void setFacebookUserAccessToken(String facebookUserAccessToken) {
        this.facebookUserAccessToken = facebookUserAccessToken;
    }

    public String getGoogleUserId() {
        return googleUserId;
    }

    public void setGoogleUserId(String googleUserId) {
        this.googleUserId = googleUserId;
    }

    public String getGoogleUserLogin() {
        return googleUserLogin;
    }

    public void setGoogleUserLogin(String googleUserLogin) {
        this.googleUserLogin = googleUserLogin;
    }

    public String getGoogleUserAccessToken() {
        return googleUserAccessToken;
    }

    public void setGoogleUserAccessToken(String googleUserAccessToken) {
        this.googleUserAccessToken = googleUserAccessToken;
    }

    public String getCurrentUserTokenType() {
        return currentUserTokenType;
    }

    public void setCurrentUserTokenType(String currentUserTokenType) {
        this.currentUserTokenType = currentUserTokenType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
