package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.service.elders.res.DsmnEldersUpdatePrivacyPasscodeRes;

/**
 * Receives the changed privacy passcode, tagged with the caller's request code.
 */
public interface DsmnEldersUpdatePrivacyPasscodeCallback {
    void onElderPrivacyPasscodeChanged(int requestCode, DsmnEldersUpdatePrivacyPasscodeRes res);
}
