/*
 * Gson data object for one elder measurement record. It combines bp, spo2, temperature and rr
 * readings, each with its own device name, MAC address and measured time, together with details of
 * the reporting user, device and app. Every field carries @Expose and @SerializedName, so it keeps
 * its snake_case key even under excludeFieldsWithoutExposeAnnotation. Strings default to empty and
 * numbers to zero, while the device fields are filled from the running device when the object is
 * constructed. The accessors only read and write fields.
 */
package com.gartenex.dinsowmini.core.service.measurement.data;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderMeasurement2 {
    /**
     * Defaults to an empty string rather than null, so the key is still written when no id has
     * been set.
     */
    @Expose
    @SerializedName("measured_id")
    private String measuredId = "";
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";
    @Expose
    @SerializedName("measured_dt")
    private String measuredDt = "";
    @Expose
    @SerializedName("user_id")
    private String userId = "";
    /**
     * Defaults to 3 unless setUserType changes it.
     */
    @Expose
    @SerializedName("user_type")
    private int userType = 3;
    /**
     * Fixed to "android" for records created in this app.
     */
    @Expose
    @SerializedName("user_device_type")
    private String userDeviceType = "android";
    /**
     * Read from Build when the object is constructed. Gson uses the implicit no-argument
     * constructor, so a record parsed from JSON that lacks this key keeps the local device's
     * value.
     */
    @Expose
    @SerializedName("user_device_manufacturer")
    private String userDeviceManufacturer = Build.MANUFACTURER;
    @Expose
    @SerializedName("user_device_model")
    private String userDeviceModel = Build.MODEL;
    /**
     * SDK_INT is stored as a decimal string, so API level 30 becomes "30".
     */
    @Expose
    @SerializedName("user_device_os_version")
    private String userDeviceOsVersion = Integer.toString(Build.VERSION.SDK_INT);
    /**
     * The app type and version are constant strings sent with every record unless the setters
     * replace them.
     */
    @Expose
    @SerializedName("user_app_type")
    private String userAppType = "Dinsow mini";
    @Expose
    @SerializedName("user_app_version")
    private String userAppVersion = "3.1.6";
    @Expose
    @SerializedName("bp_device_name")
    private String bpDeviceName = "";
    @Expose
    @SerializedName("bp_device_mac_address")
    private String bpDeviceMacAddress = "";
    @Expose
    @SerializedName("bp_measured_dt")
    private String bpMeasuredDt = "";
    /**
     * The bp readings are primitives, so a default Gson always writes them. A reading that was
     * never set is sent as 0, not omitted.
     */
    @Expose
    @SerializedName("systolic")
    private int systolic = 0;
    @Expose
    @SerializedName("diastolic")
    private int diastolic = 0;
    @Expose
    @SerializedName("pulse")
    private int pulse = 0;
    @Expose
    @SerializedName("bp_extra_info")
    private String bpExtraInfo = "";
    @Expose
    @SerializedName("spo2_device_name")
    private String spo2DeviceName = "";
    @Expose
    @SerializedName("spo2_device_mac_address")
    private String spo2DeviceMacAddress = "";
    @Expose
    @SerializedName("spo2_measured_dt")
    private String spo2MeasuredDt = "";
    /**
     * spo2Percent is an int and spo2PiPercent a float. Both start at zero and are written even
     * when unset.
     */
    @Expose
    @SerializedName("spo2_percent")
    private int spo2Percent = 0;
    @Expose
    @SerializedName("spo2_pi_percent")
    private float spo2PiPercent = 0f;
    @Expose
    @SerializedName("spo2_bpmpr")
    private int spo2BpmPR = 0;
    @Expose
    @SerializedName("temperature_device_name")
    private String tempDeviceName = "";
    @Expose
    @SerializedName("temperature_device_mac_address")
    private String tempDeviceMacAddress = "";
    @Expose
    @SerializedName("temperature_measured_dt")
    private String tempMeasuredDt = "";
    /**
     * The value is stored with no unit conversion. tempUnit is a separate string that starts
     * empty.
     */
    @Expose
    @SerializedName("temperature")
    private float temperature = 0;
    @Expose
    @SerializedName("temperature_unit")
    private String tempUnit = "";
    /**
     * rr has its own measured time, like the other readings, but no device name or MAC address.
     */
    @Expose
    @SerializedName("rr")
    private int rr = 0;
    @Expose
    @SerializedName("rr_measured_dt")
    private String rrMeasuredDt = "";

    /**
     * Both creation fields default to empty and are sent like the others.
     */
    @Expose
    @SerializedName("created_dt")
    private String createdDt = "";
    @Expose
    @SerializedName("created_user_id")
    private String createdUserId = "";

    /**
     * Accessors do no validation or null checks. A null given to a String setter is stored, and a
     * default-configured Gson then omits that key.
     */
    public String getMeasuredId() {
        return measuredId;
    }

    public void setMeasuredId(String measuredId) {
        this.measuredId = measuredId;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getMeasuredDt() {
        return measuredDt;
    }

    public void setMeasuredDt(String measuredDt) {
        this.measuredDt = measuredDt;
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

    public String getUserDeviceType() {
        return userDeviceType;
    }

    public void setUserDeviceType(String userDeviceType) {
        this.userDeviceType = userDeviceType;
    }

    public String getUserDeviceManufacturer() {
        return userDeviceManufacturer;
    }

    public void setUserDeviceManufacturer(String userDeviceManufacturer) {
        this.userDeviceManufacturer = userDeviceManufacturer;
    }

    public String getUserDeviceModel() {
        return userDeviceModel;
    }

    public void setUserDeviceModel(String userDeviceModel) {
        this.userDeviceModel = userDeviceModel;
    }

    public String getUserDeviceOsVersion() {
        return userDeviceOsVersion;
    }

    public void setUserDeviceOsVersion(String userDeviceOsVersion) {
        this.userDeviceOsVersion = userDeviceOsVersion;
    }

    public String getUserAppType() {
        return userAppType;
    }

    public void setUserAppType(String userAppType) {
        this.userAppType = userAppType;
    }

    public String getUserAppVersion() {
        return userAppVersion;
    }

    public void setUserAppVersion(String userAppVersion) {
        this.userAppVersion = userAppVersion;
    }

    public String getBpDeviceName() {
        return bpDeviceName;
    }

    public void setBpDeviceName(String bpDeviceName) {
        this.bpDeviceName = bpDeviceName;
    }

    public String getBpDeviceMacAddress() {
        return bpDeviceMacAddress;
    }

    public void setBpDeviceMacAddress(String bpDeviceMacAddress) {
        this.bpDeviceMacAddress = bpDeviceMacAddress;
    }

    public String getBpMeasuredDt() {
        return bpMeasuredDt;
    }

    public void setBpMeasuredDt(String bpMeasuredDt) {
        this.bpMeasuredDt = bpMeasuredDt;
    }

    /**
     * Values pass through unchanged, so no range check is applied to the bp readings here.
     */
    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getBpExtraInfo() {
        return bpExtraInfo;
    }

    public void setBpExtraInfo(String bpExtraInfo) {
        this.bpExtraInfo = bpExtraInfo;
    }

    public String getSpo2DeviceName() {
        return spo2DeviceName;
    }

    public void setSpo2DeviceName(String spo2DeviceName) {
        this.spo2DeviceName = spo2DeviceName;
    }

    public String getSpo2DeviceMacAddress() {
        return spo2DeviceMacAddress;
    }

    public void setSpo2DeviceMacAddress(String spo2DeviceMacAddress) {
        this.spo2DeviceMacAddress = spo2DeviceMacAddress;
    }

    public String getSpo2MeasuredDt() {
        return spo2MeasuredDt;
    }

    public void setSpo2MeasuredDt(String spo2MeasuredDt) {
        this.spo2MeasuredDt = spo2MeasuredDt;
    }

    public int getSpo2Percent() {
        return spo2Percent;
    }

    public void setSpo2Percent(int spo2Percent) {
        this.spo2Percent = spo2Percent;
    }

    public float getSpo2PiPercent() {
        return spo2PiPercent;
    }

    public void setSpo2PiPercent(float spo2PiPercent) {
        this.spo2PiPercent = spo2PiPercent;
    }

    public int getSpo2BpmPR() {
        return spo2BpmPR;
    }

    public void setSpo2BpmPR(int spo2BpmPR) {
        this.spo2BpmPR = spo2BpmPR;
    }

    public String getTempDeviceName() {
        return tempDeviceName;
    }

    public void setTempDeviceName(String tempDeviceName) {
        this.tempDeviceName = tempDeviceName;
    }

    public String getTempDeviceMacAddress() {
        return tempDeviceMacAddress;
    }

    public void setTempDeviceMacAddress(String tempDeviceMacAddress) {
        this.tempDeviceMacAddress = tempDeviceMacAddress;
    }

    public String getTempMeasuredDt() {
        return tempMeasuredDt;
    }

    public void setTempMeasuredDt(String tempMeasuredDt) {
        this.tempMeasuredDt = tempMeasuredDt;
    }

    /**
     * Returns the stored float as is. Read it together with getTempUnit, since no unit is implied.
     */
    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public String getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(String createdDt) {
        this.createdDt = createdDt;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    /**
     * The rr accessors work like the others, and the order of members has no effect on the JSON
     * keys.
     */
    public int getRr() {
        return rr;
    }

    public void setRr(int rr) {
        this.rr = rr;
    }

    public String getRrMeasuredDt() {
        return rrMeasuredDt;
    }

    public void setRrMeasuredDt(String rrMeasuredDt) {
        this.rrMeasuredDt = rrMeasuredDt;
    }
}
