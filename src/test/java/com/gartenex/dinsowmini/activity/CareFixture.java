package com.gartenex.dinsowmini.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/** Host hand-offs of the care job tests: picked pictures, the crop screen's result, long presses, the shown message. */
final class CareFixture {
    private CareFixture() {}

    /** Picasso's context; the service helper sends nothing unless the active network offers internet access. */
    static void online(Context ctx) {
        try {
            // Picasso takes its context from its manifest provider, which the test app lacks.
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(ctx).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this sandbox
        }
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** A small JPEG as the gallery or camera would give it. */
    static File picture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A video file as the gallery holds it, made by the machine's ffmpeg. */
    static File galleryVideo(Context ctx, String name) throws Exception {
        File file = new File(new File(ctx.getFilesDir(), "gallery"), name);
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-c:v", "mpeg4", file.getPath()).redirectErrorStream(true).redirectOutput(new File(ctx.getCacheDir(), "ffmpeg.log")).start();
        if (ffmpeg.waitFor() != 0) throw new AssertionError("ffmpeg failed");
        return file;
    }

    /** The host's media framework: the duration it reports for a file, by its app-provider Uri and its file Uri. */
    static void mediaDuration(Context ctx, File file, long millis) {
        for (Uri uri : new Uri[] {androidx.core.content.FileProvider.getUriForFile(ctx, "com.gartenex.dinsowmini.provider", file), Uri.fromFile(file)}) {
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                    org.robolectric.shadows.util.DataSource.toDataSource(ctx, uri),
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        }
    }

    /** Photo popup → "select photo" → gallery pick → the crop screen's result, as the host hands them back. */
    static void pickAndCropPhoto(Activity activity, View photoView, File picked) throws Exception {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the instrumentation's list also holds the starts that led here
        }
        photoView.performClick();
        answer(activity, R.id.profile_image_popup_menu_select_photo, null);
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Uri target = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra("target_filepath");
        picture(new File(target.getPath()).getParentFile(), new File(target.getPath()).getName(), 0xff3366cc);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("save_uri", target));
    }

    /** Hands back the result of the activity last started for a result, as the host would. */
    static Intent answer(Activity activity, int resultCode, Intent result) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        deliver(activity, started.requestCode, resultCode, result);
        return started.intent;
    }

    private static final Map<Activity, Object[]> OPENERS = new WeakHashMap<>();

    /** Runs the app's screen that the opener started last for a result. */
    static <T extends Activity> T startedScreen(Activity opener, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        T child = Robolectric.buildActivity(screen, started.intent).setup().visible().get();
        OPENERS.put(child, new Object[] {opener, started.requestCode});
        return child;
    }

    /** Once the screen has finished, hands its result to the screen that opened it. */
    static void finished(Activity child) throws Exception {
        if (!ElderHomeFixture.waitFor(child::isFinishing)) throw new AssertionError(child + " did not finish");
        Object[] opener = OPENERS.get(child);
        deliver((Activity) opener[0], (Integer) opener[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent result) throws Exception {
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(activity, requestCode, resultCode, result);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a list row, as RecyclerViewItemTouchListner's gesture detector sees it. */
    static void tap(View list, View row) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The row view at a position of a list, laid out on a phone-sized screen. */
    static View row(android.view.ViewGroup list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** A long press on a list row, as RecyclerViewItemTouchListner's gesture detector sees it. */
    static void longPress(View list, View row) {
        int[] at = {row.getLeft() + 5, row.getTop() + 5};
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /** The dialog last shown, once the looper has run the fragment transaction that shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shownDialog() {
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest shown dialog. */
    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The text of the app's OK popup last shown, or null. */
    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.popup_only_ok_message_text);
        return text == null ? null : text.getText().toString();
    }
}
