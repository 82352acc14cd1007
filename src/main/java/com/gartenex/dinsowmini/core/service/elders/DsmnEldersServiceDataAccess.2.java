package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadFileCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadProfileImageCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static helpers that send elder uploads through Retrofit and report every outcome through
 * callbacks instead of return values. Error codes: DSMNI0001 means a non-2xx response, DSMNI0002
 * means no Retrofit object, DSMNI0003 means the call failed without a response, and DSMNI0004
 * means an exception while the call was being set up. The status passed to onCallServiceFail is 0
 * whenever no HTTP response exists.
 */
public class DsmnEldersServiceDataAccess {
    private static final String CLASSNAME;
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
                            String contentType=response.errorBody().contentType().toString().toLowerCase();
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
                                       DsmnElderUploadFileCallback successCallback,String elderUserId,final int index,String description,String filename,String url){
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
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), filename);
                RequestBody tFlag = RequestBody.create(MediaType.parse("multipart/form-data"), description);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                // Parts go in the order uploadFile declares: user id, flag, type, description,
                // file. The description argument goes in tFlag and filename goes in tDescription.
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tFlag, tFileType, tDescription, part);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {

                        if (response.isSuccessful()) {
                            successCallback.onElderUploadedFile(request.getRequestCode(), index, "1", response.body());
                        } else {
                            String contentType = response.errorBody().contentType().toString().toLowerCase();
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
     * Uploads the local file at url as a video (type "2") under the part name uploadFilename. The
     * temporary upload file for elderUserId is removed on every outcome.
     */
    public static void uploadVideoFile(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,DsmnElderUploadFileCallback successCallback,
                                       String elderUserId,final int index, String description,String filename,String uploadFilename,String url){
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
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), filename);
                RequestBody tFlag = RequestBody.create(MediaType.parse("multipart/form-data"), description);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tFlag, tFileType, tDescription, part);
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
                            String contentType = response.errorBody().contentType().toString().toLowerCase();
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
     * Uploads the local file at url as an audio file (type "3") under the part name
     * uploadFilename. The temporary upload file for elderUserId is removed on every outcome.
     */
    public static void uploadAudioFile(final DsmnServiceRequest request,final DsmnServiceApiErrorCallback errorCallback,DsmnElderUploadFileCallback successCallback,
                                       String elderUserId,final int index, String description,String filename,String uploadFilename,String url){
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
                RequestBody tDescription = RequestBody.create(MediaType.parse("multipart/form-data"), filename);
                RequestBody tFlag = RequestBody.create(MediaType.parse("multipart/form-data"), description);

                DsmnUtility.clearAndAppendString(substep,"create service api call object");
                Call<DsmnElderUploadFile> call = svc.uploadFile(elderUserId, tFlag, tFileType, tDescription, part);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderUploadFile>() {
                    @Override
                    public void onResponse(Call<DsmnElderUploadFile> call, Response<DsmnElderUploadFile> response) {
                        DsmnUtility.deleteTempFileForUpload(request.getContext(), elderUserId);
                        if (response.isSuccessful()) {
                            successCallback.onElderUploadedFile(request.getRequestCode(), index, "3", response.body());
                        } else {
                            String contentType = response.errorBody().contentType().toString().toLowerCase();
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

}
