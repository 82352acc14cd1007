// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

/** Hands an activity result to the login callback registered for its request code. */
public class CallbackManager {
    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        return callback != null && LoginManager.getInstance().onActivityResult(resultCode, data, callback);
    }
}
