package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service's error body: request key, return code (e.g. DSMN1003 when no data is found) and its
 * description, under the same JSON keys as {@code lib.api.ApiError}.
 */
public class DsmnServiceError {
    @Expose
    @SerializedName("requestkey")
    private String requestKey;
    @Expose
    @SerializedName("retcode")
    private String retCode;
    @Expose
    @SerializedName("retdesc")
    private String retDesc;

    public String getRequestKey() {
        return requestKey;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }
}
