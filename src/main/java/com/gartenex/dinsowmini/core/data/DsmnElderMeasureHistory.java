/*
 * Plain holder for one measurement entry: blood pressure, pulse, oxygen and temperature readings,
 * plus a time string, a numeric type, a device name and a robot serial. It has no Gson
 * annotations, so a Gson instance that requires @Expose would skip every field. Nothing here links
 * measureType to which readings are filled.
 */
package com.gartenex.dinsowmini.core.data;

public class DsmnElderMeasureHistory {

    /**
     * The measurement time is kept as an unparsed string, so ordering or filtering by time needs
     * parsing outside this class.
     */
    private String measureDt = "";
    private int systolic = 0;
    private int diastolic = 0;
    private int pulse = 0;
    private float oxygen = 0.0f;
    private float temperature = 0.0f;
    /**
     * measureType is a bare int with no named constants here; 0 is the default.
     */
    private int measureType = 0;
    private String measureDeviceName = "";
    private String robotSerialNo = "";

    public DsmnElderMeasureHistory() {

    }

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

    public String getMeasureDeviceName() {
        return measureDeviceName;
    }

    public void setMeasureDeviceName(String measureDeviceName) {
        this.measureDeviceName = measureDeviceName;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }
}
