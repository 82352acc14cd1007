package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;

/**
 * Receives one question, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionGetDetailCallback {
    void onGuessGameQuestionGetDetail(int requestCode, DsmnElderGuessGameQuestion question);
}
