/*
 * Holds a drug-reminder alert push for one elder: a user id and two integer codes, stored under
 * the snake_case JSON keys set by @SerializedName. create parses a data string with Gson,
 * toDataString writes one back, and log prints each field. Passing the output of toDataString to
 * create gives back the same field values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderDrugReminderAlertedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("alerted_type")
    private int alertedType;
    @Expose @SerializedName("alerted_meal_usage")
    private int alertedMealUsage;

    /* INITIALIZE */
    public PushElderDrugReminderAlertedData(){
        // Gson builds instances through this no-arg constructor, so a payload that omits a key
        // keeps these defaults ("" or 0) instead of null.
        elderUserId = "";
        alertedType = 0;
        alertedMealUsage = 0;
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

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        // A plain new Gson() does not filter on @Expose, so every field is written. A String field
        // set to null through a setter is left out of the JSON rather than written as null.
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s alert-type: %d", id, alertedType));
        Logger.d(String.format("%s alert-meal-usage: %d", id, alertedMealUsage));
    }

    /* FACTORY */
    public static PushElderDrugReminderAlertedData create(String dataString){
        Gson gson = new Gson();
        return gson.fromJson(dataString, PushElderDrugReminderAlertedData.class);
    }
}
