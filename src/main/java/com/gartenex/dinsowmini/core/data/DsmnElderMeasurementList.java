/*
 * Wraps a page of one elder's measurements: the elder id and a measure type, a total record count,
 * a request size, a direction value, and the DsmnElderMeasurementDetail entries under
 * measurement_list. Each field is @Expose under its @SerializedName key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderMeasurementList {
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  @Expose
  @SerializedName("measure_type")
  private String measureType = "";

  @Expose
  @SerializedName("total_record")
  private int totalRecord = 0;

  @Expose
  @SerializedName("request_size")
  private int requestSize = 0;

  @Expose
  @SerializedName("direction")
  private int direction = 0;

  /**
   * Starts as an empty ArrayList, so a payload without measurement_list still yields a list to
   * iterate; the getter returns this same list, so a caller's changes show here, and the setter
   * stores whatever list it is given.
   */
  @Expose
  @SerializedName("measurement_list")
  private List<DsmnElderMeasurementDetail> measurementList = new ArrayList<>();

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public String getMeasureType() {
    return measureType;
  }

  public void setMeasureType(String measureType) {
    this.measureType = measureType;
  }

  public int getTotalRecord() {
    return totalRecord;
  }

  public void setTotalRecord(int totalRecord) {
    this.totalRecord = totalRecord;
  }

  public int getRequestSize() {
    return requestSize;
  }

  public void setRequestSize(int requestSize) {
    this.requestSize = requestSize;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public List<DsmnElderMeasurementDetail> getMeasurementList() {
    return measurementList;
  }

  public void setMeasurementList(List<DsmnElderMeasurementDetail> measurementList) {
    this.measurementList = measurementList;
  }

}
