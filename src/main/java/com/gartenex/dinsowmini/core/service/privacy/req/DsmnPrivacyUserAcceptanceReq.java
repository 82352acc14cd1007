/*
 * Holds the data sent to record that a user accepted the privacy policy: who accepted (user id,
 * external user type and id, elder user id), when, and from which device, app and robot serial
 * number. It is a plain Gson-mapped bean. Each field starts as an empty string and is read or
 * replaced through its own getter and setter, with no validation and no links between fields.
 */
package com.gartenex.dinsowmini.core.service.privacy.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Dinsow Mini - Service - Privacy Policy User Acceptance Request
 * 
 */
public class DsmnPrivacyUserAcceptanceReq {

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    /**
     * The acceptance time is kept as a plain string. Its format is whatever the caller passes to
     * setAcceptedDt, because nothing here parses or checks it.
     */
    @Expose
    @SerializedName("accepted_dt")
    private String acceptedDt = "";

    @Expose
    @SerializedName("ext_user_type")
    private String extUserType = "";

    @Expose
    @SerializedName("ext_user_id")
    private String extUserId = "";

    @Expose
    @SerializedName("device_type")
    private String deviceType = "";

    @Expose
    @SerializedName("device_platform")
    private String devicePlatform = "";

    @Expose
    @SerializedName("device_manufacturer")
    private String deviceManufacturer = "";

    @Expose
    @SerializedName("device_model")
    private String deviceModel = "";

    /**
     * The offset is stored as text, not as a number, so its form (minutes, hours, signed or not)
     * is fixed only by the caller.
     */
    @Expose
    @SerializedName("device_timezone_offset")
    private String deviceTimezoneOffset = "";

    @Expose
    @SerializedName("device_locale")
    private String deviceLocale = "";

    @Expose
    @SerializedName("app_type")
    private String appType = "";

    @Expose
    @SerializedName("app_version")
    private String appVersion = "";

    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo = "";

    /**
     * The empty-string defaults mean an untouched field still serializes as "" rather than being
     * missing.
     */
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    /**
     * Gson uses this no-arg constructor when it reads JSON into the class, so the field defaults
     * apply to any key the JSON lacks.
     */
    public DsmnPrivacyUserAcceptanceReq() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The setters store values exactly as given, null included. A null replaces the "" default,
     * and Gson with default settings leaves null fields out of its output.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAcceptedDt() {
        return acceptedDt;
    }

    public void setAcceptedDt(String acceptedDt) {
        this.acceptedDt = acceptedDt;
    }

    public String getExtUserType() {
        return extUserType;
    }

    public void setExtUserType(String extUserType) {
        this.extUserType = extUserType;
    }

    public String getExtUserId() {
        return extUserId;
    }

    public void setExtUserId(String extUserId) {
        this.extUserId = extUserId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceTimezoneOffset() {
        return deviceTimezoneOffset;
    }

    public void setDeviceTimezoneOffset(String deviceTimezoneOffset) {
        this.deviceTimezoneOffset = deviceTimezoneOffset;
    }

    public String getDeviceLocale() {
        return deviceLocale;
    }

    public void setDeviceLocale(String deviceLocale) {
        this.deviceLocale = deviceLocale;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

}
