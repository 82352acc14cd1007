/*
 * Carries what DsmnSaveElderProfileAsyncTask found in the background back to onPostExecute: the
 * saved path or the failure, plus the elder id, callbacks and service request copied from the
 * request.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;

public class DsmnSaveElderProfileResult {
    /**
     * Copied unchanged from the request and passed to the success callback.
     */
    private String elderUserId = "";
    /**
     * This stays empty unless the body was fully written and flushed, and it then equals the
     * target file path.
     */
    private String elderProfileImagePath = "";
    /**
     * A null value means success. When set, it carries the message, code DSMNI0007 and failing
     * step that are passed to errorCallback.
     */
    private DsmnException exception = null;
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnElderDownloadProfileImageCallback successCallback = null;
    /**
     * Its request code accompanies both the success report and the failure report.
     */
    private DsmnServiceRequest serviceRequest = null;

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getElderProfileImagePath() {
        return elderProfileImagePath;
    }

    public void setElderProfileImagePath(String elderProfileImagePath) {
        this.elderProfileImagePath = elderProfileImagePath;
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

    public DsmnElderDownloadProfileImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnElderDownloadProfileImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
