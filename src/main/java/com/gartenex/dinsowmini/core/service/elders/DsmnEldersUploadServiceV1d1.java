/*
 * Wraps the two v1.1 content-file listings in static calls. Each builds a Retrofit client from the
 * request, normalizes the timestamp cursor and enqueues the call asynchronously. The outcome goes
 * to exactly one of two callbacks, each tagged with the request's request code. Success hands the
 * parsed body to the success callback. Failures reach the error callback as DSMNI0001 for a
 * non-2xx status (with a parsed DsmnServiceError when the error body is JSON), DSMNI0002 when no
 * client could be built, DSMNI0003 for a transport failure and DSMNI0004 for an exception during
 * setup. The methods return before the response arrives, and the callbacks run later on Retrofit's
 * callback executor.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetDownloadedFileCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DsmnEldersUploadServiceV1d1 {
    /**
     * Combined with each method name by createFunctionName to label error reports with where they
     * came from.
     */
    private static final String CLASSNAME = "DsmnEldersUploadServiceV1d1";

    /**
     * Lists an elder's uploaded content files, one page of up to requestSize entries around the
     * lastUploadedDt cursor in the given direction; the result always arrives through a callback,
     * never as a return value.
     */
    public static void getUploadedContent(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                          String elderUserId, String categoryId, int requestSize, String lastUploadedDt, int direction)
    {
        // Final so the anonymous callback below can capture it and pass it as the location field
        // of every error report.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getUploadedContent");

        try {
            // createRetrofit can return null, which is reported as DSMNI0002 instead of failing on
            // retrofit.create.
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                // First create the Serivice API Interface
                DsmnEldersUploadServiceApiV1d1 service = retrofit.create(DsmnEldersUploadServiceApiV1d1.class);


                // Pass request param to rest api and make request to rest api
                if (lastUploadedDt.length() == 0) {
                    // An empty cursor means "now": the current time is formatted and then stripped
                    // like any caller-supplied value. A null cursor throws here instead and is
                    // reported as DSMNI0004.
                    Date currentDate = new Date();
                    lastUploadedDt = DsmnUtility.formatDateAsISO8601(currentDate);
                }
                // Hyphens, colons and dots are removed so the cursor is compact text in the URL
                // path; for example "12:30:45.123" becomes "123045123". Other characters, such as
                // letters or "+", are kept.
                lastUploadedDt = lastUploadedDt.replaceAll("-", "");
                lastUploadedDt = lastUploadedDt.replaceAll(":", "");
                // replaceAll takes a regular expression, so the dot must be escaped; an unescaped
                // "." would match every character and leave an empty string.
                lastUploadedDt = lastUploadedDt.replaceAll("\\.", "");
                // Building the Call sends nothing; the request goes out only when enqueue runs.
                Call<DsmnElderUploadFileDownloaded> call = service.getUploadedContentFiles(elderUserId, categoryId, requestSize, lastUploadedDt, direction);
                // Make asynchronous calls
                call.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        int statusCode = response.code();           // status code by http

                        // isSuccessful covers every status from 200 to 299. The body is passed on
                        // as Retrofit parsed it, which is null for a 204 or 205 reply.
                        if (response.isSuccessful()) {
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());   // on success, invoke the success callback only
                        }
                        else {
                            // read the contentType header to get information about body is JSON or not
                            MediaType mediaType = response.errorBody().contentType();
                            // A missing Content-Type becomes "", which sends the response to the
                            // non-JSON branch. Lowercasing lets "Application/JSON" match as well.
                            String contentType = mediaType != null ? mediaType.toString().toLowerCase() : "";
                            // A substring test, so a header such as "application/json;
                            // charset=utf-8" still counts as JSON.
                            if (contentType.indexOf("application/json") >= 0) {
                                // Change response object's errorBody which json object at string type
                                // with object in order for deal with data after wards, now read and use
                                // gson
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body once. Gson returns null
                                    // for an empty body, so serviceError can be null even on this
                                    // path.
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", statusCode, serviceError);
                                }
                                catch (JsonSyntaxException jsonException) {
                                    // The body claimed to be JSON but did not parse into
                                    // DsmnServiceError, so the status code is reported without
                                    // error details.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", statusCode, null);
                                }
                                catch(IOException ioException) {
                                    // Reading the error body from the connection failed, so only
                                    // the status code is reported.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", statusCode, null);
                                }
                            }
                            else {
                                // A non-JSON error body, such as an HTML page, is not read at all;
                                // the report carries only the status code.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", statusCode, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        // Transport-level failures and cancellations have no HTTP status, so 0 is
                        // reported and the message is followed by the stack trace as text.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            }
            else {
                // No request was sent, so the status code is 0.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        }
        catch (Exception e) {
            // Only exceptions thrown while building and enqueueing the call land here. Exceptions
            // thrown later inside onResponse or onFailure happen after this method has returned
            // and never reach this catch.
            if (errorCallback != null) {
                // Reports setup failures, such as the NullPointerException from a null cursor,
                // with status 0 and the exception message only.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Same flow and error codes as getUploadedContent, but it queries the downloaded-content route
     * and adds a fileType filter. Only lastUploadedDt is non-final, because it is rewritten before
     * the call.
     */
    public static void getDownloadedContent(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                            final String elderUserId, final String categoryId, final int requestSize, String lastUploadedDt, final int direction, final int fileType) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDownloadedContent");

        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                // First create the Serivice API Interface
                DsmnEldersUploadServiceApiV1d1 service = retrofit.create(DsmnEldersUploadServiceApiV1d1.class);


                // Pass request param to rest api and make request to rest api
                if (lastUploadedDt.length() == 0) {
                    // Same "now" default as in getUploadedContent, formatted and then stripped
                    // below.
                    Date currentDate = new Date();
                    lastUploadedDt = DsmnUtility.formatDateAsISO8601(currentDate);
                }
                // Same stripping as above, so both methods send the cursor in the same compact
                // form, such as "123045123" for "12:30:45.123".
                lastUploadedDt = lastUploadedDt.replaceAll("-", "");
                lastUploadedDt = lastUploadedDt.replaceAll(":", "");
                lastUploadedDt = lastUploadedDt.replaceAll("\\.", "");
                // The extra fileType argument maps to the last path segment of the v1.1 downloaded
                // route.
                Call<DsmnElderUploadFileDownloaded> call = service.getDownloadedContentFiles(elderUserId, categoryId, requestSize, lastUploadedDt, direction, fileType);
                // Make asynchronous calls
                call.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        int statusCode = response.code();           // status code by http

                        if (response.isSuccessful()) {
                            // Uses the same success callback method as the uploaded listing, so a
                            // caller sharing one callback tells the two apart only by request
                            // code.
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());   // on success, invoke the success callback only
                        }
                        else {
                            // read the contentType header to get information about body is JSON or not
                            MediaType mediaType = response.errorBody().contentType();
                            // Same media-type test as in getUploadedContent: a missing header
                            // counts as non-JSON, and the value is lowercased before matching.
                            String contentType = mediaType != null ? mediaType.toString().toLowerCase() : "";
                            if (contentType.indexOf("application/json") >= 0) {
                                // Change response object's errorBody which json object at string type
                                // with object in order for deal with data after wards, now read and use
                                // gson
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // The parsed DsmnServiceError, which may be null, is passed
                                    // along with the real HTTP status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", statusCode, serviceError);
                                }
                                catch (JsonSyntaxException jsonException) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", statusCode, null);
                                }
                                catch(IOException ioException) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", statusCode, null);
                                }
                            }
                            else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", statusCode, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        // Status 0 marks a failure with no HTTP response, just as in
                        // getUploadedContent.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        }
        catch (Exception e) {
            if (errorCallback != null) {
                // Setup exceptions, such as a null cursor, are reported as DSMNI0004 with status
                // 0.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, "", 0, null);
            }
        }
    }
}
