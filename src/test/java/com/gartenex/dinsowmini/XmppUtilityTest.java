package com.gartenex.dinsowmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.push.PushUserForceLoggedOut;
import com.gartenex.dinsowmini.lib.push.PushUserStartVideoCallToElder;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** App-to-robot pushes reach the stand-in service with the push's JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmppUtilityTest {

    /**
     * Read once for the class and passed as the service argument to both push calls.
     */
    private static final String BASE = StandInServer.shared();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void online() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The helper sends nothing unless the active network has this capability, so without this
        // step both pushes would time out in await.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void pushesByNodeAndByTokenReachTheServiceUnderTheReturnedId() throws InterruptedException {
        PushUserStartVideoCallToElder call = new PushUserStartVideoCallToElder();
        call.getData().setElderUserId("E25");
        String nodePushId = XmppUtility.notifyXmppPushByNode(app, "U25", "ejb-U25", "node-R25", "localhost", call,
                BASE, "fb-U25", "f");
        // The service keeps each push under pushes/<id>. The node push is stored with its pubsub
        // node and with the command's JSON under content.
        JsonObject byNode = await("pushes/" + nodePushId);
        assertEquals("node-R25", byNode.get("ejb_pubsub_node").getAsString());
        assertEquals(13010, byNode.getAsJsonObject("content").get("cmd").getAsInt());
        // The elder id set on the command's data arrives as content.data.elder_user_id.
        assertEquals("E25", byNode.getAsJsonObject("content").getAsJsonObject("data").get("elder_user_id").getAsString());

        PushUserForceLoggedOut logout = new PushUserForceLoggedOut();
        logout.getData().setUserId("U25");
        String tokenPushId = XmppUtility.notifyXmppPushByToken(app, "f", "device-token-25", "U25", logout, BASE, "fb-U25", "f");
        // The ids differ, which shows the token push got its own key and the second lookup cannot
        // read the first push.
        assertFalse(tokenPushId.equals(nodePushId));
        JsonObject byToken = await("pushes/" + tokenPushId);
        assertEquals("device-token-25", byToken.get("token").getAsString());
        assertEquals(13007, byToken.getAsJsonObject("content").get("cmd").getAsInt());
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds in all. Each round idles the main
     * looper so callbacks posted there can run. If the path never appears, the result is null and
     * the caller's get throws a NullPointerException.
     */
    private static JsonObject await(String path) throws InterruptedException {
        for (int i = 0; i < 200 && StandInServer.get(path) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return StandInServer.get(path);
    }
}
