/*
 * Carries the input for one DsmnSaveGuessGameQuestionImageAsyncTask run: the response body holding
 * the image, the target file path, the elder user and question ids, the service request and the
 * two callbacks. Every field is a plain settable value defaulting to an empty string or null. The
 * task reads each field in doInBackground and copies all of them except the body and the path into
 * its result, which then drives the callback choice.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;

import okhttp3.ResponseBody;

public class DsmnSaveGuessGameQuestionImageRequest {

    /**
     * Only its request code is used, passed to whichever callback the task calls.
     */
    private DsmnServiceRequest request = null;
    private String elderUserId = "";
    private String questionId = "";
    /**
     * Called on failure; successCallback is called on success, and never both in one run.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnGuessGameQuestionImageDownloadedCallback successCallback = null;

    /**
     * The task opens and closes this body's byte stream, and an OkHttp body can be consumed only
     * once, so one request object saves its image a single time.
     */
    private ResponseBody responseBody = null;
    /**
     * A file already at this path is deleted before the image is written there.
     */
    private String targetFilePath = "";


    public DsmnServiceRequest getRequest() {
        return request;
    }

    public void setRequest(DsmnServiceRequest request) {
        this.request = request;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public DsmnServiceApiErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(DsmnServiceApiErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public DsmnGuessGameQuestionImageDownloadedCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnGuessGameQuestionImageDownloadedCallback successCallback) {
        this.successCallback = successCallback;
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }
}
