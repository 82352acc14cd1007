/*
 * Fetches a robot's installed-program data with an asynchronous Retrofit GET and reports the
 * outcome, tagged with the request's code, to one of two callbacks. A client is built from the
 * DsmnServiceRequest and a DsmnRobotsServiceApi proxy creates the call for the serial number.
 * enqueue returns at once, and the reply arrives later in onResponse or onFailure. A 2xx reply
 * goes to the result callback. Every failure goes to the error callback: DSMNI0001 for a non-2xx
 * reply, DSMNI0002 when no client is built, DSMNI0003 for a transport failure, and DSMNI0004 for
 * an exception inside the try.
 */
package com.gartenex.dinsowmini.core.service.robots;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnRobotInstalledSW;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.robots.callback.DsmnRobotGetInstalledSWCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnRobotsServiceDataAccess {
    private final static String CLASSNAME = "DsmnRobotsServiceDataAccess";

    /**
     * getInstalledSoftware
     * @param objRequest
     * @param objServiceApiErrorCallback
     * @param objServiceApiCallback
     * @param vRobotSerialNo
     */
    public static void getInstalledSoftware(final DsmnServiceRequest objRequest, final DsmnServiceApiErrorCallback objServiceApiErrorCallback, final DsmnRobotGetInstalledSWCallback objServiceApiCallback, final String vRobotSerialNo) {
        // Passed as the location of every error report from this method, including reports made
        // later from the callbacks.
        final String PROC_SIGNATURE = DsmnUtility.createFunctionName(CLASSNAME, "getInstalledSoftware");
        // Covers only the synchronous setup, because the enqueue callbacks run afterwards, so an
        // exception thrown inside them is not caught here.
        try {
            // create rest client instance
            Retrofit rClient = DsmnServiceHelper.createRetrofit(objRequest);
            // createRetrofit can return null, in which case no request is sent and DSMNI0002 is
            // reported with status 0.
            if (rClient != null) {
                // create rest service
                DsmnRobotsServiceApi service = rClient.create(DsmnRobotsServiceApi.class);
                // create service api call object
                Call<DsmnRobotInstalledSW> call = service.getInstalledSoftware(vRobotSerialNo);
                // invoke api
                call.enqueue(new Callback<DsmnRobotInstalledSW>() {
                    @Override
                    public void onResponse(Call<DsmnRobotInstalledSW> call, Response<DsmnRobotInstalledSW> response) {
                        // isSuccessful holds for any 2xx status, not only 200. body() can be null,
                        // for example on a 204 reply, and is passed on as is.
                        if (response.isSuccessful()) {
                            // Result/Data: method 'body' means
                            // it will contain the DsmnRobotInstalledSW object already formatted all the data
                            DsmnRobotInstalledSW objResult = response.body();
                            // returns the result through the DsmnRobotGetInstalledSWCallback
                            objServiceApiCallback.onGetRobotInstalledSoftware(objRequest.getRequestCode(), objResult);
                        } else {
                            // A missing content type counts as not JSON. The match ignores case
                            // and works on substrings, so "application/json; charset=utf-8" counts
                            // as JSON.
                            boolean bIsJson = false;
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0)
                                bIsJson = true;
                            if (bIsJson) {
                                Gson gson = new Gson();
                                DsmnServiceError objError = null;
                                try {
                                    // string() consumes the error body, so it is read only once
                                    // here. An empty body makes fromJson return null, so DSMNI0001
                                    // can still carry a null error object.
                                    objError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", PROC_SIGNATURE, "", response.code(), objError);
                                } catch (JsonSyntaxException je) {
                                    // Malformed JSON is still reported with the HTTP status, only
                                    // without a parsed error object.
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", PROC_SIGNATURE, "", response.code(), null);
                                } catch (IOException ie) {
                                    objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", PROC_SIGNATURE, "", response.code(), null);
                                }
                            } else
                                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", PROC_SIGNATURE, "", response.code(), null);
                        }
                    }                       // end onResponse

                    @Override
                    public void onFailure(Call<DsmnRobotInstalledSW> call, Throwable t) {
                        // Reached when no HTTP reply was turned into a result, such as on a
                        // connection or conversion error. The status is 0, and a null message is
                        // concatenated as the text "null" in front of the stack trace.
                        objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), PROC_SIGNATURE, "", 0, null);
                    }                           // end onFailure
                });
            } else {
                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", PROC_SIGNATURE, "", 0, null);
            }
        } catch (Exception ex) {
            // The error callback is used here only when it is non-null. An exception thrown by a
            // callback call inside the try, such as the DSMNI0002 report, also ends up here as
            // DSMNI0004.
            if (objServiceApiErrorCallback != null) {
                objServiceApiErrorCallback.onCallServiceFail(objRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), PROC_SIGNATURE, "", 0, null);
            }
        }
    }
}
