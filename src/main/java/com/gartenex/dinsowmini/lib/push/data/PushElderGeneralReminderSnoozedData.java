/*
 * Holds a general-reminder snooze push: the elder user id, reminder id and reminder text as
 * strings, plus an integer snooze count. create parses a data string with Gson into these fields
 * by their @SerializedName keys, toDataString writes them back the same way, and log prints all
 * four.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGeneralReminderSnoozedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("reminder_id")
    private String reminderId;
    @Expose @SerializedName("reminder_text")
    private String reminderText;
    /**
     * Gson's int adapter reads 2 or "2" as 2. A value such as 2.5, or one beyond int range, fails
     * with JsonSyntaxException.
     */
    @Expose @SerializedName("snooze_count")
    private int snoozeCount;

    /* INITIALIZE */
    public PushElderGeneralReminderSnoozedData(){
        elderUserId = "";
        reminderId = "";
        reminderText = "";
        // snoozeCount stays 0 when snooze_count is absent or an explicit null, since Gson skips
        // nulls for primitive fields.
        snoozeCount = 0;
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String value) {
        this.reminderId = value;
    }

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String value) {
        this.reminderText = value;
    }

    public int getSnoozeCount() {
        return snoozeCount;
    }

    public void setSnoozeCount(int value) {
        this.snoozeCount = value;
    }

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s reminder-id: %s", id, reminderId));
        Logger.d(String.format("%s reminder-text: %s", id, reminderText));
        Logger.d(String.format("%s snooze-count: %d", id, snoozeCount));
    }

    /* FACTORY */
    public static PushElderGeneralReminderSnoozedData create(String dataString){
        Gson gson = new Gson();
        // Null or empty input returns null instead of an instance with defaults.
        return gson.fromJson(dataString, PushElderGeneralReminderSnoozedData.class);
    }
}
