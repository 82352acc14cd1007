/*
 * Holds the list of DsmnUserRemotePush entries that have not been processed; the list is null
 * until set, and the setter keeps the reference it is given.
 */
package com.gartenex.dinsowmini.service;

import com.gartenex.dinsowmini.core.data.DsmnUserRemotePush;

import java.util.List;

public class DsmnPushSyncObj {
    private List<DsmnUserRemotePush> notProcessPushList = null;

    public List<DsmnUserRemotePush> getNotProcessPushList() {
        return notProcessPushList;
    }

    public void setNotProcessPushList(List<DsmnUserRemotePush> notProcessPushList) {
        this.notProcessPushList = notProcessPushList;
    }
}
