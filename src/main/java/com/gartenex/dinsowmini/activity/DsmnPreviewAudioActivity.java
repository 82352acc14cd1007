/*
 * Previews an audio file given by uri and uploads it with a typed description. onCreate reads the
 * intent extras, plays the audio in a VideoView with a MediaController, shows embedded album art
 * or a default icon plus the title tag, and prints the file size in megabytes. Tapping the toolbar
 * save image runs uploadAudio, which lazily loads the server, user and size limit, measures the
 * file again and, if it fits, shows a DsmnUploadProgressActivity dialog. The loading flag blocks
 * repeat taps until that dialog is dismissed, and onDismiss finishes the activity only if
 * onAllFilesUploaded ran first.
 */
package com.gartenex.dinsowmini.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.upload.DsmnUploadFileInfo;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DsmnPreviewAudioActivity extends AppCompatActivity
    implements DsmnUploadProgressListener, DialogInterface.OnDismissListener {
    private static final String CLASSNAME = "DsmnPreviewAudioActivity";

    // Bundle keys
    public static final String BUNDLE_KEY_AUDIO_URI          = "audio_uri";
    public static final String BUNDLE_KEY_ELDER_USER_ID      = "elder_user_id";
    public static final String BUNDLE_KEY_CATEGORY_ID        = "category_id";
    public static final String BUNDLE_KEY_CATEGORY_TITLE     = "category_title";

    // Media controller and video view
    private MediaController mediaControls;
    private VideoView videoView;

    // Bundle data
    private Bundle bundle;
    /**
     * Upload size limit in bytes; 0 means not loaded yet, so uploadAudio queries the system config
     * on the first tap and reuses the value afterwards, while a configured value of 0 would be
     * queried again on every tap.
     */
    private long maxVideoFileSize = 0;
    private String elderUserId = "";
    private String categoryId = "";
    /**
     * Server and user are loaded on the first upload attempt and kept for later taps; whichever
     * lookup threw stays null and is tried again next time.
     */
    private DsmnServer server;
    private DsmnElder elder;
    private DsmnUser user;

    // Interface variables
    private boolean loading = false;
    /**
     * loading blocks a second uploadAudio while the dialog is open; uploadComplete is set by
     * onAllFilesUploaded and read in onDismiss, so finishing waits until the dialog closes.
     */
    private boolean uploadComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_audio);

        String _FUNCTION_CODE = "onCreate";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Get bundle data
        bundle = getIntent().getExtras();
        // The bundle is kept in a field so uploadAudio can read the audio uri again when the user
        // taps save.
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        categoryId = bundle.getString(BUNDLE_KEY_CATEGORY_ID);
        Uri audioUri = bundle.getParcelable(BUNDLE_KEY_AUDIO_URI);

        // Set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Display toolbar title
            TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
            // The title and the save image are wired only inside this block, so without a support
            // action bar no upload can be started from this screen.
            tv.setText(bundle.getString(BUNDLE_KEY_CATEGORY_TITLE));

            ImageView imageView = (ImageView) toolbar.findViewById(R.id.toolbar_save_image);
            imageView.setOnClickListener(v -> {
                uploadAudio();
            });
        }

        // Handle screen touch
        View screen = findViewById(android.R.id.content);
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On screen touch, hide soft keyboard
                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnPreviewAudioActivity.this);
                // Returning false leaves the touch unconsumed, so the views underneath still
                // receive it after the keyboard is hidden.
                return false;
            }
        });

        // Set up the media controller widget and attach it to the VideoView
        mediaControls = new MediaController(this);
        videoView = (VideoView) this.findViewById(R.id.preview_audio_videoview);
        // A VideoView plays the audio uri; the MediaController is attached only once the player is
        // prepared, in the listener further down.
        videoView.setVideoURI(audioUri);

        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        // The retriever reads tags and album art from the same uri and is released in the finally
        // block once those reads are done.
        metadata.setDataSource(this, audioUri);

        ImageView preview_image = (ImageView) findViewById(R.id.preview_audio_image);
        try {
            byte[] data = metadata.getEmbeddedPicture();

            // A missing or empty picture falls back to the bundled audio icon.
            if (data != null && data.length > 0) {
                // Show the embedded album art as preview
                Bitmap albumArt = BitmapFactory.decodeByteArray(data, 0, data.length);
                preview_image.setImageDrawable(new BitmapDrawable(this.getResources(), albumArt));
            } else {
                preview_image.setImageResource(R.drawable.ic_audio_300x300);
            }

            // Read album, artist and title; only the title is displayed
            String requiredAlbum = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String requiredArtist = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String requiredTitle = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            Logger.d(methodName + "album=" + requiredAlbum + ", artist=" + requiredArtist + ", title=" + requiredTitle);

            TextView titleView = (TextView)findViewById(R.id.preview_audio_title_text);

            // An absent or empty title tag leaves the title view with its layout text.
            if (requiredTitle != null && requiredTitle.length() > 0) {
                titleView.setText(requiredTitle);
            }
        } catch (Exception error) {
            Logger.e(methodName + "get media meta data fail.", error);
        } finally {
            try {
                metadata.release();
            } catch (Exception error) {
                Logger.e(methodName + "release media meta data fail.", error);
            }
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Attaching the controller here means the controls appear only once the media is
                // ready to play, and show() displays them straight away.
                videoView.requestFocus();
                videoView.setMediaController(mediaControls);
                mediaControls.setAnchorView(videoView);
                mediaControls.show();
            }
        });

        // Calculate size in MB
        try {
            long fileSize = 0;

            // Content uris are measured by getContentLength (descriptor size, else a full read);
            // any other scheme goes through a read-mode file descriptor. The scheme is lowercased
            // first, so "CONTENT" matches as well.
            if (audioUri.getScheme().toLowerCase().equals("content")) {
                fileSize = getContentLength(audioUri);
            } else {
                try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(audioUri, "r")) {
                    FileDescriptor fileDescriptor = fd.getFileDescriptor();
                    try (FileInputStream fileInputStream = new FileInputStream(fileDescriptor)) {
                        // available() on a fresh stream over the descriptor gives the bytes left
                        // to read, used as the size because nothing has been read yet; it returns
                        // an int.
                        fileSize = fileInputStream.available();
                    }
                }
            }

            Logger.d(methodName + "size in bytes=" + fileSize);

            // file size rounded to 2 decimal points
            String sizeInMb = String.format("%.2f", (fileSize / 1048576.0f));

            // Display file size
            TextView textView = (TextView)findViewById(R.id.preview_audio_filesize);
            // Dividing by 1048576 turns bytes into megabytes; e.g. 5767168 bytes gives "5.50"
            // (separator per the default locale), which replaces the {fileSize} placeholder in the
            // caption.
            String caption = getString(R.string.caption_filesize_in_mb).replace("{fileSize}", sizeInMb);
            textView.setText(caption);
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.e(methodName + "get file size of selected video file fail.", fileNotFoundException);
        } catch (IOException ioException) {
            Logger.e(methodName + "get file size of selected video file fail.", ioException);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the byte length of a uri. The descriptor's stat size is used when known; getStatSize
     * gives -1 otherwise, and then the whole stream is read and counted, e.g. a 20000-byte stream
     * as 8192 + 8192 + 3616. Failures to open surface to the caller as IOException.
     */
    private long getContentLength(Uri uri) throws IOException {
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r")) {
            long size = fd.getStatSize();
            if (size >= 0) { return size; }
        }
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            long size = 0;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) { size += read; }
            return size;
        }
    }

    private void uploadAudio() {
        // Do nothing while in loading status
        if (loading) { return; }

        String _FUNCTION_CODE = "uploadAudio";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        try {
            // Get necessary data for upload process
            if (server == null) {
                // The server lookup is keyed by the device's country code and timezone offset from
                // DsmnCountryInfo.
                DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
                server = DsmnDbDataAccess.getServer(this,
                        countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            }

            if (user == null) {
                user = DsmnDbDataAccess.getUser(this);
            }

            if (maxVideoFileSize == 0) {
                // Maximum video file size is configurable with default setting of 300mb
                try {
                    String configProperty = "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE";
                    DsmnSystemConfig systemConfig = DsmnDbDataAccess
                            .getSystemConfig(this, configProperty).getConfigList().get(0);
                    maxVideoFileSize = Long.parseLong(systemConfig.getConfigValue());
                } catch (DsmnException ex) {
                    // Use default value : 314572800bytes
                    maxVideoFileSize = 314572800;
                }
            }

            Logger.d(methodName + "max video file size=" + maxVideoFileSize);

            // Check file size. Display error if exceed max size
            long fileSize = 0;
            boolean userContinue = true;
            // The uri is read from the saved bundle again and measured afresh by the same rules as
            // onCreate, so the check uses the current size rather than the displayed caption.
            Uri audioUri = bundle.getParcelable(BUNDLE_KEY_AUDIO_URI);

            try {
                if (audioUri.getScheme().toLowerCase().equals("content")) {
                    fileSize = getContentLength(audioUri);
                } else {
                    try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(audioUri, "r")) {
                        FileDescriptor fileDescriptor = fd.getFileDescriptor();
                        try (FileInputStream fileInputStream = new FileInputStream(fileDescriptor)) {
                            fileSize = fileInputStream.available();
                        }
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                Logger.e(methodName + "get file size of selected video file fail.", fileNotFoundException);
                userContinue = false;
            } catch (IOException ioException) {
                Logger.e(methodName + "get file size of selected video file fail.", ioException);
                userContinue = false;
            }

            // If the file cannot be measured the tap only logs; loading was never set, so the user
            // can try again.
            if (!userContinue) { return; }

            try {
                // Check file size before process upload
                Logger.d(methodName + "video file size=" + fileSize);
                // The limit is inclusive: with the default 314572800, a file of exactly 314572800
                // bytes goes on to upload and one of 314572801 bytes shows the too-large error.
                if (fileSize <= maxVideoFileSize) {
                    // Load uploading information properties
                    ArrayList<DsmnUploadFileInfo> fileInfoList = new ArrayList<DsmnUploadFileInfo>();

                    DsmnUploadFileInfo fileInfo = new DsmnUploadFileInfo();
                    fileInfo.setFileUri(audioUri);
                    // The description is the trimmed text of the name field, so surrounding spaces
                    // are dropped and blank text gives an empty string.
                    fileInfo.setFileDesc(((EditText)findViewById(R.id.preview_audio_name_text)).getText().toString().trim());
                    // File type 3: audio
                    fileInfo.setFileType(3);

                    fileInfoList.add(fileInfo);

                    // Launch upload audio process. Close this activity if upload complete
                    uploadComplete = false;
                    // uploadComplete is reset and loading set before the dialog opens, so an
                    // earlier attempt's result cannot finish the activity and further taps are
                    // ignored until onDismiss.
                    loading = true;

                    // The dialog gets the upload endpoint, the user's id, type, name, profile
                    // image, external id and token type, the target elder and category, the file
                    // list, the ejabberd user and node, and the size limit.
                    DsmnUploadProgressActivity uploadDialog = new DsmnUploadProgressActivity(this, this,
                            server.getServiceServer(), user.getUserId(), user.getUserType(), user.getUserDetail().getName(),
                            user.getCurrentProfileImageUrl(), user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                            elderUserId, categoryId, fileInfoList, 0, 0,
                            user.getEjabberd().getEjbUserId(), server.getEjabberdServerNode(), maxVideoFileSize);
                    // This activity implements both the upload progress listener and the dismiss
                    // listener; registering it here is what lets onDismiss clear loading.
                    uploadDialog.setOnDismissListener(this);
                    uploadDialog.show();
                } else {
                    // Video file size exceed limit
                    loading = false;
                    DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_video_file_too_large), null);
                }
            } catch (Exception ex) {
                // Any runtime failure while building or showing the dialog resets loading so the
                // save tap works again.
                loading = false;
                Logger.e(methodName + "load audio file fail.", ex);
            }
        } catch (DsmnException ex) {
            // Raised by the server or user lookup; nothing is shown to the user, and any field
            // that did load stays cached for the next tap.
            loading = false;
            Logger.e(methodName + "upload audio file fail.", ex);
        }
    }

    @Override
    public void onFileUploaded(int position, String fileId) {
        String _FUNCTION_CODE = "onFileUploaded";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Per-file progress is only logged.
        Logger.d(methodName + "position=" + position + ", file-id=" + fileId);
    }

    @Override
    public void onAllFilesUploaded() {
        // Only records completion; the activity finishes later, in onDismiss.
        uploadComplete = true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Reset loading status
        loading = false;

        // If upload completed, close current activity and back to home screen
        if (uploadComplete) {
            // When the dialog closes before onAllFilesUploaded was called, the user stays on the
            // preview and, with loading cleared, can tap save again.
            finish();
        }
    }
}
