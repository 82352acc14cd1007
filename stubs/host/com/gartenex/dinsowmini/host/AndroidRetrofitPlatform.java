// Stand-in for a host property: on a device Retrofit hands its callbacks to the main thread (its Android platform),
// while under Robolectric it sees a plain JVM and calls them on OkHttp's threads, where the app's screens can't
// build their dialogs. This Robolectric shadow gives Retrofit the device's main-thread callback executor; a test
// class takes it with @Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2").
package com.gartenex.dinsowmini.host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class AndroidRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
