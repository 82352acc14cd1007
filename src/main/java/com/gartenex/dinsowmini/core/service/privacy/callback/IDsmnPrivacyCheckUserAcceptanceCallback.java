package com.gartenex.dinsowmini.core.service.privacy.callback;

import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyCheckUserAcceptanceRes;

/**
 * Dinsow Mini - Privacy Policy Callback - Check User Acceptance
 * 
 */
public interface IDsmnPrivacyCheckUserAcceptanceCallback {

    /**
     * executing on completed get privacy policy check user acceptance
     * 
     * @param requestCode
     *            given request code
     * @param res
     *            result
     */
    public void onPrivacyCheckUserAcceptance(int requestCode, DsmnPrivacyCheckUserAcceptanceRes res);

}
