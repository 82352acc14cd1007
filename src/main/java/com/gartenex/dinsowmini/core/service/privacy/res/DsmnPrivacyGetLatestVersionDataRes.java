/*
 * Reply that Gson fills from the keys version and version_dt. It has getters only. A key missing
 * from the reply leaves its field at the empty string set here.
 */
package com.gartenex.dinsowmini.core.service.privacy.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The latest privacy policy version and its date.
 */
public class DsmnPrivacyGetLatestVersionDataRes {
    @Expose @SerializedName("version")
    private String version = "";
    @Expose @SerializedName("version_dt")
    private String versionDt = "";

    public String getVersion() {
        return version;
    }

    public String getVersionDt() {
        return versionDt;
    }
}
