/*
 * Holds one page of an elder's stroke records: counts for the whole set and for this request, a
 * direction value, and the DsmnElderStrokeResult entries under stroke_list. Each field is @Expose
 * under its @SerializedName key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderStroke {
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  /**
   * totalRecord, requestSize and requestRecordFound are three separate counts taken straight from
   * the JSON; nothing here checks them against each other or against the size of strokeList.
   */
  @Expose
  @SerializedName("total_record")
  private int totalRecord = 0;

  @Expose
  @SerializedName("request_size")
  private int requestSize = 0;

  @Expose
  @SerializedName("request_record_found")
  private int requestRecordFound = 0;

  @Expose
  @SerializedName("direction")
  private int direction = 0;

  /**
   * An empty ArrayList by default; the getter returns this same list, not a copy.
   */
  @Expose
  @SerializedName("stroke_list")
  private List<DsmnElderStrokeResult> strokeList = new ArrayList<>();

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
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

  public int getRequestRecordFound() {
    return requestRecordFound;
  }

  public void setRequestRecordFound(int requestRecordFound) {
    this.requestRecordFound = requestRecordFound;
  }

  public List<DsmnElderStrokeResult> getStrokeList() {
    return strokeList;
  }

  public void setStrokeList(List<DsmnElderStrokeResult> strokeList) {
    this.strokeList = strokeList;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

}
