package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.servers.DsmnServersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceV1d1;
import com.gartenex.dinsowmini.core.service.users.req.DsmnUsersCreateUserReq;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Shared steps of the settings and user-mode job tests: the stand-in backend and a signed-up user. */
public final class UserJobs {

    /** The stand-in serves the AI-nose paths too; both settings are set before DsmnConfig loads. */
    public static final String BASE = StandInServer.shared();
    static {
        System.setProperty("dsmn.ainose.url", BASE);
    }

    private UserJobs() {
    }

    /** Discovery and sign-up as the login and register screens do them; the user is stored locally. */
    public static DsmnUser signUp(Application app) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        AtomicReference<Object> failure = new AtomicReference<>();
        DsmnCountryInfo country = DsmnCountryInfo.create(app);
        AtomicReference<DsmnServer> server = new AtomicReference<>();
        DsmnServersServiceDataAccess.getNearestServer(new DsmnServiceRequest(app, 31101, "3.1.10", "", "", DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                (c, code, desc, src, trace, http, err) -> failure.set(code + " " + http + " " + desc), (c, s) -> server.set(s),
                country.getCountryCode(), country.getTimezoneOffset(), DsmnCrypto.createServerLocationAuthData());
        waitFor(() -> server.get() != null || failure.get() != null);
        DsmnDbDataAccess.addServer(app, server.get());

        String extUserId = "g-" + UUID.randomUUID();
        DsmnUsersCreateUserReq req = new DsmnUsersCreateUserReq();
        req.setExtUserType("g");
        req.setExtUserId(extUserId);
        req.setExtUserProfileImageUrl("");
        req.setName("Malee Sukjai");
        req.setEmail(extUserId + "@example.org");
        AtomicReference<DsmnUser> user = new AtomicReference<>();
        DsmnUsersServiceV1d1.createUser(new DsmnServiceRequest(app, 31302, "3.1.10", extUserId, "g", server.get().getServiceServer()),
                (c, code, desc, src, trace, http, err) -> failure.set(code + " " + http + " " + desc), (c, u) -> user.set(u), req);
        waitFor(() -> user.get() != null || failure.get() != null);
        assertNull(String.valueOf(failure.get()), failure.get());
        user.get().getUserDetail().setCurrentUserTokenType("g");
        DsmnDbDataAccess.addUser(app, user.get());
        return DsmnDbDataAccess.getUser(app);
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
