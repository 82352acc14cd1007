/*
 * Describes a request to push a Push payload under a pushid to a named ejabberd pubsub node, with
 * an int flag sent as "push_to_pubsub". Gson maps each field to its snake_case key.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.lib.push.Push;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnPushNotificationToNodeReq {
    @Expose
    @SerializedName("ejb_pubsub_node")
    private String ejbPubsubNode;
    @Expose
    @SerializedName("pushid")
    private String pushId;
    @Expose
    @SerializedName("content")
    private Push content;
    @Expose
    @SerializedName("push_to_pubsub")
    private int pushToPubsub;


    /**
     * Unlike the string fields, content starts as null. Gson skips null fields by default, so a
     * request built without setContent carries no "content" key.
     */
    public DsmnPushNotificationToNodeReq(){
        this.ejbPubsubNode = "";
        this.pushId = "";
        this.content = null;
        this.pushToPubsub = 0;
    }

    public String getEjbPubsubNode() {
        return ejbPubsubNode;
    }

    public void setEjbPubsubNode(String ejbPubsubNode) {
        this.ejbPubsubNode = ejbPubsubNode;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public Push getContent() {
        return content;
    }

    public void setContent(Push content) {
        this.content = content;
    }

    public int getPushToPubsub() {
        return pushToPubsub;
    }

    public void setPushToPubsub(int pushToPubsub) {
        this.pushToPubsub = pushToPubsub;
    }
}
