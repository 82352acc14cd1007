/*
 * Receives the system configuration list from a successful call, with its request code.
 */
package com.gartenex.dinsowmini.core.service.configurations.callback;

import com.gartenex.dinsowmini.core.data.DsmnSystemConfigList;

public interface DsmnConfigurationsServiceApiCallback {

    void onGetSystemConfig(int requestCode, DsmnSystemConfigList data);

}
