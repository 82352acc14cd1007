/*
 * Holds an elder user id, reminder id and reminder text for a general-reminder push, the same
 * three strings as the alert payload but as a distinct type. create, toDataString and log work
 * field for field like that payload: Gson maps the @SerializedName keys, and log prints one line
 * per field.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGeneralReminderNotAcknowledgeData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("reminder_id")
    private String reminderId;
    @Expose @SerializedName("reminder_text")
    private String reminderText;

    /* INITIALIZE */
    public PushElderGeneralReminderNotAcknowledgeData(){
        elderUserId = "";
        reminderId = "";
        // The "" defaults remain for any key absent from the payload, because Gson fills only the
        // keys it finds.
        reminderText = "";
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

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        // Writes the keys elder_user_id, reminder_id and reminder_text. A field nulled through a
        // setter is omitted rather than written as null.
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s reminder-id: %s", id, reminderId));
        Logger.d(String.format("%s reminder-text: %s", id, reminderText));
    }

    /* FACTORY */
    public static PushElderGeneralReminderNotAcknowledgeData create(String dataString){
        Gson gson = new Gson();
        // Malformed JSON throws JsonSyntaxException instead of returning a partly filled object.
        return gson.fromJson(dataString, PushElderGeneralReminderNotAcknowledgeData.class);
    }
}
