/*
 * Holds one game question as Gson maps it from JSON, plus two fields without JSON annotations that
 * track image edits and loading. The setters let a question be built or edited in place.
 * choiceList has no setter, so its choices change only through the list its getter returns.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A "guess who" question of an elder's game: an image, a text and three choices, one of them
 * correct (correctChoiceIndex counts from 0). imageChanged and questionImageDownloadStatus
 * (0 not loaded, 1 loading, 2 loaded) are kept by the screens only.
 */
public class DsmnElderGuessGameQuestion {
    @Expose @SerializedName("question_id")
    private String questionId = "";
    @Expose @SerializedName("question_text")
    private String questionText = "";
    @Expose @SerializedName("question_image")
    private String questionImage = "";
    /**
     * This value is not checked against choiceList, so a value outside 0 to size − 1 is stored as
     * it is.
     */
    @Expose @SerializedName("correct_choice_index")
    private int correctChoiceIndex = 0;
    /**
     * Starts empty, so a question whose JSON has no choice_list key still gives a non-null list.
     */
    @Expose @SerializedName("choice_list")
    private List<String> choiceList = new ArrayList<>();

    private boolean imageChanged = false;
    private int questionImageDownloadStatus = 0;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public int getCorrectChoiceIndex() {
        return correctChoiceIndex;
    }

    public void setCorrectChoiceIndex(int correctChoiceIndex) {
        this.correctChoiceIndex = correctChoiceIndex;
    }

    public List<String> getChoiceList() {
        return choiceList;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    public void setImageChanged(boolean imageChanged) {
        this.imageChanged = imageChanged;
    }

    public int getQuestionImageDownloadStatus() {
        return questionImageDownloadStatus;
    }

    /**
     * There is no range check, so a value other than 0, 1 or 2 is kept as given.
     */
    public void setQuestionImageDownloadStatus(int questionImageDownloadStatus) {
        this.questionImageDownloadStatus = questionImageDownloadStatus;
    }
}
