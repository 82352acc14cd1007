/*
 * Groups a list of DsmnElderStrokeDetail entries with a measured time and a measured_by value, and
 * converts to and from JSON through Gson.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderStrokeResult {
  @Expose
  @SerializedName("measured_dt")
  private String measuredDt = "";

  @Expose
  @SerializedName("measured_by")
  private String measuredBy = "";

  @Expose
  @SerializedName("result_list")
  private List<DsmnElderStrokeDetail> resultList = new ArrayList<>();

  public String getMeasuredDt() {
    return measuredDt;
  }

  public void setMeasuredDt(String measuredDt) {
    this.measuredDt = measuredDt;
  }

  public String getMeasuredBy() {
    return measuredBy;
  }

  public void setMeasuredBy(String measuredBy) {
    this.measuredBy = measuredBy;
  }

  public List<DsmnElderStrokeDetail> getResultList() {
    return resultList;
  }

  public void setResultList(List<DsmnElderStrokeDetail> resultList) {
    this.resultList = resultList;
  }

  public static String toJson(DsmnElderStrokeResult resObj) {
    return new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create().toJson(resObj);
  }

  /**
   * Uses the same Gson settings as toJson, so its output reads back; malformed JSON makes Gson
   * throw JsonSyntaxException, and null or empty input returns null.
   */
  public static DsmnElderStrokeResult fromJson(String jsonData) {
    return new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create().fromJson(jsonData, DsmnElderStrokeResult.class);
  }

}
