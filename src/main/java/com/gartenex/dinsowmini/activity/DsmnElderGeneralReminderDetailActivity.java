package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.gartenex.dinsowmini.adapter.DsmnSoundListAdapter;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import com.gartenex.dinsowmini.core.data.DsmnUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own callback target for the time picker and the calendar dialog, so their
 * results arrive through methods on this class.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {

    // Accept parameters
    public static final String BUNDLE_KEY_MODE = "mode";
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    /**
     * The incoming reminder key and RESULT_KEY_REMINDER_ID are the same string "reminder_id", so
     * changing one does not change the other.
     */
    public static final String BUNDLE_KEY_REMINDER_ID = "reminder_id";

    // Return parameters
    public static final String RESULT_KEY_REMINDER_ID = "reminder_id";

    /**
     * Request codes 21201 to 21207 are spread across several groups below. Each must stay unique,
     * or results and permission replies for different requests cannot be told apart.
     */
    private static final int REQ_RECORD_VIDEO = 21203;

    /**
     * The selected and unselected markers must stay different strings, since only their value
     * separates the two states.
     */
    private static final String DAY_SELECTED_TAG = "1";
    private static final String DAY_NOT_SELECTED_TAG = "0";

    // Alert types
    public static final int ALERT_TYPE_SYSTEM_SOUND = 0;
    /**
     * System sound is 0, which is also the default value of an int that was never assigned.
     */
    public static final int ALERT_TYPE_RECORDED_VOICE = 1;
    public static final int ALERT_TYPE_RECORDED_VIDEO = 2;

    // Reminder sounds
    public static final String REMINDER_SOUND_DEFAULT = "reminder_sound_default";
    public static final String REMINDER_SOUND_GOOD_MORNING = "reminder_good_morning";
    public static final String REMINDER_SOUND_GOOD_NIGHT = "reminder_good_night";
    public static final String REMINDER_SOUND_DRINK_WATER = "reminder_drink_water";
    public static final String REMINDER_SOUND_FOOD = "reminder_food";
    public static final String REMINDER_SOUND_TRAVEL = "reminder_travel";
    public static final String REMINDER_SOUND_FAMILY_PICTURE = "reminder_family_picture";
    public static final String REMINDER_SOUND_ACTIVITY = "reminder_activity";
    public static final String REMINDER_SOUND_BLOOD_PRESSURE = "reminder_blood_pressure";
    public static final String REMINDER_SOUND_TAKE_MEDECINE = "reminder_take_medecine";
    public static final String REMINDER_SOUND_PRIMARY_HEALTH_CARE = "reminder_primary_health_care";
    public static final String REMINDER_SOUND_HEALTHY_FOOD = "reminder_healthy_food";
    public static final String REMINDER_SOUND_EXERCISE = "reminder_exercise";
    public static final String REMINDER_SOUND_GO_TO_TOILET = "reminder_go_to_toilet";
    public static final String REMINDER_SOUND_ENTERTAINMENT = "reminder_entertainment";
    public static final String REMINDER_SOUND_COMEDY = "reminder_comedy";
    public static final String REMINDER_SOUND_SING = "reminder_sing";
    public static final String REMINDER_SOUND_LISTEN_MUSIC = "reminder_listen_music";
    public static final String REMINDER_SOUND_DHARMA = "reminder_dharma";
    public static final String REMINDER_SOUND_PRAY = "reminder_pray";
    public static final String REMINDER_SOUND_PLAY_GAME = "reminder_play_game";

    // Permissions
    private static final int REQ_PERMISSION_RECORD_AUDIO = 21201;
    private static final int REQ_PERMISSION_RECORD_VIDEO = 21202;

    // Select content
    private static final int REQ_CODE_SELECT_AUDIO = 21204;
    private static final int REQ_CODE_SELECT_VIDEO = 21205;
    private static final int REQ_CODE_SELECT_ELDER_CONTENT_CATEGORY = 21206;
    private static final int REQ_CODE_SELECT_ELDER_DOWNLOADED_CONTENT = 21207;

    // Popup Calendar
    private static final int REQ_CODE_POPUP_CALENDAR = 2105;

    /**
     * This literal does not follow a rename of the class and has to be updated by hand.
     */
    private static final String CLASSNAME = "DsmnElderGeneralReminderDetailActivity";

    /*
    * Views
    * */
    private ImageView actionBarSaveImage = null;
    private ImageView soundImage;
    private Spinner soundSpinner;
    private ImageView loadingImage;
    private TextView loadingText;
    private ProgressBar progressBar;
    private LinearLayout soundPanel;
    private TextView soundText;

    private LinearLayout recordVoicePanel;
    private FrameLayout recordVoiceBgDuration;
    private TextView recordVoiceDurationText;
    private ImageView recordVoiceRecordImage;
    private ImageView recordVoicePlayImage;
    private TextView recordVoiceText;
    private ImageView recordVoiceImage;
    private ImageView recordVoiceGalleryImage;
    private TextView recordVoiceFileSizeText;

    private LinearLayout recordVideoPanel;
    private ImageView recordVideoRecordImage;
    private ImageView recordVideoPlayImage;
    private ImageView recordVideoContentImage;
    private TextView recordVideoText;
    private ImageView recordVideoImage;
    private ImageView recordVideoGalleryImage;
    private TextView recordVideoFileSizeText;
    private TextView recordVideoDurationText;

    private TextView timeText;
    private TextView startDtText;

    private LinearLayout repeatPanel;
    private CheckBox repeatCheckbox;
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

    private EditText labelText;
    private SwitchCompat isImportanceSwitch;
    private CheckBox snoozeCheckbox;

    private ConstraintLayout selectedContentDetailPanel;
    private TextView soundContentUploadedDtText;
    private TextView soundContentDescText;
    private TextView soundContentCategoryText;
    private TextView soundContentFileTypeText;
    private ImageView soundContentImageView;
    private TextView soundClearContentText;

    /*
     * Variables
     * */
    private int mode = 1;
    private boolean isOwnerOfElder = false;

    private DsmnUser user;
    private DsmnServer server;
    private DsmnElder elder;
    private String elderReminderDirPath;

    /**
     * Starts as an empty reminder, so the field is never null before any data is loaded.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    // Sound
    private DsmnSoundListAdapter soundListAdapter;

    // Recorded voice
    private File recordVoiceFile;
    private Uri recordVoiceFileUri;
    private MediaRecorder recordVoiceMediaRecorder;
    /**
     * Hours, minutes and seconds are kept as three separate counters. Nothing in these fields
     * carries one into the next.
     */
    private int recordVoiceMinuteCounter;
    private int recordVoiceSecondCounter;
    private int recordVoiceHourCounter;

    // Recorded video
    private File recordVideoFile;
    private Uri recordVideoFileUri;

    // Bus
    private boolean busRegistered = false;

    private String elderUserId;
    private String reminderId;

    /**
     * Starts as an empty non-null list, so it can be iterated before any sounds are loaded.
     */
    private List<DsmnSound> soundList = new ArrayList<>();

    // Format
    private String dateFormat;
    /**
     * Stays null until assigned, unlike the two formatters below it that are built here.
     */
    private SimpleDateFormat utcDateTimeFormatter;
    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The 24-hour pattern prints
     * 2:05:09 pm as 14:05:09.
     */
    private SimpleDateFormat localDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Uses the device locale, so digits may follow it. "HH:mm" prints 2:05 pm as 14:05.
     */
    private SimpleDateFormat local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Stays null until assigned, so formatting with it before then fails.
     */
    private SimpleDateFormat localTimeFormatter;

    // Thumbnail
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;

    private Bitmap recordVideoThumbnail;

    // States
    private boolean loadingData = false;
    private boolean recordVoiceRecording = false;

    // Handlers
    private Handler recordVoiceCounterHandler;
    /**
     * This runnable is meant to be posted on recordVoiceCounterHandler. Both stay null until
     * assigned.
     */
    private Runnable recordVoiceCounterRunnable;

    private Handler uiHandler;

}
