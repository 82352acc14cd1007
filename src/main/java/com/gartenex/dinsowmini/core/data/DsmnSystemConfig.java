/*
 * Pairs a setting's key with its value, both read by Gson and both empty by default. The key has a
 * setter but no getter, and the value stays a raw string that a caller must parse itself.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One system setting, for example DSMN_UPLOAD_IMAGE_DIMENSION = "1280x720".
 */
public class DsmnSystemConfig {
    @Expose @SerializedName("config_key")
    private String configKey = "";
    @Expose @SerializedName("config_value")
    private String configValue = "";

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
