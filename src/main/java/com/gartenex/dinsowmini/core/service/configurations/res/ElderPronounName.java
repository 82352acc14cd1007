package com.gartenex.dinsowmini.core.service.configurations.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One name of an elder pronoun and the sound file the robot plays for it.
 */
public class ElderPronounName {
    @SerializedName("name")
    @Expose
    private String name = "";
    @SerializedName("filename")
    @Expose
    private String filename = "";

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }
}
