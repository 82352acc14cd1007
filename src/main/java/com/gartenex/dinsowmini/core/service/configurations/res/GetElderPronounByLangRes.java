/*
 * Top-level response of the pronoun-by-language request, holding the entries from the
 * "pronoun_list" key. The list starts empty, so a missing key yields no entries rather than null.
 */
package com.gartenex.dinsowmini.core.service.configurations.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetElderPronounByLangRes {

    @SerializedName("pronoun_list")
    @Expose
    private List<ElderPronoun> pronounList = new ArrayList<>();

    public List<ElderPronoun> getPronounList() {
        return pronounList;
    }

    public void setPronounList(List<ElderPronoun> pronounList) {
        this.pronounList = pronounList;
    }

}
