package com.gartenex.dinsowmini.core.service.measurement.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * add elder measurement result request object
 */
public class DsmnAddElderMeasurementReq {
    /**
     * @var measured_dt
     * @desc device user measurement datetime
     * */
    @SerializedName("measured_dt")
    @Expose
    private String measuredDt = "";

    /**
     * @var user_id
     * @desc elder user id
     * */
    @SerializedName("user_id")
    @Expose
    private String userId = "";

    /**
     * @var user_type
     * @desc user type
     * */
    @SerializedName("user_type")
    @Expose
    private int userType = 3;

    /**
     * @var user_device_type
     * @desc user device type
     * */
    @SerializedName("user_device_type")
    @Expose
    private String userDeviceType = "android";

    /**
     * @var user_device_manufacturer
     * @desc user device manufacturer
     * */
    @SerializedName("user_device_manufacturer")
    @Expose
    private String userDeviceManufacturer = android.os.Build.MANUFACTURER;

    /**
     * @var user_device_model
     * @desc user device model
     * */
    @SerializedName("user_device_model")
    @Expose
    private String userDeviceModel = android.os.Build.MODEL;

    /**
     * @var user_device_os_version
     * @desc user device os version
     * */
    @SerializedName("user_device_os_version")
    @Expose
    private String userDeviceOsVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);

    /**
     * @var user_app_type
     * @desc user app type
     * */
    @SerializedName("user_app_type")
    @Expose
    private String userAppType = "Dinsow mini";

    /**
     * @var user_app_version
     * @desc user app version
     * */
    @SerializedName("user_app_version")
    @Expose
    private String userAppVersion = "3.1.6";


    /**
     * @var bp_device_name
     * @desc blood pressure device name
     * */
    @SerializedName("bp_device_name")
    @Expose
    private String bpDeviceName = "";

    /**
     * @var bp_device_mac_address
     * @desc blood pressure device mac address
     * */
    @SerializedName("bp_device_mac_address")
    @Expose
    private String bpDeviceMacAddress = "";

    /**
     * @var bp_measured_dt
     * @desc blood pressure device user measurement datetime
     * */
    @SerializedName("bp_measured_dt")
    @Expose
    private String bpMeasuredDt = "";

    /**
     * @var systolic
     * @desc systolic value, unit is mmHg
     * */
    @SerializedName("systolic")
    @Expose
    private int systolic = 0;

    /**
     * @var diastolic
     * @desc diastolic value, unit is mmHg
     * */
    @SerializedName("diastolic")
    @Expose
    private int diastolic = 0;

    /**
     * @var pulse
     * @desc pulse value
     * */
    @SerializedName("pulse")
    @Expose
    private int pulse = 0;

    /**
     * @var bp_extra_info
     * @desc bp extra info
     * */
    @SerializedName("bp_extra_info")
    @Expose
    private String bpExtraInfo = "";


    /**
     * @var spo2_device_name
     * @desc spo2 device name
     * */
    @SerializedName("spo2_device_name")
    @Expose
    private String spo2DeviceName = "";

    /**
     * @var spo2_device_mac_address
     * @desc spo2 device mac address
     * */
    @SerializedName("spo2_device_mac_address")
    @Expose
    private String spo2DeviceMacAddress = "";

    /**
     * @var spo2_measured_dt
     * @desc spo2 device user measurement datetime
     * */
    @SerializedName("spo2_measured_dt")
    @Expose
    private String spo2MeasuredDt = "";

    /**
     * @var spo2_percent
     * @desc spo2 percent, unit is %
     * */
    @SerializedName("spo2_percent")
    @Expose
    private int spo2Percent = 0;

    /**
     * @var spo2_pi_percent
     * @desc spo2 pi percent, unit is %
     * */
    @SerializedName("spo2_pi_percent")
    @Expose
    private float spo2PiPercent = 0f;

    /**
     * @var spo2_bpmpr
     * @desc spo2 bpmpr value
     * */
    @SerializedName("spo2_bpmpr")
    @Expose
    private int spo2BpmPR = 0;


    /**
     * @var temperature_device_name
     * @desc temperature device name
     * */
    @SerializedName("temperature_device_name")
    @Expose
    private String tempDeviceName = "";

    /**
     * @var temperature_device_mac_address
     * @desc temperature device mac address
     * */
    @SerializedName("temperature_device_mac_address")
    @Expose
    private String tempDeviceMacAddress = "";

    /**
     * @var temperature_measured_dt
     * @desc temperature device user measurement datetime
     * */
    @SerializedName("temperature_measured_dt")
    @Expose
    private String tempMeasuredDt = "";

    /**
     * @var temperature
     * @desc temperature
     * */
    @SerializedName("temperature")
    @Expose
    private float temperature = 0f;

    /**
     * @var temperature_unit
     * @desc temperature unit
     * */
    @SerializedName("temperature_unit")
    @Expose
    private String tempUnit = "";


    /**
     * @var rr
     * @desc respiration rate
     * */
    @SerializedName("rr")
    @Expose
    private int rr = 0;

    /**
     * @var rr_measured_dt
     * @desc respiration rate measured datetime
     * */
    @SerializedName("rr_measured_dt")
    @Expose
    private String rrMeasuredDt = "";

    /**
     * Every field starts non-null: strings as "" and readings as 0. A reading that is never set is
     * still sent as 0 rather than left out, so the receiver cannot tell it from a real zero
     * through this object.
     */
    public String getMeasuredDt() {
        return measuredDt;
    }

    /**
     * This is the overall measurement time. Each reading group (blood pressure, SpO2, temperature,
     * respiration rate) has its own measured datetime, which is set separately and is not filled
     * from this one.
     */
    public void setMeasuredDt(String _measuredDt) {
        measuredDt = _measuredDt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String _userId) {
        userId = _userId;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Without a call here the value sent is 3. Nothing in this class checks the range of what is
     * set.
     */
    public void setUserType(int _userType) {
        userType = _userType;
    }

    public String getUserDeviceType() {
        return userDeviceType;
    }

    public void setUserDeviceType(String _userDeviceType) {
        userDeviceType = _userDeviceType;
    }

    public String getUserDeviceManufacturer() {
        return userDeviceManufacturer;
    }

    /**
     * The default is read from android.os.Build.MANUFACTURER when the object is built, and this
     * setter replaces it. Device model works the same way with Build.MODEL.
     */
    public void setUserDeviceManufacturer(String _userDeviceManufacturer) {
        userDeviceManufacturer = _userDeviceManufacturer;
    }

    public String getUserDeviceModel() {
        return userDeviceModel;
    }

    public void setUserDeviceModel(String _userDeviceModel) {
        userDeviceModel = _userDeviceModel;
    }

    public String getUserDeviceOsVersion() {
        return userDeviceOsVersion;
    }

    /**
     * The default is the SDK API level as a decimal string, not the release name. For example, API
     * level 28 gives "28", not "9".
     */
    public void setUserDeviceOsVersion(String _userDeviceOsVersion) {
        userDeviceOsVersion = _userDeviceOsVersion;
    }

    public String getUserAppType() {
        return userAppType;
    }

    public void setUserAppType(String _userAppType) {
        userAppType = _userAppType;
    }

    public String getUserAppVersion() {
        return userAppVersion;
    }

    /**
     * The default is a fixed literal in this class, not read from the installed package, so the
     * reported version changes only if this is called or the literal is edited.
     */
    public void setUserAppVersion(String _userAppVersion) {
        userAppVersion = _userAppVersion;
    }

    public String getBpDeviceName() {
        return bpDeviceName;
    }

    public void setBpDeviceName(String _bpDeviceName) {
        bpDeviceName = _bpDeviceName;
    }

    public String getBpDeviceMacAddress() {
        return bpDeviceMacAddress;
    }

    /**
     * Stored as given, with no format check on the MAC address. The same holds for the SpO2 and
     * temperature device addresses.
     */
    public void setBpDeviceMacAddress(String _bpDeviceMacAddress) {
        bpDeviceMacAddress = _bpDeviceMacAddress;
    }

    public String getBpMeasuredDt() {
        return bpMeasuredDt;
    }

    public void setBpMeasuredDt(String _bpMeasuredDt) {
        bpMeasuredDt = _bpMeasuredDt;
    }

    public int getSystolic() {
        return systolic;
    }

    /**
     * Systolic and diastolic are whole mmHg values, so the caller must round any fraction before
     * setting them.
     */
    public void setSystolic(int _systolic) {
        systolic = _systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int _diastolic) {
        diastolic = _diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int _pulse) {
        pulse = _pulse;
    }

    public String getBpExtraInfo() {
        return bpExtraInfo;
    }

    public void setBpExtraInfo(String _bpExtraInfo) {
        bpExtraInfo = _bpExtraInfo;
    }

    public String getSpo2DeviceName() {
        return spo2DeviceName;
    }

    public void setSpo2DeviceName(String _spo2DeviceName) {
        spo2DeviceName = _spo2DeviceName;
    }

    public String getSpo2DeviceMacAddress() {
        return spo2DeviceMacAddress;
    }

    public void setSpo2DeviceMacAddress(String _spo2DeviceMacAddress) {
        spo2DeviceMacAddress = _spo2DeviceMacAddress;
    }

    public String getSpo2MeasuredDt() {
        return spo2MeasuredDt;
    }

    public void setSpo2MeasuredDt(String _spo2MeasuredDt) {
        spo2MeasuredDt = _spo2MeasuredDt;
    }

    public int getSpo2Percent() {
        return spo2Percent;
    }

    public void setSpo2Percent(int _spo2Percent) {
        spo2Percent = _spo2Percent;
    }

    public float getSpo2PiPercent() {
        return spo2PiPercent;
    }

    /**
     * This value is a float while spo2Percent is an int. So 1.5 keeps its fraction here, but a
     * reading like 97.6 has to be rounded before setSpo2Percent.
     */
    public void setSpo2PiPercent(float _spo2PiPercent) {
        spo2PiPercent = _spo2PiPercent;
    }

    public int getSpo2BpmPR() {
        return spo2BpmPR;
    }

    public void setSpo2BpmPR(int _spo2BpmPR) {
        spo2BpmPR = _spo2BpmPR;
    }

    public String getTempDeviceName() {
        return tempDeviceName;
    }

    public void setTempDeviceName(String _tempDeviceName) {
        tempDeviceName = _tempDeviceName;
    }

    public String getTempDeviceMacAddress() {
        return tempDeviceMacAddress;
    }

    public void setTempDeviceMacAddress(String _tempDeviceMacAddress) {
        tempDeviceMacAddress = _tempDeviceMacAddress;
    }

    public String getTempMeasuredDt() {
        return tempMeasuredDt;
    }

    public void setTempMeasuredDt(String _tempMeasuredDt) {
        tempMeasuredDt = _tempMeasuredDt;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * The temperature is sent as given, with no conversion. tempUnit is a separate free string, so
     * a value such as 98.6 is meaningful only if tempUnit names the scale it was taken in.
     */
    public void setTemperature(float _temperature) {
        temperature = _temperature;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String _tempUnit) {
        tempUnit = _tempUnit;
    }

    public int getRr() {
        return rr;
    }

    public void setRr(int _rr) {
        rr = _rr;
    }

    public String getRrMeasuredDt() {
        return rrMeasuredDt;
    }

    /**
     * Respiration rate has no device name or address fields, only the value and this datetime.
     */
    public void setRrMeasuredDt(String _rrMeasuredDt) {
        rrMeasuredDt = _rrMeasuredDt;
    }
}
