/*
 * Handles pushes about an elder's general reminders, with the cmd passed to the constructor
 * choosing what `process` does. ELDER_GENERAL_REMINDER_CREATED fetches the reminder from the
 * elders service and adds it to the local database. ELDER_GENERAL_REMINDER_UPDATED fetches it and
 * updates the stored copy. Any other cmd deletes the stored reminder's cached files and then its
 * row. Every path first records the push with `processRemotePush` and stops if the elder is not
 * stored locally. Listeners get this push by local broadcast after a successful change, or at once
 * when the fetch is skipped.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetReminderCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderGeneralReminderData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.facebook.FacebookSdk;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One class serves several reminder commands, so the cmd is not fixed here and `process` branches
 * on it.
 */
public class PushElderGeneralReminder extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushElderGeneralReminder";

    /**
     * Gson maps this to the "data" key. It starts non-null so `log` and `process` work on a
     * freshly constructed push.
     */
    @Expose
    @SerializedName("data")
    private PushElderGeneralReminderData data = new PushElderGeneralReminderData();

    //region Constructor
    public PushElderGeneralReminder(int cmd) {
        super();

        // The caller's cmd decides the add, update or delete path in `process`.
        this.setCmd(cmd);
    }
    //endregion

    //region Getter / Setter
    //region Data
    public PushElderGeneralReminderData getData() {
        return data;
    }

    public void setData(PushElderGeneralReminderData data) {
        this.data = data;
    }
    //endregion
    //endregion

    //region Static Method
    public static PushElderGeneralReminder create(int cmd, PushSender sender, JSONObject dataObj, String id, String robotSerialNo, String elderUserId, String userId) {
        // Same as the other push factories except that the cmd is passed through. It returns null
        // when the payload JSON does not parse, so callers must check.
        PushElderGeneralReminder push = null;
        PushElderGeneralReminderData pushData = PushElderGeneralReminderData.create(dataObj.toString());

        if (pushData != null) {
            push = new PushElderGeneralReminder(cmd);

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

        // The cmd is logged as a number because this one class handles several commands.
        Logger.d(String.format("%s cmd: %d", logKey, this.getCmd()));

        data.log(logKey);
    }
    //endregion

    //region Implement ProcessablePush
    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try {
            // Logging and recording the push come before the elder check, so the push is recorded
            // even when nothing else is done.
            log(logKey);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            final Context finalContext = context;
            final PushElderGeneralReminder me = this;

            // The user and server are shared by both fetch paths; the server and country info are
            // only filled once the elder is found.
            DsmnUser user = DsmnDbDataAccess.getUser(context);
            DsmnServer server;
            DsmnCountryInfo countryInfo;

            // Without a locally stored elder, no branch runs and nothing is broadcast.
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0) {
                countryInfo = DsmnCountryInfo.create(context);
                server = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

                // Created path: a new reminder is fetched and added.
                if (this.getCmd() == PushCmds.ELDER_GENERAL_REMINDER_CREATED) {
                    boolean hasStoredReminders = true;
                    // Calls `getElderReminder` with an empty reminder id and the current date. A
                    // non-empty result leads to fetching and adding the new reminder; an empty
                    // result skips the fetch and only broadcasts.
                    if (DsmnDbDataAccess.getElderReminder(context, data.getElderUserId(), "", new Date()).size() > 0){
                        hasStoredReminders = true;
                    } else {
                        hasStoredReminders = false;
                    }

                    if (hasStoredReminders) {
                        Logger.d(CLASSNAME, "process", "get elder's reminder from service.");

                       // Uses the reminder-detail request code, with the user's external id, token
                       // type and the chosen service server.
                       DsmnServiceRequest request = new DsmnServiceRequest(
                                context,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_GET_REMINDER_DETAIL,
                                "3.1.6",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()
                        );
                        // A failed call is only logged, so neither the database nor listeners see
                        // a change.
                        DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int reqId, String errorCode, String errorDesc, String errorSrc, String errorTrace, int httpStatusCode, DsmnServiceError dsmnServiceError) {
                                Logger.e(CLASSNAME, "process", "get elder's reminder from service fail.");
                                Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                                Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
                                Logger.e(CLASSNAME, "process", "error-source=" + errorSrc);
                                Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                                Logger.e(CLASSNAME, "process", "http-status-code=" + String.valueOf(httpStatusCode));
                                Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError));
                            }
                        };
                        DsmnReminderGetReminderCallback getReminderCallback = new DsmnReminderGetReminderCallback() {
                            @Override
                            public void onGetReminder(int reqId, DsmnElderReminders elderReminders) {
                                Logger.d(CLASSNAME, "process", "get elder's reminder from service success.");

                                // An empty list ends the callback without a database write or
                                // broadcast.
                                if (elderReminders.getReminderList().size() == 0) {
                                    Logger.e(CLASSNAME, "process", "get elder's reminder from service returned no reminder.");
                                    return;
                                }
                                // Only the first entry of the returned list is used.
                                DsmnGeneralReminder reminder = elderReminders.getReminderList().get(0);
                                Logger.d(CLASSNAME, "process", "reminder-id: " + reminder.getReminderId());
                                Logger.d(CLASSNAME, "process", "reminder-text: " + reminder.getReminderText());
                                Logger.d(CLASSNAME, "process", "reminder-time: " + reminder.getReminderTime());
                                Logger.d(CLASSNAME, "process", "reminder-start-dt: " +  reminder.getReminderDt());

                                try {
                                    // The broadcast only follows a successful add; on
                                    // DsmnException only an error is logged.
                                    DsmnDbDataAccess.addReminder(finalContext, data.getElderUserId(), elderReminders.getReminderList().get(0));

                                    LocalBroadcastUtils.broadcastPushObject(me);
                                } catch (DsmnException e) {
                                    Logger.e(CLASSNAME, "process", "add elder's reminder to database fail.", e);
                                }
                            }
                        };

                        // The request needs both the elder user id and the reminder id taken from
                        // the payload.
                        DsmnEldersServiceDataAccess.getReminder(request, errorCallback, getReminderCallback, data.getElderUserId(), data.getReminderId());
                    } else {
                        // No fetch is made, but listeners are still told about the push.
                        LocalBroadcastUtils.broadcastPushObject(me);
                    }
                } else if (this.getCmd() == PushCmds.ELDER_GENERAL_REMINDER_UPDATED) {
                    boolean isReminderStored = true;
                    // The lookup uses this push's reminder id and the current date. An update for
                    // a reminder that is not found is not turned into an add; it is only
                    // broadcast.
                    if (DsmnDbDataAccess.getElderReminder(context, data.getElderUserId(), data.getReminderId(), new Date()).size() > 0) {
                        isReminderStored = true;
                    } else {
                        isReminderStored = false;
                    }

                    if (isReminderStored) {
                        Logger.d(CLASSNAME, "process", "get elder's reminder from service.");

                        DsmnServiceRequest request = new DsmnServiceRequest(
                                context,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_GET_REMINDER_DETAIL,
                                "3.1.6",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()
                        );
                        // As in the created path, failure is only logged.
                        DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int reqId, String errorCode, String errorDesc, String errorSrc, String errorTrace, int httpStatusCode, DsmnServiceError dsmnServiceError) {
                                Logger.e(CLASSNAME, "process", "get elder's reminder from service fail.");
                                Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                                Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
                                Logger.e(CLASSNAME, "process", "error-source=" + errorSrc);
                                Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                                Logger.e(CLASSNAME, "process", "http-status-code=" + String.valueOf(httpStatusCode));
                                Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError));
                            }
                        };
                        DsmnReminderGetReminderCallback getReminderCallback = new DsmnReminderGetReminderCallback() {
                            @Override
                            public void onGetReminder(int reqId, DsmnElderReminders elderReminders) {
                                Logger.d(CLASSNAME, "process", "get elder's reminder from service success.");

                                // With no reminder returned, nothing is updated or broadcast.
                                if (elderReminders.getReminderList().size() == 0) {
                                    Logger.e(CLASSNAME, "process", "get elder's reminder from service returned no reminder.");
                                    return;
                                }
                                DsmnGeneralReminder reminder = elderReminders.getReminderList().get(0);
                                Logger.d(CLASSNAME, "process", "reminder-id: " + reminder.getReminderId());
                                Logger.d(CLASSNAME, "process", "reminder-text: " + reminder.getReminderText());
                                Logger.d(CLASSNAME, "process", "reminder-time: " + reminder.getReminderTime());
                                Logger.d(CLASSNAME, "process", "reminder-start-dt: " +  reminder.getReminderDt());

                                try {
                                    // This overwrites the stored reminder with the first returned
                                    // entry, and the broadcast follows only on success.
                                    DsmnDbDataAccess.updateReminder(finalContext, data.getElderUserId(), elderReminders.getReminderList().get(0));

                                    LocalBroadcastUtils.broadcastPushObject(me);
                                } catch (DsmnException e) {
                                    Logger.e(CLASSNAME, "process", "update elder's reminder to database fail.", e);
                                }
                            }
                        };

                        DsmnEldersServiceDataAccess.getReminder(request, errorCallback, getReminderCallback, data.getElderUserId(), data.getReminderId());
                    } else {
                        // The reminder is not stored, so only the broadcast is sent.
                        LocalBroadcastUtils.broadcastPushObject(me);
                    }
                } else {
                    // Delete path, taken for any cmd other than created or updated.
                    Date currDateTime = new Date();

                    // The lookup uses FacebookSdk's application context, while the file deletions
                    // below use the passed context.
                    List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(FacebookSdk.getApplicationContext(), this.data.getElderUserId(), this.data.getReminderId(), currDateTime);
                    // Exactly one match is required; zero or several matches leave files and rows
                    // alone and send no broadcast.
                    if (reminders.size() == 1) {
                        // delete the reminder's cached files
                        if (reminders.get(0).getAlertMediaFilename().length() > 0) {
                            DsmnUtility.deleteElderReminderFile(context, this.data.getElderUserId(), reminders.get(0).getAlertMediaFilename());
                        }

                        if (reminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                            DsmnUtility.deleteElderReminderFile(context, this.data.getElderUserId(), reminders.get(0).getAlertMediaThumbnailFilename());
                        }

                        // When an uploaded file id is set, its thumbnail is removed by the
                        // uploaded-content helper, keyed by reminder id and uploaded file id.
                        // Without one, the thumbnail is removed as a plain reminder file.
                        if (reminders.get(0).getUploadedFileId().length() > 0) {
                            if (reminders.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                DsmnUtility.deleteElderUploadedContentThumbnailFile(context, this.data.getElderUserId(), reminders.get(0).getReminderId(), reminders.get(0).getUploadedFileId(), reminders.get(0).getUploadedFileThumbnailFilename());
                            }
                        } else {
                            if (reminders.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                DsmnUtility.deleteElderReminderFile(context, this.data.getElderUserId(), reminders.get(0).getUploadedFileThumbnailFilename());
                            }
                        }

                        // then delete the data from database
                        DsmnDbDataAccess.deleteReminder(FacebookSdk.getApplicationContext(), this.data.getElderUserId(), this.data.getReminderId());

                        // Listeners are told only after both the files and the row are removed.
                        LocalBroadcastUtils.broadcastPushObject(me);
                    }
                }
            }
        } catch (DsmnException e) {
            // Both catches only log; if a file deletion throws, the row delete and broadcast are
            // skipped.
            Logger.e(CLASSNAME, "process", "database error.", e);
        } catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
    //endregion

    //region Implement IPush
    @Override
    public IPushData getDataObject() {
        // Returns the same `data` instance as `getData`, through the IPushData interface.
        return data;
    }
    //endregion
}
