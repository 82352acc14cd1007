/*
 * Holds the inputs for DsmnSaveContactProfileAsyncTask: the response body, the destination path,
 * the identifiers to echo back, and the callbacks for success and failure. The task copies
 * everything except the body and path into its result object before writing.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;

import okhttp3.ResponseBody;

public class DsmnSaveContactProfileRequest {
    /**
     * The task reads only its request code, which it passes to whichever callback runs.
     */
    private DsmnServiceRequest request = null;
    /**
     * Not used for the download; the value is copied into the result and handed to the success
     * callback.
     */
    private String elderUserId = "";
    private String contactId = "";
    /**
     * The task calls this without a null check whenever an IOException was caught.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    /**
     * The task calls this without a null check whenever the file was written and flushed.
     */
    private DsmnContactDownloadProfileImageCallback successCallback = null;
    /**
     * The task reads this body's byteStream to the end and closes it, so it can be consumed only
     * once.
     */
    private ResponseBody responseBody = null;
    /**
     * Any file already at this path is deleted before the body is written to it.
     */
    private String targetFilePath = "";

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

    public DsmnContactDownloadProfileImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnContactDownloadProfileImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
