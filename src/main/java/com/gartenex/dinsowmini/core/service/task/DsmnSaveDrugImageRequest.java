/*
 * Holds the input for DsmnSaveDrugImageAsyncTask: the response body to save, where to save it, the
 * elder and drug identifiers, and the service request and callbacks that the task passes through
 * to its result.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;

import okhttp3.ResponseBody;

public class DsmnSaveDrugImageRequest {
    /**
     * The task hands this on, and its request code goes to whichever callback is invoked.
     */
    private DsmnServiceRequest request = null;
    private String elderUserId = "";
    private String drugId = "";
    /**
     * The task calls this on any I/O failure, so it must be set.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    /**
     * The task calls this with the saved path when writing succeeds, so it must be set.
     */
    private DsmnDrugDownloadDrugImageCallback successCallback = null;
    /**
     * The task reads this first for its content length and then once as a byte stream that it
     * consumes and closes.
     */
    private ResponseBody responseBody = null;
    /**
     * The task builds a File from this path, deletes any existing file there, and then writes the
     * body to it.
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

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public DsmnServiceApiErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(DsmnServiceApiErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public DsmnDrugDownloadDrugImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnDrugDownloadDrugImageCallback successCallback) {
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
