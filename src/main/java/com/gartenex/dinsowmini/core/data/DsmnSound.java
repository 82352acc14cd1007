/*
 * Describes one sound by its id and index, with its names held as a list of DsmnSoundName read
 * from the "sound_name" key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnSound {
    @Expose
    @SerializedName("sound_id")
    private String soundId;
    private String soundName;
    @Expose
    @SerializedName("sound_index")
    private int soundIndex;
    @Expose
    @SerializedName("sound_name")
    private List<DsmnSoundName> soundNameList;

    public DsmnSound(){
        soundId = "";
        soundName = "";
        soundIndex = 0;
        soundNameList = new ArrayList<>();
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public int getSoundIndex() {
        return soundIndex;
    }

    public void setSoundIndex(int soundIndex) {
        this.soundIndex = soundIndex;
    }

    public List<DsmnSoundName> getSoundNameList() {
        return soundNameList;
    }

    public void setSoundNameList(List<DsmnSoundName> soundNameList) {
        this.soundNameList = soundNameList;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }
}
