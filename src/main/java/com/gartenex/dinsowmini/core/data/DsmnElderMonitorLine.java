/*
 * Pairs an elder user id with a DsmnMonitorLine under the JSON keys elder_user_id and
 * monitor_line.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderMonitorLine {
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  /**
   * Initialized to a fresh instance, so the getter returns non-null until null is set or read from
   * JSON.
   */
  @Expose
  @SerializedName("monitor_line")
  private DsmnMonitorLine monitorLine = new DsmnMonitorLine();

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public DsmnMonitorLine getMonitorLine() {
    return monitorLine;
  }

  public void setMonitorLine(DsmnMonitorLine monitorLine) {
    this.monitorLine = monitorLine;
  }

}
