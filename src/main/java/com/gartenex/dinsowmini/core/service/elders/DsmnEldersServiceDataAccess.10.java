package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadYouTubeCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionGetDetailCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;
import com.gartenex.dinsowmini.core.service.elders.req.DsmnElderUploadYouTubeReq;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveGuessGameQuestionImageAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveGuessGameQuestionImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 提供長輩服務的API實作類別.
 */
public class DsmnEldersServiceDataAccess {

    /**
     * Every method here passes this to createFunctionName, so each error label starts from the
     * same class prefix.
     */
    private static final String CLASSNAME;

    
    /**
     * Downloads the image for one guess-game question of elderUserId and stores it as fileName
     * under that elder's local guess-game directory. It returns at once, and results arrive only
     * through the callbacks. The error codes are DSMNI0002 (no client), DSMNI0003 (no HTTP
     * response), DSMNI0004 (setup exception), DSMNI0001 (status outside 200-299) and DSMNI0007
     * (size mismatch).
     */
    public static void downloadGuessGameQuestionImage(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionImageDownloadedCallback successCallback,
            final String elderUserId,
            final String questionId,
            final String fileName) {
        // Every error report carries this label: the method name plus the request code in
        // brackets, with a trailing space. For example, request code 12 gives a label ending in
        // "[12] ".
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadGuessGameQuestionImage")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // step and substep are captured by the callbacks below, so a trace sent from onResponse or
        // onFailure shows whatever they held last. By then that is "call service" and "call
        // enqueue method". The one exception is the size-match path, which sets "write response
        // body to disk" before starting the save task.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // The target is the elder's guess-game directory joined to fileName with File.separator.
        // For example, "/files/guess/u1" and "q7.png" give "/files/guess/u1/q7.png" on Android.
        // fileName is used exactly as given, and the path is worked out before any network call.
        String drugImageLocalPath = DsmnUtility.getLocalElderGuessGameDirPath(request.getContext(), elderUserId) + File.separator + fileName;

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Each call builds its own Retrofit and service object, and nothing is cached between
            // calls.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<ResponseBody> call = service.downloadGuessGameQuestionImage(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // The anonymous callback keeps references to request, both callbacks and the two
                // trace builders. That is why the parameters are final and why the builders must
                // stay in scope.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body is handed on only when the Content-Length header, parsed in
                            // base 10, equals the length OkHttp reports for the body. For example,
                            // a header of "20480" must match a contentLength() of 20480. Any
                            // difference reports DSMNI0007 with the HTTP status, and nothing is
                            // written to disk.
                            if (Long.parseLong(response.headers().get("content-length"), 10) == response.body().contentLength()) {
                                // start write response data to disk ...
                                // open a new async task to save this file.
                                DsmnUtility.clearAndAppendString(substep, "write response body to disk");
                                DsmnSaveGuessGameQuestionImageRequest openRequest = new DsmnSaveGuessGameQuestionImageRequest();
                                openRequest.setRequest(request);
                                openRequest.setErrorCallback(errorCallback);
                                openRequest.setSuccessCallback(successCallback);
                                openRequest.setElderUserId(elderUserId);
                                openRequest.setQuestionId(questionId);
                                openRequest.setTargetFilePath(drugImageLocalPath);
                                // Ownership of the open response body moves to the save request
                                // here. This callback must not read or close it after this point.
                                openRequest.setResponseBody(response.body());

                                // The body is passed along unread, so the save task does all the
                                // reading and writing. The task was given both callbacks, so
                                // success for a matching download and any write error are reported
                                // from there, not from this method.
                                new DsmnSaveGuessGameQuestionImageAsyncTask().execute(openRequest);
                            }
                            else {
                                // Content-Length does not match.
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length value.",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Reached only when the error body's media type contains
                                // application/json. The test is a lowercase substring search, so
                                // "Application/JSON; charset=utf-8" also matches.
                                Gson gson = new Gson();
                                try {
                                    // ResponseBody.string() consumes the error body, and it can be
                                    // read only once. No other code may read errorBody() before or
                                    // after this line. An IOException while reading goes to the
                                    // "(read json string)" branch below.
                                    String jsonString = response.errorBody().string();

                                    // Only this branch passes the parsed DsmnServiceError as the
                                    // last argument. That lets the caller see the server's own
                                    // error fields. Every other failure passes null there.
                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
                                    // Reading the error body failed, so only the HTTP status and
                                    // the trace are available.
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
                                // Error bodies that are not JSON, such as an HTML error page, are
                                // never read. Only the status and the trace are reported, with err
                                // set to null.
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

                    // onFailure means no HTTP response arrived, for example on a network error.
                    // The status passed is therefore 0, and the message is the exception text
                    // followed by its stack trace.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                // createRetrofit returned null, so no call is made. This is reported as DSMNI0002
                // with status 0.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // This catch covers only the setup that runs before enqueue returns. Code inside
            // onResponse or onFailure runs after this method has returned, so its exceptions never
            // reach here. Setup exceptions are reported as DSMNI0004 with status 0, and only when
            // errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Deletes one guess-game question of elderUserId on the service. On a 2xx response,
     * successCallback receives the DsmnElderGuessGameQuestion from the body. Failures use the same
     * codes as downloadGuessGameQuestionImage, except DSMNI0007, which never occurs here.
     */
    public static void deleteGuessGameQuestion(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionDeletedCallback successCallback,
            final String elderUserId,
            final String questionId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteGuessGameQuestion")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderGuessGameQuestion> call = service.deleteGuessGameQuestion(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
                    @Override
                    public void onResponse(Call<DsmnElderGuessGameQuestion> call, Response<DsmnElderGuessGameQuestion> response) {
                        // The body is passed on unchecked. Retrofit gives a null body for 204 and
                        // 205 responses, so the deleted callback must accept null.
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onGuessGameQuestionDeleted(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // This consumes the error body once, as in
                                    // downloadGuessGameQuestionImage, and an IOException goes to
                                    // the "(read json string)" branch.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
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

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderGuessGameQuestion> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Fetches the detail of one guess-game question of elderUserId. On a 2xx response,
     * successCallback receives the parsed DsmnElderGuessGameQuestion. Errors follow the same codes
     * and branches as deleteGuessGameQuestion.
     */
    public static void getGuessGameQuestionDetail(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionGetDetailCallback successCallback,
            final String elderUserId,
            final String questionId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getGuessGameQuestionDetail")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderGuessGameQuestion> call = service.getGuessGameQuestionDetail(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
                    @Override
                    public void onResponse(Call<DsmnElderGuessGameQuestion> call, Response<DsmnElderGuessGameQuestion> response) {
                        // As in deleteGuessGameQuestion, the body goes to the callback as is and
                        // may be null on a 2xx response with no content.
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onGuessGameQuestionGetDetail(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // Same single read of the error body as in the other methods.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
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

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderGuessGameQuestion> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Sends a YouTube link with its category and description for elderUserId. On a 2xx response,
     * successCallback receives the DsmnElderUploadFile from the body. Here the two callbacks are
     * the last parameters, unlike the other methods in this class, so callers must keep that
     * order.
     */
    public static void uploadYouTubeLink(
            final DsmnServiceRequest request,
            final String elderUserId,
            final String categoryId,
            final String fileDesc,
            final String link,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderUploadYouTubeCallback successCallback) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadYouTubeLink")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // categoryId, fileDesc and link are copied in without checks. Gson leaves null
                // fields out of the JSON by default, so a null value is simply absent from the
                // body.
                DsmnElderUploadYouTubeReq youTubeReq = new DsmnElderUploadYouTubeReq();
                youTubeReq.setCategoryId(categoryId);
                youTubeReq.setFileDesc(fileDesc);
                youTubeReq.setLink(link);

                // Only fields marked @Expose in DsmnElderUploadYouTubeReq go into the JSON. A
                // field added without that annotation is left out of the request with no error.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                String json = gson.toJson(youTubeReq);

                // The full request JSON, including the link and description text, goes to the
                // debug log before sending.
                Logger.d(funcName + "json=" + json);

                // elderUserId goes in the call's parameters, not in the JSON. The JSON is sent as
                // the request body with type application/json and UTF-8 encoding.
                Call<DsmnElderUploadFile> call = service.uploadYouTubeLink(
                        elderUserId,
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onElderUploadYouTubeLink(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // Same single read of the error body as in the other methods.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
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

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderUploadFile> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

}
