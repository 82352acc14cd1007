/*
 * Receives the sound list returned for one sound type, with its request code.
 */
package com.gartenex.dinsowmini.core.service.configurations.callback;

import com.gartenex.dinsowmini.core.data.DsmnSoundType;

public interface DsmnConfigurationsGetSoundListCallback {

    void onGetSoundList(int requestCode, DsmnSoundType data);

}
