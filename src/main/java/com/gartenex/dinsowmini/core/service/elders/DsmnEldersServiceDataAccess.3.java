package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactAddedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetAllContactsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetContactCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.req.CreateContactReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateContactReq;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContactProfileAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContactProfileRequest;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static entry points for the elders contact service. Each method builds a Retrofit client from
 * the request, creates DsmnEldersServiceApi and enqueues one asynchronous call. The outcome goes
 * to the success callback or to the error callback, tagged with the request's code: DSMNI0001 for
 * a non-success HTTP status, DSMNI0002 when no client could be built, DSMNI0003 for a transport
 * failure, DSMNI0004 for an exception while setting up the call, and DSMNI0007 for a download size
 * mismatch.
 */
public class DsmnEldersServiceDataAccess {
    private static final String CLASSNAME;


    /**
     * Adds a contact for elderUserId from a name, a telephone and seq, and passes the returned
     * DsmnContactList to onContactAdded. The request is dereferenced before the try block, so a
     * null request throws to the caller instead of reaching the error callback.
     */
    public static void addContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactAddedCallback successCallback, String elderUserId, String contactName, String telephone, int seq) {
        final String FUNCTION_NAME = "addContact";
        // The request code is appended in brackets so log lines from concurrent calls can be told
        // apart. For example, code 12 adds the suffix "[12] ".
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // The anonymous Callback below captures these locals, so they are held as finals.
        final DsmnServiceRequest finalRequest = request;
        final DsmnServiceApiErrorCallback finalErrorCallback = errorCallback;
        final DsmnContactAddedCallback finalSuccessCallback = successCallback;

        // Both builders are captured by reference and read only when an error is reported. An
        // asynchronous error therefore shows the last markers set before it ran, normally "call
        // service" and "call enqueue method", not the step that was current when the request was
        // sent.
        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // A null client is reported at once as DSMNI0002 with status 0, and nothing is
            // enqueued.
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                {
                    // CreateContactReq becomes the request body through
                    // ApiUtils.createRequestBody, and elderUserId goes to the API call separately.
                    CreateContactReq innerRequest = new CreateContactReq();
                    innerRequest.setContactName(contactName);
                    innerRequest.setTelephone(telephone);
                    innerRequest.setSeq(seq);
                    Call<DsmnContactList> call = dsmnEldersServiceApi.addContact(
                            elderUserId, ApiUtils.<CreateContactReq>createRequestBody(innerRequest));
                    DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                    // enqueue returns immediately. The surrounding try only covers setup, so an
                    // exception thrown inside onResponse or onFailure is never reported as
                    // DSMNI0004.
                    call.enqueue(new Callback<DsmnContactList>() {
                        @Override
                        public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                            // Retrofit treats any status from 200 to 299 as successful, not only
                            // 200. The body is passed on as it is, including null.
                            if (response.isSuccessful()) {
                                finalSuccessCallback.onContactAdded(finalRequest.getRequestCode(), response.body());
                            } else {
                                // A substring test on the lowercased type, so "application/json;
                                // charset=utf-8" also counts as JSON.
                                if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    DsmnServiceError dsmnServiceError = null;
                                    try {
                                        // errorBody().string() consumes the stream, so the body is
                                        // read exactly once and parsed from that single string.
                                        dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        // Gson returns null for an empty body, so the last
                                        // argument can be null on this path as well.
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                    } catch (JsonSyntaxException e) {
                                        // The same code DSMNI0001 is used for malformed JSON. Only
                                        // the message suffix tells the cases apart, and no error
                                        // object is passed.
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    } catch (IOException e) {
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    }
                                } else {
                                    // A non-JSON error body is not read at all. Only the status
                                    // code is forwarded.
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnContactList> call, Throwable t) {
                            // No HTTP response exists here, so the status is 0. If the throwable
                            // has no message, the text starts with "null" because of string
                            // concatenation.
                            finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                        }
                    });
                }
            } else {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            // A null error callback is only guarded here. With no callback, setup exceptions are
            // dropped without any report.
            if (finalErrorCallback != null) {
                // e.getMessage() can be null and is passed on unchanged.
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Updates the contact targetUserId of elderUserId with a new name and telephone. The error
     * handling is the same as in addContact, and the result goes to onContactUpdated.
     */
    public static void updateContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactUpdatedCallback successCallback, String elderUserId, String targetUserId, String contactName, String telephone) {
        final String FUNCTION_NAME = "updateContact";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final DsmnServiceRequest finalRequest = request;
        final DsmnServiceApiErrorCallback finalErrorCallback = errorCallback;
        final DsmnContactUpdatedCallback finalSuccessCallback = successCallback;

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                {
                    // Unlike creation, the update body carries no seq, so the contact's position
                    // is not sent.
                    UpdateContactReq innerRequest = new UpdateContactReq();
                    innerRequest.setContactName(contactName);
                    innerRequest.setTelephone(telephone);
                    Call<DsmnContactList> call = dsmnEldersServiceApi.updateContact(
                            elderUserId, targetUserId, ApiUtils.<UpdateContactReq>createRequestBody(innerRequest));
                    DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                    // The callbacks run after this method has returned, and the try block does not
                    // cover them.
                    call.enqueue(new Callback<DsmnContactList>() {
                        @Override
                        public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                            if (response.isSuccessful()) {
                                finalSuccessCallback.onContactUpdated(finalRequest.getRequestCode(), response.body());
                            } else {
                                if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    DsmnServiceError dsmnServiceError = null;
                                    try {
                                        dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                    } catch (JsonSyntaxException e) {
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    } catch (IOException e) {
                                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    }
                                } else {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnContactList> call, Throwable t) {
                            finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                        }
                    });
                }
            } else {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (finalErrorCallback != null) {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches every contact of elderUserId and passes the list to onGetAllContact. The error paths
     * are the same as in addContact.
     */
    public static void getAllContacts(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactGetAllContactsCallback successCallback, String elderUserId) {
        final String FUNCTION_NAME = "getAllContacts";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final DsmnServiceRequest finalRequest = request;
        final DsmnServiceApiErrorCallback finalErrorCallback = errorCallback;
        final DsmnContactGetAllContactsCallback finalSuccessCallback = successCallback;

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");

                // Only the elder id is sent, and the request has no body.
                Call<DsmnContactList> call = dsmnEldersServiceApi.getAllContacts(elderUserId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactList>() {
                    @Override
                    public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                        if (response.isSuccessful()) {
                            finalSuccessCallback.onGetAllContact(finalRequest.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactList> call, Throwable t) {
                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (finalErrorCallback != null) {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches one contact, targetUserId, of elderUserId. The result is still typed as
     * DsmnContactList and goes to onGetContact.
     */
    public static void getContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactGetContactCallback successCallback, String elderUserId, String targetUserId) {
        final String FUNCTION_NAME = "getContact";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final DsmnServiceRequest finalRequest = request;
        final DsmnServiceApiErrorCallback finalErrorCallback = errorCallback;
        final DsmnContactGetContactCallback finalSuccessCallback = successCallback;

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");

                // Both ids are sent as arguments, and the request has no body.
                Call<DsmnContactList> call = dsmnEldersServiceApi.getContact(elderUserId, targetUserId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactList>() {
                    @Override
                    public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                        if (response.isSuccessful()) {
                            finalSuccessCallback.onGetContact(finalRequest.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactList> call, Throwable t) {
                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (finalErrorCallback != null) {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Downloads the profile image of targetUserId and hands the body to an asynchronous task that
     * writes it to a local file named mediaId. That task reports the final success or failure
     * through the callbacks given here.
     */
    public static void downloadContactProfileImage(
            DsmnServiceRequest request,
            DsmnServiceApiErrorCallback errorCallback,
            DsmnContactDownloadProfileImageCallback successCallback,
            String elderUserId,
            String targetUserId,
            String mediaId) {
        final String FUNCTION_NAME = "downloadContactProfileImage";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final DsmnServiceRequest finalRequest = request;
        final DsmnServiceApiErrorCallback finalErrorCallback = errorCallback;
        final DsmnContactDownloadProfileImageCallback finalSuccessCallback = successCallback;

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        // The path is built outside the try block, so an exception here propagates to the caller
        // instead of reaching the error callback. On Android the separator is "/", giving
        // "<contact dir>/<mediaId>".
        final String targetFullPath = DsmnUtility.getLocalElderContactDirPath(request.getContext(), elderUserId) + File.separator + mediaId;

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                // mediaId is not sent to the service. It only names the local file.
                Call<ResponseBody> call = dsmnEldersServiceApi.downloadContactProfileImage(
                        elderUserId,
                        targetUserId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                // The response stays a raw ResponseBody, so the image bytes are streamed rather
                // than converted.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // On success, the announced Content-Length header must equal the body's
                        // own contentLength(). OkHttp reports -1 when the length is unknown, so
                        // such a body goes to DSMNI0007 and is never saved.
                        if (response.isSuccessful()) {
                            // save only when the body length matches the announced Content-Length
                            if (Long.parseLong(response.headers().get("content-length"), 10) == response.body().contentLength()) {
                                {
                                    // The marker changes only after the length check has passed.
                                    // It is not handed to the save task.
                                    DsmnUtility.clearAndAppendString(subStep, "write response body to disk");
                                    // The body is passed unread. Reading it here would consume the
                                    // stream before the task writes it to targetFullPath.
                                    DsmnSaveContactProfileRequest saveRequest = new DsmnSaveContactProfileRequest();
                                    saveRequest.setRequest(finalRequest);
                                    saveRequest.setErrorCallback(finalErrorCallback);
                                    // Handing over both callbacks means a write failure is
                                    // reported by the task, not by this method.
                                    saveRequest.setSuccessCallback(finalSuccessCallback);
                                    saveRequest.setElderUserId(elderUserId);
                                    saveRequest.setContactId(targetUserId);
                                    saveRequest.setTargetFilePath(targetFullPath);
                                    saveRequest.setResponseBody(response.body());
                                    DsmnSaveContactProfileAsyncTask saveContactProfileAsyncTask = new DsmnSaveContactProfileAsyncTask();
                                    // Once the task starts, this method reports nothing more for a
                                    // successful response.
                                    saveContactProfileAsyncTask.execute(saveRequest);
                                }
                            } else {
                                // A size mismatch carries the HTTP code of the successful
                                // response, and no error object is passed.
                                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        } else {
                            // This is the same JSON or non-JSON error split as in the other
                            // methods, for non-success statuses.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failure while downloading, reported with status 0.
                        finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                // No client could be built, so no download starts and no file is touched.
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (finalErrorCallback != null) {
                finalErrorCallback.onCallServiceFail(finalRequest.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }

}
