/*
 * Carries the ejb_user_id, ejb_user_pwd and ejb_pubsub_node strings mapped by Gson, each left
 * empty when its key is absent.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserEjabberd {
    @Expose @SerializedName("ejb_user_id")
    private String ejbUserId = "";
    @Expose @SerializedName("ejb_user_pwd")
    private String ejbUserPwd = "";
    @Expose @SerializedName("ejb_pubsub_node")
    private String ejbPubSubNode = "";

    public String getEjbUserId() {
        return ejbUserId;
    }

    public void setEjbUserId(String ejbUserId) {
        this.ejbUserId = ejbUserId;
    }

    public String getEjbUserPwd() {
        return ejbUserPwd;
    }

    public void setEjbUserPwd(String ejbUserPwd) {
        this.ejbUserPwd = ejbUserPwd;
    }

    public String getEjbPubSubNode() {
        return ejbPubSubNode;
    }

    public void setEjbPubSubNode(String ejbPubSubNode) {
        this.ejbPubSubNode = ejbPubSubNode;
    }
}
