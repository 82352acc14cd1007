/*
 * Exposes the measurement endpoints as asynchronous static calls that report their results through
 * callbacks instead of return values. Each method builds a Retrofit client from the
 * DsmnServiceRequest through DsmnServiceHelper, creates the API, and enqueues the call, so it
 * returns before any HTTP result arrives in onResponse or onFailure. A 2xx reply goes to the
 * success callback. Failures are reported with a code: DSMNI0001 for a non-2xx status, DSMNI0002
 * when no client could be built, DSMNI0003 for a transport failure, and DSMNI0004 for an exception
 * during setup. The request's request code is passed to every callback so callers can match
 * replies to requests, and no state is kept between calls.
 */
package com.gartenex.dinsowmini.core.service.measurement;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.measurement.callback.DsmnAddElderMeasurementCallback;
import com.gartenex.dinsowmini.core.service.measurement.callback.DsmnGetElderMeasurementListCallback;
import com.gartenex.dinsowmini.core.service.measurement.req.DsmnAddElderMeasurementReq;
import com.gartenex.dinsowmini.core.service.measurement.res.DsmnAddElderMeasurementRes;
import com.gartenex.dinsowmini.core.service.measurement.res.DsmnGetElderMeasurementListRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnMeasurementServiceV2 {
    /**
     * Used as the Logger tag and as the prefix for the function names that appear in error
     * reports.
     */
    private static final String CLASSNAME = "DsmnMeasurementServiceV2";

    /**
     * Serializes req and posts it for elderUserId. The outcome is delivered later through
     * successCallback or errorCallback, never as a return value.
     */
    public static void addElderMeasurement(final DsmnServiceRequest request,
                                           final DsmnServiceApiErrorCallback errorCallback,
                                           final DsmnAddElderMeasurementCallback successCallback,
                                           String elderUserId, DsmnAddElderMeasurementReq req) {
        // Passed with every error report so that a failure can be traced to this method.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addElderMeasurement");
        try {
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // createRetrofit can return null. In that case nothing is sent and only DSMNI0002 is
            // reported.
            if (retrofit != null) {
                DsmnMeasurementServiceApiV2 api = retrofit.create(DsmnMeasurementServiceApiV2.class);

                // Only fields marked @Expose are written, so a request-class field without that
                // annotation is silently left out of the posted JSON.
                String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(req);
                // Logs the full outgoing body at debug level.
                Logger.d(CLASSNAME, funcName, "push-json=" + json);

                // The body carries an explicit JSON media type. enqueue returns at once and the
                // anonymous Callback handles the reply.
                api.addElderMeasurement(elderUserId, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                        .enqueue(new Callback<DsmnAddElderMeasurementRes>() {
                            @Override
                            public void onResponse(Call<DsmnAddElderMeasurementRes> call,
                                                   Response<DsmnAddElderMeasurementRes> response) {
                                // isSuccessful is true for any 2xx code, not only 200.
                                // response.body() is passed on unchecked, and Retrofit gives null
                                // for 204 and 205.
                                if (response.isSuccessful()) {
                                    successCallback.onElderMeasurementAdded(request.getRequestCode(), response.body());
                                }
                                else {
                                    // The error body is parsed only when its content type contains
                                    // application/json, compared in lower case. For example,
                                    // "Application/JSON; charset=utf-8" matches, while "text/html"
                                    // falls through to the not-json report.
                                    if (response.errorBody().contentType() != null
                                            && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();
                                        try {
                                            // string() reads and consumes the error body. A read
                                            // failure raises IOException and malformed JSON raises
                                            // JsonSyntaxException, each reported below with a null
                                            // service error. An empty body makes Gson return null,
                                            // which is passed on as the serviceError.
                                            DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), serviceError);
                                        } catch (JsonSyntaxException exp) {
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                        } catch (IOException ex) {
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                        }
                                    } else {
                                        // The status code is still reported, but there is no
                                        // parsed service error.
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnAddElderMeasurementRes> call, Throwable t) {
                                // No HTTP status exists for a transport failure, so 0 is sent. The
                                // message is the throwable's message, which reads "null" if
                                // absent, followed by its stack trace.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                            }
                        });
            } else {
                // Reached when the helper yields no Retrofit instance, before any request is made.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            // This covers only the synchronous setup, such as a failure building the JSON body or the
            // call. Exceptions thrown inside the response callbacks are not caught here.
            if (errorCallback != null) {
                // ex.getMessage() may be null, and it is forwarded as is.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Fetches the measurements of elderUserId between startDt and endDt. The steps and error codes
     * match addElderMeasurement, except that no body is sent and the two bounds are encoded first.
     */
    public static void getElderMeasurementList(final DsmnServiceRequest request,
                                           final DsmnServiceApiErrorCallback errorCallback,
                                           final DsmnGetElderMeasurementListCallback successCallback,
                                           String elderUserId, String startDt, String endDt) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getElderMeasurementList");
        try {
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnMeasurementServiceApiV2 api = retrofit.create(DsmnMeasurementServiceApiV2.class);
                // URLEncoder applies form encoding, so "a b:c" becomes "a+b%3Ac". A null startDt
                // or endDt throws here and is reported as DSMNI0004.
                String startDtEncoded = URLEncoder.encode(startDt, StandardCharsets.UTF_8.name());
                String endDtEncoded = URLEncoder.encode(endDt, StandardCharsets.UTF_8.name());
                api.getElderMeasurementList(elderUserId, startDtEncoded, endDtEncoded)
                        .enqueue(new Callback<DsmnGetElderMeasurementListRes>() {
                            @Override
                            public void onResponse(Call<DsmnGetElderMeasurementListRes> call,
                                                   Response<DsmnGetElderMeasurementListRes> response) {
                                // Same split as addElderMeasurement: any 2xx goes to the success
                                // callback, and everything else is classified below.
                                if (response.isSuccessful()) {
                                    successCallback.onGetElderMeasurementList(request.getRequestCode(), response.body());
                                }
                                else {
                                    // As with add, only a JSON error body is parsed into
                                    // DsmnServiceError. A missing content type or a non-JSON one
                                    // goes to the plain status report.
                                    if (response.errorBody().contentType() != null
                                            && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();
                                        try {
                                            // Consuming the error body can fail in two ways,
                                            // handled by the two catch blocks that follow.
                                            DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), serviceError);
                                        } catch (JsonSyntaxException exp) {
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                        } catch (IOException ex) {
                                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                        }
                                    } else {
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnGetElderMeasurementListRes> call, Throwable t) {
                                // A transport failure carries status 0 and the message with its
                                // stack trace appended.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                            }
                        });
            } else {
                // No client could be created, so no request was sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            // Catches only synchronous failures, such as encoding the date bounds or creating the
            // API.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }
}
