/*
 * Single-method callback that delivers a request code together with its DsmnPushRes result.
 */
package com.gartenex.dinsowmini.core.service.push.callback;

import com.gartenex.dinsowmini.core.service.push.res.DsmnPushRes;

public interface DsmnPushByTokenCallback {
    void onPushByToken(int iRequestCode, DsmnPushRes objPushRes);
}
