package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnDeletedContentFile;
import com.gartenex.dinsowmini.core.data.DsmnElderStroke;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContentFileDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetDownloadedFileCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderHealthGetStrokeCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnEldersUpdatePrivacyPasscodeCallback;
import com.gartenex.dinsowmini.core.service.elders.req.DsmnEldersUpdatePrivacyPasscodeReq;
import com.gartenex.dinsowmini.core.service.elders.res.DsmnEldersUpdatePrivacyPasscodeRes;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContentThumbnailAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContentThumbnailRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around the elders service calls.
 */
public class DsmnEldersServiceDataAccess {

    /**
     * CLASSNAME feeds createFunctionName in every method and tags the log line in
     * updatePrivacyPasscode.
     */
    private static final String CLASSNAME;

    /**
     * Fetches a downloaded content file of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     * @param option The option value passed to the service
     * @param dateTime The date time; when empty, "2099-12-31T23:59:59.999Z" is used. Dashes, colons and dots are removed before sending.
     */
    public static void getDownloadedContentFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                                final String elderUserId, final String fileId, final int option, final String dateTime) {
        // funcName is built before the try so the catch block and both async callbacks can report
        // it.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDownloadedContentFile");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderUploadFileDownloaded> callObj = api.getDownloadedContentFile(
                        elderUserId
                        , fileId
                        , option
                        , ((dateTime.length() == 0) ? "2099-12-31T23:59:59.999Z" : dateTime).replaceAll("-", "").replaceAll(":", "").replaceAll("\\.", ""));
                callObj.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        // isSuccessful is true for any code from 200 to 299, so the "not 200"
                        // messages below mean a code outside that range. A 204 or 205 response
                        // hands the success callback a null body.
                        if (response.isSuccessful()) {
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());
                        } else {
                            // Only error bodies whose content type contains "application/json", in
                            // any letter case, are parsed, so "Application/JSON; charset=utf-8"
                            // matches too. Parsing gives the callback a DsmnServiceError. A JSON
                            // syntax error or a failed read still reports DSMNI0001 with the same
                            // HTTP code, but with a null error object and a tagged message.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        // A transport failure has no HTTP response, so the status passed is 0. The
                        // text is the throwable's message followed by its stack trace; a null
                        // message is rendered as "null" by the concatenation.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                // A null client is reported as DSMNI0002 and nothing is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            // This catch covers only the synchronous setup up to enqueue; the callbacks above run
            // after this method has returned. errorCallback is null-checked only on this path;
            // every other path calls it directly, so callers must pass a non-null one.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Downloads the thumbnail image of an elder's content file and saves it in the background.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result once the file is saved
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     * @param filePath The path where the downloaded image is saved
     */
    public static void downloadContentThumbnailImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDownloadContentThumbnailImageCallback successCallback,
                                                     final String elderUserId, final String fileId, final String filePath) {
        // Unlike the other methods, the request code is folded into funcName. For example, code 7
        // gives the function name followed by "[7] ". This line sits outside the try, so a null
        // request throws straight to the caller.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadContentThumbnailImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<ResponseBody> callObj = api.downloadContentThumbnailImage(
                        elderUserId
                        , fileId);
                callObj.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body is passed on only when the Content-Length header equals the
                            // length OkHttp reports for the body; on a mismatch DSMNI0007 is
                            // reported with the HTTP code. parseLong needs the header present and
                            // decimal. A missing or non-numeric value throws NumberFormatException
                            // from this callback, which the method's try does not cover.
                            long responseBodyContentLength = Long.parseLong(response.headers().get("content-length"), 10);
                            if (responseBodyContentLength == response.body().contentLength()){
                                DsmnSaveContentThumbnailRequest saveRequest = new DsmnSaveContentThumbnailRequest();
                                saveRequest.setRequest(request);
                                saveRequest.setErrorCallback(errorCallback);
                                saveRequest.setSuccessCallback(successCallback);
                                saveRequest.setElderUserId(elderUserId);
                                saveRequest.setFileId(fileId);
                                saveRequest.setTargetFilePath(filePath);
                                // The body is neither read nor closed here; the open stream goes
                                // to the save task together with both callbacks.
                                saveRequest.setResponseBody(response.body());
                                DsmnSaveContentThumbnailAsyncTask asyncTask = new DsmnSaveContentThumbnailAsyncTask();
                                // successCallback is not invoked in this method; it travels inside
                                // saveRequest.
                                asyncTask.execute(saveRequest);
                            } else {
                                // The HTTP code is passed on even though the request itself
                                // succeeded, so callers can tell a size mismatch apart from a
                                // transport failure, which carries 0.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", funcName, "", response.code(), null);
                            }
                        } else {
                            // Same error mapping as getDownloadedContentFile: only JSON bodies are
                            // parsed, and parse or read failures still report DSMNI0001 with a
                            // null error object.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Status 0 marks that no HTTP response was received.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                // A null client is reported as DSMNI0002 and nothing is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                // Only exceptions thrown before enqueue returns reach this catch.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Fetches the detail of an uploaded content file.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     * @param uploadId The upload identifier
     */
    public static void getUploadFileDetail(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                           final String elderUserId, final String fileId, final String uploadId) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getUploadFileDetail");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderUploadFileDownloaded> callObj = api.getContentFileDetail(
                        elderUserId
                        , fileId
                        , uploadId);
                callObj.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        if (response.isSuccessful()) {
                            // Detail results reuse DsmnElderGetDownloadedFileCallback and arrive
                            // through onElderGetDownloadedFile, the same as
                            // getDownloadedContentFile.
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Deletes an uploaded content file of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     */
    public static void deleteUploadFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContentFileDeletedCallback successCallback,
                                           final String elderUserId, final String fileId) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteUploadFile");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnDeletedContentFile> callObj = api.deleteContentFile(
                        elderUserId
                        , fileId);
                callObj.enqueue(new Callback<DsmnDeletedContentFile>() {
                    @Override
                    public void onResponse(Call<DsmnDeletedContentFile> call, Response<DsmnDeletedContentFile> response) {
                        if (response.isSuccessful()) {
                            successCallback.onContentFileDeleted(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnDeletedContentFile> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Fetches the stroke result of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param fileId The second identifier passed to the service
     * @param option The option value passed to the service
     * @param dateTime The date time; when empty, the current time is used. Dashes, colons and dots are removed before sending.
     * @param updateType The update type passed to the service
     */
    public static void getHealthStrokeResult(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderHealthGetStrokeCallback successCallback,
                                                final String elderUserId, final String fileId, final int option, final String dateTime, final int updateType) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getHealthStrokeResult");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderStroke> callObj = api.getHealthStrokeResult(
                        elderUserId
                        , fileId
                        , option
                        , ((dateTime.length() == 0) ? DsmnUtility.formatDateAsISO8601(new Date()) : dateTime).replaceAll("-", "").replaceAll(":", "").replaceAll("\\.", "")
                        , updateType);
                callObj.enqueue(new Callback<DsmnElderStroke>() {
                    @Override
                    public void onResponse(Call<DsmnElderStroke> call, Response<DsmnElderStroke> response) {
                        if (response.isSuccessful()) {
                            successCallback.onElderGetStrokeCallback(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderStroke> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Updates the privacy passcode of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param passcode The new privacy passcode
     */
    public static void updatePrivacyPasscode(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnEldersUpdatePrivacyPasscodeCallback successCallback,
                                                final String elderUserId, final String passcode) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updatePrivacyPasscode");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnEldersUpdatePrivacyPasscodeReq reqBody = new DsmnEldersUpdatePrivacyPasscodeReq();
                reqBody.setPasscode(passcode);
                // This Gson instance serializes only fields annotated with @Expose, so the
                // passcode reaches the body only if the request class marks it that way.
                String jsonString = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(reqBody);
                // the request json holds the passcode, so it is not written to the log
                Logger.d(CLASSNAME, funcName, "request-json prepared");
                Call<DsmnEldersUpdatePrivacyPasscodeRes> callObj = api.updatePrivacyPasscode(
                        elderUserId
                        , RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
                callObj.enqueue(new Callback<DsmnEldersUpdatePrivacyPasscodeRes>() {
                    @Override
                    public void onResponse(Call<DsmnEldersUpdatePrivacyPasscodeRes> call, Response<DsmnEldersUpdatePrivacyPasscodeRes> response) {
                        if (response.isSuccessful()) {
                            successCallback.onElderPrivacyPasscodeChanged(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile; the passcode is not
                            // part of any error text reported here.
                            if (response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnEldersUpdatePrivacyPasscodeRes> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

}
