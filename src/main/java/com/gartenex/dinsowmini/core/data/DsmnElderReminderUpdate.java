/*
 * Carries an update to one elder's reminder: the reminder id, an enabled flag, and time and date
 * strings, each under its @SerializedName key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderReminderUpdate {
  /**
   * The Java name is elderUserid, so the accessors are getElderUserid and setElderUserid, while
   * the JSON key stays elder_user_id.
   */
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserid = "";

  @Expose
  @SerializedName("reminder_id")
  private String reminderId = "";

  /**
   * Kept as an int, not a boolean, so the JSON must give a number here; true or false makes Gson
   * fail to parse.
   */
  @Expose
  @SerializedName("is_enabled")
  private int isEnabled = 0;

  @Expose
  @SerializedName("reminder_time")
  private String reminderTime = "";

  @Expose
  @SerializedName("reminder_dt")
  private String reminderDt = "";

  public String getElderUserid() {
    return elderUserid;
  }

  public void setElderUserid(String elderUserid) {
    this.elderUserid = elderUserid;
  }

  public String getReminderId() {
    return reminderId;
  }

  public void setReminderId(String reminderId) {
    this.reminderId = reminderId;
  }

  public int getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(int isEnabled) {
    this.isEnabled = isEnabled;
  }

  public String getReminderTime() {
    return reminderTime;
  }

  public void setReminderTime(String reminderTime) {
    this.reminderTime = reminderTime;
  }

  public String getReminderDt() {
    return reminderDt;
  }

  public void setReminderDt(String reminderDt) {
    this.reminderDt = reminderDt;
  }

}
