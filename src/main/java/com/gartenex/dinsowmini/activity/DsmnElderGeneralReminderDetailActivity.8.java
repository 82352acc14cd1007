package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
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
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderUpdatedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This screen edits an existing general reminder of an elder and sends the changes to the server.
 * On success it syncs the local database and reminder media files.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {
    private static final String CLASSNAME;
    private int mode = 1;
    private String elderUserId;
    private DsmnServer server;
    private DsmnUser user;
    private EditText labelText;
    private TextView timeText;
    private TextView startDtText;
    private RelativeLayout sunPanel;
    private RelativeLayout monPanel;
    private RelativeLayout tuePanel;
    private RelativeLayout wedPanel;
    private RelativeLayout thuPanel;
    private RelativeLayout friPanel;
    private RelativeLayout satPanel;
    private CheckBox repeatCheckbox;
    private SwitchCompat isImportanceSwitch;
    private Spinner soundSpinner;
    private SimpleDateFormat localTimeFormatter;
    private SimpleDateFormat local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private String dateFormat;
    private List<DsmnSound> soundList = new ArrayList<DsmnSound>();
    /**
     * This is the reminder being edited. Its id, media type and uploaded ids are sent back as they
     * are.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();
    /**
     * Set while an update request is pending, to block a second submit.
     */
    private boolean loadingData = false;
    /**
     * Non-null only when a new voice recording has to be uploaded after the update.
     */
    private Uri recordVoiceFileUri;
    /**
     * Non-null only when a new video recording has to be converted and uploaded after the update.
     */
    private Uri recordVideoFileUri;
    private ImageView loadingImage;

    private void updateReminder() {
        // save existing reminder
        try {
            // This guard blocks a second submit while a request is pending. Both service callbacks
            // set it back to false.
            if (loadingData == false) {
                loadingData = true;

                showProgressbar();

                final DsmnGeneralReminder reminderData = new DsmnGeneralReminder();
                // The time shown on screen is parsed in its display pattern and sent as 24-hour
                // HH:mm. For example, a 7:05 PM display is sent as 19:05. Text that does not match
                // the pattern throws ParseException, which is handled at the end of the method.
                Date tmpDate = this.localTimeFormatter.parse(timeText.getText().toString());
                reminderData.setReminderId(reminder.getReminderId());
                reminderData.setReminderText(labelText.getText().toString().trim());
                reminderData.setReminderTime(local24HoursTimeFormatter.format(tmpDate));
                // The start date is parsed with the same dateFormat and default locale used to
                // display it, so the text round-trips.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                Date tmpDate2 = sdf.parse(startDtText.getText().toString());
                // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device language is.
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The suffix is literal text: the local calendar date is labelled as midnight UTC
                // without any time-zone shift. The result has the form yyyy-MM-ddT00:00:00.000Z.
                reminderData.setReminderDt(sdfDate.format(tmpDate2) + "T00:00:00.000Z");
                // Importance is sent as 1 or 0, not as a boolean.
                if (isImportanceSwitch.isChecked() == true) {
                    reminderData.setIsImportance(1);
                }
                else {
                    reminderData.setIsImportance(0);
                }
                if (repeatCheckbox.isChecked() == true) {
                    // A day panel counts as selected only when its tag equals "1", and any other
                    // tag gives 0. Every panel must have a non-null tag here, or equals throws.
                    reminderData.getRepeat().setSun((sunPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setMon((monPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setTue((tuePanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setWed((wedPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setThu((thuPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setFri((friPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setSat((satPanel.getTag().equals("1") ? 1 : 0));
                }
                else {
                    // With repeat unchecked, all seven days are sent as 0, whatever the panel tags
                    // still hold.
                    reminderData.getRepeat().setSun(0);
                    reminderData.getRepeat().setMon(0);
                    reminderData.getRepeat().setTue(0);
                    reminderData.getRepeat().setWed(0);
                    reminderData.getRepeat().setThu(0);
                    reminderData.getRepeat().setFri(0);
                    reminderData.getRepeat().setSat(0);
                }

                // check and set sound or media
                reminderData.setAlertMediaType(reminder.getAlertMediaType());
                reminderData.setAlertMediaFileType(reminder.getAlertMediaFileType());
                // Media type 0 and 1 both send file type "3", and every other type sends "2". This
                // overrides the copy just above. Only type 0 sends the sound chosen in the
                // spinner.
                if (reminder.getAlertMediaType() == 0) {
                    reminderData.setAlertMediaFileType("3");
                    // The index comes from the spinner position, so the spinner items must be in
                    // the same order as soundList. An empty list or no selection (position -1)
                    // throws here.
                    reminderData.setSound(soundList.get(soundSpinner.getSelectedItemPosition()).getSoundId());
                }
                else if (reminder.getAlertMediaType() == 1) {
                    reminderData.setAlertMediaFileType("3");
                }
                else {
                    reminderData.setAlertMediaFileType("2");
                }

                // Category and file id are taken from the edited reminder, so any image chosen on
                // this screen is what gets sent.
                reminderData.setUploadedCategoryId(reminder.getUploadedCategoryId());
                reminderData.setUploadedFileId(reminder.getUploadedFileId());

                DsmnServiceRequest request = new DsmnServiceRequest(this, 32502, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
                DsmnEldersReminderServiceV1d1.updateReminder(request,
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {
                                // The guard and progress bar are reset before logging and the
                                // dialog, so the user can retry after dismissing it.
                                loadingData = false;
                                hideProgressbar();

                                Logger.e(CLASSNAME, "updateReminder", "error-code=" + errorCode);
                                Logger.e(CLASSNAME, "updateReminder", "error-desc=" + errorDesc);
                                Logger.e(CLASSNAME, "updateReminder", "error-source=" + errorSource);
                                Logger.e(CLASSNAME, "updateReminder", "error-trace=" + errorTrace);
                                Logger.e(CLASSNAME, "updateReminder", "http-status-code=" + httpStatusCode);
                                Logger.e(CLASSNAME, "updateReminder", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                                String errorDisplayMsg;
                                // A null serverError also falls back to the errorCode mapping, so
                                // the dialog always has a message.
                                if (serverError != null) {
                                    // Retcode DSMN9036 gets its own duplicate-reminder-time
                                    // message. Every other server retcode falls back to the
                                    // message mapped from errorCode.
                                    if (serverError.getRetCode().equals("DSMN9036")) {
                                        errorDisplayMsg = getString(R.string.error_duplicate_reminder_time);
                                    }
                                    else {
                                        errorDisplayMsg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                    }
                                }
                                else {
                                    errorDisplayMsg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                }
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorDisplayMsg, serverError);
                            }
                        },
                        new DsmnReminderUpdatedCallback() {
                            @Override
                            public void onReminderUpdated(int requestCode, DsmnElderReminders elderReminders) {
                                loadingData = false;
                                hideProgressbar();

                                // The success path expects at least one reminder in the list and
                                // treats element 0 as the updated one.
                                Logger.d(CLASSNAME, "updateReminder", "reminder-id=" + ((DsmnGeneralReminder) elderReminders.getReminderList().get(0)).getReminderId());
                                Logger.d(CLASSNAME, "updateReminder", "reminder-dt=" + ((DsmnGeneralReminder) elderReminders.getReminderList().get(0)).getReminderDt());
                                Logger.d(CLASSNAME, "updateReminder", "reminder-time=" + ((DsmnGeneralReminder) elderReminders.getReminderList().get(0)).getReminderTime());

                                // save the result to database and set the result for in activity
                                DsmnGeneralReminder reminderData2 = (DsmnGeneralReminder) elderReminders.getReminderList().get(0);
                                // Server fields are copied into the existing reminder object
                                // instead of replacing it. This keeps the reminder id and any
                                // fields not listed. The cleanup below compares these server
                                // values with the old database row.
                                reminder.setReminderText(reminderData2.getReminderText());
                                reminder.setReminderTime(reminderData2.getReminderTime());
                                reminder.setReminderDt(reminderData2.getReminderDt());
                                reminder.getRepeat().setSun(reminderData2.getRepeat().getSun());
                                reminder.getRepeat().setMon(reminderData2.getRepeat().getMon());
                                reminder.getRepeat().setTue(reminderData2.getRepeat().getTue());
                                reminder.getRepeat().setWed(reminderData2.getRepeat().getWed());
                                reminder.getRepeat().setThu(reminderData2.getRepeat().getThu());
                                reminder.getRepeat().setFri(reminderData2.getRepeat().getFri());
                                reminder.getRepeat().setSat(reminderData2.getRepeat().getSat());
                                reminder.setSound(reminderData2.getSound());
                                reminder.setSnooze(reminderData2.getSnooze());
                                reminder.setIsEnabled(reminderData2.getIsEnabled());
                                reminder.setAlertMediaType(reminderData2.getAlertMediaType());
                                reminder.setAlertMediaFilename(reminderData2.getAlertMediaFilename());
                                reminder.setAlertMediaThumbnailFilename(reminderData2.getAlertMediaThumbnailFilename());
                                reminder.setAlertMediaFileSize(reminderData2.getAlertMediaFileSize());
                                reminder.setAlertMediaFileType(reminderData2.getAlertMediaFileType());
                                reminder.setAlertMediaFileDuration(reminderData2.getAlertMediaFileDuration());
                                reminder.setUploadedCategoryId(reminderData2.getUploadedCategoryId());
                                reminder.setUploadedFileId(reminderData2.getUploadedFileId());
                                reminder.setUploadedFileFullsizeFilename(reminderData2.getUploadedFileFullsizeFilename());
                                reminder.setUploadedFileThumbnailFilename(reminderData2.getUploadedFileThumbnailFilename());
                                reminder.setUploadedFileDesc(reminderData2.getUploadedFileDesc());
                                reminder.setUploadedFileUploadedDt(reminderData2.getUploadedFileUploadedDt());
                                reminder.setUploadedFileType(reminderData2.getUploadedFileType());
                                reminder.setUploadedFileSize(reminderData2.getUploadedFileSize());
                                reminder.setIsImportance(reminderData2.getIsImportance());


                                // save reminder to database
                                try {
                                    Date todayDt = new Date();
                                    // The database row is read before updateReminder below
                                    // overwrites it, so existingReminders still holds the previous
                                    // state. Moving this read after the update would compare the
                                    // new state with itself, and no old file would ever be
                                    // deleted. get(0) needs the row for this reminder id to exist
                                    // locally.
                                    List<DsmnGeneralReminder> existingReminders = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, reminder.getReminderId(), todayDt);
                                    // Cleanup works on the new media type against the old one. An
                                    // old voice or video file is deleted unless both types match
                                    // and the filename is unchanged. An old uploaded image
                                    // thumbnail is deleted unless it is file type "4" or the same
                                    // category id and file id are still in use.
                                    if (reminder.getAlertMediaType() == 0) {
                                        if (existingReminders.get(0).getAlertMediaType() == 0) {
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else if (existingReminders.get(0).getAlertMediaType() == 1) {
                                            // remove voice
                                            deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                            // remove voice thumbnail
                                            if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                // The voice thumbnail name may be empty, and an
                                                // empty name is not passed to deleteReminderFile.
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            // remove video
                                            deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                            // remove video thumbnail
                                            if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                // The video thumbnail name may be empty, and an
                                                // empty name is not passed to deleteReminderFile.
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                            else {
                                                // remove image thumbnail
                                                if (existingReminders.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                                    // With video and no uploaded file id, the
                                                    // uploaded-file thumbnail name belongs to this
                                                    // reminder alone, so it is deleted directly.
                                                    deleteReminderFile(existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                }
                                            }
                                        }
                                    }
                                    else if (reminder.getAlertMediaType() == 1) {
                                        // The new type is voice and the old type is 0, so only the
                                        // old uploaded image can be stale.
                                        if (existingReminders.get(0).getAlertMediaType() == 0) {
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else if (existingReminders.get(0).getAlertMediaType() == 1) {
                                            // Both old and new use voice. The old voice file and
                                            // its thumbnail are kept when the filename is the
                                            // same, because the reminder still points at them.
                                            if (reminder.getAlertMediaFilename().equals(existingReminders.get(0).getAlertMediaFilename()) == false) {
                                                // remove voice
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                                // remove voice thumbnail
                                                if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                    deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                                }
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            // remove video
                                            deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                            // remove video thumbnail
                                            if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                            else {
                                                // remove image thumbnail
                                                if (existingReminders.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                                    deleteReminderFile(existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // The new type is video and the old type is 0, so only the
                                        // old uploaded image can be stale.
                                        if (existingReminders.get(0).getAlertMediaType() == 0) {
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else if (existingReminders.get(0).getAlertMediaType() == 1) {
                                            // remove voice
                                            deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                            // remove voice thumbnail
                                            if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            // Both old and new use video. The old video, its
                                            // thumbnail and a standalone image thumbnail are kept
                                            // when the filename is the same. The standalone
                                            // thumbnail is deleted only when no uploaded file id
                                            // is set.
                                            if (reminder.getAlertMediaFilename().equals(existingReminders.get(0).getAlertMediaFilename()) == false) {
                                                // remove video
                                                deleteReminderFile(existingReminders.get(0).getAlertMediaFilename());
                                                // remove video thumbnail
                                                if (existingReminders.get(0).getAlertMediaThumbnailFilename().length() > 0) {
                                                    deleteReminderFile(existingReminders.get(0).getAlertMediaThumbnailFilename());
                                                }
                                                // remove image thumbnail
                                                if (existingReminders.get(0).getUploadedFileId().length() == 0 && existingReminders.get(0).getUploadedFileThumbnailFilename().length() > 0) {
                                                    deleteReminderFile(existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                }
                                            }
                                            // remove image
                                            if (existingReminders.get(0).getUploadedFileId().length() > 0) {
                                                // check file type
                                                if (!(existingReminders.get(0).getUploadedFileType().equals("4") || existingReminders.get(0).getAlertMediaFileType().equals("4"))) {
                                                    // check use the same image or not
                                                    if (!(existingReminders.get(0).getUploadedCategoryId().equals(reminder.getUploadedCategoryId()) && existingReminders.get(0).getUploadedFileId().equals(reminder.getUploadedFileId()))) {
                                                        // delete file
                                                        deleteUploadedContentThumbnailFile(existingReminders.get(0).getReminderId(), existingReminders.get(0).getUploadedFileId(), existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The database stores the object returned by the server, not
                                    // the reminderData that was sent.
                                    DsmnGeneralReminder tmpReminderUpdated = (DsmnGeneralReminder) elderReminders.getReminderList().get(0);
                                    DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, tmpReminderUpdated);
                                    // The newly chosen uploaded image is moved into the reminder
                                    // directory only after the database update, and only when both
                                    // ids are non-empty and the file type is not "4".
                                    if (reminder.getAlertMediaType() == 0) {
                                        // move uploaded file
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            // Type 0 sends the push in every branch. The move only
                                            // decides whether a file is relocated first.
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());

                                                // send xmpp push with data
                                                sendXmppPush();
                                            }
                                            else {
                                                // send xmpp push with data
                                                sendXmppPush();
                                            }
                                        }
                                        else {
                                            // send xmpp push with data
                                            sendXmppPush();
                                        }
                                    }
                                    else if (reminder.getAlertMediaType() == 1) {
                                        // Voice keeps the uploaded-image move before any audio
                                        // upload.
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                            }
                                        }

                                        // A new voice recording is uploaded first. This branch
                                        // does not send the push itself.
                                        if (recordVoiceFileUri != null) {
                                            Logger.d(CLASSNAME, "updateReminder", "upload audio file.");
                                            uploadReminderAudioFile();
                                        }
                                        else {
                                            // send xmpp push with data
                                            sendXmppPush();
                                        }
                                    }
                                    else {
                                        // Video keeps the uploaded-image move before any video
                                        // conversion.
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                            }
                                        }

                                        // A new video recording starts the loading animation and
                                        // goes to conversion. This branch does not send the push
                                        // itself.
                                        if (recordVideoFileUri != null) {
                                            Logger.d(CLASSNAME, "updateReminder", "upload video file.");
                                            ((AnimationDrawable) loadingImage.getDrawable()).start();
                                            loadingImage.setVisibility(View.VISIBLE);

                                            // convert video for upload
                                            convertVideoFileForUpload(recordVideoFileUri);
                                        }
                                        else {
                                            // send xmpp push with data
                                            sendXmppPush();
                                        }
                                    }
                                } catch (DsmnException e) {
                                    // A local database failure shows its own dialog. The guard was
                                    // already reset when the callback started.
                                    Logger.e("updateReminderupdate reminder to database fail.", e);
                                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
                                }
                            }
                        },
                        elderUserId,
                        reminderData);

                // This runs as soon as the updateReminder call returns, whichever callback fires.
                this.loadingImage.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // Only a time or date text that fails to parse reaches here. It is logged with mode,
            // and no dialog is shown.
            Logger.e("updateRemindersave reminder fail, mode=" + mode, e);
        }
    }

}
