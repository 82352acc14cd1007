package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The one field the service changed in a partial update, with its new value as text.
 */
public class DsmnElderPartialUpdate {
    @Expose @SerializedName("fieldname")
    private String fieldname = "";
    @Expose @SerializedName("fieldvalue")
    private String fieldvalue = "";

    public String getFieldname() {
        return fieldname;
    }

    public String getFieldvalue() {
        return fieldvalue;
    }
}
