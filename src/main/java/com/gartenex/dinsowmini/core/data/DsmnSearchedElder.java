/*
 * Wraps the "elder_list" JSON array of a search result as a list of DsmnElder. The list is empty
 * by default, so a result without the key reads as no matches.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnSearchedElder {
    @Expose
    @SerializedName("elder_list")
    private List<DsmnElder> elderList;

    public DsmnSearchedElder(){
        this.elderList = new ArrayList<DsmnElder>();
    }

    public List<DsmnElder> getElderList() {
        return elderList;
    }

    public void setElderList(List<DsmnElder> elderList) {
        this.elderList = elderList;
    }
}
