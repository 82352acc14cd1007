package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The latest released version of an app type.
 */
public class DsmnAppVersion {
    @Expose @SerializedName("app_version")
    private String appVersion = "";

    public String getAppVersion() {
        return appVersion;
    }
}
