package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderDeletedData;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderUpdate;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderMonitorLineSetCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderEnabledUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.req.SetMonitorLineReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateReminderEnabledReq;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around DsmnEldersServiceApi. Each method builds a Retrofit client for the given
 * request, enqueues one call and hands the outcome to the caller's callbacks. Every report carries
 * request.getRequestCode(), so a caller sharing one callback across several calls can tell the
 * replies apart. DSMNI0001 marks a non-2xx HTTP reply and DSMNI0002 marks a client that could not
 * be built. DSMNI0003 marks a call that failed without an HTTP reply, and DSMNI0004 marks an
 * exception thrown before or while enqueuing.
 */
public class DsmnEldersServiceDataAccess {

    /**
     * Class label handed to DsmnUtility.createFunctionName, so every error report names this class
     * as its source.
     */
    private static final String CLASSNAME;

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param reminderId reminder-id
     * @param enabled enabled
     * @param reminderTime reminder time
     */
    public static void updateReminderEnable(DsmnServiceRequest request,
                                            DsmnServiceApiErrorCallback errorCallback,
                                            DsmnReminderEnabledUpdatedCallback successCallback,
                                            String elderId,
                                            String reminderId,
                                            int enabled,
                                            String reminderTime) {

        // The request must be non-null. Its code is read here, outside the try, so a null request
        // throws straight to the caller instead of reaching errorCallback. For request code 7 the
        // name ends in "[7] ".
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateReminderEnable") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // These builders record the stage reached, and the callbacks read them later. By the time
        // any callback runs they hold "call service" and "call enqueue method". So the trace in an
        // asynchronous report always points at the enqueue stage, not at where the reply went
        // wrong.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // This try only covers work done on the caller's thread. Exceptions thrown inside
        // onResponse or onFailure happen after this method has returned, and they are not caught
        // here.
        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // enabled and reminderTime are copied as given, and no range or format check is
                // made here.
                UpdateReminderEnabledReq req = new UpdateReminderEnabledReq();
                req.setEnabled(enabled);
                req.setReminderTime(reminderTime);
                // elderId and reminderId go to the API method as separate arguments, apart from
                // the JSON body built from req.
                Call<DsmnElderReminderUpdate> apiCall = apiService.updateReminderEnable(elderId, reminderId, ApiUtils.createRequestBody(req));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once and the reply arrives later on Retrofit's callback
                // executor. The caller must not expect either callback to have fired when this
                // method returns.
                apiCall.enqueue(
                    new Callback<DsmnElderReminderUpdate>() {
                        @Override
                        public void onResponse(Call<DsmnElderReminderUpdate> call, Response<DsmnElderReminderUpdate> response) {

                            // isSuccessful covers every status from 200 to 299, so 201 or 204 also
                            // go to the success callback. For a reply with no content, such as
                            // 204, response.body() is null, and the success callback must accept
                            // that. successCallback is used without a null check, so it must be
                            // set whenever a 2xx reply can arrive.
                            if (response.isSuccessful()) {
                                successCallback.onReminderEnabledUpdated(
                                        request.getRequestCode(),
                                        response.body());

                            } else {
                                // a missing content type is treated as a non-json body
                                String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                // toLowerCase plus a substring search accepts media types with
                                // parameters or mixed case. For example, "Application/JSON;
                                // charset=UTF-8" becomes "application/json; charset=utf-8" and
                                // matches.
                                if (header.indexOf("application/json") >= 0) {
                                    // A default Gson instance parses the error body, independent
                                    // of whatever converter the Retrofit client uses for success
                                    // bodies.
                                    Gson gson = new Gson();

                                    try {
                                        // string() reads the whole error body and consumes it, so
                                        // it can be read only once per reply and nothing before
                                        // this line may read it. An empty body makes Gson return
                                        // null, so errBody can be null even on this path.
                                        DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                errBody);

                                    } catch (JsonSyntaxException ex) {

                                        // The body was declared JSON but did not match
                                        // DsmnServiceError. The status code is still reported,
                                        // with no parsed body.
                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(parse json fail)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);

                                    } catch (IOException ex) {

                                        // The error body could not be read from the connection.
                                        // The status code is still passed on so the caller can act
                                        // on it.
                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(read json string)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }

                                } else {

                                    // The status code is the only detail available here, and the
                                    // body text is neither read nor passed on.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(body is not json)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnElderReminderUpdate> call, Throwable ex) {
                            // No HTTP reply exists here, as with a connection or timeout failure,
                            // so 0 is passed as the status code. If the exception has no message,
                            // string concatenation puts "null" ahead of the stack trace.
                            errorCallback.onCallServiceFail(
                                    request.getRequestCode(),
                                    "DSMNI0003",
                                    ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                    funcName,
                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                    0,
                                    null);
                        }
                    }
                );
            } else {
                // A null client is reported at once as DSMNI0002, before this method returns and
                // on the caller's thread, and no request is sent.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            // Reached only for exceptions thrown while building the client, the service object or
            // the call, or while enqueuing. If errorCallback is null, the exception is dropped
            // without any report. ex.getMessage() may be null here and is passed on as it is.
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param reminderId reminder-id
     */
    public static void deleteReminder(DsmnServiceRequest request,
                                            DsmnServiceApiErrorCallback errorCallback,
                                            DsmnReminderDeletedCallback successCallback,
                                            String elderId,
                                            String reminderId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteReminder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // No body is sent; elderId and reminderId are the only inputs to this call.
                Call<DsmnElderReminderDeletedData> apiCall = apiService.deleteReminder(elderId, reminderId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderReminderDeletedData>() {
                            @Override
                            public void onResponse(Call<DsmnElderReminderDeletedData> call, Response<DsmnElderReminderDeletedData> response) {

                                if (response.isSuccessful()) {
                                    successCallback.onReminderDeleted(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            // As in updateReminderEnable, reading the error body
                                            // consumes it, and an empty body yields a null
                                            // errBody.
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderReminderDeletedData> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param width width
     * @param height height
     * @param panelWidth panel width
     * @param panelHeight panel height
     * @param panelTop panel top
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     * @param setupType setup type
     * @param startTime start time
     * @param endTime end time
     */
    public static void setMonitorLine(DsmnServiceRequest request,
                                      DsmnServiceApiErrorCallback errorCallback,
                                      DsmnElderMonitorLineSetCallback successCallback,
                                      String elderId,
                                      int width,
                                      int height,
                                      int panelWidth,
                                      int panelHeight,
                                      int panelTop,
                                      int x1,
                                      int y1,
                                      int x2,
                                      int y2,
                                      int setupType,
                                      String startTime,
                                      String endTime) {

        // Same flow and error codes as updateReminderEnable; only the request body, the API call
        // and the success callback differ. The request must be non-null, since its code is read
        // outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "setMonitorLine") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // All twelve values are copied unchanged into the body. No check is made here that
                // x1, y1, x2 and y2 lie inside width and height, or that startTime comes before
                // endTime.
                SetMonitorLineReq req = new SetMonitorLineReq();
                req.setWidth(width);
                req.setHeight(height);
                req.setPanelWidth(panelWidth);
                req.setPanelHeight(panelHeight);
                req.setPanelTop(panelTop);
                req.setX1(x1);
                req.setY1(y1);
                req.setX2(x2);
                req.setY2(y2);
                req.setSetupType(setupType);
                req.setStartTime(startTime);
                req.setEndTime(endTime);

                // elderId goes to the API method as a separate argument, not inside the body.
                Call<DsmnElderMonitorLine> apiCall = apiService.setMonitorLine(
                        elderId,
                        ApiUtils.createRequestBody(req));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderMonitorLine>() {
                            @Override
                            public void onResponse(Call<DsmnElderMonitorLine> call, Response<DsmnElderMonitorLine> response) {

                                if (response.isSuccessful()) {
                                    // onElderMonitorLineSet gets the parsed body, which is null
                                    // for a 2xx reply with no content.
                                    successCallback.onElderMonitorLineSet(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderMonitorLine> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param monitorId monitor-id
     */
    public static void deleteElderMonitorUser(DsmnServiceRequest request,
                                              DsmnServiceApiErrorCallback errorCallback,
                                              DsmnMonitorUserDeletedCallback successCallback,
                                              String elderId,
                                              String monitorId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderMonitorUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // No body is sent; elderId and monitorId are the only inputs to this call.
                Call<DsmnElderDeletedMonitorUser> apiCall = apiService.deleteMonitorUser(elderId, monitorId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                    new Callback<DsmnElderDeletedMonitorUser>() {
                        @Override
                        public void onResponse(Call<DsmnElderDeletedMonitorUser> call, Response<DsmnElderDeletedMonitorUser> response) {

                            if (response.isSuccessful()) {
                                successCallback.onMonitorUserDeleted(
                                        request.getRequestCode(),
                                        response.body());

                            } else {
                                // a missing content type is treated as a non-json body
                                String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                if (header.indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();

                                    try {
                                        DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                errBody);

                                    } catch (JsonSyntaxException ex) {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(parse json fail)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);

                                    } catch (IOException ex) {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(read json string)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }

                                } else {

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(body is not json)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnElderDeletedMonitorUser> call, Throwable ex) {
                            errorCallback.onCallServiceFail(
                                    request.getRequestCode(),
                                    "DSMNI0003",
                                    ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                    funcName,
                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                    0,
                                    null);
                        }
                    }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param requestId user-id
     */
    public static void deleteElderRequestMonitorUser(DsmnServiceRequest request,
                                              DsmnServiceApiErrorCallback errorCallback,
                                              DsmnRequestMonitorUserDeletedCallback successCallback,
                                              String elderId,
                                              String requestId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderRequestMonitorUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is parsed as DsmnElderDeletedMonitorUser, the same type
                // deleteElderMonitorUser uses. Success is reported through
                // onRequestMonitorUserDeleted, a different callback from the one
                // deleteElderMonitorUser calls.
                Call<DsmnElderDeletedMonitorUser> apiCall = apiService.deleteRequestMonitorUser(elderId, requestId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderDeletedMonitorUser>() {
                            @Override
                            public void onResponse(Call<DsmnElderDeletedMonitorUser> call, Response<DsmnElderDeletedMonitorUser> response) {

                                if (response.isSuccessful()) {
                                    successCallback.onRequestMonitorUserDeleted(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            // As in updateReminderEnable, reading the error body
                                            // consumes it, and an empty body yields a null
                                            // errBody.
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderDeletedMonitorUser> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

}
