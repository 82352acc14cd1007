/*
 * Carries the outcome of DsmnSaveDrugImageAsyncTask from doInBackground to onPostExecute, together
 * with the identifiers, callbacks and service request copied from the request, so the reporting
 * step needs nothing else.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;

public class DsmnSaveDrugImageResult {
    /**
     * This and drugId are copied unchanged from the request and returned to the success callback.
     */
    private String elderUserId = "";
    private String drugId = "";
    /**
     * This stays empty unless the body was fully written and flushed, in which case it holds the
     * target file path.
     */
    private String drugImagePath = "";
    /**
     * A null value means success. When set, it holds the I/O message, code DSMNI0007 and the
     * failing step, and reporting goes to errorCallback instead of successCallback.
     */
    private DsmnException exception = null;
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnDrugDownloadDrugImageCallback successCallback = null;
    /**
     * Supplies the request code passed to either callback.
     */
    private DsmnServiceRequest serviceRequest = null;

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

    public String getDrugImagePath() {
        return drugImagePath;
    }

    public void setDrugImagePath(String drugImagePath) {
        this.drugImagePath = drugImagePath;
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

    public DsmnDrugDownloadDrugImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnDrugDownloadDrugImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
