/*
 * Wraps user-account REST calls in static methods that each build a Retrofit client, queue one
 * asynchronous API call and report the outcome to one of two caller callbacks, both keyed by the
 * request's code. Every method takes the same path: DsmnServiceHelper.createRetrofit(request),
 * retrofit.create on an API interface, call.enqueue, then onResponse or onFailure. A 2xx reply
 * goes to the method's own success callback with the converted body, and every other outcome goes
 * to DsmnServiceApiErrorCallback.onCallServiceFail with DSMNI0001 to DSMNI0004. Two local
 * StringBuilders, step and substep, record how far a call got, so each error report carries a
 * trace. Calls share no state beyond a constant prefix.
 */
package com.gartenex.dinsowmini.core.service.users;

import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderInvitation;
import com.gartenex.dinsowmini.core.data.DsmnExtUserReisteredData;
import com.gartenex.dinsowmini.core.data.DsmnMergeUser;
import com.gartenex.dinsowmini.core.data.DsmnMonitoredElderList;
import com.gartenex.dinsowmini.core.data.DsmnOwnedRobotList;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElderList;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserLogout;
import com.gartenex.dinsowmini.core.data.DsmnUserMobileLogon;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersAcceptElderInvitationCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCheckExtUserRegisteredCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCheckLogonDuplicateCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersDeleteUserCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetAllMonitoredEldersCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetAllPendingRequestMonitorElderCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetOwnedRobotCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetUserDetailCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersLogoutCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersMergeUserCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersRejectElderInvitationCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersSearchUserByEmailCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersStopMonitorElderCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersUpdateDetailCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersUpdatePushDeviceTokenCallback;
import com.gartenex.dinsowmini.core.service.users.req.MergeUserReq;
import com.gartenex.dinsowmini.core.service.users.req.UpdatePushDeviceTokenReq;
import com.gartenex.dinsowmini.core.service.users.req.UpdateUserProfileReq;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersDeleteUserRes;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersStopMonitorElderRes;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersUpdatePushTokenRes;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds no instance state and every operation is static, so callers use the class name directly
 * and may run several calls at once without them affecting each other.
 */
public class DsmnUsersServiceDataAccess {
    /**
     * Passed to DsmnUtility.createFunctionName, so every funcName, and with it every error report
     * and debug log line below, names this class.
     */
    private static final String CLASSNAME = "DsmnUsersServiceDataAccess";

    /**
     * Empty constructor. No method reads instance fields, so an instance adds nothing to the
     * static calls.
     */
    public DsmnUsersServiceDataAccess() {

    }

    /**
     * Asks the service whether the external account given by extUserId and extUserType is already
     * registered. Both strings go to checkExtUserIdAlreadyRegistered as given, and the answer
     * arrives later as a DsmnExtUserReisteredData through onCheckExtUserRegistered. The method
     * returns as soon as the call is queued. request must be non-null: its code is read before the
     * try block, so a null request throws straight to the caller and never reaches errorCallback.
     */
    public static void checkExtUserAlreadyRegistered(final DsmnServiceRequest request,
                                                     final DsmnServiceApiErrorCallback errorCallback,
                                                     final DsmnUsersCheckExtUserRegisteredCallback successCallback,
                                                     String extUserId, String extUserType) {
        // funcName is the createFunctionName result followed by the request code in brackets. For
        // request code 7 it ends in "[7] ", so reports from two concurrent calls of the same
        // method can be told apart.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "checkExtUserAlreadyRegistered") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        // step names the coarse stage and substep the finer one. Both are mutated as the method
        // goes on and read by every error path, including the asynchronous ones, to build the
        // trace through createTraceMessage.
        StringBuilder step = new StringBuilder();
        // substep stays empty until the client exists, so a trace from the client-building stage
        // shows an empty substep.
        StringBuilder substep = new StringBuilder();

        // Only code that runs before this method returns is covered by the try. The callbacks
        // below run later, so an exception thrown inside them is not caught here.
        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A new Retrofit instance is built from the request on every call, and nothing is
            // cached here. A null return is reported below as DSMNI0002 rather than thrown.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                // From here on step stays "call service", and substep tells which of the three
                // stages below was running if an exception is thrown.
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // retrofit.create returns a proxy for the interface. The Call it produces below
                // only describes the request until enqueue runs it.
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Building the Call sends nothing yet. An exception here, for example from a bad
                // argument, is caught below as DSMNI0004 under substep "create service api call
                // object".
                Call<DsmnExtUserReisteredData> call = service.checkExtUserIdAlreadyRegistered(extUserId, extUserType);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // enqueue returns at once and the request runs on Retrofit's executor, so this
                // method exits before either callback fires. Nothing changes step or substep
                // afterwards, so every trace from onResponse or onFailure reads "call service" and
                // "call enqueue method".
                call.enqueue(new Callback<DsmnExtUserReisteredData>() {
                    @Override
                    public void onResponse(Call<DsmnExtUserReisteredData> call, Response<DsmnExtUserReisteredData> response) {
                        // isSuccessful is true for HTTP codes 200 to 299. Only then is the body
                        // converted, and Retrofit hands a 204 or 205 reply to the success callback
                        // with a null body.
                        if (response.isSuccessful()) {
                            // Only the request code and the converted body are passed on, so the
                            // caller matches the code to its own request to know which answer this
                            // is.
                            successCallback.onCheckExtUserRegistered(request.getRequestCode(), response.body());
                        } else {
                            // String.valueOf turns a missing content type into the text "null",
                            // which fails the match and lands in the non-JSON branch instead of
                            // throwing. The match ignores case and looks for a substring, so
                            // "Application/JSON; charset=utf-8" counts as JSON.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                // A fresh default Gson is used rather than Retrofit's converter,
                                // so the error body is mapped to DsmnServiceError with default
                                // Gson rules.
                                Gson gson = new Gson();
                                try{
                                    // string() reads the whole error body and consumes it, so the
                                    // body is read only once. The parsed DsmnServiceError goes out
                                    // together with the HTTP status.
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // Example: a 409 reply with content type application/json and
                                    // a well-formed error body gives DSMNI0001, status 409 and the
                                    // parsed DsmnServiceError.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    // Malformed JSON still yields DSMNI0001 with the status code,
                                    // but with a null service error and the "(parse json fail)"
                                    // suffix in the message.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    // An IOException while reading the body is reported the same
                                    // way. Only the "(read json string)" suffix tells it apart
                                    // from a parse failure.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON error body is never read. Example: a 500 reply with
                                // content type text/html gives DSMNI0001, status 500 and a null
                                // service error.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnExtUserReisteredData> call, Throwable t) {
                        // onFailure gets no HTTP response, so the status is 0 and the code
                        // DSMNI0003. The message joins the throwable's own message with its stack
                        // trace, so the report stands on its own without a separate log line.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reached only when createRetrofit returned null. step is still "create retrofit"
                // and substep is empty, so the trace shows that nothing past client creation ran.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            // Any exception thrown before the method returns, for example by createRetrofit,
            // retrofit.create or the API method, becomes DSMNI0004 with the current step and
            // substep. With a null errorCallback it is dropped silently. So is the
            // NullPointerException that the DSMNI0002 report throws when errorCallback is null.
            if(errorCallback != null){
                // The status is 0 because no request was sent. e.getMessage() may be null for some
                // exceptions, and it is passed as is.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Fetches one user's record by userId and delivers it as a DsmnUser through onGetUserDetail.
     * The flow, trace values and error codes match checkExtUserAlreadyRegistered.
     */
    public static void getUserDetail(final DsmnServiceRequest request,
                                     final DsmnServiceApiErrorCallback errorCallback,
                                     final DsmnUsersGetUserDetailCallback successCallback,final String userId) {
        // Built before the try, like every funcName here, so a null request throws to the caller
        // instead of being reported.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getUserDetail") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // No client is shared across calls: two getUserDetail calls in a row each build their
            // own Retrofit instance from their own request.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId is the only input and is not checked here. A null or empty id is passed
                // to the API method as is.
                Call<DsmnUser> call = service.getUserDetail(userId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                // The anonymous callback holds on to request, funcName, step, substep and both
                // callbacks until the reply arrives, which is why they are final or never
                // reassigned.
                call.enqueue(new Callback<DsmnUser>() {
                    @Override
                    public void onResponse(Call<DsmnUser> call, Response<DsmnUser> response) {
                        if (response.isSuccessful()) {
                            // Only the request code and the DsmnUser are passed on. A caller that
                            // issues several detail requests tells the replies apart by code.
                            successCallback.onGetUserDetail(request.getRequestCode(), response.body());
                        } else {
                            // A JSON error reply is parsed, and any other content type goes
                            // straight to the "(body is not json)" report.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    // The body text is read and parsed in one expression, so a
                                    // read failure is caught as IOException and a parse failure as
                                    // JsonSyntaxException below.
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    // A body labelled JSON that Gson cannot parse still reports
                                    // the real HTTP status, just without a DsmnServiceError.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // Only the status code tells the caller what went wrong here,
                                // since no body content is passed on.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUser> call, Throwable t) {
                        // Both a dropped connection and a reply Retrofit could not convert end up
                        // here, each with status 0 and DSMNI0003.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // The error callback runs synchronously here, before this method returns, unlike
                // the asynchronous reports above.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // This DSMNI0004 report also runs synchronously, inside the call to getUserDetail.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Lists the elders monitored by userId as a DsmnMonitoredElderList through
     * onGetAllMonitoredElders. Unlike most methods here, it writes the error reply's content type
     * and text to the debug log before parsing.
     */
    public static void getAllMonitoredElders(final DsmnServiceRequest request,
                                     final DsmnServiceApiErrorCallback errorCallback,
                                     final DsmnUsersGetAllMonitoredEldersCallback successCallback,final String userId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllMonitoredElders") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Same client setup as the other methods: a null result leads to DSMNI0002 with step
            // "create retrofit".
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId alone selects the list, and it is passed on unchanged.
                Call<DsmnMonitoredElderList> call = service.getAllMonitoredElders(userId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnMonitoredElderList>() {
                    @Override
                    public void onResponse(Call<DsmnMonitoredElderList> call, Response<DsmnMonitoredElderList> response) {
                        if (response.isSuccessful()) {
                            // The list object is handed over as converted. An empty list and a
                            // null body, as for a 204 reply, are both passed on without checks.
                            successCallback.onGetAllMonitoredElders(request.getRequestCode(), response.body());
                        } else {
                            // Logs the content type before the JSON check. With no content type
                            // this concatenation prints "null", the same text the check below then
                            // fails to match.
                            Logger.d(funcName + "response-content-type=" + response.errorBody().contentType());
                            if (String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0) {
                                Gson gson = new Gson();
                                try {
                                    // The body is read into a local string once, so the same text
                                    // can be both logged and parsed. A second string() call would
                                    // find the body already consumed.
                                    String errorBodyJson = response.errorBody().string();
                                    // The full error JSON goes to Logger.d, so whatever the
                                    // service puts in an error body appears in the debug log.
                                    Logger.d(funcName + "error-json=" + errorBodyJson);
                                    // Parses the string already read, so a parse failure here
                                    // cannot also trigger the IOException branch.
                                    DsmnServiceError serviceError = gson.fromJson(errorBodyJson, DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                } catch (com.google.gson.JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                } catch (java.io.IOException e) {
                                    // Only string() above can raise this IOException. Logger.d
                                    // runs after a successful read, so a failed read is not
                                    // logged.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            } else {
                                // The content type has already been logged above, so a non-JSON
                                // failure still leaves that trace in the debug log.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DsmnMonitoredElderList> call, Throwable t) {
                        // No debug log line here: network failures are only reported through
                        // errorCallback.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Same synchronous DSMNI0002 report as the other methods when no client could be
                // built.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Exceptions thrown before queueing, including from retrofit.create, end here with
                // the step reached at that moment.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Lists the robots owned by userId as a DsmnOwnedRobotList through onGetOwnedRobot, with the
     * same debug logging of error replies as getAllMonitoredElders.
     */
    public static void getAllOwnedRobot(final DsmnServiceRequest request,
                                        final DsmnServiceApiErrorCallback errorCallback,
                                        final DsmnUsersGetOwnedRobotCallback successCallback,final String userId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllOwnedRobot") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The request decides how the client is built. This method adds no settings of its
            // own.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The wrapper is named getAllOwnedRobot and the interface method getOwnedRobot.
                // Both take only userId.
                Call<DsmnOwnedRobotList> call = service.getOwnedRobot(userId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnOwnedRobotList>() {
                    @Override
                    public void onResponse(Call<DsmnOwnedRobotList> call, Response<DsmnOwnedRobotList> response) {
                        if (response.isSuccessful()) {
                            // Success goes to onGetOwnedRobot with the request code and the
                            // converted list, unchecked.
                            successCallback.onGetOwnedRobot(request.getRequestCode(), response.body());
                        } else {
                            // Logs the content type first, so even the non-JSON branch leaves a
                            // debug record of what the server sent.
                            Logger.d(funcName + "response-content-type=" + response.errorBody().contentType());
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    // The body is read once into errorBodyJson, and that single
                                    // string feeds both the log line and the parser.
                                    String errorBodyJson = response.errorBody().string();
                                    // Error bodies are logged in full at debug level, with
                                    // funcName as prefix to tie them to this request code.
                                    Logger.d(funcName + "error-json=" + errorBodyJson);
                                    DsmnServiceError serviceError = gson.fromJson(errorBodyJson, DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    // A logged but unparseable body still yields DSMNI0001 with
                                    // the real status and a null service error.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // Example: a 502 reply with content type text/plain gives
                                // DSMNI0001, status 502, a null service error and the "(body is
                                // not json)" suffix.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnOwnedRobotList> call, Throwable t) {
                        // No HTTP reply exists here, so there is no body to log, and the status is
                        // 0.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported synchronously with step "create retrofit" and an empty substep.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Runs only for exceptions thrown before this method returns. Failures inside the
                // queued callbacks are outside this try.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends a profile update for userId and returns the service's DsmnUser through
     * onUpdateUserDetail. Eight profile fields go into an UpdateUserProfileReq body, and userId
     * goes to the API method apart from the body. None of the fields is checked or skipped when
     * null: each setter gets exactly what the caller passed.
     */
    public static void updateUserDetail(final DsmnServiceRequest request,
                                        final DsmnServiceApiErrorCallback errorCallback,
                                        final DsmnUsersUpdateDetailCallback successCallback,
                                        final String userId,
                                        final String extUserType,
                                        final String extUserProfileImageUrl,
                                        final String name,
                                        final String email,
                                        final String sex,
                                        final String birthDate,
                                        final String mobilePhone,
                                        final String address) {
        // request is read before the try as in every method, so it must be non-null even though
        // none of its other fields are used here.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateUserDetail") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The client is built before the request body, so a null client is reported as
            // DSMNI0002 without any body being assembled.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                // substep stays "create service api call object" while the body is assembled, so
                // an exception from a setter or from createRequestBody is reported as DSMNI0004
                // under that substep.
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // A new request object is made on each call, so concurrent updates never share
                // field values.
                UpdateUserProfileReq req = new UpdateUserProfileReq();
                // extUserType and extUserProfileImageUrl travel in the same body as the plain
                // profile fields.
                req.setExtUserType(extUserType);
                req.setExtUserProfileImageUrl(extUserProfileImageUrl);
                req.setName(name);
                req.setEmail(email);
                req.setSex(sex);
                req.setBirthDate(birthDate);
                req.setMobilePhone(mobilePhone);
                req.setAddress(address);
                // userId picks the user and the converted req object is the body, so the id in the
                // body-free argument is the one that counts for the call.
                Call<DsmnUser> call = service.updateUserProfile(userId, ApiUtils.createRequestBody(req));
                // The body conversion happened in the line above, so a failure during enqueue
                // setup reads "call enqueue method" instead.
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUser>() {
                    @Override
                    public void onResponse(Call<DsmnUser> call, Response<DsmnUser> response) {
                        if (response.isSuccessful()) {
                            // The success path hands over the DsmnUser from the reply, not a copy
                            // of the values sent.
                            successCallback.onUpdateUserDetail(request.getRequestCode(), response.body());
                        } else {
                            // Error handling matches the read-only methods, so a rejected update
                            // looks to the caller exactly like a rejected fetch apart from
                            // funcName.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A validation error returned as JSON reaches the caller as a
                                    // parsed DsmnServiceError with its HTTP status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON rejection carries only the status code, with a null
                                // service error.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUser> call, Throwable t) {
                        // Status 0 here means the outcome on the server is not known to the
                        // caller: the update may or may not have been applied.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // No request was sent when this runs, so no profile field reached the service.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // As in the other methods, a null errorCallback means this failure is not reported
                // anywhere.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Looks up a user by email and returns the match as a DsmnUser through onSearchUserByEmail. It
     * is the only method here that transforms an argument before sending it.
     */
    public static void searchUserByEmail(final DsmnServiceRequest request,
                                         final DsmnServiceApiErrorCallback errorCallback,
                                         final DsmnUsersSearchUserByEmailCallback successCallback,final String email) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "searchUserByEmail") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The client is built before the email is encrypted, so a null client leaves the email
            // untouched.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The email goes through DsmnCrypto.encryptData and only the result reaches the
                // API call, so the plain address is never an argument of the request. If
                // encryption throws, the failure is reported as DSMNI0004 under substep "create
                // service api call object".
                Call<DsmnUser> call = service.searchUserByEmail(DsmnCrypto.encryptData(email));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUser>() {
                    @Override
                    public void onResponse(Call<DsmnUser> call, Response<DsmnUser> response) {
                        if (response.isSuccessful()) {
                            // The matched user is passed on as converted. With a 204 reply
                            // Retrofit hands over a null body here.
                            successCallback.onSearchUserByEmail(request.getRequestCode(), response.body());
                        } else {
                            // A search that the service answers with a non-2xx status, such as a
                            // miss reported as an error, goes through this branch rather than to
                            // successCallback.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // The caller gets the status code with the parsed error, which
                                    // is the only way to tell one kind of failed search from
                                    // another.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON error reply to a search is reported with its status
                                // only.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUser> call, Throwable t) {
                        // The encrypted email is not part of this report. Only the message, stack
                        // trace and trace values are.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // No encryption has happened yet when this runs, since the client is checked
                // first.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Covers encryption failures as well as the usual Retrofit setup failures.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Fetches the pending monitor requests for userId as a DsmnPendingRequestMonitorElderList
     * through onGetAllPendingRequestMonitorElders. The flow and error codes match getUserDetail.
     */
    public static void getAllPendingRequestMonitorElder(final DsmnServiceRequest request,
                                                        final DsmnServiceApiErrorCallback errorCallback,
                                                        final DsmnUsersGetAllPendingRequestMonitorElderCallback successCallback,final String userId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingRequestMonitorElder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Same per-call client creation as the rest of the class.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId is the only argument, passed on unchanged.
                Call<DsmnPendingRequestMonitorElderList> call = service.getAllPendingRequestMonitorElder(userId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnPendingRequestMonitorElderList>() {
                    @Override
                    public void onResponse(Call<DsmnPendingRequestMonitorElderList> call, Response<DsmnPendingRequestMonitorElderList> response) {
                        if (response.isSuccessful()) {
                            // The success method name ends in a plural, unlike this wrapper, and
                            // receives the converted list with the request code.
                            successCallback.onGetAllPendingRequestMonitorElders(request.getRequestCode(), response.body());
                        } else {
                            // The same content-type test as elsewhere: a missing type becomes
                            // "null" and is treated as not JSON.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    // The error body is consumed here, so nothing else can read it
                                    // afterwards.
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // Example: a 403 reply without a content type gives DSMNI0001,
                                // status 403 and a null service error.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnPendingRequestMonitorElderList> call, Throwable t) {
                        // Status 0 with DSMNI0003 separates a transport failure from an HTTP error
                        // reply, which always carries its real status.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported before this method returns, so the caller's errorCallback may run while
                // the call is still on the caller's stack.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Exceptions from createRetrofit or retrofit.create end here with the step and
                // substep they reached.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Accepts the invitation of elderUserId on behalf of userId. The reply is the resulting
     * DsmnElderInvitation. Both ids are passed through unchanged.
     */
    public static void acceptElderInvitation(final DsmnServiceRequest request,
                                             final DsmnServiceApiErrorCallback errorCallback,
                                             final DsmnUsersAcceptElderInvitationCallback successCallback,final String userId, final String elderUserId) {
        // As in every method, request is read outside the try, so passing null throws to the
        // caller.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "acceptElderInvitation") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client here means neither an accept nor any other call is sent.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The reply type DsmnElderInvitation is shared with rejectElderInvitation, so a
                // caller that handles both tells them apart by which success callback runs and by
                // the request code.
                Call<DsmnElderInvitation> call = service.acceptToMonitorElder(userId, elderUserId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderInvitation>() {
                    @Override
                    public void onResponse(Call<DsmnElderInvitation> call, Response<DsmnElderInvitation> response) {
                        if (response.isSuccessful()) {
                            // The invitation object comes from the reply, so it shows the
                            // service's result rather than echoing the ids sent.
                            successCallback.onAcceptElderInvitation(request.getRequestCode(), response.body());
                        } else {
                            // Error handling is the same as in every other method. A refused
                            // accept arrives as DSMNI0001 with its status.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON refusal carries its parsed DsmnServiceError and the
                                    // HTTP status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON refusal is reported by status alone.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnElderInvitation> call, Throwable t) {
                        // With status 0 the caller cannot tell whether the accept reached the
                        // service.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Nothing was sent when this DSMNI0002 report runs.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Setup failures for the accept call end here, and nothing is reported when
                // errorCallback is null.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Rejects the invitation of elderUserId on behalf of userId. Apart from the API method and success
     * callback, it is identical to acceptElderInvitation.
     */
    public static void rejectElderInvitation(final DsmnServiceRequest request,
                                             final DsmnServiceApiErrorCallback errorCallback,
                                             final DsmnUsersRejectElderInvitationCallback successCallback,final String userId, final String elderUserId) {
        // Same setup as acceptElderInvitation; only the API method and success callback differ.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "rejectElderInvitation") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A separate client is built for each reject, as for each accept.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null) {
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Uses the same userId and elderUserId argument order as acceptElderInvitation.
                Call<DsmnElderInvitation> call = service.rejectToMonitorElder(userId, elderUserId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnElderInvitation>() {
                    @Override
                    public void onResponse(Call<DsmnElderInvitation> call, Response<DsmnElderInvitation> response) {
                        if (response.isSuccessful()) {
                            // Reject answers go to onRejectElderInvitation with the same
                            // DsmnElderInvitation type that an accept returns.
                            successCallback.onRejectElderInvitation(request.getRequestCode(), response.body());
                        } else {
                            // The same JSON test and parsing as the accept path, so both report
                            // failures identically.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // The parsed service error and status are passed together, as
                                    // for an accept.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // No body is read for a non-JSON refusal.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnElderInvitation> call, Throwable t) {
                        // Transport failures get status 0 and DSMNI0003, as everywhere else.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported synchronously, before any request is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // A null errorCallback drops this report, as in every method.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends an external account's token type, id, profile image URL and email to the mergeUser API
     * in a MergeUserReq body, and returns a DsmnMergeUser through onMergedUser. No separate user
     * id argument is sent. Its onFailure also writes the throwable to the error log before
     * reporting.
     */
    public static void mergeUser(final DsmnServiceRequest request,
                                 final DsmnServiceApiErrorCallback errorCallback,
                                 final DsmnUsersMergeUserCallback successCallback,
                                 final String extTokenType,
                                 final String extUserId,
                                 final String extUserProfileImageUrl,
                                 final String email) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "mergeUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The client comes first, so a null client means the MergeUserReq is never built.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                // substep covers the body building below, so a failure in a setter or in
                // createRequestBody reads "create service api call object".
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The four setters copy the parameters one to one. MergeUserReq takes
                // extTokenType, where checkExtUserAlreadyRegistered takes extUserType.
                MergeUserReq req = new MergeUserReq();
                req.setExtTokenType(extTokenType);
                req.setExtUserId(extUserId);
                req.setExtUserProfileImageUrl(extUserProfileImageUrl);
                req.setEmail(email);
                // The converted req object is the only argument of the API call.
                Call<DsmnMergeUser> call = service.mergeUser(ApiUtils.createRequestBody(req));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnMergeUser>() {
                    @Override
                    public void onResponse(Call<DsmnMergeUser> call, Response<DsmnMergeUser> response) {
                        if (response.isSuccessful()) {
                            // The merge result is passed on as converted, with the request code.
                            successCallback.onMergedUser(request.getRequestCode(), response.body());
                        } else {
                            // A failed merge is reported through the same JSON test and parsing as
                            // every other call.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON error reply reaches the caller as a parsed
                                    // DsmnServiceError with its status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON error reply carries only its status.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnMergeUser> call, Throwable t) {
                        // The throwable is logged through Logger.e before the report, so the
                        // failure is in the error log even when the caller ignores errorCallback.
                        Logger.e(funcName + "merge user fail.", t);
                        // The report itself matches the other methods: DSMNI0003, status 0 and the
                        // message with its stack trace.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported before any merge request is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // A null errorCallback drops this report, though no Logger.e call runs on this
                // path.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Asks whether the logon authDataEnc is already used. The parameter order differs from the methods above:
     * request, userId, authDataEnc, successCallback, then errorCallback. Callers ported from the earlier
     * signatures must swap the callback positions.
     */
    public static void checkLogonDuplicate(final DsmnServiceRequest request, String userId, String authDataEnc, final DsmnUsersCheckLogonDuplicateCallback successCallback, final DsmnServiceApiErrorCallback errorCallback){
        // Apart from the parameter order, the flow matches the other methods. authDataEnc is
        // passed as given and is not encrypted here, unlike the email in searchUserByEmail.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "checkLogonDuplicate") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Same per-call client creation as the rest of the class.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId travels with authDataEnc, so the check is made relative to that user.
                Call<DsmnUserMobileLogon> call = service.checkLogonDuplicate(userId, authDataEnc);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUserMobileLogon>() {
                    @Override
                    public void onResponse(Call<DsmnUserMobileLogon> call, Response<DsmnUserMobileLogon> response) {
                        if (response.isSuccessful()) {
                            // The DsmnUserMobileLogon body is handed over without being inspected,
                            // so the duplicate decision is read by the caller from that object.
                            successCallback.onUsersCheckLogonDuplication(request.getRequestCode(), response.body());
                        } else {
                            // A non-2xx reply is never treated as a duplicate by this code. It
                            // always goes to errorCallback.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON error reply arrives with its parsed DsmnServiceError
                                    // and the HTTP status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON error reply carries only its status code.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUserMobileLogon> call, Throwable t) {
                        // The throwable is logged with Logger.e before the report, as in
                        // mergeUser.
                        Logger.e(funcName + "merge user fail.", t);
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported synchronously when no client could be built.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Runs only for exceptions thrown before queueing. A null errorCallback drops the
                // report.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Ends the logon authDataEnc of userId. It takes the same parameter order as checkLogonDuplicate,
     * with errorCallback last.
     */
    public static void logout(final DsmnServiceRequest request,
                              String userId,
                              String authDataEnc,
                              final DsmnUsersLogoutCallback successCallback,
                              final DsmnServiceApiErrorCallback errorCallback){
        // The funcName still carries the request code, which lets the caller tell a logout from a
        // forceLogout, since both share one success callback.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "logout") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client means the logon is left as it was, because nothing is sent.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);

            if(retrofit != null){
                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId and authDataEnc go to service.logout unchanged. forceLogout sends the
                // same pair to service.forceLogout.
                Call<DsmnUserLogout> call = service.logout(userId, authDataEnc);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUserLogout>() {
                    @Override
                    public void onResponse(Call<DsmnUserLogout> call, Response<DsmnUserLogout> response) {
                        if (response.isSuccessful()) {
                            // Success goes to onUsersLogedOut, the same method forceLogout uses,
                            // so the request code is the only way to tell which of the two
                            // finished.
                            successCallback.onUsersLogedOut(request.getRequestCode(), response.body());
                        } else {
                            // A refused logout comes back through errorCallback like any other
                            // HTTP error.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // The parsed service error and status go out together.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON refusal is reported by status alone.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUserLogout> call, Throwable t) {
                        // With status 0 the caller cannot tell whether the logout reached the
                        // service.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Nothing was sent when this DSMNI0002 report runs.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Setup failures end here with the current trace, and nothing is reported when
                // errorCallback is null.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Same as logout except that it calls service.forceLogout. The parameters, the DsmnUserLogout
     * reply type, the success method and the error codes are all the same. A caller that passes
     * one DsmnUsersLogoutCallback to both methods separates the replies only by request code.
     */
    public static void forceLogout(final DsmnServiceRequest request, String userId, String authDataEnc, final DsmnUsersLogoutCallback successCallback, final DsmnServiceApiErrorCallback errorCallback){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "forceLogout") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A new client per call, as for logout.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The only line that differs from logout: the pair goes to forceLogout on the
                // interface.
                Call<DsmnUserLogout> call = service.forceLogout(userId, authDataEnc);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUserLogout>() {
                    @Override
                    public void onResponse(Call<DsmnUserLogout> call, Response<DsmnUserLogout> response) {
                        if (response.isSuccessful()) {
                            // The same onUsersLogedOut method as logout receives the result.
                            successCallback.onUsersLogedOut(request.getRequestCode(), response.body());
                        } else {
                            // Error replies take the same JSON test and parsing path as logout.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON refusal arrives parsed, with its status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON refusal carries only its status.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUserLogout> call, Throwable t) {
                        // Transport failures are reported with status 0 and DSMNI0003.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported synchronously, before any request exists.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // A null errorCallback drops this report.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Registers pushDeviceToken for userId through an UpdatePushDeviceTokenReq body and returns a
     * DsmnUsersUpdatePushTokenRes through onUsersUpdatePushDeviceToken. As in the logon methods,
     * the callbacks come last, with errorCallback after successCallback.
     */
    public static void updatePushDeviceToken(final DsmnServiceRequest request,String userId, String pushDeviceToken, final DsmnUsersUpdatePushDeviceTokenCallback successCallback, final DsmnServiceApiErrorCallback errorCallback){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updatePushDeviceToken") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The client is built before the token body, so a null client means the token is never
            // packed.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Built under substep "create service api call object", so a failure while filling
                // or converting it is reported as DSMNI0004 with that substep.
                UpdatePushDeviceTokenReq req = new UpdatePushDeviceTokenReq();
                req.setPushDeviceToken(pushDeviceToken);
                // The token type is the same on every call, so callers cannot send another type
                // through this method.
                req.setPushTokenType("firebase");
                // userId is a separate argument, and the converted req object carries the token
                // and its type.
                Call<DsmnUsersUpdatePushTokenRes> call = service.updatePushDeviceToken(userId, ApiUtils.createRequestBody(req));
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUsersUpdatePushTokenRes>() {
                    @Override
                    public void onResponse(Call<DsmnUsersUpdatePushTokenRes> call, Response<DsmnUsersUpdatePushTokenRes> response) {
                        if (response.isSuccessful()) {
                            // The reply object is passed on as converted, with the request code.
                            successCallback.onUsersUpdatePushDeviceToken(request.getRequestCode(), response.body());
                        } else {
                            // A rejected token update goes through the usual JSON test and
                            // parsing.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON rejection arrives parsed, with its status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON rejection is reported by status alone.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUsersUpdatePushTokenRes> call, Throwable t) {
                        // With status 0 the caller cannot tell whether the token was stored.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Nothing was sent when this DSMNI0002 report runs.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Setup failures, including those from building the token body, end here.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Sends userId, elderId and a stop flag to the stopMonitorElder API and returns a
     * DsmnUsersStopMonitorElderRes through onUserStopMonitorElder. isStop false is sent as well,
     * so the same call carries either value of the flag.
     */
    public static void stopMonitorElder(final DsmnServiceRequest request,String userId, String elderId, boolean isStop, final DsmnUsersStopMonitorElderCallback successCallback, final DsmnServiceApiErrorCallback errorCallback){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "stopMonitorElder") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Same per-call client creation as the rest of the class.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnUsersServiceApi service = retrofit.create(DsmnUsersServiceApi.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The flag travels as an int: isStop true becomes 1 and false becomes 0, so the
                // API method receives a number rather than a boolean.
                Call<DsmnUsersStopMonitorElderRes> call = service.stopMonitorElder(userId, elderId, isStop ? 1 : 0);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUsersStopMonitorElderRes>() {
                    @Override
                    public void onResponse(Call<DsmnUsersStopMonitorElderRes> call, Response<DsmnUsersStopMonitorElderRes> response) {
                        if (response.isSuccessful()) {
                            // The reply object is passed on as converted, with the request code.
                            successCallback.onUserStopMonitorElder(request.getRequestCode(), response.body());
                        } else {
                            // Error replies take the same JSON test and parsing path as the other
                            // methods.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON refusal arrives parsed, with its status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON refusal is reported by status alone.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUsersStopMonitorElderRes> call, Throwable t) {
                        // With status 0 the caller cannot tell whether the flag change reached the
                        // service.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Reported synchronously, before any request is sent.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // A null errorCallback drops this report.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }

    /**
     * Deletes the account userId and returns a DsmnUsersDeleteUserRes through onDeleteUser. It is
     * the only method here built on DsmnUsersServiceApiV1d1 instead of DsmnUsersServiceApi.
     */
    public static void deleteUser(final DsmnServiceRequest request,String userId, final DsmnUsersDeleteUserCallback successCallback, final DsmnServiceApiErrorCallback errorCallback){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteUser") + "[" + Integer.toString(request.getRequestCode()) + "] ";
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();
        try {
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // The client comes from createRetrofit(request) as everywhere else. Only the interface
            // created from it differs.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){

                DsmnUtility.clearAndAppendString(step, "call service");
                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // A different interface class is created from the same kind of client, so its
                // methods follow whatever DsmnUsersServiceApiV1d1 declares.
                DsmnUsersServiceApiV1d1 service = retrofit.create(DsmnUsersServiceApiV1d1.class);
                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // userId is the only argument and is passed on unchanged.
                Call<DsmnUsersDeleteUserRes> call = service.deleteUser(userId);
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");
                call.enqueue(new Callback<DsmnUsersDeleteUserRes>() {
                    @Override
                    public void onResponse(Call<DsmnUsersDeleteUserRes> call, Response<DsmnUsersDeleteUserRes> response) {
                        if (response.isSuccessful()) {
                            // The delete reply is passed on as converted, without checks on its
                            // content.
                            successCallback.onDeleteUser(request.getRequestCode(), response.body());
                        } else {
                            // A refused delete goes through the usual JSON test and parsing.
                            if(String.valueOf(response.errorBody().contentType()).toLowerCase().indexOf("application/json") >= 0){
                                Gson gson = new Gson();
                                try{
                                    DsmnServiceError serviceError = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // A JSON refusal arrives parsed, with its status.
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), serviceError);
                                }
                                catch(com.google.gson.JsonSyntaxException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                                catch(java.io.IOException e){
                                    errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                                }
                            }
                            else{
                                // A non-JSON refusal carries only its status.
                                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), response.code(), null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DsmnUsersDeleteUserRes> call, Throwable t) {
                        // With status 0 the caller cannot tell whether the delete was applied.
                        errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
                    }
                });
            }
            else{
                // Nothing was sent when this DSMNI0002 report runs.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0002", "create rest client object fail.", funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
        catch(Exception e){
            if(errorCallback != null){
                // Setup failures, including from creating the DsmnUsersServiceApiV1d1 proxy, end
                // here. Nothing is reported when errorCallback is null.
                errorCallback.onCallServiceFail(request.getRequestCode(), "DSMNI0004", e.getMessage(), funcName, DsmnUtility.createTraceMessage(step.toString(), substep.toString()), 0, null);
            }
        }
    }
}
