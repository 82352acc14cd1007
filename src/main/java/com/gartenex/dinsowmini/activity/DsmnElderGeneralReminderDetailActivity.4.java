package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This screen shows one general reminder's detail: time, start date, label, repeat days, snooze,
 * importance and alert media. It also receives time and calendar dialog results.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {
    private static final String CLASSNAME = DsmnElderGeneralReminderDetailActivity.class.getSimpleName();

    private LinearLayout soundPanel, recordVoicePanel, recordVideoPanel;
    private TextView soundText, recordVoiceDurationText;
    private Handler uiHandler;
    private RelativeLayout sunPanel, monPanel, tuePanel, wedPanel, thuPanel, friPanel, satPanel;
    private TextView timeText, startDtText, sunText, monText, tueText, wedText, thuText, friText, satText;
    private EditText labelText;
    private CheckBox snoozeCheckbox, repeatCheckbox;
    private ImageView soundImage;
    private SwitchCompat isImportanceSwitch;
    private Spinner soundSpinner;
    /**
     * This parses the 5-character "HH:mm" reminder time form in the device locale.
     */
    private SimpleDateFormat local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat localTimeFormatter;
    /**
     * Spinner positions map one-to-one to indexes in this list.
     */
    private List<DsmnSound> soundList = new ArrayList<>();

    /*
     * Counts the elapsed time shown on the [Record Voice] component.
     */
    private int recordVoiceHourCounter, recordVoiceMinuteCounter, recordVoiceSecondCounter;
    /**
     * This starts as a new instance, so it is never null before a reminder is loaded.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();
    private ConstraintLayout selectedContentDetailPanel;

    private void updateRecordVoiceDurationText() {
        // This advances the clock by one second with carry. For example, 0:00:59 becomes 0:01:00,
        // and 0:59:59 becomes 1:00:00. Hours have no upper bound, and "%d" just widens past 9.
        if (recordVoiceSecondCounter == 59) {
            if (recordVoiceMinuteCounter == 59) {
                recordVoiceHourCounter++;
                recordVoiceMinuteCounter = 0;
            } else {
                recordVoiceMinuteCounter++;
            }
            recordVoiceSecondCounter = 0;
        } else {
            recordVoiceSecondCounter++;
        }

        // The duration is formatted here, before posting, so the Runnable shows this tick's value
        // even if the counters move on before it runs.
        final String duration = String.format(
                "%d:%02d:%02d",
                recordVoiceHourCounter,
                recordVoiceMinuteCounter,
                recordVoiceSecondCounter
        );

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceDurationText.setText(duration);
            }
        });
    }

    /**
     * This fills every detail view from the given reminder. All view updates run on uiHandler.
     */
    private void displayReminderDetail(final DsmnGeneralReminder elderReminder) {
        String completeMethodName = DsmnUtility.createFunctionName(CLASSNAME, "displayReminderDetail");

        // Locale.US and the UTC zone make the literal 'Z' timestamp parse the same way whatever
        // the device locale or zone.
        final SimpleDateFormat utcDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Logger.d(CLASSNAME, completeMethodName, "reminder-dt=" + elderReminder.getReminderDt());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Date time;
                    // A 5-character value is taken as a local "HH:mm" time. Any other length is
                    // parsed as a full UTC timestamp. A parse failure in either form, or in the
                    // reminder date below, jumps to the catch, so every field after that point
                    // keeps its previous content.
                    if (elderReminder.getReminderTime().length() == 5) {
                        time = local24HoursTimeFormatter.parse(elderReminder.getReminderTime());
                    } else { // reminder time given as a full UTC timestamp
                        time = utcDateFormatter.parse(elderReminder.getReminderTime());
                    }
                    timeText.setText(localTimeFormatter.format(time));

                    SimpleDateFormat reminderDtFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    reminderDtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date reminderDt = reminderDtFormatter.parse(elderReminder.getReminderDt());

                    // The start date uses the app's notification date pattern in the device
                    // locale, applied to the UTC-parsed reminder date.
                    DateFormat startDtFormatter = new SimpleDateFormat(getString(R.string.notification_date_format), Locale.getDefault());
                    startDtText.setText(startDtFormatter.format(reminderDt));

                    labelText.setText(elderReminder.getReminderText());

                    // The repeat box is unchecked only when all seven days are 0. Otherwise each
                    // day is shown selected only when its value is exactly 1.
                    if (elderReminder.getRepeat().getSun() == 0
                            && elderReminder.getRepeat().getMon() == 0
                            && elderReminder.getRepeat().getTue() == 0
                            && elderReminder.getRepeat().getWed() == 0
                            && elderReminder.getRepeat().getThu() == 0
                            && elderReminder.getRepeat().getFri() == 0
                            && elderReminder.getRepeat().getSat() == 0) {
                        repeatCheckbox.setChecked(false);

                        // Each day panel's tag ("1" selected, "0" not) is kept in step with its
                        // background and text colour.
                        sunPanel.setTag("0");
                        sunPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        sunText.setTextColor(Color.DKGRAY);

                        monPanel.setTag("0");
                        monPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        monText.setTextColor(Color.DKGRAY);

                        tuePanel.setTag("0");
                        tuePanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        tueText.setTextColor(Color.DKGRAY);

                        wedPanel.setTag("0");
                        wedPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        wedText.setTextColor(Color.DKGRAY);

                        thuPanel.setTag("0");
                        thuPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        thuText.setTextColor(Color.DKGRAY);

                        friPanel.setTag("0");
                        friPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        friText.setTextColor(Color.DKGRAY);

                        satPanel.setTag("0");
                        satPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                        satText.setTextColor(Color.DKGRAY);
                    } else {
                        repeatCheckbox.setChecked(true);

                        if (elderReminder.getRepeat().getSun() == 1) {
                            sunPanel.setTag("1");
                            sunPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            sunText.setTextColor(Color.WHITE);
                        } else {
                            sunPanel.setTag("0");
                            sunPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            sunText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getMon() == 1) {
                            monPanel.setTag("1");
                            monPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            monText.setTextColor(Color.WHITE);
                        } else {
                            monPanel.setTag("0");
                            monPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            monText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getTue() == 1) {
                            tuePanel.setTag("1");
                            tuePanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            tueText.setTextColor(Color.WHITE);
                        } else {
                            tuePanel.setTag("0");
                            tuePanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            tueText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getWed() == 1) {
                            wedPanel.setTag("1");
                            wedPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            wedText.setTextColor(Color.WHITE);
                        } else {
                            wedPanel.setTag("0");
                            wedPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            wedText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getThu() == 1) {
                            thuPanel.setTag("1");
                            thuPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            thuText.setTextColor(Color.WHITE);
                        } else {
                            thuPanel.setTag("0");
                            thuPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            thuText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getFri() == 1) {
                            friPanel.setTag("1");
                            friPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            friText.setTextColor(Color.WHITE);
                        } else {
                            friPanel.setTag("0");
                            friPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            friText.setTextColor(Color.DKGRAY);
                        }

                        if (elderReminder.getRepeat().getSat() == 1) {
                            satPanel.setTag("1");
                            satPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                            satText.setTextColor(Color.WHITE);
                        } else {
                            satPanel.setTag("0");
                            satPanel.setBackgroundResource(R.drawable.bg_general_reminder_day);
                            satText.setTextColor(Color.DKGRAY);
                        }
                    }

                    // Snooze is checked only for the value 1. Any other value unchecks it.
                    if (elderReminder.getSnooze() == 1) {
                        snoozeCheckbox.setChecked(true);
                    } else {
                        snoozeCheckbox.setChecked(false);
                    }

                    // The sound list is built only while it is empty. A later call with a
                    // different importance keeps the list built first, so spinner positions keep
                    // matching list indexes.
                    if (elderReminder.getIsImportance() == 1) {
                        if (soundList.size() == 0) {
                            createImportanceSoundList();
                        }
                        isImportanceSwitch.setChecked(true);
                    } else {
                        if (soundList.size() == 0) {
                            createNormalSoundList();
                        }
                        isImportanceSwitch.setChecked(false);
                    }

                    // Alert media type 1 is a recorded voice and 2 is a recorded video. Any other
                    // value, including 0, falls back to a system sound.
                    switch (elderReminder.getAlertMediaType()) {
                        case 1:
                            displayRecordVoiceData(elderReminder);
                            break;
                        case 2:
                            displayRecordVideoData(elderReminder);
                            break;
                        default:
                            displaySystemSoundData(elderReminder);
                            break;
                    }
                } catch (ParseException e) {
                    Logger.e(completeMethodName + "parse reminder time fail.", e);
                }
            }
        });
    }

    private void displaySystemSoundData(final DsmnGeneralReminder elderReminder) {
        // This is posted again from inside an already posted Runnable, so it runs after the sound
        // list for this reminder has been created.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundImage.setImageResource(R.drawable.ic_alert_selected);
                setTextViewTextColorPrimary(soundText);
                soundPanel.setVisibility(View.VISIBLE);
                recordVoicePanel.setVisibility(View.GONE);
                recordVideoPanel.setVisibility(View.GONE);
                int soundListSize = soundList.size();
                for (int i = 0; i < soundListSize; i++) {
                    // The spinner position is the list index. If no sound id matches, the spinner
                    // keeps its current selection.
                    if (soundList.get(i).getSoundId().equals(elderReminder.getSound())) {
                        soundSpinner.setSelection(i);
                        break;
                    }
                }

                // The uploaded content panel is shown only when both the category id and the file
                // id are non-empty.
                if (elderReminder.getUploadedCategoryId().length() > 0
                        && elderReminder.getUploadedFileId().length() > 0) {
                    selectedContentDetailPanel.setVisibility(View.VISIBLE);
                    // Empty uploaded-file name, size and type on the activity's reminder are
                    // filled from its alert media values before the detail is requested.
                    if (reminder.getUploadedFileFullsizeFilename().length() == 0) {
                        reminder.setUploadedFileFullsizeFilename(reminder.getAlertMediaFilename());
                    }
                    if (reminder.getUploadedFileSize() == 0) {
                        reminder.setUploadedFileSize(reminder.getAlertMediaFileSize());
                    }
                    if (reminder.getUploadedFileType().length() == 0) {
                        reminder.setUploadedFileType(reminder.getAlertMediaFileType());
                        // The alert media type is set to "3" only when the uploaded type was empty
                        // and got copied over.
                        reminder.setAlertMediaFileType("3");
                    }

                    getUploadedContentDetail(
                            reminder.getReminderId(),
                            reminder.getUploadedCategoryId(),
                            reminder.getUploadedFileId(),
                            reminder.getUploadedFileFullsizeFilename(),
                            reminder.getUploadedFileType(),
                            reminder.getUploadedFileThumbnailFilename(),
                            reminder.getUploadedFileDesc(),
                            reminder.getUploadedFileSize(),
                            reminder.getUploadedFileUploadedDt()
                    );
                }
            }
        });
    }
}
