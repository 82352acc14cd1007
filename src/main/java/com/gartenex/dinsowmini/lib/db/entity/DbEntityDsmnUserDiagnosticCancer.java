/*
 * Holds one cancer's score within a user's diagnostic, identified by user id, diagnostic id,
 * cancer code and row index. createCancerList supplies a starter list of rows whose scores all
 * carry the not-available marker -1. equals and hashCode both use the same five fields, so
 * instances compare by value and behave consistently as keys in hash-based collections.
 */
package com.gartenex.dinsowmini.lib.db.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DbEntityDsmnUserDiagnosticCancer {

    public static final String CANCER_CODE_LUNG = "c00001";
    public static final String CANCER_CODE_BREAST = "c00002";
    public static final String CANCER_CODE_LIVER = "c00003";
    public static final String CANCER_CODE_COLON = "c00004";
    public static final String CANCER_CODE_HEAD_NECK = "c00005";
    public static final String CANCER_CODE_BILE_DUCT = "c00006";
    /**
     * Sentinel score for a cancer without a result. It is boxed like score, and Double.equals
     * treats two -1.0 values as equal.
     */
    public static final Double CANCER_NOT_AVAILABLE_SCORE = -1.0;


    private String userId = "";
    private String diagId = "";
    private String cancerCode = "";
    /**
     * Boxed so that a row can hold null; equals compares this field null-safely, unlike the string
     * fields.
     */
    private Double score = 0.0;
    /**
     * The row's position is part of its identity in equals and hashCode.
     */
    private int rowIndex = 0;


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

    public String getCancerCode() {
        return cancerCode;
    }

    public void setCancerCode(String cancerCode) {
        this.cancerCode = cancerCode;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Returns a new list on each call with five rows in the order lung, breast, liver, bile duct,
     * colon; CANCER_CODE_HEAD_NECK is not among them. Each row keeps empty user and diagnostic ids
     * and row index 0, with score -1, until set.
     */
    public static List<DbEntityDsmnUserDiagnosticCancer> createCancerList() {
        List<DbEntityDsmnUserDiagnosticCancer> cancerList = new ArrayList<>();
        // The variable is reassigned to a new object before each add, so the list never holds the
        // same instance twice.
        DbEntityDsmnUserDiagnosticCancer diagCancer;

        diagCancer = new DbEntityDsmnUserDiagnosticCancer();
        diagCancer.setCancerCode(DbEntityDsmnUserDiagnosticCancer.CANCER_CODE_LUNG);
        diagCancer.setScore(DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE);
        cancerList.add(diagCancer);

        diagCancer = new DbEntityDsmnUserDiagnosticCancer();
        diagCancer.setCancerCode(DbEntityDsmnUserDiagnosticCancer.CANCER_CODE_BREAST);
        diagCancer.setScore(DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE);
        cancerList.add(diagCancer);

        diagCancer = new DbEntityDsmnUserDiagnosticCancer();
        diagCancer.setCancerCode(DbEntityDsmnUserDiagnosticCancer.CANCER_CODE_LIVER);
        diagCancer.setScore(DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE);
        cancerList.add(diagCancer);

        diagCancer = new DbEntityDsmnUserDiagnosticCancer();
        diagCancer.setCancerCode(DbEntityDsmnUserDiagnosticCancer.CANCER_CODE_BILE_DUCT);
        diagCancer.setScore(DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE);
        cancerList.add(diagCancer);

        diagCancer = new DbEntityDsmnUserDiagnosticCancer();
        diagCancer.setCancerCode(DbEntityDsmnUserDiagnosticCancer.CANCER_CODE_COLON);
        diagCancer.setScore(DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE);
        cancerList.add(diagCancer);

        return cancerList;
    }

    @Override
    public boolean equals (final Object objSource) {
        if (objSource == this) { return true; }
        // instanceof is false for null, so equals(null) returns false before the cast is reached.
        if (!(objSource instanceof DbEntityDsmnUserDiagnosticCancer)) { return false; }

        final DbEntityDsmnUserDiagnosticCancer obj = (DbEntityDsmnUserDiagnosticCancer) objSource;

        // The string fields are compared by calling equals on the argument's values, so a null
        // string field on the argument throws NullPointerException. The score comparison uses
        // Double.equals, under which 0.0 and -0.0 differ and NaN equals NaN.
        return  obj.getUserId().equals(getUserId())
                && obj.getDiagId().equals(getDiagId())
                && obj.getCancerCode().equals(getCancerCode())
                && (obj.getScore() == null ? getScore() == null : obj.getScore().equals(getScore()))
                && obj.getRowIndex() == getRowIndex();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes;
        // Objects.hash accepts null values.
        return Objects.hash(getUserId(), getDiagId(), getCancerCode(), getScore(), getRowIndex());
    }

}
