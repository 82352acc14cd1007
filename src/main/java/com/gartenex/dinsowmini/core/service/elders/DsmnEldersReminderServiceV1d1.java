/*
 * Calls a remote reminder service for an elder user: it creates and updates reminders from a
 * general reminder, uploads audio or video alert media, and downloads a reminder's file or
 * thumbnail into local storage. Each public method follows the same path: it builds a Retrofit
 * client through DsmnServiceHelper, creates the DsmnEldersReminderServiceApiV1d1 proxy, builds the
 * request and enqueues it. Results therefore arrive later, through a success callback or the
 * shared error callback, and each report carries the caller's request code. Two StringBuilders per
 * call record the stage reached and are captured by the asynchronous callbacks, so a failure
 * report states where the call had got to. Uploads use the long-request client and clear the
 * elder's temp upload files once the call ends; downloads check the local directory first and pass
 * a length-checked response body to DsmnSaveElderReminderFileAsyncTask for writing.
 */
package com.gartenex.dinsowmini.core.service.elders;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileDownloadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileUploadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderCreatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.req.DsmnEldersReminderCreationDataV1d1Req;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderReminderFileAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderReminderFileRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds no instance state. Each static method builds its own client, request data and trace
 * builders for every call, so concurrent calls share nothing here. Every method returns void, and
 * results come back only through the callbacks passed in.
 */
public class DsmnEldersReminderServiceV1d1 {

    /**
     * Prefix for funcName. Each method combines it with its own name and passes the result into
     * log lines and error reports, so a report can be traced back to the method that raised it.
     */
    private static final String CLASSNAME = "DsmnEldersReminderServiceV1d1";

    /**
     * Sends a new reminder for elderUserId, built from generalReminder, and passes the server's
     * parsed reply to successCallback. The request supplies the settings used to build the client
     * and the request code that is echoed in every callback. Any failure reaches apiErrorCallback
     * with a code, a message, funcName, a stage trace and an HTTP status, which is 0 when no
     * response exists.
     */
    public static void createReminder(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnReminderCreatedCallback successCallback,
                                      String elderUserId, DsmnGeneralReminder generalReminder) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "createReminder");
        // step and substep are captured by the anonymous callback below, so a report made after
        // this method has returned still shows the last stage set. That is normally "call service"
        // with "call enqueue method".
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // This try covers only the synchronous setup. Exceptions thrown later inside the enqueued
        // callback are not caught here, because the callback runs after createReminder has
        // returned.
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            //build retrofit client instance
            Retrofit retrofitInstance = DsmnServiceHelper.createRetrofit(request);
            // A null client is reported as DSMNI0002 with status 0, and no network call is made.
            if (retrofitInstance != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // Retrofit generates the proxy at run time from the declarations of the interface.
                final DsmnEldersReminderServiceApiV1d1 serviceApi = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Copies the listed reminder fields one to one into the request object. A field of
                // generalReminder that is not copied here is not sent. A null generalReminder
                // throws at the first getter and ends in the outer catch as DSMNI0004.
                DsmnEldersReminderCreationDataV1d1Req reqData = new DsmnEldersReminderCreationDataV1d1Req();
                reqData.setReminderText(generalReminder.getReminderText());
                reqData.setReminderTime(generalReminder.getReminderTime());
                reqData.setReminderDt(generalReminder.getReminderDt());
                reqData.setRepeat(generalReminder.getRepeat());
                reqData.setSound(generalReminder.getSound());
                reqData.setAlertMediaType(generalReminder.getAlertMediaType());
                reqData.setUploadedCategoryId(generalReminder.getUploadedCategoryId());
                reqData.setUploadedFileId(generalReminder.getUploadedFileId());
                reqData.setAlertMediaFileType(generalReminder.getAlertMediaFileType());
                reqData.setIsImportance(generalReminder.getIsImportance());
                // excludeFieldsWithoutExposeAnnotation makes Gson write only the fields of the
                // request class that are marked with @Expose. A new field added to the request
                // class without that annotation is silently left out of the JSON.
                String json = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().toJson(reqData);
                // The full request JSON, including the reminder text, is written to the debug log.
                Logger.d(funcName + "json=" + json);
                // The body is sent as UTF-8 JSON text. elderUserId travels as a separate argument
                // of the API method, not inside the JSON.
                Call<DsmnElderReminders> serviceApiCall = serviceApi.createReminder(elderUserId, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once. The outcome arrives later through exactly one of the
                // two callback methods below.
                serviceApiCall.enqueue(new Callback<DsmnElderReminders>() {
                    @Override
                    public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
                        // isSuccessful accepts any status from 200 to 299, not only 200. The
                        // parsed body is passed unchanged to the success callback together with
                        // the request code.
                        if (response.isSuccessful()) {
                            successCallback.onReminderCreated(request.getRequestCode(), response.body());
                        } else {
                            // Error bodies are parsed only when their content type contains
                            // application/json after lower-casing. For example, "Application/JSON;
                            // charset=UTF-8" is accepted, while "text/html" or a missing content
                            // type leads to the "body is not json" report. Every branch passes on
                            // the HTTP status.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body, which can be consumed
                                    // only once. A read failure takes the IOException branch and
                                    // malformed JSON takes the JsonSyntaxException branch; both
                                    // report a null error object. An empty body makes Gson return
                                    // null, yet it still goes through this first report.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException je) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ie) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
                        // Transport failures, such as a refused connection or a timeout, are
                        // reported as DSMNI0003 with status 0. The message joins the throwable's
                        // message with its stack trace text, and a null message shows up as the
                        // text "null".
                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else { //create retrofit instance fail
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Setup exceptions are reported as DSMNI0004, with the exception message and status 0.
            // If apiErrorCallback is null, the failure is dropped without any report.
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends the fields of generalReminder as the new values of an existing reminder of
     * elderUserId, using the same request class and JSON form as creation. The server's parsed
     * reply goes to successCallback, and failures are mapped exactly as in createReminder.
     */
    public static void updateReminder(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnReminderUpdatedCallback successCallback,
                                      String elderUserId, DsmnGeneralReminder generalReminder) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateReminder");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            //build retrofit client instance
            Retrofit retrofitInstance = DsmnServiceHelper.createRetrofit(request);
            if (retrofitInstance != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                final DsmnEldersReminderServiceApiV1d1 serviceApi = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The body is built the same way as for creation. The reminder to change is chosen
                // by the id passed to the API method below, not by any field set here.
                DsmnEldersReminderCreationDataV1d1Req reqData = new DsmnEldersReminderCreationDataV1d1Req();
                reqData.setReminderDt(generalReminder.getReminderDt());
                reqData.setReminderText(generalReminder.getReminderText());
                reqData.setReminderTime(generalReminder.getReminderTime());
                reqData.setRepeat(generalReminder.getRepeat());
                reqData.setRepeat(generalReminder.getRepeat());
                reqData.setSound(generalReminder.getSound());
                reqData.setAlertMediaType(generalReminder.getAlertMediaType());
                reqData.setUploadedCategoryId(generalReminder.getUploadedCategoryId());
                reqData.setUploadedFileId(generalReminder.getUploadedFileId());
                reqData.setAlertMediaFileType(generalReminder.getAlertMediaFileType());
                reqData.setIsImportance(generalReminder.getIsImportance());
                // Only fields marked @Expose are written; the JSON is logged at debug level before
                // it is sent.
                String json = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().toJson(reqData);
                Logger.d(funcName + "json=" + json);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                // The reminder id is read from generalReminder when the call is built. elderUserId
                // and that id select the target, and the JSON body carries the new values.
                Call<DsmnElderReminders> serviceApiCall = serviceApi.updateReminder(elderUserId, generalReminder.getReminderId(), requestBody);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                serviceApiCall.enqueue(new Callback<DsmnElderReminders>() {
                    @Override
                    public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
                        if (response.isSuccessful()) {
                            // Any 2xx reply goes to onReminderUpdated. Other statuses fall through
                            // to the same error mapping as creation: a JSON error body becomes a
                            // DsmnServiceError, and every other case reports a null error object.
                            successCallback.onReminderUpdated(request.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException je) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ie) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
                        // A network-level failure after enqueue gives DSMNI0003 with status 0, and
                        // the trace still names the last stage set before enqueue.
                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else { //create retrofit instance fail
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Setup exceptions become DSMNI0004. Nothing is reported when apiErrorCallback is
            // null.
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Copies the content at uri into a temporary file for elderUserId, then sends it as a
     * multipart upload with the media duration. This uses the long-request Retrofit client, because
     * the upload may take longer than a normal call.
     */
    public static void uploadAudioFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnElderReminderFileUploadedCallback successCallback,
                                      String elderUserId, String reminderId, Uri uri, int mediaDuration) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadAudioFile");
        StringBuilder step = new StringBuilder();
        // step and substep are shared with the upload callback, so a late failure report shows the
        // last stage reached during setup.
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            //build retrofit client instance for long request
            Retrofit retrofitInstance = DsmnServiceHelper.createRetrofitForLongRequest(request);
            // If the long-request client cannot be built, DSMNI0002 is reported before any file is
            // read or copied.
            if (retrofitInstance != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersReminderServiceApiV1d1 service = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                // The provider's MIME type for uri is used only to choose an extension when the
                // display name has none, and for logging.
                String mimeType = request.getContext().getContentResolver().getType(uri);
                // The display name and size come from the first row of the query result only. The
                // finally block closes the cursor even when reading fails, and such a failure
                // reaches the outer catch as DSMNI0004.
                Cursor cursor = request.getContext().getContentResolver().query(uri, null, null, null, null);
                String fileName;
                long fileSize;
                try {
                    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    fileName = cursor.getString(nameIndex);
                    fileSize = cursor.getLong(sizeIndex);
                } finally {
                    cursor.close();
                }
                // fileSize is only logged. The upload length comes from the copied temp file.
                Logger.d(funcName + "file name=" + fileName + ", size=" + fileSize + ", mime type=" + mimeType);
                // A name with no dot gets an extension derived from the MIME type. For example,
                // "memo.m4a" is kept as it is, while "memo" gets the helper's extension appended.
                // The resulting name goes both to the temp file helper and into the upload.
                if (fileName.lastIndexOf(".") < 0) {
                    String fileExt = DsmnUtility.getAudioFileExtensionFromMimeType(mimeType);
                    Logger.d(funcName + "file extension=" + fileExt);
                    fileName += fileExt;
                }
                // ready becomes false if copying into the temp file fails in either branch. In
                // that case nothing is uploaded and DSMNI0002 is reported instead.
                boolean ready = true;
                // The temp file is created for elderUserId. The upload callbacks and the catch
                // blocks later call deleteTempFileForUpload with the same id.
                File destFile = DsmnUtility.createTempFileForUpload(request.getContext(), elderUserId, fileName, true);
                String scheme = uri.getScheme();
                InputStream is = null;
                FileInputStream fis = null;
                FileOutputStream fos = null;
                // content URIs are read through openInputStream; any other scheme goes through a
                // read-only file descriptor. The scheme is lower-cased first, so "CONTENT" also
                // matches. A URI with no scheme throws here and ends in the outer catch.
                if (scheme.toLowerCase().equals("content")) {
                    // These flags record which streams are open and not yet closed, so the finally
                    // block closes only those. Each flag is cleared right after the normal close,
                    // so no stream is closed twice.
                    boolean isReadyInputStream = false;
                    boolean isReadyOutputStream = false;
                    try {
                        is = request.getContext().getContentResolver().openInputStream(uri);
                        isReadyInputStream = true;
                        fos = new FileOutputStream(destFile);
                        isReadyOutputStream = true;
                        int nRead;
                        byte[] data = new byte[1024];
                        nRead = 0;
                        // Copies in chunks of up to 1024 bytes until read returns -1. For a
                        // 2500-byte source the reads might return 1024, 1024 and 452 bytes, then
                        // -1, and only positive counts are written.
                        while (nRead != -1) {
                            nRead = is.read(data);
                            if (nRead > 0) {
                                fos.write(data, 0, nRead);
                            }
                        }
                        is.close();
                        isReadyInputStream = false;
                        fos.close();
                        isReadyOutputStream = false;
                    } catch (IOException ie) {
                        Logger.e(funcName + "create temp file for upload fail.", ie);
                        ready = false;
                    } catch (Exception e) {
                        Logger.e(funcName + "create temp file for upload fail.", e);
                        ready = false;
                    } finally {
                        // Closes any stream left open after an exception. Errors from close are
                        // ignored, because the outcome of the copy is already held in ready.
                        if (isReadyInputStream) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                //DO NOTHING
                            }
                        }
                        if (isReadyOutputStream) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                //DO NOTHING
                            }
                        }
                    }
                } else {
                    // Performs the same copy as the content branch, but reads through a
                    // FileInputStream built on a ParcelFileDescriptor opened in read mode. The
                    // descriptor is closed separately in finally, after the streams.
                    int nRead;
                    boolean isReadyInputStream = false;
                    boolean isReadyOutputStream = false;
                    ParcelFileDescriptor fileDescriptor = null;
                    try {
                        // If openFileDescriptor throws, no stream exists yet. Both flags stay
                        // false, and only the descriptor null check runs in finally.
                        fileDescriptor = request.getContext().getContentResolver().openFileDescriptor(uri, "r");
                        FileDescriptor fd = fileDescriptor.getFileDescriptor();
                        fis = new FileInputStream(fd);
                        isReadyInputStream = true;
                        fos = new FileOutputStream(destFile);
                        isReadyOutputStream = true;
                        byte[] data = new byte[1024];
                        nRead = 0;
                        while (nRead != -1) {
                            nRead = fis.read(data);
                            if (nRead > 0) {
                                fos.write(data, 0, nRead);
                            }
                        }
                        fis.close();
                        isReadyInputStream = false;
                        fos.close();
                        isReadyOutputStream = false;
                    } catch (IOException ie) {
                        Logger.e(funcName + "create temp file for upload fail.", ie);
                        ready = false;
                    } catch (Exception e) {
                        Logger.e(funcName + "create temp file for upload fail.", e);
                        ready = false;
                    } finally {
                        if (isReadyInputStream) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                //DO NOTHING
                            }
                        }
                        if (isReadyOutputStream) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                //DO NOTHING
                            }
                        }
                        // The descriptor is non-null only if opening succeeded, and it is closed
                        // even when the copy failed part way through.
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e) {
                                //DO NOTHING
                            }
                        }
                    }
                }
                // The upload is built only after a complete copy, and the temp file, not uri,
                // supplies the bytes.
                if (ready) {
                    try {
                        // The file is sent as the multipart part named "file", with fileName as
                        // its file name and the content of the temp file as its bytes.
                        MultipartBody.Part body  =  MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), destFile));
                        // The duration is sent as decimal text; for example, mediaDuration 12 is sent
                        // as "12".
                        RequestBody durationPart = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(mediaDuration));
                        DsmnUtility.clearAndAppendString(substep, "create service api call object");
                        // elderUserId and reminderId select the reminder, and the duration part
                        // travels in the same multipart request as the file.
                        retrofit2.Call<DsmnElderReminders> serviceApiCall = service.uploadAudio(elderUserId, reminderId, durationPart, body);
                        DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                        serviceApiCall.enqueue(new Callback<DsmnElderReminders>() {
                            @Override
                            public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
                                // The temp file is deleted before either callback is notified,
                                // whatever the status. A success or error handler therefore cannot
                                // rely on it still existing.
                                DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                                if (response.isSuccessful()) {
                                    successCallback.onReminderFileUploaded(request.getRequestCode(), response.body());
                                } else { //response fail
                                    if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();
                                        try {
                                            DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                        } catch (JsonSyntaxException je) {
                                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                        } catch (IOException ie) {
                                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                        }
                                    } else {
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
                                // On a transport failure the temp file is also removed before the
                                // DSMNI0003 report.
                                DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                            }
                        });
                    } catch (Exception e) {
                        // Failures while building the parts or enqueuing delete the temp file and
                        // report DSMNI0004. The delete still happens when apiErrorCallback is
                        // null.
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        if (apiErrorCallback != null) {
                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                        }
                    }
                } else {
                    // Reached only when the copy failed. It is reported as DSMNI0002 with status
                    // 0, and no request is sent.
                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "Create temp file for upload fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                }
            } else { //create retrofit instance fail
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Any setup exception, including one raised before the copy started, calls
            // deleteTempFileForUpload for elderUserId before DSMNI0004 is reported.
            DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Uploads videoFile as it is. uri is read only for the display name, size and MIME type, so
     * the name sent to the server can differ from videoFile's own name. thumbnailWidth and thumbnailHeight go as extra
     * text parts next to the duration.
     */
    public static void uploadVideoFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnElderReminderFileUploadedCallback successCallback,
                                       String elderUserId, String reminderId, Uri uri, File videoFile, int mediaDuration, int thumbnailWidth, int thumbnailHeight) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadVideoFile");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // As in the audio upload, only the synchronous setup is inside this try; the callbacks run
        // later.
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            //build retrofit client instance for long request
            Retrofit retrofitInstance = DsmnServiceHelper.createRetrofitForLongRequest(request);
            // Uses the same long-request client as audio uploads. A null client is reported as
            // DSMNI0002 before uri is read.
            if (retrofitInstance != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersReminderServiceApiV1d1 service = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                // The MIME type and the cursor values describe uri, not videoFile. They decide
                // only the upload file name, and the size is used only for logging.
                String mimeType = request.getContext().getContentResolver().getType(uri);
                Cursor cursor = request.getContext().getContentResolver().query(uri, null, null, null, null);
                String fileName;
                long fileSize;
                try {
                    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    fileName = cursor.getString(nameIndex);
                    fileSize = cursor.getLong(sizeIndex);
                } finally {
                    cursor.close();
                }
                Logger.d(funcName + "file scheme=" + uri.getScheme());
                Logger.d(funcName + "file name=" + fileName + ", size=" + fileSize + ", mime type=" + mimeType);
                // A display name without a dot gets the extension the video helper returns for the
                // MIME type, so "clip.mp4" stays as it is.
                if (fileName.lastIndexOf(".") < 0) {
                    String fileExt = DsmnUtility.getVideoFileExtensionFromMimeType(mimeType);
                    Logger.d(funcName + "file extension=" + fileExt);
                    fileName += fileExt;
                }
                Logger.d(funcName + "create request body.");
                // The bytes come directly from videoFile with no copy. OkHttp reads a file body
                // when it writes the request, so videoFile must exist and stay readable until the
                // upload has been sent.
                MultipartBody.Part body  =  MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), videoFile));
                RequestBody durationPart = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(mediaDuration));
                // thumbnailWidth and thumbnailHeight are sent as decimal text; for example, width 2 with height 5 sends
                // "2" and "5" as the thumbnail width and height parts.
                RequestBody thumbnailWidthPart = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(thumbnailWidth));
                RequestBody thumbnailHeightPart = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(thumbnailHeight));
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The call carries four parts: duration, thumbnail width, thumbnail height and the
                // file. elderUserId and reminderId select the reminder.
                retrofit2.Call<DsmnElderReminders> serviceApiCall = service.uploadVideo(elderUserId, reminderId, durationPart, thumbnailWidthPart, thumbnailHeightPart, body);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                serviceApiCall.enqueue(new Callback<DsmnElderReminders>() {
                    @Override
                    public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
                        // Each outcome first calls deleteTempFileForUpload for elderUserId and
                        // only then reports, following the same order as the audio upload.
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        if (response.isSuccessful()) {
                            // Any 2xx reply goes to onReminderFileUploaded with the parsed body.
                            // Other statuses are mapped to DSMNI0001 in the same way as the other
                            // calls.
                            successCallback.onReminderFileUploaded(request.getRequestCode(), response.body());
                        } else { //response fail
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException je) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ie) {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
                        // A transport failure also clears the temp upload files for elderUserId
                        // before DSMNI0003 is reported with status 0.
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else { //create retrofit instance fail
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // The delete runs before the null check, so it happens even when no error can be
            // reported.
            DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Fetches the file attached to reminderId for elderUserId. When the reply's length checks out,
     * it passes the open body, both callbacks and the target path to
     * DsmnSaveElderReminderFileAsyncTask, which writes the file under the elder's local reminder
     * directory.
     */
    public static void downloadFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnElderReminderFileDownloadedCallback successCallback,
                                   String elderUserId, String reminderId, String filePath) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadFile");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // The target path joins the local reminder directory and filePath; for example, directory
        // "D" and filePath "alarm.mp3" give "D/alarm.mp3" where the separator is a slash. These
        // lines run before the try, so an exception here reaches the caller rather than
        // apiErrorCallback.
        String localElderReminderDir = DsmnUtility.getLocalElderReminderDirPath(request.getContext(), elderUserId);
        String targetFilePath = localElderReminderDir + File.separator + filePath;
        try {
            //check destination file directory exist
            if (DsmnUtility.checkDirectoryExist(localElderReminderDir)) {
                // Runs only when the directory check passed. Otherwise DSMNI0004 is reported
                // below, with no network call.
                DsmnUtility.clearAndAppendString(step, "create retrofit");
                //build retrofit client instance
                Retrofit retrofitInstance = DsmnServiceHelper.createRetrofit(request);
                if (retrofitInstance != null) {
                    DsmnUtility.clearAndAppendString(step, "call service");
                    DsmnUtility.clearAndAppendString(substep, "create service api object");
                    final DsmnEldersReminderServiceApiV1d1 serviceApi = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                    DsmnUtility.clearAndAppendString(substep, "create service api call object");
                    // The reply is requested as a raw ResponseBody, so the file bytes are not
                    // converted into an object.
                    retrofit2.Call<ResponseBody> serviceApiCall = serviceApi.downloadFile(elderUserId, reminderId);
                    DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                    serviceApiCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                // The header lookup in OkHttp ignores case. A missing header
                                // leaves contentLength at -1.
                                String contentLengthString = response.headers().get("content-length");
                                long contentLength = contentLengthString != null ? Long.parseLong(contentLengthString, 10) : -1;
                                // The body is saved only when the header exists and equals the
                                // body's own length. A header of "2048" with a body length of 2048
                                // starts the save. A missing header is rejected as DSMNI0007 even
                                // when the body is complete, and so is a body of unknown length,
                                // which reports -1.
                                if (contentLengthString != null && contentLength == response.body().contentLength()) {
                                    DsmnUtility.clearAndAppendString(substep, "write response body to disk");
                                    // The save request carries everything the task needs to finish
                                    // without this method: the original request, both callbacks,
                                    // the ids, the target path and the open body.
                                    DsmnSaveElderReminderFileRequest saveReq = new DsmnSaveElderReminderFileRequest();
                                    saveReq.setRequest(request);
                                    saveReq.setErrorCallback(apiErrorCallback);
                                    saveReq.setSuccessCallback(successCallback);
                                    saveReq.setElderUserId(elderUserId);
                                    saveReq.setReminderId(reminderId);
                                    saveReq.setTargetFilePath(targetFilePath);
                                    // The body is left open here so that the task can read it.
                                    saveReq.setResponseBody(response.body());
                                    DsmnSaveElderReminderFileAsyncTask task = new DsmnSaveElderReminderFileAsyncTask();
                                    // execute starts the AsyncTask and this callback returns
                                    // without waiting. Nothing after this line reports success,
                                    // because the callbacks were handed over to the task.
                                    task.execute(saveReq);
                                } else { //content length not same
                                    // Closing the unread body before reporting releases the
                                    // connection it holds. The report uses the real HTTP status
                                    // even though the status was a success.
                                    response.body().close();
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else { //response not success
                                // Non-success replies follow the same mapping as the other calls:
                                // a JSON error body becomes a DsmnServiceError, and other cases
                                // report a null error object, always with the HTTP status.
                                if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    try {
                                        DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                    } catch (JsonSyntaxException je) {
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                    } catch (IOException ie) {
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                    }
                                } else {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure gives DSMNI0003 with status 0. Nothing has been
                            // written to disk at this point.
                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                        }
                    });
                } else { //create retrofit instance fail
                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                }
            } else {
                // The local directory could not be confirmed, so the download is never started.
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", "Check local directory for save file fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Setup exceptions become DSMNI0004 and are dropped when apiErrorCallback is null.
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Works the same way as downloadFile but requests the thumbnail of reminderId. It saves the
     * thumbnail under filePath in the same local reminder directory, with the same save task and
     * callbacks.
     */
    public static void downloadThumbnail(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback apiErrorCallback, final DsmnElderReminderFileDownloadedCallback successCallback,
                                   String elderUserId, String reminderId, String filePath) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadThumbnail");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // As in downloadFile, these two lines run before the try, so their exceptions are not
        // reported through apiErrorCallback.
        String localElderReminderDir = DsmnUtility.getLocalElderReminderDirPath(request.getContext(), elderUserId);
        String targetFilePath = localElderReminderDir + File.separator + filePath;
        try {
            //check destination file directory exist
            if (DsmnUtility.checkDirectoryExist(localElderReminderDir)) {
                DsmnUtility.clearAndAppendString(step, "create retrofit");
                //build retrofit client instance
                Retrofit retrofitInstance = DsmnServiceHelper.createRetrofit(request);
                if (retrofitInstance != null) {
                    DsmnUtility.clearAndAppendString(step, "call service");
                    DsmnUtility.clearAndAppendString(substep, "create service api object");
                    final DsmnEldersReminderServiceApiV1d1 serviceApi = retrofitInstance.create(DsmnEldersReminderServiceApiV1d1.class);
                    DsmnUtility.clearAndAppendString(substep, "create service api call object");
                    // Only this API call differs from downloadFile. The length check and the
                    // hand-off to the save task below are the same.
                    retrofit2.Call<ResponseBody> serviceApiCall = serviceApi.downloadThumbnail(elderUserId, reminderId);
                    DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                    serviceApiCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                String contentLengthString = response.headers().get("content-length");
                                long contentLength = contentLengthString != null ? Long.parseLong(contentLengthString, 10) : -1;
                                // The body length is read once and compared with the header. The
                                // header value is logged first, so the log of a DSMNI0007 report
                                // shows what the server declared.
                                long currentLength = response.body().contentLength();
                                Logger.d("header content length=" + contentLengthString);
                                // As in downloadFile, the body is saved only when the header
                                // exists and matches it exactly; a missing header or a body of
                                // unknown length is rejected.
                                if (contentLengthString != null && contentLength == currentLength) {
                                    DsmnUtility.clearAndAppendString(substep, "write response body to disk");
                                    DsmnSaveElderReminderFileRequest saveReq = new DsmnSaveElderReminderFileRequest();
                                    saveReq.setRequest(request);
                                    saveReq.setErrorCallback(apiErrorCallback);
                                    saveReq.setSuccessCallback(successCallback);
                                    saveReq.setElderUserId(elderUserId);
                                    saveReq.setReminderId(reminderId);
                                    saveReq.setTargetFilePath(targetFilePath);
                                    // The open body goes to the task together with both callbacks,
                                    // and success is reported from the task's side, not from this
                                    // callback.
                                    saveReq.setResponseBody(response.body());
                                    DsmnSaveElderReminderFileAsyncTask task = new DsmnSaveElderReminderFileAsyncTask();
                                    task.execute(saveReq);
                                } else { //content length not same
                                    // Closes the unread body before the mismatch is reported as
                                    // DSMNI0007 with the HTTP status.
                                    response.body().close();
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else { //response not success
                                // The error body is parsed as a DsmnServiceError only when its
                                // content type contains application/json; otherwise a null error
                                // object is reported.
                                if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    try {
                                        DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                    } catch (JsonSyntaxException je) {
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                    } catch (IOException ie) {
                                        apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                    }
                                } else {
                                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure is reported as DSMNI0003 with status 0, and no
                            // save task is started.
                            apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                        }
                    });
                } else { //create retrofit instance fail
                    apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                }
            } else {
                // The local directory check failed, so neither the client nor the request is
                // created.
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", "Check local directory for save file fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Setup exceptions become DSMNI0004. Nothing is reported if apiErrorCallback is null.
            if (apiErrorCallback != null) {
                apiErrorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

}
