// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The running Application, which the real SDK takes from its start-up provider. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static int getCallbackRequestCodeOffset() {
        return 0xface;
    }
}
