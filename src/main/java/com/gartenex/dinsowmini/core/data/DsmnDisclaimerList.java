/*
 * Groups DsmnDisclaimer entries under one disclaimer_type string for JSON, with an empty type and
 * an empty list by default.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnDisclaimerList {
    @Expose
    @SerializedName("disclaimer_type")
    private String disclaimerType = "";

    @Expose
    @SerializedName("disclaimer_list")
    private List<DsmnDisclaimer> disclaimerList = new ArrayList<>();

    public String getDisclaimerType() {
        return disclaimerType;
    }

    public void setDisclaimerType(String disclaimerType) {
        this.disclaimerType = disclaimerType;
    }

    public List<DsmnDisclaimer> getDisclaimerList() {
        return disclaimerList;
    }

    /**
     * The list passed in is kept as is, so the caller and this object share it afterward.
     */
    public void setDisclaimerList(List<DsmnDisclaimer> disclaimerList) {
        this.disclaimerList = disclaimerList;
    }
}
