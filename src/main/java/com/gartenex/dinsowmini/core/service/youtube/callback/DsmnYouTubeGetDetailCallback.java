/*
 * Delivers a YouTube detail response as JSON, tagged with its request code.
 */
package com.gartenex.dinsowmini.core.service.youtube.callback;

import org.json.JSONObject;

public interface DsmnYouTubeGetDetailCallback {
    void onGetYouTubeDetail(int requestCode, JSONObject jsonResponse);
}
