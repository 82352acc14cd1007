/*
 * Robolectric tests of a category's content screen for elder E21. Before each test the app goes
 * online, user U21 signs in and elder E21 is added with R21 under U21; after each test the
 * database is closed. Helpers open category "1" titled "Food", write system settings, walk the
 * upload menu to a preview screen, and save a preview until its progress dialog can be closed. The
 * first test uploads two images, a video, an audio file and a YouTube link, checks them on the
 * server and in the list, deletes the link and edits the category's search keyword. The second
 * shows a video over the configured size limit being refused.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.elder.content.EditContentSearchKeywordActivity;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.HostMediaStore;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A category's content: images, a video, an audio file and a YouTube link uploaded, one deleted, the keyword set; video size limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnElderDownloadedContentActivityTest {
    /**
     * The application context that the fixtures, intents and FileProvider calls share.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The server collection that StandInServer.list reads to see what the category screen uploaded
     * for E21.
     */
    private final String uploads = "elders/E21/upload";

    @Before
    public void setUp() throws Exception {
        // The order matters: the fixtures set up connectivity, then the signed-in user, then the
        // elder that every screen's "elder_user_id" extra names.
        CareFixture.online(ctx);
        ElderHomeFixture.signIn(ctx, "U21");
        ElderHomeFixture.addElder(ctx, "E21", "R21", "U21");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test so the next test's fixtures can open the database again.
        ElderHomeFixture.closeDatabase(ctx);
    }

    /** The content tab's start of a category. */
    private DsmnElderDownloadedContentActivity openCategory() {
        // setup().visible() runs the activity through its lifecycle and attaches its window, so
        // clicks and RecyclerView layout work. The "category_title" extra is the "Food" that the
        // image preview's toolbar later shows.
        return Robolectric.buildActivity(DsmnElderDownloadedContentActivity.class, new Intent(ctx, DsmnElderDownloadedContentActivity.class)
                .putExtra("elder_user_id", "E21").putExtra("category_id", "1").putExtra("category_title", "Food")).setup().visible().get();
    }

    /** A system setting as the configuration sync stores it. */
    private void config(String key, String value) {
        ContentValues row = new ContentValues();
        row.put(DsmnDbHelper.DSMN_SYSTEM_CONFIG_COL_CONFIG_KEY, key);
        row.put(DsmnDbHelper.DSMN_SYSTEM_CONFIG_COL_CONFIG_VALUE, value);
        // Writes straight into the system config table, as a configuration sync would. Both tests
        // call this before openCategory, so the setting is already stored when the screen and its
        // previews start.
        DsmnDbHelper.getInstance(ctx).getWritableDatabase().insert(DsmnDbHelper.DSMN_SYSTEM_CONFIG, null, row);
    }

    /** The upload menu's choice, then the host's answer to what it started; returns the preview screen it opens. */
    private <T extends Activity> T upload(Activity screen, int choice, Intent hostAnswer, Class<T> preview) throws Exception {
        // The add button opens the upload menu. The first answer returns the menu's result, with
        // the chosen item's id as the result code and no data. The second answer is the host
        // picker's RESULT_OK with the picked Uri.
        screen.findViewById(R.id.toolbar_add_image).performClick();
        CareFixture.answer(screen, choice, null);
        CareFixture.answer(screen, Activity.RESULT_OK, hostAnswer);
        // The category screen must then have started the expected preview class. The preview is
        // built from that exact intent so it receives the picked media.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(preview.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(preview, next).setup().visible().get();
    }

    /** Save on a preview, then the upload dialog's close once it has uploaded everything. */
    private void send(Activity preview) throws Exception {
        // Save starts the upload. The dialog's close text becomes visible only after the upload
        // ends, so clicking it earlier would find nothing to close.
        preview.findViewById(R.id.toolbar_save_image).performClick();
        assertTrue(ElderHomeFixture.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.upload_progress_close_text) != null
                    && dialog.findViewById(R.id.upload_progress_close_text).getVisibility() == View.VISIBLE;
        }));
        CareFixture.clickInDialog(R.id.upload_progress_close_text);
        // Closing the dialog finishes the preview. Waiting for that keeps the next upload from
        // starting while this preview is still open.
        assertTrue(ElderHomeFixture.waitFor(preview::isFinishing));
    }

    @Test
    public void uploadImagesVideoAudioAndLinkThenDeleteOneAndSetTheKeyword() throws Exception {
        // Requests a 32x24 upload dimension, so the thumbnail checked further down must be at most
        // 32 pixels wide.
        config("DSMN_UPLOAD_IMAGE_DIMENSION", "32x24");
        DsmnElderDownloadedContentActivity screen = openCategory();
        RecyclerView list = screen.findViewById(R.id.elder_downloaded_content_listview);
        // A new category has no content, so its no-data panel shows before anything is uploaded.
        assertTrue(ElderHomeFixture.waitFor(() -> screen.findViewById(R.id.view_no_data_panel).getVisibility() == View.VISIBLE));

        // Two images picked in the selection screen's grid from the device's gallery (newest first); its result opens their preview.
        File dir = ctx.getCacheDir();
        // Soup is added after rice, so it is the newest. The grid lists newest first, which is why
        // the selected list below is [soup, rice].
        HostMediaStore gallery = HostMediaStore.open();
        Uri riceImage = gallery.addImage(CareFixture.picture(dir, "rice.jpg", 0xff33cc33));
        Uri soupImage = gallery.addImage(CareFixture.picture(dir, "soup.jpg", 0xffcc3333));
        screen.findViewById(R.id.toolbar_add_image).performClick();
        DsmnUploadPopupMenuActivity menu = CareFixture.startedScreen(screen, DsmnUploadPopupMenuActivity.class);
        menu.findViewById(R.id.upload_popup_menu_select_images).performClick();
        CareFixture.finished(menu);
        DsmnSelectImagesActivity select = CareFixture.startedScreen(screen, DsmnSelectImagesActivity.class);
        GridView grid = select.findViewById(R.id.select_images_gridview);
        // The grid fills asynchronously from the media store, so the test waits for both cells
        // before checking their boxes.
        assertTrue(ElderHomeFixture.waitFor(() -> grid.getChildCount() == 2));
        for (int i = 0; i < 2; i++) grid.getChildAt(i).findViewById(R.id.gallery_checkbox).performClick();
        select.findViewById(R.id.gallery_main_send_button).performClick();
        CareFixture.finished(select);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The selection screen finishes and the category screen forwards the picked Uris, newest
        // first, to the image preview.
        assertEquals(Arrays.asList(soupImage, riceImage), next.getParcelableArrayListExtra("selected_image_list"));
        DsmnPreviewImagesActivity images = Robolectric.buildActivity(DsmnPreviewImagesActivity.class, next).setup().visible().get();
        RecyclerView rows = images.findViewById(R.id.preview_images_listview);
        // Waits until both rows are bound. Row 0 holds the soup image and row 1 the rice image, so
        // they are named "Soup" and "Rice".
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getChildCount() == 2 && rows.getChildAt(0).findViewById(R.id.row_preview_image_name_text) != null));
        assertEquals("Food", ((android.widget.TextView) images.findViewById(R.id.toolbar_title_textview)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.row_preview_image_name_text)).setText("Soup");
        ((EditText) rows.getChildAt(1).findViewById(R.id.row_preview_image_name_text)).setText("Rice");
        send(images);

        // A video from the gallery, converted by ffmpeg; an audio file; a YouTube link.
        // The gallery hands back a content Uri; the device's media extractor reads the video's track.
        Uri walk = FileProvider.getUriForFile(ctx, "com.gartenex.dinsowmini.provider", CareFixture.galleryVideo(ctx, "walk.avi"));
        // Registers a 320x240 MPEG-4 video track for the data source the app opens from this
        // content Uri, so the media extractor finds a readable track. The reminder test shows that
        // without one the video is not converted.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(ctx, walk, null), MediaFormat.createVideoFormat("video/mp4v-es", 320, 240), new byte[0]);
        DsmnPreviewVideoActivity video = upload(screen, R.id.upload_popup_menu_select_video, new Intent().setData(walk), DsmnPreviewVideoActivity.class);
        ((EditText) video.findViewById(R.id.preview_video_name_text)).setText("Walk");
        send(video);
        // A 4096-byte file of zeros serves as the audio file, passed as a plain file Uri rather
        // than through the provider.
        File song = new File(dir, "song.mp3");
        java.nio.file.Files.write(song.toPath(), new byte[4096]);
        DsmnPreviewAudioActivity audio = upload(screen, R.id.upload_popup_menu_select_audio, new Intent().setData(Uri.fromFile(song)), DsmnPreviewAudioActivity.class);
        ((EditText) audio.findViewById(R.id.preview_audio_name_text)).setText("Song");
        send(audio);
        // The YouTube choice opens a dialog on the category screen instead of a host picker or a
        // preview, so only the menu answer is needed.
        screen.findViewById(R.id.toolbar_add_image).performClick();
        CareFixture.answer(screen, R.id.upload_popup_menu_select_youtube_link, null);
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.popup_youtube_link_url_text)).setText("https://www.youtube.com/watch?v=abc123");
        ((EditText) link.findViewById(R.id.popup_youtube_link_desc_text)).setText("Cooking show");
        link.findViewById(R.id.popup_youtube_link_ok_button).performClick();

        // Both the adapter and the server must reach five items. Either one alone could still be
        // waiting on the last upload.
        assertTrue(ElderHomeFixture.waitFor(() -> list.getAdapter().getItemCount() == 5 && StandInServer.list(uploads).size() == 5));
        List<String> kinds = new ArrayList<>();
        for (JsonObject file : StandInServer.list(uploads)) kinds.add(file.get("file_type").getAsString() + ":" + file.get("file_desc").getAsString());
        // The server keeps upload order. File types are 1 for images, 2 for the video, 3 for the
        // audio and 4 for the link, each with the description typed on its preview or dialog.
        assertEquals(Arrays.asList("1:Soup", "1:Rice", "2:Walk", "3:Song", "4:Cooking show"), kinds);
        JsonObject soup = StandInServer.list(uploads).get(0);
        // The local thumbnail name comes from the Soup record's file_id and fullsize_filename.
        File thumbnail = new File(DsmnUtility.getLocalElderContentDirPath(ctx, "E21"),
                DsmnUtility.createUniqueThumbnailFilename(soup.get("file_id").getAsString(), soup.get("fullsize_filename").getAsString()));
        assertTrue(ElderHomeFixture.waitFor(thumbnail::exists));
        // inJustDecodeBounds reads only the header, filling outWidth without decoding pixels.
        // Width must be positive and at most the 32 from the configured "32x24".
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbnail.getPath(), bounds);
        assertTrue("resized to the system's dimension: " + bounds.outWidth, bounds.outWidth > 0 && bounds.outWidth <= 32);

        // Delete the newest item (the link) by a long press and confirm.
        ElderHomeFixture.waitFor(() -> list.getChildCount() == 5);
        // Row 0 is the newest item, the link. A long press asks for confirmation, and the positive
        // button deletes it.
        CareFixture.longPress(list, list.getChildAt(0));
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertTrue(ElderHomeFixture.waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(4, StandInServer.list(uploads).size());
        // The four records left on the server hold no type-4 record, so the deleted item was the
        // link.
        for (JsonObject file : StandInServer.list(uploads)) assertFalse(file.get("file_type").getAsString().equals("4"));

        // The category's search keyword (the backend keeps one per category): changed, then read back.
        StandInServer.seed("elders/E21/youtube/1", ElderHomeFixture.json("{'category_id':'1','search_keyword':'cooking'}"));
        screen.findViewById(R.id.toolbar_setting_image).performClick();
        // The intent is kept so a second editor can be built from it after saving.
        Intent keywordIntent = shadowOf(screen).getNextStartedActivity();
        EditContentSearchKeywordActivity editor = Robolectric.buildActivity(EditContentSearchKeywordActivity.class, keywordIntent).setup().get();
        EditText editorText = editor.findViewById(R.id.content_search_keyword_edittext);
        assertTrue(ElderHomeFixture.waitFor(() -> "cooking".equals(editorText.getText().toString())));
        editorText.setText("thai cooking");
        editor.findViewById(R.id.toolbar_save_image).performClick();
        assertTrue(ElderHomeFixture.waitFor(editor::isFinishing));
        assertEquals("thai cooking", StandInServer.get("elders/E21/youtube/1").get("search_keyword").getAsString());
        // A fresh editor from the same intent must load "thai cooking", so the saved value came
        // back from the server rather than staying in the first editor.
        EditContentSearchKeywordActivity reread = Robolectric.buildActivity(EditContentSearchKeywordActivity.class, keywordIntent).setup().get();
        EditText rereadText = reread.findViewById(R.id.content_search_keyword_edittext);
        assertTrue(ElderHomeFixture.waitFor(() -> "thai cooking".equals(rereadText.getText().toString())));
    }

    @Test
    public void videoOverTheSystemSizeLimitIsRefused() throws Exception {
        // Sets a video size limit of 1024 that long.avi exceeds.
        config("DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE", "1024");
        // Counts server records first, because the refusal must upload nothing.
        int stored = StandInServer.list(uploads).size();
        DsmnElderDownloadedContentActivity screen = openCategory();
        DsmnPreviewVideoActivity video = upload(screen, R.id.upload_popup_menu_select_video, new Intent().setData(Uri.fromFile(CareFixture.galleryVideo(ctx, "long.avi"))), DsmnPreviewVideoActivity.class);
        video.findViewById(R.id.toolbar_save_image).performClick();
        // Saving shows the too-large message. The preview stays open and the server count is
        // unchanged.
        assertEquals(ctx.getString(R.string.error_video_file_too_large), CareFixture.shownMessage());
        assertFalse(video.isFinishing());
        assertEquals(stored, StandInServer.list(uploads).size());
    }
}
