package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import androidx.appcompat.app.AppCompatActivity;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.ConvertedVideoTaskResult;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersReminderServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileUploadedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Screen for one general reminder of an elder. It uploads the reminder's alert media (voice or
 * video), stores the result locally and then sends a push. It also receives picked times and
 * calendar dates.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {
    private final static String CLASSNAME;
    private String elderUserId;
    /**
     * Starts as an empty reminder, so the media setters in the upload callbacks always have an
     * object to write to.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();
    private DsmnServer server;
    private DsmnUser user;
    /**
     * True from the start of an upload until it finishes. Every exit path of both upload methods,
     * including the service callbacks, sets it back to false and hides the progress bar.
     */
    private boolean loadingData = false;
    private Uri recordVoiceFileUri;
    private Uri recordVideoFileUri;
    private Bitmap recordVideoThumbnail;

    /**
     * Uploads the recorded voice file in recordVoiceFileUri. It first checks that the file can be
     * opened and is no larger than the configured limit. On success it replaces the reminder's
     * media, deletes the superseded local files and pushes the change.
     */
    private void uploadReminderAudioFile() {
        loadingData = true;
        showProgressbar();

        // 314572800 = 300 * 1024 * 1024 bytes. This default applies when the config lookup throws
        // DsmnException.
        long maxVideoFileSize = 314572800; //300MB
        boolean fileExists = false;
        long selectedFileSize = 0L;

        try {
            String sysConfName = "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE";
            // The audio upload is held to the same DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE limit as video.
            // Only the first config entry is read.
            maxVideoFileSize = Long.parseLong(((DsmnSystemConfig) DsmnDbDataAccess.getSystemConfig(this, sysConfName).getConfigList().get(0)).getConfigValue());
        } catch (DsmnException e) {
            // keep the default maximum size
        }
        Logger.d(CLASSNAME, "uploadReminderAudioFile", "max video file size=" + maxVideoFileSize);

        try {
            InputStream inputStream;
            // Content URIs are opened as a stream. Any other scheme is opened read-only through a
            // file descriptor, and a stream is wrapped around it.
            if (recordVoiceFileUri.getScheme().toLowerCase().equals("content")) {
                inputStream = this.getContentResolver().openInputStream(recordVoiceFileUri);
            } else {
                ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(recordVoiceFileUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
            }
            // Set only after the open succeeds. If available() or close() then throws an
            // IOException, the catch below sets it back to false.
            fileExists = true;
            // The size checked against the limit is the stream's available() count taken right
            // after opening. The stream is closed straight away, so only this number is kept.
            selectedFileSize = inputStream.available();
            inputStream.close();
        } catch (FileNotFoundException e) {
            fileExists = false;
            Logger.e(CLASSNAME, "uploadReminderAudioFile", "get file size of selected audio file fail.", e);
        } catch (IOException e) {
            fileExists = false;
            Logger.e(CLASSNAME, "uploadReminderAudioFile", "get file size of selected audio file fail.", e);
        }

        try {
            if (fileExists) {
                Logger.d(CLASSNAME, "uploadReminderAudioFile", "audio file size=" + selectedFileSize);
                // The limit is inclusive: a file of exactly 314572800 bytes is still uploaded.
                if (selectedFileSize <= maxVideoFileSize) {
                    int videoDuration = 0;
                    videoDuration = getFileDurationSeconds(recordVoiceFileUri);
                    Logger.d(CLASSNAME, "uploadReminderAudioFile", "audio file duration(second)=" + videoDuration);

                    // The upload is asynchronous. Each callback clears loadingData and hides the
                    // progress bar itself, because this method returns before either one runs.
                    DsmnEldersReminderServiceV1d1.uploadAudioFile(new DsmnServiceRequest(this, 32507, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer()), new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int errorHttpStatusCode, DsmnServiceError serviceError) {
                            loadingData = false;
                            hideProgressbar();

                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "error-code=" + errorCode);
                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "error-desc=" + errorDesc);
                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "error-source=" + errorSource);
                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "error-trace=" + errorTrace);
                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "http-status-code=" + errorHttpStatusCode);
                            String serviceErrorLog = DsmnUtility.createServiceErrorLog(serviceError);
                            Logger.e(CLASSNAME, "uploadReminderAudioFile", "server-error=" + serviceErrorLog);

                            String displayErrorMessage = "";
                            if (serviceError != null) {
                                // Return code DSMN9036 gets its own message about a duplicate
                                // reminder time. Every other failure, and a null serviceError, is
                                // mapped from errorCode.
                                if (serviceError.getRetCode().equals("DSMN9036")) {
                                    displayErrorMessage = getString(R.string.error_duplicate_reminder_time);
                                } else {
                                    displayErrorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                }
                            } else {
                                displayErrorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                            }
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, displayErrorMessage, serviceError);
                        }
                    }, new DsmnElderReminderFileUploadedCallback() {
                        @Override
                        public void onReminderFileUploaded(int requestCode, DsmnElderReminders elderReminders) {
                            loadingData = false;
                            hideProgressbar();

                            // Only the first reminder in the server's list is used. It carries the
                            // media filename, type, size and duration the server assigned.
                            DsmnGeneralReminder tempReminder = (DsmnGeneralReminder) elderReminders.getReminderList().get(0);
                            Logger.d(CLASSNAME, "uploadReminderAudioFile", "filename=" + tempReminder.getAlertMediaFilename());
                            Logger.d(CLASSNAME, "uploadReminderAudioFile", "file size=" + tempReminder.getAlertMediaFileSize());
                            List<DsmnGeneralReminder> oldReminderTemp = null;
                            try {
                                Date tempDate = new Date();
                                // Reads the locally stored version of this reminder before it is
                                // overwritten, so its old media files can be found. If the read
                                // fails, oldReminderTemp stays null and no old file is deleted.
                                oldReminderTemp = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, ((DsmnGeneralReminder) elderReminders.getReminderList().get(0)).getReminderId(), tempDate);
                            } catch (DsmnException e) {
                                Logger.e(CLASSNAME, "uploadReminderAudioFile", "get old reminder data from database fail.", e);
                            }
                            if (oldReminderTemp != null) {
                                if (oldReminderTemp.size() > 0) {
                                    // Local files are deleted only when the server returned a
                                    // different media filename than the one stored.
                                    if (!tempReminder.getAlertMediaFilename().equals(oldReminderTemp.get(0).getAlertMediaFilename())) {
                                        deleteReminderFile(oldReminderTemp.get(0).getAlertMediaFilename());
                                        if (oldReminderTemp.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                            deleteReminderFile(oldReminderTemp.get(0).getAlertMediaThumbnailFilename());
                                        }
                                        // The uploaded-file thumbnail is deleted only when the old
                                        // reminder has no uploaded file id.
                                        if (oldReminderTemp.get(0).getUploadedFileId().length() == 0) {
                                            if (oldReminderTemp.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                                deleteReminderFile(oldReminderTemp.get(0).getUploadedFileThumbnailFilename());
                                            }
                                        }
                                    }
                                }
                            }

                            // Only the media fields of the in-memory reminder are replaced. Its
                            // other fields keep their current values.
                            reminder.setAlertMediaType(tempReminder.getAlertMediaType());
                            reminder.setAlertMediaFilename(tempReminder.getAlertMediaFilename());
                            reminder.setAlertMediaThumbnailFilename(tempReminder.getAlertMediaThumbnailFilename());
                            reminder.setAlertMediaFileType(tempReminder.getAlertMediaFileType());
                            reminder.setAlertMediaFileSize(tempReminder.getAlertMediaFileSize());
                            reminder.setAlertMediaFileDuration(tempReminder.getAlertMediaFileDuration());
                            try {
                                // The database is written with the server's reminder object, not
                                // with this.reminder. If this throws, the file move and the push
                                // below are skipped and an error dialog is shown.
                                DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, (DsmnGeneralReminder) elderReminders.getReminderList().get(0));

                                String filename = reminder.getAlertMediaFilename();
                                // The local recording is stored under the filename the server
                                // assigned, so it matches the database row just written.
                                moveFileToElderReminderReminderDirectory(recordVoiceFileUri, filename);

                                // Sent last, after the database and the local file both reflect
                                // the new media.
                                sendXmppPush();
                            } catch (DsmnException e) {
                                Logger.e("uploadReminderAudioFileupdate reminder to database fail.", e);

                                String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode());
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorMessage, null);
                            }
                        }
                    }, elderUserId, reminder.getReminderId(), recordVoiceFileUri, videoDuration);
                } else {
                    // Too large: nothing is uploaded, and the user sees the size error.
                    loadingData = false;
                    hideProgressbar();
                    DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_video_file_too_large), null);
                }
            } else {
                // The file could not be opened or measured. The failure was already logged, and no
                // dialog is shown.
                loadingData = false;
                hideProgressbar();
            }
        } catch (Exception e) {
            loadingData = false;
            hideProgressbar();
            Logger.e(CLASSNAME, "uploadReminderAudioFile", "get audio file information fail.", e);
        }
    }

    /**
     * Uploads the converted video in videoTaskResult, together with its duration and thumbnail
     * size. It follows the same limit check and success handling as the audio upload.
     */
    private void uploadReminderVideoFile(ConvertedVideoTaskResult videoTaskResult) {
        loadingData = true;
        showProgressbar();

        // 314572800 = 300 * 1024 * 1024 bytes. This default applies when the config lookup throws
        // DsmnException.
        long maxVideoFileSize = 314572800; //300MB
        boolean fileExists = false;
        long selectedFileSize = 0L;

        try {
            String sysConfName = "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE";
            maxVideoFileSize = Long.parseLong(((DsmnSystemConfig) DsmnDbDataAccess.getSystemConfig(this, sysConfName).getConfigList().get(0)).getConfigValue());
        } catch (DsmnException e) {
            // keep the default maximum size
        }
        Logger.d(CLASSNAME, "uploadReminderVideoFile", "max video file size=" + maxVideoFileSize);

        try {
            InputStream inputStream;
            // The size is measured on the converted file's URI. Content URIs are opened as a
            // stream, and other schemes through a read-only file descriptor.
            if (videoTaskResult.getFileUri().getScheme().toLowerCase().equals("content")) {
                inputStream = this.getContentResolver().openInputStream(videoTaskResult.getFileUri());
            } else {
                ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(videoTaskResult.getFileUri(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
            }
            fileExists = true;
            // The available() count right after opening is used as the size. Any IOException here
            // resets fileExists to false.
            selectedFileSize = inputStream.available();
            inputStream.close();
        } catch (FileNotFoundException e) {
            fileExists = false;
            Logger.e(CLASSNAME, "uploadReminderVideoFile", "get file size of selected video file fail.", e);
        } catch (IOException e) {
            fileExists = false;
            Logger.e(CLASSNAME, "uploadReminderVideoFile", "get file size of selected video file fail.", e);
        }

        try {
            if (fileExists) {
                Logger.d(CLASSNAME, "uploadReminderVideoFile", "video file size=" + selectedFileSize);
                // The limit is inclusive: a file of exactly 314572800 bytes is still uploaded.
                if (selectedFileSize <= maxVideoFileSize) {
                    int videoDuration = 0;
                    videoDuration = getFileDurationSeconds(recordVideoFileUri);
                    Logger.d(CLASSNAME, "uploadReminderVideoFile", "video file duration(second)=" + videoDuration);

                    // Both dimensions are sent as 0 when there is no thumbnail bitmap.
                    int videoThumbnailWidth = 0;
                    int videoThumbnailHeight = 0;
                    if (recordVideoThumbnail != null) {
                        videoThumbnailWidth = recordVideoThumbnail.getWidth();
                        videoThumbnailHeight = recordVideoThumbnail.getHeight();
                    }

                    DsmnEldersReminderServiceV1d1.uploadVideoFile(new DsmnServiceRequest(this, 32507, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer()), new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int errorHttpStatusCode, DsmnServiceError serviceError) {
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "error-code=" + errorCode);
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "error-desc=" + errorDesc);
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "error-source=" + errorSource);
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "error-trace=" + errorTrace);
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "http-status-code=" + errorHttpStatusCode);
                            String serviceErrorLog = DsmnUtility.createServiceErrorLog(serviceError);
                            Logger.e(CLASSNAME, "uploadReminderVideoFile", "server-error=" + serviceErrorLog);

                            loadingData = false;
                            hideProgressbar();

                            String displayErrorMessage = "";
                            if (serviceError != null) {
                                // DSMN9036 is shown as a duplicate reminder time. Any other
                                // failure, or a null serviceError, is mapped from errorCode.
                                if (serviceError.getRetCode().equals("DSMN9036")) {
                                    displayErrorMessage = getString(R.string.error_duplicate_reminder_time);
                                } else {
                                    displayErrorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                }
                            } else {
                                displayErrorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                            }
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, displayErrorMessage, serviceError);
                        }
                    }, new DsmnElderReminderFileUploadedCallback() {
                        @Override
                        public void onReminderFileUploaded(int requestCode, DsmnElderReminders elderReminders) {
                            loadingData = false;
                            hideProgressbar();

                            DsmnGeneralReminder tempReminder = (DsmnGeneralReminder) elderReminders.getReminderList().get(0);
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "filename=" + tempReminder.getAlertMediaFilename());
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "file size=" + tempReminder.getAlertMediaFileSize());
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "thumbnail filename=" + tempReminder.getAlertMediaThumbnailFilename());
                            List<DsmnGeneralReminder> oldReminderTemp = null;
                            try {
                                Date tempDate = new Date();
                                oldReminderTemp = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, ((DsmnGeneralReminder) elderReminders.getReminderList().get(0)).getReminderId(), tempDate);
                            } catch (DsmnException e) {
                                Logger.e(CLASSNAME, "uploadReminderVideoFile", "get old reminder data from database fail.", e);
                            }
                            if (oldReminderTemp != null) {
                                if (oldReminderTemp.size() > 0) {
                                    // As in the audio upload, old local files are deleted only
                                    // when the returned filename differs from the stored one. The
                                    // uploaded-file thumbnail is deleted only when there is no
                                    // uploaded file id.
                                    if (!tempReminder.getAlertMediaFilename().equals(oldReminderTemp.get(0).getAlertMediaFilename())) {
                                        deleteReminderFile(oldReminderTemp.get(0).getAlertMediaFilename());
                                        if (oldReminderTemp.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                            deleteReminderFile(oldReminderTemp.get(0).getAlertMediaThumbnailFilename());
                                        }
                                        if (oldReminderTemp.get(0).getUploadedFileId().length() == 0) {
                                            if (oldReminderTemp.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                                deleteReminderFile(oldReminderTemp.get(0).getUploadedFileThumbnailFilename());
                                            }
                                        }
                                    }
                                }
                            }

                            reminder.setAlertMediaType(tempReminder.getAlertMediaType());
                            reminder.setAlertMediaFilename(tempReminder.getAlertMediaFilename());
                            reminder.setAlertMediaThumbnailFilename(tempReminder.getAlertMediaThumbnailFilename());
                            reminder.setAlertMediaFileType(tempReminder.getAlertMediaFileType());
                            reminder.setAlertMediaFileSize(tempReminder.getAlertMediaFileSize());
                            reminder.setAlertMediaFileDuration(tempReminder.getAlertMediaFileDuration());
                            try {
                                // The server's reminder is saved first. If this throws, the file
                                // move and the push are skipped.
                                DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, (DsmnGeneralReminder) elderReminders.getReminderList().get(0));

                                String filename = reminder.getAlertMediaFilename();
                                moveFileToElderReminderReminderDirectory(recordVideoFileUri, filename);

                                sendXmppPush();
                            } catch (DsmnException e) {
                                Logger.e("uploadReminderVideoFileupdate reminder to database fail.", e);

                                String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode());
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorMessage, null);
                            }
                        }
                    }, elderUserId, reminder.getReminderId(), videoTaskResult.getFileUri(), videoTaskResult.getFile(), videoDuration, videoThumbnailWidth, videoThumbnailHeight);
                } else {
                    // Too large: nothing is uploaded, and the user sees the size error.
                    loadingData = false;
                    hideProgressbar();
                    DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_video_file_too_large), null);
                }
            } else {
                loadingData = false;
                hideProgressbar();
            }
        } catch (Exception e) {
            loadingData = false;
            hideProgressbar();
            Logger.e("uploadReminderVideoFileget video file information fail.", e);
        }
    }

}
