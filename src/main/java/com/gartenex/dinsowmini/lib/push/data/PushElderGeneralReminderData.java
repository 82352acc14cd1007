/*
 * Holds a general-reminder push carrying only an elder user id and a reminder id, with no reminder
 * text, converted both ways by Gson under the elder_user_id and reminder_id keys.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGeneralReminderData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("reminder_id")
    private String reminderId;

    /* INITIALIZE */
    public PushElderGeneralReminderData(){
        // A payload such as {"reminder_id":"r7"} yields elderUserId "" and reminderId "r7", since
        // Gson starts from these defaults.
        elderUserId = "";
        reminderId = "";
    }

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
    }

    /* FACTORY */
    public static PushElderGeneralReminderData create(String dataString){
        Gson gson = new Gson();
        // Keys other than the two mapped ones are ignored. Null or empty input returns null.
        return gson.fromJson(dataString, PushElderGeneralReminderData.class);
    }
}
