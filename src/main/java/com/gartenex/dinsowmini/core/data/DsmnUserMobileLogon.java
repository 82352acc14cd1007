/*
 * Records one logon from a mobile device as Gson-mapped JSON: the user id, device type, model,
 * manufacturer and unique number, logon_ext_user_type, and the logon time under logon_dt. All
 * seven fields are strings that default to empty, so a partly filled JSON object still gives
 * non-null values for the missing keys.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserMobileLogon {
    @Expose @SerializedName("user_id")
    private String userId = "";
    @Expose @SerializedName("device_type")
    private String deviceType = "";
    @Expose @SerializedName("device_model")
    private String deviceModel = "";
    /**
     * Stored as a string, so an identifier with leading zeros or letters keeps its exact form.
     */
    @Expose @SerializedName("device_unique_number")
    private String deviceUniqueNumber = "";
    @Expose @SerializedName("logon_ext_user_type")
    private String logonExtUserType = "";
    /**
     * The logon time is held as text with no parsing or format check here. Any comparing or
     * sorting of logons has to parse it first.
     */
    @Expose @SerializedName("logon_dt")
    private String logonDt = "";
    @Expose @SerializedName("device_manufacturer")
    private String deviceManufacturer = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceUniqueNumber() {
        return deviceUniqueNumber;
    }

    public void setDeviceUniqueNumber(String deviceUniqueNumber) {
        this.deviceUniqueNumber = deviceUniqueNumber;
    }

    public String getLogonExtUserType() {
        return logonExtUserType;
    }

    public void setLogonExtUserType(String logonExtUserType) {
        this.logonExtUserType = logonExtUserType;
    }

    public String getLogonDt() {
        return logonDt;
    }

    public void setLogonDt(String logonDt) {
        this.logonDt = logonDt;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }
}
