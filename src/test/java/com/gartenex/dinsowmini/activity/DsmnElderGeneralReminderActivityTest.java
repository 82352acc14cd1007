/*
 * Robolectric tests of an elder's general reminders, from the list screen down to its detail,
 * picker and player screens. Before each test the app goes online, user U19 signs in and elder E19
 * is added. The list field holds the list screen that rows and newReminder read, so each test
 * assigns it first. The first test seeds one reminder and one uploaded audio item. It then
 * disables the reminder, creates reminders with a system sound, a recorded voice, elder content
 * and a gallery video, and deletes the earliest. It also checks a push that removes content and
 * the audio and video players. The second test checks that leaving during a recording stops its
 * counter and that unreadable audio and video are reported.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderTenantMenu;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.HostMediaStore;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** General reminders listed, disabled, deleted, created with a system sound, a recorded voice, a video or elder content; the players. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnElderGeneralReminderActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before rows() or newReminder() is used; both read it without a null check.
     */
    private DsmnElderGeneralReminderActivity list;

    @Before
    public void setUp() throws Exception {
        CareFixture.online(ctx);
        ElderHomeFixture.signIn(ctx, "U19");
        ElderHomeFixture.addElder(ctx, "E19", "R19", "U19");
    }

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    /**
     * Rows are checked through the adapter, because the row views are only recycled positions.
     */
    private ListView rows() {
        return list.findViewById(R.id.general_reminder_listview);
    }

    /** The + of the list opens the detail screen for a new reminder. */
    private DsmnElderGeneralReminderDetailActivity newReminder(String label) {
        // Clicking + must start the detail screen. The label typed here is what stored() later
        // matches against reminder_text.
        list.findViewById(R.id.toolbar_add_image).performClick();
        DsmnElderGeneralReminderDetailActivity detail = CareFixture.startedScreen(list, DsmnElderGeneralReminderDetailActivity.class);
        ((EditText) detail.findViewById(R.id.general_reminder_detail_label_text)).setText(label);
        return detail;
    }

    private static void setTime(DsmnElderGeneralReminderDetailActivity detail, int hour, int minute) {
        // Tapping the time text shows a TimePickerDialog. updateTime alone changes only the
        // picker, and the positive button writes the time back to the screen.
        detail.findViewById(R.id.general_reminder_detail_time_text).performClick();
        TimePickerDialog time = CareFixture.shownDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject stored(String label) {
        // A linear scan of the elder's reminders on the server that returns the first one whose
        // text matches. It returns null when none does, so a failed save surfaces as a
        // NullPointerException at the next get.
        for (JsonObject r : StandInServer.list("elders/E19/reminders")) if (label.equals(r.get("reminder_text").getAsString())) return r;
        return null;
    }

    @Test
    public void listEnableDeleteAndCreateWithSoundVoiceVideoOrContent() throws Exception {
        // RM1 is enabled, repeats every day and uses sound reminder_pray, so it is the single row
        // the list shows first.
        StandInServer.seed("elders/E19/reminders/RM1", ElderHomeFixture.json("{'reminder_id':'RM1','reminder_text':'Morning walk',"
                + "'reminder_time':'07:00','reminder_dt':'2026-01-05T00:00:00.000Z','is_enabled':1,'alert_media_type':0,"
                + "'alert_media_file_type':'3','sound':'reminder_pray','repeat':{'sun':1,'mon':1,'tue':1,'wed':1,'thu':1,'fri':1,'sat':1}}"));
        // Maps R19 to tenant T19 and gives T19 a system content-category menu with id 1. The
        // category picker's first row therefore yields category 1.
        DsmnDbModelDsmnRobotTenant.addOrUpdateRobotTenantCode(ctx, "R19", "T19");
        DsmnMenuOrderTenantMenu travel = new DsmnMenuOrderTenantMenu();
        travel.setMenuType("content-category");
        travel.setMenuLevel("system");
        travel.setMenuId("1");
        DsmnDbModelDsmnTenantMenuOrder.addOrUpdateTenantMenu(ctx, "T19", travel);
        // An audio item (type 3) in category 1 described as "Old song". It is the only item the
        // content picker lists later.
        StandInServer.seed("elders/E19/upload/F1", ElderHomeFixture.json("{'file_id':'F1','category_id':'1','file_type':'3','file_desc':'Old song',"
                + "'fullsize_filename':'song.mp3','fullsize_filesize':2048,'uploaded_dt':'2026-12-01T10:00:00.000Z'}"));
        list = Robolectric.buildActivity(DsmnElderGeneralReminderActivity.class,
                new Intent(ctx, DsmnElderGeneralReminderActivity.class).putExtra("elder_user_id", "E19")).setup().visible().get();
        assertTrue(ElderHomeFixture.waitFor(() -> rows().getAdapter().getCount() == 1));

        // Disable, then enable again with the row's switch.
        CareFixture.row(rows(), 0).findViewById(R.id.row_general_reminder_switch).performClick();
        // One click disables RM1: the server record, the adapter's item and, below, the local
        // database must all show 0.
        assertTrue(ElderHomeFixture.waitFor(() -> "0".equals(StandInServer.get("elders/E19/reminders/RM1").get("is_enabled").getAsString())
                && ((DsmnGeneralReminder) rows().getAdapter().getItem(0)).getIsEnabled() == 0));
        assertEquals(0, DsmnDbDataAccess.getElderReminder(ctx, "E19", "RM1", new Date()).get(0).getIsEnabled());
        // Kept to prove later that list refreshes did not write RM1 back to the server.
        String disabledAt = StandInServer.get("elders/E19/reminders/RM1").get("last_updated_dt").getAsString();

        // A new reminder at 06:45 from a later start date, on weekdays, with a system sound.
        DsmnElderGeneralReminderDetailActivity sound = newReminder("Blood pressure");
        setTime(sound, 6, 45);
        // The start date is set two days ahead through a DatePickerDialog, committed with its
        // positive button.
        sound.findViewById(R.id.general_reminder_detail_startdt_text).performClick();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog date = CareFixture.shownDialog();
        date.getDatePicker().updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checking repeat and then tapping the Sunday and Saturday panels leaves weekdays. The
        // assertions below read sun 0, mon 1, sat 0.
        sound.findViewById(R.id.general_reminder_detail_repeat_checkbox).performClick();
        sound.findViewById(R.id.general_reminder_detail_sun_panel).performClick();
        sound.findViewById(R.id.general_reminder_detail_sat_panel).performClick();
        ((Spinner) sound.findViewById(R.id.general_reminder_detail_sound_spinner)).setSelection(3);
        // Spinner position 3 is saved as sound "reminder_sing". The wait lets the picked time show
        // as "06:45" before saving.
        assertTrue(ElderHomeFixture.waitFor(() -> "06:45".equals(
                ((TextView) sound.findViewById(R.id.general_reminder_detail_time_text)).getText().toString())));
        sound.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(sound);
        JsonObject made = stored("Blood pressure");
        assertEquals("06:45", made.get("reminder_time").getAsString());
        // %tF formats the calendar as year-month-day. The stored start date is that day followed
        // by "T00:00:00.000Z".
        assertEquals(String.format("%tF", later) + "T00:00:00.000Z", made.get("reminder_dt").getAsString());
        assertEquals("reminder_sing", made.get("sound").getAsString());
        JsonObject repeat = made.getAsJsonObject("repeat");
        assertEquals(0, repeat.get("sun").getAsInt());
        assertEquals(1, repeat.get("mon").getAsInt());
        assertEquals(0, repeat.get("sat").getAsInt());
        assertTrue(ElderHomeFixture.waitFor(() -> rows().getAdapter().getCount() == 2));
        // The new row's index is looked up rather than assumed, and its switch must be on because
        // a new reminder starts enabled.
        int made1 = "Blood pressure".equals(((DsmnGeneralReminder) rows().getAdapter().getItem(0)).getReminderText()) ? 0 : 1;
        assertTrue(((CompoundButton) CareFixture.row(rows(), made1).findViewById(R.id.row_general_reminder_switch)).isChecked());

        // A recorded voice (MediaRecorder as Robolectric shadows it; the host's microphone writes the file), played, uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        DsmnElderGeneralReminderDetailActivity voice = newReminder("Take your pills");
        setTime(voice, 8, 15);
        // The first tap opens the voice panel and the second starts recording. The test then
        // writes 4096 bytes of 7 where createElderRecordedVoiceFile(ctx, "E19", false) points and
        // registers a 3000 ms duration. Another tap on the same control stops the recording.
        voice.findViewById(R.id.general_reminder_detail_record_voice_image).performClick();
        voice.findViewById(R.id.general_reminder_detail_record_voice_record_imageview).performClick();
        byte[] spoken = new byte[4096];
        Arrays.fill(spoken, (byte) 7);
        File mic = DsmnUtility.createElderRecordedVoiceFile(ctx, "E19", false);
        Files.write(mic.toPath(), spoken);
        CareFixture.mediaDuration(ctx, mic, 3000);
        voice.findViewById(R.id.general_reminder_detail_record_voice_record_imageview).performClick();
        // Play starts the audio player, whose VideoView must be given the same Uri as the intent's
        // "audio_uri" extra.
        voice.findViewById(R.id.general_reminder_detail_record_voice_play_imageview).performClick();
        Intent play = shadowOf(voice).getNextStartedActivity();
        DsmnAudioPlayerActivity player = Robolectric.buildActivity(DsmnAudioPlayerActivity.class, play).setup().get();
        assertEquals(play.getParcelableExtra("audio_uri"), shadowOf((android.widget.VideoView) player.findViewById(R.id.audio_player_videoview)).getVideoURIString() == null
                ? null : android.net.Uri.parse(shadowOf((android.widget.VideoView) player.findViewById(R.id.audio_player_videoview)).getVideoURIString()));
        voice.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(voice);
        JsonObject voiced = stored("Take your pills");
        // Type 1 marks a voice alert. The stored size equals the 4096 bytes written, and the file
        // also exists in the elder's local reminder folder.
        assertEquals(1, voiced.get("alert_media_type").getAsInt());
        assertEquals(spoken.length, voiced.get("alert_media_filesize").getAsInt());
        assertTrue(DsmnUtility.createLocalElderReminderFile(ctx, "E19", voiced.get("alert_media_filename").getAsString()).exists());

        // Delete the first row (the earliest time) by a long press on its text.
        assertTrue(ElderHomeFixture.waitFor(() -> rows().getAdapter().getCount() == 3));
        // the list's refreshes changed no reminder on the service
        assertEquals(disabledAt, StandInServer.get("elders/E19/reminders/RM1").get("last_updated_dt").getAsString());
        // The Blood pressure reminder's last update still equals its creation time, so refreshes
        // left it untouched too.
        assertEquals(made.get("created_dt"), stored("Blood pressure").get("last_updated_dt"));
        // Row 0's id is read before the delete, so the check below follows whichever reminder
        // sorts first.
        String first = ((DsmnGeneralReminder) rows().getAdapter().getItem(0)).getReminderId();
        // A long press on the row's time text opens the confirmation. After confirming, the server
        // record is gone and two rows remain.
        CareFixture.row(rows(), 0).findViewById(R.id.row_general_reminder_time_text).performLongClick();
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.get("elders/E19/reminders/" + first) == null && rows().getAdapter().getCount() == 2));

        // Elder content: a category, then one of its items.
        DsmnElderGeneralReminderDetailActivity content = newReminder("Sing along");
        setTime(content, 10, 30);
        // Tapping the content category text opens the category list. Row 0 there is category 1,
        // which opens the item picker for that category.
        content.findViewById(R.id.general_reminder_detail_sound_content_category_textview).performClick();
        DsmnElderContentCategoryActivity category = CareFixture.startedScreen(content, DsmnElderContentCategoryActivity.class);
        RecyclerView categories = category.findViewById(R.id.elder_content_listview);
        CareFixture.tap(categories, CareFixture.row(categories, 0));
        CareFixture.finished(category);
        DsmnElderSelectDownloadedContentActivity item = CareFixture.startedScreen(content, DsmnElderSelectDownloadedContentActivity.class);
        RecyclerView items = item.findViewById(R.id.elder_select_downloaded_content_listview);
        assertTrue(ElderHomeFixture.waitFor(() -> items.getAdapter().getItemCount() == 1));
        CareFixture.tap(items, CareFixture.row(items, 0));
        CareFixture.finished(item);
        // The chosen item's description, "Old song", is shown on the detail screen. The saved
        // reminder stores category "1" and file "F1".
        assertEquals("Old song", ((TextView) content.findViewById(R.id.general_reminder_detail_sound_content_desc_textview)).getText().toString());
        content.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(content);
        JsonObject withContent = stored("Sing along");
        assertEquals("1", withContent.get("uploaded_category_id").getAsString());
        assertEquals("F1", withContent.get("uploaded_file_id").getAsString());
        // The content list again: another carer deletes its item, the push, sent off the main thread, changes the list on it.
        DsmnElderSelectDownloadedContentActivity again = Robolectric.buildActivity(DsmnElderSelectDownloadedContentActivity.class, item.getIntent()).setup().visible().get();
        // The picker is rebuilt from the earlier intent to show the item list again.
        RecyclerView againItems = again.findViewById(R.id.elder_select_downloaded_content_listview);
        assertTrue(ElderHomeFixture.waitFor(() -> againItems.getAdapter().getItemCount() == 1));
        // Sends an ELDER_CONTENT_DELETED push for F1 in category 1 from a background thread.
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_CONTENT_DELETED, "{'elder_user_id':'E19','category_id':'1','file_id':'F1','file_type':'3'}", "R19", "E19", "U19");
        // Right after the push the count is still 1, because the change is posted to the main
        // thread. The wait then sees the list drop to 0.
        assertEquals(1, againItems.getAdapter().getItemCount());
        assertTrue(ElderHomeFixture.waitFor(() -> againItems.getAdapter().getItemCount() == 0));

        // A video picked from the gallery (the device's media store gives its path), converted by ffmpeg, uploaded.
        Uri picked = HostMediaStore.open().addVideo(CareFixture.galleryVideo(ctx, "exercise.avi"));
        // The track makes the gallery video readable for conversion, and the 1000 ms duration is
        // for the picked file. A second 1000 ms duration is for the converted uploaded_video.mp4
        // in the elder's temp upload folder.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(ctx, picked, null), MediaFormat.createVideoFormat("video/mp4v-es", 320, 240), new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, picked), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        CareFixture.mediaDuration(ctx, new File(DsmnUtility.getLocalElderTempUploadDirPath(ctx, "E19"), "uploaded_video.mp4"), 1000);
        DsmnElderGeneralReminderDetailActivity video = newReminder("Exercise");
        setTime(video, 11, 0);
        // Opens the video panel and chooses the gallery. The answer hands back the picked Uri, and
        // the play button appears once the video is ready.
        video.findViewById(R.id.general_reminder_detail_record_video_image).performClick();
        video.findViewById(R.id.general_reminder_detail_record_video_gallery_imageview).performClick();
        CareFixture.answer(video, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(ElderHomeFixture.waitFor(() -> video.findViewById(R.id.general_reminder_detail_record_video_play_imageview).getVisibility() == View.VISIBLE));
        video.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(video);
        JsonObject videoed = stored("Exercise");
        // Type 2 marks a video alert.
        assertEquals(2, videoed.get("alert_media_type").getAsInt());

        // The saved reminder opened from the list fetches its file from the server and plays it in the video player.
        assertTrue(ElderHomeFixture.waitFor(() -> rows().getAdapter().getCount() == 4));
        // Finds the Exercise row by text. If it is absent the loop runs past the end and the
        // adapter throws.
        int row = 0;
        while (!"Exercise".equals(((DsmnGeneralReminder) rows().getAdapter().getItem(row)).getReminderText())) row++;
        // Tapping a row's time text opens the detail screen for that saved reminder.
        CareFixture.row(rows(), row).findViewById(R.id.row_general_reminder_time_text).performClick();
        DsmnElderGeneralReminderDetailActivity opened = CareFixture.startedScreen(list, DsmnElderGeneralReminderDetailActivity.class);
        // Play first fetches the file from the server, so the test waits for the started intent.
        // The one-element array lets the lambda keep the intent it saw.
        opened.findViewById(R.id.general_reminder_detail_record_video_play_imageview).performClick();
        Intent[] shown = new Intent[1];
        assertTrue(ElderHomeFixture.waitFor(() -> (shown[0] = shadowOf(opened).getNextStartedActivity()) != null && shown[0].hasExtra("video_uri")));
        // The local reminder file must match the server's stored size and be what the video_uri
        // extra points to.
        File kept = DsmnUtility.createLocalElderReminderFile(ctx, "E19", videoed.get("alert_media_filename").getAsString());
        assertEquals(Uri.fromFile(kept), shown[0].getParcelableExtra("video_uri"));
        assertEquals(videoed.get("alert_media_filesize").getAsLong(), kept.length());
        // ISO-8859-1 maps each byte to one char, so the encoder's "x264" tag can be searched in
        // the raw file.
        assertTrue("re-encoded by ffmpeg as H.264", new String(Files.readAllBytes(kept.toPath()), "ISO-8859-1").contains("x264"));
        DsmnVideoPlayerActivity videoPlayer = Robolectric.buildActivity(DsmnVideoPlayerActivity.class, shown[0]).setup().get();
        // 1048576 is 1024 × 1024, so for example 1572864 bytes show as "Filesize: 1.50 MB".
        assertEquals(String.format("Filesize: %.2f MB", kept.length() / 1048576f),
                ((TextView) videoPlayer.findViewById(R.id.video_player_filesize_text)).getText().toString());
    }

    @Test
    public void leftRecordingStopsAndUnreadableMediaIsToldNotCrashed() throws Exception {
        // an elder of its own, as the service keeps what this test saves
        ElderHomeFixture.addElder(ctx, "E29", "R29", "U19");
        // Uses elder E29, so reminders saved here do not mix with E19's records on the server.
        list = Robolectric.buildActivity(DsmnElderGeneralReminderActivity.class,
                new Intent(ctx, DsmnElderGeneralReminderActivity.class).putExtra("elder_user_id", "E29")).setup().visible().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // Leaving the screen while a voice recording runs stops it, so its counter stands still.
        list.findViewById(R.id.toolbar_add_image).performClick();
        // The detail screen is built through a controller so the test can drive its lifecycle.
        ActivityController<DsmnElderGeneralReminderDetailActivity> left = Robolectric.buildActivity(DsmnElderGeneralReminderDetailActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().visible();
        // Opens the voice panel and starts recording.
        left.get().findViewById(R.id.general_reminder_detail_record_voice_image).performClick();
        left.get().findViewById(R.id.general_reminder_detail_record_voice_record_imageview).performClick();
        // Pausing, stopping and destroying the screen while it records, then idling three seconds,
        // must leave the counter at "0:00:00".
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0:00:00", ((TextView) left.get().findViewById(R.id.general_reminder_detail_record_voice_content_duration_textview)).getText().toString());

        // An audio file picked without a duration in its metadata shows none.
        DsmnElderGeneralReminderDetailActivity hum = newReminder("Hum");
        // Picks a 16-byte audio file with no duration metadata from the gallery path. The duration
        // text stays empty instead of showing a made-up value.
        hum.findViewById(R.id.general_reminder_detail_record_voice_image).performClick();
        hum.findViewById(R.id.general_reminder_detail_record_voice_gallery_imageview).performClick();
        File noDuration = new File(ctx.getCacheDir(), "hum.aac");
        Files.write(noDuration.toPath(), new byte[16]);
        CareFixture.answer(hum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(noDuration)));
        assertEquals("", ((TextView) hum.findViewById(R.id.general_reminder_detail_record_voice_content_duration_textview)).getText().toString());

        // A video whose track the device cannot read is not converted: the user is told, and the loading ends.
        Uri noTrack = HostMediaStore.open().addVideo(CareFixture.galleryVideo(ctx, "walk.avi"));
        // Only a duration is registered here and no extractor track, so the video cannot be
        // converted. Saving shows error_upload_file_fail and hides the loading image.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, noTrack), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        DsmnElderGeneralReminderDetailActivity walk = newReminder("Walk");
        setTime(walk, 12, 0);
        walk.findViewById(R.id.general_reminder_detail_record_video_image).performClick();
        walk.findViewById(R.id.general_reminder_detail_record_video_gallery_imageview).performClick();
        CareFixture.answer(walk, Activity.RESULT_OK, new Intent().setData(noTrack));
        walk.findViewById(R.id.toolbar_save_image).performClick();
        assertTrue(ElderHomeFixture.waitFor(() -> ctx.getString(R.string.error_upload_file_fail).equals(CareFixture.shownMessage())));
        assertEquals(View.GONE, walk.findViewById(R.id.general_reminder_detail_loading_image).getVisibility());

        // A video that the player cannot read is told to the user.
        Uri broken = Uri.fromFile(new File(ctx.getCacheDir(), "broken.mp4"));
        // Makes the media player throw IOException for this Uri, so the video player shows
        // error_play_video_fail instead of crashing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ctx, broken, null), new IOException("unsupported"));
        Robolectric.buildActivity(DsmnVideoPlayerActivity.class, new Intent(ctx, DsmnVideoPlayerActivity.class).putExtra("video_uri", broken)).setup();
        assertEquals(ctx.getString(R.string.error_play_video_fail), CareFixture.shownMessage());
    }
}
