package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;

/**
 * Receives the question with its uploaded image, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionImageUploadedCallback {
    void onGuessGameQuestionImageUploaded(int requestCode, DsmnElderGuessGameQuestion question);
}
