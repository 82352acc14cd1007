/*
 * Holds a user's account record read from JSON, with nested detail and ejabberd objects, plus two
 * fields that have no JSON annotations. getCurrentExtUserId and getCurrentProfileImageUrl both
 * read the current token type from userDetail to choose the Facebook or Google value. So
 * userDetail and its token type must be non-null before either method is called.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUser {
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("user_type")
    private int userType;
    @Expose
    @SerializedName("created_user_id")
    private String createdUserId;
    @Expose
    @SerializedName("created_dt")
    private String createdDt;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("user_detail")
    private DsmnUserDetail userDetail;
    @Expose
    @SerializedName("ejabberd")
    private DsmnUserEjabberd ejabberd;
    private String viewElderUserId;
    private boolean updateUserProfileToServer;

    /**
     * The nested objects start non-null, so the two token-type lookups below can run on a fresh
     * user.
     */
    public DsmnUser(){
        userId = "";
        userType = 0;
        createdUserId = "";
        createdDt = "";
        status = 0;
        userDetail = new DsmnUserDetail();
        ejabberd = new DsmnUserEjabberd();
        viewElderUserId = "";
        updateUserProfileToServer = false;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    public String getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(String createdDt) {
        this.createdDt = createdDt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DsmnUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(DsmnUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public DsmnUserEjabberd getEjabberd() {
        return ejabberd;
    }

    public void setEjabberd(DsmnUserEjabberd ejabberd) {
        this.ejabberd = ejabberd;
    }

    /**
     * An empty token type gives "", "f" gives the Facebook id, and any other non-empty value gives
     * the Google id; for example, "g" returns getGoogleUserId().
     */
    public String getCurrentExtUserId(){
        String userId = "";
        if(userDetail.getCurrentUserTokenType().length()>0){
            if(userDetail.getCurrentUserTokenType().equals("f")){
                userId = userDetail.getFacebookUserId();
            }else{
                userId = userDetail.getGoogleUserId();
            }
        }
        return userId;
    }

    public String getViewElderUserId() {
        return viewElderUserId;
    }
    public void setViewElderUserId(String viewElderUserId) {
        this.viewElderUserId = viewElderUserId;
    }

    /**
     * Unlike getCurrentExtUserId, this has no empty check, so an empty token type falls to the
     * else branch and returns the Google profile image URL.
     */
    public String getCurrentProfileImageUrl(){
        String url = "";
        if(userDetail.getCurrentUserTokenType().equals("f"))
            url = userDetail.getFacebookUserProfileImageUrl();
        else
            url = userDetail.getGoogleUserProfileImageUrl();
        return url;
    }

    public boolean isUpdateUserProfileToServer() {
        return updateUserProfileToServer;
    }

    public void setUpdateUserProfileToServer(boolean updateUserProfileToServer) {
        this.updateUserProfileToServer = updateUserProfileToServer;
    }
}
