package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One disclaimer text (HTML) of a DsmnDisclaimerList.
 */
public class DsmnDisclaimer {
    @Expose @SerializedName("text")
    private String text = "";

    public String getText() {
        return text;
    }
}
