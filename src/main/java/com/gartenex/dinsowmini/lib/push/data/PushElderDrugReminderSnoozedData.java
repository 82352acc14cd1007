/*
 * Holds a drug-reminder snooze push for one elder: the same id and two integer codes as the alert
 * payload, plus a snooze count. Gson maps the fields to the @SerializedName keys when create
 * parses a data string and when toDataString writes one. log prints all four fields under
 * hyphenated labels.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderDrugReminderSnoozedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("alerted_type")
    private int alertedType;
    @Expose @SerializedName("alerted_meal_usage")
    private int alertedMealUsage;
    /**
     * The Java name is snoozedCount but the JSON key is snooze_count. {"snooze_count":3} sets it
     * to 3, while a payload that uses "snoozed_count" is ignored as an unknown key and leaves the
     * default 0.
     */
    @Expose @SerializedName("snooze_count")
    private int snoozedCount;

    /* INITIALIZE */
    public PushElderDrugReminderSnoozedData(){
        elderUserId = "";
        alertedType = 0;
        alertedMealUsage = 0;
        snoozedCount = 0;
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public int getAlertedType(){
        return alertedType;
    }

    public void setAlertedType(int value){
        this.alertedType = value;
    }

    public int getAlertedMealUsage(){
        return alertedMealUsage;
    }

    public void setAlertedMealUsage(int value){
        this.alertedMealUsage = value;
    }

    public int getSnoozedCount() {
        return snoozedCount;
    }

    public void setSnoozedCount(int value) {
        this.snoozedCount = value;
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
        Logger.d(String.format("%s alert-type: %d", id, alertedType));
        Logger.d(String.format("%s alert-meal-usage: %d", id, alertedMealUsage));
        // For the example above this prints "<id> snooze-count: 3"; the label matches neither the
        // field name nor the JSON key.
        Logger.d(String.format("%s snooze-count: %d", id, snoozedCount));
    }

    /* FACTORY */
    public static PushElderDrugReminderSnoozedData create(String dataString){
        Gson gson = new Gson();
        // Parses into a fresh instance made by the no-arg constructor, so absent keys keep their
        // defaults. Null or empty input returns null.
        return gson.fromJson(dataString, PushElderDrugReminderSnoozedData.class);
    }
}
