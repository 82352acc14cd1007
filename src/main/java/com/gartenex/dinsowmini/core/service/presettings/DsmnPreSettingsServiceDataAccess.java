/*
 * Fetches drug unit presettings asynchronously through Retrofit and reports back through one of
 * two callbacks: the success callback gets the response body, and each failure goes to the error
 * callback with a code, a message, the function name tagged with the request code, and a
 * step/sub-step trace. The two StringBuilders record the last stage reached, so the trace shows
 * where it stopped. DSMNI0001 marks a non-success HTTP status, DSMNI0002 no Retrofit instance,
 * DSMNI0003 a transport failure and DSMNI0004 an exception while setting up the call.
 */
package com.gartenex.dinsowmini.core.service.presettings;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.presettings.callback.DsmnPreSettingsGetDrugUnitsCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnPreSettingsServiceDataAccess {
    private static final String CLASSNAME = "DsmnPreSettingsServiceDataAccess";

    public static void getDrugUnits(final DsmnServiceRequest request,
                                              final DsmnServiceApiErrorCallback serviceApiErrorCallback,
                                              final DsmnPreSettingsGetDrugUnitsCallback callback){
        String funcname = DsmnUtility.createFunctionName(CLASSNAME, "getDrugUnits");

        // The request code is added once, e.g. code 7 gives funcname + "[7] ", so every error
        // report from this call carries it.
        String funcnameWithReq = funcname + "[" + Integer.toString(request.getRequestCode()) + "] ";
        Call<DsmnPresettingDrugUnit> call = null;
        // The anonymous callback reads step and subStep when the response arrives; they are not
        // changed after enqueue, so async failures report step "call service" and sub-step "call
        // enqueue method".
        StringBuilder step = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                //取得service api
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnPreSettingsServiceApi serviceApi = retrofit.create(DsmnPreSettingsServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                call = serviceApi.getDrugUnits();

                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                // enqueue returns at once and one of onResponse or onFailure runs later, so
                // results reach the caller only through the callbacks.
                call.enqueue(new Callback<DsmnPresettingDrugUnit>() {
                    @Override
                    public void onResponse(Call<DsmnPresettingDrugUnit> call, Response<DsmnPresettingDrugUnit> response) {
                        // isSuccessful accepts any 2xx status; the body goes straight to the
                        // success callback and may be null, for example on a 204.
                        if (response.isSuccessful()) {
                            callback.onGetDrugUnits(request.getRequestCode(), response.body());
                        } else {
                            // error bodies without a content type are reported as non-json
                            if (response.errorBody() != null && response.errorBody().contentType() != null
                                    && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                DsmnServiceError error = null;
                                Gson gson = new Gson();
                                try {
                                    // string() reads the error body; a read failure goes to the
                                    // IOException branch and malformed JSON to the
                                    // JsonSyntaxException branch, both passing a null error object
                                    // and a message suffix naming the failed step.
                                    error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcnameWithReq,
                                            DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), response.code(), error);
                                } catch (JsonSyntaxException exJson) {
                                    serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcnameWithReq,
                                            DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException exIO) {
                                    serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcnameWithReq,
                                            DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                // Reached when there is no error body, no content type, or a type
                                // without "application/json" after lowercasing: "text/html" lands
                                // here, while "Application/JSON; charset=utf-8" does not.
                                serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcnameWithReq,
                                        DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPresettingDrugUnit> call, Throwable t) {
                        // A transport failure has no HTTP status, so 0 is passed; the message is
                        // the throwable's message followed by its stack trace string.
                        serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcnameWithReq,
                                DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcnameWithReq,
                        DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception ex) {
            // Catches only exceptions thrown while building and enqueuing the call, e.g. from
            // createRetrofit or retrofit.create; code inside onResponse or onFailure runs after
            // this method has returned.
            if (serviceApiErrorCallback != null) serviceApiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                    ex.getMessage(), funcnameWithReq, DsmnUtility.createTraceMessage(step.toString(), subStep.toString()), 0, null);
        }

    }
}
