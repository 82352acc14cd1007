/*
 * Groups sounds under a numeric type and its description, reading the "sound_list" array into
 * DsmnSound objects, each of which then holds its own name list.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnSoundType {

    @Expose
    @SerializedName("sound_type")
    private int soundType;
    @Expose
    @SerializedName("sound_type_desc")
    private String soundTypeDesc;
    @Expose
    @SerializedName("sound_list")
    private List<DsmnSound> soundList;

    /**
     * Type 0, an empty description and an empty list are what remain for any key the JSON leaves
     * out.
     */
    public DsmnSoundType(){
        this.soundType = 0;
        this.soundTypeDesc = "";
        this.soundList = new ArrayList<DsmnSound>();
    }

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public String getSoundTypeDesc() {
        return soundTypeDesc;
    }

    public void setSoundTypeDesc(String soundTypeDesc) {
        this.soundTypeDesc = soundTypeDesc;
    }

    public List<DsmnSound> getSoundList() {
        return soundList;
    }

    public void setSoundList(List<DsmnSound> soundList) {
        this.soundList = soundList;
    }
}
