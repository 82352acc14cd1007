/*
 * Pairs an elder user id with a file id under the JSON keys elder_user_id and file_id; both start
 * empty and nothing checks that they are filled.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnDeletedContentFile {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("file_id")
    private String fileId = "";

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
