package com.gartenex.dinsowmini.core.service.facebook.callback;

import org.json.JSONObject;

/**
 * Receives the Graph API reply for a token exactly as parsed from a 2xx body. Runs on the HTTP
 * worker thread.
 */
public interface DsmnFacebookGetTokenDetailCallback {
    void onGetFacebookTokenDetail(int requestCode, JSONObject tokenData);
}
