/*
 * Receives the app version returned by the server, together with the call's request code.
 */
package com.gartenex.dinsowmini.core.service.configurations.callback;

import com.gartenex.dinsowmini.core.data.DsmnAppVersion;

public interface DsmnConfigurationsGetAppVersionCallback {

    void onGetAppVersion(int requestCode, DsmnAppVersion data);

}
