/*
 * Sends push requests and fetches a user's push notifications through the Retrofit interface
 * DsmnPushServiceApiV1d1, and reports results through callbacks instead of return values. Each
 * method builds a client from the DsmnServiceRequest, creates the call, enqueues it and returns at
 * once. The answer arrives later in successCallback or errorCallback, tagged with the request's
 * request code. Two StringBuilders per call record the current step and substep, so a failure
 * report can say where it happened. The four error codes are DSMNI0001 for a non-2xx reply,
 * DSMNI0002 when no client was built, DSMNI0003 for a transport failure and DSMNI0004 for an
 * exception before enqueue returns.
 */
package com.gartenex.dinsowmini.core.service.push;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUserPushNotifications;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.push.callback.DsmnPushByNodeCallback;
import com.gartenex.dinsowmini.core.service.push.callback.DsmnPushByTokenCallback;
import com.gartenex.dinsowmini.core.service.push.callback.DsmnPushGetUserPushNotificationsCallback;
import com.gartenex.dinsowmini.core.service.push.req.DsmnPushByNodeReq;
import com.gartenex.dinsowmini.core.service.push.req.DsmnPushByTokenReq;
import com.gartenex.dinsowmini.core.service.push.res.DsmnPushRes;
import com.gartenex.dinsowmini.lib.push.Push;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Dinsow Mini Push Service Version 1.1
 * 
 */
public class DsmnPushServiceV1d1 {

    /**
     * Passed as the first argument to Logger.d, so log lines from this class can be picked out.
     */
    private final static String CLASSNAME = "DsmnPushServiceV1d1";

    /**
     * Sends push content to a single device token for a user by posting a DsmnPushByTokenReq to
     * /api/v1.1/push/token. The method returns before the server answers. On a 2xx reply,
     * onPushByToken later receives the request code and the parsed DsmnPushRes.
     */
    public static void pushByToken(final DsmnServiceRequest request, String tokenType, String token,
        String userId, String pushId, Push push, final DsmnServiceApiErrorCallback errorCallback,
        final DsmnPushByTokenCallback successCallback)
    {
        // step holds the coarse stage ("create retrofit", then "call service") and substep the
        // action inside it. The anonymous callback reads both after this method has returned, and
        // by then they hold "call service" and "call enqueue method".
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // This try covers only the work done before enqueue returns. Exceptions thrown later
        // inside onResponse or onFailure run outside it and are not caught here.
        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client is not treated as an exception. It goes to the else branch and is
            // reported with DSMNI0002.
            Retrofit restClient = DsmnServiceHelper.createRetrofit(request);
            if (restClient != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                // create service object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // Retrofit builds an implementation of the interface at runtime. The annotations
                // on the interface decide the path, the HTTP method and the headers.
                DsmnPushServiceApiV1d1 service = restClient.create(DsmnPushServiceApiV1d1.class);

                // create service call
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                DsmnPushByTokenReq dataObj = new DsmnPushByTokenReq();
                dataObj.setTokenType(tokenType);
                dataObj.setToken(token);
                dataObj.setUserId(userId);
                dataObj.setPushId(pushId);
                dataObj.setContent(push);
                // Only @Expose-annotated fields of the request object, and of the Push content
                // nested in it, go into the JSON. Other fields are left out silently, and this
                // default-configured builder also drops fields whose value is null.
                Gson gson4Push = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String strData = gson4Push.toJson(dataObj);
                // Logs the whole request body at debug level, token and content included.
                Logger.d(CLASSNAME, "pushByToken", "push-json=" + strData);
                // The body is JSON text that is already serialized and is sent as UTF-8 bytes, so
                // Retrofit does not convert it again.
                RequestBody data = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), strData);
                Call<DsmnPushRes> actualCall = service.pushByToken(data);

                // enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue runs the call asynchronously, so this method returns before either
                // callback below fires.
                actualCall.enqueue(new Callback<DsmnPushRes>() {

                    @Override
                    public void onResponse(Call<DsmnPushRes> call, Response<DsmnPushRes> response) {
                        // isSuccessful holds for any status from 200 to 299. An empty 2xx reply
                        // such as 204 hands a null body to the success callback.
                        if (response.isSuccessful()) {
                            successCallback.onPushByToken(request.getRequestCode(), response.body());
                        } else {
                            // contentType() can be null, in which case String.valueOf gives
                            // "null", the JSON check fails and the "body is not json" branch runs.
                            // Lowercasing lets "Application/JSON" match. indexOf also accepts
                            // values with parameters, such as "application/json; charset=utf-8".
                            String contentType = String.valueOf(response.errorBody().contentType())
                                .toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body, and a read failure is
                                    // caught below as IOException. An empty body makes fromJson
                                    // return null, so serviceError can be null even on this path.
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody()
                                        .string(), DsmnServiceError.class);
                                    // The HTTP status code is passed along with the parsed server
                                    // error, so the caller can branch on either one.
                                    errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.",
                                        "pushByToken",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(),
                                        serviceError);
                                } catch (JsonSyntaxException ex) {
                                    // The body claimed to be JSON but did not parse. The status is
                                    // still reported, with no error object.
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(parse json fail)",
                                        "pushByToken",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(read json string)",
                                        "pushByToken",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                }
                            } else {
                                // The content type is not JSON or is missing, so the body is never
                                // read, and only the status code reaches the caller.
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                    "DSMNI0001",
                                    "service returned http-status code is not 200.(body is not json)",
                                    "pushByToken",
                                    DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPushRes> call, Throwable t) {
                        // No HTTP response exists here (for example a connection failure, a
                        // timeout or a cancelled call), so the status is 0. The message is the
                        // throwable's message followed by its stack trace. A null message becomes
                        // the text "null" in the concatenation.
                        errorCallback.onCallServiceFail(
                            request.getRequestCode(),
                            "DSMNI0003",
                            t.getMessage()
                                + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                            "pushByToken",
                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0,
                            null);
                    }

                });

            } else {
                // DsmnServiceHelper.createRetrofit returned null, so nothing is sent. The trace
                // shows step "call service" is never reached.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                    "create rest client object fail.", "pushByToken",
                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }

        } catch (Exception e) {
            // With a null errorCallback, an exception thrown before enqueue returns is dropped
            // without any report. With a callback, the trace shows how far the method got. For
            // example, step "call service" with substep "create service api call object" means
            // building or serializing the request failed.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                    e.getMessage(), "pushByToken",
                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Publishes push content to a pubsub node rather than to a device token by posting a
     * DsmnPushByNodeReq to /api/v1.1/push/node. The flow, error codes and trace steps match
     * pushByToken, and onPushByNode receives the parsed DsmnPushRes on a 2xx reply.
     */
    public static void pushByNode(final DsmnServiceRequest request, String ejbPubsubNode,
        String pushId, Push push, final DsmnServiceApiErrorCallback errorCallback,
        final DsmnPushByNodeCallback successCallback)
    {
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit restClient = DsmnServiceHelper.createRetrofit(request);
            if (restClient != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                // create service object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnPushServiceApiV1d1 service = restClient.create(DsmnPushServiceApiV1d1.class);

                // create service call
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                DsmnPushByNodeReq dataObj = new DsmnPushByNodeReq();
                dataObj.setEjbPubsubNode(ejbPubsubNode);
                dataObj.setPushId(pushId);
                dataObj.setContent(push);
                // The pubsub flag is always set to 1 for requests built here, and no parameter
                // lets a caller change it.
                dataObj.setPushToPubsub(1);
                // The same Expose-only serialization as pushByToken, so only annotated fields of
                // the node request and its Push content are sent.
                Gson gson4Push = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String strData = gson4Push.toJson(dataObj);
                Logger.d(CLASSNAME, "pushByNode", "push-json=" + strData);
                RequestBody data = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), strData);
                Call<DsmnPushRes> actualCall = service.pushByNode(data);

                // enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // The call runs asynchronously. The callbacks below still see step "call service"
                // and substep "call enqueue method" when they build their trace.
                actualCall.enqueue(new Callback<DsmnPushRes>() {

                    @Override
                    public void onResponse(Call<DsmnPushRes> call, Response<DsmnPushRes> response) {
                        // The status handling matches pushByToken and covers the same 2xx range.
                        // Only the method name given in error reports differs.
                        if (response.isSuccessful()) {
                            successCallback.onPushByNode(request.getRequestCode(), response.body());
                        } else {
                            // A missing content type becomes "null" and takes the non-JSON branch,
                            // as in pushByToken.
                            String contentType = String.valueOf(response.errorBody().contentType())
                                .toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody()
                                        .string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.",
                                        "pushByNode",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(),
                                        serviceError);
                                } catch (JsonSyntaxException ex) {
                                    // The JSON did not parse, so the status code is reported with
                                    // no error object.
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(parse json fail)",
                                        "pushByNode",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(read json string)",
                                        "pushByNode",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                    "DSMNI0001",
                                    "service returned http-status code is not 200.(body is not json)",
                                    "pushByNode",
                                    DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPushRes> call, Throwable t) {
                        // A transport failure with no HTTP response is reported as DSMNI0003 with
                        // status 0.
                        errorCallback.onCallServiceFail(
                            request.getRequestCode(),
                            "DSMNI0003",
                            t.getMessage()
                                + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                            "pushByNode",
                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0,
                            null);
                    }

                });

            } else {
                // No client could be built, so nothing is sent and DSMNI0002 is reported.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                    "create rest client object fail.", "pushByNode",
                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }

        } catch (Exception e) {
            // A null errorCallback drops the exception silently, as in pushByToken.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                    e.getMessage(), "pushByNode",
                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Fetches the push notifications stored for userId with a GET. No body is built, because the
     * id travels in the URL path. On a 2xx reply, onGetUserPushNotifications receives the request
     * code and the parsed DsmnUserPushNotifications.
     */
    public static void getUserPushNotifications(final DsmnServiceRequest request, String userId,
        final DsmnServiceApiErrorCallback errorCallback,
        final DsmnPushGetUserPushNotificationsCallback successCallback)
    {
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit restClient = DsmnServiceHelper.createRetrofit(request);
            if (restClient != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                // create service object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnPushServiceApiV1d1 service = restClient.create(DsmnPushServiceApiV1d1.class);

                // create service call
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Retrofit puts userId into the {userId} path segment and URL-encodes it by
                // default, so characters such as "/" do not create extra path segments.
                Call<DsmnUserPushNotifications> actualCall = service.getUserPushNotifications(userId);

                // enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // This callback also runs after the method has returned and reads the final step
                // and substep values.
                actualCall.enqueue(new Callback<DsmnUserPushNotifications>() {

                    @Override
                    public void onResponse(Call<DsmnUserPushNotifications> call,
                        Response<DsmnUserPushNotifications> response)
                    {
                        // The body passed on success can be null for an empty 2xx reply, as in the
                        // two push methods.
                        if (response.isSuccessful()) {
                            successCallback.onGetUserPushNotifications(request.getRequestCode(),
                                response.body());
                        } else {
                            // A null content type turns into "null" and falls through to the
                            // non-JSON report below.
                            String contentType = String.valueOf(response.errorBody().contentType())
                                .toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody()
                                        .string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.",
                                        "getUserPushNotifications",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(),
                                        serviceError);
                                } catch (JsonSyntaxException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(parse json fail)",
                                        "getUserPushNotifications",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(read json string)",
                                        "getUserPushNotifications",
                                        DsmnUtility.createTraceMessage(step.toString(),
                                            substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                    "DSMNI0001",
                                    "service returned http-status code is not 200.(body is not json)",
                                    "getUserPushNotifications",
                                    DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnUserPushNotifications> call, Throwable t) {
                        // A transport failure with no HTTP response is reported with status 0 and
                        // the throwable's message plus its stack trace.
                        errorCallback.onCallServiceFail(
                            request.getRequestCode(),
                            "DSMNI0003",
                            t.getMessage()
                                + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                            "getUserPushNotifications",
                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0,
                            null);
                    }

                });

            } else {
                // No client was created, so the GET is never issued.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                    "create rest client object fail.", "getUserPushNotifications",
                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }

        } catch (Exception e) {
            // errorCallback is called here without a null check, so this method needs a non-null
            // error callback even to report failures that happen before enqueue returns.
            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                "getUserPushNotifications",
                DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
        }
    }
}
