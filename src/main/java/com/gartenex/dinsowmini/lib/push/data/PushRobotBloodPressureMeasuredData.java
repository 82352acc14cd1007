/*
 * Holds one set of vital-sign readings pushed for a robot: systolic and diastolic pressure, pulse,
 * oxygen, temperature and rr. Each set is tagged with the robot serial, elder id, device name,
 * measurement time and measurement type. create parses the push JSON with Gson, toDataString turns
 * the object back into JSON with the same snake_case keys, and log writes one debug line per field
 * in declaration order.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotBloodPressureMeasuredData implements IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    /**
     * Kept as raw text with no date parsing here, so whatever format the sender uses passes
     * through unchanged.
     */
    @SerializedName("measure_dt")
    @Expose
    private String measureDt;

    @SerializedName("measure_type")
    @Expose
    private int measureType;

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    @SerializedName("device_name")
    @Expose
    private String deviceName;

    /**
     * The Java name differs in case from the JSON key "systolic". The annotation fixes the key, so
     * renaming the field or its accessors is harmless, but editing the annotation changes the wire
     * format. The same holds for diastolic below.
     */
    @SerializedName("systolic")
    @Expose
    private int sysTolic;

    @SerializedName("diastolic")
    @Expose
    private int diasTolic;

    @SerializedName("pulse")
    @Expose
    private int pulse;

    /**
     * Oxygen and temperature are the only float readings. The int fields fail on fractions: a
     * pulse of 72.5 in the JSON makes create throw JsonSyntaxException.
     */
    @SerializedName("oxygen")
    @Expose
    private float oxygen;

    @SerializedName("temperature")
    @Expose
    private float temperature;

    @SerializedName("rr")
    @Expose
    private int rr;

    /**
     * Zero and empty defaults fill in for keys absent from the payload, because Gson starts from
     * this constructor. As a result, a reading of 0 cannot be told apart from a missing one.
     */
    public PushRobotBloodPressureMeasuredData() {
        super();
        this.robotSerialNo = "";
        this.measureDt = "";
        this.measureType = 0;
        this.elderUserId = "";
        this.deviceName = "";
        this.sysTolic = 0;
        this.diasTolic = 0;
        this.pulse = 0;
        this.oxygen = 0.f;
        this.temperature = 0.f;
        this.rr = 0;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getMeasureDt() {
        return measureDt;
    }

    public void setMeasureDt(String measureDt) {
        this.measureDt = measureDt;
    }

    public int getMeasureType() {
        return measureType;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getSysTolic() {
        return sysTolic;
    }

    public void setSysTolic(int sysTolic) {
        this.sysTolic = sysTolic;
    }

    public int getDiasTolic() {
        return diasTolic;
    }

    public void setDiasTolic(int diasTolic) {
        this.diasTolic = diasTolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public float getOxygen() {
        return oxygen;
    }

    public void setOxygen(float oxygen) {
        this.oxygen = oxygen;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getRr() {
        return rr;
    }

    public void setRr(int rr) {
        this.rr = rr;
    }

    @Override
    public String toDataString() {
        // Serializes all eleven fields, including zero readings, so a round trip through create
        // keeps every value.
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
        Logger.d(String.format("%s measured-dt: %s", tag, this.getMeasureDt()));
        // %d needs an integral argument. Turning measureType or another %d field into a float
        // would make String.format throw IllegalFormatConversionException.
        Logger.d(String.format("%s measured-type: %d", tag, this.getMeasureType()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        Logger.d(String.format("%s device-name: %s", tag, this.getDeviceName()));
        Logger.d(String.format("%s systolic: %d", tag, this.getSysTolic()));
        Logger.d(String.format("%s diastolic: %d", tag, this.getDiasTolic()));
        Logger.d(String.format("%s pulse: %d", tag, this.getPulse()));
        // %f prints six decimals using the default locale, so an oxygen value of 97.5 logs as
        // "97.500000", or with a comma as the separator in locales that use one.
        Logger.d(String.format("%s oxygen: %f", tag, this.getOxygen()));
        Logger.d(String.format("%s temperature: %f", tag, this.getTemperature()));
        Logger.d(String.format("%s rr: %d", tag, this.getRr()));
    }

    public static PushRobotBloodPressureMeasuredData create(String dataString) {
        // Null or empty input returns null, and malformed JSON or a non-numeric reading throws
        // JsonSyntaxException.
        return new Gson().fromJson(dataString, PushRobotBloodPressureMeasuredData.class);
    }
}
