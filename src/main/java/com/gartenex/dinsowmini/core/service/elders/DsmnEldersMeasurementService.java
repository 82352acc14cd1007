/*
 * Requests one elder's measurement list over Retrofit and sends the outcome to one of two
 * callbacks. The call is enqueued to run asynchronously. A 2xx answer goes to the success callback
 * with its body. Other statuses, transport errors, a failed client setup and unexpected exceptions
 * all go to the error callback, with codes DSMNI0001 to DSMNI0004. For a non-2xx answer whose body
 * is JSON, the error object is parsed with Gson and attached to the report.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementList;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnEldersMeasurementGetMeasurementListCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnEldersMeasurementService {

    /**
     * createFunctionName joins this with the method name, and the result labels every error report
     * from this class.
     */
    private static final String CLASSNAME = "DsmnEldersMeasurementService";

    /**
     * Fetches measurements of one type for one elder, passing the size, the reference timestamp
     * and the direction as URL path segments. This method returns nothing, so results arrive only
     * through the two callbacks.
     */
    public static void getMeasurementList(final DsmnServiceRequest request,
                                          final DsmnServiceApiErrorCallback errorCallback,
                                          final DsmnEldersMeasurementGetMeasurementListCallback successCallback,
                                          String elderUserId, String measurementType,
                                          int requestSize, String lastMeasuredDt, int direction) {

        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getMeasurementList");

        try {
            Retrofit retrofitObj = DsmnServiceHelper.createRetrofit(request);
            if (retrofitObj != null) {
                // lastMeasuredDt must not be null, because its length is read first. A
                // NullPointerException there is caught below and reported as DSMNI0004. As an
                // example of the stripping, a time part such as 12:30:45.500 becomes 123045500.
                DsmnEldersMeasurementServiceApi service = retrofitObj.create(DsmnEldersMeasurementServiceApi.class);

                // an empty timestamp means "now"
                if (lastMeasuredDt.length() == 0)
                    lastMeasuredDt = DsmnUtility.formatDateAsISO8601(new Date());

                // the path segment carries the timestamp without '-', ':' and '.'
                Call<DsmnElderMeasurementList> call = service.getMeasurementList(
                        elderUserId, measurementType, requestSize, lastMeasuredDt.replaceAll("-", "").replaceAll(":", "").replaceAll("\\.", ""),
                        direction);

                // enqueue returns at once, and later exactly one of onResponse or onFailure runs.
                call.enqueue(new Callback<DsmnElderMeasurementList>() {

                    @Override
                    public void onResponse(Call<DsmnElderMeasurementList> call,
                                           Response<DsmnElderMeasurementList> response) {

                        // isSuccessful is true for any status from 200 to 299. The body passed on
                        // can be null, for example for a 204 answer.
                        if (response.isSuccessful()) {
                            successCallback.onGetElderMeasurementList(request.getRequestCode(), response.body());
                        } else {

                            // Every branch below reports this real HTTP status, while setup and
                            // transport failures report 0. That lets the caller tell a server
                            // error apart from a failure that never got an answer.
                            int statusCode = response.code();

                            // The body is parsed only when its content type contains
                            // application/json, compared in lower case. A missing content type, or
                            // any other type, goes to the "body is not json" branch with null
                            // error data.
                            if (response.errorBody().contentType() != null
                                    && response.errorBody().contentType().toString().toLowerCase()
                                    .indexOf("application/json") >= 0) {

                                Gson gson = new Gson();
                                // errData stays null if parsing throws, so the fallback reports
                                // carry no error object. All three outcomes use DSMNI0001 and
                                // differ only in the message suffix. An empty body makes fromJson
                                // return null, which is passed on as it is.
                                DsmnServiceError errData = null;

                                try {
                                    // string() reads the whole error body in one go. It can throw
                                    // IOException, which is handled below.
                                    errData = gson.fromJson(response.errorBody().string(),
                                            DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001", "service returned http-status code is not 200.",
                                            funcName, "", statusCode, errData);

                                } catch (JsonSyntaxException e) {

                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200."
                                                    + "(parse json fail)", funcName, "",
                                            statusCode, errData);

                                } catch (IOException e) {

                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200."
                                                    + "(read json string)", funcName, "",
                                            statusCode, errData);

                                }

                            } else {

                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001", "service returned http-status code is not 200."
                                                + "(body is not json)", funcName, "",
                                        statusCode, null);

                            }

                        }
                    }

                    // This runs when no usable response arrived, for example a connection failure,
                    // a timeout, or a success body the converter could not read. It reports
                    // DSMNI0003 with status 0, and the message is followed by the stack trace
                    // text.
                    @Override
                    public void onFailure(Call<DsmnElderMeasurementList> call, Throwable t) {

                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName, "", 0, null);

                    }
                });

            } else {
                // When createRetrofit yields null, this reports DSMNI0002 right away on the
                // calling thread, before any request is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                        "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {

            // Only exceptions thrown while building or enqueuing the call reach this point, not
            // those inside the callbacks above. They are reported right away as DSMNI0004 with
            // just the exception message.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                        ex.getMessage(), funcName, "", 0, null);
            }

        }

    }

}
