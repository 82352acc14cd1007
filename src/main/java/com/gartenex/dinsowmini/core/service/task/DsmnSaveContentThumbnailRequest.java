/*
 * Bundles what DsmnSaveContentThumbnailAsyncTask needs: the response body, the file path to write
 * it to, the ids to return, and the success and error callbacks. The task moves all but the body
 * and path into its result before writing.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;

import okhttp3.ResponseBody;

public class DsmnSaveContentThumbnailRequest {
    /**
     * Only its request code is read, to tag whichever callback runs.
     */
    private DsmnServiceRequest request = null;
    /**
     * Echoed through the result to the success callback, and otherwise unused by the task.
     */
    private String elderUserId = "";
    /**
     * Returned unchanged to the success callback along with the written path.
     */
    private String fileId = "";
    /**
     * Called without a null check when writing the file fails.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    /**
     * Called without a null check after the file is written and flushed.
     */
    private DsmnDownloadContentThumbnailImageCallback successCallback = null;
    /**
     * Read to the end and closed by the task, so it cannot be reused afterwards.
     */
    private ResponseBody responseBody = null;
    /**
     * An existing file here is deleted before the body is written.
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

    public String getFileId() { return fileId; }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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
