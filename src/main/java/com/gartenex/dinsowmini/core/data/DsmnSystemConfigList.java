/*
 * Wraps the "config_list" JSON array as a list of DsmnSystemConfig entries. It starts empty, so a
 * response without the key yields zero configs instead of null.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnSystemConfigList {
    @Expose
    @SerializedName("config_list")
    private List<DsmnSystemConfig> configList;

    public DsmnSystemConfigList(){
        this.configList = new ArrayList<DsmnSystemConfig>();
    }

    public List<DsmnSystemConfig> getConfigList() {
        return configList;
    }

    public void setConfigList(List<DsmnSystemConfig> configList) {
        this.configList = configList;
    }
}
