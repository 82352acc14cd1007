/*
 * Writes an OkHttp response body to a local file on a background thread, then reports the outcome
 * on the main thread. doInBackground copies the identifiers, both callbacks and the service
 * request into a result object. It deletes any old file at the target path and streams the body
 * there in 4096-byte chunks. Any IOException becomes a DsmnException on the result, tagged with
 * the step that was running. onPostExecute calls the error callback if an exception was stored,
 * and otherwise the success callback with the saved path.
 */
package com.gartenex.dinsowmini.core.service.task;

import android.os.AsyncTask;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DsmnSaveContactProfileAsyncTask extends AsyncTask<DsmnSaveContactProfileRequest, String, DsmnSaveContactProfileResult> {

    private static final String CLASSNAME = "DsmnSaveContactProfileAsyncTask";

    @Override
    protected DsmnSaveContactProfileResult doInBackground(DsmnSaveContactProfileRequest... params) {
        // Expects exactly one request, and only params[0] is read.
        DsmnSaveContactProfileRequest request = params[0];
        DsmnSaveContactProfileResult ret = new DsmnSaveContactProfileResult();
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, "writeResponseBodyToDisk");
        String errorMessage = "";
        String errorStep = "";

        errorStep = "";
        Logger.d(methodName + "file path=" + request.getTargetFilePath());
        // These values are copied before any I/O, so onPostExecute can route either outcome from
        // the result alone.
        ret.setElderUserId(request.getElderUserId());
        ret.setContactId(request.getContactId());
        ret.setErrorCallback(request.getErrorCallback());
        ret.setSuccessCallback(request.getSuccessCallback());
        ret.setServiceRequest(request.getRequest());

        try {
            // errorStep is updated before each stage, so a failure records in the DsmnException
            // where it happened.
            errorStep = "check old file exist";
            File targetFile = new File(request.getTargetFilePath());

            //check if file exist
            if (targetFile.exists()) {
                //delete old file
                targetFile.delete();
            }

            int read = 0;
            // A 10000-byte body could arrive as reads of 4096, 4096 and 1808 bytes, followed by
            // -1.
            byte[] buffer = new byte[4096];
            // This total is used only for the log line after the copy.
            long filesize = 0;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            errorStep = "get content length";
            Logger.d(methodName + "file size=" + request.getResponseBody().contentLength());

            try {
                errorStep = "read body stream";
                filesize = 0;

                inputStream = request.getResponseBody().byteStream();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    read = inputStream.read(buffer);

                    // A return of -1 marks end of stream. An empty body breaks on the first read
                    // and leaves an empty file.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    filesize += read;
                }

                Logger.d(methodName + "total downloaded file size=" + filesize);
                errorStep = "flush stream";
                outputStream.flush();
                // The path is set only after a successful flush, so on failure profileImagePath
                // keeps its empty default.
                ret.setProfileImagePath(request.getTargetFilePath());
            } catch (IOException e) {
                // Read, write and flush failures land here. When getMessage is null or empty, the
                // fallback to toString keeps errorMessage non-empty, so the check below still sees
                // the error.
                errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
            } finally {
                // Both streams are closed even after a failure. An IOException from close escapes
                // to the outer handler.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Catches IOExceptions thrown while closing the streams. If one follows an earlier
            // failure, its message replaces the earlier one.
            errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
        }

        // An empty errorMessage means no IOException was caught.
        if (errorMessage.length() > 0) {
            ret.setException(new DsmnException(errorMessage, "DSMNI0007", methodName, errorStep));
        }

        return ret;
    }

    @Override
    protected void onPostExecute(DsmnSaveContactProfileResult result) {
        super.onPostExecute(result);

        // The branch depends only on whether doInBackground stored an exception.
        if (result.getException() != null) {
            // The status argument is fixed at HttpURLConnection.HTTP_OK and the last argument is
            // null.
            result.getErrorCallback().onCallServiceFail(
                    result.getServiceRequest().getRequestCode(),
                    result.getException().getErrorCode(),
                    result.getException().getMessage(),
                    result.getException().getTraceSource(),
                    result.getException().getTraceMessage(),
                    HttpURLConnection.HTTP_OK,
                    null);
        } else {
            // Returns the same identifiers the request carried, along with the path that was
            // written.
            result.getSuccessCallback().onDownloadContactProfileImage(
                    result.getServiceRequest().getRequestCode(),
                    result.getElderUserId(), result.getContactId(), result.getProfileImagePath());
        }
    }


}
