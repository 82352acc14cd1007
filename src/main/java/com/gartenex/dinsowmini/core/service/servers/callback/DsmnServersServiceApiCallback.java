/*
 * Delivers a nearest server result with the request code that asked for it.
 */
package com.gartenex.dinsowmini.core.service.servers.callback;

import com.gartenex.dinsowmini.core.data.DsmnServer;

public interface DsmnServersServiceApiCallback {
    void onGetNearestServer(int requestCode, DsmnServer server);
}
