package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service's receipt for a request to merge an external account into an existing user.
 */
public class DsmnMergeUser {
    @Expose @SerializedName("request_id")
    private String requestId = "";

    public String getRequestId() {
        return requestId;
    }
}
