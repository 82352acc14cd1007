// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /** Records nothing: there is no Facebook here to send app events to. */
    public static void activateApp(Application application) {
    }
}
