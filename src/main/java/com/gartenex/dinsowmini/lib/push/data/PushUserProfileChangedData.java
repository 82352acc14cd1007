/*
 * Holds the push payload saying a user's profile changed, carrying only the user id under
 * "user_id". create parses it with Gson, toDataString serializes it, and log prints the id.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserProfileChangedData implements IPushData {

    @SerializedName("user_id")
    @Expose
    private String userId;

    public PushUserProfileChangedData() {
        super();
        this.userId = "";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s user-id: %s", tag, this.getUserId()));
    }

    public static PushUserProfileChangedData create(String dataString) {
        // A payload without "user_id" yields an id of "". Null or empty input returns null.
        return new Gson().fromJson(dataString, PushUserProfileChangedData.class);
    }
}
