package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Detail screen for a general reminder. Its alert type is 0 for sound, 1 for recorded voice and 2
 * for recorded video, and only one panel is visible at a time.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity
        implements TimePickerDialog.OnTimeSetListener,
                DsmnCalendarDialogListener {

    private final static String CLASSNAME;

    private int mode = 1;
    private boolean isOwnerOfElder = false;

    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    private Handler uiHandler;

    private ConstraintLayout selectedContentDetailPanel;

    private LinearLayout soundPanel;
    private ImageView soundImage;
    private TextView soundText;

    private LinearLayout recordVoicePanel;
    private FrameLayout recordVoiceBgDuration;
    private ImageView recordVoiceImage, recordVoiceGalleryImage, recordVoicePlayImage, recordVoiceRecordImage;
    private TextView recordVoiceText, recordVoiceDurationText, recordVoiceFileSizeText;
    private MediaRecorder recordVoiceMediaRecorder;
    private Handler recordVoiceCounterHandler;
    private Runnable recordVoiceCounterRunnable;
    private File recordVoiceFile;
    private Uri recordVoiceFileUri;

    private LinearLayout recordVideoPanel;
    private ImageView recordVideoContentImage, recordVideoImage, recordVideoPlayImage;
    private TextView recordVideoText, recordVideoDurationText, recordVideoFileSizeText;
    private Uri recordVideoFileUri;

    private boolean loadingData = false;
    private boolean recordVoiceRecording = false;

    // ==============

    private void displayRecordVoiceData(DsmnGeneralReminder elderReminder) {
        // All view updates are posted to uiHandler, so this method may be called from any thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceImage.setImageResource(R.drawable.ic_mic_selected);
                setTextViewTextColorPrimary(recordVoiceText);

                recordVoicePanel.setVisibility(View.VISIBLE);
                soundPanel.setVisibility(View.GONE);
                recordVideoPanel.setVisibility(View.GONE);

                // A size of zero or less gives an empty label instead of "0.00".
                String recordedFilesizeLabel = (elderReminder.getAlertMediaFileSize() > 0) ?
                        formatFileSize(elderReminder.getAlertMediaFileSize()) : "";

                String recordedVoiceDurationLabel = "";
                // This duration is treated as whole seconds. Only the part below one hour is used,
                // so minutes and seconds stay within 0-59. For example, 125 gives "0:02:05".
                if (elderReminder.getAlertMediaFileDuration() > 0) {
                    int hour = (int) (elderReminder.getAlertMediaFileDuration() % (3600)) / 3600;
                    int minutes = (int) (elderReminder.getAlertMediaFileDuration() % (3600)) / 60;
                    int seconds = (int) ((elderReminder.getAlertMediaFileDuration() % (3600)) % 60);
                    recordedVoiceDurationLabel = String.format("%d:%02d:%02d", hour, minutes, seconds);
                }
                recordVoiceDurationText.setText(recordedVoiceDurationLabel);
                recordVoiceFileSizeText.setText(recordedFilesizeLabel);

                recordVoicePlayImage.setVisibility(View.VISIBLE);
                // The duration badge is only ever shown here, never hidden, so an empty duration
                // leaves its current visibility unchanged.
                if (recordedVoiceDurationLabel.length() > 0) {
                    recordVoiceBgDuration.setVisibility(View.VISIBLE);
                }

                // Both the uploaded category id and file id must be non-empty before the content
                // detail is fetched. The getters are expected to return non-null strings, since
                // length() is called on them.
                if (elderReminder.getUploadedCategoryId().length() > 0 && elderReminder.getUploadedFileId().length() > 0) {
                    selectedContentDetailPanel.setVisibility(View.VISIBLE);
                    getUploadedContentDetail(reminder.getReminderId(), reminder.getUploadedCategoryId(), reminder.getUploadedFileId(), reminder.getUploadedFileFullsizeFilename(), reminder.getUploadedFileType(), reminder.getUploadedFileThumbnailFilename(), reminder.getUploadedFileDesc(), reminder.getUploadedFileSize(), reminder.getUploadedFileUploadedDt());
                }
            }
        });
    }

    private void displayRecordVideoData(DsmnGeneralReminder elderReminder) {
        Logger.d(CLASSNAME, "displayRecordVideoData", "duration=" + elderReminder.getAlertMediaFileDuration());

        // The labels are built before posting, so the Runnable only sets views.
        String recordedVideoDurationLabel = durationSecondsToString(elderReminder.getAlertMediaFileDuration());
        // This uses the same megabyte formatting as formatFileSize, with two decimals.
        String recordedVideoFilesize = String.format("%.2f", ((float)elderReminder.getAlertMediaFileSize() / (1024 * 1024)));
        String recordedVideoFilesizeLabel = getString(R.string.caption_filesize_in_mb).replace("{fileSize}", recordedVideoFilesize);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVideoImage.setImageResource(R.drawable.ic_video_selected);
                setTextViewTextColorPrimary(recordVideoText);

                recordVideoPanel.setVisibility(View.VISIBLE);
                soundPanel.setVisibility(View.GONE);
                recordVoicePanel.setVisibility(View.GONE);

                recordVideoDurationText.setText(recordedVideoDurationLabel);
                recordVideoFileSizeText.setText(recordedVideoFilesizeLabel);

                recordVideoPlayImage.setVisibility(View.VISIBLE);
                recordVideoContentImage.setVisibility(View.VISIBLE);

                if (elderReminder.getUploadedCategoryId().length() > 0 && elderReminder.getUploadedFileId().length() > 0) {
                    selectedContentDetailPanel.setVisibility(View.VISIBLE);
                    getUploadedContentDetail(reminder.getReminderId(), reminder.getUploadedCategoryId(), reminder.getUploadedFileId(), reminder.getUploadedFileFullsizeFilename(), reminder.getUploadedFileType(), reminder.getUploadedFileThumbnailFilename(), reminder.getUploadedFileDesc(), reminder.getUploadedFileSize(), reminder.getUploadedFileUploadedDt());
                }
            }

        });

        // The alert media's own thumbnail takes priority. The uploaded file's thumbnail is used
        // only when no uploaded file id is set.
        if (elderReminder.getAlertMediaThumbnailFilename().length() > 0) {
            downloadReminderThumbnailFile(recordVideoContentImage, elderReminder.getReminderId(), elderReminder.getAlertMediaThumbnailFilename());
        }
        else if (elderReminder.getUploadedFileId().length() == 0 && elderReminder.getUploadedFileThumbnailFilename().length() > 0) {
            downloadReminderThumbnailFile(recordVideoContentImage, elderReminder.getReminderId(), elderReminder.getUploadedFileThumbnailFilename());
        }
    }

    private Bitmap createVideoThumbnail(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(this, videoUri);

        // 1,000,000 microseconds is one second into the video. OPTION_CLOSEST_SYNC returns the
        // nearest key frame, so the thumbnail may not be exactly at 1 s.
        return retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    // ==============

    private void saveReminder() {
        boolean validAlertData = true;

        // Type 1 is recorded voice and type 2 is recorded video. Either kind is valid with a new
        // recording or with a filename already stored on the reminder. Type 0 needs no file.
        if (reminder.getAlertMediaType() == 1) {
            if (recordVoiceFileUri == null && reminder.getAlertMediaFilename().length() == 0) {
                validAlertData = false;
                DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_missing_recorded_audio_save_data), null);
            }
        }
        else if (reminder.getAlertMediaType() == 2) {
            if (recordVideoFileUri == null && reminder.getAlertMediaFilename().length() == 0) {
                validAlertData = false;
                DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_missing_recorded_video_save_data), null);
            }
        }

        if (validAlertData) {
            // In mode 1, a reminder without an id is created and one with an id is updated. Any
            // other mode always updates.
            if (mode == 1) {
                if (reminder.getReminderId().length() == 0) {
                    createReminder();
                }
                else {
                    updateReminder();
                }
            }
            else {
                updateReminder();
            }
        }
    }

    // ==============

    private Uri createLocalElderContentFileUri(File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider authority.
        Uri photoUri = FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", file);

        return photoUri;
    }

    private Uri createLocalElderReminderFileUri(File file) {
        Uri photoUri = FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", file);

        return photoUri;
    }

    // ==============

    private void soundImageClicked() {
        // Only the elder's owner may change the alert type, and choosing the type already selected
        // does nothing. Any previous type other than 1 is treated as video.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == 0) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == 1) {
            recordVoiceImage.setImageResource(R.drawable.ic_mic_normal);
            setTextViewTextColorBlack(recordVoiceText);

            recordVoicePanel.setVisibility(View.GONE);
        }
        else {
            recordVideoImage.setImageResource(R.drawable.ic_video_normal);
            setTextViewTextColorBlack(recordVideoText);

            recordVideoPanel.setVisibility(View.GONE);
        }

        // The new type is set only after the old panel is hidden, because the branch above reads
        // the current type.
        reminder.setAlertMediaType(0);

        soundImage.setImageResource(R.drawable.ic_alert_selected);
        setTextViewTextColorPrimary(soundText);

        soundPanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    private void recordVoiceImageClicked() {
        // Non-owners are ignored, as is reselecting voice. Any previous type other than 0 is
        // treated as video.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == 1) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == 0) {
            soundImage.setImageResource(R.drawable.ic_alert_normal);
            setTextViewTextColorBlack(soundText);

            soundPanel.setVisibility(View.GONE);
        }
        else {
            recordVideoImage.setImageResource(R.drawable.ic_video_normal);
            setTextViewTextColorBlack(recordVideoText);

            recordVideoPanel.setVisibility(View.GONE);
        }

        reminder.setAlertMediaType(1);

        recordVoiceImage.setImageResource(R.drawable.ic_mic_selected);
        setTextViewTextColorPrimary(recordVoiceText);

        recordVoicePanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    private void recordVideoImageClicked() {
        // Non-owners are ignored, as is reselecting video. Any previous type other than 0 is
        // treated as voice.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == 2) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == 0) {
            soundImage.setImageResource(R.drawable.ic_alert_normal);
            setTextViewTextColorBlack(soundText);

            soundPanel.setVisibility(View.GONE);
        }
        else {
            recordVoiceImage.setImageResource(R.drawable.ic_mic_normal);
            setTextViewTextColorBlack(recordVoiceText);

            recordVoicePanel.setVisibility(View.GONE);
        }

        reminder.setAlertMediaType(2);

        recordVideoImage.setImageResource(R.drawable.ic_video_selected);
        setTextViewTextColorPrimary(recordVideoText);

        recordVideoPanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    // ==============

    private void getRecordAudioPermission() {
        // Recording starts at once when permission is already held. Otherwise the request uses
        // code 21201, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecordVoice();
        }
        else {
            boolean displayExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (displayExplanation == false) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        21201);
            }
        }
    }

    private void getRecordVideoPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startRecordVideo();
        }
        else {
            boolean displayExplanation1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            boolean displayExplanation2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            // Both permissions are requested together under code 21202, and only when neither one
            // is due a rationale.
            if (displayExplanation1 == false && displayExplanation2 == false) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        21202);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 21201) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecordVoice();
            }
            else {
                // Clearing the busy flag on denial lets the next tap try again.
                loadingData = false;
            }
        }
        else if (requestCode == 21202) {
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    count++;
                }
            }

            // Video recording starts only when every requested permission came back granted.
            if (count == permissions.length) {
                startRecordVideo();
            }
            else {
                loadingData = false;
            }
        }

    }

    /**
     * loadingData works as a busy flag. The first tap starts the permission and recording flow. A
     * later tap only stops while a recording is actually running. Any other tap is ignored.
     */
    private void recordVoice() {
        if (loadingData == false) {
            loadingData = true;

            getRecordAudioPermission();
        }
        else if (recordVoiceRecording) {
            stopRecordVoice();
        }
    }

    private void startRecordVoice() {
        // Each take overwrites the same file. The old take is deleted and its URI cleared so that
        // save and playback never point at a discarded recording.
        if (recordVoiceFile.exists()) {
            recordVoiceFile.delete();
            recordVoiceFileUri = null;
        }

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare(). Calling them out of order throws IllegalStateException.
        recordVoiceMediaRecorder = new MediaRecorder();

        // Set sources
        recordVoiceMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Set output format and encoding
        recordVoiceMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recordVoiceMediaRecorder.setOutputFile(recordVoiceFile.getAbsolutePath());

        recordVoiceMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // Prepare configured MediaRecorder
            recordVoiceMediaRecorder.prepare();

            // The duration text is reset before start() so the counter shows from zero.
            resetRecordVoiceDurationText();

            recordVoiceMediaRecorder.start();
            // This is set only after start() returns, so recordVoice sends the next tap to
            // stopRecordVoice only when a recorder is really running.
            recordVoiceRecording = true;

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordVoiceGalleryImage.setClickable(false);

                    recordVoiceRecordImage.setImageResource(R.drawable.ic_stop_red);
                    recordVoiceBgDuration.setVisibility(ConstraintLayout.VISIBLE);
                    recordVoicePlayImage.setVisibility(ConstraintLayout.INVISIBLE);
                }
            });

            // The first counter tick comes one second after recording begins.
            recordVoiceCounterHandler.postDelayed(recordVoiceCounterRunnable, 1000);
        }
        catch (IOException e) {
            Logger.e(CLASSNAME, "startRecordVoice", "Start record voice fail.", e);
        }
    }

    private void stopRecordVoice() {
        // The recorder is stopped, then released, then dropped, so a released instance is never
        // reused.
        recordVoiceMediaRecorder.stop();
        recordVoiceMediaRecorder.release();
        recordVoiceMediaRecorder = null;

        // stop counter
        recordVoiceCounterHandler.removeCallbacks(recordVoiceCounterRunnable);

        recordVoiceRecording = false;

        // The URI is built only after stop(), so the file is finished before its size is read.
        recordVoiceFileUri = createSavedVoiceUri(recordVoiceFile);
        getFileSize(recordVoiceFileUri, recordVoiceFileSizeText);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceRecordImage.setImageResource(R.drawable.ic_mic_red);
                recordVoiceGalleryImage.setClickable(true);

                recordVoicePlayImage.setVisibility(ConstraintLayout.VISIBLE);
            }
        });

        loadingData = false;
    }

    private String formatFileSize(long fileSize) {
        // 1048576 bytes is 1 MB, so 1572864 bytes becomes "1.50". That value replaces the
        // {fileSize} placeholder in the caption.
        String fileSizeStr = String.format("%.2f", ((float)fileSize / (1024 * 1024)));

        return getString(R.string.caption_filesize_in_mb).replace("{fileSize}", fileSizeStr);
    }

    private void getVoiceFileSizeAndDuration(final Uri fileUri) {
        recordVoiceCounterHandler.post(new Runnable() {
            public void run() {
                try {
                    int dataSize;
                    // Content URIs are read as a stream and other schemes through a read-only
                    // descriptor. The URI must have a scheme, because getScheme() is dereferenced.
                    if (fileUri.getScheme().toLowerCase().equals("content")) {
                        InputStream fis = getContentResolver().openInputStream(fileUri);
                        dataSize = fis.available();
                        fis.close();
                    }
                    else {
                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                        FileInputStream fis = new FileInputStream(fileDescriptor);
                        dataSize = fis.available();
                        fis.close();
                    }

                    String recordedFilesizeLabel = formatFileSize(dataSize);

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(DsmnElderGeneralReminderDetailActivity.this, fileUri);
                    String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Prepare audio duration
                    Long duration = Long.parseLong(durationStr);
                    int hours = (int) (duration % (3600 * 1000)) / 3600000;
                    int minutes = (int) (duration % (3600 * 1000)) / 60000;
                    int seconds = (int) ((duration % (3600 * 1000)) % 60000 / 1000);
                    String recordedVoiceDurationLabel = String.format("%d:%02d:%02d", hours, minutes, seconds);

                    uiHandler.post(new Runnable() {
                        public void run() {
                            recordVoiceFileSizeText.setText(recordedFilesizeLabel);
                            recordVoiceDurationText.setText(recordedVoiceDurationLabel);

                            recordVoiceBgDuration.setVisibility(ConstraintLayout.VISIBLE);
                            recordVoicePlayImage.setVisibility(ConstraintLayout.VISIBLE);
                        }
                    });
                }
                catch (IOException e) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            recordVoiceFileSizeText.setText("");
                            recordVoiceDurationText.setText("");

                            recordVoiceBgDuration.setVisibility(ConstraintLayout.INVISIBLE);
                            recordVoicePlayImage.setVisibility(ConstraintLayout.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    private void getFileSize(final Uri fileUri, final TextView fileSizeTextView) {
        // The file is read on the counter handler's thread, and only the finished label is posted
        // to uiHandler for the view.
        recordVoiceCounterHandler.post(new Runnable() {
            public void run() {
                try {
                    int dataSize;
                    if (fileUri.getScheme().toLowerCase().equals("content")) {
                        InputStream fis = getContentResolver().openInputStream(fileUri);
                        dataSize = fis.available();
                        fis.close();
                    }
                    else {
                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                        FileInputStream fis = new FileInputStream(fileDescriptor);
                        dataSize = fis.available();
                        fis.close();
                    }

                    String recordedFilesizeLabel = formatFileSize(dataSize);

                    uiHandler.post(new Runnable() {
                        public void run() {
                            fileSizeTextView.setText(recordedFilesizeLabel);
                        }
                    });
                }
                catch (IOException e) {}
            }
        });
    }

    private void playRecordedVoice() {
        // A new local recording plays first. Otherwise the stored alert file is fetched by name.
        if (recordVoiceFileUri != null) {
            playAudioFile(recordVoiceFileUri);
        }
        else if (reminder.getAlertMediaFilename().length() > 0) {
            downloadReminderFile(reminder.getReminderId(), reminder.getAlertMediaFilename());
        }
    }
}
