/*
 * Gson-mapped list of DsmnElderGuessGameQuestion entries for one elder id, read from
 * question_list. The list starts empty rather than null, and getQuestionList returns that same
 * list object, so a caller that appends questions changes this instance directly.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderGuessGameQuestionList {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("question_list")
    private List<DsmnElderGuessGameQuestion> questionList = new ArrayList<>();

    public DsmnElderGuessGameQuestionList() {

    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public List<DsmnElderGuessGameQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<DsmnElderGuessGameQuestion> questionList) {
        this.questionList = questionList;
    }
}
