package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;

/**
 * Receives the deleted question, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionDeletedCallback {
    void onGuessGameQuestionDeleted(int requestCode, DsmnElderGuessGameQuestion question);
}
