/*
 * Passes the outcome of DsmnSaveContentThumbnailAsyncTask from the background thread to
 * onPostExecute. It holds the ids, service request and callbacks copied from the request, plus
 * either the written path or an exception. onPostExecute relies only on this object to decide and
 * perform the callback.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;

public class DsmnSaveContentThumbnailResult {
    /**
     * Copied from the request and handed back to the success callback.
     */
    private String elderUserId = "";
    /**
     * Copied from the request and handed back to the success callback.
     */
    private String fileId = "";
    /**
     * Filled only after a successful write and flush, and stays empty when the copy fails.
     */
    private String targetFilePath = "";
    /**
     * Non-null only when an IOException was caught, which makes onPostExecute call the error
     * callback.
     */
    private DsmnException exception = null;
    /**
     * Used only when exception is set.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    /**
     * Used only when exception is null.
     */
    private DsmnDownloadContentThumbnailImageCallback successCallback = null;
    /**
     * Source of the request code passed to both callbacks.
     */
    private DsmnServiceRequest serviceRequest = null;

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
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

    public DsmnDownloadContentThumbnailImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnDownloadContentThumbnailImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
