/*
 * Carries one elder's single measurement as Gson maps it to and from JSON: who was measured and
 * when, the robot serial and device name, and the readings themselves. Every field is @Expose and
 * goes under its @SerializedName key, so a Gson that skips unexposed fields still sees all of
 * them. Getters and setters store and return values with no checking or conversion.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderMeasurementDetail {
  /**
   * A key absent from the JSON leaves its field at the initial value shown, because Gson builds
   * the object through the implicit no-argument constructor.
   */
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  /**
   * The JSON key is measure_dt, while DsmnElderStrokeResult uses measured_dt, so each payload must
   * use the key its own class names.
   */
  @Expose
  @SerializedName("measure_dt")
  private String measuredDt = "";

  /**
   * Kept as an int under measured_type, whereas DsmnElderMeasurementList keeps a String under
   * measure_type; the keys and types differ between the two classes.
   */
  @Expose
  @SerializedName("measured_type")
  private int measuredType = 0;

  @Expose
  @SerializedName("robot_serial_no")
  private String robotSerialNo = "";

  @Expose
  @SerializedName("device_name")
  private String deviceName = "";

  @Expose
  @SerializedName("systolic")
  private int systolic = 0;

  @Expose
  @SerializedName("diastolic")
  private int diastolic = 0;

  @Expose
  @SerializedName("pulse")
  private int pulse = 0;

  /**
   * Only temperature and oxygen are doubles; the other readings are ints, so a fractional value
   * such as 120.5 under one of those keys makes Gson fail while 120 parses.
   */
  @Expose
  @SerializedName("temperature")
  private double temperature = 0;

  @Expose
  @SerializedName("oxygen")
  private double oxygen = 0;

  @Expose
  @SerializedName("map")
  private int map = 0;

  @Expose
  @SerializedName("mam")
  private int mam = 0;

  @Expose
  @SerializedName("afib")
  private int afib = 0;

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

  public int getMeasuredType() {
    return measuredType;
  }

  public void setMeasuredType(int measuredType) {
    this.measuredType = measuredType;
  }

  public String getRobotSerialNo() {
    return robotSerialNo;
  }

  public void setRobotSerialNo(String robotSerialNo) {
    this.robotSerialNo = robotSerialNo;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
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

  public double getTemperature() {
    return temperature;
  }

  public void setTemperature(double temperature) {
    this.temperature = temperature;
  }

  public double getOxygen() {
    return oxygen;
  }

  public void setOxygen(double oxygen) {
    this.oxygen = oxygen;
  }

  public int getMap() {
    return map;
  }

  public void setMap(int map) {
    this.map = map;
  }

  public int getMam() {
    return mam;
  }

  public void setMam(int mam) {
    this.mam = mam;
  }

  public int getAfib() {
    return afib;
  }

  public void setAfib(int afib) {
    this.afib = afib;
  }

}
