package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A drug unit (tablet, spoon, ...) with its names in every language the service knows.
 */
public class DsmnDrugUnit {
    @Expose @SerializedName("unit_id")
    private String unitId = "";
    @Expose @SerializedName("unit_name_list")
    private List<DsmnDrugUnitName> unitNameList = new ArrayList<>();

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public List<DsmnDrugUnitName> getUnitNameList() {
        return unitNameList;
    }
}
