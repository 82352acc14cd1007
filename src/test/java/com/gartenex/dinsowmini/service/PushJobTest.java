/*
 * Runs the push pipeline through the app's own classes under Robolectric. Setup seeds a user, a
 * server record and one followed elder into the local database and StandInServer. Tests then feed
 * messages to DsmnFirebaseMessagingService or run WorkManager workers, and check stored pushes,
 * notifications, contacts, EventBus deliveries and system notifications. Work only runs once the
 * test driver marks its constraints or delay met, and background results are polled with waitFor.
 * After each test the database helper singleton is closed and cleared.
 */
package com.gartenex.dinsowmini.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.gartenex.dinsowmini.DsmnAppObject;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnLoginActivity;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.worker.WorkerCheckUserLogonStatus;
import com.gartenex.dinsowmini.worker.WorkerPushProcessor;
import com.gartenex.dinsowmini.worker.WorkerSyncUserPush;
import com.gartenex.dinsowmini.worker.WorkerUpdatePushToken;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Pushes delivered by the FCM stand-in to the app's service, missed pushes synced from the
 * stand-in server, the device token, the logon check. The application is plain, so DsmnApp enqueues no
 * workers of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobTest {

    /**
     * Base URL of the shared server; it is written into the server record as its service address,
     * so the app's requests go there.
     */
    private static final String BASE = StandInServer.shared();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Pushes collected by onEvent; additions are synchronized on the list itself.
     */
    private final List<Push> screen = new ArrayList<>();
    /**
     * Random ids per test instance keep each test's user and elder apart on the shared server.
     */
    private final String userId = "U-" + UUID.randomUUID();
    private final String elderId = "E-" + UUID.randomUUID();
    private DsmnFirebaseMessagingService service;

    @Subscribe
    public void onEvent(Push push) {
        synchronized (screen) { screen.add(push); }
    }

    @Before
    public void signedInUserFollowingOneElder() throws Exception {
        // Marks the active network as having internet before anything runs; setOnline(false) later
        // strips every capability.
        setOnline(true);
        // This has to come before any WorkManager.getInstance call. The synchronous executor runs
        // work inline, but only after the test driver reports a request's constraints or delay
        // met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The server's user record carries the same user id and fb- prefixed id as the local user
        // added below.
        StandInServer.seed("users/" + userId, json("{'user_id':'" + userId + "','facebook_user_id':'fb-" + userId + "'}"));
        DsmnCountryInfo country = DsmnCountryInfo.create(app);
        DsmnServer server = new DsmnServer();
        server.setServerId("S1");
        server.setRequestCountryCode(country.getCountryCode());
        server.setRequestTimezoneOffset(country.getTimezoneOffset());
        server.setServiceServer(BASE);
        DsmnDbDataAccess.addServer(app, server);
        DsmnUser user = new DsmnUser();
        user.setUserId(userId);
        user.getUserDetail().setFacebookUserId("fb-" + userId);
        user.getUserDetail().setCurrentUserTokenType("f");
        DsmnDbDataAccess.addUser(app, user);
        DsmnElder elder = new DsmnElder();
        elder.setElderUserId(elderId);
        elder.setOwnerUserId(userId);
        elder.setRobotSerialNo("R1");
        elder.getUserDetail().setName("Grandma");
        DsmnDbDataAccess.addElder(app, elder, userId, "", "", "Carer", "carer@example.org", "ejb-" + userId);
        // Each test starts in the background, where the tests expect alerts to post system
        // notifications; foreground tests switch the flag on themselves.
        DsmnAppObject.getInstance().setAppForegrounded(false);
        EventBus.getDefault().register(this);
        service = Robolectric.setupService(DsmnFirebaseMessagingService.class);
    }

    @After
    public void closeDatabase() throws Exception {
        // Unregistered first so this finished instance stops collecting pushes; the foreground
        // flag is reset as well.
        EventBus.getDefault().unregister(this);
        DsmnAppObject.getInstance().setAppForegrounded(false);
        DsmnDbHelper.getInstance(app).close();
        // DsmnDbHelper keeps its helper in a private static field named instance. Clearing that
        // field by reflection after close makes the next test's getInstance open a new helper
        // instead of returning the closed one.
        Field instance = DsmnDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anEmergencyInTheBackgroundIsStoredProcessedHandedToScreensAndNotified() throws Exception {
        // deliver idles the main looper before it returns, so in the background every effect
        // checked below is expected without waiting: the push is processed, its notification
        // stored, the screen event posted and the system notification shown.
        String pushId = deliver(11001, elderId, "{'notification_id':'N1','robot_serial_no':'R1'}");

        assertEquals(1, DsmnDbDataAccess.getRemotePush(app, pushId, 11001).getProcessed());
        assertEquals(11001, DsmnDbDataAccess.getElderNotification(app, elderId, pushId).get(0).getNotificationType());
        assertEquals(pushId, screen.get(0).getPushId());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Grandma", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.caption_notification_emergency), shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachAlertOpensItsOwnElderAndOneWhoseTextTheAppLacksIsStoredUnshown() throws Exception {
        DsmnElder grandpa = new DsmnElder();
        grandpa.setElderUserId("E2-" + elderId);
        grandpa.setOwnerUserId(userId);
        grandpa.getUserDetail().setName("Grandpa");
        DsmnDbDataAccess.addElder(app, grandpa, userId, "", "", "Carer", "carer@example.org", "ejb-" + userId);
        deliver(11001, elderId, "{'notification_id':'N1'}");
        deliver(11001, grandpa.getElderUserId(), "{'notification_id':'N2'}");

        // Finds the second elder's notification by its title and checks that its PendingIntent's
        // saved intent carries that elder's id, so each alert opens its own elder and not the one
        // delivered first.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "Grandpa".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals(grandpa.getElderUserId(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("elder_user_id"));

        // Clearing the posted notifications leaves only what the next delivery adds.
        app.getSystemService(NotificationManager.class).cancelAll();
        // This delivery also carries an FCM notification naming a caption key the app's resources
        // lack. The test expects the push stored and processed anyway, with no system
        // notification.
        String pushId = deliver(11003, elderId, "{'notification_id':'N3'}",
                new RemoteMessage.Notification(null, null, "caption_of_a_newer_app", null, null, null));
        assertEquals(1, DsmnDbDataAccess.getRemotePush(app, pushId, 11003).getProcessed());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void inFrontOnTheElderAnAlertAddsToTheUnreadCountWithoutASystemNotification() throws Exception {
        // With the app foregrounded and the user's current view set to this elder, the test
        // expects both alerts counted as unread and no system notification.
        DsmnAppObject.getInstance().setAppForegrounded(true);
        DsmnDbDataAccess.updateUserCurrentViewElder(app, userId, elderId);
        deliver(11001, elderId, "{'notification_id':'N1'}");
        deliver(11003, elderId, "{'notification_id':'N2'}");

        assertEquals(2, DsmnDbDataAccess.getTotalUnreadNotification(app, ""));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aContactAddedPushFetchesTheContactFromTheServiceIntoTheDatabase() throws Exception {
        DsmnContactList known = new DsmnContactList();
        DsmnContact doctor = new DsmnContact();
        doctor.setContactId("C1");
        doctor.setContactName("Doctor");
        known.getContactList().add(doctor);
        // C1 is stored locally and only C2 is seeded on the server, under this elder's contacts
        // path, so finding C2 locally shows it was fetched.
        DsmnDbDataAccess.addContact(app, elderId, known);
        StandInServer.seed("elders/" + elderId + "/contacts/C2",
                json("{'contact_id':'C2','contact_name':'Neighbour','telephone':'021234567','seq':2}"));
        DsmnAppObject.getInstance().setAppForegrounded(true);

        deliver(12004, elderId, "{'elder_user_id':'" + elderId + "','contact_id':'C2'}");

        // The fetch completes asynchronously, so the database is polled rather than checked once.
        assertTrue(waitFor(() -> contact("C2") != null));
        assertEquals("021234567", contact("C2").getTelephone());
    }

    @Test
    public void aPushForAnElderTheUserDoesNotFollowAddsNothingAndShowsNothing() throws Exception {
        String other = "E-" + UUID.randomUUID();
        // This elder id was never added locally. The test expects nothing counted as unread and no
        // system notification.
        deliver(11001, other, "{'notification_id':'N1'}");

        assertEquals(0, DsmnDbDataAccess.getTotalUnreadNotification(app, ""));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aDataPushInTheBackgroundIsProcessedByTheWorker() throws Exception {
        String pushId = deliver(12004, elderId, "{'elder_user_id':'" + elderId + "','contact_id':'C9'}");
        // In the background the push is handed to WorkManager under WorkerPushProcessor.TAG. The
        // request stays enqueued until the test driver marks its constraints met, and then the
        // synchronous executor runs it.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag(WorkerPushProcessor.TAG).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());

        assertTrue(waitFor(() -> processed(pushId, 12004)));
    }

    @Test
    public void missedPushesOnTheServiceAreFetchedAndProcessedBySyncUserPush() throws Exception {
        String pushId = "P-" + UUID.randomUUID();
        // Seeds an empty push node for the user, then one alert under push/alert/ keyed by its
        // push id. The alert holds targets, cmd, sender and data in one object, unlike deliver's
        // data map with its content JSON.
        StandInServer.seed("users/" + userId + "/push", new JsonObject());
        StandInServer.seed("users/" + userId + "/push/alert/" + pushId, json("{'pushid':'" + pushId + "','cmd':11001,"
                + "'elder_user_id':'" + elderId + "','robot_serial_no':'R1','user_id':'" + userId + "',"
                + "'sender':{'device_type':'robot','user_id':'R1','send_dt':'2026-12-17T01:00:00.000Z'},"
                + "'data':{'notification_id':'N7'}}"));
        // getResult().get() blocks until the request is enqueued, and the request needs both its
        // constraints and its initial delay marked met before it runs.
        WorkManager.getInstance(app).enqueue(WorkerSyncUserPush.createWorkerRequest()).getResult().get();
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag(WorkerSyncUserPush.TAG).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());

        // the push is marked processed before its notification is stored
        assertTrue(waitFor(() -> processed(pushId, 11001) && notified(pushId)));
        assertEquals(1, DsmnDbDataAccess.getElderNotification(app, elderId, pushId).size());
    }

    @Test
    public void aNewTokenReachesTheServiceAndIsRetriedByAWorkerWhenItFails() throws Exception {
        // While online, the token is expected on the server under the user's push-token path, in
        // its token field.
        service.onNewToken("token-1");
        assertTrue(waitFor(() -> StandInServer.get("users/" + userId + "/push-token") != null));
        assertEquals("token-1", StandInServer.get("users/" + userId + "/push-token").get("token").getAsString());

        // Going offline makes the next send fail. The test expects a WorkerUpdatePushToken request
        // instead, and once back online with its constraints met, that worker replaces token-1
        // with token-2 on the server.
        setOnline(false);
        service.onNewToken("token-2");
        assertTrue(waitFor(() -> !workTagged(WorkerUpdatePushToken.TAG).isEmpty()));
        setOnline(true);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(workTagged(WorkerUpdatePushToken.TAG).get(0).getId());
        assertTrue(waitFor(() -> "token-2".equals(
                StandInServer.get("users/" + userId + "/push-token").get("token").getAsString())));
    }

    @Test
    public void theLogonCheckLogsTheUserOutWhenTheServiceHasNoLogonForHim() throws Exception {
        // The server holds the user record but, by the test's expectation, no logon for him. After
        // the worker runs, the login screen is started and the local user removed.
        OneTimeWorkRequest check = WorkerCheckUserLogonStatus.createWorkerRequest();
        WorkManager.getInstance(app).enqueue(check).getResult().get();
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(check.getId());

        // peekNextStartedActivity only looks, so the following getNextStartedActivity still
        // returns the same started activity.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(DsmnLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getUser is expected to throw DsmnException with error code DSMNI0005 once the user is
        // removed; a returned user fails the test.
        try {
            DsmnDbDataAccess.getUser(app);
            throw new AssertionError("the user is still stored");
        } catch (DsmnException e) {
            assertEquals("DSMNI0005", e.getErrorCode());
        }
    }

    /** Delivers a push as the FCM host does: data pushid, targets and content {cmd, sender, data}. */
    private String deliver(int cmd, String elder, String data) {
        return deliver(cmd, elder, data, null);
    }

    /**
     * Builds the data map an FCM message carries: pushid, robot serial, elder and user targets,
     * and content as JSON text of cmd, sender and data. Single quotes in data become double
     * quotes, so callers can write JSON without escaping. Each call gets a random push id, and the
     * main looper is idled after onMessageReceived so work posted to it has run.
     */
    private String deliver(int cmd, String elder, String data, RemoteMessage.Notification notification) {
        String pushId = "P-" + UUID.randomUUID();
        Map<String, String> message = new HashMap<>();
        message.put("pushid", pushId);
        message.put("robot_serial_no", "R1");
        message.put("elder_user_id", elder);
        message.put("user_id", userId);
        message.put("content", "{\"cmd\":" + cmd + ",\"sender\":{\"device_type\":\"robot\",\"user_id\":\"R1\","
                + "\"send_dt\":\"2026-12-17T01:00:00.000Z\"},\"data\":" + data.replace('\'', '"') + "}");
        service.onMessageReceived(new RemoteMessage("robot", message, notification));
        ShadowLooper.idleMainLooper();
        return pushId;
    }

    /**
     * This helper and the two below turn a DsmnException from the lookup into false or null, so
     * waitFor keeps polling until the row appears.
     */
    private boolean notified(String pushId) {
        try {
            return !DsmnDbDataAccess.getElderNotification(app, elderId, pushId).isEmpty();
        } catch (DsmnException e) {
            return false;
        }
    }

    private boolean processed(String pushId, int cmd) {
        try {
            return DsmnDbDataAccess.getRemotePush(app, pushId, cmd).getProcessed() == 1;
        } catch (DsmnException e) {
            return false;
        }
    }

    private DsmnContact contact(String contactId) {
        try {
            return DsmnDbDataAccess.getContact(app, elderId, contactId).getContactList().get(0);
        } catch (DsmnException e) {
            return null;
        }
    }

    /**
     * Unwraps WorkManager's future so waitFor lambdas need not handle checked exceptions.
     */
    private List<WorkInfo> workTagged(String tag) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets new capabilities on the active network: internet when online and none at all when
     * offline. That is how the token test makes a send fail.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 25 ms sleep give the five seconds, and each round drains the main
        // looper first so callbacks posted there can make the condition hold.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }
}
