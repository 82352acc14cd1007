package com.gartenex.dinsowmini.core.data;

/**
 * Proxy of the active connection: host, port and the hosts that bypass it.
 */
public class DsmnProxySetting {
    private String host = "";
    private int port;
    private String exclusionList = "";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getExclusionList() {
        return exclusionList;
    }

    public void setExclusionList(String exclusionList) {
        this.exclusionList = exclusionList;
    }
}
