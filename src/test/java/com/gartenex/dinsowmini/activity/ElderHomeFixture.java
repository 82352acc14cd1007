package com.gartenex.dinsowmini.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUtils;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared set-up of the elder-home job tests: a signed-in owner, one elder, the stand-in server. */
final class ElderHomeFixture {
    static final String URL = StandInServer.shared();

    private ElderHomeFixture() {}

    static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /** Stores the server row and the signed-in user as the sign-in screen would, and the user on the stand-in. */
    static DsmnUser signIn(Context ctx, String userId) throws Exception {
        CareFixture.online(ctx);
        StandInServer.seed("users/" + userId, json("{'user_id':'" + userId + "','facebook_user_id':'fb-" + userId
                + "','name':'Carer " + userId + "','email':'" + userId.toLowerCase() + "@example.org'}"));
        DsmnCountryInfo country = DsmnCountryInfo.create(ctx);
        DsmnServer server = new DsmnServer();
        server.setServerId("S1");
        server.setRequestCountryCode(country.getCountryCode());
        server.setRequestTimezoneOffset(country.getTimezoneOffset());
        server.setServiceServer(URL);
        server.setEjabberdServer("127.0.0.1");
        server.setEjabberdPort(5222);
        server.setEjabberdServerNode("localhost");
        DsmnDbDataAccess.addServer(ctx, server);
        DsmnUser user = new DsmnUser();
        user.setUserId(userId);
        user.getUserDetail().setName("Carer " + userId);
        user.getUserDetail().setEmail(userId.toLowerCase() + "@example.org");
        user.getUserDetail().setFacebookUserId("fb-" + userId);
        user.getUserDetail().setCurrentUserTokenType("f");
        user.getEjabberd().setEjbUserId(userId + "@localhost");
        DsmnDbDataAccess.addUser(ctx, user);
        start();
        return user;
    }

    /** The app's start (DsmnLauncherActivity makes the shared elder folder); the screen it opens is not run. */
    static void start() {
        Robolectric.buildActivity(DsmnLauncherActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Stores an elder owned by ownerId on the stand-in and in the DB, as the robot-linking screens would. */
    static DsmnElder addElder(Context ctx, String elderId, String robotSn, String ownerId) throws Exception {
        StandInServer.seed("elders/" + elderId, json("{'elder_user_id':'" + elderId + "','name':'Grandma " + elderId
                + "','robot_serial_no':'" + robotSn + "','owner_user_id':'" + ownerId + "'}"));
        StandInServer.seed("elders/" + elderId + "/monitor/" + ownerId, json("{'user_id':'" + ownerId
                + "','elder_user_id':'" + elderId + "','role':'owner'}"));
        DsmnElder elder = new DsmnElder();
        elder.setElderUserId(elderId);
        elder.setOwnerUserId(ownerId);
        elder.setRobotSerialNo(robotSn);
        elder.getUserDetail().setName("Grandma " + elderId);
        elder.getRobotEjabberd().setEjbUserId("robot-" + robotSn);
        elder.getRobotEjabberd().setEjbPubSubNode("node-" + robotSn);
        DsmnDbDataAccess.addElder(ctx, elder, ownerId, "", "", "Carer " + ownerId, ownerId + "@example.org", "ejb-" + ownerId);
        // the main screen's elder list makes the elder's folders
        ActivityController<DsmnMainActivity> main = Robolectric.buildActivity(DsmnMainActivity.class).setup();
        waitFor(() -> new File(DsmnUtility.getLocalElderContentDirPath(ctx, elderId)).isDirectory());
        main.pause().stop().destroy();
        return elder;
    }

    /** Stores an unread notification of the elder, as the push processor would. */
    static void notify(Context ctx, String elderId, String id, int type) throws Exception {
        DsmnElderNotification n = new DsmnElderNotification();
        n.setNotificationId(id);
        n.setNotificationType(type);
        n.setElderUserId(elderId);
        n.setSendDt("2026-02-01T10:00:0" + id.charAt(id.length() - 1) + ".000Z");
        n.setNotificationDetail("{'robot_serial_no':'R','percent':9.0}".replace('\'', '"'));
        DsmnDbDataAccess.addElderNotification(ctx, elderId, type, n);
    }

    /** Opens the elder home as the main screen's contact list does. */
    static DsmnElderMainActivity openHome(Context ctx, String userId, String elderId) throws Exception {
        DsmnDbDataAccess.updateUserCurrentViewElder(ctx, userId, elderId);
        return Robolectric.buildActivity(DsmnElderMainActivity.class,
                new Intent(ctx, DsmnElderMainActivity.class).putExtra("elder_user_id", elderId)).setup().get();
    }

    /** The unread badge of the home's timeline tab. */
    static TextView badge(DsmnElderMainActivity home) {
        return ((TabLayout) home.findViewById(R.id.elder_tabs)).getTabAt(0).getCustomView().findViewById(R.id.custom_tab_badge_textview);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Broadcasts a push built from its data, off the main thread as push processing does; returns once it is posted. */
    static void pushOffMainThread(int cmd, String data, String robotSn, String elderId, String userId) throws InterruptedException {
        Thread push = new Thread(() -> {
            try {
                LocalBroadcastUtils.broadcastPushObject(PushUtils.createPushObject(cmd, new PushSender(), new JSONObject(data),
                        "p-" + elderId + "-" + cmd, robotSn, elderId, userId));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        push.start();
        push.join();
    }

    /** Drops the database helper so the next test opens a new database file. */
    static void closeDatabase(Context ctx) throws Exception {
        DsmnDbHelper.getInstance(ctx).close();
        Field instance = DsmnDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
