/*
 * Gson-mapped record of one elder account: ids, a nested DsmnElderDetail, the robot's serial
 * number and DsmnUserEjabberd record, the monitoring and pending user lists, a monitor line, a
 * passcode and a pronoun id. Each field starts non-null and Gson calls the public no-arg
 * constructor first, so a reply that omits a key still leaves an empty string, an empty list or a
 * fresh nested object.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnElder {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("user_detail")
    private DsmnElderDetail userDetail = new DsmnElderDetail();

    @Expose
    @SerializedName("owner_user_id")
    private String ownerUserId = "";

    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo = "";

    @Expose
    @SerializedName("robot_ejabberd")
    private DsmnUserEjabberd robotEjabberd = new DsmnUserEjabberd();

    /**
     * The JSON key differs from the field name here: monitorUserList is read from
     * monitored_by_user_list. Renaming the field keeps the wire format, but changing the
     * annotation does not.
     */
    @Expose
    @SerializedName("monitored_by_user_list")
    private List<DsmnElderMonitorUser> monitorUserList = new ArrayList<>();

    @Expose
    @SerializedName("pending_requested_user_list")
    private List<DsmnElderMonitorUser> pendingRequestedUserList = new ArrayList<>();

    @Expose
    @SerializedName("monitor_line")
    private DsmnMonitorLine monitorLine = new DsmnMonitorLine();

    @Expose
    @SerializedName("passcode")
    private String passcode = "";

    @Expose
    @SerializedName("pronoun_id")
    private String pronounId = "";

    private int downloadProfileImageStatus = 0;

    public DsmnElder() {

    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public DsmnElderDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(DsmnElderDetail userDetail) {
        this.userDetail = userDetail;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public DsmnUserEjabberd getRobotEjabberd() { return robotEjabberd; }

    public void setRobotEjabberd(DsmnUserEjabberd robotEjabberd) { this.robotEjabberd = robotEjabberd; }

    /**
     * Returns the list object itself, not a copy, so a caller that adds or removes entries changes
     * this elder directly. The setter likewise keeps the caller's list and accepts null in place
     * of the empty default.
     */
    public List<DsmnElderMonitorUser> getMonitorUserList() {
        return monitorUserList;
    }

    public void setMonitorUserList(List<DsmnElderMonitorUser> monitorUserList) {
        this.monitorUserList = monitorUserList;
    }

    public DsmnMonitorLine getMonitorLine() {
        return monitorLine;
    }

    public void setMonitorLine(DsmnMonitorLine monitorLine) {
        this.monitorLine = monitorLine;
    }

    public int getDownloadProfileImageStatus() {
        return downloadProfileImageStatus;
    }

    public void setDownloadProfileImageStatus(int downloadProfileImageStatus) {
        this.downloadProfileImageStatus = downloadProfileImageStatus;
    }

    public List<DsmnElderMonitorUser> getPendingRequestedUserList() {
        return pendingRequestedUserList;
    }

    public void setPendingRequestedUserList(List<DsmnElderMonitorUser> pendingRequestedUserList) {
        this.pendingRequestedUserList = pendingRequestedUserList;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getPronounId() {
        return pronounId;
    }

    public void setPronounId(String pronounId) {
        this.pronounId = pronounId;
    }
}
