/*
 * Turns a new guess-game question push into a typed object and syncs that question to the device.
 * process records the push and checks that the elder is stored locally. If the elder already has
 * questions cached, it fetches the new question's details from the service for the device's server
 * and stores them. When the question has an image, it then downloads the image, and it broadcasts
 * the push once this chain ends. With no cached questions, it only broadcasts the push. The
 * service calls report back through callbacks, so their outcome is handled inside those callbacks
 * and not by process's own try block.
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
import com.gartenex.dinsowmini.lib.push.data.PushElderGuessGameQuestionCreatedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushElderGuessGameQuestionCreated extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderGuessGameQuestionCreated";

    // Gson reads and writes this field under "data"; @Expose keeps it when unannotated fields are
    // excluded.
    @Expose
    @SerializedName("data")
    private PushElderGuessGameQuestionCreatedData data;

    public PushElderGuessGameQuestionCreated(){
        super();
        // The empty payload keeps data non-null on a bare instance, and the command is fixed to
        // question-created.
        this.data = new PushElderGuessGameQuestionCreatedData();

        this.setCmd(PushCmds.ELDER_GUESS_GAME_QUESTION_CREATED);
    }

    public PushElderGuessGameQuestionCreatedData getData(){
        return this.data;
    }

    public void setData(PushElderGuessGameQuestionCreatedData data){
        this.data = data;
    }

    public static PushElderGuessGameQuestionCreated create(PushSender pushSender, JSONObject pushData, String pushId,
                                                           String dataRobotSerialNo, String dataElderUserId, String dataUserId){
        PushElderGuessGameQuestionCreated pushObj = null;

        // The parser receives the JSON as text; if it yields null, create returns null and no push
        // is processed.
        PushElderGuessGameQuestionCreatedData data = PushElderGuessGameQuestionCreatedData.create(pushData.toString());

        if (data != null){
            pushObj = new PushElderGuessGameQuestionCreated();

            pushObj.setPushId(pushId);
            pushObj.getSender().copyData(pushSender);
            pushObj.setDataElderUserId(dataElderUserId);
            pushObj.setDataUserId(dataUserId);
            pushObj.setDataRobotSerialNo(dataRobotSerialNo);
            pushObj.setData(data);
        }

        return pushObj;
    }

    @Override
    public void log(String logKey) {
        super.log(logKey);

        data.log(logKey);
    }

    @Override
    public void process(final Context context) {
        final String LOGKEY = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try{
            this.log(LOGKEY);

            // remote push processing
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            // get user detail
            final DsmnUser logonUser = DsmnDbDataAccess.getUser(context);

            // The logon user read just above is kept final because both service requests,
            // including the one built inside the detail callback, take its external user id and
            // token type.
            boolean isElderExist = false;
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
                isElderExist = true;

            if (isElderExist) {
                // set current service server
                final DsmnCountryInfo countryInfo = DsmnCountryInfo.create(context);
                // The server record is chosen by the device's country code and timezone offset;
                // its service server address is used by both requests below.
                final DsmnServer currentServer = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

                boolean isGuessGameQuestionExist = false;
                // A nonzero count of stored questions for this elder decides whether the new
                // question is fetched at all.
                if (DsmnDbDataAccess.getGuessGameQuestions(context, data.getElderUserId()).size() > 0)
                    isGuessGameQuestionExist = true;

                // the new question is only fetched when the elder's questions are already stored locally
                if (isGuessGameQuestionExist) {
                    // The elder and question ids sent to the service come from the payload, passed
                    // as the last two arguments of the call below.
                    Logger.d(CLASSNAME, "process", "get data from service.");

                    DsmnServiceRequest serviceRequest = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_GET_QUESTION_DETAIL,
                            "3.1.6", logonUser.getCurrentExtUserId(),
                            logonUser.getUserDetail().getCurrentUserTokenType(), currentServer.getServiceServer());

                    // Exceptions thrown inside these callbacks reach the outer catch only if the
                    // callbacks run before getGuessGameQuestionDetail returns.
                    DsmnEldersServiceDataAccess.getGuessGameQuestionDetail(serviceRequest, new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int statusCode, DsmnServiceError serverError) {
                            // A failed detail request only logs; nothing is stored and no
                            // broadcast is sent for this push.
                            Logger.e(CLASSNAME, "process", "get elder's guess game question from service fail.");
                            Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                            Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
                            Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
                            Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                            Logger.e(CLASSNAME, "process", "http-status-code=" + statusCode);
                            Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));
                        }
                    }, new DsmnGuessGameQuestionGetDetailCallback() {
                        @Override
                        public void onGuessGameQuestionGetDetail(int requestCode, DsmnElderGuessGameQuestion resultObj) {
                            // The question is stored under the payload's elder id before any image
                            // work, so the record exists even if the image download later fails.
                            Logger.d(CLASSNAME, "process", "question-text: " + resultObj.getQuestionText());

                            // update database
                            try {
                                // add elder's guess game question to database.
                                DsmnDbDataAccess.addGuessGameQuestion(context, data.getElderUserId(), resultObj);

                                // download image to local storage
                                if (resultObj.getQuestionImage().length() > 0) {
                                    // download image
                                    Logger.d(CLASSNAME, "process", "download image from service.");

                                    // The stored image value goes through getFileNameNoExt and
                                    // serves as the file name for the download; the delete push
                                    // derives the file name the same way.
                                    String formatFileNoExt = DsmnUtility.getFileNameNoExt(resultObj.getQuestionImage());
                                    // A second request is built with its own request code but the
                                    // same user, token type and server as the detail request.
                                    DsmnServiceRequest serviceRequest = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_DOWNLOAD_QUESTION_IMAGE,
                                            "3.1.6", logonUser.getCurrentExtUserId(),
                                            logonUser.getUserDetail().getCurrentUserTokenType(), currentServer.getServiceServer());
                                    DsmnEldersServiceDataAccess.downloadGuessGameQuestionImage(serviceRequest, new DsmnServiceApiErrorCallback() {
                                        @Override
                                        public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int statusCode, DsmnServiceError serverError) {
                                            // A failed image download is logged, and the push is
                                            // still broadcast just below, so listeners hear of the
                                            // question without its image.
                                            Logger.e(CLASSNAME, "process", "download elder's guess game question image from service fail.");
                                            Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                                            Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
                                            Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
                                            Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                                            Logger.e(CLASSNAME, "process", "http-status-code=" + statusCode);
                                            Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                                            // broadcast push object
                                            LocalBroadcastUtils.broadcastPushObject(PushElderGuessGameQuestionCreated.this);
                                        }
                                    }, new DsmnGuessGameQuestionImageDownloadedCallback() {
                                        @Override
                                        public void onGuessGameQuestionImageDownloaded(int requestCode, String elderUserId, String questionId, String questionImagePath) {
                                            Logger.d(CLASSNAME, "process", "download image from service success.");

                                            // PushElderGuessGameQuestionCreated.this is required
                                            // because a plain this here would be the callback
                                            // object.
                                            LocalBroadcastUtils.broadcastPushObject(PushElderGuessGameQuestionCreated.this);
                                        }
                                    }, data.getElderUserId(), data.getQuestionId(), formatFileNoExt);
                                } else {
                                    // An empty image value skips the download and broadcasts right
                                    // after the database insert.
                                    LocalBroadcastUtils.broadcastPushObject(PushElderGuessGameQuestionCreated.this);
                                }
                            } catch (DsmnException ex) {
                                // If storing the question fails, the image is not fetched and no
                                // broadcast follows.
                                Logger.e(CLASSNAME, "process", "add elder's guess game question fail.", ex);
                            }
                        }
                    }, data.getElderUserId(), data.getQuestionId());
                } else {
                    // Without cached questions nothing is fetched or stored; the push is only
                    // broadcast.
                    LocalBroadcastUtils.broadcastPushObject(this);
                }
            }
        } catch (DsmnException ex) {
            // Covers errors from the database lookups, the server lookup and building the first
            // request; these skip all later steps without being rethrown.
            Logger.e(CLASSNAME, "process", "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }

    @Override
    public IPushData getDataObject(){
        return this.data;
    }
}
