package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;

/**
 * Receives the created question, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionCreatedCallback {
    void onGuessGameQuestionCreated(int requestCode, DsmnElderGuessGameQuestion question);
}
