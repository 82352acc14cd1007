/*
 * Carries the outcome of DsmnSaveContactProfileAsyncTask from doInBackground to onPostExecute. It
 * holds the echoed identifiers, service request and callbacks, plus either the saved image path or
 * an exception. Because these fields are filled before any file I/O, onPostExecute never needs the
 * original request object.
 */
package com.gartenex.dinsowmini.core.service.task;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;

public class DsmnSaveContactProfileResult {
    /**
     * Copied from the request and passed unchanged to the success callback.
     */
    private String elderUserId = "";
    private String contactId= "";
    /**
     * Holds the target path only once the body has been fully written and flushed, and stays empty
     * when the copy fails.
     */
    private String profileImagePath = "";
    /**
     * Set only when an IOException was caught. A non-null value makes onPostExecute call the error
     * callback instead of the success callback.
     */
    private DsmnException exception = null;
    /**
     * Copied from the request, and used only when exception is non-null.
     */
    private DsmnServiceApiErrorCallback errorCallback = null;
    /**
     * Copied from the request, and used only when exception is null.
     */
    private DsmnContactDownloadProfileImageCallback successCallback = null;
    /**
     * Supplies the request code that is passed to either callback.
     */
    private DsmnServiceRequest serviceRequest = null;

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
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

    public DsmnContactDownloadProfileImageCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(DsmnContactDownloadProfileImageCallback successCallback) {
        this.successCallback = successCallback;
    }

    public DsmnServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    public void setServiceRequest(DsmnServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
