package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;

/**
 * Receives the updated question, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionUpdatedCallback {
    void onGuessGameQuestionUpdated(int requestCode, DsmnElderGuessGameQuestion question);
}
