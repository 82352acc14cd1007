package com.gartenex.dinsowmini.core.service.privacy.callback;

import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyGetLatestVersionDataRes;

/**
 * Dinsow Mini - Privacy Policy Callback - Get Last Version Data
 * 
 */
public interface IDsmnPrivacyGetLatestVersionDataCallback {

    /**
     * executing on completed get privacy policy last version data
     * 
     * @param requestCode
     *            given request code
     * @param res
     *            result
     */
    public void onGetLastestPrivacyPolicyVersionData(int requestCode, DsmnPrivacyGetLatestVersionDataRes res);

}
