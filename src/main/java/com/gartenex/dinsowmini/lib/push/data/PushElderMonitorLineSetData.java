/*
 * Holds a monitor-line setup push for one elder: the user id plus a nested DsmnMonitorLine object
 * under the key line. Gson converts the nested object recursively in create and toDataString, so
 * its own fields appear as a JSON object inside this payload. log reads that object through its
 * getters, one line per value.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnMonitorLine;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderMonitorLineSetData implements IPushData{

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("line")
    private DsmnMonitorLine line;

    /* INITIALIZE */
    public PushElderMonitorLineSetData(){
        elderUserId = "";
        // Starts with a non-null line so log can call its getters on a payload that omits the line
        // key. An explicit "line": null replaces it with null.
        line = new DsmnMonitorLine();
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public DsmnMonitorLine getLine() {
        return line;
    }

    public void setLine(DsmnMonitorLine value) {
        // Stores the reference as passed, so later changes to that object show up here and in
        // toDataString.
        this.line = value;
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

        // Every call from here on dereferences line, so line must be non-null when log runs.
        Logger.d(String.format("%s setup-dt: %s", id, line.getSetupDt()));
        Logger.d(String.format("%s setup-type: %d", id, line.getSetupType()));
        Logger.d(String.format("%s setup-user-id: %s", id, line.getSetupUserId()));
        Logger.d(String.format("%s setup-user-name: %s", id, line.getSetupUserName()));
        // The labels are not the getter names: getWidth and getHeight print as screen-width and
        // screen-height, and getScheduleStartTime and getScheduleEndTime below print as from-time
        // and to-time.
        Logger.d(String.format("%s screen-width: %d", id, line.getWidth()));
        Logger.d(String.format("%s screen-height: %d", id, line.getHeight()));
        Logger.d(String.format("%s panel-width: %d", id, line.getPanelWidth()));
        Logger.d(String.format("%s panel-height: %d", id, line.getPanelHeight()));
        Logger.d(String.format("%s panel-top: %s", id, line.getPanelTop()));
        Logger.d(String.format("%s x1: %d", id, line.getX1()));
        Logger.d(String.format("%s y1: %d", id, line.getY1()));
        Logger.d(String.format("%s x2: %d", id, line.getX2()));
        Logger.d(String.format("%s y2: %d", id, line.getY2()));
        Logger.d(String.format("%s from-time: %s", id, line.getScheduleStartTime()));
        Logger.d(String.format("%s to-time: %s", id, line.getScheduleEndTime()));
    }

    /* FACTORY */
    public static PushElderMonitorLineSetData create(String dataString){
        Gson gson = new Gson();
        // Builds the nested line from the "line" object in the payload. Null or empty input
        // returns null, and malformed JSON throws JsonSyntaxException.
        return gson.fromJson(dataString, PushElderMonitorLineSetData.class);
    }
}
