/*
 * Holds one diagnostic record for a user: its ids and time, the robot serial number, the state of
 * an enose prediction with its start and finish times, and the per-cancer score rows. Fields start
 * as empty strings, the not-predicted status and an empty list, so a fresh object returns no null
 * until a setter stores one.
 */
package com.gartenex.dinsowmini.lib.db.entity;

import java.util.ArrayList;
import java.util.List;

public class DbEntityDsmnUserDiagnostic {

    public static final int ENOSE_PREDICT_STATUS_NOT_PREDICT = 0; // enose not send result back, default value
    public static final int ENOSE_PREDICT_STATUS_PREDICTING = 1; // enose sent request to predict and is waiting for predict result
    /**
     * Failure takes -1, below the default 0, so the four statuses do not run in order of progress
     * and only equality against these constants identifies one.
     */
    public static final int ENOSE_PREDICT_STATUS_PREDICT_SUCCESS = 2;
    public static final int ENOSE_PREDICT_STATUS_PREDICT_FAIL = -1;

    private String userId = "";
    private String diagId = "";
    private String diagDt = "";
    private String robotSerialNo = "";
    private int enosePredictStatus = ENOSE_PREDICT_STATUS_NOT_PREDICT;
    /**
     * Prediction timestamps are held as plain strings and stay empty until set.
     */
    private String enoseStartPredictDt = "";
    private String enoseFinishPredictDt = "";
    /**
     * The getter returns this same list and the setter stores the caller's list itself, so changes
     * made through either reference show up in this object. A null passed to the setter is kept as
     * is.
     */
    private List<DbEntityDsmnUserDiagnosticCancer> cancerList = new ArrayList<>();


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiagId() {
        return diagId;
    }

    public void setDiagId(String diagId) {
        this.diagId = diagId;
    }

    public String getDiagDt() {
        return diagDt;
    }

    public void setDiagDt(String diagDt) {
        this.diagDt = diagDt;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getEnoseStartPredictDt() {
        return enoseStartPredictDt;
    }

    public void setEnoseStartPredictDt(String enoseStartPredictDt) {
        this.enoseStartPredictDt = enoseStartPredictDt;
    }

    public String getEnoseFinishPredictDt() {
        return enoseFinishPredictDt;
    }

    public void setEnoseFinishPredictDt(String enoseFinishPredictDt) {
        this.enoseFinishPredictDt = enoseFinishPredictDt;
    }

    public List<DbEntityDsmnUserDiagnosticCancer> getCancerList() {
        return cancerList;
    }

    public void setCancerList(List<DbEntityDsmnUserDiagnosticCancer> cancerList) {
        this.cancerList = cancerList;
    }

    public int getEnosePredictStatus() {
        return enosePredictStatus;
    }

    public void setEnosePredictStatus(int enosePredictStatus) {
        this.enosePredictStatus = enosePredictStatus;
    }
}
