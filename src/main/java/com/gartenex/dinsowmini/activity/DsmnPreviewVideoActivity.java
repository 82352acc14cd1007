/*
 * Previews a picked video with playback controls, shows its size in megabytes, and uploads it when
 * the toolbar save icon is tapped. onCreate reads the video URI, elder user ID, category ID and
 * title from the intent extras. On first use, uploadVideo loads the server, the user and the size
 * limit from the local database, checks the file size and opens DsmnUploadProgressActivity with
 * one file. The loading flag blocks repeated taps until an error branch or the dialog's dismissal
 * clears it. onAllFilesUploaded sets uploadComplete so that onDismiss closes the screen only after
 * a finished upload.
 */
package com.gartenex.dinsowmini.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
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
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.upload.DsmnUploadFileInfo;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * To handle preview and upload of Video
 */
public class DsmnPreviewVideoActivity extends AppCompatActivity
        implements DsmnUploadProgressListener, DialogInterface.OnDismissListener {
    /**
     * Prefix passed to createFunctionName so that every log line names this class and the method.
     */
    private static final String CLASSNAME = "DsmnPreviewVideoActivity";

    /**
     * Represent file URI of an video file.
     */
    public static final String BUNDLE_KEY_VIDEO_URI = "video_uri";
    /**
     * Represent category ID of an video.
     */
    public static final String BUNDLE_KEY_CATEGORY_ID = "category_id";
    /**
     * Represent category title of an video.
     */
    public static final String BUNDLE_KEY_CATEGORY_TITLE = "category_title";
    /**
     * Represent elder user ID that the video will be assigned to.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";


    /**
     * Intent extras kept from onCreate; uploadVideo reads the video URI from here again instead of
     * holding it in a field.
     */
    private Bundle bundle;
    /**
     * Upload limit in bytes, where 0 means not yet loaded, so uploadVideo reads it from system
     * config on the first tap; a configured value of 0 would be read again on every tap.
     */
    private long maxVideoFileSize = 0;
    private String elderUserId = "";
    private String categoryId = "";
    /**
     * server and user start null and are fetched once by uploadVideo, then reused on later
     * retries.
     */
    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    /**
     * True from the start of uploadVideo until an error branch or onDismiss clears it, so taps on
     * save in between do nothing.
     */
    private boolean loading = false;
    /**
     * Reset before each new dialog and read in onDismiss to decide whether to finish.
     */
    private boolean uploadComplete = false;

    private MediaController mediaControls;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        String epName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");
        bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        categoryId = bundle.getString(BUNDLE_KEY_CATEGORY_ID);
        Uri videoUri = bundle.getParcelable(BUNDLE_KEY_VIDEO_URI); // get uri of video
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            TextView title = toolbar.findViewById(R.id.toolbar_title_textview);
            // The toolbar title shows the category title passed in the extras.
            title.setText(bundle.getString(BUNDLE_KEY_CATEGORY_TITLE));

            ImageView saveImage = toolbar.findViewById(R.id.toolbar_save_image);
            // The save icon starts the upload; it is wired only when an action bar exists.
            saveImage.setOnClickListener((View view) -> {
                uploadVideo();
            });
        }

        View content = findViewById(android.R.id.content);
        // hide the soft keyboard when the content is touched
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnPreviewVideoActivity.this);
                // Returning false leaves the touch unconsumed, so the views underneath still
                // receive it.
                return false;
            }
        });

        mediaControls = new MediaController(this); //show video player controller
        videoView = findViewById(R.id.preview_video_videoview);
        // preview the selected video
        videoView.setVideoURI(videoUri);

        // The controller is attached only once the player is prepared, and is then shown right
        // away over the video view.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.requestFocus();
                videoView.setMediaController(mediaControls); //associate the video player with the controller
                mediaControls.setAnchorView(videoView); //associate the controller with the video view
                mediaControls.show(); // show the video media controller
            }
        });

        // display file size of the video to be uploaded
        try {
            long fileSize = 0;
            // Content URIs take the size from the provider's SIZE column through
            // getContentFileSize; other schemes use the file descriptor's stat size.
            if (videoUri.getScheme().toLowerCase().equals("content")) {
                InputStream is = getContentResolver().openInputStream(videoUri);
                try {
                    fileSize = getContentFileSize(videoUri, is);
                } finally {
                    is.close();
                }
            } else {
                // getStatSize is negative when the size is unknown, and the stream's available()
                // count is used in that case.
                ParcelFileDescriptor parcelFD = getContentResolver().openFileDescriptor(videoUri, "r");
                // Closing the stream closes the descriptor too.
                try (FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(parcelFD)) {
                    long statSize = parcelFD.getStatSize();
                    fileSize = statSize >= 0 ? statSize : fis.available();
                }
            }
            Logger.d(epName + "size in bytes=" + fileSize);
            // file size is returned in bytes and convert in to mb and display it.
            String fileSizeInMB = String.format("%.2f", (float) fileSize / (1024.0f * 1024.0f));
            TextView fileSizeLabel = findViewById(R.id.preview_video_filesize);
            fileSizeLabel.setText(getString(R.string.caption_filesize_in_mb)
                    .replace("{fileSize}", fileSizeInMB));
        } catch (FileNotFoundException e) {
            // A failure here is only logged and leaves the size label as laid out; the size is
            // measured again when uploading.
            Logger.e(epName + "get file size of selected video file fail.", e);
        } catch (IOException e) {
            Logger.e(epName + "get file size of selected video file fail.", e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow in the toolbar behaves like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when no upload is in progress. It measures the file again the same way onCreate
     * does, because that result isn't stored, and a size equal to the limit is accepted.
     */
    private void uploadVideo() {
        if (!loading) {
            loading = true;
            String epName = DsmnUtility.createFunctionName(CLASSNAME, "uploadVideo");
            try {
                // if we haven't loaded the server information yet, we
                // will get the server information based on country information.
                if (server == null) {
                    // The server row is chosen by the device's country code and timezone offset.
                    DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
                    server = DsmnDbDataAccess.getServer(
                            DsmnPreviewVideoActivity.this,
                            countryInfo.getCountryCode(),
                            countryInfo.getTimezoneOffset());
                }

                // if we haven't loaded the user information yet, we will
                // load the information from local database.
                if (user == null) {
                    user = DsmnDbDataAccess.getUser(DsmnPreviewVideoActivity.this);
                }

                // load max video file size value from system config if not loaded yet.
                // default to 300MB on DsmnException.
                if (maxVideoFileSize == 0) {
                    try {
                        // The value of the first entry of the DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE
                        // config is parsed as a byte count.
                        maxVideoFileSize = Long.parseLong(DsmnDbDataAccess
                                .getSystemConfig(DsmnPreviewVideoActivity.this,
                                        "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE")
                                .getConfigList().get(0).getConfigValue());
                    } catch (DsmnException e) {
                        // default maximum video file size to 300MB
                        maxVideoFileSize = 300 * 1024 * 1024;
                    }
                }
                // With the fallback this logs 314572800, from 300 × 1024 × 1024 computed in int,
                // which stays under the int maximum.
                Logger.d(epName + "max video file size=" + maxVideoFileSize);

                // Get the uri of video file
                boolean loaded = true;
                // loaded turns false if the file can't be opened or measured, which leads to the
                // path-fail message instead of an upload.
                Uri videoUri = bundle.getParcelable(BUNDLE_KEY_VIDEO_URI); // get uri of video
                long videoFileSize = 0;
                try {
                    if (videoUri.getScheme().toLowerCase().equals("content")) {
                        InputStream inputStream = getContentResolver().openInputStream(videoUri);
                        try {
                            videoFileSize = getContentFileSize(videoUri, inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } else {
                        ParcelFileDescriptor parcelFD = getContentResolver().openFileDescriptor(videoUri, "r");
                        // Closing the stream closes the descriptor too.
                        try (FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(parcelFD)) {
                            long statSize = parcelFD.getStatSize();
                            videoFileSize = statSize >= 0 ? statSize : fis.available();
                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.e(epName + "get file size of selected video file fail.", e);
                    loaded = false;
                } catch (IOException e) {
                    Logger.e(epName + "get file size of selected video file fail.", e);
                    loaded = false;
                }

                try {
                    if (loaded) {
                        Logger.d(epName + "video file size=" + videoFileSize);
                        // Example: with the 314,572,800-byte default, a file of exactly
                        // 314,572,800 bytes is uploaded, and one byte more shows the too-large
                        // error.
                        if (videoFileSize <= maxVideoFileSize) {
                            ArrayList<DsmnUploadFileInfo> fileList = new ArrayList<>();
                            DsmnUploadFileInfo uploadFileInfo = new DsmnUploadFileInfo();
                            uploadFileInfo.setFileUri(videoUri);
                            // The description is the trimmed text of the name field and may be
                            // empty.
                            String fileDesc = ((EditText) findViewById(R.id.preview_video_name_text)).getText().toString().trim();
                            uploadFileInfo.setFileDesc(fileDesc);
                            uploadFileInfo.setFileType(2);
                            fileList.add(uploadFileInfo);

                            // Cleared so that a success recorded by an earlier dialog can't finish
                            // the screen after this one.
                            uploadComplete = false;
                            // The activity is both the dialog's context and its
                            // DsmnUploadProgressListener, so onFileUploaded and onAllFilesUploaded
                            // receive this upload's progress.
                            DsmnUploadProgressActivity uploadDialog = new DsmnUploadProgressActivity(
                                    DsmnPreviewVideoActivity.this,
                                    this,
                                    server.getServiceServer(), user.getUserId(), user.getUserType(),
                                    user.getUserDetail().getName(),
                                    user.getCurrentProfileImageUrl(), user.getCurrentExtUserId(),
                                    user.getUserDetail().getCurrentUserTokenType(),
                                    elderUserId, categoryId,
                                    fileList, 0, 0,
                                    user.getEjabberd().getEjbUserId(), server.getEjabberdServerNode(),
                                    maxVideoFileSize);
                            // Dismissing the dialog clears loading and finishes the screen if the
                            // upload completed.
                            uploadDialog.setOnDismissListener(this);
                            uploadDialog.show();
                        } else {
                            // Each error branch clears loading so that the user can fix the
                            // problem and tap save again.
                            loading = false;
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnPreviewVideoActivity.this,
                                    getString(R.string.error_video_file_too_large), null);
                        }
                    } else { // error loading video file
                        loading = false;
                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnPreviewVideoActivity.this,
                                getString(R.string.error_get_video_file_path_fail), null);
                    }
                } catch (Exception e) {
                    // Any other exception while building the upload, for example from the text
                    // field or the user details, clears loading and shows the path-fail message.
                    loading = false;
                    Logger.e(epName + "load video file fail.", e);
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnPreviewVideoActivity.this,
                            getString(R.string.error_get_video_file_path_fail), null);
                }
            } catch (DsmnException e) {
                // Reached when loading the server, the user or the config throws DsmnException
                // outside the inner fallbacks.
                loading = false;
                Logger.e(epName + "upload video file fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnPreviewVideoActivity.this,
                        getString(R.string.error_upload_file_fail), null);
            }
        }
    }

    @Override
    public void onFileUploaded(int index, String fileId) {
        String epName = DsmnUtility.createFunctionName(CLASSNAME, "onFileUploaded");
        // Per-file progress is only logged; the screen reacts only to onAllFilesUploaded.
        Logger.d(epName + "position=" + index + ", file-id=" + fileId);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cleared whether or not the upload succeeded, so a failed upload can be retried from this
        // screen.
        loading = false;
        // we will not finish this activity if uploading is not completed
        // (error occurred). So that user is able to retry the uploading.
        if (uploadComplete) {
            finish();
        }
    }

    @Override
    public void onAllFilesUploaded() {
        // Only recorded here; the screen closes when the dialog is dismissed.
        uploadComplete = true;
    }

    /**
     * Asks the content provider for OpenableColumns.SIZE in the first row. If there is no cursor,
     * no row, no such column or a null value, it falls back to is.available(). The caller owns and
     * closes the stream, and the cursor is closed by try-with-resources.
     */
    private long getContentFileSize(Uri uri, InputStream is) throws IOException {
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    return cursor.getLong(sizeIndex);
                }
            }
        }
        return is.available();
    }
}
