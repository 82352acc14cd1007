package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnSoundListAdapter;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Detail screen for one general reminder of an elder. It covers time, start date, repeat days,
 * snooze, importance, and an attached sound, voice or video. Only the elder's owner gets editing
 * controls. The screen closes itself when that elder's robot is factory reset.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {

    private final static String CLASSNAME = DsmnElderGeneralReminderDetailActivity.class.getSimpleName();

    private String elderUserId;
    private int mode = 1;
    private String reminderId;
    private SimpleDateFormat localTimeFormatter, utcDateTimeFormatter;
    private SimpleDateFormat localDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private boolean isOwnerOfElder = false;
    private Handler uiHandler;
    private int thumbnailImageWidth, thumbnailImageHeight;
    private String elderReminderDirPath, dateFormat;

    private TextView timeText, startDtText;
    private EditText labelText;
    private LinearLayout repeatPanel;
    private CheckBox repeatCheckbox, snoozeCheckbox;
    private ConstraintLayout selectedContentDetailPanel;
    private RelativeLayout sunPanel, monPanel, tuePanel, wedPanel, thuPanel, friPanel, satPanel;
    private TextView sunText, monText, tueText, wedText, thuText, friText, satText;
    private ProgressBar progressBar;
    private SwitchCompat isImportanceSwitch;

    private ImageView soundImage, recordVoiceImage, recordVideoImage;
    private TextView soundText, recordVoiceText, recordVideoText;
    private LinearLayout soundPanel, recordVoicePanel, recordVideoPanel;

    private Spinner soundSpinner;
    private List<DsmnSound> soundList = new ArrayList<>();
    private DsmnSoundListAdapter soundListAdapter;
    private TextView soundContentCategoryText, soundClearContentText;
    private ImageView soundContentImageView;
    private TextView soundContentDescText, soundContentFileTypeText, soundContentUploadedDtText;

    private ImageView recordVoiceRecordImage, recordVoiceGalleryImage, recordVoicePlayImage;
    private FrameLayout recordVoiceBgDuration;
    private TextView recordVoiceDurationText, recordVoiceFileSizeText;
    private File recordVoiceFile;
    private Handler recordVoiceCounterHandler;
    private Runnable recordVoiceCounterRunnable;

    private ImageView recordVideoRecordImage, recordVideoGalleryImage, recordVideoPlayImage, recordVideoContentImage;
    private TextView recordVideoDurationText, recordVideoFileSizeText;
    private File recordVideoFile;

    private ImageView loadingImage;
    private TextView loadingText;

    private boolean busRegistered = false;
    private ImageView actionBarSaveImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_general_reminder_detail);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; nothing here checks for that. If "mode" is
        // absent, getInt returns 0, so the field's initial value of 1 does not survive.
        elderUserId = extras.getString("elder_user_id");
        mode = extras.getInt("mode");
        reminderId = extras.getString("reminder_id");
        elderReminderDirPath = DsmnUtility.getLocalElderReminderDirPath(this, elderUserId);
        dateFormat = getString(R.string.notification_date_format);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The save button exists only when a support action bar was set. If actionBar is null,
            // nothing wires saveReminder.
            actionBarSaveImage = (ImageView) toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveReminder();
                }
            });
        }

        // Time shown to the user follows the device locale. The two machine-facing formats use
        // Locale.US so that their digits and separators stay fixed.
        localTimeFormatter = new SimpleDateFormat(getResources().getString(R.string.notification_time_format), Locale.getDefault());
        // The trailing 'Z' is a quoted literal, not a zone pattern, so the formatter never adds or
        // reads an offset itself. The explicit UTC zone on the next line is what makes the text
        // true. Without it, 09:00 local at UTC+8 would be written as 09:00...Z instead of
        // 01:00...Z.
        utcDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        localDateTimeFormatter.setTimeZone(TimeZone.getDefault());

        // Pixel sizes, resolved once from dimension resources, for content thumbnails.
        thumbnailImageWidth = getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_width);
        thumbnailImageHeight = getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_height);

        timeText = (TextView) findViewById(R.id.general_reminder_detail_time_text);
        startDtText = (TextView) findViewById(R.id.general_reminder_detail_startdt_text);
        labelText = (EditText) findViewById(R.id.general_reminder_detail_label_text);
        repeatPanel = (LinearLayout) findViewById(R.id.general_reminder_detail_repeat_panel);
        repeatCheckbox = (CheckBox) findViewById(R.id.general_reminder_detail_repeat_checkbox);
        selectedContentDetailPanel = (ConstraintLayout) findViewById(R.id.general_reminder_detail_selected_content_detail_panel);

        sunPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_sun_panel);
        sunText = (TextView) sunPanel.findViewById(R.id.general_reminder_detail_sun_text);
        monPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_mon_panel);
        monText = (TextView) monPanel.findViewById(R.id.general_reminder_detail_mon_text);
        tuePanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_tue_panel);
        tueText = (TextView) tuePanel.findViewById(R.id.general_reminder_detail_tue_text);
        wedPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_wed_panel);
        wedText = (TextView) wedPanel.findViewById(R.id.general_reminder_detail_wed_text);
        thuPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_thu_panel);
        thuText = (TextView) thuPanel.findViewById(R.id.general_reminder_detail_thu_text);
        friPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_fri_panel);
        friText = (TextView) friPanel.findViewById(R.id.general_reminder_detail_fri_text);
        satPanel = (RelativeLayout) repeatPanel.findViewById(R.id.general_reminder_detail_sat_panel);
        satText = (TextView) satPanel.findViewById(R.id.general_reminder_detail_sat_text);

        snoozeCheckbox = (CheckBox) findViewById(R.id.general_reminder_detail_snooze_checkbox);
        progressBar = (ProgressBar) findViewById(R.id.general_reminder_detail_progressbar);
        soundImage = (ImageView) findViewById(R.id.general_reminder_detail_sound_image);
        soundText = (TextView) findViewById(R.id.general_reminder_detail_sound_textview);
        recordVoiceImage = (ImageView) findViewById(R.id.general_reminder_detail_record_voice_image);
        recordVoiceText = (TextView) findViewById(R.id.general_reminder_detail_record_voice_textview);
        recordVideoImage = (ImageView) findViewById(R.id.general_reminder_detail_record_video_image);
        recordVideoText = (TextView) findViewById(R.id.general_reminder_detail_record_video_textview);
        soundPanel = (LinearLayout) findViewById(R.id.general_reminder_detail_sound_panel);
        recordVoicePanel = (LinearLayout) findViewById(R.id.general_reminder_detail_record_voice_panel);
        recordVideoPanel = (LinearLayout) findViewById(R.id.general_reminder_detail_record_video_panel);
        soundSpinner = (Spinner) findViewById(R.id.general_reminder_detail_sound_spinner);
        soundContentCategoryText = (TextView) findViewById(R.id.general_reminder_detail_sound_content_category_textview);
        soundClearContentText = (TextView) findViewById(R.id.general_reminder_detail_sound_clear_textview);
        soundContentImageView = (ImageView) findViewById(R.id.general_reminder_detail_sound_content_imageview);
        soundContentDescText = (TextView) findViewById(R.id.general_reminder_detail_sound_content_desc_textview);
        soundContentFileTypeText = (TextView) findViewById(R.id.general_reminder_detail_sound_content_filesize_textview);
        soundContentUploadedDtText = (TextView) findViewById(R.id.general_reminder_detail_sound_content_uploaded_dt_textview);
        recordVoiceRecordImage = (ImageView) findViewById(R.id.general_reminder_detail_record_voice_record_imageview);
        recordVoiceGalleryImage = (ImageView) findViewById(R.id.general_reminder_detail_record_voice_gallery_imageview);
        recordVoicePlayImage = (ImageView) findViewById(R.id.general_reminder_detail_record_voice_play_imageview);
        recordVoiceBgDuration = (FrameLayout) findViewById(R.id.general_reminder_detail_record_voice_duration_panel);
        recordVoiceDurationText = (TextView) findViewById(R.id.general_reminder_detail_record_voice_content_duration_textview);
        recordVoiceFileSizeText = (TextView) findViewById(R.id.general_reminder_detail_record_voice_content_filesize_textview);
        recordVideoRecordImage = (ImageView) findViewById(R.id.general_reminder_detail_record_video_record_imageview);
        recordVideoGalleryImage = (ImageView) findViewById(R.id.general_reminder_detail_record_video_gallery_imageview);
        recordVideoPlayImage = (ImageView) findViewById(R.id.general_reminder_detail_record_video_play_imageview);
        recordVideoContentImage = (ImageView) findViewById(R.id.general_reminder_detail_record_video_content_imageview);
        recordVideoDurationText = (TextView) findViewById(R.id.general_reminder_detail_record_video_content_duration_textview);
        recordVideoFileSizeText = (TextView) findViewById(R.id.general_reminder_detail_record_video_content_filesize_textview);

        loadingImage = (ImageView) findViewById(R.id.general_reminder_detail_loading_image);
        loadingText = (TextView) findViewById(R.id.general_reminder_detail_loading_text);

        isImportanceSwitch = (SwitchCompat) findViewById(R.id.general_reminder_detail_importance_switch);
        isImportanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is reset to the first entry before the list is rebuilt, so an
                // index from the old list is not carried into the new one. The size guard skips
                // the reset while the list is still empty.
                if (soundList.size() > 0) {
                    soundSpinner.setSelection(0);
                }
                if (isChecked) {
                    createImportanceSoundList();
                } else {
                    createNormalSoundList();
                }
            }
        });

        uiHandler = new Handler(Looper.getMainLooper());
        recordVoiceFile = DsmnUtility.createElderRecordedVoiceFile(this, elderUserId, true);
        // With no argument, Handler binds to the current thread's looper, which is the main thread
        // because onCreate runs there. UI updates from the counter are therefore allowed.
        recordVoiceCounterHandler = new Handler();
        // Refreshes the recording duration once a second while recording
        recordVoiceCounterRunnable = new Runnable() {
            @Override
            public void run() {
                updateRecordVoiceDurationText();
                // Reposts itself every 1000 ms with no end condition. Recording code has to remove
                // it from recordVoiceCounterHandler to stop the updates.
                recordVoiceCounterHandler.postDelayed(recordVoiceCounterRunnable, 1000);
            }
        };
        recordVideoFile = DsmnUtility.createElderRecordedVideoFile(this, elderUserId, true);

        // A missing reminder directory is only logged; setup continues regardless.
        if (!DsmnUtility.checkDirectoryExist(elderReminderDirPath)) {
            Logger.e(CLASSNAME, "onCreate", "check elder reminder directory exist fail.");
        }
        // The adapter is given soundList itself, the same list the importance switch handler
        // rebuilds.
        soundListAdapter = new DsmnSoundListAdapter(this, soundList);
        soundSpinner.setAdapter(soundListAdapter);
        getDbData();

        // Playback is wired before the ownership check, so non-owners can still play recorded
        // voice and video.
        recordVoicePlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecordedVoice();
            }
        });
        recordVideoPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecordedVideo();
            }
        });

        // isOwnerOfElder starts false and is only read here, after getDbData(). Whatever sets it
        // must do so synchronously before this line; otherwise every editing listener below is
        // skipped and the screen opens read-only.
        if (isOwnerOfElder) {

            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTimeDialog();
                }
            });
            startDtText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayCalendarPopup();
                }
            });

            // Each day panel passes itself along with its own label, so the handler can update
            // both together.
            sunPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, sunText);
                }
            });
            monPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, monText);
                }
            });
            tuePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, tueText);
                }
            });
            wedPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, wedText);
                }
            });
            thuPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, thuText);
                }
            });
            friPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, friText);
                }
            });
            satPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTextClicked(v, satText);
                }
            });

            repeatCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    repeatCheckboxCheckedChange(isChecked);
                }
            });

            soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundImageClicked();
                }
            });

            recordVoiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVoiceImageClicked();
                }
            });

            recordVideoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVideoImageClicked();
                }
            });

            soundContentCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectElderContentCategory();
                }
            });

            soundClearContentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectedContent();
                }
            });

            recordVoiceRecordImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVoice();
                }
            });
            recordVoiceGalleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVoiceGalleryImageClicked();
                }
            });
            recordVideoRecordImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVideoRecordImageClicked();
                }
            });
            recordVideoGalleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVideoGalleryImageClicked();
                }
            });

            // Posted to the main looper rather than called directly, so the keyboard is hidden
            // only after onCreate has returned. Both branches do the same thing.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DsmnUtility.hideSoftKeyboard(DsmnElderGeneralReminderDetailActivity.this, DsmnElderGeneralReminderDetailActivity.this);
                }
            }, 100);


        } else {
            // For non-owners the label keeps its text selectable but accepts no typing. The other
            // controls are disabled, and the time, date, day and media views get no click
            // listeners at all.
            labelText.setInputType(InputType.TYPE_NULL);
            labelText.setTextIsSelectable(true);
            isImportanceSwitch.setEnabled(false);
            soundSpinner.setEnabled(false);
            repeatCheckbox.setEnabled(false);
            snoozeCheckbox.setEnabled(false);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DsmnUtility.hideSoftKeyboard(DsmnElderGeneralReminderDetailActivity.this, DsmnElderGeneralReminderDetailActivity.this);
                }
            }, 100);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow behaves the same as the back button instead of navigating to a
        // parent activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy. The flag keeps EventBus from registering the same subscriber twice, which it
        // rejects with an exception. As a result, events are also delivered while the activity is
        // stopped.
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onStart registered, keeping registration and unregistration paired.
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final Push push) {
        if (push instanceof PushRobotFactoryReset
                && ((PushRobotFactoryReset) push).getData().getElderUserId().equals(elderUserId)) {
            this.finish();
        }
    }

}
