/*
 * Receives the failure of a service call: an error code and message, the calling function's name
 * and parameter, the HTTP status, and any parsed error body.
 */
package com.gartenex.dinsowmini.core.service;

import com.gartenex.dinsowmini.core.data.DsmnServiceError;

public interface DsmnServiceApiErrorCallback {

    void onCallServiceFail(int requestCode, String errorCode, String errorMessage,
                           String functionName, String functionParameter, int httpStatusCode,
                           DsmnServiceError errData);

}
