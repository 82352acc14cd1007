/*
 * Asks the Facebook Graph API "me" endpoint about an access token and hands the parsed JSON back
 * through callbacks. getAccessTokenDetail fills the URL, gets an OkHttpClient from
 * DsmnServiceHelper and enqueues the request, so it returns at once. The outcome arrives later on
 * OkHttp's background thread, either through successCallback with a JSONObject or through
 * errorCallback with a DSMNI code, message and HTTP status.
 */
package com.gartenex.dinsowmini.core.service.facebook;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.facebook.callback.DsmnFacebookGetTokenDetailCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DsmnFacebookService {
    private static final String CLASSNAME = DsmnFacebookService.class.getSimpleName();
    /**
     * The placeholder is swapped for the raw token with no URL encoding, so the token goes into
     * the query exactly as given.
     */
    private static final String FACEBOOK_VERIFY_ACCESS_TOKEN_API_URL = "https://graph.facebook.com/me?access_token={facebookAccessToken}";

    /**
     * requestCode is passed back unchanged to whichever callback fires, so the caller can match a
     * reply to its request.
     */
    public static void getAccessTokenDetail(Context context, final int requestCode, String token, final DsmnServiceApiErrorCallback errorCallback, final DsmnFacebookGetTokenDetailCallback successCallback) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAccessTokenDetail");

        try {
            String realUrl = FACEBOOK_VERIFY_ACCESS_TOKEN_API_URL.replace("{facebookAccessToken}", token);
            // Access token is kept out of the log
            Logger.d(funcName + "real url=" + FACEBOOK_VERIFY_ACCESS_TOKEN_API_URL);

            OkHttpClient httpClient = DsmnServiceHelper.createHttpClient(context, realUrl);

            if (httpClient != null) {
                httpClient.newCall(new Request.Builder().url(realUrl).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure has no HTTP status, so the status argument is 0.
                        errorCallback.onCallServiceFail(requestCode, "DSMNI0001", e.getMessage(), "", "", 0, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                // The whole body is read as a string and any JSON object is
                                // accepted as a success, with no check of its fields.
                                String stringData = response.body().string();
                                Logger.d(funcName + "response=" + stringData);

                                JSONObject tokenData = new JSONObject(stringData);
                                successCallback.onGetFacebookTokenDetail(requestCode, tokenData);
                            } catch (JSONException e) {
                                errorCallback.onCallServiceFail(requestCode, "DSMNI0001", "Parse JSON fail (" + e.getMessage() + ")", "", "", 0, null);
                            }
                        } else {
                            response.close();
                            // Non-2xx replies pass the status line message and the status code,
                            // for example 400, so the caller can tell HTTP errors from transport
                            // failures.
                            errorCallback.onCallServiceFail(requestCode, "DSMNI0001", response.message(), "", "", response.code(), null);
                        }
                    }
                });
            } else {
                // When createHttpClient returns null, no request is made and the failure is
                // reported as DSMNI0002.
                errorCallback.onCallServiceFail(requestCode, "DSMNI0002", "Create HTTP client object fail.", "", "", 0, null);
            }
        } catch (Exception e) {
            // Catches only errors raised while setting up the call, for example a null token
            // making replace throw, and reports them as DSMNI0004; errors inside the enqueued
            // callbacks happen later on another thread and never reach this block.
            if (errorCallback != null)
                errorCallback.onCallServiceFail(requestCode, "DSMNI0004", e.getMessage(), "", "", 0, null);
        }
    }
}
