/*
 * Carries one TURN server's address and login as Gson reads them from the keys server, port, user
 * and pwd. A key missing from the JSON leaves that field's empty or 0 default rather than null.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A TURN server of DsmnServer's "turn" list. pwd arrives encrypted and is kept so.
 */
public class DsmnTurnServer {
    @Expose @SerializedName("server")
    private String server = "";
    @Expose @SerializedName("port")
    private int port = 0;
    @Expose @SerializedName("user")
    private String user = "";
    @Expose @SerializedName("pwd")
    private String pwd = "";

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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Stores the given string as is, so a value passed here must already be in the same encrypted
     * form.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
