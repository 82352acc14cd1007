package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestionList;

/**
 * Receives the elder's guessing-game questions, tagged with the caller's request code.
 */
public interface DsmnGuessGameGetQuestionsCallback {
    void onGetGuessGameQuestions(int requestCode, DsmnElderGuessGameQuestionList questionList);
}
