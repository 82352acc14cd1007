/*
 * Holds the same pair of strings as the question-created payload, an elder user id and a question
 * id, as its own type. Gson maps them to elder_user_id and question_id in create and toDataString,
 * and log prints both.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGuessGameQuestionDeletedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("question_id")
    private String questionId;

    /* INITIALIZE */
    public PushElderGuessGameQuestionDeletedData() {
        // Defaults hold for absent keys; an explicit "question_id": null sets the field to null.
        elderUserId = "";
        questionId = "";
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String value) {
        this.questionId = value;
    }

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s question-id: %s", id, questionId));
    }

    /* FACTORY */
    public static PushElderGuessGameQuestionDeletedData create(String dataString){
        Gson gson = new Gson();
        // Malformed JSON throws JsonSyntaxException; null or empty input returns null.
        return gson.fromJson(dataString, PushElderGuessGameQuestionDeletedData.class);
    }
}
