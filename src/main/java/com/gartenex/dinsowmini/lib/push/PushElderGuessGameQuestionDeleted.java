/*
 * Applies a guess-game question-deleted push to local storage. create parses the payload and
 * returns null if that fails. process records the push and, for a locally stored elder, reads the
 * question record, deletes its row and deletes its image file if one is named. It then broadcasts
 * the push. Any failure along the way is logged and stops the remaining steps.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderGuessGameQuestionDeletedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.facebook.FacebookSdk;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushElderGuessGameQuestionDeleted extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderGuessGameQuestionDeleted";

    // Mapped by Gson to the "data" key; @Expose keeps it when unannotated fields are excluded.
    @Expose
    @SerializedName("data")
    private PushElderGuessGameQuestionDeletedData data;

    public PushElderGuessGameQuestionDeleted(){
        super();
        // A bare instance carries an empty payload and the question-deleted command until create
        // replaces the payload.
        this.data = new PushElderGuessGameQuestionDeletedData();

        this.setCmd(PushCmds.ELDER_GUESS_GAME_QUESTION_DELETED);
    }

    public PushElderGuessGameQuestionDeletedData getData(){
        return this.data;
    }

    public void setData(PushElderGuessGameQuestionDeletedData data){
        this.data = data;
    }

    public static PushElderGuessGameQuestionDeleted create(PushSender pushSender, JSONObject pushData, String pushId,
                                                           String dataRobotSerialNo, String dataElderUserId, String dataUserId){
        PushElderGuessGameQuestionDeleted pushObj = null;

        // The JSON is parsed from its text form; a null result means create returns null.
        PushElderGuessGameQuestionDeletedData data = PushElderGuessGameQuestionDeletedData.create(pushData.toString());

        if (data != null){
            pushObj = new PushElderGuessGameQuestionDeleted();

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
    public void process(Context context) {
        final String LOGKEY = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try{
            this.log(LOGKEY);

            // remote push processing
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            boolean isElderExist = false;
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
                isElderExist = true;

            // The stored question is read before its row is deleted because the image name is
            // needed afterwards to find the file; reading after the delete would lose it. The row
            // is deleted through FacebookSdk.getApplicationContext(), while the read and the file
            // deletion use the passed context.
            if (isElderExist) {
                // get elder guess game question detail
                DsmnElderGuessGameQuestion guessGameQuestion = DsmnDbDataAccess.getGuessGameQuestion(context, data.getElderUserId(), data.getQuestionId());

                // delete from database
                DsmnDbDataAccess.deleteGuessGameQuestion(FacebookSdk.getApplicationContext(), data.getElderUserId(), data.getQuestionId());

                // delete image file
                if (guessGameQuestion.getQuestionImage().length() > 0){
                    // The file name is derived with getFileNameNoExt, the same way the created
                    // push names the file it downloads, and the file is found by elder id and that
                    // name.
                    String formatFileNoExt = DsmnUtility.getFileNameNoExt(guessGameQuestion.getQuestionImage());
                    DsmnUtility.deleteElderGuessGameQuestionImageFile(context, data.getElderUserId(), formatFileNoExt);
                }

                // Broadcast only after both the row and any image file are removed.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            // If the lookup or a deletion throws, the remaining steps and the broadcast are
            // skipped; the error is only logged.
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
