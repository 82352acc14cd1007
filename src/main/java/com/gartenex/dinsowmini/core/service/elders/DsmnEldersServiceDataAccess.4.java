package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;
import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderPartialUpdate;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactProfileDeleteCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUploadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateDrugUsageReq;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around DsmnEldersServiceApi. Each call is sent asynchronously with enqueue. The
 * result goes to the method's success callback for an HTTP 2xx response, and to errorCallback
 * otherwise. The request code of the DsmnServiceRequest is passed back with every result, so
 * callers can tell concurrent calls apart.
 */
public class DsmnEldersServiceDataAccess {

    /**
     * Class tag handed to DsmnUtility.createFunctionName as the first part of every FUNCNAME.
     */
    private static final String CLASSNAME;




    /**
     * Uploads the file at filepath as the profile image of contact contactid. The file is not
     * opened here; OkHttp reads it when the request body is written. Error codes: DSMNI0001 means
     * a non-2xx response, DSMNI0002 means no Retrofit instance, DSMNI0003 means a transport
     * failure, and DSMNI0004 means an exception thrown before the call was queued.
     */
    public static void uploadContactProfileImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactUploadProfileImageCallback successCallback, String token, String contactid, String filepath) {
        // The request code is appended in brackets, so code 7 adds "[7] ". This lets log lines
        // from overlapping calls to the same method be told apart.
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "uploadContactProfileImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // These are mutable builders, not Strings. Locals captured by the anonymous Callback must
        // be effectively final, yet the trace must show how far the method got. When a callback
        // fires, substep normally reads "call enqueue method". If an exception escapes earlier, it
        // holds the last stage reached.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The helper may return null instead of throwing; that case is reported as DSMNI0002
            // below.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                File file = new File(filepath);
                // The whole file is sent as a single body with this media type; the multipart
                // structure itself is not built here.
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactUploadProfileImage> call = service.uploadContactProfileImage(token, contactid, requestFile);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // Anything thrown from this point on inside onResponse or onFailure runs later, on
                // Retrofit's callback thread. The surrounding catch never sees it.
                call.enqueue(new Callback<DsmnContactUploadProfileImage>() {

                    @Override
                    public void onResponse(Call<DsmnContactUploadProfileImage> call, Response<DsmnContactUploadProfileImage> response) {

                        // Retrofit treats any status from 200 to 299 as successful, not only 200.
                        // The body is passed on as is and can be null, for example when the
                        // response has no content.
                        if (response.isSuccessful()) {
                            successCallback.onUploadContactProfileImage(request.getRequestCode(), response.body());

                        } else {

                            // The lowercase substring test accepts parameterised types such as
                            // "application/json; charset=utf-8". A missing content type or any
                            // non-JSON type skips parsing and takes the "(body is not json)"
                            // branch.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    // Only this branch passes a parsed DsmnServiceError. Every
                                    // other failure report passes null, so the error callback must
                                    // handle both.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    // The body claimed to be JSON but did not match
                                    // DsmnServiceError. The HTTP status is still reported.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    // Reading the error body failed after the headers had arrived.
                                    // The status code is still known and is reported.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactUploadProfileImage> call, Throwable t) {
                        // Status 0 marks "no HTTP response at all". The stack trace is appended to
                        // the message; if getMessage() is null, Java string concatenation yields
                        // the text "null" in front.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                // Reached when createRetrofit returned null; no request was sent. The status is 0
                // because no HTTP exchange took place.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Only this path guards against a null errorCallback. It covers exceptions from
            // retrofit.create, File, RequestBody.create or enqueue itself. After such an exception
            // the request was never queued, so neither callback fires later.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Asks the service to remove the profile image of contact contactid. Only token and contactid
     * are sent with the call. Response and error handling follow uploadContactProfileImage, with
     * the same DSMNI codes.
     */
    public static void deleteContactProfileImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactProfileDeleteCallback successCallback, String token, String contactid, String filepath) {
        // Same "[requestCode] " suffix as in the other methods, so log lines of overlapping calls
        // can be separated.
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "deleteContactProfileImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // Mutable builders read later by the callbacks; see uploadContactProfileImage for why they
        // cannot be plain Strings.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                File file = new File(filepath);
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactUploadProfileImage> call = service.deleteContactProfileImage(token, contactid);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactUploadProfileImage>() {

                    @Override
                    public void onResponse(Call<DsmnContactUploadProfileImage> call, Response<DsmnContactUploadProfileImage> response) {

                        if (response.isSuccessful()) {
                            // Any 2xx status counts as success here; the body may be null.
                            successCallback.onContactProfileImageDeleted(request.getRequestCode(), response.body());

                        } else {

                            // Same JSON content-type test as in the upload method: parameterised
                            // JSON types pass, and anything else reports "(body is not json)".
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactUploadProfileImage> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }


    /**
     * Deletes contact contactid. On success the service's DsmnContactBriefData is passed to
     * onContactDeleted.
     */
    public static void deleteContact(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactDeletedCallback successCallback, String token, String contactid) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "deleteContact") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // A null Retrofit instance means nothing is sent, and the failure is reported as
            // DSMNI0002.
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);



                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactBriefData> call = service.deleteContact(token, contactid);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactBriefData>() {

                    @Override
                    public void onResponse(Call<DsmnContactBriefData> call, Response<DsmnContactBriefData> response) {

                        // Any 2xx status reaches onContactDeleted, including responses with an
                        // empty body.
                        if (response.isSuccessful()) {
                            successCallback.onContactDeleted(request.getRequestCode(), response.body());

                        } else {

                            // The error body is read at most once, and only when its content type
                            // mentions application/json.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactBriefData> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Covers failures before enqueue returns; nothing is reported when errorCallback is
            // null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches drug usage for the account behind token; no other parameter is sent. The result is
     * delivered to onGetDrugUsage.
     */
    public static void getDrugUsage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDrugGetDrugUsageCallback successCallback, String token) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "getDrugUsage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);


                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderDrugUsage> call = service.getDrugUsage(token);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderDrugUsage>() {

                    @Override
                    public void onResponse(Call<DsmnElderDrugUsage> call, Response<DsmnElderDrugUsage> response) {

                        // The success callback gets the body unchecked, so a 2xx with no content
                        // arrives as null.
                        if (response.isSuccessful()) {
                            successCallback.onGetDrugUsage(request.getRequestCode(), response.body());

                        } else {

                            // Parsing DsmnServiceError is attempted only for JSON error bodies;
                            // other error bodies are reported without a parsed object.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderDrugUsage> call, Throwable t) {
                        // Reported with status 0 because the call produced no HTTP response.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends a partial update of a single drug-usage field. fieldname selects the field and
     * fieldvalue is its new value, both as strings. The service answers with
     * DsmnElderPartialUpdate.
     */
    public static void updateDrugUsage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDrugUpdateDrugUsageCallback successCallback, String token, String fieldname, String fieldvalue) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "updateDrugUsage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);



                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The name/value pair is wrapped in UpdateDrugUsageReq and turned into the request
                // body by ApiUtils.createRequestBody. Any exception thrown while building it lands
                // in the catch below as DSMNI0004.
                UpdateDrugUsageReq req = new UpdateDrugUsageReq();
                req.setFieldname(fieldname);
                req.setFieldvalue(fieldvalue);
                Call<DsmnElderPartialUpdate> call = service.updateDrugUsage(token, ApiUtils.createRequestBody(req));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderPartialUpdate>() {

                    @Override
                    public void onResponse(Call<DsmnElderPartialUpdate> call, Response<DsmnElderPartialUpdate> response) {

                        // Success means any 2xx status; the DsmnElderPartialUpdate body is passed
                        // on without a null check.
                        if (response.isSuccessful()) {
                            successCallback.onUpdateDrugUsage(request.getRequestCode(), response.body());

                        } else {

                            // Only JSON error bodies are parsed; a missing content type goes to
                            // the "(body is not json)" report.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderPartialUpdate> call, Throwable t) {
                        // Transport failures such as timeouts or refused connections arrive here
                        // rather than in onResponse. They are reported with status 0.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Exceptions raised while building the request body or queuing the call end up here.
            // Those thrown later inside the callbacks do not.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

}
