package com.gartenex.dinsowmini.core.service.privacy.callback;

import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyUserAcceptanceRes;

/**
 * Dinsow Mini - Privacy Policy Callback - User Acceptance
 * 
 */
public interface IDsmnPrivacyUserAcceptanceCallback {

    /**
     * executing on completed get privacy policy user acceptance
     * 
     * @param requestCode
     *            given request code
     * @param res
     *            result
     */
    public void onPrivacyUserAcceptance(int requestCode, DsmnPrivacyUserAcceptanceRes res);

}
