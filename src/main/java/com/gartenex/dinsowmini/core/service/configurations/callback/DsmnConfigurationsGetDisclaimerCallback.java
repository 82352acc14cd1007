/*
 * Receives the disclaimer list returned for a type and language, with its request code.
 */
package com.gartenex.dinsowmini.core.service.configurations.callback;

import com.gartenex.dinsowmini.core.data.DsmnDisclaimerList;

public interface DsmnConfigurationsGetDisclaimerCallback {

    void onGetDisclaimer(int requestCode, DsmnDisclaimerList data);

}
