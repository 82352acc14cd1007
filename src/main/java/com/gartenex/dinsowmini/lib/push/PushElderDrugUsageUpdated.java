/*
 * Handles a push saying that one drug-usage field of an elder has changed. `create` builds the
 * push from the parsed JSON payload. `process` records the push and checks that the elder is
 * stored locally. It then asks the elders service for the elder's full drug usage. Results come
 * back through two callbacks: one only logs failures, and the other copies the named field's value
 * into the local database and rebroadcasts this push.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugUsageCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderDrugUsageUpdatedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The command is fixed to ELDER_DRUG_USAGE_UPDATED. The payload in `data` carries the elder user
 * id and the name of the changed field.
 */
public class PushElderDrugUsageUpdated extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushElderDrugUsageUpdated";

    @Expose
    @SerializedName("data")
    private PushElderDrugUsageUpdatedData data = new PushElderDrugUsageUpdatedData();

    //region Constructor
    public PushElderDrugUsageUpdated() {
        super();

        // Every instance therefore reports the same cmd to `processRemotePush` and to broadcast
        // listeners.
        this.setCmd(PushCmds.ELDER_DRUG_USAGE_UPDATED);
    }
    //endregion

    //region Getter / Setter
    //region Data
    public PushElderDrugUsageUpdatedData getData() {
        return data;
    }

    public void setData(PushElderDrugUsageUpdatedData data) {
        this.data = data;
    }
    //endregion
    //endregion

    //region Static Method
    public static PushElderDrugUsageUpdated create(PushSender sender, JSONObject dataObj, String id, String robotSerialNo, String elderUserId, String userId) {
        // A push is built only when the payload parses. The sender is applied through `copyData`
        // on this push's own sender object. The elder, user and robot ids from the outer message
        // are set next to the parsed data.
        PushElderDrugUsageUpdated push = null;
        // Returns null when the data JSON does not parse into PushElderDrugUsageUpdatedData, so
        // callers must handle a null push.
        PushElderDrugUsageUpdatedData pushData = PushElderDrugUsageUpdatedData.create(dataObj.toString());

        if (pushData != null) {
            push = new PushElderDrugUsageUpdated();

            push.setPushId(id);
            push.getSender().copyData(sender);
            push.setDataElderUserId(elderUserId);
            push.setDataUserId(userId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(pushData);
        }

        return push;
    }
    //endregion

    //region Implement Push
    @Override
    public void log(String logKey) {
        super.log(logKey);

        data.log(logKey);
    }
    //endregion

    //region Implement ProcessablePush
    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try {
            // The push is logged and then recorded through `processRemotePush` before the elder
            // check, so it is recorded even for an elder that is not stored locally.
            log(logKey);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            final Context finalContext = context;
            final PushElderDrugUsageUpdated me = this;

            // The user is read here because its external user id and token type go into the
            // service request.
            DsmnUser user = DsmnDbDataAccess.getUser(context);

            // Only elders found in the local database are refreshed. For an unknown elder id
            // nothing more happens and nothing is broadcast.
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0) {
                DsmnCountryInfo countryInfo = DsmnCountryInfo.create(context);
                // The service server is chosen by the device's country code and timezone offset.
                DsmnServer server = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

                DsmnServiceRequest request = new DsmnServiceRequest(
                        context,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_USAGE,
                        "3.1.6",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                );
                // A failed call is only logged: no database write and no broadcast follow.
                DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int reqId, String errorCode, String errorDesc, String errorSrc, String errorTrace, int httpStatusCode, DsmnServiceError dsmnServiceError) {
                        Logger.e(CLASSNAME, "process", "get elder's drug usage from service fail.");
                        Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "process", "error-source=" + errorSrc);
                        Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "process", "http-status-code=" + String.valueOf(httpStatusCode));
                        Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError));
                    }
                };
                DsmnDrugGetDrugUsageCallback drugGetDrugUsageCallback = new DsmnDrugGetDrugUsageCallback() {
                    @Override
                    public void onGetDrugUsage(int reqId, DsmnElderDrugUsage elderDrugUsage) {
                        Logger.d(CLASSNAME, "process", "get elder's drug usage from service success.");

                        // The push names only which field changed; its value is taken from the
                        // usage just fetched. Example: "lunch_time" copies `getLunchTime()`, and
                        // "lunch_enabled" turns the int flag into text, so 1 becomes "1". A name
                        // matching none of the twelve cases leaves `value` as the empty string,
                        // which is still written.
                        String fieldName = data.getFieldname();
                        String value = "";

                        // A null field name would throw NullPointerException at this first
                        // `equals`.
                        if (fieldName.equals("breakfast_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getBreakfastEnabled());
                        } else if (fieldName.equals("breakfast_time")) {
                            value = elderDrugUsage.getDrugUsage().getBreakfastTime();
                        } else if (fieldName.equals("lunch_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getLunchEnabled());
                        } else if (fieldName.equals("lunch_time")) {
                            value = elderDrugUsage.getDrugUsage().getLunchTime();
                        } else if (fieldName.equals("dinner_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getDinnerEnabled());
                        } else if (fieldName.equals("dinner_time")) {
                            value = elderDrugUsage.getDrugUsage().getDinnerTime();
                        } else if (fieldName.equals("before_sleep_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getBeforeSleepEnabled());
                        } else if (fieldName.equals("before_sleep_time")) {
                            value = elderDrugUsage.getDrugUsage().getBeforeSleepTime();
                        } else if (fieldName.equals("every_4hours_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getEvery4HoursEnabled());
                        } else if (fieldName.equals("every_4hours_time")) {
                            value = elderDrugUsage.getDrugUsage().getEvery4HoursTime();
                        } else if (fieldName.equals("every_6hours_enabled")) {
                            value = Integer.toString(elderDrugUsage.getDrugUsage().getEvery6HoursEnabled());
                        } else if (fieldName.equals("every_6hours_time")) {
                            value = elderDrugUsage.getDrugUsage().getEvery6HoursTime();
                        }

                        try {
                            // The broadcast runs only after the database write succeeds. On
                            // DsmnException it is skipped and only an error is logged.
                            DsmnDbDataAccess.updateDrugUsage(finalContext, data.getElderUserId(), fieldName, value);

                            LocalBroadcastUtils.broadcastPushObject(me);
                        } catch (DsmnException e) {
                            Logger.e(CLASSNAME, "process", "update elder's drug usage data to database fail.", e);
                        }
                    }
                };

                // Sends the request with both callbacks; the elder user id from the payload
                // selects whose usage is fetched.
                DsmnEldersServiceDataAccess.getDrugUsage(request, errorCallback, drugGetDrugUsageCallback, data.getElderUserId());
            }
        } catch (DsmnException e) {
            // Database errors and any other exception are logged separately, and neither is
            // rethrown to the caller.
            Logger.e(CLASSNAME, "process", "database error.", e);
        } catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
    //endregion

    //region Implement IPush
    @Override
    public IPushData getDataObject() {
        // Returns the same `data` instance as `getData`, seen through the IPushData interface.
        return data;
    }
    //endregion
}
