/*
 * Drives the app's XmppConnector through a whole call exchange with StandInRobot. It finds a
 * server through DsmnServersServiceDataAccess, then connects and logs in with an account created
 * on StandInServer. It then sends an invite, a removed-candidates notice, two robot commands and a
 * hang-up. Replies reach the test through the peer and command factories, which collect parsed
 * payloads in one list, and the robot's side is checked through what StandInRobot recorded.
 */
package com.gartenex.xmpp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.servers.DsmnServersServiceDataAccess;
import com.gartenex.dinsowmini.host.StandInRobot;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.webrtc.RTCHelper;
import com.gartenex.xmpp.factory.XmppCommandFactory;
import com.gartenex.xmpp.factory.XmppPeerFactory;
import com.gartenex.xmpp.payload.XmppCommandPayload;
import com.gartenex.xmpp.payload.XmppMoveHeadPayload;
import com.gartenex.xmpp.payload.XmppPayload;
import com.gartenex.xmpp.payload.XmppPeerPayload;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.webrtc.SessionDescription;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video call's XMPP link through the app's own classes, against prosody (tools/xmpp-server.sh) and the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmppConnectorTest {
    private static final String URL = StandInServer.shared();
    /**
     * Payloads from both factories. The list is thread-safe because the test reads it while the
     * connector adds to it.
     */
    private final List<XmppPayload> received = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Closes the connector singleton if there is one, so the next test does not reuse a
        // logged-in connection.
        XmppConnector connector = XmppConnector.getInstance();
        if (connector != null) connector.close();
        StandInRobot.offline("R41");
    }

    @Test
    public void discoveredServerCarriesTheCallAndCommandsToTheRobot() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Marks the active network as having internet.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        StandInServer.seed("users/U41", JsonParser.parseString("{\"user_id\":\"U41\"}").getAsJsonObject());
        // Creates an XMPP account for U41 and returns the password used at login.
        String password = StandInServer.xmppAccount("U41");
        StandInRobot.online("R41");

        AtomicReference<DsmnServer> server = new AtomicReference<>();
        DsmnCountryInfo country = DsmnCountryInfo.create(ctx);
        // The success callback stores the discovered server for the wait below. The seven-argument
        // error callback ignores failures, so a failed discovery shows up only as that wait
        // returning false.
        DsmnServersServiceDataAccess.getNearestServer(
                new DsmnServiceRequest(ctx, 31101, "3.1.10", "", "", DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                (code, error, message, function, parameter, status, data) -> { }, (code, s) -> server.set(s),
                country.getCountryCode(), country.getTimezoneOffset(), DsmnCrypto.createServerLocationAuthData());
        assertTrue(waitFor(() -> server.get() != null));

        XmppConnector xmpp = XmppConnector.getInstance();
        xmpp.addFactory(new XmppPeerFactory(received::add));
        xmpp.addFactory(new XmppCommandFactory(received::add));
        // Login is issued from the connected callback, so it runs on every connect, reconnects
        // included.
        xmpp.addEventObserver(new XmppConnector.XmppConnectionEvents() {
            @Override public void onXmppConnectionConnected(boolean reconnected) { xmpp.login("U41", password); }
            @Override public void onXmppConnectionAuthenticated() { }
            @Override public void onXmppConnectionReconnectFailed(Exception e) { }
            @Override public void onXmppConnectionClosed() { }
        });
        // The server record supplies the XMPP domain, host and port. The last initSetup argument
        // is the resource that the removed-options message below appends to this client's address.
        String domain = server.get().getEjabberdServerNode();
        xmpp.initSetup(domain, server.get().getEjabberdServer(), server.get().getEjabberdPort(), "android-dinsowmini");
        xmpp.connect();
        // Comparing with Boolean.TRUE makes a null result count as not yet authenticated.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(xmpp.isAuthenticated())));

        // the app calls: invite with its offer; the robot's ok and options come back through the peer factory
        String robot = "robot-R41@" + domain, user = "U41@" + domain;
        XmppPeerPayload invite = new XmppPeerPayload(robot, "20261217050000000");
        // The offer SDP has one audio and one video section, and RTCHelper turns it into the
        // string form the invite carries.
        invite.setInvite(robot, user, RTCHelper.INSTANCE.getSessionDescriptionString(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\ns=-\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\n")), "", 0);
        xmpp.send(invite);
        // Only options are awaited before ok is read, so the test relies on ok having arrived by
        // then. It then checks that ok carries the same call id and an ANSWER, and options a
        // parsable ICE candidate.
        assertTrue(waitFor(() -> peer(XmppPeerPayload.kXmppPeerOptions) != null));
        XmppPeerPayload ok = peer(XmppPeerPayload.kXmppPeerOk);
        assertEquals("20261217050000000", ok.getCallId());
        assertEquals(SessionDescription.Type.ANSWER, RTCHelper.INSTANCE.getSessionDescription(ok.getSdp()).type);
        assertNotNull(RTCHelper.INSTANCE.getIceCandidate(peer(XmppPeerPayload.kXmppPeerOptions).getCandidate()));
        // candidates dropped by a peer arrive as options marked removed (sent here to this connection itself)
        XmppPeerPayload dropped = new XmppPeerPayload(user + "/android-dinsowmini", "20261217050000000");
        dropped.setOptionsRemoved(robot, user, "[\"c1\"]", "");
        xmpp.send(dropped);
        assertTrue(waitFor(() -> peer(XmppPeerPayload.kXmppPeerOptionsRemoved) != null));
        assertEquals("[\"c1\"]", peer(XmppPeerPayload.kXmppPeerOptionsRemoved).getCandidate());

        // pad and head commands, then hang-up
        xmpp.send(new XmppCommandPayload(robot, XmppCommandPayload.kXmppPadPitchDown));
        xmpp.send(new XmppMoveHeadPayload(robot, XmppMoveHeadPayload.TYPE_SETUP_LINE_POSITION));
        XmppPeerPayload bye = new XmppPeerPayload(robot, "20261217050000000");
        bye.setBye(robot, user, "");
        xmpp.send(bye);
        // The options-removed message went to this client, not the robot, so the robot's peer list
        // holds only invite and bye, in that order.
        assertTrue(waitFor(() -> StandInRobot.peers("R41").contains("bye")));
        assertEquals(Arrays.asList("invite", "bye"), StandInRobot.peers("R41"));
        assertEquals(Arrays.asList("pad type=2", "move-head type=1"), StandInRobot.commands("R41"));
    }

    /**
     * Returns the first collected peer payload of the given type, or null; instanceof skips
     * command payloads in the shared list.
     */
    private XmppPeerPayload peer(int type) {
        for (XmppPayload p : received) {
            if (p instanceof XmppPeerPayload && ((XmppPeerPayload) p).getPeerType() == type) return (XmppPeerPayload) p;
        }
        return null;
    }

    /**
     * Each round drains the main looper before testing the condition, so callbacks posted there
     * can make it hold.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) { // ten seconds at most
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
