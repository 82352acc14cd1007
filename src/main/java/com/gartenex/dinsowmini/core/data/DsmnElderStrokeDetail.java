package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One result of a stroke check: the symptoms seen, when they began, how urgent it is and what to
 * do.
 */
public class DsmnElderStrokeDetail {
    @Expose @SerializedName("symptom_list")
    private List<String> symptomList = new ArrayList<>();
    @Expose @SerializedName("symptom_time")
    private String symptomTime = "";
    @Expose @SerializedName("urgency")
    private String urgency = "";
    @Expose @SerializedName("action")
    private String action = "";

    public List<String> getSymptomList() {
        return symptomList;
    }

    public String getSymptomTime() {
        return symptomTime;
    }

    public String getUrgency() {
        return urgency;
    }

    public String getAction() {
        return action;
    }
}
