/*
 * Carries the payload of a push message with an elder's new privacy passcode, adding a passcode
 * field to the elder data inherited from DsmnPushElderData. create parses the JSON text into an
 * instance. toDataString writes it back with Gson, including the inherited fields. log prints
 * debug lines that never reveal the passcode.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderPrivacyPasscodeChangedData extends DsmnPushElderData implements IPushData {

    @SerializedName("passcode")
    @Expose
    private String passcode;

    public PushElderPrivacyPasscodeChangedData() {
        super();
        // Empty rather than null, so a payload without a "passcode" key still gives "" from
        // getPasscode.
        this.passcode = "";
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        // The passcode itself is never written to the log
        String passcodeValue = this.getPasscode();
        // Masking depends only on presence: null or "" logs an empty value, and any other value,
        // such as "1234" or a much longer one, logs exactly six asterisks, so the length is hidden
        // too.
        Logger.d(String.format("%s passcode: %s", tag, (passcodeValue == null || passcodeValue.isEmpty()) ? "" : "******"));
    }

    public static PushElderPrivacyPasscodeChangedData create(String dataString) {
        return new Gson().fromJson(dataString, PushElderPrivacyPasscodeChangedData.class);
    }
}
