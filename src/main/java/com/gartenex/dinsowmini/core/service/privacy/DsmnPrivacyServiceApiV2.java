/*
 * Wraps four privacy-policy REST calls in static methods that report through callbacks: checking
 * whether a user accepted the latest policy, posting a user's acceptance of a policy version in a
 * language, fetching the latest owner policy version data, and posting acceptance of an owner
 * policy. Each method builds a Retrofit client from the DsmnServiceRequest, creates the
 * IDsmnPrivacyServiceApiV2 proxy, starts one call with enqueue and returns at once. A 2xx response
 * goes to the success callback with the parsed body. Every other outcome goes to onCallServiceFail
 * with a code, message, method name, a trace built from two step builders, an HTTP status (0 when
 * there is none) and, for JSON error bodies, a DsmnServiceError. The request code of the
 * DsmnServiceRequest is handed back on every path.
 */
package com.gartenex.dinsowmini.core.service.privacy;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.privacy.callback.IDsmnPrivacyCheckUserAcceptanceCallback;
import com.gartenex.dinsowmini.core.service.privacy.callback.IDsmnPrivacyGetLatestVersionDataCallback;
import com.gartenex.dinsowmini.core.service.privacy.callback.IDsmnPrivacyUserAcceptanceCallback;
import com.gartenex.dinsowmini.core.service.privacy.req.DsmnPrivacyUserAcceptanceReq;
import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyCheckUserAcceptanceRes;
import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyGetLatestVersionDataRes;
import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyUserAcceptanceRes;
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
 * 隱私權政策 v2
 */
public class DsmnPrivacyServiceApiV2 {
    /**
     * Simple class name, used as the tag when the two acceptance methods log the request body at
     * debug level.
     */
    private final static String CLASSNAME = DsmnPrivacyServiceApiV2.class.getSimpleName();

    /**
     * 使用者現在是否同意最新版本的隱私權政策
     * @param request 外層 request parameters
     * @param callback    錯誤的回應callback
     * @param succCallback  成功的回應callback
     * @param userId 使用者代號
     */
    public static void checkUserAcceptance(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback callback, final IDsmnPrivacyCheckUserAcceptanceCallback succCallback,String userId) {
        // currStep and currSubStep are final so the anonymous Retrofit callback can read them, and
        // they feed the trace message of every failure report. The callback runs after this method
        // has returned, so it sees their last values, "call service" and "call enqueue method", on
        // any response or transport failure.
        final StringBuilder currStep = new StringBuilder();
        final StringBuilder currSubStep = new StringBuilder();
        // The try covers only the synchronous setup; the Callback methods run later, after enqueue
        // has returned, so exceptions thrown inside them are not caught here.
        try {
            DsmnUtility.clearAndAppendString(currStep, "create retrofit");
            // A null client is reported as DSMNI0002. At that point currStep holds "create
            // retrofit" and currSubStep is still empty, because nothing has been appended to it
            // yet.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(currStep, "call service");
                DsmnUtility.clearAndAppendString(currSubStep, "create service api object");
                // The interface paths start with "/", so under Retrofit's URL resolution they
                // replace any path in the base URL and keep only its scheme, host and port.
                IDsmnPrivacyServiceApiV2 restApi = retrofit.create(IDsmnPrivacyServiceApiV2.class);
                // userId fills the {userId} segment of GET /api/v2/privacy/latest/accept/{userId}.
                // Retrofit URL-encodes path values by default, so "a b" is sent as "a%20b".
                Call<DsmnPrivacyCheckUserAcceptanceRes> restCall = restApi.checkUserAcceptLatestPrivacyPolicy(userId);
                DsmnUtility.clearAndAppendString(currSubStep, "call enqueue method");
                // enqueue sends the call asynchronously and returns immediately, so this method
                // gives no result itself. Retrofit later invokes exactly one of onResponse or
                // onFailure for the call.
                restCall.enqueue(new Callback<DsmnPrivacyCheckUserAcceptanceRes>() {
                    @Override
                    public void onResponse(Call<DsmnPrivacyCheckUserAcceptanceRes> call, Response<DsmnPrivacyCheckUserAcceptanceRes> response) {
                        // isSuccessful is true for any status from 200 to 299, not only 200, so a
                        // 201 or 204 also reaches succCallback. The body passed on can be null
                        // when the server sends none.
                        if (response.isSuccessful())
                            succCallback.onPrivacyCheckUserAcceptance(request.getRequestCode(), response.body());
                        else {
                            // The error body is parsed only when its Content-Type, lowercased,
                            // contains application/json. "Application/JSON; charset=utf-8"
                            // qualifies, while "text/html" or a missing Content-Type falls to the
                            // "(body is not json)" report.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body. An empty body makes
                                    // Gson return null, so err is null while the plain message is
                                    // kept. A read failure or malformed JSON goes to the catches
                                    // below, which add a suffix naming the failed step.
                                    DsmnServiceError err = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // All non-2xx outcomes share code DSMNI0001 and pass the real
                                    // HTTP status. Only the message suffix and whether err is set
                                    // tell the parse cases apart.
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), err);
                                } catch (JsonSyntaxException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                } catch (IOException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                }
                            } else
                                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPrivacyCheckUserAcceptanceRes> call, Throwable t) {
                        // onFailure means no HTTP response was received, for example a connection
                        // error or a cancelled call, so the status is 0. The message joins the
                        // throwable's message with its stack trace text, and a null message
                        // appears as the text "null" through string concatenation.
                        callback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
                    }
                });
            } else {
                // DSMNI0002: no Retrofit client was built, so nothing was sent.
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        } catch (Exception e) {
            // DSMNI0004 covers any exception thrown during setup, such as while creating the
            // client or proxy. The report is skipped when no error callback was given, and
            // e.getMessage() may be null.
            if (callback != null) {
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), "checkUserAcceptance", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        }
    }

    /**
     * 同意隱私權政策
     * @param request 外層 request parameters
     * @param callback    錯誤的回應callback
     * @param succCallback  成功的回應callback
     * @param version 隱私權政策版本號
     * @param lang 語系
     * @param req post data
     */
    public static void userAcceptPrivacy(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback callback, final IDsmnPrivacyUserAcceptanceCallback succCallback, String version, String lang, DsmnPrivacyUserAcceptanceReq req) {
        // Uses the same step tracking as checkUserAcceptance. Here the sub-step also passes
        // through "create service api call object" while the body is serialized, so a
        // serialization exception is traced with that sub-step.
        final StringBuilder currStep = new StringBuilder();
        final StringBuilder currSubStep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(currStep, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(currStep, "call service");
                DsmnUtility.clearAndAppendString(currSubStep, "create service api object");
                IDsmnPrivacyServiceApiV2 restApi = retrofit.create(IDsmnPrivacyServiceApiV2.class);
                DsmnUtility.clearAndAppendString(currSubStep, "create service api call object");
                // Only fields of req marked with Gson's @Expose are serialized, and all others are
                // left out of the posted JSON. A null req serializes to the text "null".
                String jsonData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(req);
                // The full JSON body is logged before sending, so whatever req carries appears in
                // the debug log.
                Logger.d(CLASSNAME, "userAcceptPrivacy", "json-body=" + jsonData);
                // version and lang fill the path of POST /api/v2/privacy/{version}/accept/{lang}.
                // The body is the prebuilt JSON string, encoded with the UTF-8 charset named in
                // its media type.
                Call<DsmnPrivacyUserAcceptanceRes> restCall = restApi.userAcceptPrivacyPolicy(version, lang, okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData));
                DsmnUtility.clearAndAppendString(currSubStep, "call enqueue method");
                // Response handling matches checkUserAcceptance except for the response type, the
                // success method and the method name used in reports.
                restCall.enqueue(new Callback<DsmnPrivacyUserAcceptanceRes>() {
                    @Override
                    public void onResponse(Call<DsmnPrivacyUserAcceptanceRes> call, Response<DsmnPrivacyUserAcceptanceRes> response) {
                        if (response.isSuccessful())
                            succCallback.onPrivacyUserAcceptance(request.getRequestCode(), response.body());
                        else {
                            // Same JSON check as in checkUserAcceptance: case-insensitive, and a
                            // null Content-Type skips parsing.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError err = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), err);
                                } catch (JsonSyntaxException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                } catch (IOException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                }
                            } else
                                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPrivacyUserAcceptanceRes> call, Throwable t) {
                        // Transport failure with no HTTP response, so the status passed is 0.
                        callback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
                    }
                });
            } else {
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Setup exceptions, including any from Gson serialization or RequestBody creation, end
            // here as DSMNI0004.
            if (callback != null) {
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), "userAcceptPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        }
    }

    /**
     * 取得最新的底家隱私權政策版本資訊
     * @param request 外層 request parameters
     * @param callback    錯誤的回應callback
     * @param succCallback  成功的回應callback
     */
    public static void getLatestOwnerPolicyVersionData(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback callback, final IDsmnPrivacyGetLatestVersionDataCallback succCallback) {
        // Needs no arguments beyond the callbacks. Like checkUserAcceptance, it never enters the
        // "create service api call object" sub-step, so exceptions after proxy creation are traced
        // with "create service api object".
        final StringBuilder currStep = new StringBuilder();
        final StringBuilder currSubStep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(currStep, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(currStep, "call service");
                DsmnUtility.clearAndAppendString(currSubStep, "create service api object");
                IDsmnPrivacyServiceApiV2 restApi = retrofit.create(IDsmnPrivacyServiceApiV2.class);
                // Fixed path GET /api/v2/privacy/latest/owner, with no path values to encode.
                Call<DsmnPrivacyGetLatestVersionDataRes> restCall = restApi.getLatestOwnerPolicyVersionData();
                DsmnUtility.clearAndAppendString(currSubStep, "call enqueue method");
                restCall.enqueue(new Callback<DsmnPrivacyGetLatestVersionDataRes>() {
                    @Override
                    public void onResponse(Call<DsmnPrivacyGetLatestVersionDataRes> call, Response<DsmnPrivacyGetLatestVersionDataRes> response) {
                        // Any 2xx status hands the body, possibly null, to
                        // onGetLastestPrivacyPolicyVersionData together with the request code.
                        if (response.isSuccessful())
                            succCallback.onGetLastestPrivacyPolicyVersionData(request.getRequestCode(), response.body());
                        else {
                            // Non-2xx handling is the same three-way split as the other methods:
                            // parsed err, parse failure, or a non-JSON body.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError err = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), err);
                                } catch (JsonSyntaxException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                } catch (IOException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                }
                            } else
                                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPrivacyGetLatestVersionDataRes> call, Throwable t) {
                        // No HTTP response was received, so the status is 0 and err is null.
                        callback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
                    }
                });
            } else {
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                // Reached only for exceptions raised before enqueue returns, never for errors from
                // the asynchronous callbacks.
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), "getLatestOwnerPolicyVersionData", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        }
    }

    /**
     * 同意底家的隱私權政策
     * @param request 外層 request parameters
     * @param callback    錯誤的回應callback
     * @param succCallback  成功的回應callback
     * @param version 隱私權政策版本號
     * @param lang 語系
     * @param req post data
     */
    public static void userAcceptOwnerPrivacy(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback callback, final IDsmnPrivacyUserAcceptanceCallback succCallback, String version, String lang, DsmnPrivacyUserAcceptanceReq req) {
        // Mirrors userAcceptPrivacy step by step. Only the endpoint, which appends /owner to the
        // same path, and the method name used in logs and reports differ. Both methods use
        // IDsmnPrivacyUserAcceptanceCallback, so the success side can tell the two apart only by
        // request code.
        final StringBuilder currStep = new StringBuilder();
        final StringBuilder currSubStep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(currStep, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(currStep, "call service");
                DsmnUtility.clearAndAppendString(currSubStep, "create service api object");
                IDsmnPrivacyServiceApiV2 restApi = retrofit.create(IDsmnPrivacyServiceApiV2.class);
                DsmnUtility.clearAndAppendString(currSubStep, "create service api call object");
                // Same @Expose-only serialization as userAcceptPrivacy, so req must mark every
                // field meant to reach the server.
                String jsonData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(req);
                Logger.d(CLASSNAME, "userAcceptOwnerPrivacy", "json-body=" + jsonData);
                // Posts to /api/v2/privacy/{version}/accept/{lang}/owner, with version and lang
                // URL-encoded into the path.
                Call<DsmnPrivacyUserAcceptanceRes> restCall = restApi.userAcceptOwnerPrivacyPolicy(version, lang, okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData));
                DsmnUtility.clearAndAppendString(currSubStep, "call enqueue method");
                restCall.enqueue(new Callback<DsmnPrivacyUserAcceptanceRes>() {
                    @Override
                    public void onResponse(Call<DsmnPrivacyUserAcceptanceRes> call, Response<DsmnPrivacyUserAcceptanceRes> response) {
                        // On any 2xx status the success callback gets the body, which may be null
                        // for an empty response.
                        if (response.isSuccessful())
                            succCallback.onPrivacyUserAcceptance(request.getRequestCode(), response.body());
                        else {
                            // Non-2xx handling is identical to userAcceptPrivacy, apart from the
                            // method name "userAcceptOwnerPrivacy" in each report.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError err = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), err);
                                } catch (JsonSyntaxException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                } catch (IOException e1) {
                                    callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                                }
                            } else
                                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnPrivacyUserAcceptanceRes> call, Throwable t) {
                        // DSMNI0003 with status 0 signals that no HTTP response was received for
                        // the owner acceptance call.
                        callback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
                    }
                });
            } else {
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                // The trace shows how far setup got before the exception, for example "call
                // service" with "create service api call object" when serialization failed.
                callback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), "userAcceptOwnerPrivacy", DsmnUtility.createTraceMessage(currStep.toString(), currSubStep.toString()), 0, null);
            }
        }
    }

}
