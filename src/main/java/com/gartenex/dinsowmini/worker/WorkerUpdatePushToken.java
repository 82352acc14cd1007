/*
 * Sends a new push device token for the signed-in user to the service. createWorkerRequest puts
 * the token into the request's input data under BUNDLE_KEY_TOKEN, and doWork reads it back, looks
 * up the server and the user in the database, then makes the update call. Both callbacks only log,
 * and doWork returns success on every path.
 */
package com.gartenex.dinsowmini.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

public class WorkerUpdatePushToken extends Worker {

    public static final String TAG = "WORKER_UPDATE_PUSH_TOKEN";
    /**
     * Input data key shared by createWorkerRequest, which writes the token, and doWork, which
     * reads it.
     */
    public static final String BUNDLE_KEY_TOKEN = "token";
    private Context context;
    private WorkerParameters workerParameters;

    private static final String CLASSNAME = "WorkerUpdatePushToken";

    public WorkerUpdatePushToken(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.workerParameters = params;
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.d(CLASSNAME, "doWork", "work start process.");
        try {
            // getString returns null if the key was never set, and that null is passed on to the
            // service call unchanged.
            final String token = getInputData().getString(BUNDLE_KEY_TOKEN);
            DsmnCountryInfo country = DsmnCountryInfo.create(context);
            // The server is chosen from the device's country code and timezone offset, as in
            // WorkerSyncUserPush.
            DsmnServer server = DsmnDbDataAccess.getServer(context, country.getCountryCode(), country.getTimezoneOffset());
            DsmnUser user = DsmnDbDataAccess.getUser(context);
            DsmnServiceRequest serviceRequest = new DsmnServiceRequest(context,
                    DsmnServiceHelper.SVR_REQ_CODE_USER_UPDATE_PUSH_DEVICE_TOKEN,
                    "3.1.6",
                    user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer());
            // Here the success callback comes before the error callback, the reverse of the
            // push-sync call.
            DsmnUsersServiceDataAccess.updatePushDeviceToken(serviceRequest,
                    user.getUserId(),
                    token,
                    (requestId, res) -> {
                        Logger.d(CLASSNAME, "doWork", "update new push token to service success.");
                    },
                    (requestId, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode,
                            serverError) -> {
                        Logger.e(CLASSNAME, "doWork", "update new push token to service fail.");
                        Logger.e(CLASSNAME, "doWork", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "doWork", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "doWork", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "doWork", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "doWork", "http-status-code=" + httpStatusCode);
                        Logger.e(CLASSNAME, "doWork", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));
                    });
        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "doWork", "query data from database fail.", e);
        }
        Logger.d(CLASSNAME, "doWork", "work finish process.");
        // Returns success even when the lookup or the update fails, so WorkManager does not retry.
        return Result.success();
    }

    /**
     * Requires a connected network and storage that is not low. Unlike the push-sync request it
     * sets no initial delay.
     */
    public static OneTimeWorkRequest createWorkerRequest(String token) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build();

        final Data inputData = new Data.Builder()
                .putString(WorkerUpdatePushToken.BUNDLE_KEY_TOKEN, token)
                .build();

        return new OneTimeWorkRequest.Builder(WorkerUpdatePushToken.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(TAG)
                .build();
    }

}
