/*
 * Handles a push saying an elder's guess game question changed. create parses the JSON payload
 * into a data object and copies the routing fields onto a new push. process records the push. When
 * the elder and at least one of the elder's questions are stored locally, it fetches the question
 * detail from the service server chosen for the device's country and timezone. It then stores the
 * question, may download its image, and broadcasts this push. The network steps are chained
 * through callbacks: the detail callback stores the question and starts the image download, and
 * each final callback does the broadcast.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionGetDetailCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderGuessGameQuestionUpdatedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderGuessGameQuestionUpdated extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushElderGuessGameQuestionUpdated";
    /**
     * Serialized by Gson under the JSON key "data"; Expose keeps the field when Gson is set to
     * skip fields without that annotation.
     */
    @Expose
    @SerializedName("data")
    private PushElderGuessGameQuestionUpdatedData data;

    /**
     * Starts with an empty data object so log and process can use data on a push built without
     * create, and fixes the command to the question-updated constant.
     */
    public PushElderGuessGameQuestionUpdated() {
        super();
        this.data = new PushElderGuessGameQuestionUpdatedData();
        this.setCmd(PushCmds.ELDER_GUESS_GAME_QUESTION_UPDATED);

    }

    public PushElderGuessGameQuestionUpdatedData getData() {
        return data;
    }

    public void setData(PushElderGuessGameQuestionUpdatedData data) {
        this.data = data;
    }

    /**
     * Returns null when the payload cannot be turned into a data object, so callers must check the
     * result. The JSON goes to the data parser in its string form. The sender's fields are taken
     * over through copyData, and the id, elder, user and robot serial values become the push's
     * routing fields.
     */
    public static PushElderGuessGameQuestionUpdated create(
            PushSender pushSender, JSONObject data,
            String pushId, String robotSerialNo, String dataElderUserId,
            String dataUserId){
        PushElderGuessGameQuestionUpdated push = null;
        PushElderGuessGameQuestionUpdatedData updateData = PushElderGuessGameQuestionUpdatedData
                .create(data.toString());
        if (updateData != null){
            push = new PushElderGuessGameQuestionUpdated();
            push.setPushId(pushId);
            push.getSender().copyData(pushSender);
            push.setDataElderUserId(dataElderUserId);
            push.setDataUserId(dataUserId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(updateData);
        }
        return push;
    }

    /**
     * Logs the common push fields first, then the payload under the same tag.
     */
    @Override
    public void log(String tag) {
        super.log(tag);
        this.data.log(tag);
    }

    @Override
    public void process(final Context ctx) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try{
            this.log(logKey);
            // Records the push by id and command before any elder check, so this happens even when
            // the elder is not stored here.
            DsmnDbDataAccess.processRemotePush(ctx,
                    this.getPushId(), this.getCmd());

            // Declared final, as is appServer, because the anonymous callbacks below read them.
            final DsmnUser user = DsmnDbDataAccess.getUser(ctx);
            // Everything else runs only if the elder is stored locally; otherwise the push ends
            // after being recorded, with no broadcast.
            if (DsmnDbDataAccess.getElder(ctx, this.data.getElderUserId()).size() > 0){
                // The country code and timezone offset derived from the context select which
                // stored server entry supplies the service address.
                DsmnCountryInfo countryInfo = DsmnCountryInfo.create(ctx);
                final DsmnServer appServer = DsmnDbDataAccess.getServer(
                        ctx, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

                // A refetch is attempted only when questions are already cached for this elder;
                // with none stored, the else branch broadcasts the push as is and no service call
                // is made.
                boolean hasStoredQuestions = false;
                if (DsmnDbDataAccess.getGuessGameQuestions(ctx, this.data.getElderUserId()).size() > 0)
                    hasStoredQuestions = true;

                if (hasStoredQuestions){
                    Logger.d(CLASSNAME, "process",
                            "get data from service.");
                    // Detail request against the selected service server, carrying the current
                    // external user id and its token type; the literal "3.1.6" is passed as is.
                    DsmnServiceRequest request = new DsmnServiceRequest(ctx,
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_GET_QUESTION_DETAIL,
                            "3.1.6", user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            appServer.getServiceServer());

                    // On detail failure only log lines are written: nothing is stored and the push
                    // is not broadcast.
                    DsmnServiceApiErrorCallback apiErrorCallback = new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(
                                int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace,
                                int httpStatusCode, DsmnServiceError dsmnServiceError) {
                            Logger.e(CLASSNAME, "process",
                                    "get elder's guess game question from service fail.");
                            Logger.e(CLASSNAME, "process",
                                    "error-code=" + errorCode);
                            Logger.e(CLASSNAME, "process",
                                    "error-desc=" + errorDesc);
                            Logger.e(CLASSNAME, "process",
                                    "error-source=" + errorSource);
                            Logger.e(CLASSNAME, "process",
                                    "error-trace=" + errorTrace);
                            Logger.e(CLASSNAME, "process",
                                    "http-status-code=" + httpStatusCode);
                            Logger.e(CLASSNAME, "process",
                                    "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError));
                        }
                    };

                    // Inside the anonymous callbacks this refers to the callback itself, so the
                    // push is captured here for the later broadcasts.
                    final PushElderGuessGameQuestionUpdated updatedPush = this;
                    DsmnGuessGameQuestionGetDetailCallback getGuessGameQuestionCallback = new DsmnGuessGameQuestionGetDetailCallback() {
                        @Override
                        public void onGuessGameQuestionGetDetail(
                                int requestCode, DsmnElderGuessGameQuestion guessGameQuestion) {
                            // successfully got guess game question from service.
                            Logger.d(CLASSNAME, "process",
                                    "get elder's guess game question from service success.");
                            Logger.d(CLASSNAME, "process",
                                    "question-id: " + guessGameQuestion.getQuestionId());
                            Logger.d(CLASSNAME, "process",
                                    "question-text: " + guessGameQuestion.getQuestionText());

                            // A DsmnException from storing the question is caught here, inside the
                            // callback, and ends the flow without a broadcast or download.
                            try {
                                DsmnDbDataAccess.addGuessGameQuestion(ctx, data.getElderUserId(),
                                        guessGameQuestion);
                                // The image is downloaded only when the payload flags it as
                                // changed and the fetched question names an image; an unchanged
                                // flag or an empty image name goes straight to the broadcast in
                                // the else branch.
                                if (data.isQuestionImageChanged() && guessGameQuestion
                                        .getQuestionImage().length() > 0){
                                    // The extension-stripped image name is what the download call
                                    // receives as its last argument.
                                    String fileNameNoExt = DsmnUtility.getFileNameNoExt(
                                            guessGameQuestion.getQuestionImage());

                                    Logger.d(CLASSNAME, "process",
                                            "download elder's guess game image from service.");

                                    DsmnServiceRequest imageRequest = new DsmnServiceRequest(ctx,
                                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_DOWNLOAD_QUESTION_IMAGE,
                                            "3.1.6", user.getCurrentExtUserId(),
                                            user.getUserDetail().getCurrentUserTokenType(),
                                            appServer.getServiceServer());

                                    // A failed image download still broadcasts the push, since the
                                    // question itself was already stored.
                                    DsmnServiceApiErrorCallback downloadApiErrorCallback = new DsmnServiceApiErrorCallback() {
                                        @Override
                                        public void onCallServiceFail(
                                                int requestCode, String errorCode, String errorDesc,
                                                String errorSource, String errorTrace, int httpStatusCode,
                                                DsmnServiceError dsmnServiceError) {
                                            Logger.e(CLASSNAME, "process",
                                                    "download elder's guess game question image from service fail.");
                                            Logger.e(CLASSNAME, "process",
                                                    "error-code=" + errorCode);
                                            Logger.e(CLASSNAME, "process",
                                                    "error-desc=" + errorDesc);
                                            Logger.e(CLASSNAME, "process",
                                                    "error-source=" + errorSource);
                                            Logger.e(CLASSNAME, "process",
                                                    "error-trace=" + errorTrace);
                                            Logger.e(CLASSNAME, "process",
                                                    "http-status-code=" + httpStatusCode);
                                            Logger.e(CLASSNAME, "process",
                                                    "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError));

                                            LocalBroadcastUtils.broadcastPushObject(updatedPush);
                                        }
                                    };

                                    // The saved image path passed to this callback is not used;
                                    // success simply broadcasts the push.
                                    DsmnGuessGameQuestionImageDownloadedCallback downloadCallback = new DsmnGuessGameQuestionImageDownloadedCallback() {
                                        @Override
                                        public void onGuessGameQuestionImageDownloaded(
                                                int requestCode, String elderUserId, String questionId, String questionImagePath) {
                                            // successfully downloaded guess game question image from service.
                                            Logger.d(CLASSNAME, "process",
                                                    "download elder's guess game question image from service success.");

                                            LocalBroadcastUtils.broadcastPushObject(updatedPush);
                                        }
                                    };

                                    // Started only after the question was stored, so the image
                                    // download always follows a successful store.
                                    DsmnEldersServiceDataAccess.downloadGuessGameQuestionImage(imageRequest,
                                            downloadApiErrorCallback, downloadCallback, data.getElderUserId(),
                                            data.getQuestionId(), fileNameNoExt);
                                } else {
                                    LocalBroadcastUtils.broadcastPushObject(updatedPush);
                                }
                            } catch (DsmnException e) {
                                Logger.e(CLASSNAME, "process",
                                        "add elder's guess game question fail.", e);
                            }
                        }
                    };

                    // The detail request is keyed by the elder id and question id from the
                    // payload; its outcome arrives only through the two callbacks above.
                    DsmnEldersServiceDataAccess.getGuessGameQuestionDetail(
                            request, apiErrorCallback, getGuessGameQuestionCallback,
                            this.data.getElderUserId(), this.data.getQuestionId());
                } else {
                    LocalBroadcastUtils.broadcastPushObject(this);
                }
            }
        } catch(DsmnException ex){
            // Exceptions are logged and not rethrown, so process never throws an Exception;
            // database errors and other failures differ only in the log text.
            Logger.e(CLASSNAME, "process",
                    "database error.", ex);
        } catch (Exception ex){
            Logger.e(CLASSNAME, "process",
                    "error occurs.", ex);
        }
    }

    /**
     * Exposes the payload through the shared push-data interface.
     */
    @Override
    public IPushData getDataObject() {
        return this.data;
    }
}
