package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.youtube.DsmnYouTubeDataAccess;
import com.gartenex.dinsowmini.core.service.youtube.callback.DsmnYouTubeGetDetailCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one general reminder of an elder user. It also receives time-picker and
 * calendar-dialog results. Request codes: 21203 video capture, 21204 audio pick, 21205 video pick,
 * 21206 content category, 21207 downloaded content. Each code must match its branch in
 * onActivityResult.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity
    implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {
    // CLASSNAME for logging
    private static final String CLASSNAME;

    private String elderUserId;
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    private ConstraintLayout selectedContentDetailPanel;
    private ImageView soundContentImageView;
    private TextView soundContentCategoryText;
    private TextView soundContentFileTypeText;
    private TextView soundContentDescText;
    private TextView soundContentUploadedDtText;

    private ImageView recordVideoContentImage;
    private ImageView recordVideoPlayImage;
    private TextView recordVideoDurationText;
    private TextView recordVideoFileSizeText;
    private Uri recordVideoFileUri;
    private File recordVideoFile;
    private Bitmap recordVideoThumbnail;
    private Uri recordVoiceFileUri;
    private Handler recordVoiceCounterHandler;
    private Handler uiHandler;

    private String elderReminderDirPath;
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;

    private boolean loadingData = false;

    private void playAudioFile(Uri soundUri) {
        Intent audioPlayerIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this, DsmnAudioPlayerActivity.class);
        audioPlayerIntent.putExtra("audio_uri", soundUri);
        audioPlayerIntent.putExtra("title_string", getString(R.string.caption_setting_general_reminder));
        startActivity(audioPlayerIntent);
    }

    /**
     * Recording is not started directly here. The click first goes through the video permission
     * request.
     */
    private void recordVideoRecordImageClicked() {
        getRecordVideoPermission();
    }

    private void startRecordVideo() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The capture app writes the video into recordVideoFile through a FileProvider URI. If
            // no app can handle video capture, nothing is started.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, createSavedVideoUri(recordVideoFile));
            startActivityForResult(takePictureIntent, 21203);
        }
    }

    /**
     * A video just recorded or picked takes priority. Otherwise the reminder's stored alert media
     * is downloaded, but only when its filename is non-empty.
     */
    private void playRecordedVideo() {
        if (this.recordVideoFileUri != null) {
            playVideoFile(this.recordVideoFileUri);
        } else {
            if (reminder.getAlertMediaFilename().length() > 0) {
                downloadReminderFile(reminder.getReminderId(), reminder.getAlertMediaFilename());
            }
        }
    }

    private void playVideoFile(Uri videoUri) {
        Intent videoPlayerIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this, DsmnVideoPlayerActivity.class);
        videoPlayerIntent.putExtra("video_uri", videoUri);
        videoPlayerIntent.putExtra("title_string", getString(R.string.caption_setting_general_reminder));
        startActivity(videoPlayerIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the previous recording or selection stays in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 21203) {
                // recorded video
                this.recordVideoFileUri = createSavedVideoUri(this.recordVideoFile);

                // logging
                String scheme = this.recordVideoFileUri.getScheme();
                String recordVideoFilePath = this.recordVideoFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected video path=" + recordVideoFilePath);

                getVideoFileSizeAndDuration(this.recordVideoFileUri);

            } else if (requestCode == 21205) {
                // selected video
                this.recordVideoFileUri = data.getData();

                // logging
                String scheme = this.recordVideoFileUri.getScheme();
                String recordVideoFilePath = this.recordVideoFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected video path=" + recordVideoFilePath);

                getVideoFileSizeAndDuration(this.recordVideoFileUri);

            } else if (requestCode == 21204) {
                // selected audio
                this.recordVoiceFileUri = data.getData();

                // logging
                String scheme = this.recordVoiceFileUri.getScheme();
                String recordVoiceFilePath = this.recordVoiceFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected audio path=" + recordVoiceFilePath);

                getVoiceFileSizeAndDuration(this.recordVoiceFileUri);
            } else if (requestCode == 21206) {
                // selected content category
                selectElderDownloadedContent(
                        data.getExtras().getString("category_id"),
                        data.getExtras().getString("category_title"));

            } else if (requestCode == 21207) {
                // selected downloaded content
                Bundle extras = data.getExtras();
                String categoryId = extras.getString("category_id");
                String categoryTitle = extras.getString("category_title");
                String fileId = extras.getString("file_id");
                String fileType = extras.getString("file_type");
                String fileDesc = extras.getString("file_desc");
                String fullsizeFilename = extras.getString("fullsize_filename");
                String thumbnailFilename = extras.getString("thumbnail_filename");
                Uri thumbnailUri;
                try {
                    // A missing or wrongly typed "thumbnail_url" extra falls back to null, which
                    // later shows the placeholder icon.
                    thumbnailUri = extras.getParcelable("thumbnail_url");
                } catch (Exception e) {
                    thumbnailUri = null;
                    Logger.e("Get file uri fail.", e);
                }
                // A missing file size defaults to 0. The reminder keeps the size as int, while the
                // full long value is passed on for display.
                long fileFilesize = data.getExtras().getLong("fullsize_filesize", 0);
                String fileUploadedDt = data.getExtras().getString("uploaded_dt");

                // The reminder fields are updated before the UI update is posted, so saved state
                // does not depend on the view refresh.
                this.reminder.setUploadedCategoryId(categoryId);
                this.reminder.setUploadedFileId(fileId);
                this.reminder.setUploadedFileFullsizeFilename(fullsizeFilename);
                this.reminder.setUploadedFileThumbnailFilename(thumbnailFilename);
                this.reminder.setUploadedFileDesc(fileDesc);
                this.reminder.setUploadedFileUploadedDt(fileUploadedDt);
                this.reminder.setUploadedFileType(fileType);
                this.reminder.setUploadedFileSize((int) fileFilesize);

                setSelectedDownloadedContent(categoryId, categoryTitle, fileId, fileType, fileDesc, fullsizeFilename,
                        thumbnailFilename, thumbnailUri, fileUploadedDt, fileFilesize);
            }
        }
    }

    /**
     * The size, duration and thumbnail work is posted to recordVoiceCounterHandler. Views are
     * touched only inside runnables posted to uiHandler.
     */
    private void getVideoFileSizeAndDuration(final Uri fileUri) {
        recordVoiceCounterHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int file_size = 0;
                    // URIs with the "content" scheme are opened as a stream. Any other scheme is
                    // opened through a read-only file descriptor. In both cases the size is taken
                    // from available().
                    if (fileUri.getScheme().toLowerCase().equals("content")) {
                        InputStream fileInputStream=getContentResolver().openInputStream(fileUri);
                        file_size = fileInputStream.available();
                        fileInputStream.close();
                    } else {
                        ParcelFileDescriptor parcelFd = getContentResolver().
                                openFileDescriptor(fileUri, "r");
                        FileDescriptor fd = parcelFd.getFileDescriptor();
                        FileInputStream fileInputStream = new FileInputStream(fd);
                        file_size = fileInputStream.available();
                        fileInputStream.close();
                    }
                    final String fileSizeText = formatFileSize(file_size);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(DsmnElderGeneralReminderDetailActivity.this, fileUri);

                    // duration in milliseconds
                    Long seconds = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    final int hrs = (int) (seconds / (3600 * 1000));
                    // The remainder is below 3,600,000, so narrowing it to int before dividing by
                    // 60,000 cannot overflow.
                    final int mins = (int) (seconds % (3600 * 1000)) / (60 * 1000);
                    final int secs = (int) ((seconds % (3600 * 1000)) % (60 * 1000) / 1000);

                    String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    Logger.d(CLASSNAME, "getVideoFileSizeAndDuration",
                        "video rotation=" + videoRotation + ", size=" + videoWidth + "x" + videoHeight);
                    final String durationText = String.format("%d:%02d:%02d", hrs, mins, secs);

                    // The previous thumbnail bitmap is recycled before it is replaced, so repeated
                    // selections do not keep old pixel buffers alive.
                    if (DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail != null) {
                        DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail.recycle();
                        DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail = null;
                    }

                    DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail = createVideoThumbnail(fileUri);
                    if (DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail != null) {
                        Logger.d(CLASSNAME, "getVideoFileSizeAndDuration",
                            "thumbnail size=" + DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail.getWidth() + "x" + DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail.getHeight());
                    } else {
                        Logger.e(CLASSNAME, "getVideoFileSizeAndDuration", "create video thumbnail fail.");
                    }

                    // update video duration text on UI thread
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordVideoFileSizeText.setText(fileSizeText);
                            recordVideoDurationText.setText(durationText);

                            // If thumbnail creation returned null, the generic content icon is
                            // shown, but the preview and play icons still become visible.
                            if (DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail != null) {
                                DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setImageBitmap(DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail);
                            } else {
                                DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setImageResource(R.drawable.ic_uploaded_content);
                            }

                            DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setVisibility(View.VISIBLE);
                            DsmnElderGeneralReminderDetailActivity.this.recordVideoPlayImage.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IOException e) {
                    // update video duration text on UI thread
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordVideoFileSizeText.setText("");
                            recordVideoDurationText.setText("");
                            DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setImageResource(R.drawable.ic_uploaded_content);
                            DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setVisibility(View.INVISIBLE);
                            DsmnElderGeneralReminderDetailActivity.this.recordVideoPlayImage.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The authority string must match the FileProvider authority the app declares, or
     * getUriForFile throws.
     */
    private Uri createSavedVoiceUri(File file) {
        String authority = "com.gartenex.dinsowmini.provider";
        return FileProvider.getUriForFile(this, authority, file);
    }

    private Uri createSavedVideoUri(File file) {
        String authority = "com.gartenex.dinsowmini.provider";
        return FileProvider.getUriForFile(this, authority, file);
    }

    private void recordVoiceGalleryImageClicked() {
        Intent audioIntent = new Intent();
        audioIntent.setType("audio/*");
        audioIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(audioIntent, getString(R.string.caption_select_an_audio_file)), 21204);
    }

    private void recordVideoGalleryImageClicked() {
        Intent videoIntent = new Intent();
        videoIntent.setType("video/*");
        videoIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(videoIntent, getString(R.string.caption_select_an_video_file)), 21205);
    }

    /**
     * The chosen category comes back under 21206, which then opens the content picker for that
     * category.
     */
    private void selectElderContentCategory() {
        Intent elderDownloadedContentActivityIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this,
            DsmnElderContentCategoryActivity.class);
        elderDownloadedContentActivityIntent.putExtra("elder_user_id", elderUserId);

        startActivityForResult(elderDownloadedContentActivityIntent, 21206);
    }

    private void selectElderDownloadedContent(String categoryId, String categoryTitle) {
        Intent elderDownloadedContentActivityIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this,
                DsmnElderSelectDownloadedContentActivity.class);
        elderDownloadedContentActivityIntent.putExtra("elder_user_id", elderUserId);
        elderDownloadedContentActivityIntent.putExtra("category_id", categoryId);
        elderDownloadedContentActivityIntent.putExtra("category_title", categoryTitle);

        startActivityForResult(elderDownloadedContentActivityIntent, 21207);
    }

    /**
     * fileUriType is the thumbnail URI. When it is null, the placeholder icon is shown instead of
     * loading through Picasso.
     */
    private void setSelectedDownloadedContent(String categoryId, String categoryTitle, String fileId, String fileType, String fileDesc,
            String fileFullsizeFilename, String fileThumbnailFilename, Uri fileUriType, String fileUploadedDt, long fileFilesize) {
        String functName = DsmnUtility.createFunctionName(CLASSNAME, "setSelectedDownloadedContent");
        String logInfo = "file id=" + fileId + ", file type=" + fileType + ", file url=" + fileUriType;
        Logger.d(functName + logInfo);
        logInfo = "thumbnail filename=" + fileThumbnailFilename + ", fullsize filename=" + fileFullsizeFilename;
        Logger.d(functName + logInfo);

        // All view changes are posted to uiHandler, so this method can be called from any thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundContentCategoryText.setText(categoryTitle);

                if (fileUriType != null) {
                    Picasso.get()
                            .load(fileUriType)
                            .resize(thumbnailImageWidth, thumbnailImageHeight)
                            .centerInside()
                            .into(soundContentImageView);
                } else {
                    soundContentImageView.setImageResource(R.drawable.ic_uploaded_content);
                }

                // fileDesc must be non-null. An empty description is shown as "-".
                if (fileDesc.length() > 0) {
                    soundContentDescText.setText(fileDesc);
                } else {
                    soundContentDescText.setText("-");
                }

                // File type codes: "4" YouTube, "1" image, "2" video, and any other value is
                // treated as audio.
                if (fileType.equals("4")) {
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_youtube));
                } else if (fileType.equals("1")) {
                    // image
                    String sizeText = String.format("%.2f MB", (float)fileFilesize / (1024.0f * 1024.0f));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_image) + " (" + sizeText + ")");
                } else if (fileType.equals("2")) {
                    // video
                    String sizeText = String.format("%.2f MB", (float)fileFilesize / (1024.0f * 1024.0f));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_video) + " (" + sizeText + ")");
                } else {
                    // audio
                    String sizeText = String.format("%.2f", (float)fileFilesize / (1024.0f * 1024.0f));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_audio) + " (" + sizeText + ")");
                }

                // The upload time is stored in UTC and converted to local time with the
                // notification date-time format.
                soundContentUploadedDtText.setText(DsmnUtility.convertUTCToLocalDateTime(fileUploadedDt, getString(R.string.notification_datetime_format)));

                // display selected content panel
                selectedContentDetailPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The fields are reset to empty strings and 0 rather than null, so later length() and equals()
     * calls on them stay valid. The panel is hidden and the "tap for setting" caption comes back.
     */
    private void clearSelectedContent() {
        reminder.setUploadedCategoryId("");
        reminder.setUploadedFileId("");
        reminder.setUploadedFileDesc("");
        reminder.setUploadedFileFullsizeFilename("");
        reminder.setUploadedFileThumbnailFilename("");
        reminder.setUploadedFileUploadedDt("");
        reminder.setUploadedFileType("");
        reminder.setUploadedFileSize(0);

        // update UI
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundContentCategoryText.setText(getString(R.string.caption_tap_for_setting));
                soundContentImageView.setImageResource(R.drawable.ic_uploaded_content);
                soundContentDescText.setText("");
                soundContentFileTypeText.setText("");
                soundContentUploadedDtText.setText("");

                selectedContentDetailPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns null when the local reminder file does not exist yet.
     */
    private Uri createReminderFileUri(String fileName) {
        Uri fileUri = null;

        File localFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, fileName);
        if (localFile.exists()) {
            fileUri = FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", localFile);
        }

        return fileUri;
    }

    /**
     * Restores the display of content that was already uploaded. YouTube items go through the
     * YouTube lookup; other items use a cached local thumbnail when one exists.
     */
    private void getUploadedContentDetail(final String reminderId, String categoryId, String fileId,
            final String fullsizeFilename, final String fileType, final String fileThumbnail, final String fileDesc,
            long fileFullsizeFilesize, final String fileUploadedDatetime) {
        String functName = DsmnUtility.createFunctionName(CLASSNAME, "getUploadedContentDetail");
        Logger.d(functName + "category-id=" + categoryId);
        Logger.d(functName + "file-id=" + fileId);
        Logger.d(functName + "fullsize-filename=" + fullsizeFilename);
        Logger.d(functName + "thumbnail-filename=" + fileThumbnail);
        Logger.d(functName + "file-desc=" + fileDesc);
        Logger.d(functName + "fullsize-filesize=" + fileFullsizeFilesize);
        Logger.d(functName + "uploaded-dt=" + fileUploadedDatetime);

        final String categoryTitle = DsmnResourcesUtility.getElderContentCategoryTitle(this, categoryId);

        // For type "4", fullsizeFilename holds the YouTube URL.
        if (fileType.equals("4")) {
            getYouTubeDetail(fullsizeFilename, categoryTitle, fileUploadedDatetime);
        } else {
            // The cached thumbnail name combines fileId with the thumbnail filename, so equal
            // thumbnail names from different files do not collide in elderReminderDirPath.
            String thumbnailFilename = DsmnUtility.createUniqueThumbnailFilename(fileId, fileThumbnail);
            File localFile = new File(this.elderReminderDirPath, thumbnailFilename);
            if (localFile.exists()) {
                // get thumbnail uri
                Uri localUri = DsmnElderGeneralReminderDetailActivity.this.createLocalElderReminderFileUri(localFile);
                displayUploadedContentData(categoryTitle, localUri, fileDesc, fileType, fileFullsizeFilesize, fileUploadedDatetime);
            } else {
                // The details are shown right away with the placeholder image, then the thumbnail
                // is downloaded.
                displayUploadedContentData(categoryTitle, null, fileDesc, fileType, fileFullsizeFilesize, fileUploadedDatetime);

                // download thumbnail file
                downloadUploadedContentThumbnailFile(reminderId, fileId, fileThumbnail);
            }
        }
    }

    /**
     * Fetches title and thumbnail for a YouTube URL. A URL with no recognizable video id clears
     * the selection without a network call.
     */
    private void getYouTubeDetail(final String youTubeUrl, final String categoryTitle, final String uploadedDateTime) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getYouTubeDetail");
        String videoIdString = DsmnYouTubeDataAccess.getYouTubeVideoId(youTubeUrl);

        if (videoIdString.length() > 0) {
            // loadingData stays true and the progress bar stays visible until either the error
            // callback or the detail callback runs; both reset them.
            this.loadingData = true;
            showProgressbar();

            // 32901 is the request id passed to the service call.
            DsmnYouTubeDataAccess.getYouTubeDetail(this, 32901, "YOUR_YOUTUBE_API_KEY",
                    youTubeUrl, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int apiKey, String url, String message, String statusCode, String errorCode,
                                              int responseCode, DsmnServiceError serviceError) {

                    loadingData = false;
                    hideProgressbar();
                    // The structured service error is logged when present. Otherwise the plain
                    // message is logged.
                    if (serviceError != null) {
                        Logger.e(funcName + DsmnUtility.createServiceErrorLog(serviceError));
                    } else {
                        Logger.e(funcName + message);
                    }
                }
            }, new DsmnYouTubeGetDetailCallback() {
                @Override
                public void onGetYouTubeDetail(int requestId, JSONObject resultJson) {
                    loadingData = false;
                    hideProgressbar();
                    try {
                        JSONArray jsonArray = resultJson.getJSONArray("items");
                        if (jsonArray.length() > 0) {
                            JSONObject resultObject = jsonArray.getJSONObject(0);
                            JSONObject snippetObject = resultObject.getJSONObject("snippet");

                            // get video title
                            String videoTitle = snippetObject.getString("title");

                            // get video thumbnail
                            JSONObject thumbnailsObject = snippetObject.getJSONObject("thumbnails");
                            String thumbnailUrl;

                            // Thumbnail sizes are tried in the order standard, high, medium,
                            // default. A later size is read only while the URL is still empty, and
                            // a missing key resets it to empty so the next size gets its turn.
                            try { // check if standard thumbnail missing
                                thumbnailUrl = thumbnailsObject.getJSONObject("standard").getString("url");
                            } catch (JSONException je) {
                                thumbnailUrl = "";
                            }

                            try {   // check if high thumbnail missing
                                if (thumbnailUrl.length() == 0) {
                                    thumbnailUrl = thumbnailsObject.getJSONObject("high").getString("url");
                                }
                            } catch (JSONException je) {
                                thumbnailUrl = "";
                            }

                            try {   // check if medium thumbnail missing
                                if (thumbnailUrl.length() == 0) {
                                    thumbnailUrl = thumbnailsObject.getJSONObject("medium").getString("url");
                                }
                            } catch (JSONException je) {
                                thumbnailUrl = "";
                            }

                            try {   // check if default thumbnail missing
                                if (thumbnailUrl.length() == 0) {
                                    thumbnailUrl = thumbnailsObject.getJSONObject("default").getString("url");
                                }
                            } catch (JSONException je) {
                                thumbnailUrl = "";
                            }


                            // If every thumbnail size is missing, nothing is displayed and the
                            // current selection is left as it was. An empty "items" array has the
                            // same result.
                            if (thumbnailUrl.length() > 0) {
                                Uri youTubeUrlUri = Uri.parse(thumbnailUrl);
                                // File type "4" marks YouTube content. The size is passed as 0
                                // because a YouTube video has no file size here, and the video
                                // title is used as the description.
                                displayUploadedContentData(categoryTitle, youTubeUrlUri, videoTitle, "4", 0, uploadedDateTime);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("get json object fail", e);
                        clearSelectedContent();
                    }
                }
            });
        } else {
            clearSelectedContent();
        }
    }

}
