/*
 * Holds one record of an elder's privacy acceptance: who accepted it, for which elder and robot
 * serial number, which version, and when, all as plain strings that start empty rather than null.
 */
package com.gartenex.dinsowmini.lib.db.entity;

public class DsmnElderPrivacyAcceptanceEntity {

    private String userId = "";
    private String elderUserId = "";
    private String robotSerialNo = "";
    private String version = "";
    /**
     * The acceptance time is stored as text and is neither parsed nor checked here.
     */
    private String acceptedDt = "";


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAcceptedDt() {
        return acceptedDt;
    }

    public void setAcceptedDt(String acceptedDt) {
        this.acceptedDt = acceptedDt;
    }

}
