/*
 * Saves a downloaded content thumbnail by writing an OkHttp response body to a local file off the
 * main thread, then reports the outcome on the main thread. doInBackground copies the elder user
 * id, file id, callbacks and service request into a result object. It removes any existing file at
 * the target path and streams the body into it in 4096-byte chunks. An IOException is recorded as
 * a DsmnException along with the current step. onPostExecute calls the error callback in that
 * case, and otherwise the thumbnail success callback with the written path.
 */
package com.gartenex.dinsowmini.core.service.task;

import android.os.AsyncTask;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DsmnSaveContentThumbnailAsyncTask extends AsyncTask<DsmnSaveContentThumbnailRequest, String, DsmnSaveContentThumbnailResult> {

    private static final String CLASSNAME = "DsmnSaveContentThumbnailAsyncTask";

    @Override
    protected DsmnSaveContentThumbnailResult doInBackground(DsmnSaveContentThumbnailRequest... params) {
        // Only the first request in params is used.
        DsmnSaveContentThumbnailRequest request = params[0];
        DsmnSaveContentThumbnailResult ret = new DsmnSaveContentThumbnailResult();
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, "writeResponseBodyToDisk");
        String errorMessage = "";
        String errorStep = "";

        errorStep = "";
        // Filled in before the download so that both callback paths have their arguments even if
        // writing fails.
        ret.setElderUserId(request.getElderUserId());
        ret.setFileId(request.getFileId());
        ret.setErrorCallback(request.getErrorCallback());
        ret.setSuccessCallback(request.getSuccessCallback());
        ret.setServiceRequest(request.getRequest());

        try {
            // Each stage sets errorStep first, so the DsmnException records which stage failed.
            errorStep = "check old file exist";
            File targetFile = new File(request.getTargetFilePath());

            //check if file exist
            if (targetFile.exists()) {
                //delete old file
                targetFile.delete();
            }

            int read = 0;
            // The copy moves at most 4096 bytes per pass. A 5000-byte body could take reads of
            // 4096 and 904, then -1.
            byte[] buffer = new byte[4096];
            InputStream inputStream = null;
            OutputStream outputStream = null;

            errorStep = "get content length";
            request.getResponseBody().contentLength();

            try {
                errorStep = "read body stream";

                inputStream = request.getResponseBody().byteStream();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    read = inputStream.read(buffer);

                    // End of stream. An empty body still leaves an empty file at the target path.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                errorStep = "flush stream";
                outputStream.flush();
                // Reached only after the copy and flush succeed, so targetFilePath stays empty on
                // failure.
                ret.setTargetFilePath(request.getTargetFilePath());
            } catch (IOException e) {
                // When the message is missing or empty, the toString fallback includes the class
                // name, which keeps errorMessage non-empty.
                errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
            } finally {
                // The finally block runs after success or failure. An IOException from close
                // escapes to the outer catch.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Handles IOExceptions from closing the streams. This can overwrite a message recorded
            // by the inner catch.
            errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
        }

        // A non-empty message is the only signal of failure passed to onPostExecute.
        if (errorMessage.length() > 0) {
            ret.setException(new DsmnException(errorMessage, "DSMNI0007", methodName, errorStep));
        }

        return ret;
    }

    @Override
    protected void onPostExecute(DsmnSaveContentThumbnailResult result) {
        super.onPostExecute(result);

        // Runs on the main thread. The stored exception decides which callback fires.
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
            // Hands back the echoed ids and the file path written in doInBackground.
            result.getSuccessCallback().onContentThumbnailImageDownloaded(
                    result.getServiceRequest().getRequestCode(),
                    result.getElderUserId(), result.getFileId(), result.getTargetFilePath());
        }
    }


}
