/*
 * Request body for sending one push to a single device token. Callers fill it through setters and
 * Gson serializes it. The nested Push object goes out under the content key, written by Push's own
 * Gson mapping.
 */
package com.gartenex.dinsowmini.core.service.push.req;

import com.gartenex.dinsowmini.lib.push.Push;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a push sent to one device token; the token type names the push system that owns it.
 */
public class DsmnPushByTokenReq {
    @Expose
    @SerializedName("token_type")
    private String tokenType = "";

    @Expose
    @SerializedName("token")
    private String token = "";

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("pushid")
    private String pushId = "";

    /**
     * Null until setContent runs. By default Gson leaves null fields out of the JSON, so a body
     * sent without it has no content key at all, not an empty one.
     */
    @Expose
    @SerializedName("content")
    private Push content = null;

    /*********************************************************************************
     * Setter
     *********************************************************************************/
    public void setTokenType(String tokenType) { this.tokenType = tokenType; }

    public void setToken(String token) { this.token = token; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setPushId(String pushId) { this.pushId = pushId; }

    public void setContent(Push objContent) { content = objContent; }
}
