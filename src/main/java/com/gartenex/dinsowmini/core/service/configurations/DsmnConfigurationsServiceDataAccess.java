/*
 * Wraps each configuration request of DsmnConfigurationsServiceApi in a static method that builds
 * a Retrofit client from the request, creates one call and enqueues it, so every method returns
 * before any reply arrives. Replies come back through two callbacks: the success callback gets the
 * request code and the converted body for a 2xx status, and the shared DsmnServiceApiErrorCallback
 * gets a code, message, function name, step trace, HTTP status and parsed error for every other
 * outcome. Four codes separate the failure cases: DSMNI0001 for a non-2xx reply, DSMNI0002 when no
 * Retrofit client is built, DSMNI0003 when the call ends without a reply, and DSMNI0004 for an
 * exception thrown during setup. Each method keeps two local StringBuilders, step and substep,
 * overwritten as it advances and read again inside the callbacks, so any report names the last
 * stage reached. The methods share no state besides the class name constant and can be called in
 * any order.
 */
package com.gartenex.dinsowmini.core.service.configurations;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnAppVersion;
import com.gartenex.dinsowmini.core.data.DsmnDisclaimerList;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSoundType;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfigList;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.configurations.callback.ConfigurationsGetElderlyPronounByLangCallback;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsGetAppVersionCallback;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsGetDisclaimerCallback;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsGetSoundListCallback;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsServiceApiCallback;
import com.gartenex.dinsowmini.core.service.configurations.res.GetElderPronounByLangRes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Only static methods and one constant live here; each call builds its own client, api proxy and
 * trace builders as locals, so two requests running at once share no mutable data in this class.
 */
public class DsmnConfigurationsServiceDataAccess {

    /**
     * Prefix passed to DsmnUtility.createFunctionName by every method, so each reported function
     * name identifies this class; it has to be kept in step with the class if the class is
     * renamed.
     */
    private static final String CLASSNAME = "DsmnConfigurationsServiceDataAccess";

    /**
     * Requests every system config and delivers the DsmnSystemConfigList through
     * onGetSystemConfig, the same callback getSystemConfig uses, so a caller running both tells
     * the replies apart by request code. request must not be null: its code is read before the
     * try, so a null request throws straight to the caller instead of reaching errorCallback.
     */
    public static void getAllSystemConfigs(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnConfigurationsServiceApiCallback successCallback){
        // Builds a tag from the request code, for example code 42 gives "[42] ", which is appended
        // to the function name; only this method adds the tag, the other five report the bare
        // function name.
        String traceRequestCode = "["+Integer.toString(request.getRequestCode())+"] ";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllSystemConfigs")+traceRequestCode;
        // step and substep are breadcrumbs: each stage overwrites them through
        // clearAndAppendString, and every error report turns the pair into a trace with
        // createTraceMessage. The callbacks read them after this method has returned, by which
        // time they hold "call service" and "call enqueue method".
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // The try covers only the synchronous setup; onResponse and onFailure run after this
        // method has returned, so an exception thrown inside them is not caught here.
        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client is handled by the else branch as DSMNI0002 rather than as an
            // exception, and the trace then still shows the step "create retrofit" with an empty
            // substep.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                // From here on step stays "call service"; only substep changes, so a DSMNI0004
                // report tells which of the three setup actions failed.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                // Retrofit builds a proxy for the interface; an invalid api declaration surfaces
                // here or when the call is created and lands in the DSMNI0004 catch with the
                // matching substep.
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // Creating the call sends nothing yet; the request goes out only once enqueue is
                // invoked.
                Call<DsmnSystemConfigList> call = api.getAllSystemConfigs();

                // Set before enqueue so that both callbacks report "call enqueue method" as the
                // last substep, whatever happens later on the network.
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // enqueue returns at once and Retrofit later runs exactly one of the two
                // callbacks, so once this line is reached the method itself reports nothing.
                call.enqueue(new Callback<DsmnSystemConfigList>() {
                    @Override
                    public void onResponse(Call<DsmnSystemConfigList> call, Response<DsmnSystemConfigList> response) {
                        // isSuccessful is true for any status from 200 to 299, so a 204 also takes
                        // this path; body() is handed on without a null check, so the success
                        // callback has to cope with a null body.
                        if(response.isSuccessful()){
                            successCallback.onGetSystemConfig(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // Reached only for a non-2xx reply whose error body content type
                                // contains application/json after lowercasing: "Application/JSON;
                                // charset=UTF-8" becomes "application/json; charset=utf-8",
                                // indexOf returns 0 and this branch runs, while a null content
                                // type goes to the body is not json report instead.
                                Gson gson = new Gson();
                                try{
                                    // string() reads the whole error body in one go; a read
                                    // failure jumps to the IOException catch and malformed text to
                                    // the JsonSyntaxException catch, so the callback below runs
                                    // only when parsing finished.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    // The parsed DsmnServiceError travels with the real status,
                                    // for example 404, so the caller gets both the HTTP code and
                                    // the server's own error content.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // Malformed JSON keeps the same code and status as the parsed
                                    // case, but the message gains a (parse json fail) suffix and
                                    // the error argument is null, so error handlers must accept a
                                    // null error.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // Reading the error body failed before parsing began; reported
                                    // like the parse failure, with only the message suffix telling
                                    // the two apart.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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

                    // Retrofit calls this instead of onResponse when no usable response exists,
                    // such as a timeout, no connection, or a 2xx body the converter could not
                    // read.
                    @Override
                    public void onFailure(Call<DsmnSystemConfigList> call, Throwable t) {
                        // Status 0 marks that no HTTP status is available; the message joins the
                        // throwable's message with its stack trace, and a null message shows up as
                        // the text null at the front of that string.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // Setup exceptions are reported only when an errorCallback exists; with a null
            // errorCallback, the DSMNI0002 call in the else branch also throws, lands here and is
            // dropped, so the caller hears nothing.
            if(errorCallback != null){
                // Status 0 and a null error mark a failure before any request was sent;
                // ex.getMessage() can be null for exceptions built without a message, so the
                // message argument may be null.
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
    }

    /**
     * Fetches the configs for one systemConfigId and reports them through the same
     * onGetSystemConfig callback and DsmnSystemConfigList type as getAllSystemConfigs;
     * systemConfigId is not checked and goes to the api as given.
     */
    public static void getSystemConfig(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnConfigurationsServiceApiCallback successCallback,
            String systemConfigId){
        // No request-code tag is appended here, so reports carry the bare function name; the
        // request code still reaches every callback as its first argument.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getSystemConfig");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        // request must be non-null here as well, because every report path, the catch included,
        // reads its request code.
        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client leads to DSMNI0002 with the step left at "create retrofit".
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The only setup difference from getAllSystemConfigs: the id is bound into the
                // call at this point.
                Call<DsmnSystemConfigList> call = api.getSystemConfig(systemConfigId);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // Both callbacks mirror those of getAllSystemConfigs line for line, so any change
                // to reply handling has to be made in each of the six methods to keep reports
                // uniform.
                call.enqueue(new Callback<DsmnSystemConfigList>() {
                    @Override
                    public void onResponse(Call<DsmnSystemConfigList> call, Response<DsmnSystemConfigList> response) {
                        // Any 2xx status lands here; the request code lets the caller match this
                        // list to the id it asked for.
                        if(response.isSuccessful()){
                            successCallback.onGetSystemConfig(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // The content type matched application/json case-insensitively, so
                                // the body is handed to Gson for parsing into DsmnServiceError.
                                Gson gson = new Gson();
                                try{
                                    // Reading and parsing happen in one expression, so either
                                    // catch below can fire and the error callback runs exactly
                                    // once per reply.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // A body labelled JSON that does not parse still yields a
                                    // report, with a null error object and the real status code.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // An I/O failure while reading the error body gives the same
                                    // report with a (read json string) suffix.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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
                    public void onFailure(Call<DsmnSystemConfigList> call, Throwable t) {
                        // Transport failure or unreadable body: status 0, no parsed error, and the
                        // stack trace appended to the message for diagnosis.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // The null check on errorCallback is the only guard in the method; the other report
            // paths call it directly.
            if(errorCallback != null){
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
    }

    /**
     * Asks the api for the app version and delivers DsmnAppVersion through onGetAppVersion; beyond
     * the three shared parameters it takes no input.
     */
    public static void getAppVersion(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnConfigurationsGetAppVersionCallback successCallback){
        // Reported function name is the bare one, without a request-code tag.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAppVersion");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Each call builds a fresh client from the request, so whatever settings
            // createRetrofit reads from the request apply to this call alone.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The platform argument is fixed to "android"; callers cannot ask for another
                // platform through this method.
                Call<DsmnAppVersion> call = api.getAppVersion("android");

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // Enqueued asynchronously; from this point all outcomes reach the caller through
                // the callbacks only.
                call.enqueue(new Callback<DsmnAppVersion>() {
                    @Override
                    public void onResponse(Call<DsmnAppVersion> call, Response<DsmnAppVersion> response) {
                        // Any 2xx status counts as success, and the converted DsmnAppVersion is
                        // passed on as is, possibly null.
                        if(response.isSuccessful()){
                            successCallback.onGetAppVersion(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // Only a JSON-typed error body gets parsed; the content type check
                                // above is a substring test, so charset parameters do not stop the
                                // match.
                                Gson gson = new Gson();
                                try{
                                    // A successful parse sends DSMNI0001 with the server's error
                                    // object and the real status code.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // Parsing failed, so the error argument is null and only the
                                    // message suffix tells this case apart.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // Reading the body failed before parsing; status is still the
                                    // real HTTP code.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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
                    public void onFailure(Call<DsmnAppVersion> call, Throwable t) {
                        // No usable HTTP response, so status is 0; Retrofit also routes a 2xx
                        // reply whose body cannot be converted here.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // Exceptions during setup report DSMNI0004 with the step and substep reached, as long
            // as errorCallback is not null.
            if(errorCallback != null){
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
    }

    /**
     * Requests disclaimers for disclaimerCode and lang and reports the list through
     * onGetDisclaimer. Both strings go to the api unchanged and in this order; swapping them
     * changes the query.
     */
    public static void getDisclaimer(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnConfigurationsGetDisclaimerCallback successCallback,
            String disclaimerCode,
            String lang){
        // Reports under the function name getDisclaimer without a request-code tag.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDisclaimer");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // A null client skips the call and reports DSMNI0002 with status 0.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                // From here step stays "call service" and only substep tracks progress.
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // A null or empty disclaimerCode or lang is not checked here and goes to the
                // api as given.
                Call<DsmnDisclaimerList> call = api.getDisclaimer(disclaimerCode, lang);

                // Last breadcrumb before sending; every callback report for this request shows it.
                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // Retrofit runs exactly one of the two callbacks below once the request ends.
                call.enqueue(new Callback<DsmnDisclaimerList>() {
                    @Override
                    public void onResponse(Call<DsmnDisclaimerList> call, Response<DsmnDisclaimerList> response) {
                        if(response.isSuccessful()){
                            // The DsmnDisclaimerList goes to onGetDisclaimer with the request
                            // code, without a null check on the body.
                            successCallback.onGetDisclaimer(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // Branch for a JSON error body; the same Gson parse as in the
                                // other methods.
                                Gson gson = new Gson();
                                try{
                                    // Either catch below may fire here; in each case the error
                                    // callback runs exactly once.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // Malformed JSON error body: null error object, real status,
                                    // (parse json fail) in the message.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // Error body could not be read: null error object, real
                                    // status, (read json string) in the message.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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
                    public void onFailure(Call<DsmnDisclaimerList> call, Throwable t) {
                        // No HTTP response reached the code, so status is 0 and the throwable's
                        // message and stack trace form the report text.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // Guarded by the null check, this is the only report path that tolerates a missing
            // errorCallback.
            if(errorCallback != null){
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
    }

    /**
     * Requests the sound list for soundType. The reply type is DsmnSoundType, delivered through
     * onGetSoundList.
     */
    public static void getSoundList(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final DsmnConfigurationsGetSoundListCallback successCallback,
            String soundType){
        // Reports under the bare function name getSoundList.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getSoundList");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // Fresh client per call; a null result ends in DSMNI0002 without sending anything.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // soundType is passed through unchanged, so null or empty handling is left to the
                // api.
                Call<DsmnSoundType> call = api.getSoundList(soundType);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // After enqueue returns, this method is done and results come only through the
                // callbacks.
                call.enqueue(new Callback<DsmnSoundType>() {
                    @Override
                    public void onResponse(Call<DsmnSoundType> call, Response<DsmnSoundType> response) {
                        if(response.isSuccessful()){
                            // Any 2xx status passes the DsmnSoundType body to onGetSoundList
                            // unchecked.
                            successCallback.onGetSoundList(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // A JSON-typed error body is parsed; a missing or other content
                                // type falls to the body is not json report.
                                Gson gson = new Gson();
                                try{
                                    // Parse result goes to the error callback with the real status
                                    // code, for example 500.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // Unparseable JSON: the error argument is null.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // Unreadable error body: the error argument is null and the
                                    // suffix names the read step.
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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
                    public void onFailure(Call<DsmnSoundType> call, Throwable t) {
                        // Status 0 with the throwable's message and stack trace; this path covers
                        // network failures and bodies the converter could not read.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // Catches exceptions raised during client, proxy or call creation and reports
            // DSMNI0004 with the substep reached.
            if(errorCallback != null){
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
    }

    /**
     * Requests pronoun data for lang and delivers GetElderPronounByLangRes through
     * onGetElderlyPronounByLang. The api method is named getElderPronounByLang while the reported
     * function name is getElderlyPronounByLang, so both spellings matter when tracing a report.
     * lang is not checked and goes to the api as given.
     */
    public static void getElderlyPronounByLang(
            final DsmnServiceRequest request,
            final DsmnServiceApiErrorCallback errorCallback,
            final ConfigurationsGetElderlyPronounByLangCallback successCallback,
            String lang){
        // No request-code tag is added to the function name here.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getElderlyPronounByLang");
        StringBuilder step = new StringBuilder();
        StringBuilder substep = new StringBuilder();

        try{
            DsmnUtility.clearAndAppendString(step, "create retrofit");
            // As in the other methods, a null client leads to DSMNI0002 instead of an exception.
            Retrofit retrofit = DsmnServiceHelper.createRetrofit(request);
            if(retrofit != null){
                DsmnUtility.clearAndAppendString(step, "call service");

                DsmnUtility.clearAndAppendString(substep, "create service api object");
                DsmnConfigurationsServiceApi api = retrofit.create(DsmnConfigurationsServiceApi.class);

                DsmnUtility.clearAndAppendString(substep, "create service api call object");
                // The only request-specific step: lang is bound into the call.
                Call<GetElderPronounByLangRes> call = api.getElderPronounByLang(lang);

                DsmnUtility.clearAndAppendString(substep, "call enqueue method");

                // Callbacks run later on Retrofit's schedule; step and substep are read then and
                // hold their final values.
                call.enqueue(new Callback<GetElderPronounByLangRes>() {
                    @Override
                    public void onResponse(Call<GetElderPronounByLangRes> call, Response<GetElderPronounByLangRes> response) {
                        // Any 2xx status hands the converted reply to the success callback,
                        // possibly null.
                        if(response.isSuccessful()){
                            successCallback.onGetElderlyPronounByLang(request.getRequestCode(), response.body());
                        }
                        else{
                            //check value returned is JSON or not
                            if(response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json")>=0){
                                // Only a content type containing application/json after
                                // lowercasing reaches this parse.
                                Gson gson = new Gson();
                                try{
                                    // Parsed error and real status go out together under
                                    // DSMNI0001.
                                    DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            error);
                                }
                                catch(JsonSyntaxException ex){
                                    // Malformed JSON: error object null, message suffix (parse
                                    // json fail).
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(parse json fail)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                                catch (IOException ex){
                                    // Body read failure: error object null, message suffix (read
                                    // json string).
                                    errorCallback.onCallServiceFail(
                                            request.getRequestCode(),
                                            "DSMNI0001",
                                            "service returned http-status code is not 200.(read json string)",
                                            funcName,
                                            DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                            response.code(),
                                            null);
                                }
                            }
                            else{
                                //the value returned from server is not JSON error.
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
                    public void onFailure(Call<GetElderPronounByLangRes> call, Throwable t) {
                        // No HTTP response: status 0, message built from the throwable and its
                        // stack trace.
                        errorCallback.onCallServiceFail(
                                request.getRequestCode(),
                                "DSMNI0003",
                                t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()),
                                funcName,
                                DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                                0,
                                null);
                    }
                });
            }
            else{
                //create rest client object fail
                errorCallback.onCallServiceFail(
                        request.getRequestCode(),
                        "DSMNI0002",
                        "create rest client object fail.",
                        funcName,
                        DsmnUtility.createTraceMessage(step.toString(), substep.toString()),
                        0,
                        null);
            }
        }
        catch(Exception ex){
            // Setup exceptions are reported only when errorCallback is present; otherwise they are
            // dropped silently.
            if(errorCallback != null){
                // Status 0 and a null error tell the caller that no request was sent.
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
    }
}
