package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersReminderServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderCreatedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.squareup.picasso.Picasso;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for creating a general reminder for one elder. It receives time-picker and calendar
 * callbacks.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity
        implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {

    private final static String CLASSNAME;
    private DsmnUser user=null;
    private DsmnServer server=null;

    private String elderUserId;

    /**
     * Set to 2 when the server created the reminder but the local database write failed.
     */
    private int mode = 1;

    private SimpleDateFormat local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat localTimeFormatter = null;
    private String dateFormat = null;

    private Handler uiHandler=null;

    private boolean loadingData=false;

    private List<DsmnSound> soundList = new ArrayList<>();
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    private Uri recordVideoFileUri=null;

    private int thumbnailImageWidth;
    private int thumbnailImageHeight;

    private EditText labelText=null;
    private TextView timeText=null;
    private TextView startDtText=null;
    private SwitchCompat isImportanceSwitch=null;
    private CheckBox repeatCheckbox=null;
    private RelativeLayout sunPanel=null;
    private RelativeLayout monPanel=null;
    private RelativeLayout tuePanel=null;
    private RelativeLayout wedPanel=null;
    private RelativeLayout thuPanel=null;
    private RelativeLayout friPanel=null;
    private RelativeLayout satPanel=null;
    private Spinner soundSpinner=null;

    private ImageView loadingImage=null;
    private ProgressBar progressBar;

    private ImageView soundContentImageView=null;
    private ConstraintLayout selectedContentDetailPanel=null;
    private TextView soundContentCategoryText=null;
    private TextView soundContentFileTypeText=null;
    private TextView soundContentDescText=null;
    private TextView soundContentUploadedDtText=null;

    /**
     * All view updates are posted to uiHandler, so this may be called from a service thread.
     * fileType must be non-null.
     */
    private void displayUploadedContentData(final String categoryTitle, final Uri fileUri, final String fileDesc, final String fileType, final long fullSizeFileSize, final String uploadedDt) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundContentCategoryText.setText(categoryTitle);
                if(fileUri!= null) {
                    // centerInside fits the image within the thumbnail box without cropping.
                    // Picasso needs the resize call before it.
                    Picasso.get().load(fileUri).resize(thumbnailImageWidth, thumbnailImageHeight).centerInside().into(soundContentImageView);
                }
                else {
                    soundContentImageView.setImageResource(R.drawable.ic_uploaded_content);
                }
                soundContentDescText.setText(fileDesc);
                // "4" youtube, "1" image, "2" video, otherwise audio
                if(fileType.equals("4")) {
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_youtube));
                }
                else if(fileType.equals("1")) {
                    // Bytes are divided by 1024*1024, so 5,242,880 bytes shows as "5.00".
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    String fileSizeString = String.format("%.2f MB", (float) fullSizeFileSize/(1024*1024));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_image) + " (" + fileSizeString + ")");
                }
                else if(fileType.equals("2")) {
                    String fileSizeString = String.format("%.2f MB", (float) fullSizeFileSize/(1024*1024));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_video) + " (" + fileSizeString + ")");
                }
                else {
                    String fileSizeString = String.format("%.2f", (float) fullSizeFileSize/(1024*1024));
                    soundContentFileTypeText.setText(getString(R.string.caption_file_type_audio) + " (" + fileSizeString + ")");
                }
                soundContentUploadedDtText.setText(DsmnUtility.convertUTCToLocalDateTime(uploadedDt, getString(R.string.notification_datetime_format)));
                selectedContentDetailPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * On the main thread the color is set at once; otherwise it is posted. uiHandler must already
     * exist for the posted case.
     */
    private void setTextViewTextColorBlack(final TextView view) {
        Looper mainLooper = Looper.getMainLooper();
        if(mainLooper == Looper.myLooper()) {
            view.setTextColor(Color.BLACK);
        }
        else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.setTextColor(Color.BLACK);
                }
            });
        }
    }

    private void setTextViewTextColorPrimary(final TextView view) {
        Looper mainLooper = Looper.getMainLooper();
        if(mainLooper == Looper.myLooper()) {
            view.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }

    /**
     * This always posts, even from the main thread, so the bar appears on a later pass of the main
     * loop. bringToFront keeps it above the form panels.
     */
    private void showProgressbar() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        });
    }

    private void hideProgressbar() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new reminder from the form and sends it to the server. On success it stores the
     * reminder locally and then runs the alert-media step for its type.
     */
    private void createReminder() {
        // loadingData blocks a second submit while a request is in flight. Only the two service
        // callbacks below set it back to false.
        if(!loadingData) {
            try {
                loadingData = true;
                showProgressbar();
                DsmnGeneralReminder newReminder = new DsmnGeneralReminder();
                // The time is read back from the label in the local display format and resent as
                // 24-hour "HH:mm", so "2:30 PM" becomes "14:30". localTimeFormatter and dateFormat
                // start as null and must be set before this runs.
                Date uiTime = localTimeFormatter.parse(timeText.getText().toString());
                newReminder.setReminderText(labelText.getText().toString().trim());
                newReminder.setReminderTime(local24HoursTimeFormatter.format(uiTime));
                SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                Date startDate = dateFormatter.parse(startDtText.getText().toString());
                SimpleDateFormat reminderDtFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The start date is sent as the picked day at midnight UTC: "yyyy-MM-dd" plus
                // "T00:00:00.000Z". Locale.US keeps the digits ASCII whatever the device locale.
                newReminder.setReminderDt(reminderDtFormatter.format(startDate) + "T00:00:00.000Z");
                if(isImportanceSwitch.isChecked()) {
                    newReminder.setIsImportance(1);
                }
                else {
                    newReminder.setIsImportance(0);
                }
                if(repeatCheckbox.isChecked()) {
                    // A day counts as selected only when its panel tag is the String "1". A null
                    // tag throws here, and any other tag value counts as not selected.
                    newReminder.getRepeat().setSun((sunPanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setMon((monPanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setTue((tuePanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setWed((wedPanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setThu((thuPanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setFri((friPanel.getTag().equals("1")) ? 1 : 0);
                    newReminder.getRepeat().setSat((satPanel.getTag().equals("1")) ? 1 : 0);
                }
                else {
                    newReminder.getRepeat().setSun(0);
                    newReminder.getRepeat().setMon(0);
                    newReminder.getRepeat().setTue(0);
                    newReminder.getRepeat().setWed(0);
                    newReminder.getRepeat().setThu(0);
                    newReminder.getRepeat().setFri(0);
                    newReminder.getRepeat().setSat(0);
                }

                // The media type comes from the reminder field, not from the form.
                newReminder.setAlertMediaType(reminder.getAlertMediaType());

                // alert media type 0 = sound, 1 = audio, otherwise video
                if(reminder.getAlertMediaType() == 0) {
                    // Sound and audio alerts are both sent as file type "3", and video as "2".
                    // These are the same codes displayUploadedContentData reads: "2" for video,
                    // anything else for audio.
                    newReminder.setAlertMediaFileType("3");
                    newReminder.setSound(soundList.get(soundSpinner.getSelectedItemPosition()).getSoundId());
                }
                else if(reminder.getAlertMediaType() == 1) {
                    newReminder.setAlertMediaFileType("3");
                }
                else {
                    newReminder.setAlertMediaFileType("2");
                }

                newReminder.setUploadedCategoryId(reminder.getUploadedCategoryId());
                newReminder.setUploadedFileId(reminder.getUploadedFileId());

                DsmnEldersReminderServiceV1d1.createReminder(
                        new DsmnServiceRequest(DsmnElderGeneralReminderDetailActivity.this,
                                32501,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int screenId, String retCode, String retMessage, String errSrc, String errLine, int httpStatusCode, DsmnServiceError serviceError) {
                                Logger.e(CLASSNAME, "createReminder", "error-code=" + retCode);
                                Logger.e(CLASSNAME, "createReminder", "error-desc=" + retMessage);
                                Logger.e(CLASSNAME, "createReminder", "error-source=" + errSrc);
                                Logger.e(CLASSNAME, "createReminder", "error-trace=" + errLine);
                                Logger.e(CLASSNAME, "createReminder", "http-status-code=" + httpStatusCode);
                                Logger.e(CLASSNAME, "createReminder", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));
                                // The flag and progress bar are reset before the dialog shows, so
                                // the user can submit again.
                                loadingData = false;
                                hideProgressbar();
                                String errorDisplayString=null;
                                // Only DSMN9036 gets its own duplicate-time message. Every other
                                // error, with or without serviceError, is looked up from retCode.
                                if(serviceError != null) {
                                    if(serviceError.getRetCode().equals("DSMN9036")) {
                                        errorDisplayString = getString(R.string.error_duplicate_reminder_time);
                                    }
                                    else {
                                        errorDisplayString = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, retCode);
                                    }
                                }
                                else {
                                    errorDisplayString = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, retCode);
                                }
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this,
                                        errorDisplayString,
                                        serviceError);
                            }
                        },
                        new DsmnReminderCreatedCallback() {
                            @Override
                            public void onReminderCreated(int requestId, DsmnElderReminders reminders) {
                                // Only the first reminder in the response is read. The list must
                                // hold at least one item, and it must be a DsmnGeneralReminder.
                                Logger.d(CLASSNAME, "createReminder", "reminder-id=" + ((DsmnGeneralReminder) reminders.getReminderList().get(0)).getReminderId());
                                Logger.d(CLASSNAME, "createReminder", "reminder-dt=" + ((DsmnGeneralReminder) reminders.getReminderList().get(0)).getReminderDt());
                                Logger.d(CLASSNAME, "createReminder", "reminder-time=" + ((DsmnGeneralReminder) reminders.getReminderList().get(0)).getReminderTime());
                                loadingData = false;
                                hideProgressbar();
                                // The server's copy replaces the local fields one by one, so the
                                // steps below use the server-assigned reminder id and file names.
                                DsmnGeneralReminder respReminder = (DsmnGeneralReminder) reminders.getReminderList().get(0);
                                reminder.setReminderId(respReminder.getReminderId());
                                reminder.setReminderText(respReminder.getReminderText());
                                reminder.setReminderTime(respReminder.getReminderTime());
                                reminder.setReminderDt(respReminder.getReminderDt());
                                reminder.getRepeat().setSun(respReminder.getRepeat().getSun());
                                reminder.getRepeat().setMon(respReminder.getRepeat().getMon());
                                reminder.getRepeat().setTue(respReminder.getRepeat().getTue());
                                reminder.getRepeat().setWed(respReminder.getRepeat().getWed());
                                reminder.getRepeat().setThu(respReminder.getRepeat().getThu());
                                reminder.getRepeat().setFri(respReminder.getRepeat().getFri());
                                reminder.getRepeat().setSat(respReminder.getRepeat().getSat());
                                reminder.setSound(respReminder.getSound());
                                reminder.setSnooze(respReminder.getSnooze());
                                reminder.setIsEnabled(respReminder.getIsEnabled());
                                reminder.setAlertMediaType(respReminder.getAlertMediaType());
                                reminder.setAlertMediaFilename(respReminder.getAlertMediaFilename());
                                reminder.setAlertMediaThumbnailFilename(respReminder.getAlertMediaThumbnailFilename());
                                reminder.setAlertMediaFileSize(respReminder.getAlertMediaFileSize());
                                reminder.setAlertMediaFileType(respReminder.getAlertMediaFileType());
                                reminder.setAlertMediaFileDuration(respReminder.getAlertMediaFileDuration());
                                reminder.setUploadedCategoryId(respReminder.getUploadedCategoryId());
                                reminder.setUploadedFileId(respReminder.getUploadedFileId());
                                reminder.setUploadedFileFullsizeFilename(respReminder.getUploadedFileFullsizeFilename());
                                reminder.setUploadedFileThumbnailFilename(respReminder.getUploadedFileThumbnailFilename());
                                reminder.setUploadedFileDesc(respReminder.getUploadedFileDesc());
                                reminder.setUploadedFileUploadedDt(respReminder.getUploadedFileUploadedDt());
                                reminder.setUploadedFileType(respReminder.getUploadedFileType());
                                reminder.setUploadedFileSize(respReminder.getUploadedFileSize());
                                reminder.setIsImportance(respReminder.getIsImportance());

                                try {
                                    // The local database write comes before any media step. If it
                                    // throws, mode becomes 2 and no file move, upload, conversion
                                    // or push happens for this reminder.
                                    DsmnDbDataAccess.addReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, (DsmnGeneralReminder) reminders.getReminderList().get(0));
                                    if(reminder.getAlertMediaType() == 0) {
                                        // Only content with both ids non-empty and a file type
                                        // other than "4" (youtube) has a local file to move. Both
                                        // ids and the file type must be non-null here.
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        // A sound alert has no recorded file to upload, so the
                                        // push is sent right after the database write.
                                        sendXmppPush();
                                    }
                                    else if(reminder.getAlertMediaType() == 1) {
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        uploadReminderAudioFile();
                                    }
                                    else {
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        // The loading drawable must be an AnimationDrawable. It is
                                        // started only on the video path, before conversion.
                                        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
                                        frameAnimation.start();
                                        loadingImage.setVisibility(View.VISIBLE);
                                        convertVideoFileForUpload(recordVideoFileUri);
                                    }
                                } catch (DsmnException e) {
                                    mode = 2;
                                    Logger.e(CLASSNAME, "createReminder", "add reminder to database fail.",e);
                                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()),null);
                                }
                            }
                        },
                        elderUserId,
                        newReminder
                );
                loadingImage.setVisibility(View.GONE);
            } catch (ParseException e) {
                // A parse failure in the time or the date text ends the attempt before any request
                // is sent.
                Logger.e(CLASSNAME, "createReminder", "save reminder fail, mode=" + mode, e);
            }
        }
    }

}
