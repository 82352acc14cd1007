/*
 * Pairs the country code and timezone offset given with a request with a server's own id, country
 * and offset. It also holds the service and ejabberd endpoints and lists of STUN and TURN servers.
 * Gson fills it through the snake_case keys. The class only stores values; it does no lookup or
 * parsing and does not compare the request fields with the server fields.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnServer {
    @Expose
    @SerializedName("request_country_code")
    private String requestCountryCode;
    /**
     * The offsets stay strings; nothing in this class parses them, so their format is whatever the
     * JSON carries.
     */
    @Expose
    @SerializedName("request_timezone_offset")
    private String requestTimezoneOffset;
    @Expose
    @SerializedName("server_id")
    private String serverId;
    @Expose
    @SerializedName("server_country_code")
    private String serverCountryCode;
    @Expose
    @SerializedName("server_country_desc")
    private String serverCountryDesc;
    @Expose
    @SerializedName("server_timezone_offset")
    private String serverTimezoneOffset;
    @Expose
    @SerializedName("service_server")
    private String serviceServer;
    @Expose
    @SerializedName("ejabberd_server")
    private String ejabberdServer;
    /**
     * This stays 0 when the JSON has no "ejabberd_port", and 0 is not a port a client can connect
     * to, so read 0 as unset.
     */
    @Expose
    @SerializedName("ejabberd_port")
    private int ejabberdPort;
    @Expose
    @SerializedName("ejabberd_server_node")
    private String ejabberdServerNode;
    /**
     * STUN and TURN entries arrive as JSON arrays of DsmnStunServer and DsmnTurnServer objects,
     * and either list can come back empty.
     */
    @Expose
    @SerializedName("stun")
    private List<DsmnStunServer> stun;
    @Expose
    @SerializedName("turn")
    private List<DsmnTurnServer> turn;

    /**
     * Gson builds the instance through this constructor, so any key missing from the response
     * keeps the empty string, 0 or empty list set here.
     */
    public DsmnServer(){
        requestCountryCode = "";
        requestTimezoneOffset = "";
        serverId = "";
        serverCountryCode = "";
        serverCountryDesc = "";
        serverTimezoneOffset = "";
        serviceServer = "";
        ejabberdServer = "";
        ejabberdPort = 0;
        ejabberdServerNode = "";
        stun = new ArrayList<>();
        turn = new ArrayList<>();
    }

    public String getRequestCountryCode() {
        return requestCountryCode;
    }

    public void setRequestCountryCode(String requestCountryCode) {
        this.requestCountryCode = requestCountryCode;
    }

    public String getRequestTimezoneOffset() {
        return requestTimezoneOffset;
    }

    public void setRequestTimezoneOffset(String requestTimezoneOffset) {
        this.requestTimezoneOffset = requestTimezoneOffset;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerCountryCode() {
        return serverCountryCode;
    }

    public void setServerCountryCode(String serverCountryCode) {
        this.serverCountryCode = serverCountryCode;
    }

    public String getServerCountryDesc() {
        return serverCountryDesc;
    }

    public void setServerCountryDesc(String serverCountryDesc) {
        this.serverCountryDesc = serverCountryDesc;
    }

    public String getServerTimezoneOffset() {
        return serverTimezoneOffset;
    }

    public void setServerTimezoneOffset(String serverTimezoneOffset) {
        this.serverTimezoneOffset = serverTimezoneOffset;
    }

    public String getServiceServer() {
        return serviceServer;
    }

    public void setServiceServer(String serviceServer) {
        this.serviceServer = serviceServer;
    }

    public String getEjabberdServer() {
        return ejabberdServer;
    }

    public void setEjabberdServer(String ejabberdServer) {
        this.ejabberdServer = ejabberdServer;
    }

    public int getEjabberdPort() {
        return ejabberdPort;
    }

    public void setEjabberdPort(int ejabberdPort) {
        this.ejabberdPort = ejabberdPort;
    }

    public String getEjabberdServerNode() {
        return ejabberdServerNode;
    }

    public void setEjabberdServerNode(String ejabberdServerNode) {
        this.ejabberdServerNode = ejabberdServerNode;
    }

    /**
     * Returns the stored list itself, so adding to it changes this server object.
     */
    public List<DsmnStunServer> getStun() {
        return stun;
    }

    public void setStun(List<DsmnStunServer> stun) {
        this.stun = stun;
    }

    public List<DsmnTurnServer> getTurn() {
        return turn;
    }

    public void setTurn(List<DsmnTurnServer> turn) {
        this.turn = turn;
    }
}
