/*
 * Request body that Gson turns into JSON under the snake_case keys shown. The setters have no
 * getters beside them, so the object is filled once, serialized, and not read back.
 */
package com.gartenex.dinsowmini.core.service.elders.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a YouTube link added to an elder's content category.
 */
public class DsmnElderUploadYouTubeReq {
    @Expose @SerializedName("category_id")
    private String categoryId;
    @Expose @SerializedName("file_desc")
    private String fileDesc;
    @Expose @SerializedName("link")
    private String link;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
