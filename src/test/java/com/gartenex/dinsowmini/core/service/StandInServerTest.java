/*
 * Runs the app's own service data-access classes against StandInServer over Retrofit: the servers
 * service is asked for the nearest server, and the service server it returns is then used to add
 * an elder's contact and to list it again. Answers arrive through callbacks on the main looper, so
 * each step waits in await before its result is read. Before every test the active network is
 * given internet capability.
 */
package com.gartenex.dinsowmini.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.servers.DsmnServersServiceDataAccess;
import com.gartenex.dinsowmini.host.StandInServer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The app finds the stand-in backend by discovery and keeps a contact there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {

    // Started before DsmnConfig is loaded, so that its setting names the stand-in.
    private static final String BASE = StandInServer.shared();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by onFail; await stops waiting once it holds a message and then fails the test with it.
     */
    private final AtomicReference<String> failure = new AtomicReference<>();
    /**
     * Packs the error code, the http argument and the description into one message for the
     * assertion output.
     */
    private final DsmnServiceApiErrorCallback onFail =
            (code, errorCode, desc, source, trace, http, error) -> failure.set(errorCode + " " + http + " " + desc);

    @Before
    public void online() {
        // The service helper sends nothing unless the active network offers internet access.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Registers the capability on the network reported as active, which is the one the helper
        // checks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void discoveryNamesTheStandInAndAnAddedContactComesBack() throws InterruptedException {
        AtomicReference<DsmnServer> server = new AtomicReference<>();
        // Asks for the server for country TH and offset +07:00, sending freshly made location auth
        // data.
        DsmnServersServiceDataAccess.getNearestServer(request(31101, DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS), onFail,
                (code, nearest) -> server.set(nearest), "TH", "+07:00", DsmnCrypto.createServerLocationAuthData());
        // Discovery must name the same base URL that StandInServer was started on.
        assertEquals(BASE, await(server).getServiceServer());

        // A random elder id keeps this contact list apart from any other data the server holds, so
        // the count of one below holds.
        String elderUserId = "elder-" + UUID.randomUUID();
        AtomicReference<DsmnContactList> added = new AtomicReference<>();
        DsmnEldersServiceDataAccess.addContact(request(32301, server.get().getServiceServer()), onFail,
                (code, list) -> added.set(list), elderUserId, "Dr. Somchai", "021234567", 1);
        // The id given to the new contact is read from the list that the add returns.
        String contactId = await(added).getContactList().get(0).getContactId();

        AtomicReference<DsmnContactList> all = new AtomicReference<>();
        DsmnEldersServiceDataAccess.getAllContacts(request(32302, server.get().getServiceServer()), onFail,
                (code, list) -> all.set(list), elderUserId);
        assertEquals(1, await(all).getContactList().size());
        DsmnContact contact = all.get().getContactList().get(0);
        assertEquals(contactId, contact.getContactId());
        assertEquals("Dr. Somchai", contact.getContactName());
        assertEquals("021234567", contact.getTelephone());
    }

    private DsmnServiceRequest request(int requestCode, String baseUrl) {
        // Only the request code and the base URL change between calls; the other arguments stay
        // fixed.
        return new DsmnServiceRequest(app, requestCode, "3.1.10", "", "", baseUrl);
    }

    /** Retrofit answers on the main looper: let it run until the callback has fired. */
    private <T> T await(AtomicReference<T> result) throws InterruptedException {
        // 400 rounds of 25 ms cap the wait at about 10 seconds; the loop ends early once a result
        // or a failure arrives.
        for (int i = 0; i < 400 && result.get() == null && failure.get() == null; i++) {
            Thread.sleep(25);
            // Runs the tasks posted to the main looper, where the callbacks are delivered.
            ShadowLooper.idleMainLooper();
        }
        // Checked first, so a service error shows its message instead of a bare null result.
        assertNull(failure.get());
        assertNotNull(result.get());
        return result.get();
    }
}
