/*
 * Holds the outcome of one DsmnSaveElderReminderFileAsyncTask run and is handed from
 * doInBackground to onPostExecute. The ids, callbacks and service request are copied unchanged
 * from the request. savedFilePath is set only when the copy and flush finish, and exception is set
 * when any IOException occurred. onPostExecute treats a non-null exception as failure even if
 * savedFilePath was already set.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileDownloadedCallback;

public class DsmnSaveElderReminderFileResult {

    private String elderUserId = "";
    private String reminderId = "";
    /**
     * This is the path passed to onReminderFileDownloaded; it keeps its empty default if the save
     * fails before the flush finishes.
     */
    private String savedFilePath = "";

    /**
     * Null means success; when the task sets it, the error code is always "DSMNI0007".
     */
    private DsmnException exception = null;

    /**
     * Only one of this and successCallback is invoked for a result, chosen by whether exception is
     * null.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    private DsmnElderReminderFileDownloadedCallback successCallback = null;
    /**
     * Supplies the request code given to either callback.
     */
    private DsmnServiceRequest serviceRequest = null;


    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getSavedFilePath() {
        return savedFilePath;
    }

    public void setSavedFilePath(String savedFilePath) {
        this.savedFilePath = savedFilePath;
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

    public DsmnElderReminderFileDownloadedCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnElderReminderFileDownloadedCallback successCallback) {
        this.successCallback = successCallback;
    }

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String reminderId) {
        this.reminderId = reminderId;
    }
}
