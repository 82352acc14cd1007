/*
 * Wraps the "monitored_elder_list" JSON array as a list of DsmnMonitoredElder, which stays empty
 * when the key is missing.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnMonitoredElderList
{
    @Expose @SerializedName("monitored_elder_list")
    private List<DsmnMonitoredElder> monitoredElderList = new ArrayList<DsmnMonitoredElder>();

    public DsmnMonitoredElderList()
    {
        super();
    }

    /**
     * Returns the stored list itself, so changes through it affect this object.
     */
    public List<DsmnMonitoredElder> getMonitoredElderList()
    {
        return monitoredElderList;
    }

    public void setMonitoredElderList(List<DsmnMonitoredElder> monitoredElderList)
    {
        this.monitoredElderList = monitoredElderList;
    }
} // end class DsmnMonitoredElderList
