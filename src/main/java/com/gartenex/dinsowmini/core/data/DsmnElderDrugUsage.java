/*
 * Gson-mapped link between an elder id and one DsmnDrugUsage record. The nested object is created
 * up front, so getDrugUsage stays non-null after parsing JSON that lacks drug_usage, unless
 * setDrugUsage stores null.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderDrugUsage {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("drug_usage")
    private DsmnDrugUsage drugUsage = new DsmnDrugUsage();

    public DsmnElderDrugUsage() {

    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public DsmnDrugUsage getDrugUsage() {
        return drugUsage;
    }

    public void setDrugUsage(DsmnDrugUsage drugUsage) {
        this.drugUsage = drugUsage;
    }
}
