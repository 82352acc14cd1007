package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertTrue;

import com.gartenex.dinsowmini.host.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the job tests: the stand-in backend's address and waiting for the app's callbacks. */
public final class UserJobs {

    /** The stand-in serves the AI-nose paths too; both settings are set before DsmnConfig loads. */
    public static final String BASE = StandInServer.shared();
    static {
        System.setProperty("dsmn.ainose.url", BASE);
    }

    private UserJobs() {
    }

    /** Runs the main looper, with short sleeps for OkHttp and IO threads, until the state holds (at most 10 s). */
    public static void waitFor(BooleanSupplier state) throws InterruptedException {
        for (int i = 0; i < 400 && !state.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("state not reached", state.getAsBoolean());
    }
}
