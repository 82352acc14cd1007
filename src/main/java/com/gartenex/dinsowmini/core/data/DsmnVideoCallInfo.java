/*
 * Wraps a single PushSender under the JSON key sender. The constructor creates a default sender,
 * so getSender() on a new instance does not return null.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.lib.push.PushSender;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnVideoCallInfo {
    @Expose @SerializedName("sender")
    private PushSender sender;

    public DsmnVideoCallInfo() {
        this.sender = new PushSender();
    }

    public PushSender getSender() {
        return sender;
    }

    public void setSender(PushSender sender) {
        this.sender = sender;
    }
}
