/*
 * Holds a drug id, its elder user id and a drug image path as three plain strings that start
 * empty; with no Gson annotations, a Gson instance requiring @Expose would skip every field.
 */
package com.gartenex.dinsowmini.core.data;

public class DsmnDrugBriefData {
    private String drugId = "";
    private String elderUserId = "";
    private String drugImagePath = "";

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getDrugImagePath() {
        return drugImagePath;
    }

    public void setDrugImagePath(String drugImagePath) {
        this.drugImagePath = drugImagePath;
    }
}
