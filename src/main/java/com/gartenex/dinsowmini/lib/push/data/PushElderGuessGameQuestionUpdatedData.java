/*
 * Holds a guess-game question update push for one elder: the user id, the question id and a flag
 * for whether the question image changed. Gson reads and writes the three fields under their
 * @SerializedName keys in create and toDataString, and log prints them with the flag as text.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderGuessGameQuestionUpdatedData implements IPushData {

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("question_id")
    private String questionId;
    /**
     * Gson's boolean adapter also takes a quoted string through Boolean.parseBoolean, so "true"
     * gives true and "yes" gives false. A missing key leaves false.
     */
    @Expose @SerializedName("question_image_changed")
    private boolean questionImageChanged;

    /* INITIALIZE */
    public PushElderGuessGameQuestionUpdatedData() {
        elderUserId = "";
        questionId = "";
        questionImageChanged = false;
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

    public boolean isQuestionImageChanged() {
        return questionImageChanged;
    }

    public void setQuestionImageChanged(boolean value) {
        this.questionImageChanged = value;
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
        // String.valueOf renders the flag as "true" or "false", for example "u
        // question-image-changed: true".
        Logger.d(String.format("%s question-image-changed: %s", id, String.valueOf(questionImageChanged)));
    }

    /* FACTORY */
    public static PushElderGuessGameQuestionUpdatedData create(String dataString){
        Gson gson = new Gson();
        return gson.fromJson(dataString, PushElderGuessGameQuestionUpdatedData.class);
    }
}
