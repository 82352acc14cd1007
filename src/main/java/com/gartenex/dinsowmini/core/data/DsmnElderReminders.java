/*
 * Bundles one elder's id with the DsmnGeneralReminder entries found under reminder_list.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderReminders {
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  /**
   * Starts as an empty list, so a payload without reminder_list gives an empty list rather than
   * null.
   */
  @Expose
  @SerializedName("reminder_list")
  private List<DsmnGeneralReminder> reminderList = new ArrayList<>();

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public List<DsmnGeneralReminder> getReminderList() {
    return reminderList;
  }

  public void setReminderList(List<DsmnGeneralReminder> reminderList) {
    this.reminderList = reminderList;
  }

}
