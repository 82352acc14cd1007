package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnDeletedContentFile;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestionList;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine;
import com.gartenex.dinsowmini.core.data.DsmnElderPartialUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderDeletedData;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnElderStroke;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnRequestUserToMonitorElder;
import com.gartenex.dinsowmini.core.data.DsmnSearchedElder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactAddedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetAllContactsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetContactCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactProfileDeleteCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUploadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContentFileDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugAddDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDeleteDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUploadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderCreateElderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetDownloadedFileCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetElderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderHealthGetStrokeCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderMappedWithRobotCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderMonitorLineSetCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderSearchCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUpdateElderProfileCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadFileCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadYouTubeCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnEldersUpdatePrivacyPasscodeCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetPendingMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameGetQuestionsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionCreatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionGetDetailCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageUploadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderEnabledUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetAllRemindersCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetReminderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestUserToMonitorElderCallback;
import com.gartenex.dinsowmini.core.service.elders.req.CreateContactReq;
import com.gartenex.dinsowmini.core.service.elders.req.CreateDrugReq;
import com.gartenex.dinsowmini.core.service.elders.req.CreateElderProfileReq;
import com.gartenex.dinsowmini.core.service.elders.req.CreateGuessGameQuestionReq;
import com.gartenex.dinsowmini.core.service.elders.req.DsmnElderUploadYouTubeReq;
import com.gartenex.dinsowmini.core.service.elders.req.DsmnEldersUpdatePrivacyPasscodeReq;
import com.gartenex.dinsowmini.core.service.elders.req.MapElderWithRobotReq;
import com.gartenex.dinsowmini.core.service.elders.req.RequestUserToMonitorElderReq;
import com.gartenex.dinsowmini.core.service.elders.req.SetMonitorLineReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateContactReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateDrugUsageReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateElderProfileReq;
import com.gartenex.dinsowmini.core.service.elders.req.UpdateReminderEnabledReq;
import com.gartenex.dinsowmini.core.service.elders.res.DsmnEldersUpdatePrivacyPasscodeRes;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContactProfileAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContactProfileRequest;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContentThumbnailAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveContentThumbnailRequest;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveDrugImageAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveDrugImageRequest;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderProfileAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveElderProfileRequest;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveGuessGameQuestionImageAsyncTask;
import com.gartenex.dinsowmini.core.service.task.DsmnSaveGuessGameQuestionImageRequest;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.util.Date;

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
                            if (response.errorBody().contentType() != null
                                    && response.errorBody().contentType().toString().toLowerCase()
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
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase()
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
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase()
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
                            if (response.headers().get("content-length") != null
                                    && Long.parseLong(response.headers().get("content-length"), 10)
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
                                DsmnSaveElderProfileRequest saveRequest = new DsmnSaveElderProfileRequest();
                                saveRequest.setRequest(request);
                                saveRequest.setErrorCallback(errorCallback);
                                saveRequest.setSuccessCallback(successCallback);
                                saveRequest.setElderUserId(elderUserId);
                                saveRequest.setTargetFilePath(elderProfileImageLocalPath);
                                saveRequest.setResponseBody(response.body());

                                DsmnSaveElderProfileAsyncTask asyncTask =
                                        new DsmnSaveElderProfileAsyncTask();

                                asyncTask.execute(saveRequest);
                            } else {
                                response.body().close();
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length" +
                                                " value.", funcName,
                                        DsmnUtility.createTraceMessage(step.toString(),
                                                substep.toString())
                                        , response.code(), null);
                            }
                        } else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase()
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

    /**
     * Uploads the image at imageFilePath as the profile image of elderUserId. The outcome arrives
     * through successCallback or errorCallback. Nothing is deleted afterwards, so the file at
     * imageFilePath stays in place.
     */
    public static void uploadElderProfileImage(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,DsmnElderUploadProfileImageCallback successCallback,
                                               String elderUserId,String imageFilePath){
        // request is dereferenced here, before the try, so a null request throws to the caller
        // instead of reaching errorCallback. Example: request code 7 gives the function name
        // followed by "[7] ".
        final String funcName =DsmnUtility.createFunctionName(
                CLASSNAME,"uploadElderProfileImage")+"["+Integer.toString(request.getRequestCode())+"] ";
        // step and substep are mutated in place and read later inside the callbacks. The callbacks
        // therefore report whatever was written last, which after a successful enqueue is always
        // "call service" / "call enqueue method".
        final StringBuilder step=new StringBuilder();
        StringBuilder substep=new StringBuilder();
        try{
            DsmnUtility.clearAndAppendString(step,"create retrofit");
            Retrofit retrofit= DsmnServiceHelper.createRetrofit(request);
            if(retrofit!=null){
                DsmnUtility.clearAndAppendString(step,"call service");
                DsmnUtility.clearAndAppendString(substep,"create service api object");
                DsmnEldersServiceApi svc=retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep,"create upload file request body");
                File file=new File(imageFilePath);
                // The file is sent as a plain request body, not wrapped in a named multipart part
                // as in the other uploads.
                RequestBody fileBody=RequestBody.create(MediaType.parse("multipart/form-data"),file);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                Call<DsmnElderUploadProfileImage> call=svc.uploadElderProfileImage(elderUserId,fileBody);

                DsmnUtility.clearAndAppendString(substep,"call enqueue method");
                // enqueue returns at once, so this method returns before the upload finishes. The
                // result only arrives later through successCallback or errorCallback.
                call.enqueue(new Callback<DsmnElderUploadProfileImage>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadProfileImage> call, Response<DsmnElderUploadProfileImage> response) {
                        if(response.isSuccessful()){
                            successCallback.onUploadElderProfileImage(request.getRequestCode(),response.body());
                        }else{
                            // The check is a substring match after lowercasing, so
                            // "Application/JSON; charset=utf-8" still counts as JSON.
                            String contentType=String.valueOf(response.errorBody().contentType()).toLowerCase();
                            if(contentType.indexOf("application/json")>=0){
                                Gson gson=new Gson();
                                try {
                                    // The error body is read once here. A body that cannot be read
                                    // and JSON that cannot be parsed get different message
                                    // suffixes, but both pass a null error object.
                                    DsmnServiceError error=gson.fromJson(response.errorBody().string(),DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0001","service returned http-status code is not 200.",
                                            funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),response.code(),error);
                                }catch(JsonSyntaxException ex){
                                    errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0001","service returned http-status code is not 200."+"(parse json fail)",
                                            funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),response.code(),null);
                                }catch(IOException ex){
                                    errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0001","service returned http-status code is not 200."+"(read json string)",
                                            funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),response.code(),null);
                                }
                            }else{
                                errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0001","service returned http-status code is not 200."+"(body is not json)",
                                        funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),response.code(),null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadProfileImage> call, Throwable t) {
                        // A failure without an HTTP response passes status 0, and the message
                        // combines the exception message with its stack trace.
                        errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0003",t.getMessage()+ DsmnUtility.buildStackTraceString(t.getStackTrace())
                                ,funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),0,null);
                    }
                });
            }else{
                // createRetrofit gave no client, so nothing was sent and errorCallback is called
                // right away on the calling thread.
                errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0002","create rest client object fail.",
                        funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),0,null);
            }
        }catch(Exception ex){
            // Any exception thrown before or during enqueue ends here. It is reported with status
            // 0 and only if errorCallback is present.
            if(errorCallback!=null)
                errorCallback.onCallServiceFail(request.getRequestCode(),"DSMNI0004",ex.getMessage(),
                    funcName,DsmnUtility.createTraceMessage(step.toString(),substep.toString()),0,null);
        }
    }

    /**
     * Uploads the local file at url as an image (type "1") for elderUserId. index is not sent to
     * the server; it is only passed back in the success callback. The file at url is not deleted
     * afterwards.
     */
    public static void uploadImageFile(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,
                                       DsmnElderUploadFileCallback successCallback,String elderUserId,final int index,String categoryId,String fileDesc,String url){
        final String funcName = DsmnUtility.createFunctionName(
                CLASSNAME, "uploadImageFile") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        final StringBuilder step=new StringBuilder();
        StringBuilder substep=new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step,"create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step,"call service");
                DsmnUtility.clearAndAppendString(substep,"create service api object");
                DsmnEldersServiceApi svc = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep,"create upload file request body");
                //Create a file object using file path
                File file = new File(url);
                // Create a multipart request body with the file
                RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // Create MultipartBody.Part using file request-body,file name and part name
                MultipartBody.Part part = MultipartBody.Part.createFormData("upload_file", file.getName(), fileReqBody);


                // File type code "1" marks an image. The same code is passed to the success
                // callback, so both must change together.
                RequestBody tFileType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), fileDesc);
                RequestBody tCategoryId = RequestBody.create(MediaType.parse("multipart/form-data"), categoryId);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                // Parts go in the order uploadFile declares: user id, category id, type, description,
                // file.
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tCategoryId, tFileType, tDescription, part);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {

                        if (response.isSuccessful()) {
                            successCallback.onElderUploadedFile(request.getRequestCode(), index, "1", response.body());
                        } else {
                            String contentType = String.valueOf(response.errorBody().contentType()).toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFile> call, Throwable t) {
                        // Only image uploads log transport failures before reporting them.
                        Logger.e(funcName + "call service fail.", t);
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
                                , funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
        }
    }

    /**
     * Uploads the local file at url as a video (type "2") with part file name uploadFilename. The
     * temporary upload file for elderUserId is removed on every outcome.
     */
    public static void uploadVideoFile(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,DsmnElderUploadFileCallback successCallback,
                                       String elderUserId,final int index, String categoryId,String fileDesc,String uploadFilename,String url){
        final String funcName = DsmnUtility.createFunctionName(
                CLASSNAME, "uploadVideoFile") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step=new StringBuilder();
        StringBuilder substep=new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step,"create retrofit");
            // Only video uploads use the long-request Retrofit variant. Image, audio and profile
            // uploads use createRetrofit.
            Retrofit retrofit = DsmnServiceHelper.createRetrofitForLongRequest(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step,"call service");
                DsmnUtility.clearAndAppendString(substep,"create service api object");
                DsmnEldersServiceApi svc = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep,"create upload file request body");
                //Create a file object using file path
                File file=new File(url);
                // Create a multipart request body with the file
                RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // Create MultipartBody.Part using file request-body,file name and part name
                MultipartBody.Part part = MultipartBody.Part.createFormData("upload_file", uploadFilename, fileReqBody);


                // File type code "2" marks a video. It is passed back in the success callback and
                // must match this value.
                RequestBody tFileType = RequestBody.create(MediaType.parse("multipart/form-data"), "2");
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), fileDesc);
                RequestBody tCategoryId = RequestBody.create(MediaType.parse("multipart/form-data"), categoryId);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tCategoryId, tFileType, tDescription, part);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {
                        // Delete the temporary upload file first, before either callback runs, so
                        // it is removed even if a callback throws. Every exit path of this method
                        // does the same deletion for elderUserId.
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        if (response.isSuccessful()) {
                            successCallback.onElderUploadedFile(request.getRequestCode(), index, "2", response.body());
                        } else {
                            String contentType = String.valueOf(response.errorBody().contentType()).toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFile> call, Throwable t) {
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
                                , funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                // No request was sent, so the temporary file is removed here instead of in a
                // callback.
                DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception ex) {
            // The exception may come from any step before or during enqueue, so the temporary file
            // is deleted here as well.
            DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
            if (errorCallback != null)
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
        }
    }

    /**
     * Uploads the local file at url as an audio file (type "3") with part file name
     * uploadFilename. The temporary upload file for elderUserId is removed on every outcome.
     */
    public static void uploadAudioFile(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,DsmnElderUploadFileCallback successCallback,
                                       String elderUserId,final int index, String categoryId,String fileDesc,String uploadFilename,String url){
        final String funcName = DsmnUtility.createFunctionName(
                CLASSNAME, "uploadAudioFile") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step=new StringBuilder();
        StringBuilder substep=new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step,"create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step,"call service");
                DsmnUtility.clearAndAppendString(substep,"create service api object");
                DsmnEldersServiceApi svc = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep,"create upload file request body");
                //Create a file object using file path
                File file = new File(url);
                // Create a multipart request body with the file
                RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // Create MultipartBody.Part using file request-body,file name and part name
                MultipartBody.Part part = MultipartBody.Part.createFormData("upload_file", uploadFilename, fileReqBody);


                // File type code "3" marks an audio file. It is passed back in the success
                // callback and must match this value.
                RequestBody tFileType = RequestBody.create(MediaType.parse("multipart/form-data"), "3");
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), fileDesc);
                RequestBody tCategoryId = RequestBody.create(MediaType.parse("multipart/form-data"), categoryId);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tCategoryId, tFileType, tDescription, part);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        if (response.isSuccessful()) {
                            successCallback.onElderUploadedFile(request.getRequestCode(), index, "3", response.body());
                        } else {
                            String contentType = String.valueOf(response.errorBody().contentType()).toLowerCase();
                            if (contentType.indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), error);
                                } catch (JsonSyntaxException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException ex) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200." + "(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFile> call, Throwable t) {
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
                                , funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception ex) {
            DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
            if (errorCallback != null)
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
        }
    }


    /**
     * Adds a contact for elderUserId from a name, a telephone and seq, and passes the returned
     * DsmnContactList to onContactAdded. The request is dereferenced before the try block, so a
     * null request throws to the caller instead of reaching the error callback.
     */
    public static void addContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactAddedCallback successCallback, String elderUserId, String contactName, String telephone, int seq) {
        final String FUNCTION_NAME = "addContact";
        // The request code is appended in brackets so log lines from concurrent calls can be told
        // apart. For example, code 12 adds the suffix "[12] ".
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // Both builders are captured by reference and read only when an error is reported. An
        // asynchronous error therefore shows the last markers set before it ran, normally "call
        // service" and "call enqueue method", not the step that was current when the request was
        // sent.
        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // A null client is reported at once as DSMNI0002 with status 0, and nothing is
            // enqueued.
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                {
                    // CreateContactReq becomes the request body through
                    // ApiUtils.createRequestBody, and elderUserId goes to the API call separately.
                    CreateContactReq innerRequest = new CreateContactReq();
                    innerRequest.setContactName(contactName);
                    innerRequest.setTelephone(telephone);
                    innerRequest.setSeq(seq);
                    Call<DsmnContactList> call = dsmnEldersServiceApi.addContact(
                            elderUserId, ApiUtils.<CreateContactReq>createRequestBody(innerRequest));
                    DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                    // enqueue returns immediately. The surrounding try only covers setup, so an
                    // exception thrown inside onResponse or onFailure is never reported as
                    // DSMNI0004.
                    call.enqueue(new Callback<DsmnContactList>() {
                        @Override
                        public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                            // Retrofit treats any status from 200 to 299 as successful, not only
                            // 200. The body is passed on as it is, including null.
                            if (response.isSuccessful()) {
                                successCallback.onContactAdded(request.getRequestCode(), response.body());
                            } else {
                                // A substring test on the lowercased type, so "application/json;
                                // charset=utf-8" also counts as JSON.
                                if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    DsmnServiceError dsmnServiceError = null;
                                    try {
                                        // errorBody().string() consumes the stream, so the body is
                                        // read exactly once and parsed from that single string.
                                        dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        // Gson returns null for an empty body, so the last
                                        // argument can be null on this path as well.
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                    } catch (JsonSyntaxException e) {
                                        // The same code DSMNI0001 is used for malformed JSON. Only
                                        // the message suffix tells the cases apart, and no error
                                        // object is passed.
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    } catch (IOException e) {
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    }
                                } else {
                                    // A non-JSON error body is not read at all. Only the status
                                    // code is forwarded.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnContactList> call, Throwable t) {
                            // No HTTP response exists here, so the status is 0. If the throwable
                            // has no message, the text starts with "null" because of string
                            // concatenation.
                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                        }
                    });
                }
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            // A null error callback is only guarded here. With no callback, setup exceptions are
            // dropped without any report.
            if (errorCallback != null) {
                // e.getMessage() can be null and is passed on unchanged.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Updates the contact contactId of elderUserId with a new name and telephone. The error
     * handling is the same as in addContact, and the result goes to onContactUpdated.
     */
    public static void updateContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactUpdatedCallback successCallback, String elderUserId, String contactId, String contactName, String telephone) {
        final String FUNCTION_NAME = "updateContact";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                {
                    // Unlike creation, the update body carries no seq, so the contact's position
                    // is not sent.
                    UpdateContactReq innerRequest = new UpdateContactReq();
                    innerRequest.setContactName(contactName);
                    innerRequest.setTelephone(telephone);
                    Call<DsmnContactList> call = dsmnEldersServiceApi.updateContact(
                            elderUserId, contactId, ApiUtils.<UpdateContactReq>createRequestBody(innerRequest));
                    DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                    // The callbacks run after this method has returned, and the try block does not
                    // cover them.
                    call.enqueue(new Callback<DsmnContactList>() {
                        @Override
                        public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                            if (response.isSuccessful()) {
                                successCallback.onContactUpdated(request.getRequestCode(), response.body());
                            } else {
                                if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();
                                    DsmnServiceError dsmnServiceError = null;
                                    try {
                                        dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                    } catch (JsonSyntaxException e) {
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    } catch (IOException e) {
                                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                    }
                                } else {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnContactList> call, Throwable t) {
                            errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                        }
                    });
                }
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches every contact of elderUserId and passes the list to onGetAllContact. The error paths
     * are the same as in addContact.
     */
    public static void getAllContacts(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactGetAllContactsCallback successCallback, String elderUserId) {
        final String FUNCTION_NAME = "getAllContacts";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");

                // Only the elder id is sent, and the request has no body.
                Call<DsmnContactList> call = dsmnEldersServiceApi.getAllContacts(elderUserId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactList>() {
                    @Override
                    public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                        if (response.isSuccessful()) {
                            successCallback.onGetAllContact(request.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactList> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches one contact, contactId, of elderUserId. The result is still typed as
     * DsmnContactList and goes to onGetContact.
     */
    public static void getContact(DsmnServiceRequest request, DsmnServiceApiErrorCallback errorCallback, DsmnContactGetContactCallback successCallback, String elderUserId, String contactId) {
        final String FUNCTION_NAME = "getContact";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");

                // Both ids are sent as arguments, and the request has no body.
                Call<DsmnContactList> call = dsmnEldersServiceApi.getContact(elderUserId, contactId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactList>() {
                    @Override
                    public void onResponse(Call<DsmnContactList> call, Response<DsmnContactList> response) {
                        if (response.isSuccessful()) {
                            successCallback.onGetContact(request.getRequestCode(), response.body());
                        } else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactList> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }


    /**
     * Downloads the profile image of contactId and hands the body to an asynchronous task that
     * writes it to a local file named profileImageFileName. That task reports the final success or failure
     * through the callbacks given here.
     */
    public static void downloadContactProfileImage(
            DsmnServiceRequest request,
            DsmnServiceApiErrorCallback errorCallback,
            DsmnContactDownloadProfileImageCallback successCallback,
            String elderUserId,
            String contactId,
            String profileImageFileName) {
        final String FUNCTION_NAME = "downloadContactProfileImage";
        String totalFunctionName = DsmnUtility.createFunctionName(CLASSNAME, FUNCTION_NAME) + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder stepOfThisFunction = new StringBuilder();
        StringBuilder subStep = new StringBuilder();

        // The path is built outside the try block, so an exception here propagates to the caller
        // instead of reaching the error callback. On Android the separator is "/", giving
        // "<contact dir>/<profileImageFileName>".
        final String targetFullPath = DsmnUtility.getLocalElderContactDirPath(request.getContext(), elderUserId) + File.separator + profileImageFileName;

        try {
            DsmnUtility.clearAndAppendString(stepOfThisFunction, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(stepOfThisFunction, "call service");
                DsmnUtility.clearAndAppendString(subStep, "create service api object");
                DsmnEldersServiceApi dsmnEldersServiceApi = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(subStep, "create service api call object");
                // profileImageFileName is not sent to the service. It only names the local file.
                Call<ResponseBody> call = dsmnEldersServiceApi.downloadContactProfileImage(
                        elderUserId,
                        contactId);
                DsmnUtility.clearAndAppendString(subStep, "call enqueue method");
                // The response stays a raw ResponseBody, so the image bytes are streamed rather
                // than converted.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // On success, the announced Content-Length header must equal the body's
                        // own contentLength(). OkHttp reports -1 when the length is unknown, so
                        // such a body goes to DSMNI0007 and is never saved.
                        if (response.isSuccessful()) {
                            // save only when the body length matches the announced Content-Length
                            if (response.headers().get("content-length") != null && Long.parseLong(response.headers().get("content-length"), 10) == response.body().contentLength()) {
                                {
                                    // The marker changes only after the length check has passed.
                                    // It is not handed to the save task.
                                    DsmnUtility.clearAndAppendString(subStep, "write response body to disk");
                                    // The body is passed unread. Reading it here would consume the
                                    // stream before the task writes it to targetFullPath.
                                    DsmnSaveContactProfileRequest saveRequest = new DsmnSaveContactProfileRequest();
                                    saveRequest.setRequest(request);
                                    saveRequest.setErrorCallback(errorCallback);
                                    // Handing over both callbacks means a write failure is
                                    // reported by the task, not by this method.
                                    saveRequest.setSuccessCallback(successCallback);
                                    saveRequest.setElderUserId(elderUserId);
                                    saveRequest.setContactId(contactId);
                                    saveRequest.setTargetFilePath(targetFullPath);
                                    saveRequest.setResponseBody(response.body());
                                    DsmnSaveContactProfileAsyncTask saveContactProfileAsyncTask = new DsmnSaveContactProfileAsyncTask();
                                    // Once the task starts, this method reports nothing more for a
                                    // successful response.
                                    saveContactProfileAsyncTask.execute(saveRequest);
                                }
                            } else {
                                // A size mismatch carries the HTTP code of the successful
                                // response, and no error object is passed.
                                response.body().close();
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        } else {
                            // This is the same JSON or non-JSON error split as in the other
                            // methods, for non-success statuses.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                DsmnServiceError dsmnServiceError = null;
                                try {
                                    dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failure while downloading, reported with status 0.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
                    }
                });
            } else {
                // No client could be built, so no download starts and no file is touched.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), totalFunctionName, DsmnUtility.createTraceMessage(stepOfThisFunction.toString(), subStep.toString()), 0, null);
            }
        }
    }




    /**
     * Uploads the file at filepath as the profile image of contact contactid. The file is not
     * opened here; OkHttp reads it when the request body is written. Error codes: DSMNI0001 means
     * a non-2xx response, DSMNI0002 means no Retrofit instance, DSMNI0003 means a transport
     * failure, and DSMNI0004 means an exception thrown before the call was queued.
     */
    public static void uploadContactProfileImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactUploadProfileImageCallback successCallback, String elderUserId, String contactid, String filepath) {
        // The request code is appended in brackets, so code 7 adds "[7] ". This lets log lines
        // from overlapping calls to the same method be told apart.
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "uploadContactProfileImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // These are mutable builders, not Strings. Locals captured by the anonymous Callback must
        // be effectively final, yet the trace must show how far the method got. When a callback
        // fires, substep normally reads "call enqueue method". If an exception escapes earlier, it
        // holds the last stage reached.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The helper may return null instead of throwing; that case is reported as DSMNI0002
            // below.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                File file = new File(filepath);
                // The whole file is sent as a single body with this media type; the multipart
                // structure itself is not built here.
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactUploadProfileImage> call = service.uploadContactProfileImage(elderUserId, contactid, requestFile);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // Anything thrown from this point on inside onResponse or onFailure runs later, on
                // Retrofit's callback thread. The surrounding catch never sees it.
                call.enqueue(new Callback<DsmnContactUploadProfileImage>() {

                    @Override
                    public void onResponse(Call<DsmnContactUploadProfileImage> call, Response<DsmnContactUploadProfileImage> response) {

                        // Retrofit treats any status from 200 to 299 as successful, not only 200.
                        // The body is passed on as is and can be null, for example when the
                        // response has no content.
                        if (response.isSuccessful()) {
                            successCallback.onUploadContactProfileImage(request.getRequestCode(), response.body());

                        } else {

                            // The lowercase substring test accepts parameterised types such as
                            // "application/json; charset=utf-8". A missing content type or any
                            // non-JSON type skips parsing and takes the "(body is not json)"
                            // branch.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    // Only this branch passes a parsed DsmnServiceError. Every
                                    // other failure report passes null, so the error callback must
                                    // handle both.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    // The body claimed to be JSON but did not match
                                    // DsmnServiceError. The HTTP status is still reported.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    // Reading the error body failed after the headers had arrived.
                                    // The status code is still known and is reported.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactUploadProfileImage> call, Throwable t) {
                        // Status 0 marks "no HTTP response at all". The stack trace is appended to
                        // the message; if getMessage() is null, Java string concatenation yields
                        // the text "null" in front.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                // Reached when createRetrofit returned null; no request was sent. The status is 0
                // because no HTTP exchange took place.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Only this path guards against a null errorCallback. It covers exceptions from
            // retrofit.create, File, RequestBody.create or enqueue itself. After such an exception
            // the request was never queued, so neither callback fires later.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Asks the service to remove the profile image of contact contactid. Only elderUserId and contactid
     * are sent with the call. Response and error handling follow uploadContactProfileImage, with
     * the same DSMNI codes.
     */
    public static void deleteContactProfileImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactProfileDeleteCallback successCallback, String elderUserId, String contactid, String filepath) {
        // Same "[requestCode] " suffix as in the other methods, so log lines of overlapping calls
        // can be separated.
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "deleteContactProfileImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // Mutable builders read later by the callbacks; see uploadContactProfileImage for why they
        // cannot be plain Strings.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                File file = new File(filepath);
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactUploadProfileImage> call = service.deleteContactProfileImage(elderUserId, contactid);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactUploadProfileImage>() {

                    @Override
                    public void onResponse(Call<DsmnContactUploadProfileImage> call, Response<DsmnContactUploadProfileImage> response) {

                        if (response.isSuccessful()) {
                            // Any 2xx status counts as success here; the body may be null.
                            successCallback.onContactProfileImageDeleted(request.getRequestCode(), response.body());

                        } else {

                            // Same JSON content-type test as in the upload method: parameterised
                            // JSON types pass, and anything else reports "(body is not json)".
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactUploadProfileImage> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }


    /**
     * Deletes contact contactid. On success the service's DsmnContactBriefData is passed to
     * onContactDeleted.
     */
    public static void deleteContact(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContactDeletedCallback successCallback, String elderUserId, String contactid) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "deleteContact") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // A null Retrofit instance means nothing is sent, and the failure is reported as
            // DSMNI0002.
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);



                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnContactBriefData> call = service.deleteContact(elderUserId, contactid);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnContactBriefData>() {

                    @Override
                    public void onResponse(Call<DsmnContactBriefData> call, Response<DsmnContactBriefData> response) {

                        // Any 2xx status reaches onContactDeleted, including responses with an
                        // empty body.
                        if (response.isSuccessful()) {
                            successCallback.onContactDeleted(request.getRequestCode(), response.body());

                        } else {

                            // The error body is read at most once, and only when its content type
                            // mentions application/json.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnContactBriefData> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Covers failures before enqueue returns; nothing is reported when errorCallback is
            // null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }


    /**
     * Fetches drug usage for elderUserId; no other parameter is sent. The result is
     * delivered to onGetDrugUsage.
     */
    public static void getDrugUsage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDrugGetDrugUsageCallback successCallback, String elderUserId) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "getDrugUsage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);


                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderDrugUsage> call = service.getDrugUsage(elderUserId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderDrugUsage>() {

                    @Override
                    public void onResponse(Call<DsmnElderDrugUsage> call, Response<DsmnElderDrugUsage> response) {

                        // The success callback gets the body unchecked, so a 2xx with no content
                        // arrives as null.
                        if (response.isSuccessful()) {
                            successCallback.onGetDrugUsage(request.getRequestCode(), response.body());

                        } else {

                            // Parsing DsmnServiceError is attempted only for JSON error bodies;
                            // other error bodies are reported without a parsed object.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderDrugUsage> call, Throwable t) {
                        // Reported with status 0 because the call produced no HTTP response.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends a partial update of a single drug-usage field. fieldname selects the field and
     * fieldvalue is its new value, both as strings. The service answers with
     * DsmnElderPartialUpdate.
     */
    public static void updateDrugUsage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDrugUpdateDrugUsageCallback successCallback, String elderUserId, String fieldname, String fieldvalue) {
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "updateDrugUsage") + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);



                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The name/value pair is wrapped in UpdateDrugUsageReq and turned into the request
                // body by ApiUtils.createRequestBody. Any exception thrown while building it lands
                // in the catch below as DSMNI0004.
                UpdateDrugUsageReq req = new UpdateDrugUsageReq();
                req.setFieldname(fieldname);
                req.setFieldvalue(fieldvalue);
                Call<DsmnElderPartialUpdate> call = service.updateDrugUsage(elderUserId, ApiUtils.createRequestBody(req));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderPartialUpdate>() {

                    @Override
                    public void onResponse(Call<DsmnElderPartialUpdate> call, Response<DsmnElderPartialUpdate> response) {

                        // Success means any 2xx status; the DsmnElderPartialUpdate body is passed
                        // on without a null check.
                        if (response.isSuccessful()) {
                            successCallback.onUpdateDrugUsage(request.getRequestCode(), response.body());

                        } else {

                            // Only JSON error bodies are parsed; a missing content type goes to
                            // the "(body is not json)" report.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0) {
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError responseError =
                                            gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), responseError);

                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)",
                                            FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)",
                                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderPartialUpdate> call, Throwable t) {
                        // Transport failures such as timeouts or refused connections arrive here
                        // rather than in onResponse. They are reported with status 0.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.",
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Exceptions raised while building the request body or queuing the call end up here.
            // Those thrown later inside the callbacks do not.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(),
                        FUNCNAME, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    // ##################################################
    // ## add drug
    // ##################################################
    public static void addDrug(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback,
                               final DsmnDrugAddDrugCallback successCallback,
                               String elderUserId, final DsmnDrug drug) {
        // Adds the drug through the service and reports the created DsmnElderDrugUsage. funcName
        // is built outside the try, so a null request throws to the caller instead of reaching
        // errorCallback. The request code is appended, e.g. code 7 gives "...[7] ".
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addDrug") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // step and substep record how far the method got, and every error report turns them into a
        // trace message. The callbacks read them only after enqueue has returned, so reports from
        // onResponse and onFailure always show "call service" and "call enqueue method".
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            // A null Retrofit instance is reported as DSMNI0002 with status 0, and nothing is
            // sent.
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // The DsmnDrug fields are copied one by one. A new field on DsmnDrug is not sent
                // unless it is also set here and in updateDrug.
                CreateDrugReq createDrugReq = new CreateDrugReq();
                createDrugReq.setDrugName(drug.getDrugName());
                createDrugReq.setTotalQuantity(drug.getTotalQuantity());
                createDrugReq.setTakeQuantity(drug.getTakeQuantity());
                createDrugReq.setTakeStartDate(drug.getTakeStartDate());
                createDrugReq.setTakeStartMeal(drug.getTakeStartMeal());
                createDrugReq.setDrugUnitId(drug.getDrugUnitId());
                createDrugReq.setMealUsage(drug.getMealUsage());
                createDrugReq.setBreakfast(drug.getBreakfast());
                createDrugReq.setLunch(drug.getLunch());
                createDrugReq.setDinner(drug.getDinner());
                createDrugReq.setBeforeSleep(drug.getBeforeSleep());
                createDrugReq.setEvery4Hours(drug.getEvery4Hours());
                createDrugReq.setEvery6Hours(drug.getEvery6Hours());

                Call<DsmnElderDrugUsage> call = service.addDrug(elderUserId, ApiUtils.createRequestBody(createDrugReq));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once. The outcome arrives later through onResponse or
                // onFailure, after addDrug itself has returned.
                call.enqueue(new Callback<DsmnElderDrugUsage>() {

                    @Override
                    public void onResponse(Call<DsmnElderDrugUsage> call, Response<DsmnElderDrugUsage> resp) {
                        // isSuccessful() is true for any 2xx status, not only 200. For 204 or 205
                        // Retrofit delivers a null body, which is passed to successCallback
                        // unchanged.
                        if (resp.isSuccessful()) {
                            successCallback.onAddDrug(request.getRequestCode(), resp.body());
                        } else {
                            // 判斷是否JSON
                            String contentType = String.valueOf(resp.errorBody().contentType());
                            // String.valueOf turns a missing content type into "null", which falls
                            // to the non-JSON branch. The lowercase substring test also accepts
                            // values such as "application/json; charset=utf-8".
                            if (contentType.toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // The error body can be read only once, and string() consumes
                                    // it. Gson returns null for an empty body, so error can still
                                    // be null on this path.
                                    DsmnServiceError error = gson.fromJson(resp.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), error);
                                } catch (JsonSyntaxException ex1) {
                                    // Malformed JSON: the report keeps the HTTP status but carries
                                    // no parsed error.
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                } catch (IOException ex2) {
                                    // The body could not be read: same report shape, no parsed
                                    // error.
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                }
                            } else {
                                // body不是JSON
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderDrugUsage> call, Throwable t) {
                        // Reached when no HTTP response arrived, for example on a network error,
                        // timeout or cancellation. Status 0 marks that there is no response.
                        // t.getMessage() may be null and is then printed as "null".
                        errorCallback.onCallServiceFail(request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);

                    }
                });
            } else {
                // create rest client object fail.
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Catches only what is thrown before enqueue returns, for example a
            // NullPointerException from a null drug. Exceptions inside the callbacks happen later
            // and never reach this catch.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    // ##################################################
    // ## update drug
    // ##################################################
    public static void updateDrug(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback,
                               final DsmnDrugUpdateDrugCallback successCallback,
                               String elderUserId, final DsmnDrug drug) {
        // Updates an existing drug and reports the resulting DsmnElderDrugUsage. As in addDrug, a
        // null request throws before the try.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateDrug") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // Same fields and the same request type as addDrug. Keep the two lists in step.
                CreateDrugReq createDrugReq = new CreateDrugReq();
                createDrugReq.setDrugName(drug.getDrugName());
                createDrugReq.setTotalQuantity(drug.getTotalQuantity());
                createDrugReq.setTakeQuantity(drug.getTakeQuantity());
                createDrugReq.setTakeStartDate(drug.getTakeStartDate());
                createDrugReq.setTakeStartMeal(drug.getTakeStartMeal());
                createDrugReq.setDrugUnitId(drug.getDrugUnitId());
                createDrugReq.setMealUsage(drug.getMealUsage());
                createDrugReq.setBreakfast(drug.getBreakfast());
                createDrugReq.setLunch(drug.getLunch());
                createDrugReq.setDinner(drug.getDinner());
                createDrugReq.setBeforeSleep(drug.getBeforeSleep());
                createDrugReq.setEvery4Hours(drug.getEvery4Hours());
                createDrugReq.setEvery6Hours(drug.getEvery6Hours());
                RequestBody reqbody = ApiUtils.createRequestBody(createDrugReq);

                // The drug id comes from drug.getDrugId() and is passed separately. It is not part
                // of the request body.
                Call<DsmnElderDrugUsage> call = service.updateDrug(elderUserId, drug.getDrugId(), reqbody);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderDrugUsage>() {

                    @Override
                    public void onResponse(Call<DsmnElderDrugUsage> call, Response<DsmnElderDrugUsage> resp) {
                        // Any 2xx counts as success. A 204 or 205 reply gives a null body.
                        if (resp.isSuccessful()) {
                            successCallback.onUpdateDrug(request.getRequestCode(), resp.body());
                        } else {
                            // 判斷是否JSON
                            String contentType = String.valueOf(resp.errorBody().contentType());
                            // Same JSON test as in addDrug. A missing content type is treated as
                            // non-JSON.
                            if (contentType.toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // The body is read only once. An empty body leaves error null.
                                    DsmnServiceError error = gson.fromJson(resp.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), error);
                                } catch (JsonSyntaxException ex1) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                } catch (IOException ex2) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                }
                            } else {
                                // body不是JSON
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderDrugUsage> call, Throwable t) {
                        // No HTTP response arrived, so the status is 0.
                        errorCallback.onCallServiceFail(request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);

                    }
                });
            } else {
                // create rest client object fail.
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Only exceptions thrown before enqueue returns end up here.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    // ##################################################
    // ## get drug
    // ##################################################
    public static void getDrug(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback,
                                   final DsmnDrugGetDrugCallback successCallback,
                                   String elderUserId, final String drugId) {
        // Fetches one drug by id. No request body is sent, and drugId is passed on as given
        // without any check here.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDrug") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // A null drug usage passed to onGetDrug can come from a 2xx reply with no body.
                Call<DsmnElderDrugUsage> call = service.getDrug(elderUserId, drugId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderDrugUsage>() {

                    @Override
                    public void onResponse(Call<DsmnElderDrugUsage> call, Response<DsmnElderDrugUsage> resp) {
                        if (resp.isSuccessful()) {
                            successCallback.onGetDrug(request.getRequestCode(), resp.body());
                        } else {
                            // 判斷是否JSON
                            String contentType = String.valueOf(resp.errorBody().contentType());
                            // Same JSON detection as in addDrug.
                            if (contentType.toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // The one-shot body read and the possible null result from
                                    // Gson apply here too.
                                    DsmnServiceError error = gson.fromJson(resp.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), error);
                                } catch (JsonSyntaxException ex1) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                } catch (IOException ex2) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                }
                            } else {
                                // body不是JSON
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderDrugUsage> call, Throwable t) {
                        // Status 0 marks a failure without any HTTP response.
                        errorCallback.onCallServiceFail(request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);

                    }
                });
            } else {
                // create rest client object fail.
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Covers synchronous failures only. The callbacks run after this method has returned.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    // ##################################################
    // ## upload drug image
    // ##################################################
    public static void uploadDrugImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback,
                               final DsmnDrugUploadDrugImageCallback successCallback,
                               String elderUserId, String drugId, String imageFilePath) {
        // Uploads the file at imageFilePath for drugId and reports a DsmnElderUploadDrugImage. A
        // null request throws before the try.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadDrugImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create upload file request body");
                // The path is not checked here. OkHttp opens the file only when the request body
                // is written, so a missing or unreadable file is reported through onFailure as
                // DSMNI0003, not through the catch below.
                File file = new File(imageFilePath);
                // The file's bytes make up this body, and the media type given is used as its
                // content type.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                Call<DsmnElderUploadDrugImage> call = service.uploadDrugImage(elderUserId, drugId, requestFile);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadDrugImage>() {

                    @Override
                    public void onResponse(Call<DsmnElderUploadDrugImage> call, Response<DsmnElderUploadDrugImage> resp) {
                        if (resp.isSuccessful()) {
                            // Any 2xx counts as success, and the body may be null for 204 or 205.
                            successCallback.onUploadDrugImage(request.getRequestCode(), resp.body());
                        } else {
                            // 判斷是否JSON
                            String contentType = String.valueOf(resp.errorBody().contentType());
                            // Same JSON test as in addDrug.
                            if (contentType.toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // The error body is consumed by this read. An empty body
                                    // leaves error null.
                                    DsmnServiceError error = gson.fromJson(resp.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), error);
                                } catch (JsonSyntaxException ex1) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                } catch (IOException ex2) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                                }
                            } else {
                                // body不是JSON
                                errorCallback.onCallServiceFail(request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), resp.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadDrugImage> call, Throwable t) {
                        // This also receives errors from reading the image file while the request
                        // is sent.
                        errorCallback.onCallServiceFail(request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);

                    }
                });
            } else {
                // create rest client object fail.
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        } catch (Exception e) {
            // Exceptions from building the file body, or anything else before enqueue returns, end
            // up here with status 0.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Downloads the drug image.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param drugId
     * @param fileName
     */
    public static void downloadDrugImage(DsmnServiceRequest request,
                                         DsmnServiceApiErrorCallback errorCallback,
                                         DsmnDrugDownloadDrugImageCallback successCallback,
                                         final String elderUserId, String drugId, String fileName) {
        // The request code is appended in brackets with a trailing space. A request code of 12
        // gives a suffix of "[12] ". This lets replies from several concurrent requests be told
        // apart in error reports.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadDrugImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // These are mutable builders rather than strings because the asynchronous callbacks read
        // them after this method returns. They then hold the last value written: step "call
        // service" and substep "call enqueue method". The only exception is that onResponse
        // overwrites substep.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // This is computed before the try block, so anything thrown while building the path
        // reaches the caller and not errorCallback. The file name is joined under the elder's drug
        // directory with the platform separator.
        String drugImageLocalPath = DsmnUtility.getLocalElderDrugDirPath(request.getContext(), elderUserId) + File.separator + fileName;

        // The try block covers only the synchronous setup. onResponse and onFailure run after this
        // method has returned, so anything they throw is not caught here.
        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client is reported as DSMNI0002 with status 0, and no request is sent.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // Retrofit generates the implementation of the interface, so a bad annotation on
                // DsmnEldersServiceApi throws here and ends up as DSMNI0004.
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Creating the Call sends nothing; the request goes out only on enqueue.
                Call<ResponseBody> call = api.downloadDrugImage(elderUserId, drugId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once. Retrofit then invokes exactly one of onResponse or
                // onFailure for this call.
                call.enqueue(new Callback<ResponseBody>() {
                    // On a 2xx reply, the Content-Length header is parsed as a base-10 long and
                    // compared with the length the body reports. Only an exact match is saved. A
                    // header of "2048" with a body length of 2048 is written to disk. A body
                    // length of -1 (unknown to OkHttp) or any other mismatch becomes DSMNI0007,
                    // carrying the HTTP status.
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // get content length
                            long contentLength = response.headers().get("content-length") != null ? Long.parseLong(response.headers().get("content-length"), 10) : -1;

                            // check content length
                            if (response.headers().get("content-length") != null && contentLength == response.body().contentLength()) {
                                // save file to disk
                                DsmnUtility.clearAndAppendString(substep, "write response body to disk");
                                // The disk write is delegated to an async task together with both
                                // callbacks. This method never calls successCallback itself, so
                                // success is reported from the task.
                                DsmnSaveDrugImageRequest saveDrugImageRequest = new DsmnSaveDrugImageRequest();
                                saveDrugImageRequest.setRequest(request);
                                saveDrugImageRequest.setErrorCallback(errorCallback);
                                saveDrugImageRequest.setSuccessCallback(successCallback);
                                saveDrugImageRequest.setElderUserId(elderUserId);
                                saveDrugImageRequest.setDrugId(drugId);
                                saveDrugImageRequest.setTargetFilePath(drugImageLocalPath);
                                // The body is handed over unread. Its stream is consumed by the
                                // save task, not in this callback.
                                saveDrugImageRequest.setResponseBody(response.body());
                                // Nothing is reported from here once the task starts; any result
                                // for a successful download comes from the task.
                                new DsmnSaveDrugImageAsyncTask().execute(saveDrugImageRequest);
                            } else {
                                // file size doesnt match
                                response.body().close();
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length value.",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // This runs only when the error body's content type contains
                                // "application/json", compared in lower case. "Application/JSON;
                                // charset=utf-8" therefore matches. Every non-2xx outcome uses
                                // code DSMNI0001 and differs only in the message suffix. Only a
                                // successful parse passes a DsmnServiceError; the other cases pass
                                // null.
                                Gson gson = new Gson();
                                try {
                                    // string() reads the whole error body in one go. OkHttp bodies
                                    // are one-shot, so the text cannot be read again afterwards.
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    // The body was labelled JSON but Gson could not parse it.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    // Reading the error body stream failed before any parsing.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                // The error body is not JSON, so only the status code is reported.
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // No HTTP reply exists here, e.g. timeout or network error, so the status
                    // argument is 0. The message is the exception message followed by the rendered
                    // stack trace.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // This branch is the only one that checks errorCallback for null. With no
            // errorCallback, a setup exception is dropped and nothing is reported.
            if (errorCallback != null) {
                // DSMNI0004 covers any exception thrown before or during enqueue, with status 0.
                // The trace message shows the last step and substep reached.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Removes the drug.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param drugId
     */
    public static void deleteDrug(DsmnServiceRequest request,
                                  DsmnServiceApiErrorCallback errorCallback,
                                  DsmnDrugDeleteDrugCallback successCallback,
                                  String elderUserId, String drugId) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteDrug") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // Only setup runs inside the try block; the reply handlers run later.
        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client gives DSMNI0002 without sending the request.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is deserialized as DsmnElderUploadDrugImage and forwarded unchanged to
                // onDeleteDrug.
                Call<DsmnElderUploadDrugImage> call = api.deleteDrug(elderUserId, drugId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns immediately, and exactly one handler below runs for this call.
                call.enqueue(new Callback<DsmnElderUploadDrugImage>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadDrugImage> call, Response<DsmnElderUploadDrugImage> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // Any 2xx counts as success. For a 204 or 205 status Retrofit yields a
                            // null body, which is forwarded as is.
                            successCallback.onDeleteDrug(request.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Same error-body handling as downloadDrugImage. A JSON content
                                // type is required before Gson parses it into DsmnServiceError.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnElderUploadDrugImage> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is dropped silently.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Requests the user to monitor an elder.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     * @param monitorUserId
     * @param role
     */
    public static void requestUserToMonitorElder(DsmnServiceRequest request,
                                  DsmnServiceApiErrorCallback errorCallback,
                                  DsmnRequestUserToMonitorElderCallback successCallback,
                                  String elderUserId,
                                  String monitorUserId,
                                  String role) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "requestUserToMonitorElder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Only monitorUserId and role go into the request object; elderUserId is passed to
                // the API call separately.
                RequestUserToMonitorElderReq requestUserToMonitorElderReq = new RequestUserToMonitorElderReq();
                requestUserToMonitorElderReq.setMonitorUserId(monitorUserId);
                requestUserToMonitorElderReq.setRole(role);
                // An exception from createRequestBody is thrown inside the try block, so it is
                // reported as DSMNI0004 with substep "create service api call object".
                Call<DsmnRequestUserToMonitorElder> call = api.requestUserToMonitorElder(elderUserId, ApiUtils.createRequestBody(requestUserToMonitorElderReq));

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // Exactly one of the handlers below runs, after this method has returned.
                call.enqueue(new Callback<DsmnRequestUserToMonitorElder>() {
                    @Override
                    public void onResponse(Call<DsmnRequestUserToMonitorElder> call, Response<DsmnRequestUserToMonitorElder> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // The body is forwarded unchanged and may be null when the reply has
                            // no content.
                            successCallback.onRequestUserToMonitorElder(request.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // A JSON error body is parsed into DsmnServiceError; parse or read
                                // failures still report DSMNI0001 with a null payload.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnRequestUserToMonitorElder> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is not reported anywhere.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Retrieves all users assigned to monitor an elder.
     * @param request
     * @param errorCallback
     * @param successCallback
     * @param elderUserId
     */
    public static void getAllMonitorUsers(DsmnServiceRequest request,
                                             DsmnServiceApiErrorCallback errorCallback,
                                             DsmnGetMonitorUserCallback successCallback,
                                             String elderUserId) {
        // Follows the same step, substep and error-code scheme as downloadDrugImage.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllMonitorUsers") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            // step retrofit
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // step request service
                DsmnUtility.clearAndAppendString(step, "call service");

                // substep create api object
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);

                // substep create call object
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is deserialized as a single DsmnElder, which is passed to
                // onGetAllMonitorUsers.
                Call<DsmnElder> call = api.getAllMonitorUser(elderUserId);

                // substep call enqueue method
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns immediately, and exactly one handler below runs for this call.
                call.enqueue(new Callback<DsmnElder>() {
                    @Override
                    public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
                        // check is response success
                        if (response.isSuccessful()) {
                            // Any 2xx reply is passed through as-is, including a null body.
                            successCallback.onGetAllMonitorUsers(request.getRequestCode(), response.body());
                        } else {
                            // response fail
                            // parse json
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Only error bodies labelled application/json reach Gson; other
                                // content types take the non-JSON branch.
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError_ = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            dsmnServiceError_
                                    );
                                }
                                catch(JsonSyntaxException jsex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                                catch(IOException ioex_){
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null
                                    );
                                }
                            }
                            else{
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null
                                );
                            }
                        }
                    }

                    // Transport failure with no HTTP reply, so the status is 0.
                    @Override
                    public void onFailure(Call<DsmnElder> call, Throwable t) {
                        // call service fail e.g timeout, network error
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null
                        );
                    }
                });
            } else {
                // create rest client fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        } catch (Exception ex) {
            // Without an errorCallback, a setup exception is dropped silently.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null
                );
            }
        }
    }

    /**
     * Fetches pending monitor users for elderUserId. oRequest must not be null, because it is
     * read before the try block, so a null throws straight to the caller instead of reaching
     * errorCallback.
     */
    static public void getAllPendingMonitorUsers(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnGetPendingMonitorUserCallback successCallback, String elderUserId) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingMonitorUsers") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		// Both builders are final so the anonymous callback can capture them. They record how far
		// setup got, so a failure report shows the last step reached. The callbacks run after
		// enqueue, so by then sbSubStep always reads "call enqueue method".
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			// A null here means no client could be built, and it is reported as DSMNI0002 below.
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				Call<DsmnElder> oCall = oServiceApi.getAllPendingMonitorUser(elderUserId);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				// The outer catch only covers setup up to this point. Anything thrown inside
				// onResponse or onFailure happens later, after this method has returned, and is
				// not caught there.
				oCall.enqueue(new Callback<DsmnElder>() {

					@Override
					public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
						// isSuccessful is true for any 2xx code, not only 200. On success, body()
						// can be null when the service sends no content, and that null is passed
						// on unchanged.
						if (response.isSuccessful()) {
							successCallback.onGetAllPendingMonitorUsers(oRequest.getRequestCode(), response.body());
						}
						else {
							// Only a body whose content type contains application/json is parsed.
							// The check ignores case and matches by substring, so a type carrying
							// a charset parameter still counts. A missing content type falls to
							// the non-json branch.
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									// The error body can be read only once. string() may throw
									// IOException, and malformed json throws JsonSyntaxException,
									// and both are reported with a null error object.
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElder> call, Throwable t) {
						// There is no HTTP answer here, so the status passed is 0. The message is
						// the throwable's message followed by its stack trace.
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				// No call was made, so the status is 0 and there is no error object.
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			// errorCallback is null-checked only in this branch. Every other path calls it
			// directly.
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

    /**
     * Searches elders by value. The constant first argument is passed to the service api as it
     * stands. It follows the same flow and error codes as getAllPendingMonitorUsers.
     */
    static public void searchElder(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnElderSearchCallback successCallback, String value) {
        // init some stuff
        String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "searchElder") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
        final StringBuilder sbStep = new StringBuilder();
        final StringBuilder sbSubStep = new StringBuilder();

        try {
            // create retrofit object
            DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
            Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

            // check retrofit object
            if (oRetrofit != null) {
                DsmnUtility.clearAndAppendString(sbStep, "call service");

                // create service api object
                DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
                DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

                // create call object
                DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
                // value is forwarded without any check, so null or empty input goes to the service
                // as is.
                Call<DsmnSearchedElder> oCall = oServiceApi.searchElder("1", value);

                // enqueue
                DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
                oCall.enqueue(new Callback<DsmnSearchedElder>() {

                    @Override
                    public void onResponse(Call<DsmnSearchedElder> call, Response<DsmnSearchedElder> response) {
                        if (response.isSuccessful()) {
                            // The search result can be null on a success with no content.
                            successCallback.onSearchedElder(oRequest.getRequestCode(), response.body());
                        }
                        else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // service send error in json format
                                Gson oGson = new Gson();
                                try {
                                    DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                                }
                            }
                            else {
                                // service send other stuff, for example, html page
                                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                            }
                        }
                    } // onResponse

                    @Override
                    public void onFailure(Call<DsmnSearchedElder> call, Throwable t) {
                        errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
                    } // onFailure

                }); // oCall.enqueue

            }
            else {
                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
            }
        }
        catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
            }
        } // try catch
    }

	/**
	 * Links the elder with the given id to a robot. id goes to the api as its own argument, while
	 * the serial number is wrapped in a request object and sent as the body.
	 */
	static public void mapElderWithRobot(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnElderMappedWithRobotCallback successCallback, String id, String serialNo) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "mapElderWithRobot") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
                // Only the serial number is set on the request object. Any other fields keep their
                // defaults when the body is built.
                MapElderWithRobotReq oMapElderWithRobotReq = new MapElderWithRobotReq();
                oMapElderWithRobotReq.setRobotSerialNo(serialNo);
				// Building the body happens before enqueue. If it throws, the outer catch reports
				// DSMNI0004 with sbSubStep still at "create service api call object".
				Call<DsmnElder> oCall = oServiceApi.mapElderWithRobot(id, ApiUtils.createRequestBody(oMapElderWithRobotReq));

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElder>() {

					@Override
					public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
						if (response.isSuccessful()) {
							// The success callback receives the updated elder as returned by the
							// service, or null if the body is empty.
							successCallback.onElderMappedWithRobot(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElder> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

	/**
	 * Fetches all reminders for the elder with the given id. It uses the same flow and error codes
	 * as the other methods.
	 */
	static public void getReminders(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnReminderGetAllRemindersCallback successCallback, String id) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getReminders") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				Call<DsmnElderReminders> oCall = oServiceApi.getReminders(id);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElderReminders>() {

					@Override
					public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
						if (response.isSuccessful()) {
							// A null body is passed on unchanged, so callers must handle it.
							successCallback.onGetAllReminders(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

	/**
	 * Fetches one reminder, selected by elder id and reminder id. The result type is the same as
	 * for getReminders, so the caller gets the reminder in that shape.
	 */
	static public void getReminder(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnReminderGetReminderCallback successCallback, String id, String reminderId) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getReminder") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				// Both ids are forwarded without checks.
				Call<DsmnElderReminders> oCall = oServiceApi.getReminder(id, reminderId);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElderReminders>() {

					@Override
					public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
						if (response.isSuccessful()) {
							// As elsewhere, the body may be null on a success with no content.
							successCallback.onGetReminder(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				// ex.getMessage() can be null for some exceptions, so the reported message may be
				// null.
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param reminderId reminder-id
     * @param enabled enabled
     * @param reminderTime reminder time
     */
    public static void updateReminderEnable(DsmnServiceRequest request,
                                            DsmnServiceApiErrorCallback errorCallback,
                                            DsmnReminderEnabledUpdatedCallback successCallback,
                                            String elderId,
                                            String reminderId,
                                            int enabled,
                                            String reminderTime) {

        // The request must be non-null. Its code is read here, outside the try, so a null request
        // throws straight to the caller instead of reaching errorCallback. For request code 7 the
        // name ends in "[7] ".
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateReminderEnable") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // These builders record the stage reached, and the callbacks read them later. By the time
        // any callback runs they hold "call service" and "call enqueue method". So the trace in an
        // asynchronous report always points at the enqueue stage, not at where the reply went
        // wrong.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // This try only covers work done on the caller's thread. Exceptions thrown inside
        // onResponse or onFailure happen after this method has returned, and they are not caught
        // here.
        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // enabled and reminderTime are copied as given, and no range or format check is
                // made here.
                UpdateReminderEnabledReq req = new UpdateReminderEnabledReq();
                req.setEnabled(enabled);
                req.setReminderTime(reminderTime);
                // elderId and reminderId go to the API method as separate arguments, apart from
                // the JSON body built from req.
                Call<DsmnElderReminderUpdate> apiCall = apiService.updateReminderEnable(elderId, reminderId, ApiUtils.createRequestBody(req));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once and the reply arrives later on Retrofit's callback
                // executor. The caller must not expect either callback to have fired when this
                // method returns.
                apiCall.enqueue(
                    new Callback<DsmnElderReminderUpdate>() {
                        @Override
                        public void onResponse(Call<DsmnElderReminderUpdate> call, Response<DsmnElderReminderUpdate> response) {

                            // isSuccessful covers every status from 200 to 299, so 201 or 204 also
                            // go to the success callback. For a reply with no content, such as
                            // 204, response.body() is null, and the success callback must accept
                            // that. successCallback is used without a null check, so it must be
                            // set whenever a 2xx reply can arrive.
                            if (response.isSuccessful()) {
                                successCallback.onReminderEnabledUpdated(
                                        request.getRequestCode(),
                                        response.body());

                            } else {
                                // a missing content type is treated as a non-json body
                                String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                // toLowerCase plus a substring search accepts media types with
                                // parameters or mixed case. For example, "Application/JSON;
                                // charset=UTF-8" becomes "application/json; charset=utf-8" and
                                // matches.
                                if (header.indexOf("application/json") >= 0) {
                                    // A default Gson instance parses the error body, independent
                                    // of whatever converter the Retrofit client uses for success
                                    // bodies.
                                    Gson gson = new Gson();

                                    try {
                                        // string() reads the whole error body and consumes it, so
                                        // it can be read only once per reply and nothing before
                                        // this line may read it. An empty body makes Gson return
                                        // null, so errBody can be null even on this path.
                                        DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                errBody);

                                    } catch (JsonSyntaxException ex) {

                                        // The body was declared JSON but did not match
                                        // DsmnServiceError. The status code is still reported,
                                        // with no parsed body.
                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(parse json fail)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);

                                    } catch (IOException ex) {

                                        // The error body could not be read from the connection.
                                        // The status code is still passed on so the caller can act
                                        // on it.
                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(read json string)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }

                                } else {

                                    // The status code is the only detail available here, and the
                                    // body text is neither read nor passed on.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(body is not json)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnElderReminderUpdate> call, Throwable ex) {
                            // No HTTP reply exists here, as with a connection or timeout failure,
                            // so 0 is passed as the status code. If the exception has no message,
                            // string concatenation puts "null" ahead of the stack trace.
                            errorCallback.onCallServiceFail(
                                    request.getRequestCode(),
                                    "DSMNI0003",
                                    ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                    funcName,
                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                    0,
                                    null);
                        }
                    }
                );
            } else {
                // A null client is reported at once as DSMNI0002, before this method returns and
                // on the caller's thread, and no request is sent.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            // Reached only for exceptions thrown while building the client, the service object or
            // the call, or while enqueuing. If errorCallback is null, the exception is dropped
            // without any report. ex.getMessage() may be null here and is passed on as it is.
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param reminderId reminder-id
     */
    public static void deleteReminder(DsmnServiceRequest request,
                                            DsmnServiceApiErrorCallback errorCallback,
                                            DsmnReminderDeletedCallback successCallback,
                                            String elderId,
                                            String reminderId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteReminder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // No body is sent; elderId and reminderId are the only inputs to this call.
                Call<DsmnElderReminderDeletedData> apiCall = apiService.deleteReminder(elderId, reminderId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderReminderDeletedData>() {
                            @Override
                            public void onResponse(Call<DsmnElderReminderDeletedData> call, Response<DsmnElderReminderDeletedData> response) {

                                if (response.isSuccessful()) {
                                    successCallback.onReminderDeleted(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            // As in updateReminderEnable, reading the error body
                                            // consumes it, and an empty body yields a null
                                            // errBody.
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderReminderDeletedData> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param width width
     * @param height height
     * @param panelWidth panel width
     * @param panelHeight panel height
     * @param panelTop panel top
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     * @param setupType setup type
     * @param startTime start time
     * @param endTime end time
     */
    public static void setMonitorLine(DsmnServiceRequest request,
                                      DsmnServiceApiErrorCallback errorCallback,
                                      DsmnElderMonitorLineSetCallback successCallback,
                                      String elderId,
                                      int width,
                                      int height,
                                      int panelWidth,
                                      int panelHeight,
                                      int panelTop,
                                      int x1,
                                      int y1,
                                      int x2,
                                      int y2,
                                      int setupType,
                                      String startTime,
                                      String endTime) {

        // Same flow and error codes as updateReminderEnable; only the request body, the API call
        // and the success callback differ. The request must be non-null, since its code is read
        // outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "setMonitorLine") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // All twelve values are copied unchanged into the body. No check is made here that
                // x1, y1, x2 and y2 lie inside width and height, or that startTime comes before
                // endTime.
                SetMonitorLineReq req = new SetMonitorLineReq();
                req.setWidth(width);
                req.setHeight(height);
                req.setPanelWidth(panelWidth);
                req.setPanelHeight(panelHeight);
                req.setPanelTop(panelTop);
                req.setX1(x1);
                req.setY1(y1);
                req.setX2(x2);
                req.setY2(y2);
                req.setSetupType(setupType);
                req.setStartTime(startTime);
                req.setEndTime(endTime);

                // elderId goes to the API method as a separate argument, not inside the body.
                Call<DsmnElderMonitorLine> apiCall = apiService.setMonitorLine(
                        elderId,
                        ApiUtils.createRequestBody(req));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderMonitorLine>() {
                            @Override
                            public void onResponse(Call<DsmnElderMonitorLine> call, Response<DsmnElderMonitorLine> response) {

                                if (response.isSuccessful()) {
                                    // onElderMonitorLineSet gets the parsed body, which is null
                                    // for a 2xx reply with no content.
                                    successCallback.onElderMonitorLineSet(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderMonitorLine> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param monitorId monitor-id
     */
    public static void deleteElderMonitorUser(DsmnServiceRequest request,
                                              DsmnServiceApiErrorCallback errorCallback,
                                              DsmnMonitorUserDeletedCallback successCallback,
                                              String elderId,
                                              String monitorId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderMonitorUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // No body is sent; elderId and monitorId are the only inputs to this call.
                Call<DsmnElderDeletedMonitorUser> apiCall = apiService.deleteMonitorUser(elderId, monitorId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                    new Callback<DsmnElderDeletedMonitorUser>() {
                        @Override
                        public void onResponse(Call<DsmnElderDeletedMonitorUser> call, Response<DsmnElderDeletedMonitorUser> response) {

                            if (response.isSuccessful()) {
                                successCallback.onMonitorUserDeleted(
                                        request.getRequestCode(),
                                        response.body());

                            } else {
                                // a missing content type is treated as a non-json body
                                String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                if (header.indexOf("application/json") >= 0) {
                                    Gson gson = new Gson();

                                    try {
                                        DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                errBody);

                                    } catch (JsonSyntaxException ex) {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(parse json fail)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);

                                    } catch (IOException ex) {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(read json string)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }

                                } else {

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(body is not json)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DsmnElderDeletedMonitorUser> call, Throwable ex) {
                            errorCallback.onCallServiceFail(
                                    request.getRequestCode(),
                                    "DSMNI0003",
                                    ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                    funcName,
                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                    0,
                                    null);
                        }
                    }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }

    /**
     * call service
     * @param request data request class
     * @param errorCallback call-back method on service fail
     * @param successCallback call-back method on service success
     * @param elderId elder-id
     * @param monitorUserId user-id
     */
    public static void deleteElderRequestMonitorUser(DsmnServiceRequest request,
                                              DsmnServiceApiErrorCallback errorCallback,
                                              DsmnRequestMonitorUserDeletedCallback successCallback,
                                              String elderId,
                                              String monitorUserId) {

        // Same flow and error codes as updateReminderEnable; only the API call and the success
        // callback differ. The request must be non-null, since its code is read outside the try.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderRequestMonitorUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {

            DsmnUtility.clearAndAppendString(step, "create retrofit");

            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi apiService = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply is parsed as DsmnElderDeletedMonitorUser, the same type
                // deleteElderMonitorUser uses. Success is reported through
                // onRequestMonitorUserDeleted, a different callback from the one
                // deleteElderMonitorUser calls.
                Call<DsmnElderDeletedMonitorUser> apiCall = apiService.deleteRequestMonitorUser(elderId, monitorUserId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                apiCall.enqueue(
                        new Callback<DsmnElderDeletedMonitorUser>() {
                            @Override
                            public void onResponse(Call<DsmnElderDeletedMonitorUser> call, Response<DsmnElderDeletedMonitorUser> response) {

                                if (response.isSuccessful()) {
                                    successCallback.onRequestMonitorUserDeleted(
                                            request.getRequestCode(),
                                            response.body());

                                } else {
                                    // a missing content type is treated as a non-json body
                                    String header = String.valueOf(response.errorBody().contentType()).toLowerCase();

                                    if (header.indexOf("application/json") >= 0) {
                                        Gson gson = new Gson();

                                        try {
                                            // As in updateReminderEnable, reading the error body
                                            // consumes it, and an empty body yields a null
                                            // errBody.
                                            DsmnServiceError errBody = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    errBody);

                                        } catch (JsonSyntaxException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(parse json fail)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);

                                        } catch (IOException ex) {

                                            errorCallback.onCallServiceFail(
                                                    request.getRequestCode(),
                                                    "DSMNI0001",
                                                    "service returned http-status code is not 200.(read json string)",
                                                    funcName,
                                                    DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                    response.code(),
                                                    null);
                                        }

                                    } else {

                                        errorCallback.onCallServiceFail(
                                                request.getRequestCode(),
                                                "DSMNI0001",
                                                "service returned http-status code is not 200.(body is not json)",
                                                funcName,
                                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                                response.code(),
                                                null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DsmnElderDeletedMonitorUser> call, Throwable ex) {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0003",
                                        ex.getMessage() + DsmnUtility.buildStackTraceString(ex.getStackTrace()),
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        0,
                                        null);
                            }
                        }
                );
            } else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }

        } catch (Exception ex) {
            if (errorCallback != null)
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        ex.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
        }
    }
	
	/**
	 * get elder guess game questions
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 */
	public static void getGuessGameQuestions(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameGetQuestionsCallback successCallback
			, final String userId ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getGuessGameQuestions") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		// step and substep are read later by the async callbacks, so the trace they report holds
		// the last values set before enqueue, normally "call service" and "call enqueue method".
		// If createRetrofit returns null, substep is still empty in the DSMNI0002 report.
		final StringBuilder substep = new StringBuilder();
		
		// req must be non-null because it is read before this try, so a null req throws to the
		// caller instead of reaching errorCallback. This catch only covers work done on this
		// thread up to enqueue. Exceptions thrown later inside onResponse or onFailure do not
		// reach it.
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				DsmnUtility.clearAndAppendString(substep, "create service api object");


				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				Call<DsmnElderGuessGameQuestionList> call = api.getGuessGameQuestions(
							  userId );
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// enqueue returns at once, so this method returns before any result is known. The
				// callbacks below run later on the callback executor of the Retrofit object built
				// by DsmnServiceHelper.
				call.enqueue(new Callback<DsmnElderGuessGameQuestionList>() {
					
					// isSuccessful() is true for any 2xx status, not only 200, despite the wording
					// of the error messages. body() can be null, for example on a 204 or 205
					// reply, and is passed to the success callback unchanged.
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestionList> call
							, Response<DsmnElderGuessGameQuestionList> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----
							
							// callback
							successCallback.onGetGuessGameQuestions(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// The content-type test is a lowercase substring match, so
								// "application/json; charset=utf-8" also counts as JSON. The error
								// body can be read only once, by string() below. If it is empty,
								// Gson yields null and the callback gets DSMNI0001 with a null
								// error object.
								Gson gson = new Gson();
								// Malformed JSON and a failed read both still report DSMNI0001
								// with the real HTTP status. Only the message suffix differs, and
								// the error object is null.
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Called when there is no HTTP reply to report, such as a network error, or
					// when a 2xx body cannot be converted. The status is reported as 0. If t has
					// no message, the text starts with "null" because of string concatenation.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestionList> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
		
	}

	
	/**
	 * create elder guess game question
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionText
	 * @param correctChoiceIndex
	 * @param choice1Text
	 * @param choice2Text
	 * @param choice3Text
	 */
	public static void createElderGuessGameQuestion(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionCreatedCallback successCallback
			, final String userId
			, final String questionText
			, final int correctChoiceIndex
			, final String choice1Text
			, final String choice2Text
			, final String choice3Text ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "createElderGuessGameQuestion") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				
				// ---				
				// add arguments and user info
				// ---
				
				CreateGuessGameQuestionReq reqBody = new CreateGuessGameQuestionReq();
				// Only fields of CreateGuessGameQuestionReq marked @Expose are serialized below,
				// so a field added without it is silently left out of the request. A null text
				// makes its Kotlin setter throw rather than reach Gson. No other value is
				// checked here, and correctChoiceIndex goes to the service as
				// given.
				reqBody.setQuestionText(questionText);
				reqBody.setCorrectChoiceIndex(correctChoiceIndex);
				reqBody.setChoice1Text(choice1Text);
				reqBody.setChoice2Text(choice2Text);
				reqBody.setChoice3Text(choice3Text);

				// get json string
				String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson( reqBody );
				// Logs the whole request body, question and choice texts included, at debug level.
				Logger.d( funcName + "json=" + json );
				
				// The JSON is built by hand and passed as a RequestBody, so Retrofit sends it as
				// is instead of running its own converter. OkHttp encodes the string as UTF-8,
				// taken from the charset in the media type.
				RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), json );
				
				// create service caller
				Call<DsmnElderGuessGameQuestion> call
					= api.createGuessGameQuestion(
						userId,
						body );
				
				
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in getGuessGameQuestions. Only the success
				// callback differs.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionCreated(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Status 0 here means there was no HTTP reply, as in getGuessGameQuestions.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});

				
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
			
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
		
	}
	
	
	

	/**
	 * update elder guess game question
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionId
	 * @param questionText
	 * @param correctChoiceIndex
	 * @param choice1Text
	 * @param choice2Text
	 * @param choice3Text
	 */
	public static void updateElderGuessGameQuestion(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionUpdatedCallback successCallback
			, final String userId
			, final String questionId
			, final String questionText
			, final int correctChoiceIndex
			, final String choice1Text
			, final String choice2Text
			, final String choice3Text ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateElderGuessGameQuestion") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				
				// ---				
				// add arguments and user info
				// ---
				
				CreateGuessGameQuestionReq reqBody = new CreateGuessGameQuestionReq();
				// The update reuses CreateGuessGameQuestionReq, so its body has the same fields as
				// a create, with the same @Expose and null rules. questionId is sent as a separate
				// call argument, not in the body.
				reqBody.setQuestionText(questionText);
				reqBody.setCorrectChoiceIndex(correctChoiceIndex);
				reqBody.setChoice1Text(choice1Text);
				reqBody.setChoice2Text(choice2Text);
				reqBody.setChoice3Text(choice3Text);

				// get json string
				String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson( reqBody );
				// Logs the whole request body at debug level, as in the create method.
				Logger.d( funcName + "json=" + json );
				
				RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), json );
				
				// create service caller
				Call<DsmnElderGuessGameQuestion> call
					= api.updateGuessGameQuestion(
						userId,
						questionId,
						body );
				
				
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in the other methods, and success goes to
				// onGuessGameQuestionUpdated.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionUpdated(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Status 0 here means there was no HTTP reply, as in getGuessGameQuestions.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
	}
	
	
	/**
	 * upload elder guess game question image file
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionId
	 * @param imagePath
	 */
	public static void uploadGuessGameQuestionImageFile(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionImageUploadedCallback successCallback
			, final String userId
			, final String questionId
			, final String imagePath ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadGuessGameQuestionImageFile") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		// step and substep follow the same rules as in getGuessGameQuestions. Here the extra
		// substep "create upload file request body" marks failures while building the multipart
		// part.
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create upload file request body");
				
				// create multipart body part object
				File file = new File( imagePath );
				// create request body
				RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file );
				// The file is neither checked nor read here. OkHttp opens it only when the request
				// is written, so a missing or unreadable path reaches onFailure as DSMNI0003, not
				// the catch below. A null imagePath makes new File throw, which is reported as
				// DSMNI0004 with substep "create upload file request body". The form field name is
				// fixed as "upload_file", the file's own name is sent as the filename, and the
				// part is typed multipart/form-data rather than as an image type.
				MultipartBody.Part body = MultipartBody.Part.createFormData( "upload_file", file.getName(), requestBody);					
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				// The reply type is DsmnElderGuessGameQuestion, the same as for create and update.
				Call<DsmnElderGuessGameQuestion> call 
					= api.uploadGuessGameQuestionImage(
						userId
						, questionId
						, body );
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in the other methods, and success goes to
				// onGuessGameQuestionImageUploaded.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionImageUploaded(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// Only this method logs a transport failure itself before calling
						// errorCallback.
						Logger.e( funcName + "call service fail.", t );
						
						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
	}

    
    /**
     * Downloads the image for one guess-game question of elderUserId and stores it as fileName
     * under that elder's local guess-game directory. It returns at once, and results arrive only
     * through the callbacks. The error codes are DSMNI0002 (no client), DSMNI0003 (no HTTP
     * response), DSMNI0004 (setup exception), DSMNI0001 (status outside 200-299) and DSMNI0007
     * (size mismatch).
     */
    public static void downloadGuessGameQuestionImage(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionImageDownloadedCallback successCallback,
            final String elderUserId,
            final String questionId,
            final String fileName) {
        // Every error report carries this label: the method name plus the request code in
        // brackets, with a trailing space. For example, request code 12 gives a label ending in
        // "[12] ".
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadGuessGameQuestionImage")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        // step and substep are captured by the callbacks below, so a trace sent from onResponse or
        // onFailure shows whatever they held last. By then that is "call service" and "call
        // enqueue method". The one exception is the size-match path, which sets "write response
        // body to disk" before starting the save task.
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        // The target is the elder's guess-game directory joined to fileName with File.separator.
        // For example, "/files/guess/u1" and "q7.png" give "/files/guess/u1/q7.png" on Android.
        // fileName is used exactly as given, and the path is worked out before any network call.
        String questionImageLocalPath = DsmnUtility.getLocalElderGuessGameDirPath(request.getContext(), elderUserId) + File.separator + fileName;

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Each call builds its own Retrofit and service object, and nothing is cached between
            // calls.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<ResponseBody> call = service.downloadGuessGameQuestionImage(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // The anonymous callback keeps references to request, both callbacks and the two
                // trace builders. That is why the parameters are final and why the builders must
                // stay in scope.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body is handed on only when the Content-Length header, parsed in
                            // base 10, equals the length OkHttp reports for the body. For example,
                            // a header of "20480" must match a contentLength() of 20480. Any
                            // difference reports DSMNI0007 with the HTTP status, and nothing is
                            // written to disk.
                            if (response.headers().get("content-length") != null && Long.parseLong(response.headers().get("content-length"), 10) == response.body().contentLength()) {
                                // start write response data to disk ...
                                // open a new async task to save this file.
                                DsmnUtility.clearAndAppendString(substep, "write response body to disk");
                                DsmnSaveGuessGameQuestionImageRequest saveRequest = new DsmnSaveGuessGameQuestionImageRequest();
                                saveRequest.setRequest(request);
                                saveRequest.setErrorCallback(errorCallback);
                                saveRequest.setSuccessCallback(successCallback);
                                saveRequest.setElderUserId(elderUserId);
                                saveRequest.setQuestionId(questionId);
                                saveRequest.setTargetFilePath(questionImageLocalPath);
                                // Ownership of the open response body moves to the save request
                                // here. This callback must not read or close it after this point.
                                saveRequest.setResponseBody(response.body());

                                // The body is passed along unread, so the save task does all the
                                // reading and writing. The task was given both callbacks, so
                                // success for a matching download and any write error are reported
                                // from there, not from this method.
                                new DsmnSaveGuessGameQuestionImageAsyncTask().execute(saveRequest);
                            }
                            else {
                                // Content-Length does not match.
                                response.body().close();
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0007",
                                        "Download file's size not match with Content-Length value.",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // Reached only when the error body's media type contains
                                // application/json. The test is a lowercase substring search, so
                                // "Application/JSON; charset=utf-8" also matches.
                                Gson gson = new Gson();
                                try {
                                    // ResponseBody.string() consumes the error body, and it can be
                                    // read only once. No other code may read errorBody() before or
                                    // after this line. An IOException while reading goes to the
                                    // "(read json string)" branch below.
                                    String jsonString = response.errorBody().string();

                                    // Only this branch passes the parsed DsmnServiceError as the
                                    // last argument. That lets the caller see the server's own
                                    // error fields. Every other failure passes null there.
                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
                                    // Reading the error body failed, so only the HTTP status and
                                    // the trace are available.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            } else {
                                // Error bodies that are not JSON, such as an HTML error page, are
                                // never read. Only the status and the trace are reported, with err
                                // set to null.
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                    }

                    // onFailure means no HTTP response arrived, for example on a network error.
                    // The status passed is therefore 0, and the message is the exception text
                    // followed by its stack trace.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                // createRetrofit returned null, so no call is made. This is reported as DSMNI0002
                // with status 0.
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // This catch covers only the setup that runs before enqueue returns. Code inside
            // onResponse or onFailure runs after this method has returned, so its exceptions never
            // reach here. Setup exceptions are reported as DSMNI0004 with status 0, and only when
            // errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Deletes one guess-game question of elderUserId on the service. On a 2xx response,
     * successCallback receives the DsmnElderGuessGameQuestion from the body. Failures use the same
     * codes as downloadGuessGameQuestionImage, except DSMNI0007, which never occurs here.
     */
    public static void deleteGuessGameQuestion(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionDeletedCallback successCallback,
            final String elderUserId,
            final String questionId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteGuessGameQuestion")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderGuessGameQuestion> call = service.deleteGuessGameQuestion(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
                    @Override
                    public void onResponse(Call<DsmnElderGuessGameQuestion> call, Response<DsmnElderGuessGameQuestion> response) {
                        // The body is passed on unchecked. Retrofit gives a null body for 204 and
                        // 205 responses, so the deleted callback must accept null.
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onGuessGameQuestionDeleted(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // This consumes the error body once, as in
                                    // downloadGuessGameQuestionImage, and an IOException goes to
                                    // the "(read json string)" branch.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                    }

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderGuessGameQuestion> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Fetches the detail of one guess-game question of elderUserId. On a 2xx response,
     * successCallback receives the parsed DsmnElderGuessGameQuestion. Errors follow the same codes
     * and branches as deleteGuessGameQuestion.
     */
    public static void getGuessGameQuestionDetail(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnGuessGameQuestionGetDetailCallback successCallback,
            final String elderUserId,
            final String questionId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getGuessGameQuestionDetail")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                Call<DsmnElderGuessGameQuestion> call = service.getGuessGameQuestionDetail(elderUserId, questionId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
                    @Override
                    public void onResponse(Call<DsmnElderGuessGameQuestion> call, Response<DsmnElderGuessGameQuestion> response) {
                        // As in deleteGuessGameQuestion, the body goes to the callback as is and
                        // may be null on a 2xx response with no content.
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onGuessGameQuestionGetDetail(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // Same single read of the error body as in the other methods.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                    }

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderGuessGameQuestion> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Sends a YouTube link with its category and description for elderUserId. On a 2xx response,
     * successCallback receives the DsmnElderUploadFile from the body. Here the two callbacks are
     * the last parameters, unlike the other methods in this class, so callers must keep that
     * order.
     */
    public static void uploadYouTubeLink(
            final DsmnServiceRequest request,
            final String elderUserId,
            final String categoryId,
            final String fileDesc,
            final String link,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnElderUploadYouTubeCallback successCallback) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadYouTubeLink")
                + "[" + Integer.toString(request.getRequestCode()) + "] ";

        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if (retrofit != null) {
                // start call service.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnEldersServiceApi service = retrofit.create(DsmnEldersServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");

                // categoryId, fileDesc and link are copied in without checks. Gson leaves null
                // fields out of the JSON by default, so a null value is simply absent from the
                // body.
                DsmnElderUploadYouTubeReq youTubeReq = new DsmnElderUploadYouTubeReq();
                youTubeReq.setCategoryId(categoryId);
                youTubeReq.setFileDesc(fileDesc);
                youTubeReq.setLink(link);

                // Only fields marked @Expose in DsmnElderUploadYouTubeReq go into the JSON. A
                // field added without that annotation is left out of the request with no error.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                String json = gson.toJson(youTubeReq);

                // The full request JSON, including the link and description text, goes to the
                // debug log before sending.
                Logger.d(funcName + "json=" + json);

                // elderUserId goes in the call's parameters, not in the JSON. The JSON is sent as
                // the request body with type application/json and UTF-8 encoding.
                Call<DsmnElderUploadFile> call = service.uploadYouTubeLink(
                        elderUserId,
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {
                        if (response.isSuccessful()) {
                            // parse response result.body()
                            successCallback.onElderUploadYouTubeLink(
                                request.getRequestCode(),
                                response.body());
                        }
                        else {
                            // service call fail.
                            // If the error body is JSON, parse it into DsmnServiceError;
                            // otherwise just send a default error.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // Same single read of the error body as in the other methods.
                                    String jsonString = response.errorBody().string();

                                    DsmnServiceError err = gson.fromJson(jsonString, DsmnServiceError.class);

                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            err);
                                } catch (JsonSyntaxException e) {
                                    // an empty or malformed body cannot be parsed.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(
                                        request.getRequestCode(),
                                        "DSMNI0001",
                                        "service returned http-status code is not 200.(body is not json)",
                                        funcName,
                                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                        response.code(),
                                        null);
                            }
                        }
                    }

                    // No response arrived, so the status is 0 and the stack trace is appended to
                    // the message.
                    @Override
                    public void onFailure(Call<DsmnElderUploadFile> call, Throwable e) {
                        // 有例外狀況
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                e.getMessage() + DsmnUtility.buildStackTraceString(e.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        } catch (Exception e) {
            // Catches setup exceptions only, and reports them only when errorCallback is not null.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0004",
                        e.getMessage(),
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
    }

    /**
     * Fetches a downloaded content file of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param categoryId The content category
     * @param requestSize The page size passed to the service
     * @param lastUploadedDt The date time; when empty, "2099-12-31T23:59:59.999Z" is used. Dashes, colons and dots are removed before sending.
     */
    public static void getDownloadedContentFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                                final String elderUserId, final String categoryId, final int requestSize, final String lastUploadedDt) {
        // funcName is built before the try so the catch block and both async callbacks can report
        // it.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDownloadedContentFile");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderUploadFileDownloaded> callObj = api.getDownloadedContentFile(
                        elderUserId
                        , categoryId
                        , requestSize
                        , ((lastUploadedDt.length() == 0) ? "2099-12-31T23:59:59.999Z" : lastUploadedDt).replaceAll("-", "").replaceAll(":", "").replaceAll("\\.", ""));
                callObj.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        // isSuccessful is true for any code from 200 to 299, so the "not 200"
                        // messages below mean a code outside that range. A 204 or 205 response
                        // hands the success callback a null body.
                        if (response.isSuccessful()) {
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());
                        } else {
                            // Only error bodies whose content type contains "application/json", in
                            // any letter case, are parsed, so "Application/JSON; charset=utf-8"
                            // matches too. Parsing gives the callback a DsmnServiceError. A JSON
                            // syntax error or a failed read still reports DSMNI0001 with the same
                            // HTTP code, but with a null error object and a tagged message.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        // A transport failure has no HTTP response, so the status passed is 0. The
                        // text is the throwable's message followed by its stack trace; a null
                        // message is rendered as "null" by the concatenation.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                // A null client is reported as DSMNI0002 and nothing is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            // This catch covers only the synchronous setup up to enqueue; the callbacks above run
            // after this method has returned. errorCallback is null-checked only on this path;
            // every other path calls it directly, so callers must pass a non-null one.
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Downloads the thumbnail image of an elder's content file and saves it in the background.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result once the file is saved
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     * @param filePath The path where the downloaded image is saved
     */
    public static void downloadContentThumbnailImage(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnDownloadContentThumbnailImageCallback successCallback,
                                                     final String elderUserId, final String fileId, final String filePath) {
        // Unlike the other methods, the request code is folded into funcName. For example, code 7
        // gives the function name followed by "[7] ". This line sits outside the try, so a null
        // request throws straight to the caller.
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadContentThumbnailImage") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<ResponseBody> callObj = api.downloadContentThumbnailImage(
                        elderUserId
                        , fileId);
                callObj.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body is passed on only when the Content-Length header equals the
                            // length OkHttp reports for the body; on a mismatch DSMNI0007 is
                            // reported with the HTTP code, as it is when the header is missing. A
                            // non-numeric value throws NumberFormatException from this callback,
                            // which the method's try does not cover.
                            long responseBodyContentLength = response.headers().get("content-length") != null ? Long.parseLong(response.headers().get("content-length"), 10) : -1;
                            if (response.headers().get("content-length") != null && responseBodyContentLength == response.body().contentLength()){
                                DsmnSaveContentThumbnailRequest saveRequest = new DsmnSaveContentThumbnailRequest();
                                saveRequest.setRequest(request);
                                saveRequest.setErrorCallback(errorCallback);
                                saveRequest.setSuccessCallback(successCallback);
                                saveRequest.setElderUserId(elderUserId);
                                saveRequest.setFileId(fileId);
                                saveRequest.setTargetFilePath(filePath);
                                // The body is neither read nor closed here; the open stream goes
                                // to the save task together with both callbacks.
                                saveRequest.setResponseBody(response.body());
                                DsmnSaveContentThumbnailAsyncTask asyncTask = new DsmnSaveContentThumbnailAsyncTask();
                                // successCallback is not invoked in this method; it travels inside
                                // saveRequest.
                                asyncTask.execute(saveRequest);
                            } else {
                                // The HTTP code is passed on even though the request itself
                                // succeeded, so callers can tell a size mismatch apart from a
                                // transport failure, which carries 0.
                                response.body().close();
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0007", "Download file's size not match with Content-Length value.", funcName, "", response.code(), null);
                            }
                        } else {
                            // Same error mapping as getDownloadedContentFile: only JSON bodies are
                            // parsed, and parse or read failures still report DSMNI0001 with a
                            // null error object.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Status 0 marks that no HTTP response was received.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                // A null client is reported as DSMNI0002 and nothing is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                // Only exceptions thrown before enqueue returns reach this catch.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Fetches the detail of an uploaded content file.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param categoryId The content category
     * @param fileId The identifier of the file
     */
    public static void getUploadFileDetail(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderGetDownloadedFileCallback successCallback,
                                           final String elderUserId, final String categoryId, final String fileId) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getUploadFileDetail");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderUploadFileDownloaded> callObj = api.getContentFileDetail(
                        elderUserId
                        , categoryId
                        , fileId);
                callObj.enqueue(new Callback<DsmnElderUploadFileDownloaded>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFileDownloaded> call, Response<DsmnElderUploadFileDownloaded> response) {
                        if (response.isSuccessful()) {
                            // Detail results reuse DsmnElderGetDownloadedFileCallback and arrive
                            // through onElderGetDownloadedFile, the same as
                            // getDownloadedContentFile.
                            successCallback.onElderGetDownloadedFile(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderUploadFileDownloaded> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Deletes an uploaded content file of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param fileId The identifier of the file
     */
    public static void deleteUploadFile(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnContentFileDeletedCallback successCallback,
                                           final String elderUserId, final String fileId) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteUploadFile");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnDeletedContentFile> callObj = api.deleteContentFile(
                        elderUserId
                        , fileId);
                callObj.enqueue(new Callback<DsmnDeletedContentFile>() {
                    @Override
                    public void onResponse(Call<DsmnDeletedContentFile> call, Response<DsmnDeletedContentFile> response) {
                        if (response.isSuccessful()) {
                            successCallback.onContentFileDeleted(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnDeletedContentFile> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Fetches the stroke result of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param lang The language passed to the service
     * @param requestSize The page size passed to the service
     * @param lastMeasuredDt The date time; when empty, the current time is used. Dashes, colons and dots are removed before sending.
     * @param direction The direction passed to the service
     */
    public static void getHealthStrokeResult(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnElderHealthGetStrokeCallback successCallback,
                                                final String elderUserId, final String lang, final int requestSize, final String lastMeasuredDt, final int direction) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getHealthStrokeResult");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                Call<DsmnElderStroke> callObj = api.getHealthStrokeResult(
                        elderUserId
                        , lang
                        , requestSize
                        , ((lastMeasuredDt.length() == 0) ? DsmnUtility.formatDateAsISO8601(new Date()) : lastMeasuredDt).replaceAll("-", "").replaceAll(":", "").replaceAll("\\.", "")
                        , direction);
                callObj.enqueue(new Callback<DsmnElderStroke>() {
                    @Override
                    public void onResponse(Call<DsmnElderStroke> call, Response<DsmnElderStroke> response) {
                        if (response.isSuccessful()) {
                            successCallback.onElderGetStrokeCallback(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnElderStroke> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

    /**
     * Updates the privacy passcode of an elder.
     *
     * @param request Contains the request data to be passed to the service
     * @param errorCallback Receives errors reported by the service
     * @param successCallback Receives the result reported by the service
     * @param elderUserId The ID of the elder
     * @param passcode The new privacy passcode
     */
    public static void updatePrivacyPasscode(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback, final DsmnEldersUpdatePrivacyPasscodeCallback successCallback,
                                                final String elderUserId, final String passcode) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updatePrivacyPasscode");
        try {
            final Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if (retrofit != null) {
                DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
                DsmnEldersUpdatePrivacyPasscodeReq reqBody = new DsmnEldersUpdatePrivacyPasscodeReq();
                reqBody.setPasscode(passcode);
                // This Gson instance serializes only fields annotated with @Expose, so the
                // passcode reaches the body only if the request class marks it that way.
                String jsonString = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(reqBody);
                // the request json holds the passcode, so it is not written to the log
                Logger.d(CLASSNAME, funcName, "request-json prepared");
                Call<DsmnEldersUpdatePrivacyPasscodeRes> callObj = api.updatePrivacyPasscode(
                        elderUserId
                        , RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
                callObj.enqueue(new Callback<DsmnEldersUpdatePrivacyPasscodeRes>() {
                    @Override
                    public void onResponse(Call<DsmnEldersUpdatePrivacyPasscodeRes> call, Response<DsmnEldersUpdatePrivacyPasscodeRes> response) {
                        if (response.isSuccessful()) {
                            successCallback.onElderPrivacyPasscodeChanged(request.getRequestCode(), response.body());
                        } else {
                            // Same error mapping as getDownloadedContentFile; the passcode is not
                            // part of any error text reported here.
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try {
                                    DsmnServiceError dsmnServiceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, "", response.code(), dsmnServiceError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, "", response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, "", response.code(), null);
                                }
                            } else {
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, "", response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnEldersUpdatePrivacyPasscodeRes> call, Throwable t) {
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, "", 0, null);
                    }
                });
            } else {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, "", 0, null);
            }
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", ex.getMessage(), funcName, "", 0, null);
            }
        }
    }

}
