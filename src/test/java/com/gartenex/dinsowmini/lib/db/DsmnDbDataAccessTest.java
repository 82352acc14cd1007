/*
 * Exercises DsmnDbDataAccess on the app's local database under Robolectric, with one test for each
 * area: server and user, elders with their notifications, remote pushes, contacts with drugs and
 * drug units, and reminders with guess-game questions and app settings. Reads that find nothing
 * are expected to throw DsmnException with code DSMNI0005, which assertNoData checks, while some
 * lookups return empty lists instead. Within a test the calls build on each other, so their order
 * matters. After each test the DsmnDbHelper singleton is closed and cleared by reflection, so the
 * next test starts with a new helper.
 */
package com.gartenex.dinsowmini.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnAppSettings;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnitName;
import com.gartenex.dinsowmini.core.data.DsmnDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnStunServer;
import com.gartenex.dinsowmini.core.data.DsmnTurnServer;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserPush;
import com.gartenex.dinsowmini.core.data.DsmnUserRemotePush;
import com.gartenex.dinsowmini.lib.push.PushElderContact;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnDbDataAccessTest {
    /**
     * Robolectric's application context, passed to every data-access call.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Each test gets a new database file, so the helper opened on the last one is dropped. */
    @After
    public void closeDatabase() throws Exception {
        // Closing alone would leave the static instance pointing at the closed helper; clearing
        // the private field keeps the next test from getting it back.
        DsmnDbHelper.getInstance(ctx).close();
        Field instance = DsmnDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void assertNoData(ThrowingRunnable call) {
        // assertThrows hands back the thrown exception so that its error code can be compared.
        assertEquals("DSMNI0005", assertThrows(DsmnException.class, call).getErrorCode());
    }

    /**
     * Builds a server for country TH and offset +0700 with stunCount STUN entries on ports
     * counting up from 3478, plus one TURN entry; stunCount 2 gives stun0 on 3478 and stun1 on
     * 3479.
     */
    private static DsmnServer server(String serviceServer, int stunCount) {
        DsmnServer server = new DsmnServer();
        server.setServerId("S1");
        server.setRequestCountryCode("TH");
        server.setRequestTimezoneOffset("+0700");
        server.setServiceServer(serviceServer);
        server.setEjabberdServer("127.0.0.1");
        server.setEjabberdPort(5222);
        for (int i = 0; i < stunCount; i++) {
            DsmnStunServer stun = new DsmnStunServer();
            stun.setServer("stun" + i);
            stun.setPort(3478 + i);
            server.getStun().add(stun);
        }
        DsmnTurnServer turn = new DsmnTurnServer();
        turn.setServer("turn0");
        turn.setPort(3479);
        turn.setUser("tu");
        turn.setPwd("0a1b");
        server.getTurn().add(turn);
        return server;
    }

    /**
     * The profile image path is derived from the id, so e1 gives e1.jpg.
     */
    private static DsmnElder elder(String id, String name, String owner, String robot) {
        DsmnElder elder = new DsmnElder();
        elder.setElderUserId(id);
        elder.getUserDetail().setName(name);
        elder.getUserDetail().setProfileImagePath(id + ".jpg");
        elder.setOwnerUserId(owner);
        elder.setRobotSerialNo(robot);
        return elder;
    }

    private void addElder(DsmnElder elder) throws DsmnException {
        // Every elder is added with the same user arguments, u1 and Ann, so only the elder itself
        // varies.
        DsmnDbDataAccess.addElder(ctx, elder, "u1", "", "", "Ann", "ann@example.org", "u1@xmpp");
    }

    private static DsmnElderNotification notification(String id, String sendDt) {
        DsmnElderNotification notification = new DsmnElderNotification();
        notification.setNotificationId(id);
        notification.setSendDt(sendDt);
        notification.setNotificationDetail("{}");
        return notification;
    }

    private static DsmnUserRemotePush push(String id, int cmd, String elderUserId) {
        DsmnUserRemotePush push = new DsmnUserRemotePush();
        push.setPushId(id);
        push.setCmd(cmd);
        push.setElderUserId(elderUserId);
        // Puts the elder id into the JSON text as well as into the field, in the same form that
        // sync later builds from a data map.
        push.setDataJson("{\"elder_user_id\":\"" + elderUserId + "\"}");
        return push;
    }

    @Test
    public void serverAndUserLiveUntilTheNextLogin() throws Exception {
        // On an empty database both reads throw the no-data error.
        assertNoData(() -> DsmnDbDataAccess.getServer(ctx, "TH", "+0700"));
        assertNoData(() -> DsmnDbDataAccess.getUser(ctx));

        DsmnDbDataAccess.addServer(ctx, server("http://old", 1));
        DsmnDbDataAccess.addServer(ctx, server("http://127.0.0.1:8080", 2));
        // Two servers were added for the same country and offset; the read returns the second one,
        // with its two STUN entries.
        DsmnServer stored = DsmnDbDataAccess.getServer(ctx, "TH", "+0700");
        assertEquals("http://127.0.0.1:8080", stored.getServiceServer());
        assertEquals(5222, stored.getEjabberdPort());
        assertEquals(2, stored.getStun().size());
        // STUN entries come back in the order they were added: index 1 is stun1 on port 3479.
        assertEquals("stun1", stored.getStun().get(1).getServer());
        assertEquals(3479, stored.getStun().get(1).getPort());
        assertEquals(1, stored.getTurn().size());
        assertEquals("tu", stored.getTurn().get(0).getUser());
        assertEquals("0a1b", stored.getTurn().get(0).getPwd());
        DsmnServer digits = server("http://127.0.0.1:8080", 2);
        digits.getTurn().get(0).setPwd("0123");
        DsmnDbDataAccess.addServer(ctx, digits);
        // An all-digit password with a leading zero comes back unchanged as text.
        assertEquals("0123", DsmnDbDataAccess.getServer(ctx, "TH", "+0700").getTurn().get(0).getPwd());
        // The lookup needs both country and offset to match, so +0800 finds nothing.
        assertNoData(() -> DsmnDbDataAccess.getServer(ctx, "TH", "+0800"));

        DsmnUser user = new DsmnUser();
        user.setUserId("u1");
        user.getUserDetail().setName("Ann");
        user.getUserDetail().setCurrentUserTokenType("g");
        user.getUserDetail().setGoogleUserId("g-1");
        DsmnDbDataAccess.addUser(ctx, user);
        user.getUserDetail().setName("Ann B");
        DsmnDbDataAccess.updateUser(ctx, user);
        assertEquals("Ann B", DsmnDbDataAccess.getUser(ctx).getUserDetail().getName());
        // With token type g the current external user id is the Google user id g-1.
        assertEquals("g-1", DsmnDbDataAccess.getUser(ctx).getCurrentExtUserId());

        DsmnDbDataAccess.updateUserCurrentViewElder(ctx, "u1", "e1");
        assertEquals("e1", DsmnDbDataAccess.getUserViewElderUserId(ctx));
        DsmnDbDataAccess.clearUserViewElderUserId(ctx);
        // Clearing leaves an empty string, not null.
        assertEquals("", DsmnDbDataAccess.getUserViewElderUserId(ctx));

        addElder(elder("e1", "Grandma", "u1", "R1"));
        // deleteUser returns the removed user, and the stored elders go with it, since getElder
        // with an empty id then finds nothing.
        assertEquals("u1", DsmnDbDataAccess.deleteUser(ctx, false).getUserId());
        assertNoData(() -> DsmnDbDataAccess.getUser(ctx));
        assertNoData(() -> DsmnDbDataAccess.getElder(ctx, ""));
        // With no user left, deleteUser still returns a user, whose id is empty, instead of
        // throwing.
        assertEquals("", DsmnDbDataAccess.deleteUser(ctx, true).getUserId());
        // the server found for this place stays for the next login
        assertEquals("http://127.0.0.1:8080", DsmnDbDataAccess.getServer(ctx, "TH", "+0700").getServiceServer());
    }

    @Test
    public void eldersAndTheirNotificationsWithUnreadCountsAndReads() throws Exception {
        assertNoData(() -> DsmnDbDataAccess.getElder(ctx, ""));
        DsmnUser user = new DsmnUser();
        user.setUserId("u1");
        user.getUserDetail().setName("Ann");
        DsmnDbDataAccess.addUser(ctx, user);
        DsmnElder grandma = elder("e1", "Grandma", "u1", "R1");
        // The monitor line width is stored with the elder row.
        grandma.getMonitorLine().setWidth(1080);
        addElder(grandma);
        // e2 belongs to another owner, u9, for the ownership checks below.
        addElder(elder("e2", "Grandpa", "u9", "R2"));

        // An empty elder id reads all elders.
        assertEquals(2, DsmnDbDataAccess.getElder(ctx, "").size());
        assertEquals(1080, DsmnDbDataAccess.getElder(ctx, "e1").get(0).getMonitorLine().getWidth());
        DsmnDbDataAccess.clearElderMonitorLine(ctx, "e1");
        assertEquals(0, DsmnDbDataAccess.getElder(ctx, "e1").get(0).getMonitorLine().getWidth());
        assertTrue(DsmnDbDataAccess.checkUserIdIsOwnerOfElder(ctx, "e1", "u1"));
        assertFalse(DsmnDbDataAccess.checkUserIdIsOwnerOfElder(ctx, "e2", "u1"));
        assertEquals("e2", DsmnDbDataAccess.getElderFromRobotSerialNo(ctx, "R2").get(0).getElderUserId());
        // An unknown robot serial gives an empty list rather than the no-data error.
        assertTrue(DsmnDbDataAccess.getElderFromRobotSerialNo(ctx, "R9").isEmpty());

        // high and low blood pressure share one timeline row
        assertEquals(1, DsmnDbDataAccess.addElderNotification(ctx, "e1", 12045, notification("n1", "2024-01-01T08:00:00.000Z")));
        // Each new notification id inserts and returns 1, including this 12046 one that joins the
        // 12045 row on the timeline.
        assertEquals(1, DsmnDbDataAccess.addElderNotification(ctx, "e1", 12046, notification("n2", "2024-01-01T09:00:00.000Z")));
        assertEquals(1, DsmnDbDataAccess.addElderNotification(ctx, "e1", 11019, notification("n3", "2024-01-01T07:00:00.000Z")));
        assertEquals(1, DsmnDbDataAccess.addElderNotification(ctx, "e2", 11019, notification("n4", "2024-01-01T10:00:00.000Z")));
        // Adding n1 again returns 0 and leaves the unread counts unchanged.
        assertEquals(0, DsmnDbDataAccess.addElderNotification(ctx, "e1", 12045, notification("n1", "2024-01-01T08:00:00.000Z")));
        // e1 holds n1, n2 and n3 and e2 holds n4, so the empty id counts 4 unread and e1 counts 3.
        assertEquals(4, DsmnDbDataAccess.getTotalUnreadNotification(ctx, ""));
        assertEquals(3, DsmnDbDataAccess.getTotalUnreadNotification(ctx, "e1"));

        List<DsmnElderNotification> timeline = DsmnDbDataAccess.getElderNotification(ctx, "e1", "");
        assertEquals(2, timeline.size());
        // The e1 timeline has two rows, newest first: the 12045/12046 row led by n2 at 09:00 with
        // two unread, then n3 at 07:00.
        assertEquals("n2", timeline.get(0).getNotificationId());
        assertEquals(2, timeline.get(0).getTotalUnread());
        List<DsmnElderNotification> latest = DsmnDbDataAccess.getLatestElderNotification(ctx);
        assertEquals("Grandpa", latest.get(0).getElderUserName());
        // The latest list has one entry per elder, newest first: e2's n4 at 10:00, then e1's n2
        // carrying all three unread of e1.
        assertEquals("n2", latest.get(1).getNotificationId());
        assertEquals(3, latest.get(1).getTotalUnread());

        // Reading 12045 automatically marks both n1 and n2 read, because they share a row, which
        // leaves only n3 unread for e1.
        DsmnDbDataAccess.automaticReadNotification(ctx, 12045, "e1", "android", "2024-01-02T00:00:00.000Z");
        assertEquals(1, DsmnDbDataAccess.getTotalUnreadNotification(ctx, "e1"));
        List<DsmnElderNotification> pressure = DsmnDbDataAccess.getElderNotificationByType(ctx, "e1", 12046);
        // Asking by 12046 returns both pressure notifications because the two codes are grouped.
        assertEquals(2, pressure.size());
        // The automatic read left Ann as the first reader.
        assertEquals("Ann", pressure.get(1).getFirstReaderUserName());
        // n4 belongs to e2, so verifying it under e1 changes nothing there: e2 keeps its one
        // unread while e1 falls to 0.
        DsmnDbDataAccess.notificationAreVerified(ctx, "e1", new String[]{"n3", "n4"}, "robot", "2024-01-03T00:00:00.000Z", "u2", "Bob");
        assertEquals(0, DsmnDbDataAccess.getTotalUnreadNotification(ctx, "e1"));
        assertEquals(1, DsmnDbDataAccess.getTotalUnreadNotification(ctx, "e2"));
        assertEquals("Bob", DsmnDbDataAccess.getElderNotification(ctx, "e1", "n3").get(0).getFirstReaderUserName());

        // Deleting by 12046 also removes the 12045 rows, so only n3 remains for e1.
        DsmnDbDataAccess.deleteNotificationByCmd(ctx, "e1", 12046);
        assertTrue(DsmnDbDataAccess.getElderNotificationByType(ctx, "e1", 12045).isEmpty());
        DsmnDbDataAccess.deleteNotification(ctx, "e1", "n3");
        // Once n3 is deleted, e1 has no notifications and the read throws.
        assertNoData(() -> DsmnDbDataAccess.getElderNotification(ctx, "e1", ""));

        DsmnDbDataAccess.deleteElder(ctx, "e2");
        assertNoData(() -> DsmnDbDataAccess.getElder(ctx, "e2"));
        // Deleting e2 also drops its unread n4, so the total across all elders is 0.
        assertEquals(0, DsmnDbDataAccess.getTotalUnreadNotification(ctx, ""));
    }

    @Test
    public void remotePushesAreKeptUntilProcessed() throws Exception {
        // An empty push table reports that a sync with the server is needed.
        assertTrue(DsmnDbDataAccess.checkNeedToSyncPushDataWithServer(ctx));
        assertEquals(1, DsmnDbDataAccess.addRemotePush(ctx, push("p1", 12004, "e1")));
        // A second insert of push p1 returns 0.
        assertEquals(0, DsmnDbDataAccess.addRemotePush(ctx, push("p1", 12004, "e1")));
        DsmnUserRemotePush withSender = push("p3", 12004, "e1");
        withSender.getSender().setUserName("Robot");
        withSender.setDataJson("{\"elder_user_id\":\"e1\",\"contact_id\":\"c9\"}");
        DsmnDbDataAccess.addRemotePush(ctx, withSender);
        // For 12004 the stored push comes back as a PushElderContact, with its sender and the
        // contact id parsed from the JSON.
        PushElderContact stored = (PushElderContact) DsmnDbDataAccess.getRemotePush(ctx, "p3", 12004);
        assertEquals("Robot", stored.getSender().getUserName());
        assertEquals("c9", stored.getData().getContactId());
        assertEquals(0, stored.getProcessed());
        // Pushes are looked up by id and cmd together, so the same id under 12005 is not found.
        assertNoData(() -> DsmnDbDataAccess.getRemotePush(ctx, "p3", 12005));

        DsmnUserPush fromService = new DsmnUserPush();
        fromService.getAlert().add(push("p1", 12004, "e1"));
        DsmnUserRemotePush missed = push("p2", 12003, "e2");
        // p2 has no JSON text, only a data map, and is not stored locally yet.
        missed.setDataJson("");
        missed.getData().put("elder_user_id", "e2");
        fromService.getSilence().add(missed);
        List<DsmnUserRemotePush> notProcessed = DsmnDbDataAccess.syncRemotePush(ctx, fromService);
        assertEquals(2, notProcessed.size());
        // Sync returns both unprocessed pushes, p1 already stored and p2 newly added, and builds
        // p2's JSON text from its data map.
        assertEquals("{\"elder_user_id\":\"e2\"}", notProcessed.get(1).getDataJson());
        // After one sync the check no longer asks for another.
        assertFalse(DsmnDbDataAccess.checkNeedToSyncPushDataWithServer(ctx));

        DsmnDbDataAccess.processRemotePush(ctx, "p1", 12004);
        // processRemotePush sets processed to 1.
        assertEquals(1, DsmnDbDataAccess.getRemotePush(ctx, "p1", 12004).getProcessed());
        notProcessed = DsmnDbDataAccess.syncRemotePush(ctx, fromService);
        assertEquals(1, notProcessed.size());
        // Syncing the same list again leaves out the processed p1, so only p2 comes back.
        assertEquals("p2", notProcessed.get(0).getPushId());

        DsmnDbDataAccess.deleteRemotePushByElderUserId(ctx, "e2");
        // Deleting e2's pushes frees id p2, so adding it again inserts a row.
        assertEquals(1, DsmnDbDataAccess.addRemotePush(ctx, push("p2", 12003, "e2")));
    }

    @Test
    public void contactsDrugsAndDrugUnitsOfAnElder() throws Exception {
        assertNoData(() -> DsmnDbDataAccess.getContact(ctx, "e1", ""));
        DsmnContactList contacts = new DsmnContactList();
        for (String id : new String[]{"c2", "c1"}) {
            DsmnContact contact = new DsmnContact();
            contact.setContactId(id);
            // seq comes from the digits of the id, c2 giving 2 and c1 giving 1, and the list is
            // built with c2 first.
            contact.setSeq(Integer.parseInt(id.substring(1)));
            contact.setProfileImagePath(id + ".jpg");
            contacts.getContactList().add(contact);
        }
        DsmnDbDataAccess.addContact(ctx, "e1", contacts);
        // The read puts c1, the lower seq, first although it was added second.
        assertEquals("c1", DsmnDbDataAccess.getContact(ctx, "e1", "").getContactList().get(0).getContactId());
        contacts.getContactList().get(0).setTelephone("+6621234567");
        // Adding c2 again updates the stored row with the new telephone.
        DsmnDbDataAccess.addNewContact(ctx, "e1", contacts.getContactList().get(0));
        assertEquals("+6621234567", DsmnDbDataAccess.getContact(ctx, "e1", "c2").getContactList().get(0).getTelephone());
        // deleteContact returns the removed contact, so its image path is still known to the
        // caller.
        assertEquals("c2.jpg", DsmnDbDataAccess.deleteContact(ctx, "e1", "c2").getProfileImagePath());
        assertNoData(() -> DsmnDbDataAccess.getContact(ctx, "e1", "c2"));

        assertNoData(() -> DsmnDbDataAccess.getDrugUsage(ctx, "e1"));
        addElder(elder("e1", "Grandma", "u1", "R1"));
        DsmnElderDrugUsage elderUsage = new DsmnElderDrugUsage();
        elderUsage.setElderUserId("e1");
        elderUsage.getDrugUsage().setBreakfastEnabled(1);
        elderUsage.getDrugUsage().setBreakfastTime("07:30");
        DsmnDrug drug = new DsmnDrug();
        drug.setDrugId("d1");
        drug.setTakeQuantity(1.5f);
        elderUsage.getDrugUsage().getDrugList().add(drug);
        DsmnDbDataAccess.addDrugUsage(ctx, elderUsage);
        // Updates a single field of the elder's drug usage, named by its column.
        DsmnDbDataAccess.updateDrugUsage(ctx, "e1", "lunch_time", "12:30");
        DsmnDrug added = new DsmnDrug();
        added.setDrugId("d2");
        // addDrug adds to the stored list, giving two drugs.
        DsmnDbDataAccess.addDrug(ctx, "e1", added);
        DsmnDbDataAccess.updateDrugImagePath(ctx, "e1", "d2", "d2.jpg");
        DsmnDrugUsage usage = DsmnDbDataAccess.getDrugUsage(ctx, "e1");
        assertEquals("07:30", usage.getBreakfastTime());
        assertEquals("12:30", usage.getLunchTime());
        assertEquals(2, usage.getDrugList().size());
        // The float is compared with a delta of 0, so 1.5 must come back exactly.
        assertEquals(1.5f, DsmnDbDataAccess.getDrug(ctx, "e1", "d1").getTakeQuantity(), 0f);
        // The returned drug carries the image path that updateDrugImagePath set.
        assertEquals("d2.jpg", DsmnDbDataAccess.deleteDrug(ctx, "e1", "d2").getDrugImagePath());
        assertNoData(() -> DsmnDbDataAccess.getDrug(ctx, "e1", "d2"));
        // a re-read elder keeps its meal slots
        addElder(elder("e1", "Grandma", "u1", "R1"));
        // Adding the same elder a second time leaves the stored breakfast time at 07:30.
        assertEquals("07:30", DsmnDbDataAccess.getDrugUsage(ctx, "e1").getBreakfastTime());

        assertNoData(() -> DsmnDbDataAccess.getDrugUnit(ctx, "th"));
        DsmnPresettingDrugUnit units = new DsmnPresettingDrugUnit();
        units.setDefaultUnitId("spoon");
        // Each unit gets an EN and a TH name, such as tablet-EN and tablet-TH, and spoon is named
        // the default.
        for (String unitId : new String[]{"tablet", "spoon"}) {
            DsmnDrugUnit unit = new DsmnDrugUnit();
            unit.setUnitId(unitId);
            for (String lang : new String[]{"EN", "TH"}) {
                DsmnDrugUnitName name = new DsmnDrugUnitName();
                name.setLang(lang);
                name.setSingleName(unitId + "-" + lang);
                unit.getUnitNameList().add(name);
            }
            units.getUnitList().add(unit);
        }
        DsmnDbDataAccess.addDrugUnit(ctx, units);
        // Asked with lowercase th, the read still matches the TH names.
        DsmnPresettingDrugUnit stored = DsmnDbDataAccess.getDrugUnit(ctx, "th");
        assertEquals("spoon", stored.getDefaultUnitId());
        assertEquals("tablet", stored.getUnitList().get(0).getUnitId());
        // Although EN was added first, the unit's first name is the TH one that was asked for, and
        // both names are kept.
        assertEquals("tablet-TH", stored.getUnitList().get(0).getUnitNameList().get(0).getSingleName());
        assertEquals(2, stored.getUnitList().get(1).getUnitNameList().size());
    }

    @Test
    public void remindersGuessGameAndSettings() throws Exception {
        // No reminders are stored for e1 yet.
        assertNoData(() -> DsmnDbDataAccess.getElderReminder(ctx, "e1", "", new Date()));
        DsmnGeneralReminder once = new DsmnGeneralReminder();
        once.setReminderId("r1");
        once.setIsEnabled(1);
        once.setReminderTime("2020-01-01T08:00:00.000Z");
        DsmnGeneralReminder weekly = new DsmnGeneralReminder();
        weekly.setReminderId("r2");
        weekly.setIsEnabled(1);
        weekly.setReminderTime("2020-01-02T08:00:00.000Z");
        weekly.getRepeat().setMon(1);
        weekly.setUploadedFileId("f1");
        // weekly repeats on Monday and refers to uploaded file f1 with a thumbnail, so it is found
        // when that content is deleted.
        weekly.setAlertMediaType(3);
        weekly.setUploadedFileThumbnailFilename("f1.jpg");
        DsmnDbDataAccess.addReminder(ctx, "e1", once);
        DsmnDbDataAccess.addReminder(ctx, "e1", weekly);
        // Read against the current date; both reminder times are in 2020, so both are past.
        List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(ctx, "e1", "", new Date());
        // a past reminder that repeats on no day is over
        assertEquals(0, reminders.get(0).getIsEnabled());
        // The weekly one stays enabled because it repeats.
        assertEquals(1, reminders.get(1).getIsEnabled());
        // Disables r2 and sets a new time and reminder date, which the next read shows.
        DsmnDbDataAccess.updateReminderEnable(ctx, "e1", "r2", 0, "2020-01-03T08:00:00.000Z", "2020-01-03");
        assertEquals("2020-01-03", DsmnDbDataAccess.getElderReminder(ctx, "e1", "r2", new Date()).get(0).getReminderDt());
        // Returns the reminders that used file f1, with their thumbnail names, and clears the file
        // from them.
        List<DsmnGeneralReminder> affected = DsmnDbDataAccess.elderDownloadedContentDeleted(ctx, "e1", "f1");
        assertEquals("f1.jpg", affected.get(0).getUploadedFileThumbnailFilename());
        DsmnGeneralReminder cleared = DsmnDbDataAccess.getElderReminder(ctx, "e1", "r2", new Date()).get(0);
        // The cleared reminder has media type 0 and an empty file id.
        assertEquals(0, cleared.getAlertMediaType());
        assertEquals("", cleared.getUploadedFileId());
        DsmnDbDataAccess.deleteReminder(ctx, "e1", "r1");
        // Deleting r1 leaves one reminder.
        assertEquals(1, DsmnDbDataAccess.getElderReminder(ctx, "e1", "", new Date()).size());

        assertNoData(() -> DsmnDbDataAccess.getGuessGameQuestions(ctx, "e1"));
        for (String id : new String[]{"q1", "q2"}) {
            DsmnElderGuessGameQuestion question = new DsmnElderGuessGameQuestion();
            question.setQuestionId(id);
            question.setQuestionText("Who is " + id + "?");
            question.setCorrectChoiceIndex(2);
            question.getChoiceList().addAll(Arrays.asList("Ann", "Bob", "Cid"));
            // Both questions get three choices, with index 2 as the correct one.
            DsmnDbDataAccess.addGuessGameQuestion(ctx, "e1", question);
        }
        DsmnElderGuessGameQuestion changed = DsmnDbDataAccess.getGuessGameQuestion(ctx, "e1", "q1");
        changed.setQuestionText("Who?");
        // Adding with an existing question id overwrites the text of q1.
        DsmnDbDataAccess.addGuessGameQuestion(ctx, "e1", changed);
        DsmnDbDataAccess.updateGuessGameQuestionImage(ctx, "e1", "q1", "q1.jpg");
        DsmnElderGuessGameQuestion first = DsmnDbDataAccess.getGuessGameQuestions(ctx, "e1").get(0);
        assertEquals("Who?", first.getQuestionText());
        assertEquals("q1.jpg", first.getQuestionImage());
        // The choice list keeps its items and their order.
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), first.getChoiceList());
        assertEquals(2, first.getCorrectChoiceIndex());
        DsmnDbDataAccess.deleteGuessGameQuestion(ctx, "e1", "q1");
        // After q1 is deleted, reading it throws.
        assertNoData(() -> DsmnDbDataAccess.getGuessGameQuestion(ctx, "e1", "q1"));

        // Settings read before any update give these defaults: notifications and in-app sound on,
        // vibration off.
        DsmnAppSettings defaults = DsmnDbDataAccess.getAppSettings(ctx);
        assertTrue(defaults.isNotificationEnabled() && defaults.isNotificationInAppSoundEnabled());
        assertFalse(defaults.isNotificationInAppVibrationEnabled());
        // The second flag false turns in-app alerts off, and vibration, off by default, reads back
        // on.
        DsmnDbDataAccess.updateAppNotificationSettings(ctx, true, false, true, true);
        DsmnAppSettings settings = DsmnDbDataAccess.getAppSettings(ctx);
        assertFalse(settings.isNotificationInAppAlertsEnabled());
        assertTrue(settings.isNotificationInAppVibrationEnabled());
        // No system config row exists under this key, so the read throws.
        assertNoData(() -> DsmnDbDataAccess.getSystemConfig(ctx, "DSMN_UPLOAD_IMAGE_DIMENSION"));
    }
}
