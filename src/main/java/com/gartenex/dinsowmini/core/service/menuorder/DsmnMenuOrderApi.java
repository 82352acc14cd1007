/*
 * Sends one asynchronous Retrofit GET for the tenant menu order linked to a robot serial number
 * and reports the result through one of two callbacks. getTenantMenuOrderByRobot builds a client
 * from the service request, creates the IDsmnMenuOrderApi proxy and enqueues the call, so it
 * returns before the network finishes. A successful status passes the request code and parsed body
 * to the menu-order callback. Other outcomes reach the error callback with a code: DSMNI0001 for a
 * non-success status, DSMNI0002 when no client is built, DSMNI0003 for a transport failure and
 * DSMNI0004 for an exception during setup.
 */
package com.gartenex.dinsowmini.core.service.menuorder;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.menuorder.callback.IDsmnMenuOrderGetTenantMenuOrderByRobotCallback;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderGetTenantMenuOrderRes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * api of menu order module
 */
public class DsmnMenuOrderApi {

    /**
     * Joined with the method name to build the FUNC_NAME tag that every error report carries.
     */
    private final static String CLASSNAME = "DsmnMenuOrderApi";

    /**
     * get tenant menu order by robot
     *
     * @param _dsmnServiceRequest object
     * @param _dsmnServiceApiErrorCallback object
     * @param _dsmnMenuOrderGetTenantMenuOrderByRobotCallback object
     * @param _robotSerialNo robot serial no
     */
    public static void getTenantMenuOrderByRobot(final DsmnServiceRequest _dsmnServiceRequest, final DsmnServiceApiErrorCallback _dsmnServiceApiErrorCallback, final IDsmnMenuOrderGetTenantMenuOrderByRobotCallback _dsmnMenuOrderGetTenantMenuOrderByRobotCallback, final String _robotSerialNo) {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "getTenantMenuOrderByRobot");
        try {
            // A null result here is reported as DSMNI0002 with status 0 instead of being
            // dereferenced.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(_dsmnServiceRequest);
            if (retrofit != null) {
                IDsmnMenuOrderApi _api = retrofit.create(IDsmnMenuOrderApi.class);
                Call<DsmnMenuOrderGetTenantMenuOrderRes> call = _api.getTenantMenuOrderByRobot(_robotSerialNo);

                // Enqueue runs the request off the calling thread, so the surrounding try only
                // covers setup; anything thrown inside onResponse or onFailure is not caught by
                // it.
                call.enqueue(new Callback<DsmnMenuOrderGetTenantMenuOrderRes>() {
                    @Override
                    public void onResponse(Call<DsmnMenuOrderGetTenantMenuOrderRes> call, Response<DsmnMenuOrderGetTenantMenuOrderRes> _response) {
                        // isSuccessful is true for any status from 200 to 299, and the body is
                        // forwarded as Gson parsed it.
                        if (_response.isSuccessful() )
                        {
                            _dsmnMenuOrderGetTenantMenuOrderByRobotCallback.onGetTenantMenuOrderByRobot(_dsmnServiceRequest.getRequestCode(),  _response.body());
                        }
                        else
                        {
                            // The content type is matched case-insensitively as a substring, so a
                            // value such as application/json; charset=utf-8 is parsed, while an
                            // error body of another or missing type goes to the body-is-not-json
                            // branch.
                            if (_response.errorBody().contentType() != null && _response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson _gson = new Gson();
                                try {
                                    // Reading the error body consumes its stream; a read failure
                                    // becomes the IOException branch and a malformed payload
                                    // becomes the JsonSyntaxException branch, both passing a null
                                    // error object.
                                    String jsonString = _response.errorBody().string();
                                    DsmnServiceError _dsmnServiceError = _gson.fromJson(jsonString, DsmnServiceError.class);
                                    _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", FUNC_NAME, "", _response.code(), _dsmnServiceError);
                                }
                                catch (JsonSyntaxException _jse)
                                {
                                    _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", FUNC_NAME, "", _response.code(), null);
                                }
                                catch (IOException _ioe)
                                {
                                    _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", FUNC_NAME, "", _response.code(), null);
                                }
                            }
                            else
                            {
                                _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", FUNC_NAME, "", _response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnMenuOrderGetTenantMenuOrderRes> call, Throwable t) {
                        // Reached when no HTTP response exists, so status 0 is reported and the
                        // stack trace text is appended to the exception message.
                        _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), FUNC_NAME, "", 0, null);
                    }
                });
            }
            else
            {
                _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", FUNC_NAME, "", 0, null);
            }
        }
        catch(Exception _e)
        {
            // Exceptions from building the client, the proxy or the call land here and are
            // reported as DSMNI0004 only when an error callback was supplied.
            if (_dsmnServiceApiErrorCallback != null)
                _dsmnServiceApiErrorCallback.onCallServiceFail(_dsmnServiceRequest.getRequestCode(), "DSMNI0004", _e.getMessage(), FUNC_NAME, "", 0, null);
        }
    }
}
