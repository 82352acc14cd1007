/*
 * Writes an already-received HTTP response body to a local file on a background thread, then
 * reports back on the main thread through one of two callbacks carried in the request.
 * doInBackground copies the identifiers, callbacks and service request into a
 * DsmnSaveDrugImageResult, streams the body to disk, and records any I/O failure on that result as
 * a DsmnException. onPostExecute reads only the result: a set exception selects the error
 * callback, otherwise the success callback receives the saved path.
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

public class DsmnSaveDrugImageAsyncTask extends AsyncTask<DsmnSaveDrugImageRequest, String, DsmnSaveDrugImageResult> {

    private static final String CLASSNAME = "DsmnSaveDrugImageAsyncTask";


    @Override
    protected DsmnSaveDrugImageResult doInBackground(DsmnSaveDrugImageRequest... params) {
        // Only the first request is used, so execute must be given at least one.
        DsmnSaveDrugImageRequest request = params[0];
        DsmnSaveDrugImageResult result = new DsmnSaveDrugImageResult();
        // This label prefixes the log lines and becomes the method name of any DsmnException
        // raised below.
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, "writeResponseBodyToDisk");
        DsmnException exception = null;

        Logger.d(methodName + "file path=" + request.getTargetFilePath());

        // These values are copied before any I/O so that onPostExecute can still reach the
        // callbacks and identifiers when writing fails.
        result.setElderUserId(request.getElderUserId());
        result.setDrugId(request.getDrugId());
        result.setErrorCallback(request.getErrorCallback());
        result.setSuccessCallback(request.getSuccessCallback());
        result.setServiceRequest(request.getRequest());

        // An empty errorMessage means no failure. errorSource always names the last step begun, so
        // a failure is tagged with the step it happened in.
        String errorMessage = "";
        String errorSource = "";
        try {
            File targetFile = new File(request.getTargetFilePath());
            errorSource = "check old file exist";

            if (targetFile.exists()) {
                targetFile.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                errorSource = "get content length";
                // The content length is only logged. OkHttp reports -1 when it is unknown, and the
                // copy loop does not depend on it.
                long fileSize = request.getResponseBody().contentLength();

                Logger.d(methodName + "file size=" + fileSize);
                long fileSizeDownloaded = 0;

                errorSource = "read body stream";
                inputStream = request.getResponseBody().byteStream();
                outputStream = new FileOutputStream(targetFile);

                // The body is copied in 4096-byte chunks until read returns -1. Writing only the
                // bytes actually read keeps stale buffer data out of the file; for example, a
                // 10000-byte body is written as 4096 + 4096 + 1808.
                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                }

                Logger.d(methodName + "total downloaded file size=" + fileSizeDownloaded);

                errorSource = "flush stream";
                outputStream.flush();

                // The path is set only after a full copy and flush, so it stays empty on any
                // failure.
                result.setDrugImagePath(request.getTargetFilePath());
            } catch (IOException e) {
                // This falls back to toString when the message is null or empty, so a caught
                // failure always leaves a non-empty errorMessage. A bare IOException, for example,
                // gives "java.io.IOException".
                errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            errorMessage = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
        }

        // Any recorded message becomes a DSMNI0007 exception, and onPostExecute tests for that
        // exception to choose the error path.
        if (errorMessage.length() > 0) {
            exception = new DsmnException(errorMessage, "DSMNI0007", methodName, errorSource);
            result.setException(exception);
        }

        return result;

    }

    @Override
    protected void onPostExecute(DsmnSaveDrugImageResult result) {
        super.onPostExecute(result);

        // This runs on the main thread. The service request and both callbacks must have been set
        // on the request, because each one is dereferenced here. The error call passes HTTP_OK as
        // the status, with a null last argument.
        if (result.getException() != null) {
            result.getErrorCallback().onCallServiceFail(
                    result.getServiceRequest().getRequestCode(),
                    result.getException().getErrorCode(),
                    result.getException().getMessage(),
                    result.getException().getTraceSource(),
                    result.getException().getTraceMessage(),
                    HttpURLConnection.HTTP_OK, null);
        } else {
            result.getSuccessCallback().onDownloadDrugImage(result.getServiceRequest().getRequestCode(),
                    result.getElderUserId(),
                    result.getDrugId(),
                    result.getDrugImagePath());
        }
    }
}
