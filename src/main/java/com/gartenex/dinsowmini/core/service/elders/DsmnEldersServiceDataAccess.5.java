package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugAddDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUploadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.req.CreateDrugReq;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around DsmnEldersServiceApi. Each method queues one asynchronous request and
 * reports the outcome through successCallback or errorCallback, tagged with
 * request.getRequestCode(). The error codes are DSMNI0001 for a non-2xx reply, DSMNI0002 when no
 * Retrofit instance could be made, DSMNI0003 when no HTTP response arrived, and DSMNI0004 for an
 * exception thrown before the call was queued.
 */
public class DsmnEldersServiceDataAccess {
    private static final String CLASSNAME;

    // ##################################################
    // ## add drug
    // ##################################################
    public static void addDrug(final DsmnServiceRequest request, final DsmnServiceApiErrorCallback errorCallback,
                               final DsmnDrugAddDrugCallback successCallback,
                               String token, final DsmnDrug drug) {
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

                Call<DsmnElderDrugUsage> call = service.addDrug(token, ApiUtils.createRequestBody(createDrugReq));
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
                               String token, final DsmnDrug drug) {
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
                Call<DsmnElderDrugUsage> call = service.updateDrug(token, drug.getDrugId(), reqbody);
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
                                   String token, final String drugId) {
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
                Call<DsmnElderDrugUsage> call = service.getDrug(token, drugId);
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
                               String token, String drugId, String imageFilePath) {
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

                Call<DsmnElderUploadDrugImage> call = service.uploadDrugImage(token, drugId, requestFile);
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
}
