package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnRequestUserToMonitorElder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDeleteDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestUserToMonitorElderCallback;
import com.gartenex.dinsowmini.core.service.elders.req.RequestUserToMonitorElderReq;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveDrugImageAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveDrugImageRequest;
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
 * Static wrappers around DsmnEldersServiceApi. Each one builds a Retrofit client, enqueues one
 * asynchronous call and reports the outcome through the given callbacks. Errors are tagged
 * DSMNI0001 (non-2xx reply), DSMNI0002 (no client), DSMNI0003 (transport failure), DSMNI0004
 * (exception during setup) or DSMNI0007 (size mismatch). The step and substep builders record how
 * far a call got, so the trace message shows where it stopped.
 */
public class DsmnEldersServiceDataAccess {
    /**
     * Prefix passed to createFunctionName in every method, so every log and error label from this
     * class starts with it.
     */
    private static final String CLASSNAME;

    /**
     * Downloads the drug image.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param drugId
     * @param fileName
     */
    public static void downloadDrugImage(DsmnServiceRequest request,
                                         DsmnServiceApiErrorCallback errorCallback,
                                         DsmnDrugDownloadDrugImageCallback successCallback,
                                         final String elderUserId, String drugId, String fileName) {
        // The request code is appended in brackets with a trailing space. A request code of 12
        // gives a suffix of "[12] ". This lets replies from several concurrent requests be told
        // apart in error reports.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadDrugImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // These are mutable builders rather than strings because the asynchronous callbacks read
        // them after this method returns. They then hold the last value written: step "call
        // service" and substep "call enqueue method". The only exception is that onResponse
        // overwrites substep.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // This is computed before the try block, so anything thrown while building the path
        // reaches the caller and not errorCallback. The file name is joined under the elder's drug
        // directory with the platform separator.
        String drugImageLocalPath = DsmnUtility.getLocalElderDrugDirPath(request.getContext(), elderUserId) + File.separator + fileName;

        // The try block covers only the synchronous setup. onResponse and onFailure run after this
        // method has returned, so anything they throw is not caught here.
        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client is reported as DSMNI0002 with status 0, and no request is sent.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // Retrofit generates the implementation of the interface, so a bad annotation on
                // DsmnEldersServiceApi throws here and ends up as DSMNI0004.
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Creating the Call sends nothing; the request goes out only on enqueue.
                Call<ResponseBody> call = api.downloadDrugImage(elderUserId, drugId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // The anonymous Callback can only capture final locals, so these copies exist for
                // it. step_ and substep_ are the same builder objects as step and substep, not
                // snapshots.
                final DsmnServiceRequest request_ = request;
                final DsmnServiceApiErrorCallback errorCallback_ = errorCallback;
                final DsmnDrugDownloadDrugImageCallback successCallback_ = successCallback;
                final String drugId_ = drugId;
                final String funcName_ = funcName;
                final StringBuilder step_ = step;
                final StringBuilder substep_ = substep;
                // enqueue returns at once. Retrofit then invokes exactly one of onResponse or
                // onFailure for this call.
                call.enqueue(new Callback<ResponseBody>() {
                    // On a 2xx reply, the Content-Length header is parsed as a base-10 long and
                    // compared with the length the body reports. Only an exact match is saved. A
                    // header of "2048" with a body length of 2048 is written to disk. A body
                    // length of -1 (unknown to OkHttp) or any other mismatch becomes DSMNI0007,
                    // carrying the HTTP status.
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // get content length
                            long contentLength = Long.parseLong(response.headers().get("content-length"), 10);

                            // check content length
                            if (contentLength == response.body().contentLength()) {
                                // save file to disk
                                DsmnUtility.clearAndAppendString(substep_, "write response body to disk");
                                // The disk write is delegated to an async task together with both
                                // callbacks. This method never calls successCallback itself, so
                                // success is reported from the task.
                                DsmnSaveDrugImageRequest saveDrugImageRequest = new DsmnSaveDrugImageRequest();
                                saveDrugImageRequest.setRequest(request_);
                                saveDrugImageRequest.setErrorCallback(errorCallback_);
                                saveDrugImageRequest.setSuccessCallback(successCallback_);
                                saveDrugImageRequest.setElderUserId(elderUserId);
                                saveDrugImageRequest.setDrugId(drugId_);
                                saveDrugImageRequest.setTargetFilePath(drugImageLocalPath);
                                // The body is handed over unread. Its stream is consumed by the
                                // save task, not in this callback.
                                saveDrugImageRequest.setResponseBody(response.body());
                                // Nothing is reported from here once the task starts; any result
                                // for a successful download comes from the task.
                                new DsmnSaveDrugImageAsyncTask().execute(saveDrugImageRequest);
                            } else {
                                // file size doesnt match
                                errorCallback_.onCallServiceFail(
                                        request_.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length value.",
                                        funcName_,
                                        DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // This runs only when the error body's content type contains
                                // "application/json", compared in lower case. "Application/JSON;
                                // charset=utf-8" therefore matches. Every non-2xx outcome uses
                                // code DSMNI0001 and differs only in the message suffix. Only a
                                // successful parse passes a DsmnServiceError; the other cases pass
                                // null.
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body in one go. OkHttp bodies
                                    // are one-shot, so the text cannot be read again afterwards.
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    // The body was labelled JSON but Gson could not parse it.
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    // Reading the error body stream failed before any parsing.
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                // The error body is not JSON, so only the status code is reported.
                                errorCallback_.onCallServiceFail(
                                        request_.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName_,
                                        DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // No HTTP reply exists here, e.g. timeout or network error, so the status
                    // argument is 0. The message is the exception message followed by the rendered
                    // stack trace.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback_.onCallServiceFail(
                                request_.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName_,
                                DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // This branch is the only one that checks errorCallback for null. With no
            // errorCallback, a setup exception is dropped and nothing is reported.
            if (errorCallback != null) {
                // DSMNI0004 covers any exception thrown before or during enqueue, with status 0.
                // The trace message shows the last step and substep reached.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Removes the drug.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param drugId
     */
    public static void deleteDrug(DsmnServiceRequest request,
                                  DsmnServiceApiErrorCallback errorCallback,
                                  DsmnDrugDeleteDrugCallback successCallback,
                                  String elderUserId, String drugId) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteDrug") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // Only setup runs inside the try block; the reply handlers run later.
        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client gives DSMNI0002 without sending the request.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is deserialized as DsmnElderUploadDrugImage and forwarded unchanged to
                // onDeleteDrug.
                Call<DsmnElderUploadDrugImage> call = api.deleteDrug(elderUserId, drugId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // Final copies for capture by the anonymous Callback. The builders are shared, not
                // copied.
                final DsmnServiceRequest request_ = request;
                final DsmnServiceApiErrorCallback errorCallback_ = errorCallback;
                final DsmnDrugDeleteDrugCallback successCallback_ = successCallback;
                final String funcName_ = funcName;
                final StringBuilder step_ = step;
                final StringBuilder substep_ = substep;
                // enqueue returns immediately, and exactly one handler below runs for this call.
                call.enqueue(new Callback<DsmnElderUploadDrugImage>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadDrugImage> call, Response<DsmnElderUploadDrugImage> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // Any 2xx counts as success. For a 204 or 205 status Retrofit yields a
                            // null body, which is forwarded as is.
                            successCallback_.onDeleteDrug(request_.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Same error-body handling as downloadDrugImage. A JSON content
                                // type is required before Gson parses it into DsmnServiceError.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback_.onCallServiceFail(
                                        request_.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName_,
                                        DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnElderUploadDrugImage> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback_.onCallServiceFail(
                                request_.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName_,
                                DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is dropped silently.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Requests the user to monitor an elder.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param monitorUserId
     * @param role
     */
    public static void requestUserToMonitorElder(DsmnServiceRequest request,
                                  DsmnServiceApiErrorCallback errorCallback,
                                  DsmnRequestUserToMonitorElderCallback successCallback,
                                  String elderUserId,
                                  String monitorUserId,
                                  String role) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "requestUserToMonitorElder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Only monitorUserId and role go into the request object; elderUserId is passed to
                // the API call separately.
                RequestUserToMonitorElderReq requestUserToMonitorElderReq = new RequestUserToMonitorElderReq();
                requestUserToMonitorElderReq.setMonitorUserId(monitorUserId);
                requestUserToMonitorElderReq.setRole(role);
                // An exception from createRequestBody is thrown inside the try block, so it is
                // reported as DSMNI0004 with substep "create service api call object".
                Call<DsmnRequestUserToMonitorElder> call = api.requestUserToMonitorElder(elderUserId, ApiUtils.createRequestBody(requestUserToMonitorElderReq));

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                final DsmnServiceRequest request_ = request;
                final DsmnServiceApiErrorCallback errorCallback_ = errorCallback;
                final DsmnRequestUserToMonitorElderCallback successCallback_ = successCallback;
                final String funcName_ = funcName;
                final StringBuilder step_ = step;
                final StringBuilder substep_ = substep;
                // Exactly one of the handlers below runs, after this method has returned.
                call.enqueue(new Callback<DsmnRequestUserToMonitorElder>() {
                    @Override
                    public void onResponse(Call<DsmnRequestUserToMonitorElder> call, Response<DsmnRequestUserToMonitorElder> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // The body is forwarded unchanged and may be null when the reply has
                            // no content.
                            successCallback_.onRequestUserToMonitorElder(request_.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // A JSON error body is parsed into DsmnServiceError; parse or read
                                // failures still report DSMNI0001 with a null payload.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback_.onCallServiceFail(
                                        request_.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName_,
                                        DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnRequestUserToMonitorElder> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback_.onCallServiceFail(
                                request_.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName_,
                                DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is not reported anywhere.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Retrieves all users assigned to monitor an elder.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     */
    public static void getAllMonitorUsers(DsmnServiceRequest request,
                                             DsmnServiceApiErrorCallback errorCallback,
                                             DsmnGetMonitorUserCallback successCallback,
                                             String elderUserId) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllMonitorUsers") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is deserialized as a single DsmnElder, which is passed to
                // onGetAllMonitorUsers.
                Call<DsmnElder> call = api.getAllMonitorUser(elderUserId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                final DsmnServiceRequest request_ = request;
                final DsmnServiceApiErrorCallback errorCallback_ = errorCallback;
                final DsmnGetMonitorUserCallback successCallback_ = successCallback;
                final String funcName_ = funcName;
                final StringBuilder step_ = step;
                final StringBuilder substep_ = substep;
                // enqueue returns immediately, and exactly one handler below runs for this call.
                call.enqueue(new Callback<DsmnElder>() {
                    @Override
                    public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // Any 2xx reply is passed through as-is, including a null body.
                            successCallback_.onGetAllMonitorUsers(request_.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Only error bodies labelled application/json reach Gson; other
                                // content types take the non-JSON branch.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback_.onCallServiceFail(
                                            request_.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName_,
                                            DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback_.onCallServiceFail(
                                        request_.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName_,
                                        DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnElder> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback_.onCallServiceFail(
                                request_.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName_,
                                DsmnUtility.createTraceMessage(step_.toString(), substep_.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is dropped silently.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }
}
