/*
 * Holds one pronoun row as plain mutable fields, set one at a time through setters that store any
 * value unchecked.
 */
package com.gartenex.dinsowmini.lib.db.entity;

/**
 * One row of dsmn_elder_pronoun: a pronoun's name and voice file in one language.
 */
public class DbEntityDsmnElderPronoun {
    /**
     * All four fields start as empty strings, so the getters return "" rather than null until a
     * setter stores null.
     */
    private String pronounId = "";
    private String lang = "";
    private String name = "";
    private String filename = "";

    public String getPronounId() {
        return pronounId;
    }

    public void setPronounId(String pronounId) {
        this.pronounId = pronounId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
