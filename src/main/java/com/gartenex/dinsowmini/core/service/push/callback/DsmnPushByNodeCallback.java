/*
 * Single-method callback that delivers a request code with its DsmnPushRes result.
 */
package com.gartenex.dinsowmini.core.service.push.callback;

import com.gartenex.dinsowmini.core.service.push.res.DsmnPushRes;

public interface DsmnPushByNodeCallback {
    void onPushByNode(int iRequestCode, DsmnPushRes objPushRes);
}
