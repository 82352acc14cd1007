/*
 * Holds the input for DsmnSaveElderProfileAsyncTask: the response body and the file path to write
 * it to, the elder id, and the service request and callbacks the task carries through to its
 * result.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;

import okhttp3.ResponseBody;

public class DsmnSaveElderProfileRequest {
    /**
     * Its request code is handed to whichever callback the task invokes.
     */
    private DsmnServiceRequest request = null;
    /**
     * Read once for its content length and once as the byte stream that is copied to disk.
     */
    private ResponseBody responseBody = null;
    /**
     * Any existing file at this path is deleted before the new one is written.
     */
    private String targetFilePath = "";
    /**
     * Both callbacks are required: this one on any I/O failure, the success callback otherwise.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnElderDownloadProfileImageCallback successCallback = null;
    private String elderUserId = "";

    public DsmnServiceRequest getRequest() {
        return request;
    }

    public void setRequest(DsmnServiceRequest request) {
        this.request = request;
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

    public DsmnServiceApiErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(DsmnServiceApiErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public DsmnElderDownloadProfileImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnElderDownloadProfileImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }
}
