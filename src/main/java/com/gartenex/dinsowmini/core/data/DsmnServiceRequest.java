/*
 * Bundles the values one service call needs: an Android Context, an int request code, the app
 * version, access token, token type and base URL. There are no setters and no JSON key names, so
 * each value is fixed once the constructor returns.
 */
package com.gartenex.dinsowmini.core.data;

import android.content.Context;

public class DsmnServiceRequest {
    private Context context;
    private int requestCode;
    private String appVersion;
    private String accessToken;
    private String tokenType;
    private String baseUrl;

    public DsmnServiceRequest(Context context,
                              int requestCode,
                              String appVersion,
                              String accessToken,
                              String tokenType,
                              String baseUrl){
        // The parameters overwrite these defaults just below, so a null argument is stored as null
        // rather than as "" or 0.
        this.context = null;
        this.requestCode = 0;
        this.appVersion = "";
        this.accessToken = "";
        this.tokenType = "";
        this.baseUrl = "";

        this.context = context;
        this.requestCode = requestCode;
        this.appVersion = appVersion;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.baseUrl = baseUrl;
    }

    public Context getContext() {
        return context;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
