/*
 * Holds the list that Gson reads from the "pending_request_elder_list" JSON key, with one
 * DsmnPendingRequestMonitorElder per entry.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnPendingRequestMonitorElderList {
    @Expose
    @SerializedName("pending_request_elder_list")
    private List<DsmnPendingRequestMonitorElder> pendingRequestMonitorElderList;

    /**
     * The list starts empty, so a response missing the key still gives an iterable list, because
     * Gson fills the instance made by this no-arg constructor.
     */
    public DsmnPendingRequestMonitorElderList(){
        this.pendingRequestMonitorElderList = new ArrayList<DsmnPendingRequestMonitorElder>();
    }

    public List<DsmnPendingRequestMonitorElder> getPendingRequestMonitorElderList() {
        return pendingRequestMonitorElderList;
    }

    public void setPendingRequestMonitorElderList(List<DsmnPendingRequestMonitorElder> pendingRequestMonitorElderList) {
        this.pendingRequestMonitorElderList = pendingRequestMonitorElderList;
    }
}
