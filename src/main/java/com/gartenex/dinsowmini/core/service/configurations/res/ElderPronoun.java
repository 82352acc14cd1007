/*
 * Holds one pronoun entry read from JSON, with its id from "pronoun_id" and its list of names from
 * "pronoun_names".
 */
package com.gartenex.dinsowmini.core.service.configurations.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ElderPronoun {

    /**
     * Gson builds this class through its no-argument constructor, so a missing key leaves these
     * defaults of an empty string and an empty list. An explicit JSON null still sets null.
     */
    @SerializedName("pronoun_id")
    @Expose
    private String pronounId = "";
    @SerializedName("pronoun_names")
    @Expose
    private List<ElderPronounName> pronounNames = new ArrayList<>();

    public String getPronounId() {
        return pronounId;
    }

    public void setPronounId(String pronounId) {
        this.pronounId = pronounId;
    }

    public List<ElderPronounName> getPronounNames() {
        return pronounNames;
    }

    public void setPronounNames(List<ElderPronounName> pronounNames) {
        this.pronounNames = pronounNames;
    }

}
