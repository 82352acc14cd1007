package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One program installed on a robot. An empty latest version means no update is known.
 */
public class DsmnRobotSWVersionInfo {
    @Expose @SerializedName("name")
    private String name = "";
    @Expose @SerializedName("version")
    private String version = "";
    @Expose @SerializedName("latest_version")
    private String latestVersion = "";

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
