/*
 * Gson-mapped request body with four exposed fields, each written under the JSON key given by
 * @SerializedName, such as pushId sent as "pushid". Strings start empty and pushToPubsub starts at
 * 0, so a field that is never set still goes out with that value. The null content is left out of
 * the JSON unless the Gson instance is configured to serialize nulls.
 */
package com.gartenex.dinsowmini.core.service.push.req;

import com.gartenex.dinsowmini.lib.push.Push;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnPushByNodeReq {
    @Expose
    @SerializedName("ejb_pubsub_node")
    private String ejbPubsubNode = "";

    @Expose
    @SerializedName("pushid")
    private String pushId = "";

    @Expose
    @SerializedName("content")
    private Push content = null;

    @Expose
    @SerializedName("push_to_pubsub")
    private int pushToPubsub = 0;

    /*********************************************************************************
     * Getter and Setter
     *********************************************************************************/
    public String getEjbPubsubNode() { return ejbPubsubNode; }
    public void setEjbPubsubNode(String ejbPubsubNode) { this.ejbPubsubNode = ejbPubsubNode; }

    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }

    public Push getContent() { return content; }
    public void setContent(Push objContent) { content = objContent; }

    public int getPushToPubsub() { return pushToPubsub; }
    public void setPushToPubsub(int pushToPubsub) { this.pushToPubsub = pushToPubsub; }
}
