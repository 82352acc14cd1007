package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersReminderServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileDownloadedCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Detail screen for one general reminder of an elder. It receives time picker and calendar dialog
 * results, and it keeps the reminder's media and thumbnails in a per-elder local directory.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener,
                                                                                         DsmnCalendarDialogListener {
    private static final String CLASSNAME;

    private DsmnUser user;
    private DsmnServer server;
    private String elderUserId;
    private boolean loadingData = false;

    /**
     * Starts as an empty reminder rather than null, so its getters can be called before real data
     * is loaded.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    private Handler uiHandler;

    private ImageView soundContentImageView;
    /**
     * Target size for every Picasso resize on this screen.
     */
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;

    /**
     * Local cache directory shared by all download and copy methods here. It must be set before
     * any of them runs.
     */
    private String elderReminderDirPath;

    /**
     * Shows a reminder's thumbnail in thumbnailImage. The file is downloaded into
     * elderReminderDirPath only if it is not there yet. If the directory cannot be created, the
     * method only logs.
     */
    private void downloadReminderThumbnailFile(final ImageView thumbnailImage, final String reminderId, final String fileName) {
        Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "thumbnail filename="+fileName);

        final String thumbnailFilename = DsmnUtility.getFileNameNoExt(fileName);

        Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "unique thumbnail filename="+thumbnailFilename);

        // Every download path first makes sure the reminder directory exists. Without it, the
        // exists() check and the file writes cannot succeed.
        boolean isCreateFolderSuccess = DsmnUtility.createLocalDirectory(elderReminderDirPath);
        if (isCreateFolderSuccess) {
            boolean needDownload = false;

            // The thumbnail is cached under its name without extension. That same name is sent to
            // the server, so whether the file exists decides whether a download happens.
            final File reminderFile = new File(elderReminderDirPath, thumbnailFilename);
            if (reminderFile.exists()) {
                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "thumbnail file exist.");
                needDownload = false;
            } else {
                needDownload = true;
            }

            if (needDownload) {
                // loadingData stays true from here until one of the two callbacks runs. Both the
                // failure and the success path clear it and hide the progress bar.
                loadingData = true;
                showProgressbar();

                final DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this,
                        32509,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnEldersReminderServiceV1d1.downloadThumbnail(serviceRequest, new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String extra1,
                                                          String extra2, int extra3, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

                                String errMsg = errorCode;
                                if (error != null) {
                                    Logger.e(CLASSNAME, "downloadReminderThumbnailFile", DsmnUtility.createServiceErrorLog(error));
                                } else {
                                    Logger.e(CLASSNAME, "downloadReminderThumbnailFile", errorMessage);
                                }

                                String errorDisplayMessage = null;
                                if (error != null) {
                                    // A known service return code gets its own message. Every
                                    // other error, including the case where error is null, is
                                    // mapped from errorCode through DsmnResourcesUtility.
                                    if (error.getRetCode().equals("DSMN9036")) {
                                        errorDisplayMessage = getString(R.string.error_duplicate_reminder_time);
                                    } else {
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                }

                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorDisplayMessage, error);
                            }
                        },
                        new DsmnElderReminderFileDownloadedCallback() {
                            @Override
                            public void onReminderFileDownloaded(int reqCode, String elderUserId, String reminderId, String thumbnailFilePath) {
                                loadingData = false;
                                hideProgressbar();

                                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "reminder-id="+reminderId+", thumbnail filepath="+thumbnailFilePath);
                                // Picasso's into() must run on the main thread. Both the download
                                // branch and the cached branch therefore post the load through
                                // uiHandler.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The file is loaded from reminderFile, not from the
                                        // thumbnailFilePath argument. The resize uses
                                        // thumbnailImageWidth and thumbnailImageHeight, so those
                                        // must be set to non-zero sizes before this runs.
                                        Picasso.get()
                                                .load(reminderFile)
                                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                                .centerInside()
                                                .into(thumbnailImage);

                                    }
                                });
                            }
                        },
                        elderUserId,
                        reminderId,
                        thumbnailFilename);
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get()
                                .load(reminderFile)
                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                .centerInside()
                                .into(thumbnailImage);

                    }
                });
            }
        } else {
            Logger.e(CLASSNAME, "downloadReminderThumbnailFile", "create elder reminder folder fail.");
        }
    }

    private void downloadReminderFile(final String reminderId, final String fileName) {
        boolean isCreateFolderSuccess = DsmnUtility.createLocalDirectory(elderReminderDirPath);
        if (isCreateFolderSuccess) {
            boolean needDownload = false;

            // The local media file keeps the full fileName. The request below sends the name
            // without extension.
            final File reminderFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, fileName);
            final String reminderFileName = DsmnUtility.getFileNameNoExt(fileName);
            if (reminderFile.exists()) {
                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "reminder file exist.");
                needDownload = false;
            } else {
                needDownload = true;
            }

            // The reminder's media is downloaded only when it is not already cached. Either way it
            // is played right away, as video or audio according to the reminder's media type.
            if (needDownload) {
                loadingData = true;
                showProgressbar();

                final DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this,
                        32508,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnEldersReminderServiceV1d1.downloadFile(serviceRequest, new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String extra1,
                                                          String extra2, int extra3, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

                                String errMsg = errorCode;
                                if (error != null) {
                                    Logger.e(CLASSNAME, "downloadReminderThumbnailFile", DsmnUtility.createServiceErrorLog(error));
                                } else {
                                    Logger.e(CLASSNAME, "downloadReminderThumbnailFile", errorMessage);
                                }

                                String errorDisplayMessage = null;
                                if (error != null) {
                                    if (error.getRetCode().equals("DSMN9036")) {
                                        errorDisplayMessage = getString(R.string.error_duplicate_reminder_time);
                                    } else {
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                }

                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorDisplayMessage, error);
                            }
                        },
                        new DsmnElderReminderFileDownloadedCallback() {
                            @Override
                            public void onReminderFileDownloaded(int reqCode, String elderUserId, String reminderId, String reminderFilePath) {
                                loadingData = false;
                                hideProgressbar();

                                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "download file success, reminder-id="+reminderId);

                                Uri audioUri = Uri.fromFile(reminderFile);

                                // media file type "2" is video, anything else is played as audio
                                if (reminder.getAlertMediaFileType().equals("2")) {
                                   playVideoFile(audioUri);
                                } else {
                                    playAudioFile(audioUri);
                                }

                            }
                        },
                        elderUserId,
                        reminderId,
                        reminderFileName);
            } else {
                // From the cache, playback starts immediately with the same video-or-audio rule as
                // after a download.
                Uri audioUri = Uri.fromFile(reminderFile);
                if (reminder.getAlertMediaFileType().equals("2")) {
                    playVideoFile(audioUri);
                } else {
                    playAudioFile(audioUri);
                }
            }
        } else {
            Logger.e(CLASSNAME, "downloadReminderThumbnailFile", "create elder reminder folder fail.");
        }
    }

    /**
     * Shows the thumbnail of uploaded content in soundContentImageView. It looks in three places
     * in turn: the reminder directory, then the elder's content directory, then the server.
     */
    private void downloadUploadedContentThumbnailFile(final String reminderId, final String fileId, final String thumbnailName) {
        Logger.d(CLASSNAME, "downloadUploadedContentThumbnailFile", "thumbnail filename="+thumbnailName);

        // The cache name combines fileId and thumbnailName. It is then prefixed per reminder by
        // createReminderUniqueFilename, so two reminders sharing one content file each keep their
        // own copy.
        final String uniqueFilename = DsmnUtility.createUniqueThumbnailFilename(fileId, thumbnailName);

        boolean isCreateFolderSuccess = DsmnUtility.createLocalDirectory(elderReminderDirPath);
        if (isCreateFolderSuccess) {
            String reminderUniqueFilename = createReminderUniqueFilename(reminderId, uniqueFilename);
            final File reminderFile = new File(elderReminderDirPath, reminderUniqueFilename);

            boolean needDownload = false;
            if (reminderFile.exists()) {
                Logger.d(CLASSNAME, "downloadUploadedContentThumbnailFile", "uploaded content thumbnail file exist.");
                needDownload = false;
            } else {
                // Before downloading, look for the thumbnail in the elder's content directory. A
                // true return means it was copied into place, so reminderFile now exists and no
                // network call is made.
                boolean existed = DsmnUtility.copyElderReminderDownloadedContentImageFromLocal(DsmnElderGeneralReminderDetailActivity.this, elderUserId, uniqueFilename);
                if (existed) {
                    Logger.d(CLASSNAME, "downloadUploadedContentThumbnailFile", "uploaded content thumbnail file exist.");
                    needDownload = false;
                } else {
                    needDownload = true;
                }
            }

            if (needDownload) {
                loadingData = true;
                showProgressbar();

                final DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this,
                        32206,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnEldersServiceDataAccess.downloadContentThumbnailImage(serviceRequest,
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String extra1,
                                                          String extra2, int extra3, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

                                String errMsg = errorCode;
                                if (error != null) {
                                    Logger.e(CLASSNAME, "downloadUploadedContentThumbnailFile", DsmnUtility.createServiceErrorLog(error));
                                } else {
                                    Logger.e(CLASSNAME, "downloadUploadedContentThumbnailFile", errorMessage);
                                }

                                String errorDisplayMessage = null;
                                if (error != null) {
                                    if (error.getRetCode().equals("DSMN9036")) {
                                        errorDisplayMessage = getString(R.string.error_duplicate_reminder_time);
                                    } else {
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errMsg);
                                }

                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorDisplayMessage, error);
                            }
                        },
                        new DsmnDownloadContentThumbnailImageCallback() {
                            @Override
                            public void onContentThumbnailImageDownloaded(int reqCode, String userId, String contentId, String thumbnailImagePath) {
                                loadingData = false;
                                hideProgressbar();

                                Logger.d(CLASSNAME, "downloadUploadedContentThumbnailFile", "download thumbnail file success, reminder-id="+reminderId);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get()
                                                .load(reminderFile)
                                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                                .centerInside()
                                                .into(soundContentImageView);

                                    }
                                });
                            }
                        },
                        elderUserId,
                        fileId,
                        reminderFile.getAbsolutePath());
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get()
                                .load(reminderFile)
                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                .centerInside()
                                .into(soundContentImageView);

                    }
                });
            }
        } else {
            // Thumbnails are shown only if the reminder directory could be created. Otherwise the
            // image views keep whatever they showed before.
            Logger.e("downloadUploadedContentThumbnailFilecheck elder reminder folder fail.");
        }
    }

    /**
     * Copies the uploaded content thumbnail from the elder's content directory into the reminder
     * directory, under the reminder-prefixed name. The source file is left in place. Every path
     * that opened the input stream also closes it.
     */
    private void moveUploadedContentFileToElderReminderDirectory(String reminderId, String elderHasContentId, String contentThumbnailPath) {
        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "file id=" + elderHasContentId + ", thumbnail filename=" + contentThumbnailPath);
        String thumbnailUniqueFileName = DsmnUtility.createUniqueThumbnailFilename(elderHasContentId, contentThumbnailPath);

        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "unique filename=" + thumbnailUniqueFileName);

        String elederContentDirPath = DsmnUtility.getLocalElderContentDirPath(this, elderUserId);

        final File uploadedContentFile = new File(elederContentDirPath, thumbnailUniqueFileName);
        Uri inputUri = createLocalElderContentFileUri(uploadedContentFile);

        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "uploaded content path="+uploadedContentFile.getAbsolutePath());

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(inputUri);
        } catch (FileNotFoundException e) {
            Logger.e(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "not found source file for moving.");
        }

        if (inputStream != null) {
            String newUniqueFilename = createReminderUniqueFilename(reminderId, thumbnailUniqueFileName);

            File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, newUniqueFilename);
            Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "output file path="+outputFile.getAbsolutePath());

            boolean prepareCopyOk = false;
            boolean outputFileExist = false;
            // An existing target is never overwritten. The method only closes the input stream and
            // returns, so a stale copy stays until deleteUploadedContentThumbnailFile removes it.
            if (outputFile.exists()) {
                outputFileExist = true;
                prepareCopyOk = false;
            } else {
                try {
                    // A false return from createNewFile is only not logged. prepareCopyOk is still
                    // set to true and the copy proceeds. The sibling method below stops in that
                    // case instead.
                    boolean success = outputFile.createNewFile();
                    if (success) {
                        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "create output file success.");
                    }
                    prepareCopyOk = true;

                    outputFileExist = false;
                } catch (IOException e) {
                    Logger.e(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "create output file failed.", e);
                    prepareCopyOk = false;
                    outputFileExist = false;
                    try {
                        inputStream.close();
                    } catch (IOException ex) {

                    }
                }
            }

            if (prepareCopyOk) {
                Uri outputUri = createLocalElderReminderFileUri(outputFile);
                OutputStream outputStream = null;
                try {
                    outputStream = getContentResolver().openOutputStream(outputUri);

                    byte buffer[] = new byte[1024];
                    int len = -1;
                    try {
                        // read returns -1 only at end of stream. For example, a 2500-byte file is
                        // copied as 1024, 1024 and 452 bytes in three writes.
                        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }

                        outputStream.flush();

                        // The streams are closed here on success and in the catch blocks on
                        // failure. Any new exit path must close both as well.
                        inputStream.close();
                        outputStream.close();

                        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "move file success.");
                    } catch (IOException e) {
                        Logger.e(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "move file fail.", e);

                        try {
                            inputStream.close();
                        } catch (Exception ex) {

                        }

                        try {
                            outputStream.close();
                        } catch (Exception ex) {

                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.e(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "open output file for write data fail.", e);

                    try {
                        inputStream.close();
                    } catch (Exception ex) {

                    }
                }
            } else {
                if (outputFileExist) {
                    Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "target file already exist.");
                }
                
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    
                }
            }

        }
    }

    private void deleteUploadedContentThumbnailFile(String reminderId, String elderHasContentId, String contentThumbnailPath) {
        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "file id=" + elderHasContentId + ", thumbnail filename=" + contentThumbnailPath);
        // Builds the same two-step name as moveUploadedContentFileToElderReminderDirectory, so
        // this removes exactly the copy that method made. The result of delete() is ignored.
        String thumbnailUniqueFileName = DsmnUtility.createUniqueThumbnailFilename(elderHasContentId, contentThumbnailPath);

        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "unique filename=" + thumbnailUniqueFileName);

        String newUniqueFilename = createReminderUniqueFilename(reminderId, thumbnailUniqueFileName);
        File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, newUniqueFilename);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Copies any readable Uri into the reminder directory under filename. Unlike the method above,
     * it copies only when createNewFile actually created the file, and it never overwrites an
     * existing file. If the input cannot be opened, it logs and does nothing.
     */
    private void moveFileToElderReminderReminderDirectory(Uri inputUri, String filename) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(inputUri);
        } catch (FileNotFoundException e) {
            Logger.e(CLASSNAME, "moveFileToElderReminderReminderDirectory", "open input file fail.", e);
        }

        if (inputStream != null) {
            File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, filename);
            Logger.d(CLASSNAME, "moveFileToElderReminderReminderDirectory", "output file path=" + outputFile.getAbsolutePath());

            boolean prepareCopyOk = false;
            boolean outputFileExist = false;
            if (outputFile.exists()) {
                outputFileExist = true;
                prepareCopyOk = false;
            } else {
                try {
                    boolean success = outputFile.createNewFile();
                    if (success) {
                        Logger.d(CLASSNAME, "moveFileToElderReminderReminderDirectory", "create output file success.");
                        prepareCopyOk = true;
                    } else {
                        Logger.e(CLASSNAME, "moveFileToElderReminderReminderDirectory", "create output file fail.");
                        prepareCopyOk = false;
                    }

                    outputFileExist = false;
                } catch (IOException e) {
                    Logger.e(CLASSNAME, "moveFileToElderReminderReminderDirectory", "create output file failed.", e);
                    prepareCopyOk = false;
                    outputFileExist = false;
                    try {
                        inputStream.close();
                    } catch (IOException ex) {

                    }
                }
            }

            if (prepareCopyOk) {
                Uri outputUri = createLocalElderReminderFileUri(outputFile);
                OutputStream outputStream = null;
                try {
                    outputStream = getContentResolver().openOutputStream(outputUri);

                    byte buffer[] = new byte[1024];
                    int len = -1;
                    try {
                        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }

                        outputStream.flush();

                        inputStream.close();
                        outputStream.close();

                        Logger.d(CLASSNAME, "moveFileToElderReminderReminderDirectory", "move file success.");
                    } catch (IOException e) {
                        Logger.e(CLASSNAME, "moveFileToElderReminderReminderDirectory", "move file fail.", e);

                        try {
                            inputStream.close();
                        } catch (Exception ex) {

                        }

                        try {
                            outputStream.close();
                        } catch (Exception ex) {

                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.e(CLASSNAME, "moveFileToElderReminderReminderDirectory", "open output file for write data fail.", e);

                    try {
                        inputStream.close();
                    } catch (Exception ex) {

                    }
                }
            } else {
                if (outputFileExist) {
                    Logger.d(CLASSNAME, "moveFileToElderReminderReminderDirectory", "target file exist.");
                }

                try {
                    inputStream.close();
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Deletes the cached reminder file if present. A missing file is silently ignored.
     */
    private void deleteReminderFile(String reminderFileName) {
        File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, reminderFileName);
        Logger.d("deleteReminderFileoutput file path=" + outputFile.getAbsolutePath());

        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Returns the current reminder id to the calling activity as RESULT_OK and closes this screen.
     * Nothing else is sent from here.
     */
    private void sendXmppPush() {
        Intent data = new Intent();
        data.putExtra("reminder_id", reminder.getReminderId());
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Returns the media length in whole seconds, truncated. For example, 2999 ms gives 2. The uri
     * must point to media that reports a duration, because parseLong throws when the metadata is
     * missing.
     */
    private int getFileDurationSeconds(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        long timeInMillisec = Long.parseLong(time);

        // Integer division drops the fraction. Any clip shorter than one second reports 0.
        long durationSeconds = timeInMillisec / 1000;

        return (int) durationSeconds;
    }
}
