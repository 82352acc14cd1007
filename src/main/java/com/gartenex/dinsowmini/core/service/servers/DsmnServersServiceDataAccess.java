/*
 * Looks up a server with an asynchronous Retrofit GET built from a country code, a time-zone
 * offset and an auth string. The outcome goes, tagged with the request code, to a result callback
 * or to an error callback that uses codes DSMNI0001 to DSMNI0004. Setup builds a client from the
 * request, creates a DsmnServersServiceApi proxy and enqueues the call, so the method returns
 * before the reply arrives. While it runs, step and sub-step labels are kept in two
 * StringBuilders. These labels go through createTraceMessage and are attached to every error
 * report, including reports made later from the callbacks.
 */
package com.gartenex.dinsowmini.core.service.servers;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.servers.callback.DsmnServersServiceApiCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnServersServiceDataAccess {
    private final static String CLASSNAME = "DsmnServersServiceDataAccess";

    /**
     * get nearest server api
     * @param objRequest
     * @param objServiceApiErrorCallback
     * @param objServiceApiCallback
     * @param countryCode2Letters
     * @param vTimeZoneOffset
     * @param vServerAuthData
     */
    public static void getNearestServer(final DsmnServiceRequest objRequest, final DsmnServiceApiErrorCallback objServiceApiErrorCallback, final DsmnServersServiceApiCallback objServiceApiCallback, final String countryCode2Letters, final String vTimeZoneOffset, final String vServerAuthData) {
        // Built before the try, so a null objRequest throws to the caller instead of reaching the
        // error callback. For request code 7 the signature ends with "[7] ".
        final String PROC_SIGNATURE = DsmnUtility.createFunctionName(CLASSNAME, "getNearestServer") + "[" + Integer.toString(objRequest.getRequestCode()) + "] ";
        // StringBuilders are used because the anonymous callback can only capture effectively
        // final locals: the references stay fixed while their contents change.
        StringBuilder vStep = new StringBuilder();
        StringBuilder vSubStep = new StringBuilder();

        try {
            // Recorded before the action it names, so a failure in createRetrofit is traced under
            // this label.
            DsmnUtility.clearAndAppendString(vStep, "create retrofit");
            // create rest client(retrofit) instance
            Retrofit rClient = DsmnServiceHelper.createRetrofit(objRequest);
            if (rClient != null) {
                DsmnUtility.clearAndAppendString(vStep, "call service");
                // create rest service
                DsmnUtility.clearAndAppendString(vSubStep, "create service api object");
                DsmnServersServiceApi service = rClient.create(DsmnServersServiceApi.class);
                // create service api call object
                DsmnUtility.clearAndAppendString(vSubStep, "create service api call object");
                Call<DsmnServer> call = service.getNearestServer(countryCode2Letters, vTimeZoneOffset, vServerAuthData);
                // invoke api
                DsmnUtility.clearAndAppendString(vSubStep, "call enqueue method");
                // The callbacks read vStep and vSubStep only when they run, after setup has
                // finished, so their traces show the labels as they were left after the enqueue
                // sub-step.
                call.enqueue(new Callback<DsmnServer>() {
                    @Override
                    public void onResponse(Call<DsmnServer> call, Response<DsmnServer> response) {
                        if (response.isSuccessful()) {
                            // Result/Data: method 'body' means
                            // it will contain the DsmnServer object already formatted all the data
                            DsmnServer objResult = response.body();
                            // returns the result through the DsmnServersServiceApiCallback
                            objServiceApiCallback.onGetNearestServer(objRequest.getRequestCode(), objResult);
                        } else {
                            boolean bIsJson = false;
                            MediaType contentType = response.errorBody().contentType();
                            // contentType may be null, which counts as not JSON. The match ignores
                            // case and works on substrings, so "application/json; charset=utf-8"
                            // counts as JSON.
                            if (contentType != null && contentType.toString().toLowerCase().indexOf("application/json") >= 0)
                                bIsJson = true;
                            // A non-JSON error body is reported with the same DSMNI0001 message as
                            // a parsed one and differs only by its null error object.
                            if (bIsJson) {
                                Gson gson = new Gson();
                                DsmnServiceError objError = null;
                                try {
                                    // string() consumes the body. An empty body makes fromJson
                                    // return null, so DSMNI0001 can arrive with a null error
                                    // object even on this path.
                                    objError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), response.code(), objError);
                                } catch (JsonSyntaxException je) {
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), response.code(), null);
                                } catch (IOException ie) {
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), response.code(), null);
                                }
                            } else
                                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), response.code(), null);
                        }
                    }                       // end onResponse

                    @Override
                    public void onFailure(Call<DsmnServer> call, Throwable t) {
                        // No HTTP reply was turned into a result, so the status is 0. A null
                        // message appears as the text "null" ahead of the stack trace.
                        objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), 0, null);
                    }                           // end onFailure
                });
            } else {
                // createRetrofit returned null, so nothing is sent and status 0 is reported.
                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), 0, null);
            }
        } catch (Exception ex) {
            // The error callback is used here only when it is non-null. An exception thrown by a
            // callback call inside the try also lands here as DSMNI0004.
            if (objServiceApiErrorCallback != null) {
                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), PROC_SIGNATURE, DsmnUtility.createTraceMessage(vStep.toString(), vSubStep.toString()), 0, null);
            }
        }
    }
}
