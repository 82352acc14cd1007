/*
 * Carries one passcode result as plain fields with getters and setters: a mode, the passcode, a
 * requester, a passcode type and an elder user id.
 */
package com.gartenex.dinsowmini.activity.data;

public class DsmnUserPasscodeResult {
    /**
     * The int fields start at 0 and the string fields start as empty strings, never null, until a
     * setter replaces them.
     */
    private int mode = 0;
    private String passcode = "";
    private String requester = "";
    private int passcodeType = 0;

    private String elderUserId = "";

    public DsmnUserPasscodeResult() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public int getPasscodeType() {
        return passcodeType;
    }

    public void setPasscodeType(int passcodeType) {
        this.passcodeType = passcodeType;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }
}
