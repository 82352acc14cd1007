/*
 * Saves a downloaded HTTP response body holding a guess-game question image to a file on disk off
 * the main thread, then reports the outcome on the main thread. doInBackground takes the request,
 * copies its elder and question ids, callbacks and service request into a fresh result, deletes
 * any file already at the target path and streams the body into a new one. Any IOException along
 * the way becomes a DsmnException on the result. onPostExecute calls the error callback when that
 * exception is set, and onGuessGameQuestionImageDownloaded otherwise.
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

public class DsmnSaveGuessGameQuestionImageAsyncTask extends AsyncTask<DsmnSaveGuessGameQuestionImageRequest, String, DsmnSaveGuessGameQuestionImageResult> {

    private static final String CLASSNAME = "DsmnSaveGuessGameQuestionImageAsyncTask";


    @Override
    protected DsmnSaveGuessGameQuestionImageResult doInBackground(DsmnSaveGuessGameQuestionImageRequest... params) {

        String functionName = "";

        // Only the first request is read; extra arguments are ignored.
        DsmnSaveGuessGameQuestionImageRequest request = params[0];
        DsmnSaveGuessGameQuestionImageResult response = new DsmnSaveGuessGameQuestionImageResult();

        functionName = DsmnUtility.createFunctionName(CLASSNAME, "writeResponseBodyToDisk");
        Logger.d(functionName + "file path=" + request.getTargetFilePath());

        // Copied here because onPostExecute sees only the returned result.
        response.setElderUserId(request.getElderUserId());
        response.setQuestionId(request.getQuestionId());
        response.setErrorCallback(request.getErrorCallback());
        response.setSuccessCallback(request.getSuccessCallback());
        response.setServiceRequest(request.getRequest());

        // errStep names the last step entered and goes into the exception. A non-empty errMsg, set
        // only by a caught IOException, is what marks the save as failed.
        String errStep = "";
        String errMsg = "";

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // check old file exists
            errStep = "check old file exist";
            File oldFile = new File(request.getTargetFilePath());
            if (oldFile.exists()) {
                oldFile.delete();
            }

            try {
                byte[] buffer = new byte[4096];

                int read;

                errStep = "get content length";
                // This value is only logged; OkHttp gives -1 when the length is unknown.
                long fileSize = request.getResponseBody().contentLength();
                Logger.d(functionName + "file size=" + fileSize);
                long fileSizeDownloaded = 0;

                errStep = "read body stream";
                inputStream = request.getResponseBody().byteStream();

                // errStep is not changed again until the flush, so a failed write in the loop is
                // reported under "read body stream".
                outputStream = new FileOutputStream(oldFile);

                // Copies up to 4096 bytes per read until read returns -1. For example, a
                // 5,000-byte image reads 4096 and then 904 bytes, so fileSizeDownloaded ends at
                // 5,000.
                while (true) {
                    read = inputStream.read(buffer);

                    if (read == -1) {
                        Logger.d(functionName + "total downloaded file size=" + fileSizeDownloaded);
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                }

                errStep = "flush stream";
                outputStream.flush();
                // The image path is set only after the copy and flush succeed; otherwise
                // questionImagePath stays empty.
                response.setQuestionImagePath(request.getTargetFilePath());
            } catch (IOException e) {
                // toString is used when the message is null or empty, so errMsg is never empty
                // after a failure; an IOException with no message gives "java.io.IOException".
                errMsg = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
            } finally {
                // a failing close is reported by the outer catch
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            errMsg = (e.getMessage() == null || e.getMessage().isEmpty()) ? e.toString() : e.getMessage();
        }

        if (errMsg.length() > 0) {
            // The code "DSMNI0007" is the same for every failing step; errStep tells the steps
            // apart.
            response.setException(new DsmnException(errMsg, "DSMNI0007", functionName, errStep));
        }

        return response;
    }


    @Override
    protected void onPostExecute(DsmnSaveGuessGameQuestionImageResult response) {

        super.onPostExecute(response);


        // Runs on the main thread. Because the exception is tested first, a failing close after
        // the path was set still takes the error branch.
        if (response.getException() != null) {
            // The status passed is always HTTP_OK (200) and the final argument is always null.
            response.getErrorCallback().onCallServiceFail(
                    response.getServiceRequest().getRequestCode(),
                    response.getException().getErrorCode(),
                    response.getException().getMessage(),
                    response.getException().getTraceSource(),
                    response.getException().getTraceMessage(),
                    HttpURLConnection.HTTP_OK,
                    null);
        }
        else {
            response.getSuccessCallback().onGuessGameQuestionImageDownloaded(
                    response.getServiceRequest().getRequestCode(),
                    response.getElderUserId(),
                    response.getQuestionId(),
                    response.getQuestionImagePath());
        }
    }
}
