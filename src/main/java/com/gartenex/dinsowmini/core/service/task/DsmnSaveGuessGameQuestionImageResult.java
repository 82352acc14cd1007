/*
 * Holds the outcome of one DsmnSaveGuessGameQuestionImageAsyncTask run, returned by doInBackground
 * and read by onPostExecute. The ids, callbacks and service request are copied unchanged from the
 * request. questionImagePath is set only when the image is fully written and flushed, and
 * exception is set when any IOException occurred. A non-null exception sends onPostExecute down
 * the error path even if questionImagePath was already set.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;

public class DsmnSaveGuessGameQuestionImageResult {

    private String elderUserId = "";
    private String questionId = "";
    /**
     * This path is passed to onGuessGameQuestionImageDownloaded; it keeps its empty default when
     * the save fails before the flush completes.
     */
    private String questionImagePath = "";

    /**
     * Null means the save succeeded; when the task sets it, the error code is always "DSMNI0007".
     */
    private DsmnException exception = null;

    /**
     * Exactly one of this and successCallback is called per result, chosen by whether exception is
     * null.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnGuessGameQuestionImageDownloadedCallback successCallback = null;
    /**
     * Provides the request code handed to either callback.
     */
    private DsmnServiceRequest serviceRequest = null;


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

    public String getQuestionImagePath() {
        return questionImagePath;
    }

    public void setQuestionImagePath(String questionImagePath) {
        this.questionImagePath = questionImagePath;
    }

    public DsmnException getException() {
        return exception;
    }

    public void setException(DsmnException exception) {
        this.exception = exception;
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

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
