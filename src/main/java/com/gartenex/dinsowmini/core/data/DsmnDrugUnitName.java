/*
 * Gson fills these three strings from the lang, single_name and plural_name JSON keys. A key
 * absent from the JSON keeps its empty-string default, and the setters let code build a name by
 * hand.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A drug unit's name in one language, single and plural.
 */
public class DsmnDrugUnitName {
    @Expose @SerializedName("lang")
    private String lang = "";
    @Expose @SerializedName("single_name")
    private String singleName = "";
    @Expose @SerializedName("plural_name")
    private String pluralName = "";

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSingleName() {
        return singleName;
    }

    public void setSingleName(String singleName) {
        this.singleName = singleName;
    }

    public String getPluralName() {
        return pluralName;
    }

    public void setPluralName(String pluralName) {
        this.pluralName = pluralName;
    }
}
