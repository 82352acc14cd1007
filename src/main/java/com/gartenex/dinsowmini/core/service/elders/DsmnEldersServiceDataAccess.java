package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderCreateElderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetElderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUpdateElderProfileCallback;
import com.gartenex.dinsowmini.core.service.elders.req.CreateElderProfileReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateElderProfileReq;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderProfileAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderProfileRequest;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static helpers for the elders service. Each method builds its own Retrofit client and enqueues
 * one asynchronous call. It reports every outcome through the callbacks, tagged with the request's
 * code. Error codes: DSMNI0001 non-2xx reply, DSMNI0002 no client, DSMNI0003 transport failure,
 * DSMNI0004 exception before enqueue, DSMNI0007 download length mismatch.
 */
public class DsmnEldersServiceDataAccess {
    private static final String CLASSNAME = "DsmnEldersServiceDataAccess";

    /**
     * Sends the creation fields as one serialized request body. On a 2xx reply, the returned
     * DsmnElder goes to onCreateElder. Only DSMNI0002 and DSMNI0004 can be reported before this
     * method returns.
     */
    public static void createElder(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderCreateElderCallback successCallback,
            String robotSerialNo, String name, String sex,
            String birthDate, String address, String mapCoordinate, String countryCode) {

        // The request code is appended in brackets; for example, code 7 gives the suffix "[7] ".
        // request is dereferenced here before the try, so a null request throws to the caller.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "createElder")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // step and substep are read again inside the callbacks, which run after this method has
        // returned. A trace therefore shows their last values (normally "call service" and "call
        // enqueue method"), not their values when the request was built.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (null != retrofit) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");

                // A fresh service proxy is created for every call. Nothing is cached between
                // requests.
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                CreateElderProfileReq req = new CreateElderProfileReq();
                req.setRobotSerialNo(robotSerialNo);
                req.setName(name);
                req.setSex(sex);
                req.setBirthDate(birthDate);
                req.setMapCoordinate(mapCoordinate);
                req.setCountryCode(countryCode);
                req.setAddress(address);

                Call<DsmnElder> call = api.createElder(ApiUtils.createRequestBody(req));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElder>() {
                    @Override
                    public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
                        // isSuccessful() accepts any status from 200 to 299. The parsed body is
                        // passed through to the success callback as is.
                        if (response.isSuccessful()) {
                            successCallback.onCreateElder(request.getRequestCode(), response.body());
                        } else {
                            // The content type is lowercased and matched as a substring. So
                            // "application/json; charset=UTF-8" and "Application/JSON" both take
                            // the JSON branch, while "text/html" reports "(body is not json)".
                            if (response.errorBody().contentType().toString().toLowerCase()
                                    .indexOf("application/json") >= 0) {
                                // content-type is application/json
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body once and consumes it. A
                                    // read failure raises IOException and reports "(read json
                                    // string)". Malformed JSON raises JsonSyntaxException and
                                    // reports "(parse json fail)". Both keep the DSMNI0001 code
                                    // but pass a null error object.
                                    DsmnServiceError e = gson.fromJson(response.errorBody().string()
                                            , DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(
                                            step.toString(), substep.toString())
                                            , response.code(), e);
                                } catch (JsonSyntaxException JsonEx) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(parse json fail)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(read json string)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                }
                            } else {
                                // content-type isn't application/json
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200." +
                                                "(body is not json)", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElder> call, Throwable t) {
                        // This path means no HTTP response was received, so the status passed is
                        // 0. The detail text is the throwable's message followed by its stack
                        // trace.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(
                                        t.getStackTrace())
                                , funcName,
                                DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString())
                                , 0, null);
                    }
                });
            } else {
                // Reported on the caller's thread before any network work. In this case no
                // callback from the enqueued call will follow.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                        "create rest client object fail.", funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // This catch only sees exceptions thrown before enqueue returns, such as a failure
            // while building the request. Code inside onResponse or onFailure runs later on
            // another thread, so its exceptions never reach this block. These errors are reported
            // as DSMNI0004 with status 0.
            if (null != errorCallback) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                        e.getMessage(), funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        }
    }

    /**
     * Fetches one elder by user id. On a 2xx reply, the body goes to onGetElder; every other
     * outcome goes through errorCallback as described for the class.
     */
    public static void getElder(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderGetElderCallback successCallback,
            String elderUserId) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getElder")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (null != retrofit) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");

                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                Call<DsmnElder> call = api.getElder(elderUserId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElder>() {
                    @Override
                    public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
                        if (response.isSuccessful()) {
                            successCallback.onGetElder(request.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType().toString().toLowerCase()
                                    .indexOf("application/json") >= 0) {
                                // content-type is application/json
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError e = gson.fromJson(response.errorBody().string()
                                            , DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200."
                                            , funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), e);
                                } catch (JsonSyntaxException JsonEx) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(parse json fail)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(read json string)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                }
                            } else {
                                // content-type isn't application/json
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200." +
                                                "(body is not json)", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElder> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(
                                        t.getStackTrace())
                                , funcName,
                                DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString())
                                , 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                        "create rest client object fail.", funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (null != errorCallback) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                        e.getMessage(), funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        }
    }

    /**
     * Copies the elder's profile into an update request and sends it for elder.getElderUserId().
     * The updated DsmnElder from a 2xx reply goes to onElderProfileUpdated.
     */
    public static void updateElderProfile(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderUpdateElderProfileCallback successCallback,
            DsmnElder elder) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateElderProfile")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (null != retrofit) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");

                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                UpdateElderProfileReq req = new UpdateElderProfileReq();
                // Every profile field except the pronoun id comes from getUserDetail(). A null
                // elder or a null user detail throws here, inside the try, and is reported as
                // DSMNI0004.
                req.setName(elder.getUserDetail().getName());
                req.setSex(elder.getUserDetail().getSex());
                req.setBirthDate(elder.getUserDetail().getBirthDate());
                req.setHomePhone(elder.getUserDetail().getHomePhone());
                req.setAddress(elder.getUserDetail().getAddress());
                req.setMedicationProblem(elder.getUserDetail().getMedicationProblem());
                req.setMedicationAllergy(elder.getUserDetail().getMedicationAllergy());
                req.setMapCoordinate(elder.getUserDetail().getMapCoordinate());
                req.setCountryCode(elder.getUserDetail().getCountryCode());
                req.setHospitalPhone(elder.getUserDetail().getHospitalPhone());
                req.setWeight(elder.getUserDetail().getWeight());
                req.setHeight(elder.getUserDetail().getHeight());
                req.setPronounId(elder.getPronounId());
                req.setHn(elder.getUserDetail().getHn());

                RequestBody body = ApiUtils.createRequestBody(req);

                // The elder user id is passed separately from the body. UpdateElderProfileReq
                // itself carries no id.
                Call<DsmnElder> call = api.updateElderProfile(elder.getElderUserId(), body);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElder>() {
                    @Override
                    public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
                        if (response.isSuccessful()) {
                            successCallback.onElderProfileUpdated(request.getRequestCode(),
                                    response.body());
                        } else {
                            if (response.errorBody().contentType().toString().toLowerCase()
                                    .indexOf("application/json") >= 0) {
                                // content-type is application/json
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError e = gson.fromJson(response.errorBody().string()
                                            , DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200."
                                            , funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), e);
                                } catch (JsonSyntaxException JsonEx) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(parse json fail)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(read json string)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                }
                            } else {
                                // content-type isn't application/json
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200." +
                                                "(body is not json)", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElder> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(
                                        t.getStackTrace())
                                , funcName,
                                DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString())
                                , 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                        "create rest client object fail.", funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (null != errorCallback) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                        e.getMessage(), funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        }
    }

    /**
     * Downloads the profile image and saves it as fileName under the elder's local directory. The
     * success callback is not called here; it is passed to the save task together with
     * errorCallback.
     */
    public static void downloadElderProfileImage(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderDownloadProfileImageCallback successCallback,
            String elderUserId, String fileName) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadElderProfileImage")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // These builders are declared final because the anonymous callback reads them. The other
        // methods capture theirs as effectively final.
        final StringBuilder step = new StringBuilder();
        final StringBuilder substep = new StringBuilder();

        // This path is built outside the try, so an exception here, or from a null request,
        // reaches the caller instead of errorCallback. It is final because the callback captures
        // it and passes it on to the save task.
        final String elderProfileImageLocalPath =
                DsmnUtility.getLocalElderDirPath(request.getContext(), elderUserId)
                        + File.separator + fileName;

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (null != retrofit) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");

                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<ResponseBody> call = api.downloadElderProfileImage(elderUserId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // Both callback methods run after downloadElderProfileImage has returned. A
                // non-2xx reply is handled exactly as in the other methods.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body goes to disk only when the Content-Length header equals the
                            // body's reported length. For example, a header of "2048" with
                            // contentLength() 2048 is saved. An unknown length of -1 against
                            // "2048" ends in DSMNI0007 instead.
                            if (Long.parseLong(response.headers().get("content-length"), 10)
                                    == response.body().contentLength()) {

                                // This overwrites the substep shared with the other callbacks of
                                // this call, so any trace built afterwards from it names the
                                // disk-write stage.
                                DsmnUtility.clearAndAppendString(substep,
                                        "write response body to disk");

                                // The response body is handed to the task unread, along with both
                                // callbacks and the target path. onResponse returns before the
                                // file is written, so this method never reports success for a
                                // download itself.
                                DsmnSaveElderProfileRequest request1 = new DsmnSaveElderProfileRequest();
                                request1.setRequest(request);
                                request1.setErrorCallback(errorCallback);
                                request1.setSuccessCallback(successCallback);
                                request1.setElderUserId(elderUserId);
                                request1.setTargetFilePath(elderProfileImageLocalPath);
                                request1.setResponseBody(response.body());

                                DsmnSaveElderProfileAsyncTask asyncTask =
                                        new DsmnSaveElderProfileAsyncTask();

                                asyncTask.execute(request1);
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length" +
                                                " value.", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        } else {
                            if (response.errorBody().contentType().toString().toLowerCase()
                                    .indexOf("application/json") >= 0) {
                                // content-type is application/json
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError e = gson.fromJson(response.errorBody().string()
                                            , DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200."
                                            , funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), e);
                                } catch (JsonSyntaxException JsonEx) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(parse json fail)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200." +
                                                    "(read json string)", funcName,
                                            DsmnUtility.createTraceMessage(step.toString(),
                                                    substep.toString())
                                            , response.code(), null);
                                }
                            } else {
                                // content-type isn't application/json
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200." +
                                                "(body is not json)", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(
                                        t.getStackTrace())
                                , funcName,
                                DsmnUtility.createTraceMessage(step.toString(),
                                        substep.toString())
                                , 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002",
                        "create rest client object fail.", funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (null != errorCallback) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004",
                        e.getMessage(), funcName,
                        DsmnUtility.createTraceMessage(step.toString(),
                                substep.toString()), 0, null);
            }
        }
    }

}
