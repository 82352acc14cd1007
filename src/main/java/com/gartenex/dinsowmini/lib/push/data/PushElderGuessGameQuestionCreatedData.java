/*
 * Holds a guess-game push naming one question for one elder: the elder user id and the question
 * id, both strings, under elder_user_id and question_id. create parses them with Gson,
 * toDataString serializes them, and log prints both.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGuessGameQuestionCreatedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("question_id")
    private String questionId;

    /* INITIALIZE */
    public PushElderGuessGameQuestionCreatedData() {
        // Gson creates the object through this constructor, so a payload missing either key leaves
        // "" there.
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
    public static PushElderGuessGameQuestionCreatedData create(String dataString){
        Gson gson = new Gson();
        // Returns null for null or empty input; unknown keys in the payload are ignored.
        return gson.fromJson(dataString, PushElderGuessGameQuestionCreatedData.class);
    }
}
