/*
 * Gson fills server and port from the JSON keys of the same names. A key left out keeps its
 * default, an empty server or port 0.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A STUN server of DsmnServer's "stun" list.
 */
public class DsmnStunServer {
    @Expose @SerializedName("server")
    private String server = "";
    @Expose @SerializedName("port")
    private int port = 0;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
