/*
 * Holds the sender block of a push: app and device type, user id, name, profile image, user type
 * and send time, serialized by Gson under snake-case keys. It is filled in one of three ways.
 * setupSender fills it from the current user when sending, dataFromJson fills it from a received
 * JSON object, and copyData copies another sender, which the push factories use for the incoming
 * sender. Only dataFromJson decides validData; the other two paths leave it as they find it.
 */
package com.gartenex.dinsowmini.lib.push;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.utils.ILoggable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSender implements ILoggable {
    @Expose
    @SerializedName("app_type")
    private String appType = "";
    @Expose
    @SerializedName("device_type")
    private String deviceType = "";
    @Expose
    @SerializedName("user_id")
    private String userId = "";
    @Expose
    @SerializedName("user_name")
    private String userName = "";
    @Expose
    @SerializedName("profile_image_url")
    private String profileImageUrl = "";
    @Expose
    @SerializedName("user_type")
    private int userType = 0;
    @Expose
    @SerializedName("send_dt")
    private String sendDt = "";

    /**
     * Not annotated with Expose, so it is not part of the serialized block. It starts false, and
     * only dataFromJson sets it to true; nothing sets it back to false.
     */
    private boolean validData = false;
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public String getSendDt() { return sendDt; }
    public void setSendDt(String sendDt) { this.sendDt = sendDt; }

    /**
     * Fills the given sender from the current user and stamps the current time as an ISO 8601
     * string. The device type is always "android", the app type is left unchanged and validData is
     * not touched.
     */
    public static void setupSender(PushSender sender, DsmnUser currUser) {
        Date currDt = new Date();
        sender.setDeviceType("android");
        sender.setUserId(currUser.getUserId());
        sender.setUserName(currUser.getUserDetail().getName());
        sender.setUserType(currUser.getUserType());
        sender.setProfileImageUrl(currUser.getCurrentProfileImageUrl());
        sender.setSendDt(DsmnUtility.formatDateAsISO8601(currDt));
    }
    /**
     * All six values are read before any field is assigned. A missing key or wrong type therefore
     * throws a JSONException from org.json and leaves the sender unchanged. app_type is not read
     * here.
     */
    public void dataFromJson(JSONObject senderObject) {
        try {
            String vDeviceType = senderObject.getString("device_type");
            String vUserId = senderObject.getString("user_id");
            String vUserName = senderObject.getString("user_name");
            String vProfileImageUrl = senderObject.getString("profile_image_url");
            int vUserType = senderObject.getInt("user_type");
            String vSendDt = senderObject.getString("send_dt");

            deviceType = vDeviceType;
            userId = vUserId;
            userName = vUserName;
            profileImageUrl = vProfileImageUrl;
            userType = vUserType;
            sendDt = vSendDt;
            // Valid requires a non-empty device type, user id and send time and a user type above
            // zero; user name and profile image may be empty. For example, user_type 0 with all
            // strings set stores the values but leaves validData false.
            if (vDeviceType.length() > 0 &&
                    vUserId.length() > 0 &&
                    vUserType > 0 &&
                    vSendDt.length() > 0)
            {
                validData = true;
            }
            else {
                Logger.e("[DsmnPushsender:dataFromJson] missing some required sender data.");
            }
        }
        catch(JSONException e) {
            Logger.e("[DsmnPushsender:dataFromJson] parse sender JSON data fail.", e);
        }
        catch(Exception e) {
            Logger.e("[DsmnPushsender:dataFromJson] parse sender JSON data fail.", e);
        }
    }
    /**
     * True only after a dataFromJson call whose required fields all passed.
     */
    public boolean isValidData() {
        return validData;
    }
    /**
     * Copies the seven serialized fields from source but not validData, so the target keeps its
     * own flag.
     */
    public void copyData(PushSender source) {
        appType = source.getAppType();
        deviceType = source.getDeviceType();
        userId = source.getUserId();
        userName = source.getUserName();
        profileImageUrl = source.getProfileImageUrl();
        userType = source.getUserType();
        sendDt = source.getSendDt();
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    @Override
    public void log(String logkey) {
        Logger.d(String.format("%s sender-app-type: %s", logkey, appType));
        Logger.d(String.format("%s sender-device-type: %s", logkey, deviceType));
        Logger.d(String.format("%s sender-user-id: %s", logkey, userId));
        Logger.d(String.format("%s sender-user-name: %s", logkey, userName));
        Logger.d(String.format("%s sender-user-profile-image-url: %s", logkey, profileImageUrl));
        Logger.d(String.format("%s sender-send-dt: %s", logkey, sendDt));
    }
}
