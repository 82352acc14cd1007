/*
 * Turns app requests into asynchronous calls of the version 1.1 users service. Each public method
 * asks DsmnServiceHelper for a Retrofit client built from the request, creates the
 * DsmnUsersServiceApiV1d1 proxy, builds the JSON body through ApiUtils, enqueues the call and
 * returns at once. The outcome arrives later on Retrofit's callback executor, where
 * reportHttpError decodes any non-2xx reply. The step and substep builders are shared with those
 * callbacks, so every later report carries the last step reached before enqueue.
 */
package com.gartenex.dinsowmini.core.service.users;

import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserSetupRobotOwnerResult;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCreateUserCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersSetupRobotOwnerCallback;
import com.gartenex.dinsowmini.core.service.users.req.DsmnUsersCreateUserReq;
import com.gartenex.dinsowmini.core.service.users.req.DsmnUsersSetupRobotOwnerReq;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static gateway to the users REST service, version 1.1. As in DsmnUsersServiceDataAccess, each
 * method enqueues one call and reports through exactly one callback: a 2xx reply to the success
 * callback, anything else to errorCallback.onCallServiceFail with DSMNI0001 (non-2xx status),
 * DSMNI0002 (no Retrofit client), DSMNI0003 (transport failure) or DSMNI0004 (exception in setup).
 */
public class DsmnUsersServiceV1d1 {
    /**
     * Class part of the function name that DsmnUtility.createFunctionName builds, and so part of
     * the label on every error this class reports.
     */
    private static final String CLASSNAME = "DsmnUsersServiceV1d1";

    /**
     * Registers a new user for the external account in reqData. The created user arrives through
     * onCreateUser.
     */
    public static void createUser(final DsmnServiceRequest request,
                                  final DsmnServiceApiErrorCallback errorCallback,
                                  final DsmnUsersCreateUserCallback successCallback,
                                  DsmnUsersCreateUserReq reqData) {
        // The request code is added in brackets so that reports from several calls of one method
        // can be told apart. For request code 7 the name ends in "[7] ", trailing space included.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "createUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // step and substep record how far setup got. They are final so the anonymous callback can
        // read them, and they are not reset after enqueue, so a later failure reports "call
        // service" and "call enqueue method".
        final StringBuilder step = new StringBuilder();
        final StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client is reported with its own code, DSMNI0002, rather than thrown. A
            // missing client and an exception during setup therefore reach the error callback
            // under different codes.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApiV1d1 service = retrofit.create(DsmnUsersServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnUser> call = service.createUser(ApiUtils.createRequestBody(reqData));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once. Retrofit later runs exactly one of onResponse and
                // onFailure, which is what gives each call its single report.
                call.enqueue(new Callback<DsmnUser>() {
                    @Override
                    public void onResponse(Call<DsmnUser> call, Response<DsmnUser> response) {
                        // isSuccessful covers status 200 through 299, so 201 and 204 count as
                        // success too. For 204 or 205 Retrofit gives a null body, which is passed
                        // to onCreateUser as it is.
                        if (response.isSuccessful()) {
                            successCallback.onCreateUser(request.getRequestCode(), response.body());
                        } else {
                            reportHttpError(request, errorCallback, funcName, step, substep, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnUser> call, Throwable t) {
                        // Retrofit reports no connection, a timeout, a cancel, or a success body
                        // its converter cannot read through this method. The status is reported as
                        // 0, and the message is t's text followed by the trace built from its
                        // stack.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Only this path checks errorCallback for null. With no error callback given, an
            // exception thrown during setup is not reported anywhere.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Makes userId the owner of the robot robotSerialNo (the text of the robot's QR code). The
     * body's auth data is the encrypted "ISO-8601 UTC time_serial number", so the service can tell
     * a fresh request of this app from a replayed or forged one. The result arrives through
     * onUserSetupRobotOwner.
     */
    public static void setupRobotOwner(final DsmnServiceRequest request,
                                       final DsmnServiceApiErrorCallback errorCallback,
                                       final DsmnUsersSetupRobotOwnerCallback successCallback,
                                       String userId, String robotSerialNo) {
        // Same naming and tracing scheme as createUser, so reports from both methods have the same
        // shape.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "setupRobotOwner") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final StringBuilder step = new StringBuilder();
        final StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApiV1d1 service = retrofit.create(DsmnUsersServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                DsmnUsersSetupRobotOwnerReq req = new DsmnUsersSetupRobotOwnerReq();
                req.setRobotSerialNo(robotSerialNo);
                // The plain text is the current time from formatDateAsISO8601, an underscore, then
                // the serial number. A serial ABC123 gives "<time>_ABC123" before encryption. The
                // time is taken when the body is built, not when the request reaches the service,
                // and the serial also goes out in clear in robotSerialNo.
                req.setAuthData(DsmnCrypto.encryptData(DsmnUtility.formatDateAsISO8601(new Date()) + "_" + robotSerialNo));
                // userId goes into the URL path; the body holds only the serial number and the
                // auth data.
                Call<DsmnUserSetupRobotOwnerResult> call = service.setupRobotOwner(userId, ApiUtils.createRequestBody(req));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUserSetupRobotOwnerResult>() {
                    @Override
                    public void onResponse(Call<DsmnUserSetupRobotOwnerResult> call, Response<DsmnUserSetupRobotOwnerResult> response) {
                        if (response.isSuccessful()) {
                            successCallback.onUserSetupRobotOwner(request.getRequestCode(), response.body());
                        } else {
                            reportHttpError(request, errorCallback, funcName, step, substep, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnUserSetupRobotOwnerResult> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Reports a non-2xx reply as DSMNI0001 with its status, and the service error when the body is
     * JSON that parses.
     */
    private static void reportHttpError(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, String funcName,
                                        StringBuilder step, StringBuilder substep, Response<?> response) {
        // The trace is built once, from the builders' values at the time the reply arrives: the
        // last setup step reached.
        String trace = DsmnUtility.createTraceMessage(step.toString(), substep.toString());
        // contentType() is null when the reply has no Content-Type, so it is checked before
        // toString. The substring test also accepts values such as "application/json;
        // charset=utf-8".
        if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
            try {
                // OkHttp's string() reads the whole error body and closes it, so the body can be
                // read only once. An empty body makes Gson return null, which is passed on as the
                // service error.
                DsmnServiceError serviceError = new Gson().fromJson(response.errorBody().string(), DsmnServiceError.class);
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, trace, response.code(), serviceError);
            } catch (com.google.gson.JsonSyntaxException e) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, trace, response.code(), null);
            } catch (java.io.IOException e) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, trace, response.code(), null);
            }
        } else {
            // An error body of another type, such as an HTML page, is reported with the status
            // alone and no attempt to parse it.
            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, trace, response.code(), null);
        }
    }
}
