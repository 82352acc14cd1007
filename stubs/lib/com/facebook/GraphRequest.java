// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A "me" request: answers on the main thread with the requested fields that have a setting. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Without a token there is no "me": the callback gets no object, as on the real SDK's error. */
    public void executeAsync() {
        JSONObject me = accessToken == null ? null : me();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private JSONObject me() {
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.replaceAll("[.(].*", "");
                String value = System.getProperty(FacebookActivity.SETTING + name);
                if (name.equals("id")) {
                    me.put(name, accessToken.getUserId());
                } else if (name.equals("picture")) {
                    String url = "https://graph.facebook.com/" + accessToken.getUserId() + "/picture?type=large";
                    me.put(name, new JSONObject().put("data", new JSONObject().put("url", url)));
                } else if (value != null) {
                    me.put(name, value);
                }
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return me;
    }
}
