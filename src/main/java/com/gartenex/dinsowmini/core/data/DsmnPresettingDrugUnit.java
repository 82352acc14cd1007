package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The drug units preset by the service (GET /api/v1/presettings/DRUG_UNIT) and the one a new drug
 * starts with.
 */
public class DsmnPresettingDrugUnit {
    @Expose @SerializedName("default_unit_id")
    private String defaultUnitId = "";
    @Expose @SerializedName("unit_list")
    private List<DsmnDrugUnit> unitList = new ArrayList<>();

    public String getDefaultUnitId() {
        return defaultUnitId;
    }

    public void setDefaultUnitId(String defaultUnitId) {
        this.defaultUnitId = defaultUnitId;
    }

    public List<DsmnDrugUnit> getUnitList() {
        return unitList;
    }
}
