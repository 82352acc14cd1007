/*
 * Holds a drug-usage change push for one elder as a generic pair of strings: a field name and its
 * value, with no typing of the value. create and toDataString convert through Gson using the
 * @SerializedName keys, and log prints all three strings.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderDrugUsageUpdatedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id") private String elderUserId;
    @Expose @SerializedName("fieldname") private String fieldname;
    /**
     * Gson's String adapter also accepts JSON numbers and booleans here. {"fieldvalue":5} reads
     * back as "5", and toDataString then writes it as the quoted string "5".
     */
    @Expose @SerializedName("fieldvalue") private String fieldvalue;

    /* INITIALIZE */
    public PushElderDrugUsageUpdatedData(){
        elderUserId = "";
        fieldname = "";
        fieldvalue = "";
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String value) {
        this.fieldname = value;
    }

    public String getFieldvalue() {
        return fieldvalue;
    }

    public void setFieldvalue(String value) {
        this.fieldvalue =value;
    }

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        // With default Gson settings, a field set to null by a setter is omitted from the output
        // instead of being written as "fieldvalue":null.
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s fieldname: %s", id, fieldname));
        Logger.d(String.format("%s fieldvalue: %s", id, fieldvalue));
    }

    /* FACTORY */
    public static PushElderDrugUsageUpdatedData create(String dataString){
        Gson gson = new Gson();
        return gson.fromJson(dataString, PushElderDrugUsageUpdatedData.class);
    }
}
