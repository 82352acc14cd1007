/*
 * Gson-mapped push reply holding an id, four counters and a result string, each read from the JSON
 * key named in its @SerializedName. The class has a no-argument constructor, so Gson runs the
 * field initializers first, and any key missing from the reply leaves its field at "" or 0.
 */
package com.gartenex.dinsowmini.core.service.push.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnPushRes {

    @Expose
    @SerializedName("pushid")
    private String pushId = "";

    @Expose
    @SerializedName("total_sent")
    private int totalSent = 0;

    @Expose
    @SerializedName("total_failed")
    private int totalFailed = 0;

    @Expose
    @SerializedName("total_mobile_user")
    private int totalMobileUser = 0;

    @Expose
    @SerializedName("total_robot_user")
    private int totalRobotUser = 0;

    /**
     * Held as plain text and not parsed any further in this class.
     */
    @Expose
    @SerializedName("firebase_push_result")
    private String firebasePushResult = "";

    /*********************************************************************************
     * Getter Setter
     *********************************************************************************/
    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }

    public int getTotalSent() { return totalSent; }
    public void setTotalSent(int totalSent) { this.totalSent = totalSent; }

    public int getTotalFailed() { return totalFailed; }
    public void setTotalFailed(int totalFailed) { this.totalFailed = totalFailed; }

    public int getTotalMobileUser() { return totalMobileUser; }
    public void setTotalMobileUser(int totalMobileUser) { this.totalMobileUser = totalMobileUser; }

    public int getTotalRobotUser() { return totalRobotUser; }
    public void setTotalRobotUser(int totalRobotUser) { this.totalRobotUser = totalRobotUser; }

    public String getFirebasePushResult() { return firebasePushResult; }
    public void setFirebasePushResult(String firebasePushResult) { this.firebasePushResult = firebasePushResult; }

}
