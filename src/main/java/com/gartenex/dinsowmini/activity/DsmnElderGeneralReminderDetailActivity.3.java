package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnSoundListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen for creating or viewing one general reminder for an elder. It acts as the listener for
 * the time picker it opens, and it also implements DsmnCalendarDialogListener.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener,
                                                                                          DsmnCalendarDialogListener {

    private static final String         CLASSNAME;

    private DsmnUser                    user;
    private DsmnServer                  server;
    private DsmnElder                   elder;
    private String                      elderUserId;
    private String                      reminderId;
    private Handler                     uiHandler;
    /**
     * 1 means a new reminder and fills the screen with defaults. Any other value makes getDbData
     * load the stored reminder, and getReminderFromDb sets this to 2 once a stored reminder is
     * loaded.
     */
    private int                         mode                 = 1;
    private SimpleDateFormat            localTimeFormatter;
    /**
     * Fixed "HH:mm" pattern, independent of the device's 12/24-hour setting. It is used only to
     * parse the text onTimeSet builds from the picker's 0-23 hour.
     */
    private SimpleDateFormat            local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private String                      dateFormat;


    private ImageView soundImage;
    private TextView soundText;
    private LinearLayout soundPanel;
    private Spinner soundSpinner;
    private LinearLayout repeatPanel;
    private RelativeLayout sunPanel;
    private TextView sunText;
    private RelativeLayout monPanel;
    private TextView monText;
    private RelativeLayout tuePanel;
    private TextView tueText;
    private RelativeLayout wedPanel;
    private TextView wedText;
    private RelativeLayout thuPanel;
    private TextView thuText;
    private RelativeLayout friPanel;
    private TextView friText;
    private RelativeLayout satPanel;
    private TextView satText;
    private TextView startDtText;
    private TextView timeText;
    private SwitchCompat isImportanceSwitch;

    private TextView recordVoiceDurationText;
    private TextView recordVoiceFileSizeText;
    private int recordVoiceSecondCounter;
    private int	recordVoiceMinuteCounter;
    private int	recordVoiceHourCounter;

    private DsmnSoundListAdapter soundListAdapter;
    private List<DsmnSound> soundList     = new ArrayList<>();

    /**
     * One instance for the activity's lifetime. Loaded values are copied into it rather than
     * replacing it, so runnables already posted read the loaded fields.
     */
    private DsmnGeneralReminder reminder  = new DsmnGeneralReminder();

    /**
     * Stays false until getDbData asks the database. A non-owner never sees the save icon.
     */
    private boolean             isOwnerOfElder = false;

    private ImageView actionBarSaveImage = null;



    /**
     * Loads server, user and elder, then either fills defaults (mode 1) or loads the stored
     * reminder. The normal sound list is built first, so the spinner has entries before either
     * branch runs.
     */
    private void getDbData() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        createNormalSoundList();

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(DsmnElderGeneralReminderDetailActivity.this);

            server = DsmnDbDataAccess.getServer(DsmnElderGeneralReminderDetailActivity.this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            user = DsmnDbDataAccess.getUser(DsmnElderGeneralReminderDetailActivity.this);

            // Expects at least one elder row for elderUserId. On an empty list, get(0) throws
            // IndexOutOfBoundsException, which the DsmnException catch below does not handle.
            elder = DsmnDbDataAccess.getElder(DsmnElderGeneralReminderDetailActivity.this, elderUserId).get(0);

            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, user.getUserId());

            Logger.d(functionName + "is-elder-owner=" + isOwnerOfElder);

            // actionBarSaveImage starts as null, so it must be bound before this method runs.
            if(!isOwnerOfElder) {
                actionBarSaveImage.setVisibility(View.GONE);
            }

            if (mode == 1) {
                Calendar             calendar             = Calendar.getInstance();
                SimpleDateFormat     serverFormat         = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                DateFormat           customDateFormatter;

                // New reminders start at the current local time and today's date.
                // localTimeFormatter and dateFormat must already be set.
                timeText.setText(localTimeFormatter.format(calendar.getTime()));

                serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                customDateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                startDtText.setText(customDateFormatter.format(new Date()));

                soundImage.setImageResource(R.drawable.ic_alert_selected);
                setTextViewTextColorPrimary(soundText);
                soundPanel.setVisibility(View.VISIBLE);
                isImportanceSwitch.setChecked(false);
            }
            else {
                getReminderFromDb();
            }
        }
        catch (DsmnException e) {
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this,
                                                           DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * Positions in soundList are spinner positions. Index 0 is always "reminder_sound_default" in
     * both this list and the importance list, so the fallback selection means the same sound in
     * either.
     */
    private void createNormalSoundList() {
        DsmnSound sound;

        // Refilled in place rather than reassigned here, so the same list object stays in use.
        soundList.clear();

        sound = new DsmnSound();
        sound.setSoundId("reminder_sound_default");
        sound.setSoundName(getString(R.string.caption_reminder_sound_default));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_pray");
        sound.setSoundName(getString(R.string.caption_reminder_sound_pray));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_dharma");
        sound.setSoundName(getString(R.string.caption_reminder_sound_dharma));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_sing");
        sound.setSoundName(getString(R.string.caption_reminder_sound_sing));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_exercise");
        sound.setSoundName(getString(R.string.caption_reminder_sound_exercise));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_play_game");
        sound.setSoundName(getString(R.string.caption_reminder_sound_play_game));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_listen_music");
        sound.setSoundName(getString(R.string.caption_reminder_sound_listen_music));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_travel");
        sound.setSoundName(getString(R.string.caption_reminder_sound_travel));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_comedy");
        sound.setSoundName(getString(R.string.caption_reminder_sound_comedy));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_activity");
        sound.setSoundName(getString(R.string.caption_reminder_sound_activity));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_family_picture");
        sound.setSoundName(getString(R.string.caption_reminder_sound_family_picture));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_entertainment");
        sound.setSoundName(getString(R.string.caption_reminder_sound_entertainment));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_primary_health_care");
        sound.setSoundName(getString(R.string.caption_reminder_sound_primary_health_care));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_healthy_food");
        sound.setSoundName(getString(R.string.caption_reminder_sound_healthy_food));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_good_morning");
        sound.setSoundName(getString(R.string.caption_reminder_sound_good_morning));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_good_night");
        sound.setSoundName(getString(R.string.caption_reminder_sound_good_night));
        soundList.add(sound);

        // Both runnables go through the same handler. The adapter refresh is posted first and
        // without delay, so it runs before the delayed selection below.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundListAdapter.notifyDataSetChanged();
            }
        });

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(CLASSNAME, "createNormalSoundList", "sound-id: " + reminder.getSound());

                // reminder.getSound() is read when this runs, not when it was posted, so a sound
                // copied in later by getReminderFromDb is still picked up. A null sound id would
                // throw here.
                if(reminder.getSound().length() > 0) {
                    int index = 0;
                    boolean found = false;

                    // When nothing matches, the loop leaves index equal to soundList.size(), one
                    // past the end. That is why the found flag decides between index and 0.
                    for (index = 0; index < soundList.size(); index++) {
                        if (soundList.get(index).getSoundId().equals(reminder.getSound())) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        soundSpinner.setSelection(index);
                    } else {
                        soundSpinner.setSelection(0);
                    }
                }
                else {
                    soundSpinner.setSelection(0);
                }
            }
        }, 500);
    }

    /**
     * Same contract as createNormalSoundList but with the six importance sounds. A stored sound id
     * that exists only in the other list falls back to position 0.
     */
    private void createImportanceSoundList() {
        DsmnSound sound;

        soundList.clear();

        sound = new DsmnSound();
        sound.setSoundId("reminder_sound_default");
        sound.setSoundName(getString(R.string.caption_reminder_sound_default));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_take_medecine");
        sound.setSoundName(getString(R.string.caption_reminder_sound_take_medicine));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_blood_pressure");
        sound.setSoundName(getString(R.string.caption_reminder_sound_blood_pressure));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_food");
        sound.setSoundName(getString(R.string.caption_reminder_sound_food));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_drink_water");
        sound.setSoundName(getString(R.string.caption_reminder_sound_drink_water));
        soundList.add(sound);

        sound = new DsmnSound();
        sound.setSoundId("reminder_go_to_toilet");
        sound.setSoundName(getString(R.string.caption_reminder_sound_go_to_toilet));
        soundList.add(sound);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundListAdapter.notifyDataSetChanged();
            }
        });

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(CLASSNAME, "createImportanceSoundList", "sound-id: " + reminder.getSound());

                // Empty id, or an id not in this list, selects position 0.
                if(reminder.getSound().length() > 0) {
                    int index = 0;
                    boolean found = false;

                    for (index = 0; index < soundList.size(); index++) {
                        if (soundList.get(index).getSoundId().equals(reminder.getSound())) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        soundSpinner.setSelection(index);
                    } else {
                        soundSpinner.setSelection(0);
                    }
                }
                else {
                    soundSpinner.setSelection(0);
                }
            }
        }, 500);
    }

    /**
     * Copies the first matching stored reminder field by field into the existing reminder object,
     * then shows it. Fields not copied here keep the values they already had.
     */
    private void getReminderFromDb() {
        // The time zone only affects Calendar fields. getTime() returns the same instant as new
        // Date().
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currentTime = rightNow.getTime();

        try {
            // Expects at least one row. On an empty list, get(0) throws IndexOutOfBoundsException,
            // which the catch below does not handle.
            List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, reminderId, currentTime);

            mode = 2;
            reminder.setReminderId(reminders.get(0).getReminderId());
            reminder.setReminderTime(reminders.get(0).getReminderTime());
            reminder.setReminderDt(reminders.get(0).getReminderDt());
            reminder.setIsEnabled(reminders.get(0).getIsEnabled());
            reminder.setReminderText(reminders.get(0).getReminderText());
            reminder.getRepeat().setSun(reminders.get(0).getRepeat().getSun());
            reminder.getRepeat().setMon(reminders.get(0).getRepeat().getMon());
            reminder.getRepeat().setTue(reminders.get(0).getRepeat().getTue());
            reminder.getRepeat().setWed(reminders.get(0).getRepeat().getWed());
            reminder.getRepeat().setThu(reminders.get(0).getRepeat().getThu());
            reminder.getRepeat().setFri(reminders.get(0).getRepeat().getFri());
            reminder.getRepeat().setSat(reminders.get(0).getRepeat().getSat());
            reminder.setSound(reminders.get(0).getSound());
            reminder.setSnooze(reminders.get(0).getSnooze());
            reminder.setAlertMediaType(reminders.get(0).getAlertMediaType());
            reminder.setAlertMediaFilename(reminders.get(0).getAlertMediaFilename());
            reminder.setAlertMediaThumbnailFilename(reminders.get(0).getAlertMediaThumbnailFilename());
            reminder.setAlertMediaFileSize(reminders.get(0).getAlertMediaFileSize());
            reminder.setAlertMediaFileType(reminders.get(0).getAlertMediaFileType());
            reminder.setAlertMediaFileDuration(reminders.get(0).getAlertMediaFileDuration());
            reminder.setUploadedCategoryId(reminders.get(0).getUploadedCategoryId());
            reminder.setUploadedFileId(reminders.get(0).getUploadedFileId());
            reminder.setUploadedFileFullsizeFilename(reminders.get(0).getUploadedFileFullsizeFilename());
            reminder.setUploadedFileThumbnailFilename(reminders.get(0).getUploadedFileThumbnailFilename());
            reminder.setUploadedFileDesc(reminders.get(0).getUploadedFileDesc());
            reminder.setUploadedFileUploadedDt(reminders.get(0).getUploadedFileUploadedDt());
            reminder.setUploadedFileType(reminders.get(0).getUploadedFileType());
            reminder.setUploadedFileSize(reminders.get(0).getUploadedFileSize());
            reminder.setIsImportance(reminders.get(0).getIsImportance());

            displayReminderDetail(reminder);
        }
        catch (DsmnException e) {
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * A day's panel tag is "0" for unselected and "1" for selected. Every panel must carry a
     * non-null tag, or getTag().equals throws. Turning repeat on keeps any days already chosen.
     */
    private void repeatCheckboxCheckedChange(boolean isChecked) {
        if(isChecked) {
            // Select every day only when no day is selected yet
            if(sunPanel.getTag().equals("0") && monPanel.getTag().equals("0") && tuePanel.getTag().equals("0") &&
               wedPanel.getTag().equals("0") && thuPanel.getTag().equals("0") && friPanel.getTag().equals("0") &&
               satPanel.getTag().equals("0")) {
                sunPanel.setTag("1");
                sunPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                sunText.setTextColor(Color.WHITE);
                monPanel.setTag("1");
                monPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                monText.setTextColor(Color.WHITE);
                tuePanel.setTag("1");
                tuePanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                tueText.setTextColor(Color.WHITE);
                wedPanel.setTag("1");
                wedPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                wedText.setTextColor(Color.WHITE);
                thuPanel.setTag("1");
                thuPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                thuText.setTextColor(Color.WHITE);
                friPanel.setTag("1");
                friPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                friText.setTextColor(Color.WHITE);
                satPanel.setTag("1");
                satPanel.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                satText.setTextColor(Color.WHITE);
            }
            repeatPanel.setVisibility(View.VISIBLE);
        }
        else {
            // Turning repeat off clears all seven days as well, so a hidden panel never carries
            // selected days.
            repeatPanel.setVisibility(View.GONE);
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
        }
    }

    /**
     * Toggles one day. Any tag other than "0" counts as selected and flips to "0". The change is
     * posted to uiHandler rather than applied in the click call.
     */
    private void dayTextClicked(final View v, final TextView childView) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(v.getTag().equals("0")) {
                    v.setTag("1");
                    v.setBackgroundResource(R.drawable.bg_general_reminder_day_selected);
                    childView.setTextColor(Color.WHITE);
                }
                else {
                    v.setTag("0");
                    v.setBackgroundResource(R.drawable.bg_general_reminder_day);
                    childView.setTextColor(Color.DKGRAY);
                }
            }
        });
    }

    /**
     * Opens the picker at the time currently shown. The parsed Date has only its hour and minute
     * read. Text that localTimeFormatter cannot parse only logs, and no dialog appears.
     */
    private void displayTimeDialog() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "displayTimeDialog");
        String timeValue = timeText.getText().toString();
        Date fromTime;
        Calendar calendar = Calendar.getInstance();

        try {
            fromTime = localTimeFormatter.parse(timeValue);

            calendar.setTime(fromTime);
            new TimePickerDialog(DsmnElderGeneralReminderDetailActivity.this, R.style.AppTheme_DatePickerDialog, DsmnElderGeneralReminderDetailActivity.this,
                                 calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(DsmnElderGeneralReminderDetailActivity.this)).show();
        }
        catch (ParseException e) {
            Logger.e(functionName + "parse time value fail.", e);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String      functionName = DsmnUtility.createFunctionName(CLASSNAME, "onTimeSet");
        Logger.d(functionName + "hour=" + hourOfDay + ", minute=" + minute);

        Calendar      currentDt = Calendar.getInstance();

        Logger.d(functionName + "day=" + currentDt.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so January logs as 0.
        Logger.d(functionName + "month=" + currentDt.get(Calendar.MONTH));
        Logger.d(functionName + "year=" + currentDt.get(Calendar.YEAR));
        // Zero-pads to the "HH:mm" pattern. For example, hour 9 and minute 5 give "09:05", and
        // hour 21 and minute 30 give "21:30".
        String timeValue = (hourOfDay < 10? "0" : "") + Integer.toString(hourOfDay) + ":" +
                           (minute < 10? "0" : "") + Integer.toString(minute);
        Date fromTime;

        try {
            // Parses as 24-hour, then reformats with localTimeFormatter. The text shown therefore
            // follows that formatter's pattern, not "HH:mm".
            fromTime = local24HoursTimeFormatter.parse(timeValue);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(localTimeFormatter.format(fromTime));
                }
            });
        }
        catch (ParseException e) {
            Logger.e(functionName + "parse time value fail.", e);
        }
    }

    /**
     * Zeroes all three counters and shows "0:00:00". Hours are not padded, while minutes and
     * seconds take two digits. The string is built before posting, so the runnable captures a
     * fixed value.
     */
    private void resetRecordVoiceDurationText() {
        recordVoiceSecondCounter = 0;
        recordVoiceMinuteCounter = 0;
        recordVoiceHourCounter   = 0;
        final String      timeText = String.format("%d:%02d:%02d", recordVoiceHourCounter, recordVoiceMinuteCounter, recordVoiceSecondCounter);


        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceFileSizeText.setText("");
                recordVoiceDurationText.setText(timeText);
            }
        });
    }

}
