/*
 * Shows one elder's general reminder so it can be created or edited: its time, start date, repeat
 * days, label, importance, snooze and an alert. The alert is either a sound picked in a spinner, a
 * recorded or chosen voice file, or a recorded or chosen video. onCreate reads the elder id,
 * reminder id and mode from the intent, and getDbData loads the server, user, elder and ownership
 * from the local database. It then fills in defaults or the stored reminder, and only owners get
 * the edit listeners. Saving sends the form through createReminder or updateReminder. On success
 * the server's copy goes into the local database, stale local media is deleted, new media is
 * uploaded (video after an optional ffmpeg re-encode in ConvertVideoTask), and the reminder id is
 * returned to the caller. The loadingData flag is a busy marker shared by recording, downloads and
 * saves, and most view changes are posted to uiHandler on the main looper.
 */
package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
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
import android.widget.TimePicker;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.gartenex.dinsowmini.DocumentsContractImpl;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.ConvertedVideoTaskResult;
import com.gartenex.dinsowmini.adapter.DsmnSoundListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSound;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersReminderServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileDownloadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileUploadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderCreatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderUpdatedCallback;
import com.gartenex.dinsowmini.core.service.youtube.DsmnYouTubeDataAccess;
import com.gartenex.dinsowmini.core.service.youtube.callback.DsmnYouTubeGetDetailCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.squareup.picasso.Picasso;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements both picker listener interfaces, so the time dialog from displayTimeDialog and the
 * calendar dialog from displayCalendarPopup report straight back to onTimeSet and
 * onCalendarDialogDateSet. Those two only change the shown text; nothing is sent until the save
 * icon runs saveReminder.
 */
public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DsmnCalendarDialogListener {

    // Accept parameters
    public static final String BUNDLE_KEY_MODE = "mode";
    /**
     * onCreate reads the extras with the same literal strings as these keys. A mode of 1 opens an
     * empty form for a new reminder. getDbData treats every other value, including the 0 that
     * getInt gives for a missing key, as a request to load reminderId for elderUserId from the
     * local database.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_REMINDER_ID = "reminder_id";

    // Return parameters
    public static final String RESULT_KEY_REMINDER_ID = "reminder_id";

    /**
     * Request code for the camera capture started in startRecordVideo. The camera writes into
     * recordVideoFile through EXTRA_OUTPUT, so for this code onActivityResult does not read the
     * returned intent; it rebuilds the provider URI of that same file.
     */
    private static final int REQ_RECORD_VIDEO = 21203;

    /**
     * Tag values carried by each day panel: "1" means the day is in the repeat set and "0" that it
     * is not. The click, reset and display code set and compare the same literals directly.
     * createReminder and updateReminder turn a "1" into repeat flag 1 and anything else into 0.
     */
    private static final String DAY_SELECTED_TAG = "1";
    private static final String DAY_NOT_SELECTED_TAG = "0";

    // Alert types
    public static final int ALERT_TYPE_SYSTEM_SOUND = 0;
    /**
     * Values of reminder.getAlertMediaType(): 0 plays a sound chosen in the spinner, 1 a voice
     * file and 2 a video file. The three icon handlers and both save paths branch on these values.
     * displayReminderDetail shows any value other than 1 or 2 as the sound alert.
     */
    public static final int ALERT_TYPE_RECORDED_VOICE = 1;
    public static final int ALERT_TYPE_RECORDED_VIDEO = 2;

    // Reminder sounds
    public static final String REMINDER_SOUND_DEFAULT = "reminder_sound_default";
    /**
     * Sound ids kept in reminder.getSound(). The two list builders create their spinner rows from
     * the same strings, written as literals. A stored id is matched back to a row by string
     * equality, so an id missing from the current list falls back to row 0.
     */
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
    /**
     * Request codes read back in onRequestPermissionsResult. The audio code asks for the
     * microphone alone. The video code asks for camera and microphone together, and recording
     * starts only if every entry in the answer is granted.
     */
    private static final int REQ_PERMISSION_RECORD_VIDEO = 21202;

    // Select content
    private static final int REQ_CODE_SELECT_AUDIO = 21204;
    /**
     * Request codes for the activities whose answers onActivityResult handles. Audio and video
     * come from a system chooser. Content is picked in two steps: the category answer at once
     * opens the downloaded content list for that category, and only the second answer changes the
     * reminder.
     */
    private static final int REQ_CODE_SELECT_VIDEO = 21205;
    private static final int REQ_CODE_SELECT_ELDER_CONTENT_CATEGORY = 21206;
    private static final int REQ_CODE_SELECT_ELDER_DOWNLOADED_CONTENT = 21207;

    // Popup Calendar
    private static final int REQ_CODE_POPUP_CALENDAR = 2105;

    /**
     * Tag passed to Logger and to createFunctionName on each log line this screen writes.
     */
    private static final String CLASSNAME = "DsmnElderGeneralReminderDetailActivity";

    /*
    * Views
    * */
    private ImageView actionBarSaveImage = null;
    /**
     * View references are filled once in onCreate by findViewById and never reassigned. Listeners
     * and posted runnables read them later, so no helper that touches a view may run before
     * onCreate has looked it up.
     */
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

    /**
     * Panel describing the piece of the elder's downloaded content attached to the reminder:
     * category title, thumbnail, description, type with size, and upload time.
     * setSelectedDownloadedContent and displayUploadedContentData fill and show it;
     * clearSelectedContent empties and hides it.
     */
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
    /**
     * getDbData sets this from the local database before onCreate checks it, so attaching the edit
     * listeners depends on getDbData running first. It stays false if loading fails before the
     * ownership lookup, which leaves the screen read-only. The mode field just above starts at 1
     * and is overwritten from the intent.
     */
    private boolean isOwnerOfElder = false;

    /**
     * Loaded by getDbData. Every DsmnServiceRequest built here takes the user's current id and
     * token type, and the server's service address, from these. Creating, updating, uploading and
     * downloading therefore all need getDbData to have succeeded.
     */
    private DsmnUser user;
    private DsmnServer server;
    private DsmnElder elder;
    /**
     * This elder's local reminder folder, resolved in onCreate from elderUserId. Downloaded media,
     * reminder thumbnails and the reminder's own copies of content thumbnails are looked up and
     * written here.
     */
    private String elderReminderDirPath;

    /**
     * Working copy of the reminder on screen. A new reminder starts from an empty object; an
     * existing one is filled field by field in getReminderFromDb. After each successful create,
     * update or upload the server's answer is copied in, and returnReminderResultAndFinish hands
     * its id back.
     */
    private DsmnGeneralReminder reminder = new DsmnGeneralReminder();

    // Sound
    private DsmnSoundListAdapter soundListAdapter;

    // Recorded voice
    private File recordVoiceFile;
    /**
     * Provider URI of the voice take made in this session, or the URI returned by the audio
     * chooser. A non-null value is what playRecordedVoice plays, what saveReminder accepts as
     * voice data and what updateReminder uploads. Null means only the stored media file, if any,
     * is used.
     */
    private Uri recordVoiceFileUri;
    private MediaRecorder recordVoiceMediaRecorder;
    /**
     * Elapsed time shown during a voice take. updateRecordVoiceDurationText advances it once a
     * second, and resetRecordVoiceDurationText sets it back to zero before each start.
     */
    private int recordVoiceMinuteCounter;
    private int recordVoiceSecondCounter;
    private int recordVoiceHourCounter;

    // Recorded video
    private File recordVideoFile;
    /**
     * URI of the video to upload: the camera output or a chosen file, and after ConvertVideoTask
     * succeeds the provider URI of the converted copy. When it is null, playback falls back to the
     * stored file and updateReminder sends no video.
     */
    private Uri recordVideoFileUri;

    // Bus
    private boolean busRegistered = false;

    /**
     * Both come from the intent extras in onCreate. elderUserId scopes every database lookup,
     * local folder, file name helper and service call on this screen.
     */
    private String elderUserId;
    private String reminderId;

    /**
     * Backs soundListAdapter. Both list builders clear and refill this same object instead of
     * making a new list. The adapter keeps this reference, so notifyDataSetChanged is enough to
     * show the new rows.
     */
    private List<DsmnSound> soundList = new ArrayList<>();

    // Format
    private String dateFormat;
    private SimpleDateFormat utcDateTimeFormatter;
    private SimpleDateFormat localDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * local24HoursTimeFormatter reads and writes the HH:mm form kept on reminders.
     * localTimeFormatter, built in onCreate from a string resource, is the form shown in timeText.
     * Times are converted between the two when shown and again when saved.
     */
    private SimpleDateFormat local24HoursTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat localTimeFormatter;

    // Thumbnail
    private int thumbnailImageWidth;
    /**
     * Pixel size read from dimension resources in onCreate. Every Picasso load on this screen
     * resizes to this box with centerInside, so images keep their aspect ratio inside it.
     */
    private int thumbnailImageHeight;

    /**
     * Frame taken from the current video by getVideoFileSizeAndDuration and shown in the video
     * panel. Its width and height are sent with a video upload, as 0 and 0 when no frame could be
     * taken.
     */
    private Bitmap recordVideoThumbnail;

    // States
    private boolean loadingData = false;
    /**
     * True only between a successful recorder start and stopRecordVoice. recordVoice uses it to
     * turn the next tap into a stop, and onDestroy uses it to stop a take still running when the
     * screen closes.
     */
    private boolean recordVoiceRecording = false;

    // Handlers
    private Handler recordVoiceCounterHandler;
    /**
     * The runnable assigned in onCreate reposts itself each second until stopRecordVoice removes
     * it. The same handler also runs the file size and duration readers, so those run on the main
     * thread between ticks.
     */
    private Runnable recordVoiceCounterRunnable;

    /**
     * Bound to the main looper. Most view changes are posted here so service callbacks can call
     * the display helpers from any thread. A change asked for during a click also runs only after
     * that click has finished.
     */
    private Handler uiHandler;

    /**
     * Builds the screen in a fixed order: extras, toolbar, formatters, views, the importance
     * listener, the recording objects, the sound adapter, then getDbData. The owner-only listeners
     * come last, because getDbData is what sets isOwnerOfElder. The intent must carry an extras
     * bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_general_reminder_detail);
        Bundle extras = getIntent().getExtras();
        // mode is read with getInt, so a missing key gives 0 and the reminder is loaded from the
        // database like an existing one.
        elderUserId = extras.getString("elder_user_id");
        mode = extras.getInt("mode");
        reminderId = extras.getString("reminder_id");
        // The folder path depends on elderUserId, so it can only be resolved after the id has been
        // read.
        elderReminderDirPath = DsmnUtility.getLocalElderReminderDirPath(this, elderUserId);
        // This pattern both shows the start date and parses it back in createReminder,
        // updateReminder and displayCalendarPopup. Those parses throw ParseException if
        // startDtText holds text in any other pattern.
        dateFormat = getString(R.string.notification_date_format);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The save icon sits inside the toolbar layout, and its listener is attached for every
            // user; getDbData hides the icon when the user does not own the elder.
            actionBarSaveImage = (ImageView) toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveReminder();
                }
            });
        }

        // The shown time pattern comes from a string resource, so its form can change with the
        // language. Every reader of timeText parses with this same formatter, so the text must
        // only ever be written through it.
        localTimeFormatter = new SimpleDateFormat(getResources().getString(R.string.notification_time_format), Locale.getDefault());
        // The pattern quotes the Z as a literal, so no zone is read from the text. Setting the
        // formatter to UTC is what makes the digits count as UTC time and not device time.
        utcDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        localDateTimeFormatter.setTimeZone(TimeZone.getDefault());

        // The thumbnail box is read here, before any image load can start.
        thumbnailImageWidth = getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_width);
        thumbnailImageHeight = getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_height);

        timeText = (TextView) findViewById(R.id.general_reminder_detail_time_text);
        startDtText = (TextView) findViewById(R.id.general_reminder_detail_startdt_text);
        labelText = (EditText) findViewById(R.id.general_reminder_detail_label_text);
        repeatPanel = (LinearLayout) findViewById(R.id.general_reminder_detail_repeat_panel);
        repeatCheckbox = (CheckBox) findViewById(R.id.general_reminder_detail_repeat_checkbox);
        selectedContentDetailPanel = (ConstraintLayout) findViewById(R.id.general_reminder_detail_selected_content_detail_panel);

        // Each day panel is found inside repeatPanel, and its label inside the panel itself. They
        // are kept as pairs because every style change touches both the background and the text
        // colour.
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

        // This listener is attached for every user, unlike the owner-only ones below. It also
        // fires when displayReminderDetail or getDbData calls setChecked with a different state.
        // That is how a stored important reminder gets the importance sound list.
        isImportanceSwitch = (SwitchCompat) findViewById(R.id.general_reminder_detail_importance_switch);
        isImportanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (soundList.size() > 0) {
                    soundSpinner.setSelection(0);
                }
                if (isChecked) {
                    // Each builder clears soundList, refreshes the adapter, and 500 ms later
                    // reselects reminder.getSound() if the new list has that id, else row 0.
                    // Example: a reminder holding reminder_food shows it with importance on.
                    // Switching importance off moves the spinner to row 0, since that id is only
                    // in the importance list.
                    createImportanceSoundList();
                } else {
                    createNormalSoundList();
                }
            }
        });

        // Created before getDbData, because createNormalSoundList posts to it during loading.
        uiHandler = new Handler(Looper.getMainLooper());
        // The voice take always goes into this one file; startRecordVoice deletes any earlier take
        // before writing again.
        recordVoiceFile = DsmnUtility.createElderRecordedVoiceFile(this, elderUserId, true);
        // new Handler() attaches to the looper of the thread running onCreate, which is the main
        // thread.
        recordVoiceCounterHandler = new Handler();
        // Refreshes the recording duration once a second while recording
        recordVoiceCounterRunnable = new Runnable() {
            @Override
            public void run() {
                updateRecordVoiceDurationText();
                // Reposting from inside run keeps the tick going; only removeCallbacks in
                // stopRecordVoice ends it.
                recordVoiceCounterHandler.postDelayed(recordVoiceCounterRunnable, 1000);
            }
        };
        // Fixed target the camera app writes into through EXTRA_OUTPUT, so each take is written to
        // this same file.
        recordVideoFile = DsmnUtility.createElderRecordedVideoFile(this, elderUserId, true);

        // A missing folder is only logged here; the download helpers call createLocalDirectory
        // themselves before they fetch anything.
        if (!DsmnUtility.checkDirectoryExist(elderReminderDirPath)) {
            Logger.e(CLASSNAME, "onCreate", "check elder reminder directory exist fail.");
        }
        // The adapter keeps a reference to soundList, which the builders refill in place.
        soundListAdapter = new DsmnSoundListAdapter(this, soundList);
        soundSpinner.setAdapter(soundListAdapter);
        // Runs after the adapter exists, since it fills soundList and posts a refresh. It must
        // also run before the ownership check below, since it sets isOwnerOfElder.
        getDbData();

        // The play buttons work for every user, so a non-owner can still hear or watch the stored
        // alert media.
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

        // Owners get every edit handler. Non-owners never get the time, date, day, repeat, alert
        // type, content or recording handlers, so tapping those controls does nothing.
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

            // Posted 100 ms later, so the keyboard is hidden after onCreate has returned.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DsmnUtility.hideSoftKeyboard(DsmnElderGeneralReminderDetailActivity.this, DsmnElderGeneralReminderDetailActivity.this);
                }
            }, 100);


        } else {
            // The label keeps selectable text but takes no typing. The switches and checkboxes are
            // disabled so their state cannot change, while the play buttons still work.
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

        // The toolbar's up arrow behaves like back, so leaving this way returns no reminder id to
        // the caller.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registers with EventBus so factory-reset pushes reach onEvent. The flag stops a second
     * registration when onStart runs again after another screen returns, because unregistering
     * only happens in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the onStart registration; the flag keeps this from unregistering a screen that
        // never registered.
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        // A recording still running when the screen goes is stopped, which also ends the counter.
        if (recordVoiceRecording) {
            stopRecordVoice();
        }
        super.onDestroy();
    }

    /**
     * Closes the screen when a factory-reset push for this same elder arrives. Other push types
     * and other elders are ignored, and no result is set.
     */
    @Subscribe
    public void onEvent(final Push push) {
        if (push instanceof PushRobotFactoryReset
                && ((PushRobotFactoryReset) push).getData().getElderUserId().equals(elderUserId)) {
            this.finish();
        }
    }



    /**
     * Fills the normal sound list, then loads the server for the device's country and timezone
     * offset, the signed-in user, this elder and the user's ownership of it. Mode 1 fills defaults
     * for a new reminder; any other mode loads the stored one. A DsmnException from any step skips
     * the rest and shows the mapped error message. When that happens before the ownership lookup,
     * the screen stays read-only.
     */
    private void getDbData() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        createNormalSoundList();

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(DsmnElderGeneralReminderDetailActivity.this);

            server = DsmnDbDataAccess.getServer(DsmnElderGeneralReminderDetailActivity.this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            user = DsmnDbDataAccess.getUser(DsmnElderGeneralReminderDetailActivity.this);

            // Only the first matching elder row is used, taken without a size check, so the elder
            // must already be stored locally.
            elder = DsmnDbDataAccess.getElder(DsmnElderGeneralReminderDetailActivity.this, elderUserId).get(0);

            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, user.getUserId());

            Logger.d(functionName + "is-elder-owner=" + isOwnerOfElder);

            // Non-owners lose the save icon, the only control on this screen that starts a save.
            if(!isOwnerOfElder) {
                actionBarSaveImage.setVisibility(View.GONE);
            }

            // New reminder: the time is set to now in the display pattern, the start date to today
            // in dateFormat, the sound alert is marked selected and importance is switched off.
            // setChecked(false) fires the importance listener only if the switch was on.
            if (mode == 1) {
                Calendar             calendar             = Calendar.getInstance();
                SimpleDateFormat     serverFormat         = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                DateFormat           customDateFormatter;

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
                // An existing reminder is read from the database and displayed; getReminderFromDb
                // also switches mode to 2.
                getReminderFromDb();
            }
        }
        catch (DsmnException e) {
            // The dialog text is looked up from the exception's error code.
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this,
                                                           DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * Replaces soundList with the sixteen sounds offered for ordinary reminders, the default sound
     * first. The adapter refresh and the reselection of the reminder's sound are both posted to
     * uiHandler.
     */
    private void createNormalSoundList() {
        DsmnSound sound;

        // Cleared in place rather than replaced, because the adapter was built around this list
        // object.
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

        // The refresh is posted, so it runs on the main thread after the current work, even when a
        // builder is called from a listener.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundListAdapter.notifyDataSetChanged();
            }
        });

        // Runs 500 ms later, after the refresh posted just above, and selects the row whose id
        // equals reminder.getSound(). Example: for reminder_travel the loop stops at index 7, the
        // eighth row. An unknown id or an empty one selects row 0, the default sound.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(CLASSNAME, "createNormalSoundList", "sound-id: " + reminder.getSound());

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
     * Replaces soundList with the six sounds offered for important reminders, default first, then
     * posts the same refresh and delayed selection as createNormalSoundList. Example:
     * reminder_food is found at index 3. Apart from the default, the two lists share no id, so a
     * stored id keeps its row only while the matching list is shown.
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
     * Reads the reminder with reminderId for this elder, giving the query the current instant. It
     * copies the first row into the working reminder, switches mode to 2 and displays the result.
     * The row must exist, since get(0) is taken without a size check; only a DsmnException is
     * turned into an error dialog.
     */
    private void getReminderFromDb() {
        // Calendar.getTime returns the same instant whatever zone the calendar was made in, so the
        // UTC calendar only fixes the moment passed to the query.
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currentTime = rightNow.getTime();

        try {
            List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, reminderId, currentTime);

            // mode 2 marks an existing reminder, so saveReminder always sends an update from here
            // on.
            mode = 2;
            // Every field, the repeat flags and uploaded-content fields included, is copied one by
            // one into the working reminder. A field added to DsmnGeneralReminder must also be
            // copied here and in the create and update callbacks, or it is lost on reload and
            // save.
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

            // Displays the working reminder, which now holds the copied values.
            displayReminderDetail(reminder);
        }
        catch (DsmnException e) {
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * Checking repeat shows the day row. Unchecking hides it and resets all seven days to "0", so
     * turning repeat off and on again always comes back to every day selected. Each panel must
     * already carry a string tag, since the tags are compared with equals.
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
     * Toggles one day between "0" and "1" on the UI thread and restyles its panel background and
     * label colour to match. The last selected day can be turned off too; with repeat still
     * checked, saving then sends seven zero flags.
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
     * Opens the time picker at the time now shown. The text is parsed with localTimeFormatter, and
     * its hour and minute seed the dialog. If the text does not parse, a log entry is written and
     * no dialog opens.
     */
    private void displayTimeDialog() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "displayTimeDialog");
        String timeValue = timeText.getText().toString();
        Date fromTime;
        Calendar calendar = Calendar.getInstance();

        try {
            fromTime = localTimeFormatter.parse(timeValue);

            calendar.setTime(fromTime);
            // The dialog follows the device's 12- or 24-hour setting, independent of the pattern
            // used in timeText.
            new TimePickerDialog(DsmnElderGeneralReminderDetailActivity.this, R.style.AppTheme_DatePickerDialog, DsmnElderGeneralReminderDetailActivity.this,
                                 calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(DsmnElderGeneralReminderDetailActivity.this)).show();
        }
        catch (ParseException e) {
            Logger.e(functionName + "parse time value fail.", e);
        }
    }

    /**
     * Receives the picked time, builds a zero-padded HH:mm string and rewrites it in the display
     * pattern. Example: hour 7 and minute 5 give "07:05", which local24HoursTimeFormatter parses
     * and localTimeFormatter shows. The date values logged here do not affect the result.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String      functionName = DsmnUtility.createFunctionName(CLASSNAME, "onTimeSet");
        Logger.d(functionName + "hour=" + hourOfDay + ", minute=" + minute);

        Calendar      currentDt = Calendar.getInstance();

        Logger.d(functionName + "day=" + currentDt.get(Calendar.DAY_OF_MONTH));
        Logger.d(functionName + "month=" + currentDt.get(Calendar.MONTH));
        Logger.d(functionName + "year=" + currentDt.get(Calendar.YEAR));
        String timeValue = (hourOfDay < 10? "0" : "") + Integer.toString(hourOfDay) + ":" +
                           (minute < 10? "0" : "") + Integer.toString(minute);
        Date fromTime;

        try {
            fromTime = local24HoursTimeFormatter.parse(timeValue);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Written in the display pattern so displayTimeDialog and both save paths can
                    // parse it back with localTimeFormatter.
                    timeText.setText(localTimeFormatter.format(fromTime));
                }
            });
        }
        catch (ParseException e) {
            Logger.e(functionName + "parse time value fail.", e);
        }
    }

    /**
     * Zeroes the three counters, shows 0:00:00 and clears the size label. startRecordVoice calls
     * it before the recorder starts, so the first tick counts from zero.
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

    /**
     * Advances the counters by one second with carries. Example: 0:00:59 becomes 0:01:00, and
     * 0:59:59 becomes 1:00:00 because seconds and minutes both wrap. The label is rebuilt with
     * padded minutes and seconds and posted to the UI thread.
     */
    private void updateRecordVoiceDurationText() {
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
     * Fills every control from a stored reminder on the UI thread. The time is either HH:mm or a
     * full UTC timestamp, and the start date is a UTC timestamp shown in dateFormat. Repeat,
     * snooze and importance come next, and the alert panel for the media type comes last. A
     * ParseException stops the rest of the filling and is only logged, so the later controls keep
     * their earlier state.
     */
    private void displayReminderDetail(final DsmnGeneralReminder elderReminder) {
        String completeMethodName = DsmnUtility.createFunctionName(CLASSNAME, "displayReminderDetail");

        final SimpleDateFormat utcDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Logger.d(CLASSNAME, completeMethodName, "reminder-dt=" + elderReminder.getReminderDt());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Date time;
                    // Example: "19:05" has length 5 and is parsed as local HH:mm. Any longer text
                    // is parsed as the UTC timestamp form and shown converted to the display
                    // pattern.
                    if (elderReminder.getReminderTime().length() == 5) {
                        time = local24HoursTimeFormatter.parse(elderReminder.getReminderTime());
                    } else { // reminder time given as a full UTC timestamp
                        time = utcDateFormatter.parse(elderReminder.getReminderTime());
                    }
                    timeText.setText(localTimeFormatter.format(time));

                    SimpleDateFormat reminderDtFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    reminderDtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // getReminderDt must be in the UTC timestamp form. Both save paths write it as
                    // the chosen day followed by T00:00:00.000Z, so the shown day is that UTC
                    // midnight turned into device time.
                    Date reminderDt = reminderDtFormatter.parse(elderReminder.getReminderDt());

                    // Same resource pattern as dateFormat, so the text can be parsed back later by
                    // the save paths and the calendar popup.
                    DateFormat startDtFormatter = new SimpleDateFormat(getString(R.string.notification_date_format), Locale.getDefault());
                    startDtText.setText(startDtFormatter.format(reminderDt));

                    labelText.setText(elderReminder.getReminderText());

                    // All seven flags at 0 means no repeat. setChecked fires
                    // repeatCheckboxCheckedChange when the state changes (its listener is
                    // owner-only). That handler resets or fills the days, so the tags are set
                    // explicitly after it in both branches and the stored flags win.
                    if (elderReminder.getRepeat().getSun() == 0
                            && elderReminder.getRepeat().getMon() == 0
                            && elderReminder.getRepeat().getTue() == 0
                            && elderReminder.getRepeat().getWed() == 0
                            && elderReminder.getRepeat().getThu() == 0
                            && elderReminder.getRepeat().getFri() == 0
                            && elderReminder.getRepeat().getSat() == 0) {
                        repeatCheckbox.setChecked(false);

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
                        // setChecked(true) may run repeatCheckboxCheckedChange, which selects all
                        // days when none is selected. The per-day code below then overwrites every
                        // tag with the stored flags, so only days stored as 1 end up selected.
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

                    if (elderReminder.getSnooze() == 1) {
                        snoozeCheckbox.setChecked(true);
                    } else {
                        snoozeCheckbox.setChecked(false);
                    }

                    // The lists are only built here when soundList is empty, which it is not after
                    // getDbData. The switch change is what swaps lists: setChecked(true) on an
                    // unchecked switch fires the importance listener, which builds the importance
                    // list and reselects the stored sound.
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

                    // Any media type other than 1 or 2 shows the sound panel.
                    switch (elderReminder.getAlertMediaType()) {
                        case ALERT_TYPE_RECORDED_VOICE:
                            displayRecordVoiceData(elderReminder);
                            break;
                        case ALERT_TYPE_RECORDED_VIDEO:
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

    /**
     * Shows the sound panel and selects the spinner row whose id equals the stored sound. When
     * content is attached (category and file id both non-empty), empty uploaded-file fields on the
     * working reminder are first filled from its alert media fields, then the content details are
     * loaded.
     */
    private void displaySystemSoundData(final DsmnGeneralReminder elderReminder) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundImage.setImageResource(R.drawable.ic_alert_selected);
                setTextViewTextColorPrimary(soundText);
                soundPanel.setVisibility(View.VISIBLE);
                recordVoicePanel.setVisibility(View.GONE);
                recordVideoPanel.setVisibility(View.GONE);
                // A stored sound id with no row in the current list leaves the spinner where it
                // is; the delayed selection posted by a list builder may still move it later.
                int soundListSize = soundList.size();
                for (int i = 0; i < soundListSize; i++) {
                    if (soundList.get(i).getSoundId().equals(elderReminder.getSound())) {
                        soundSpinner.setSelection(i);
                        break;
                    }
                }

                if (elderReminder.getUploadedCategoryId().length() > 0
                        && elderReminder.getUploadedFileId().length() > 0) {
                    selectedContentDetailPanel.setVisibility(View.VISIBLE);
                    // An empty uploaded file name, a zero size or an empty type is taken from the
                    // alert media fields. When the type is copied, the alert media file type
                    // becomes "3", the value this screen also sends for sound and voice alerts.
                    if (reminder.getUploadedFileFullsizeFilename().length() == 0) {
                        reminder.setUploadedFileFullsizeFilename(reminder.getAlertMediaFilename());
                    }
                    if (reminder.getUploadedFileSize() == 0) {
                        reminder.setUploadedFileSize(reminder.getAlertMediaFileSize());
                    }
                    if (reminder.getUploadedFileType().length() == 0) {
                        reminder.setUploadedFileType(reminder.getAlertMediaFileType());
                        reminder.setAlertMediaFileType("3");
                    }

                    // The content details come from the working reminder, not from the parameter.
                    // Both are the same object when this runs from getReminderFromDb.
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

    // ==============

    private void displayRecordVoiceData(DsmnGeneralReminder elderReminder) {
        // Shows the voice panel with the stored size and duration. The duration is in seconds;
        // example: 75 seconds gives minutes 1, seconds 15 and the label 0:01:15. A zero size or
        // duration leaves that label empty. The play button is always shown, because playing falls
        // back to downloading the stored file.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceImage.setImageResource(R.drawable.ic_mic_selected);
                setTextViewTextColorPrimary(recordVoiceText);

                recordVoicePanel.setVisibility(View.VISIBLE);
                soundPanel.setVisibility(View.GONE);
                recordVideoPanel.setVisibility(View.GONE);

                String recordedFilesizeLabel = (elderReminder.getAlertMediaFileSize() > 0) ?
                        formatFileSize(elderReminder.getAlertMediaFileSize()) : "";

                String recordedVoiceDurationLabel = "";
                if (elderReminder.getAlertMediaFileDuration() > 0) {
                    int hour = (elderReminder.getAlertMediaFileDuration() % (3600)) / 3600;
                    int minutes = (elderReminder.getAlertMediaFileDuration() % (3600)) / 60;
                    int seconds = ((elderReminder.getAlertMediaFileDuration() % (3600)) % 60);
                    recordedVoiceDurationLabel = String.format("%d:%02d:%02d", hour, minutes, seconds);
                }
                recordVoiceDurationText.setText(recordedVoiceDurationLabel);
                recordVoiceFileSizeText.setText(recordedFilesizeLabel);

                recordVoicePlayImage.setVisibility(View.VISIBLE);
                // The duration background is only ever made visible here, never hidden, so with no
                // duration it keeps whatever state it already had.
                if (recordedVoiceDurationLabel.length() > 0) {
                    recordVoiceBgDuration.setVisibility(View.VISIBLE);
                }

                // Attached content is shown for any alert type when both the category and the file
                // id are set.
                if (elderReminder.getUploadedCategoryId().length() > 0 && elderReminder.getUploadedFileId().length() > 0) {
                    selectedContentDetailPanel.setVisibility(View.VISIBLE);
                    getUploadedContentDetail(reminder.getReminderId(), reminder.getUploadedCategoryId(), reminder.getUploadedFileId(), reminder.getUploadedFileFullsizeFilename(), reminder.getUploadedFileType(), reminder.getUploadedFileThumbnailFilename(), reminder.getUploadedFileDesc(), reminder.getUploadedFileSize(), reminder.getUploadedFileUploadedDt());
                }
            }
        });
    }

    /**
     * Formats the duration with durationSecondsToString and the size in MB before posting, then
     * shows the video panel with its play button and thumbnail view. Example: 3725 seconds and
     * 5242880 bytes give 1:02:05 and 5.00 in the size caption.
     */
    private void displayRecordVideoData(DsmnGeneralReminder elderReminder) {
        Logger.d(CLASSNAME, "displayRecordVideoData", "duration=" + elderReminder.getAlertMediaFileDuration());

        String recordedVideoDurationLabel = durationSecondsToString(elderReminder.getAlertMediaFileDuration());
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

        // The alert media thumbnail is preferred. The uploaded-file thumbnail is used only when no
        // uploaded file id is set, which is the case where it belongs to the video and not to
        // attached content.
        if (elderReminder.getAlertMediaThumbnailFilename().length() > 0) {
            downloadReminderThumbnailFile(recordVideoContentImage, elderReminder.getReminderId(), elderReminder.getAlertMediaThumbnailFilename());
        }
        else if (elderReminder.getUploadedFileId().length() == 0 && elderReminder.getUploadedFileThumbnailFilename().length() > 0) {
            downloadReminderThumbnailFile(recordVideoContentImage, elderReminder.getReminderId(), elderReminder.getUploadedFileThumbnailFilename());
        }
    }

    /**
     * Returns the sync frame closest to one second in, since getFrameAtTime takes microseconds and
     * 1000000 is one second. It can return null when no frame is read, which the caller checks.
     */
    private Bitmap createVideoThumbnail(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(this, videoUri);

        return retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    // ==============

    private void saveReminder() {
        // Refuses to save a voice or video alert that has neither a new file from this session nor
        // a stored media file name, and shows the matching message. Otherwise mode 1 without a
        // reminder id creates a reminder; every other case updates.
        boolean validAlertData = true;

        if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
            if (recordVoiceFileUri == null && reminder.getAlertMediaFilename().length() == 0) {
                validAlertData = false;
                DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_missing_recorded_audio_save_data), null);
            }
        }
        else if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VIDEO) {
            if (recordVideoFileUri == null && reminder.getAlertMediaFilename().length() == 0) {
                validAlertData = false;
                DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_missing_recorded_video_save_data), null);
            }
        }

        // mode 1 with a reminder id means a create already succeeded in this session, so another
        // save updates that reminder instead of creating a second one.
        if (validAlertData) {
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
        // Returns a content URI under the app's FileProvider authority. getUriForFile throws
        // IllegalArgumentException for a file outside the paths the provider is set up to share.
        Uri photoUri = FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", file);

        return photoUri;
    }

    /**
     * Same authority as the other URI helpers; used for targets in the reminder folder, so that
     * writes go through the content resolver.
     */
    private Uri createLocalElderReminderFileUri(File file) {
        Uri photoUri = FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", file);

        return photoUri;
    }

    // ==============

    private void soundImageClicked() {
        // Switches the alert to the sound spinner. A tap by a non-owner, or on the type already
        // selected, is ignored. Otherwise whichever of voice or video was selected is greyed out
        // and its panel hidden.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
            recordVoiceImage.setImageResource(R.drawable.ic_mic_normal);
            setTextViewTextColorBlack(recordVoiceText);

            recordVoicePanel.setVisibility(View.GONE);
        }
        else {
            recordVideoImage.setImageResource(R.drawable.ic_video_normal);
            setTextViewTextColorBlack(recordVideoText);

            recordVideoPanel.setVisibility(View.GONE);
        }

        // Only the alert type of the working reminder changes. Earlier voice or video URIs are
        // kept, so switching back still finds the earlier take.
        reminder.setAlertMediaType(ALERT_TYPE_SYSTEM_SOUND);

        soundImage.setImageResource(R.drawable.ic_alert_selected);
        setTextViewTextColorPrimary(soundText);

        soundPanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    private void recordVoiceImageClicked() {
        // Switches the alert to voice in the same way. Nothing is recorded until the record or
        // gallery buttons inside the voice panel are used, and until then saveReminder accepts
        // only a stored media file name.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
            soundImage.setImageResource(R.drawable.ic_alert_normal);
            setTextViewTextColorBlack(soundText);

            soundPanel.setVisibility(View.GONE);
        }
        else {
            recordVideoImage.setImageResource(R.drawable.ic_video_normal);
            setTextViewTextColorBlack(recordVideoText);

            recordVideoPanel.setVisibility(View.GONE);
        }

        reminder.setAlertMediaType(ALERT_TYPE_RECORDED_VOICE);

        recordVoiceImage.setImageResource(R.drawable.ic_mic_selected);
        setTextViewTextColorPrimary(recordVoiceText);

        recordVoicePanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    private void recordVideoImageClicked() {
        // Switches the alert to video in the same way. saveReminder then refuses to save unless a
        // video was recorded or chosen in this session, or the reminder already has a stored media
        // file.
        if (isOwnerOfElder == false || reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VIDEO) {
            return;
        }

        // unselect previous alert type
        if (reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
            soundImage.setImageResource(R.drawable.ic_alert_normal);
            setTextViewTextColorBlack(soundText);

            soundPanel.setVisibility(View.GONE);
        }
        else {
            recordVoiceImage.setImageResource(R.drawable.ic_mic_normal);
            setTextViewTextColorBlack(recordVoiceText);

            recordVoicePanel.setVisibility(View.GONE);
        }

        reminder.setAlertMediaType(ALERT_TYPE_RECORDED_VIDEO);

        recordVideoImage.setImageResource(R.drawable.ic_video_selected);
        setTextViewTextColorPrimary(recordVideoText);

        recordVideoPanel.setVisibility(View.VISIBLE);

        DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderGeneralReminderDetailActivity.this);
    }

    // ==============

    private void getRecordAudioPermission() {
        // Starts recording at once when the microphone permission is already held. Otherwise it
        // asks for it, and onRequestPermissionsResult starts the take if it is granted. When the
        // system says a rationale should be shown first, no request is made and nothing starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecordVoice();
        }
        else {
            boolean displayExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (displayExplanation == false) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQ_PERMISSION_RECORD_AUDIO);
            }
        }
    }

    private void getRecordVideoPermission() {
        // The camera is opened only when camera and microphone are both held. The request asks for
        // both together and is skipped if a rationale is due for either.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startRecordVideo();
        }
        else {
            boolean showAudioRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            boolean showCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (showAudioRationale == false && showCameraRationale == false) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        REQ_PERMISSION_RECORD_VIDEO);
            }
        }
    }

    /**
     * Handles only the two recording request codes. A grant starts the matching capture; a refusal
     * clears loadingData.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_PERMISSION_RECORD_AUDIO) {
            // Only the first entry matters, because only the microphone was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecordVoice();
            }
            else {
                // Clearing the busy flag that recordVoice set lets the next tap ask again.
                loadingData = false;
            }
        }
        else if (requestCode == REQ_PERMISSION_RECORD_VIDEO) {
            // Example: the answers granted and denied give count 1 of 2, so the camera is not
            // opened.
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    count++;
                }
            }

            // Video recording starts only when every requested permission came back granted. A
            // cancelled request gives empty arrays and is treated as denied.
            if (grantResults.length > 0 && count == permissions.length) {
                startRecordVideo();
            }
            else {
                loadingData = false;
            }
        }

    }

    /**
     * A tap toggles recording through loadingData and recordVoiceRecording. When idle it sets the
     * busy flag and goes to the permission check; while a take runs, it stops it. If something
     * else, such as a download or a save, has set loadingData, the tap is ignored.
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

    /**
     * Deletes the previous take and its URI, then sets MediaRecorder up for microphone input
     * written as AAC in an ADTS stream. The calls keep the order MediaRecorder requires: source,
     * output format, output file and encoder, prepare, then start.
     */
    private void startRecordVoice() {
        if (recordVoiceFile.exists()) {
            recordVoiceFile.delete();
            // The URI is cleared with the file, so playRecordedVoice and saveReminder no longer
            // see the deleted take.
            recordVoiceFileUri = null;
        }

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

            resetRecordVoiceDurationText();

            // The recording flag is set only after start succeeds, so a failed prepare never
            // leaves the screen marked as recording.
            recordVoiceMediaRecorder.start();
            recordVoiceRecording = true;

            // Recording disables the gallery picker and swaps the record icon for a stop icon; the
            // next tap goes through recordVoice and stops the take.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordVoiceGalleryImage.setClickable(false);

                    recordVoiceRecordImage.setImageResource(R.drawable.ic_stop_red);
                    recordVoiceBgDuration.setVisibility(ConstraintLayout.VISIBLE);
                    recordVoicePlayImage.setVisibility(ConstraintLayout.INVISIBLE);
                }
            });

            // The first tick comes one second after start, following the 0:00:00 just shown.
            recordVoiceCounterHandler.postDelayed(recordVoiceCounterRunnable, 1000);
        }
        catch (IOException e) {
            // A failed prepare is only logged; no counter starts and the recording flag stays
            // false.
            Logger.e(CLASSNAME, "startRecordVoice", "Start record voice fail.", e);
        }
    }

    /**
     * Stops and releases the recorder, ends the counter and clears the recording flag. If the file
     * survived, it is exposed as a provider URI and its size is shown. loadingData is cleared
     * last, so the next record tap starts a new take.
     */
    private void stopRecordVoice() {
        try {
            recordVoiceMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio has been captured yet. That take is unusable, so its
            // file is deleted and no URI is made for it below.
            Logger.e(CLASSNAME, "stopRecordVoice", "stop record voice fail.", e);
            recordVoiceFile.delete();
        }
        // release runs whether or not stop succeeded, and the field is nulled so no later call
        // reaches a released recorder.
        recordVoiceMediaRecorder.release();
        recordVoiceMediaRecorder = null;

        // stop counter
        recordVoiceCounterHandler.removeCallbacks(recordVoiceCounterRunnable);

        recordVoiceRecording = false;

        // A provider URI is made only when the file still exists, which it does not after a failed
        // stop deleted it.
        if (recordVoiceFile.exists()) {
            recordVoiceFileUri = createSavedVoiceUri(recordVoiceFile);
            getFileSize(recordVoiceFileUri, recordVoiceFileSizeText);
        }

        // Restores the record icon, the gallery picker and the play button.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recordVoiceRecordImage.setImageResource(R.drawable.ic_mic_red);
                recordVoiceGalleryImage.setClickable(true);

                recordVoicePlayImage.setVisibility(ConstraintLayout.VISIBLE);
            }
        });

        // Cleared after the URI and labels are updated, so the next record tap starts a fresh
        // take.
        loadingData = false;
    }

    /**
     * Converts bytes to megabytes with two decimals and puts the result into the size caption in
     * place of {fileSize}. Example: 1572864 bytes gives 1.50. String.format uses the default
     * locale, so the decimal mark follows it.
     */
    private String formatFileSize(long fileSize) {
        String fileSizeStr = String.format("%.2f", ((float)fileSize / (1024 * 1024)));

        return getString(R.string.caption_filesize_in_mb).replace("{fileSize}", fileSizeStr);
    }

    /**
     * Reads a chosen audio URI's size and duration and shows both. The size is available() on a
     * freshly opened stream. The duration metadata is in milliseconds; example: 75500 ms gives
     * minutes 1, seconds 15 and the label 0:01:15. An IOException, or a missing or non-numeric
     * duration (NumberFormatException from parseLong), blanks both labels and hides the play
     * button.
     */
    private void getVoiceFileSizeAndDuration(final Uri fileUri) {
        recordVoiceCounterHandler.post(new Runnable() {
            public void run() {
                try {
                    int dataSize;
                    // Content URIs are opened as a stream; any other scheme goes through a
                    // read-only file descriptor wrapped in an auto-closing stream. getScheme()
                    // must be non-null here.
                    if (fileUri.getScheme().toLowerCase().equals("content")) {
                        InputStream fis = getContentResolver().openInputStream(fileUri);
                        dataSize = fis.available();
                        fis.close();
                    }
                    else {
                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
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
                catch (IOException | NumberFormatException e) {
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

    /**
     * Same size reading as getVoiceFileSizeAndDuration without the duration, writing the MB
     * caption into the given text view. An IOException leaves the view unchanged.
     */
    private void getFileSize(final Uri fileUri, final TextView fileSizeTextView) {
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

                        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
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

    /**
     * Plays the take or choice from this session first. Without one, it falls back to the stored
     * media file, which downloadReminderFile fetches if it is not local and then plays. With
     * neither, the tap does nothing.
     */
    private void playRecordedVoice() {
        if (recordVoiceFileUri != null) {
            playAudioFile(recordVoiceFileUri);
        }
        else if (reminder.getAlertMediaFilename().length() > 0) {
            downloadReminderFile(reminder.getReminderId(), reminder.getAlertMediaFilename());
        }
    }

    /**
     * Opens the audio player screen with the URI and the general reminder title as extras.
     */
    private void playAudioFile(Uri soundUri) {
        Intent audioPlayerIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this, DsmnAudioPlayerActivity.class);
        audioPlayerIntent.putExtra("audio_uri", soundUri);
        audioPlayerIntent.putExtra("title_string", getString(R.string.caption_setting_general_reminder));
        startActivity(audioPlayerIntent);
    }

    /**
     * Owner-only through the listener setup in onCreate; it goes straight to the permission check.
     */
    private void recordVideoRecordImageClicked() {
        getRecordVideoPermission();
    }

    /**
     * Asks a camera app to record into recordVideoFile through its provider URI. When no app
     * handles ACTION_VIDEO_CAPTURE, nothing happens. The result arrives in onActivityResult under
     * REQ_RECORD_VIDEO.
     */
    private void startRecordVideo() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, createSavedVideoUri(recordVideoFile));
            startActivityForResult(takePictureIntent, REQ_RECORD_VIDEO);
        }
    }

    /**
     * Same fallback as playRecordedVoice: this session's video first, otherwise the stored media
     * file, downloaded if needed.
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

    /**
     * Opens the video player screen with the URI and the general reminder title as extras.
     */
    private void playVideoFile(Uri videoUri) {
        Intent videoPlayerIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this, DsmnVideoPlayerActivity.class);
        videoPlayerIntent.putExtra("video_uri", videoUri);
        videoPlayerIntent.putExtra("title_string", getString(R.string.caption_setting_general_reminder));
        startActivity(videoPlayerIntent);
    }

    /**
     * Only RESULT_OK answers are handled; a cancelled camera or picker leaves the current URIs and
     * content untouched. Each branch stores the new URI or content and then refreshes the matching
     * labels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The camera wrote into recordVideoFile, so its provider URI becomes the video to
            // upload and its size, duration and frame are read.
            if (requestCode == REQ_RECORD_VIDEO) {
                // recorded video
                this.recordVideoFileUri = createSavedVideoUri(this.recordVideoFile);

                // logging
                String scheme = this.recordVideoFileUri.getScheme();
                String recordVideoFilePath = this.recordVideoFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected video path=" + recordVideoFilePath);

                getVideoFileSizeAndDuration(this.recordVideoFileUri);

            } else if (requestCode == REQ_CODE_SELECT_VIDEO) {
                // selected video
                this.recordVideoFileUri = data.getData();

                // logging
                String scheme = this.recordVideoFileUri.getScheme();
                String recordVideoFilePath = this.recordVideoFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected video path=" + recordVideoFilePath);

                // Size, duration and frame are read for a chosen video just as for a camera take.
                getVideoFileSizeAndDuration(this.recordVideoFileUri);

            } else if (requestCode == REQ_CODE_SELECT_AUDIO) {
                // selected audio
                this.recordVoiceFileUri = data.getData();

                // logging
                String scheme = this.recordVoiceFileUri.getScheme();
                String recordVoiceFilePath = this.recordVoiceFileUri.getPath();
                Logger.d(CLASSNAME, "onActivityResult",
                    "uri scheme=" + scheme + ", selected audio path=" + recordVoiceFilePath);

                // A chosen audio file replaces the recording file in recordVoiceFileUri, so
                // playback and the next save use the chosen file.
                getVoiceFileSizeAndDuration(this.recordVoiceFileUri);
            } else if (requestCode == REQ_CODE_SELECT_ELDER_CONTENT_CATEGORY) {
                // selected content category
                selectElderDownloadedContent(
                        data.getExtras().getString("category_id"),
                        data.getExtras().getString("category_title"));

            } else if (requestCode == REQ_CODE_SELECT_ELDER_DOWNLOADED_CONTENT) {
                // selected downloaded content
                Bundle extras = data.getExtras();
                // The downloaded content screen returns these keys. The thumbnail URI is read
                // inside its own try, so a bad parcelable leaves it null and the placeholder icon
                // is shown.
                String categoryId = extras.getString("category_id");
                String categoryTitle = extras.getString("category_title");
                String fileId = extras.getString("file_id");
                String fileType = extras.getString("file_type");
                String fileDesc = extras.getString("file_desc");
                String fullsizeFilename = extras.getString("fullsize_filename");
                String thumbnailFilename = extras.getString("thumbnail_filename");
                Uri thumbnailUri;
                try {
                    thumbnailUri = extras.getParcelable("thumbnail_url");
                } catch (Exception e) {
                    thumbnailUri = null;
                    Logger.e("Get file uri fail.", e);
                }
                // The size arrives as a long; DsmnGeneralReminder takes it as an int, hence the
                // cast below, while the long value still goes to the display.
                long fileFilesize = data.getExtras().getLong("fullsize_filesize", 0);
                String fileUploadedDt = data.getExtras().getString("uploaded_dt");

                // These fields on the working reminder are what both save paths send as the
                // uploaded category and file id. The success callbacks also use them to copy the
                // content thumbnail.
                this.reminder.setUploadedCategoryId(categoryId);
                this.reminder.setUploadedFileId(fileId);
                this.reminder.setUploadedFileFullsizeFilename(fullsizeFilename);
                this.reminder.setUploadedFileThumbnailFilename(thumbnailFilename);
                this.reminder.setUploadedFileDesc(fileDesc);
                this.reminder.setUploadedFileUploadedDt(fileUploadedDt);
                this.reminder.setUploadedFileType(fileType);
                this.reminder.setUploadedFileSize((int) fileFilesize);

                // Only the panel changes here; nothing reaches the server before the next save.
                setSelectedDownloadedContent(categoryId, categoryTitle, fileId, fileType, fileDesc, fullsizeFilename,
                        thumbnailFilename, thumbnailUri, fileUploadedDt, fileFilesize);
            }
        }
    }

    /**
     * Reads size, duration and a thumbnail frame for a new video, logs its rotation and
     * dimensions, and shows the results. Example: 3723500 ms gives hrs 1, mins 2, secs 3 and the
     * label 1:02:03. On IOException or a bad duration, the labels are blanked and the thumbnail
     * and play views hidden.
     */
    private void getVideoFileSizeAndDuration(final Uri fileUri) {
        recordVoiceCounterHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int file_size = 0;
                    if (fileUri.getScheme().toLowerCase().equals("content")) {
                        InputStream fileInputStream=getContentResolver().openInputStream(fileUri);
                        file_size = fileInputStream.available();
                        fileInputStream.close();
                    } else {
                        ParcelFileDescriptor parcelFd = getContentResolver().
                                openFileDescriptor(fileUri, "r");
                        FileDescriptor fd = parcelFd.getFileDescriptor();
                        FileInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFd);
                        file_size = fileInputStream.available();
                        fileInputStream.close();
                    }
                    // The size label uses the same MB format as voice files.
                    final String fileSizeText = formatFileSize(file_size);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(DsmnElderGeneralReminderDetailActivity.this, fileUri);

                    // duration in milliseconds
                    Long durationMs = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // Hours come from plain division here, so a video longer than a day still
                    // shows its total hours.
                    final int hrs = (int) (durationMs / (3600 * 1000));
                    final int mins = (int) (durationMs % (3600 * 1000)) / (60 * 1000);
                    final int secs = (int) ((durationMs % (3600 * 1000)) % (60 * 1000) / 1000);

                    String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    Logger.d(CLASSNAME, "getVideoFileSizeAndDuration",
                        "video rotation=" + videoRotation + ", size=" + videoWidth + "x" + videoHeight);
                    final String durationText = String.format("%d:%02d:%02d", hrs, mins, secs);

                    // The previous frame is recycled and cleared before a new one is made, so at
                    // most one frame bitmap is held.
                    if (DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail != null) {
                        DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail.recycle();
                        DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail = null;
                    }

                    // The frame is kept in the field because uploadReminderVideoFile later sends
                    // its width and height.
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

                            // A null frame shows the generic content icon instead.
                            if (DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail != null) {
                                DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setImageBitmap(DsmnElderGeneralReminderDetailActivity.this.recordVideoThumbnail);
                            } else {
                                DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setImageResource(R.drawable.ic_uploaded_content);
                            }

                            DsmnElderGeneralReminderDetailActivity.this.recordVideoContentImage.setVisibility(View.VISIBLE);
                            DsmnElderGeneralReminderDetailActivity.this.recordVideoPlayImage.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IOException | NumberFormatException e) {
                    // update video duration text on UI thread
                    uiHandler.post(new Runnable() {
                        // On failure the thumbnail and play views become invisible, not gone, so
                        // the panel keeps its layout.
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
     * Provider URI for the voice file; stopRecordVoice stores it in recordVoiceFileUri.
     */
    private Uri createSavedVoiceUri(File file) {
        String authority = "com.gartenex.dinsowmini.provider";
        return FileProvider.getUriForFile(this, authority, file);
    }

    /**
     * Provider URI for a video file. It is the camera's EXTRA_OUTPUT, rebuilds recordVideoFileUri
     * after a take, and points at the converted copy after ConvertVideoTask.
     */
    private Uri createSavedVideoUri(File file) {
        String authority = "com.gartenex.dinsowmini.provider";
        return FileProvider.getUriForFile(this, authority, file);
    }

    /**
     * Lets the user choose any audio type through the system chooser; the answer comes back under
     * REQ_CODE_SELECT_AUDIO.
     */
    private void recordVoiceGalleryImageClicked() {
        Intent audioIntent = new Intent();
        audioIntent.setType("audio/*");
        audioIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(audioIntent, getString(R.string.caption_select_an_audio_file)), REQ_CODE_SELECT_AUDIO);
    }

    /**
     * Lets the user choose any video type; the answer comes back under REQ_CODE_SELECT_VIDEO and
     * goes through the same size and frame reading as a camera take.
     */
    private void recordVideoGalleryImageClicked() {
        Intent videoIntent = new Intent();
        videoIntent.setType("video/*");
        videoIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(videoIntent, getString(R.string.caption_select_an_video_file)), REQ_CODE_SELECT_VIDEO);
    }

    /**
     * First step of attaching content: opens the category screen for this elder. The chosen
     * category's id and title come back in onActivityResult and open the content list.
     */
    private void selectElderContentCategory() {
        Intent elderDownloadedContentActivityIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this,
            DsmnElderContentCategoryActivity.class);
        elderDownloadedContentActivityIntent.putExtra("elder_user_id", elderUserId);

        startActivityForResult(elderDownloadedContentActivityIntent, REQ_CODE_SELECT_ELDER_CONTENT_CATEGORY);
    }

    /**
     * Second step: opens the downloaded content list for the chosen category. Its answer carries
     * the file details that setSelectedDownloadedContent shows.
     */
    private void selectElderDownloadedContent(String categoryId, String categoryTitle) {
        Intent elderDownloadedContentActivityIntent = new Intent(DsmnElderGeneralReminderDetailActivity.this,
                DsmnElderSelectDownloadedContentActivity.class);
        elderDownloadedContentActivityIntent.putExtra("elder_user_id", elderUserId);
        elderDownloadedContentActivityIntent.putExtra("category_id", categoryId);
        elderDownloadedContentActivityIntent.putExtra("category_title", categoryTitle);

        startActivityForResult(elderDownloadedContentActivityIntent, REQ_CODE_SELECT_ELDER_DOWNLOADED_CONTENT);
    }

    /**
     * When thumbnailUri is null, the placeholder icon is shown instead of
     * loading through Picasso.
     */
    private void setSelectedDownloadedContent(String categoryId, String categoryTitle, String fileId, String fileType, String fileDesc,
            String fileFullsizeFilename, String fileThumbnailFilename, Uri thumbnailUri, String fileUploadedDt, long fileFilesize) {
        // Fills the content panel on the UI thread. Type "4" shows the YouTube caption without a
        // size; "1" and "2" show image or video with the size in MB; any other type is shown as
        // audio. Example: 2621440 bytes shows 2.50. fileDesc and fileType must be non-null.
        String functName = DsmnUtility.createFunctionName(CLASSNAME, "setSelectedDownloadedContent");
        String logInfo = "file id=" + fileId + ", file type=" + fileType + ", file url=" + thumbnailUri;
        Logger.d(functName + logInfo);
        logInfo = "thumbnail filename=" + fileThumbnailFilename + ", fullsize filename=" + fileFullsizeFilename;
        Logger.d(functName + logInfo);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundContentCategoryText.setText(categoryTitle);

                if (thumbnailUri != null) {
                    Picasso.get()
                            .load(thumbnailUri)
                            .resize(thumbnailImageWidth, thumbnailImageHeight)
                            .centerInside()
                            .into(soundContentImageView);
                } else {
                    soundContentImageView.setImageResource(R.drawable.ic_uploaded_content);
                }

                // An empty description shows "-" so the row is not blank.
                if (fileDesc.length() > 0) {
                    soundContentDescText.setText(fileDesc);
                } else {
                    soundContentDescText.setText("-");
                }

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

                // The upload time is stored in UTC and passed through convertUTCToLocalDateTime
                // with the resource datetime pattern.
                soundContentUploadedDtText.setText(DsmnUtility.convertUTCToLocalDateTime(fileUploadedDt, getString(R.string.notification_datetime_format)));

                // display selected content panel
                selectedContentDetailPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Detaches content from the working reminder by emptying every uploaded-file field, so the
     * next save sends empty category and file ids. The panel goes back to the tap-for-setting
     * prompt and is hidden.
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
     * Returns a provider URI for a file in the reminder folder, or null when that file is not
     * stored locally.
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
     * Shows attached content. Type "4" is a YouTube link, held in the full-size filename field and
     * described through getYouTubeDetail. Other types look for a cached thumbnail in the reminder
     * folder, show it if present, and otherwise show the placeholder and start a download.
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

        // The category title is looked up from resources by id, not taken from the caller.
        final String categoryTitle = DsmnResourcesUtility.getElderContentCategoryTitle(this, categoryId);

        if (fileType.equals("4")) {
            getYouTubeDetail(fullsizeFilename, categoryTitle, fileUploadedDatetime);
        } else {
            // The cached name joins the file id and the thumbnail name through
            // createUniqueThumbnailFilename and is looked up directly in the reminder folder.
            String thumbnailFilename = DsmnUtility.createUniqueThumbnailFilename(fileId, fileThumbnail);
            File localFile = new File(this.elderReminderDirPath, thumbnailFilename);
            if (localFile.exists()) {
                // get thumbnail uri
                Uri localUri = DsmnElderGeneralReminderDetailActivity.this.createLocalElderReminderFileUri(localFile);
                displayUploadedContentData(categoryTitle, localUri, fileDesc, fileType, fileFullsizeFilesize, fileUploadedDatetime);
            } else {
                // The placeholder is shown first; downloadUploadedContentThumbnailFile replaces it
                // once its file is ready.
                displayUploadedContentData(categoryTitle, null, fileDesc, fileType, fileFullsizeFilesize, fileUploadedDatetime);

                // download thumbnail file
                downloadUploadedContentThumbnailFile(reminderId, fileId, fileThumbnail);
            }
        }
    }

    /**
     * Extracts a video id from the link; an empty id detaches the content. Otherwise it sets
     * loadingData, shows the progress bar and asks the service for the video's details. A failure
     * only hides the progress and logs. On success the first item's snippet supplies the title and
     * the thumbnail link.
     */
    private void getYouTubeDetail(final String youTubeUrl, final String categoryTitle, final String uploadedDateTime) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getYouTubeDetail");
        String videoIdString = DsmnYouTubeDataAccess.getYouTubeVideoId(youTubeUrl);

        if (videoIdString.length() > 0) {
            // Whichever callback answers clears the busy flag and the progress bar.
            this.loadingData = true;
            showProgressbar();

            DsmnYouTubeDataAccess.getYouTubeDetail(this, DsmnServiceHelper.SVR_REQ_CODE_YOUTUBE_GET_LINK_DETAIL, "YOUR_YOUTUBE_API_KEY",
                    youTubeUrl, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace,
                                              int httpStatusCode, DsmnServiceError serviceError) {

                    loadingData = false;
                    hideProgressbar();
                    if (serviceError != null) {
                        Logger.e(funcName + DsmnUtility.createServiceErrorLog(serviceError));
                    } else {
                        Logger.e(funcName + errorDesc);
                    }
                }
            }, new DsmnYouTubeGetDetailCallback() {
                @Override
                public void onGetYouTubeDetail(int requestId, JSONObject resultJson) {
                    loadingData = false;
                    hideProgressbar();
                    try {
                        // Only the first item is used; an empty items array leaves the panel as it
                        // was.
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
                            // default. Each block runs only while no link has been found, and a
                            // missing key is caught and leaves the link empty so the next size is
                            // tried. Example: a response with only medium and default gives the
                            // medium link.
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


                            if (thumbnailUrl.length() > 0) {
                                Uri youTubeUrlUri = Uri.parse(thumbnailUrl);
                                // The type is passed as "4" so the panel shows the YouTube
                                // caption, and the size as 0 because none is shown for that type.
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
            // A link from which no video id can be taken detaches the content entirely.
            clearSelectedContent();
        }
    }

    /**
     * Fills the content panel from values already known, on the UI thread. A null URI shows the
     * placeholder; otherwise Picasso loads and scales the image into the thumbnail box. Sizes use
     * the same MB rule as setSelectedDownloadedContent.
     */
    private void displayUploadedContentData(final String categoryTitle, final Uri fileUri, final String fileDesc, final String fileType, final long fullSizeFileSize, final String uploadedDt) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                soundContentCategoryText.setText(categoryTitle);
                if(fileUri!= null) {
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
     * Applies the colour at once when already on the main thread and posts it otherwise, so both
     * the click handlers and the service callbacks can call it.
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

    /**
     * Same thread rule as setTextViewTextColorBlack, with the app's primary colour used to mark
     * the selected alert type.
     */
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
     * bringToFront draws the bar above the form panels while a request runs.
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
     * Sends a new reminder built from the form, guarded by loadingData so a tap while busy does
     * nothing. On success the server's copy becomes the working reminder and is stored locally,
     * then the media step for the alert type runs. Sound returns at once, voice goes to
     * uploadReminderAudioFile, and video is converted and then uploaded.
     */
    private void createReminder() {
        if(!loadingData) {
            try {
                loadingData = true;
                showProgressbar();
                DsmnGeneralReminder newReminder = new DsmnGeneralReminder();
                // The shown time is parsed in the display pattern and rewritten as HH:mm; if the
                // display pattern were h:mm a, for instance, 7:05 PM would be sent as 19:05.
                Date uiTime = localTimeFormatter.parse(timeText.getText().toString());
                newReminder.setReminderText(labelText.getText().toString().trim());
                newReminder.setReminderTime(local24HoursTimeFormatter.format(uiTime));
                SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                // The start date is sent as its day in yyyy-MM-dd followed by T00:00:00.000Z;
                // displayReminderDetail parses it back with the UTC timestamp pattern.
                Date startDate = dateFormatter.parse(startDtText.getText().toString());
                SimpleDateFormat reminderDtFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                newReminder.setReminderDt(reminderDtFormatter.format(startDate) + "T00:00:00.000Z");
                // The switch position is sent as 1 or 0.
                if(isImportanceSwitch.isChecked()) {
                    newReminder.setIsImportance(1);
                }
                else {
                    newReminder.setIsImportance(0);
                }
                // The day flags come from the panel tags only when repeat is checked; an unchecked
                // box always sends seven zeros.
                if(repeatCheckbox.isChecked()) {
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

                // The media file type sent is "3" for sound and voice and "2" for video. Only a
                // sound alert sends a sound id, taken from the spinner's selected row, which must
                // be a valid index in soundList.
                newReminder.setAlertMediaType(reminder.getAlertMediaType());

                // alert media type 0 = sound, 1 = audio, otherwise video
                if(reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
                    newReminder.setAlertMediaFileType("3");
                    newReminder.setSound(soundList.get(soundSpinner.getSelectedItemPosition()).getSoundId());
                }
                else if(reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                    newReminder.setAlertMediaFileType("3");
                }
                else {
                    newReminder.setAlertMediaFileType("2");
                }

                // Only the uploaded category and file id are sent; the other uploaded-file fields
                // come back in the server's answer.
                newReminder.setUploadedCategoryId(reminder.getUploadedCategoryId());
                newReminder.setUploadedFileId(reminder.getUploadedFileId());

                // The request carries the user's current id, token type and the service server
                // loaded in getDbData.
                DsmnEldersReminderServiceV1d1.createReminder(
                        new DsmnServiceRequest(DsmnElderGeneralReminderDetailActivity.this,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_CREATE,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String retCode, String retMessage, String errSrc, String errLine, int httpStatusCode, DsmnServiceError serviceError) {
                                // Errors clear the busy flag and hide the progress. Return code
                                // DSMN9036 in the service error shows the duplicate reminder time
                                // message. Any other code, or a missing service error, goes
                                // through the generic code-to-message lookup.
                                Logger.e(CLASSNAME, "createReminder", "error-code=" + retCode);
                                Logger.e(CLASSNAME, "createReminder", "error-desc=" + retMessage);
                                Logger.e(CLASSNAME, "createReminder", "error-source=" + errSrc);
                                Logger.e(CLASSNAME, "createReminder", "error-trace=" + errLine);
                                Logger.e(CLASSNAME, "createReminder", "http-status-code=" + httpStatusCode);
                                Logger.e(CLASSNAME, "createReminder", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));
                                loadingData = false;
                                hideProgressbar();
                                String errorDisplayString=null;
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
                                // Only the first reminder in the response is used, here and in the
                                // copy below.
                                Logger.d(CLASSNAME, "createReminder", "reminder-id=" + reminders.getReminderList().get(0).getReminderId());
                                Logger.d(CLASSNAME, "createReminder", "reminder-dt=" + reminders.getReminderList().get(0).getReminderDt());
                                Logger.d(CLASSNAME, "createReminder", "reminder-time=" + reminders.getReminderList().get(0).getReminderTime());
                                loadingData = false;
                                hideProgressbar();
                                // The server's answer replaces the working reminder field by
                                // field, including the new reminder id that later saves and
                                // returnReminderResultAndFinish rely on.
                                DsmnGeneralReminder respReminder = reminders.getReminderList().get(0);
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
                                    // or return of the result happens for this reminder.
                                    DsmnDbDataAccess.addReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, reminders.getReminderList().get(0));
                                    if(reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
                                        // Content thumbnails are copied into the reminder folder
                                        // only for content that is not a YouTube item, whose
                                        // thumbnail is loaded from its link instead.
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        // A sound alert has no recorded file to upload, so the
                                        // result is returned right after the database write.
                                        returnReminderResultAndFinish();
                                    }
                                    else if(reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        // The upload uses recordVoiceFileUri, and
                                        // returnReminderResultAndFinish runs from the upload's
                                        // success callback.
                                        uploadReminderAudioFile();
                                    }
                                    else {
                                        if((reminder.getUploadedCategoryId().length() > 0) && (reminder.getUploadedFileId().length() > 0) && !reminder.getUploadedFileType().equals("4")) {
                                            moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                        }
                                        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
                                        frameAnimation.start();
                                        loadingImage.setVisibility(View.VISIBLE);
                                        // ConvertVideoTask prepares the video first, and its
                                        // onPostExecute starts the upload.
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
                // A ParseException from the time or date text is logged, and no request is sent.
                Logger.e(CLASSNAME, "createReminder", "save reminder fail, mode=" + mode, e);
            }
        }
    }

    /**
     * Sends the edited form under the existing reminder id, using the same form-to-field rules as
     * createReminder. On success the server's answer is copied into the working reminder and
     * compared with the copy still in the local database, so local media no longer used can be
     * deleted. Then the server's copy is saved and the media step for the alert type runs.
     */
    private void updateReminder() {
        // save existing reminder
        try {
            if (loadingData == false) {
                loadingData = true;

                showProgressbar();

                // Built fresh from the form as in createReminder, plus the existing reminder id.
                final DsmnGeneralReminder reminderData = new DsmnGeneralReminder();
                Date uiTime = this.localTimeFormatter.parse(timeText.getText().toString());
                reminderData.setReminderId(reminder.getReminderId());
                reminderData.setReminderText(labelText.getText().toString().trim());
                reminderData.setReminderTime(local24HoursTimeFormatter.format(uiTime));
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                Date startDate = sdf.parse(startDtText.getText().toString());
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                reminderData.setReminderDt(sdfDate.format(startDate) + "T00:00:00.000Z");
                if (isImportanceSwitch.isChecked() == true) {
                    reminderData.setIsImportance(1);
                }
                else {
                    reminderData.setIsImportance(0);
                }
                if (repeatCheckbox.isChecked() == true) {
                    reminderData.getRepeat().setSun((sunPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setMon((monPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setTue((tuePanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setWed((wedPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setThu((thuPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setFri((friPanel.getTag().equals("1") ? 1 : 0));
                    reminderData.getRepeat().setSat((satPanel.getTag().equals("1") ? 1 : 0));
                }
                else {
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
                // The stored file type is carried over first and then overwritten by the type rule
                // below, so the value sent is always "3" or "2".
                reminderData.setAlertMediaFileType(reminder.getAlertMediaFileType());
                if (reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
                    reminderData.setAlertMediaFileType("3");
                    reminderData.setSound(soundList.get(soundSpinner.getSelectedItemPosition()).getSoundId());
                }
                else if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                    reminderData.setAlertMediaFileType("3");
                }
                else {
                    reminderData.setAlertMediaFileType("2");
                }

                reminderData.setUploadedCategoryId(reminder.getUploadedCategoryId());
                reminderData.setUploadedFileId(reminder.getUploadedFileId());

                // Same request fields as in createReminder, with the update request code.
                DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_UPDATE, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
                DsmnEldersReminderServiceV1d1.updateReminder(request,
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {
                                // Same error handling as in createReminder, including the
                                // duplicate reminder time message.
                                loadingData = false;
                                hideProgressbar();

                                Logger.e(CLASSNAME, "updateReminder", "error-code=" + errorCode);
                                Logger.e(CLASSNAME, "updateReminder", "error-desc=" + errorDesc);
                                Logger.e(CLASSNAME, "updateReminder", "error-source=" + errorSource);
                                Logger.e(CLASSNAME, "updateReminder", "error-trace=" + errorTrace);
                                Logger.e(CLASSNAME, "updateReminder", "http-status-code=" + httpStatusCode);
                                Logger.e(CLASSNAME, "updateReminder", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                                String errorDisplayMsg;
                                if (serverError != null) {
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

                                Logger.d(CLASSNAME, "updateReminder", "reminder-id=" + elderReminders.getReminderList().get(0).getReminderId());
                                Logger.d(CLASSNAME, "updateReminder", "reminder-dt=" + elderReminders.getReminderList().get(0).getReminderDt());
                                Logger.d(CLASSNAME, "updateReminder", "reminder-time=" + elderReminders.getReminderList().get(0).getReminderTime());

                                // save the result to database and set the result for in activity
                                DsmnGeneralReminder respReminder = elderReminders.getReminderList().get(0);
                                // The reminder id is not copied, because an update keeps the same
                                // id.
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


                                // save reminder to database
                                try {
                                    // The database still holds the copy from before the update,
                                    // because DsmnDbDataAccess.updateReminder only runs after this
                                    // block; that order is what lets old and new be compared. The
                                    // row must exist, since get(0) has no size check.
                                    Date todayDt = new Date();
                                    List<DsmnGeneralReminder> existingReminders = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, reminder.getReminderId(), todayDt);
                                    // Cleanup is keyed on the new type, then the old one. An old
                                    // voice or video file and its thumbnail are deleted when the
                                    // type changed, or when it stayed the same but the server gave
                                    // a different filename. Example: old video with content A, new
                                    // voice with content A deletes the video and its thumbnail but
                                    // keeps A's thumbnail.
                                    if (reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
                                        // The reminder's copy of a content thumbnail is deleted
                                        // only when the old reminder had an uploaded file, neither
                                        // its uploaded type nor its media file type was "4", and
                                        // the category and file id pair has changed.
                                        if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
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
                                        else if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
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
                                                    // An old video with no uploaded file id can still
                                                    // carry an uploaded thumbnail filename; that file
                                                    // sits in the reminder folder under its plain name
                                                    // and is removed by it.
                                                    deleteReminderFile(existingReminders.get(0).getUploadedFileThumbnailFilename());
                                                }
                                            }
                                        }
                                    }
                                    else if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                                        if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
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
                                        else if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                                            // Same type and the same server filename mean the
                                            // voice file was not replaced, so it is kept.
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
                                        if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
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
                                        else if (existingReminders.get(0).getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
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
                                            // The same rule for video. When the filename changed,
                                            // the video's own thumbnail and an uploaded thumbnail
                                            // not tied to content are removed too.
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

                                    DsmnGeneralReminder tmpReminderUpdated = elderReminders.getReminderList().get(0);
                                    // The server's reminder object, not the working copy, is what
                                    // is written to the database.
                                    DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, tmpReminderUpdated);
                                    if (reminder.getAlertMediaType() == ALERT_TYPE_SYSTEM_SOUND) {
                                        // move uploaded file
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            // Type 0 returns the result in every branch. The move only
                                            // decides whether a file is relocated first.
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());

                                                returnReminderResultAndFinish();
                                            }
                                            else {
                                                returnReminderResultAndFinish();
                                            }
                                        }
                                        else {
                                            returnReminderResultAndFinish();
                                        }
                                    }
                                    else if (reminder.getAlertMediaType() == ALERT_TYPE_RECORDED_VOICE) {
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                            }
                                        }

                                        // A new voice recording is uploaded first. This branch
                                        // does not return the result itself.
                                        if (recordVoiceFileUri != null) {
                                            Logger.d(CLASSNAME, "updateReminder", "upload audio file.");
                                            uploadReminderAudioFile();
                                        }
                                        else {
                                            returnReminderResultAndFinish();
                                        }
                                    }
                                    else {
                                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0) {
                                            if (!reminder.getUploadedFileType().equals("4")) {
                                                moveUploadedContentFileToElderReminderDirectory(reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
                                            }
                                        }

                                        // A new video recording starts the loading animation and
                                        // goes to conversion. This branch does not return the result
                                        // itself.
                                        if (recordVideoFileUri != null) {
                                            Logger.d(CLASSNAME, "updateReminder", "upload video file.");
                                            ((AnimationDrawable) loadingImage.getDrawable()).start();
                                            loadingImage.setVisibility(View.VISIBLE);

                                            // convert video for upload
                                            convertVideoFileForUpload(recordVideoFileUri);
                                        }
                                        else {
                                            returnReminderResultAndFinish();
                                        }
                                    }
                                } catch (DsmnException e) {
                                    // A database failure after a successful update shows the error
                                    // and leaves the screen open without returning a result.
                                    Logger.e("updateReminderupdate reminder to database fail.", e);
                                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode()), null);
                                }
                            }
                        },
                        elderUserId,
                        reminderData);

                this.loadingImage.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // A ParseException from the time or date text is logged, and no request is sent.
            Logger.e("updateRemindersave reminder fail, mode=" + mode, e);
        }
    }

    /**
     * Uploads the recorded voice file in recordVoiceFileUri. It first checks that the file can be
     * opened and is no larger than the configured limit. On success it replaces the reminder's
     * media, deletes the superseded local files and returns the result.
     */
    private void uploadReminderAudioFile() {
        // The busy flag and progress bar are set again here, because both save callbacks clear
        // them just before calling this method.
        loadingData = true;
        showProgressbar();

        // 314572800 is 300 × 1024 × 1024 bytes. It is replaced by the
        // DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE system setting when that lookup succeeds, and the same
        // setting limits audio uploads too.
        long maxVideoFileSize = 314572800; //300MB
        boolean fileExists = false;
        long selectedFileSize = 0L;

        try {
            String sysConfName = "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE";
            maxVideoFileSize = Long.parseLong(DsmnDbDataAccess.getSystemConfig(this, sysConfName).getConfigList().get(0).getConfigValue());
        } catch (DsmnException e) {
            // keep the default maximum size
        }
        Logger.d(CLASSNAME, "uploadReminderAudioFile", "max video file size=" + maxVideoFileSize);

        try {
            InputStream inputStream;
            // The stream is opened to prove the URI is readable; if opening throws, fileExists
            // ends up false and the upload is skipped.
            if (recordVoiceFileUri.getScheme().toLowerCase().equals("content")) {
                inputStream = this.getContentResolver().openInputStream(recordVoiceFileUri);
            } else {
                ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(recordVoiceFileUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            }
            fileExists = true;
            // The size checked against the limit is the file's size from a read-only descriptor,
            // else the stream's available() count. The stream is closed straight away.
            try (ParcelFileDescriptor sizeFd = this.getContentResolver().openFileDescriptor(recordVoiceFileUri, "r")) {
                // getStatSize gives -1 when the size is unknown, and in that case the stream's
                // available() count is used instead.
                selectedFileSize = sizeFd.getStatSize() >= 0 ? sizeFd.getStatSize() : inputStream.available();
            }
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
                // Example: with the default limit, a 314572800-byte file is accepted and one byte
                // more shows the too-large message.
                if (selectedFileSize <= maxVideoFileSize) {
                    int audioDuration = 0;
                    // A failure while reading the duration falls to the outer catch, which clears
                    // the busy state and logs.
                    audioDuration = getFileDurationSeconds(recordVoiceFileUri);
                    Logger.d(CLASSNAME, "uploadReminderAudioFile", "audio file duration(second)=" + audioDuration);

                    // The duration in seconds travels with the file so the server can store it for
                    // the reminder.
                    DsmnEldersReminderServiceV1d1.uploadAudioFile(new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_UPLOAD_FILE, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer()), new DsmnServiceApiErrorCallback() {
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
                            // The answer's first reminder carries the new media name, size, type
                            // and duration.
                            loadingData = false;
                            hideProgressbar();

                            DsmnGeneralReminder tempReminder = elderReminders.getReminderList().get(0);
                            Logger.d(CLASSNAME, "uploadReminderAudioFile", "filename=" + tempReminder.getAlertMediaFilename());
                            Logger.d(CLASSNAME, "uploadReminderAudioFile", "file size=" + tempReminder.getAlertMediaFileSize());
                            // The previous media names are read from the database before it is
                            // overwritten below. When the new filename differs, the old file, its
                            // thumbnail and, for a reminder without an uploaded file id, its
                            // uploaded thumbnail are deleted. A failed read skips the cleanup but
                            // not the save.
                            List<DsmnGeneralReminder> oldReminderTemp = null;
                            try {
                                Date tempDate = new Date();
                                oldReminderTemp = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, elderReminders.getReminderList().get(0).getReminderId(), tempDate);
                            } catch (DsmnException e) {
                                Logger.e(CLASSNAME, "uploadReminderAudioFile", "get old reminder data from database fail.", e);
                            }
                            if (oldReminderTemp != null) {
                                if (oldReminderTemp.size() > 0) {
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

                            // Only the alert media fields of the working reminder change; the rest
                            // keeps what the create or update answer set.
                            reminder.setAlertMediaType(tempReminder.getAlertMediaType());
                            reminder.setAlertMediaFilename(tempReminder.getAlertMediaFilename());
                            reminder.setAlertMediaThumbnailFilename(tempReminder.getAlertMediaThumbnailFilename());
                            reminder.setAlertMediaFileType(tempReminder.getAlertMediaFileType());
                            reminder.setAlertMediaFileSize(tempReminder.getAlertMediaFileSize());
                            reminder.setAlertMediaFileDuration(tempReminder.getAlertMediaFileDuration());
                            try {
                                // The database is written with the server's reminder object, not
                                // with this.reminder. If this throws, the file move and the result
                                // below are skipped and an error dialog is shown.
                                DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, elderReminders.getReminderList().get(0));

                                String filename = reminder.getAlertMediaFilename();
                                // Copies the uploaded source into the reminder folder under the
                                // server's filename. downloadReminderFile builds the path with the
                                // same helper, so later playback finds the file without a
                                // download.
                                moveFileToElderReminderReminderDirectory(recordVoiceFileUri, filename);

                                // Returned last, after the database and the local file both reflect
                                // the new media.
                                returnReminderResultAndFinish();
                            } catch (DsmnException e) {
                                Logger.e("uploadReminderAudioFileupdate reminder to database fail.", e);

                                String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode());
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorMessage, null);
                            }
                        }
                    }, elderUserId, reminder.getReminderId(), recordVoiceFileUri, audioDuration);
                } else {
                    // The too-large message is shown and nothing is sent.
                    loadingData = false;
                    hideProgressbar();
                    DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_video_file_too_large), null);
                }
            } else {
                // A file that could not be opened ends without a message; the failure only appears
                // in the log.
                loadingData = false;
                hideProgressbar();
            }
        } catch (Exception e) {
            // Failures after the size check, such as reading the duration, are logged and clear
            // the busy state.
            loadingData = false;
            hideProgressbar();
            Logger.e(CLASSNAME, "uploadReminderAudioFile", "get audio file information fail.", e);
        }
    }

    /**
     * Video counterpart of uploadReminderAudioFile, called from ConvertVideoTask with the
     * converted file. The size limit is checked on that file, the duration is read from
     * recordVideoFileUri and the frame size comes from recordVideoThumbnail. On success it cleans
     * old media, saves the server copy, copies the video into the reminder folder under the
     * server's name and returns the result.
     */
    private void uploadReminderVideoFile(ConvertedVideoTaskResult videoTaskResult) {
        loadingData = true;
        showProgressbar();

        long maxVideoFileSize = 314572800; //300MB
        boolean fileExists = false;
        long selectedFileSize = 0L;

        try {
            String sysConfName = "DSMN_MAX_UPLOAD_VIDEO_FILE_SIZE";
            maxVideoFileSize = Long.parseLong(DsmnDbDataAccess.getSystemConfig(this, sysConfName).getConfigList().get(0).getConfigValue());
        } catch (DsmnException e) {
            // keep the default maximum size
        }
        Logger.d(CLASSNAME, "uploadReminderVideoFile", "max video file size=" + maxVideoFileSize);

        try {
            InputStream inputStream;
            // The size is measured on the converted file handed over by ConvertVideoTask, not on
            // the original take or choice.
            if (videoTaskResult.getFileUri().getScheme().toLowerCase().equals("content")) {
                inputStream = this.getContentResolver().openInputStream(videoTaskResult.getFileUri());
            } else {
                ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(videoTaskResult.getFileUri(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            }
            fileExists = true;
            // The file's size from a read-only descriptor, else the available() count right after
            // opening, is used as the size. Any IOException here resets fileExists to false.
            try (ParcelFileDescriptor sizeFd = this.getContentResolver().openFileDescriptor(videoTaskResult.getFileUri(), "r")) {
                selectedFileSize = sizeFd.getStatSize() >= 0 ? sizeFd.getStatSize() : inputStream.available();
            }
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
                if (selectedFileSize <= maxVideoFileSize) {
                    int videoDuration = 0;
                    // onPostExecute has just pointed recordVideoFileUri at the converted file, so
                    // this duration is the converted video's.
                    videoDuration = getFileDurationSeconds(recordVideoFileUri);
                    Logger.d(CLASSNAME, "uploadReminderVideoFile", "video file duration(second)=" + videoDuration);

                    int videoThumbnailWidth = 0;
                    int videoThumbnailHeight = 0;
                    // Without a frame, width and height go to the service as 0.
                    if (recordVideoThumbnail != null) {
                        videoThumbnailWidth = recordVideoThumbnail.getWidth();
                        videoThumbnailHeight = recordVideoThumbnail.getHeight();
                    }

                    DsmnEldersReminderServiceV1d1.uploadVideoFile(new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_UPLOAD_FILE, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer()), new DsmnServiceApiErrorCallback() {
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
                            // Handled as in the audio upload: old media names are compared,
                            // superseded files deleted, the working reminder updated, and the
                            // database written before the file copy and the result.
                            loadingData = false;
                            hideProgressbar();

                            DsmnGeneralReminder tempReminder = elderReminders.getReminderList().get(0);
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "filename=" + tempReminder.getAlertMediaFilename());
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "file size=" + tempReminder.getAlertMediaFileSize());
                            Logger.d(CLASSNAME, "uploadReminderVideoFile", "thumbnail filename=" + tempReminder.getAlertMediaThumbnailFilename());
                            List<DsmnGeneralReminder> oldReminderTemp = null;
                            try {
                                Date tempDate = new Date();
                                oldReminderTemp = DsmnDbDataAccess.getElderReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, elderReminders.getReminderList().get(0).getReminderId(), tempDate);
                            } catch (DsmnException e) {
                                Logger.e(CLASSNAME, "uploadReminderVideoFile", "get old reminder data from database fail.", e);
                            }
                            if (oldReminderTemp != null) {
                                if (oldReminderTemp.size() > 0) {
                                    // Old files are removed only when the server returned a
                                    // different filename, so an unchanged name keeps the local
                                    // copy.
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
                                // move and the result are skipped.
                                DsmnDbDataAccess.updateReminder(DsmnElderGeneralReminderDetailActivity.this, elderUserId, elderReminders.getReminderList().get(0));

                                String filename = reminder.getAlertMediaFilename();
                                // The converted file, not the original take, is what gets copied
                                // into the reminder folder.
                                moveFileToElderReminderReminderDirectory(recordVideoFileUri, filename);

                                returnReminderResultAndFinish();
                            } catch (DsmnException e) {
                                Logger.e("uploadReminderVideoFileupdate reminder to database fail.", e);

                                String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, e.getErrorCode());
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, errorMessage, null);
                            }
                        }
                    }, elderUserId, reminder.getReminderId(), videoTaskResult.getFileUri(), videoTaskResult.getFile(), videoDuration, videoThumbnailWidth, videoThumbnailHeight);
                } else {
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

    /**
     * Shows a reminder's media thumbnail in the given view. The local copy is named by the file
     * name without its extension. If it exists it is loaded at once; otherwise the service
     * downloads it under that name and Picasso loads the same file when the callback arrives.
     * Download errors clear the busy flag and show an error dialog.
     */
    private void downloadReminderThumbnailFile(final ImageView thumbnailImage, final String reminderId, final String fileName) {
        Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "thumbnail filename="+fileName);

        // The service and the local lookup both use the name without extension, so they agree on
        // the file.
        final String thumbnailFilename = DsmnUtility.getFileNameNoExt(fileName);

        Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "unique thumbnail filename="+thumbnailFilename);

        // createLocalDirectory must report success before anything is looked up or fetched;
        // otherwise only a log entry is written.
        boolean isCreateFolderSuccess = DsmnUtility.createLocalDirectory(elderReminderDirPath);
        if (isCreateFolderSuccess) {
            boolean needDownload = false;

            final File reminderFile = new File(elderReminderDirPath, thumbnailFilename);
            if (reminderFile.exists()) {
                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "thumbnail file exist.");
                needDownload = false;
            } else {
                needDownload = true;
            }

            if (needDownload) {
                // The busy flag blocks recording and saving while the download runs.
                loadingData = true;
                showProgressbar();

                final DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_DOWNLOAD_THUMBNAIL,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnEldersReminderServiceV1d1.downloadThumbnail(serviceRequest, new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource,
                                                          String errorTrace, int httpStatusCode, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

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
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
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
                                // Picasso loads the local file the download was asked to write,
                                // not the path reported by the callback.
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

    /**
     * Plays a stored media file, downloading it first when it is not in the reminder folder. The
     * local file uses the full name, while the service gets the name without extension. The video
     * player is used when the working reminder's media file type is "2", and the audio player
     * otherwise.
     */
    private void downloadReminderFile(final String reminderId, final String fileName) {
        boolean isCreateFolderSuccess = DsmnUtility.createLocalDirectory(elderReminderDirPath);
        if (isCreateFolderSuccess) {
            boolean needDownload = false;

            final File reminderFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, fileName);
            final String reminderFileName = DsmnUtility.getFileNameNoExt(fileName);
            if (reminderFile.exists()) {
                Logger.d(CLASSNAME, "downloadReminderThumbnailFile", "reminder file exist.");
                needDownload = false;
            } else {
                needDownload = true;
            }

            if (needDownload) {
                loadingData = true;
                showProgressbar();

                final DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_DOWNLOAD_FILE,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnEldersReminderServiceV1d1.downloadFile(serviceRequest, new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource,
                                                          String errorTrace, int httpStatusCode, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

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
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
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

                                // Plays through a plain file URI of the local file, not a provider
                                // URI.
                                Uri mediaUri = Uri.fromFile(reminderFile);

                                // media file type "2" is video, anything else is played as audio
                                if (reminder.getAlertMediaFileType().equals("2")) {
                                   playVideoFile(mediaUri);
                                } else {
                                    playAudioFile(mediaUri);
                                }

                            }
                        },
                        elderUserId,
                        reminderId,
                        reminderFileName);
            } else {
                // A file already present is played at once, without a request.
                Uri mediaUri = Uri.fromFile(reminderFile);
                if (reminder.getAlertMediaFileType().equals("2")) {
                    playVideoFile(mediaUri);
                } else {
                    playAudioFile(mediaUri);
                }
            }
        } else {
            Logger.e(CLASSNAME, "downloadReminderThumbnailFile", "create elder reminder folder fail.");
        }
    }

    /**
     * Puts the thumbnail of attached content into the reminder folder as reminderId_uniqueName,
     * where the unique name comes from the file id and the thumbnail name. It tries an existing
     * copy, then the copy helper for the elder's downloaded content, and only then the network.
     * Example: reminder r1 and unique name x.jpg give r1_x.jpg.
     */
    private void downloadUploadedContentThumbnailFile(final String reminderId, final String fileId, final String thumbnailName) {
        Logger.d(CLASSNAME, "downloadUploadedContentThumbnailFile", "thumbnail filename="+thumbnailName);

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
                // When the copy helper reports success, no request is made and the same target
                // file is loaded.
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
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_DOWNLOAD_CONTENT_THUMBNAIL,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                // The service gets the elder, the file id and the absolute path of reminderFile,
                // which Picasso loads when the callback arrives.
                DsmnEldersServiceDataAccess.downloadContentThumbnailImage(serviceRequest,
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource,
                                                          String errorTrace, int httpStatusCode, DsmnServiceError error) {
                                loadingData = false;
                                hideProgressbar();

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
                                        errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
                                    }
                                } else {
                                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderDetailActivity.this, errorCode);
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
            Logger.e("downloadUploadedContentThumbnailFilecheck elder reminder folder fail.");
        }
    }

    /**
     * Copies a content thumbnail from the elder's content folder into the reminder folder as
     * reminderId_uniqueName; the source file is left in place. Nothing happens if the source
     * cannot be opened, and an existing target is kept untouched. Once opened, the input stream is
     * closed on each path.
     */
    private void moveUploadedContentFileToElderReminderDirectory(String reminderId, String fileId, String contentThumbnailPath) {
        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "file id=" + fileId + ", thumbnail filename=" + contentThumbnailPath);
        String thumbnailUniqueFileName = DsmnUtility.createUniqueThumbnailFilename(fileId, contentThumbnailPath);

        Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "unique filename=" + thumbnailUniqueFileName);

        // The source is looked for in the elder's content folder, under the same unique name the
        // content screens use.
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
            // The reminder id prefix lets two reminders keep separate copies of the same content
            // thumbnail, and deleteUploadedContentThumbnailFile builds the same name.
            String newUniqueFilename = createReminderUniqueFilename(reminderId, thumbnailUniqueFileName);

            File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, newUniqueFilename);
            Logger.d(CLASSNAME, "moveUploadedContentFileToElderReminderDirectory", "output file path="+outputFile.getAbsolutePath());

            boolean prepareCopyOk = false;
            boolean outputFileExist = false;
            if (outputFile.exists()) {
                outputFileExist = true;
                prepareCopyOk = false;
            } else {
                try {
                    // createNewFile's answer is only logged here and the copy goes ahead either
                    // way. moveFileToElderReminderReminderDirectory, by contrast, copies only when
                    // createNewFile returns true.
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

                    // Copies in 1024-byte blocks until read returns -1, then flushes before both
                    // streams are closed.
                    byte buffer[] = new byte[1024];
                    int len = -1;
                    try {
                        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }

                        outputStream.flush();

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

    /**
     * Removes the reminder's own copy named reminderId_uniqueName; the original in the content
     * folder is not touched.
     */
    private void deleteUploadedContentThumbnailFile(String reminderId, String fileId, String contentThumbnailPath) {
        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "file id=" + fileId + ", thumbnail filename=" + contentThumbnailPath);
        String thumbnailUniqueFileName = DsmnUtility.createUniqueThumbnailFilename(fileId, contentThumbnailPath);

        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "unique filename=" + thumbnailUniqueFileName);

        String newUniqueFilename = createReminderUniqueFilename(reminderId, thumbnailUniqueFileName);
        File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, newUniqueFilename);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Copies any readable URI, such as a recording or a chosen file, into the reminder folder
     * under the given name. An existing target is kept, and the copy runs only when createNewFile
     * reports a new file.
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
     * Deletes the named file in the reminder folder only when it is a regular file, so a name that
     * resolves to a folder or to nothing is skipped.
     */
    private void deleteReminderFile(String reminderFileName) {
        File outputFile = DsmnUtility.createLocalElderReminderFile(this, elderUserId, reminderFileName);
        Logger.d("deleteReminderFileoutput file path=" + outputFile.getAbsolutePath());

        if (outputFile.isFile()) {
            outputFile.delete();
        }
    }

    /**
     * Returns the current reminder id to the calling activity as RESULT_OK and closes this screen.
     */
    private void returnReminderResultAndFinish() {
        // The extra key is the same string as RESULT_KEY_REMINDER_ID. finish follows at once, so
        // this is the last step of each save path that completes.
        Intent data = new Intent();
        data.putExtra("reminder_id", reminder.getReminderId());
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * The duration metadata is in milliseconds, and integer division truncates: 4999 ms gives 4
     * seconds. A missing value makes parseLong throw NumberFormatException, which the upload
     * methods catch in their outer handler.
     */
    private int getFileDurationSeconds(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        long timeInMillisec = Long.parseLong(time);

        long durationSeconds = timeInMillisec / 1000;

        return (int) durationSeconds;
    }


    /**
     * Splits seconds into hours, minutes and seconds with padded fields. Example: 3725 gives 3725
     * / 3600 = 1 hour and remainder 125, so 2 minutes and 5 seconds, "1:02:05".
     */
    private String durationSecondsToString(int duration) {
        int remainder = duration % 3600;
        int hours = duration / 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        String ret = String.format("%d:%02d:%02d", hours, minutes, seconds);

        return ret;
    }


    /**
     * Owner-only. Parses the shown start date with dateFormat, rewrites it as yyyy-MM-dd for the
     * dialog, and opens the calendar tagged with REQ_CODE_POPUP_CALENDAR. This screen is added as
     * listener, so onCalendarDialogDateSet receives the pick.
     */
    private void displayCalendarPopup() {
        if(isOwnerOfElder) {
            DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String val = startDtText.getText().toString();
            try {
                Date valDate = df.parse(val);

                SimpleDateFormat fmtToCustomDateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                String dateNew = fmtToCustomDateFormat.format(valDate);

                DsmnCalendarDialog dialog = new DsmnCalendarDialog();
                Bundle args = new Bundle();
                args.putInt("req_code", REQ_CODE_POPUP_CALENDAR);
                args.putString("date_value", dateNew);
                dialog.setArguments(args);
                dialog.addListener(this);
                dialog.show(this.getSupportFragmentManager(), "DsmnCalendarDialog");
            } catch (ParseException e) {
                // an unparsable start date shows no calendar
            }
        }
    }

    /**
     * Treats month as 1-based: the logged string pads month and day, and Calendar.set gets month -
     * 1 because Calendar months count from 0. Example: month 3 and day 7 give "03" and "07" in the
     * log and Calendar month 2. Only the day is shown in startDtText, in dateFormat.
     */
    @Override
    public void onCalendarDialogDateSet(int requestCode, int year, int month, int day) {
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, "onCalendarDialogDateSet");
        Logger.d(methodName + "year=" + year);
        Logger.d(methodName + "month=" + month);
        Logger.d(methodName + "day=" + day);

        String dt = Integer.toString(year) + "-";
        dt += (month < 10 ? "0" + Integer.toString(month) : Integer.toString(month)) + "-";
        dt +=  (day < 10 ? "0" + Integer.toString(day) : Integer.toString(day));

        Logger.d(methodName + "date=" + dt);

        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.set(year, month - 1, day);
        Date selectedDate = cal.getTime();

        DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());

        final String selectedDt = df.format(selectedDate);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                startDtText.setText(selectedDt);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Joins with an underscore, so r1 and x.jpg give r1_x.jpg. The copy, download and delete
     * helpers all build names this way to reach the same file.
     */
    private String createReminderUniqueFilename(String reminderId, String fileName) {
        return reminderId + "_" + fileName;
    }

    /**
     * AsyncTask.execute runs the conversion off the main thread; its result comes back on the main
     * thread in onPostExecute.
     */
    private void convertVideoFileForUpload(Uri sourceFileUri) {
        ConvertVideoTask asyncTask = new ConvertVideoTask(this, sourceFileUri);
        asyncTask.execute();
    }

    /**
     * Prepares a video for upload off the main thread. doInBackground writes an upload copy,
     * re-encoded or not, and onPostExecute either uploads it or shows an error.
     */
    private class ConvertVideoTask extends AsyncTask<Void, Void, ConvertedVideoTaskResult> {
        private Context context;
        private Uri fileUri;

        public ConvertVideoTask(Context ctx, Uri fileUri) {
            this.context = ctx;
            this.fileUri = fileUri;
        }

        @Override
        protected ConvertedVideoTaskResult doInBackground(Void... voids) {
            // Runs off the main thread, so copying or running ffmpeg does not block the screen.
            return createVideoFileForUpload(fileUri);
        }

        @Override
        protected void onPostExecute(ConvertedVideoTaskResult convertedVideo) {
            super.onPostExecute(convertedVideo);

            // A failed conversion ends with no upload, the loading animation hidden and an error
            // shown.
            if(convertedVideo.getFileCreated()) {
                Logger.d(CLASSNAME, "ConvertVideoTask", "convert video success, path: " + convertedVideo.getFilePath());
                File file = new File(convertedVideo.getFilePath());

                // recordVideoFileUri is replaced by the converted file's provider URI before
                // uploading, so the upload's duration read and the later copy into the reminder
                // folder both use the converted file.
                recordVideoFileUri = createSavedVideoUri(file);
                convertedVideo.setFileUri(recordVideoFileUri);

                Logger.d(CLASSNAME, "ConvertVideoTask", "uri file path: " + recordVideoFileUri.getPath());

                uploadReminderVideoFile(convertedVideo);
            }
            else {
                // The loading animation started by the save callbacks is hidden here when
                // conversion fails.
                loadingImage.setVisibility(View.GONE);
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderDetailActivity.this, getString(R.string.error_upload_file_fail), null);
            }
        }

        /**
         * Always targets a temp file named uploaded_video.mp4 for this elder. The source's name
         * and size are queried only to be logged. A non-content URI is copied byte for byte, and a
         * content URI goes through convertVideo, which may re-encode. The result is marked
         * created, with its path and file, only when that step reports success.
         */
        private ConvertedVideoTaskResult createVideoFileForUpload(Uri fileUri) {
            String methodName = DsmnUtility.createFunctionName(CLASSNAME, "createVideoFileForUpload");
            ConvertedVideoTaskResult result = new ConvertedVideoTaskResult();
            String videoFileName = "uploaded_video.mp4";
            Logger.d(methodName + "video mime file type=" + context.getContentResolver().getType(fileUri));

            // The cursor is used only for the log lines below.
            Cursor returnCursor =
                    context.getContentResolver().query(fileUri, null, null, null, null);

            if(returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                String fileNameSrc = returnCursor.getString(nameIndex);
                long s = returnCursor.getLong(sizeIndex);

                Logger.d(methodName + "file name=" + fileNameSrc);
                Logger.d(methodName + "file size=" + s);

                returnCursor.close();
            }

            Logger.d(methodName + "file name (temp)=" + videoFileName);

            result.setFileName(videoFileName);

            // The same temp name is reused for every conversion, so each run overwrites the
            // previous upload copy.
            File dstFile = DsmnUtility.createTempFileForUpload(DsmnElderGeneralReminderDetailActivity.this, elderUserId, videoFileName, true);

            boolean ret = false;
            // Grabbing the scheme information
            String scheme = fileUri.getScheme().toLowerCase();
            // Camera takes and chosen files both arrive as content URIs, so most videos take the
            // convertVideo branch.
            if (!scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                InputStream in = null;
                OutputStream out = null;

                try {
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(fileUri, "r");
                    FileDescriptor fd = pfd.getFileDescriptor();

                    in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                    out = new FileOutputStream(dstFile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // read returns -1 at the end; only positive counts are written, and the loop
                    // ends once -1 is seen.
                    while (len != -1) {
                        len = in.read(buf);
                        if (len > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    in.close();
                    out.close();
                    ret = true;
                } catch (IOException ex) {
                    Logger.e(methodName + "create temp video file for upload fail.", ex);
                } catch (Exception ex) {
                    Logger.e(methodName + "create temp video file for upload fail.", ex);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            // ignore close failure
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            // ignore close failure
                        }
                    }
                }
            } else {
                Logger.d(methodName + "file uri =" + fileUri);

                ret = convertVideo(fileUri, dstFile);
            }

            // The result keeps setFileCreated unset on failure, which onPostExecute reads as a
            // failed conversion.
            if(ret) {
                result.setFileCreated(true);
                result.setFilePath(dstFile.getAbsolutePath());
                result.setFile(dstFile);
            }

            return result;
        }

        /**
         * Decides from the source's video track whether to re-encode with ffmpeg or copy the file
         * unchanged into outputFile. It returns true only when the output was written.
         */
        private boolean convertVideo(Uri streamURi, File outputFile) {
            // Deleting any old output first matters because ffmpeg success is judged partly by
            // whether this file exists afterwards, so a leftover file would count toward a
            // successful run.
            if(outputFile.exists())
                outputFile.delete();

            // ffmpeg and the plain copy both need a real file path; a URI with none returns false
            // at once.
            DocumentsContractImpl documentsContractImpl = new DocumentsContractImpl();
            String sourcePath = documentsContractImpl.getRealPathFromURI(context, streamURi);
            if (sourcePath == null) return false;

            Logger.d(CLASSNAME, "convertVideo", "thread: " + Thread.currentThread().getName());
            Logger.d(CLASSNAME, "convertVideo", "source path: " + sourcePath);
            Logger.d(CLASSNAME, "convertVideo", "get media information using MediaExtractor.");

            // Width, height, rotation, bit rate and frame rate start at empty or zero and keep
            // those values if the track does not report them.
            MediaExtractor extractor = new MediaExtractor();

            String rotation = "";
            long width = 0;
            long height = 0;
            int fps = 0;
            int bitrate = 0;

            try {
                extractor.setDataSource(context, streamURi, null);
                int numTracks = extractor.getTrackCount();
                Logger.d(CLASSNAME,"convertVideo", "total track: " + numTracks);
                for (int i = 0; i < numTracks; ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // When several video tracks exist, the last one's values are kept.
                    if (mime.toLowerCase().startsWith("video/")) {
                        width = Long.parseLong(Integer.toString(format.getInteger(MediaFormat.KEY_WIDTH)));
                        height = Long.parseLong(Integer.toString(format.getInteger(MediaFormat.KEY_HEIGHT)));

                        if(format.containsKey(MediaFormat.KEY_ROTATION)) {
                            rotation = Integer.toString(format.getInteger(MediaFormat.KEY_ROTATION));
                        }

                        // Without a bit rate in the track format, the container's bit rate
                        // metadata is used when present.
                        if(format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                            Logger.d(CLASSNAME,"convertVideo", "bitrate: " + bitrate);
                        }
                        else {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(context, streamURi);
                            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if(value != null ) {
                                bitrate = Integer.parseInt(value);
                                Logger.d(CLASSNAME,"convertVideo", "bitrate: " + bitrate);
                            }
                            retriever.release();
                        }

                        if(format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            Logger.d(CLASSNAME,"convertVideo", "framerate: " + fps);
                        }
                    }
                }
            } catch (IOException e) {
                // keep the values read so far
            }

            // Released whether or not reading succeeded.
            extractor.release();

            // Width over height as a double, used only for the small portrait case. Example: 480
            // by 640 gives 0.75.
            double sourceRatio = (double) width / height;
            String sourcefileExt = "";
            // The extension is the text after the last dot of the last path segment. A name with
            // no dot yields the whole name, which then does not count as mp4.
            String sourcefile = sourcePath.substring(sourcePath.lastIndexOf("/")+1);
            sourcefileExt = sourcefile.substring(sourcefile.lastIndexOf(".")+1);
            Logger.d(CLASSNAME,"convertVideo", "source file ext: " + sourcefileExt);
            boolean isFileMp4 = sourcefileExt.toLowerCase().equals("mp4");

            Logger.d(CLASSNAME,"convertVideo", "source width: " + width + ", height: " + height + ", rotate: " + rotation);

            // Wider-than-tall sources with no rotation, 0 or 180 are capped at 1280 wide, and
            // those turned 90 or 270 at 720. Below the cap a source is re-encoded at its own width
            // rounded up to even, but only when it is not mp4, runs above 30 fps or above 300000
            // bit/s; otherwise it is copied. Sources at least as tall as wide are capped at 720
            // high by the same rules.
            boolean convertVideo = false;
            String resizeWidth = "";
            if(width > height) {
                // landscape
                if(rotation.isEmpty() || rotation.equals("0") || rotation.equals("180")) {
                    // Example: 1920 by 1080 at rotation 0 gives scale 1280:-2, where -2 lets
                    // ffmpeg choose an even height that keeps the aspect ratio.
                    if(width >= 1280) {
                        convertVideo = true;
                        resizeWidth = Long.toString(1280) + ":-2";
                    }
                    else {
                        if(!isFileMp4) {
                            convertVideo = true;
                            // Example: a 1001 by 600 source that is not mp4 gives ceil(500.5) × 2
                            // = 1002, so scale 1002:-2.
                            resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                        }
                        else {
                            // Example: a 640 by 480 mp4 at 30 fps and 250000 bit/s fails both
                            // tests and is copied unchanged.
                            if(fps > 30 || bitrate > 300000) {
                                convertVideo = true;
                                resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                            }
                        }
                    }
                }
                else {
                    // 90, 270: portrait
                    if(rotation.equals("90") || rotation.equals("270")) {
                        // For sources stored wide but turned 90 or 270 degrees, the cap applies to
                        // the stored width, which is the shown height.
                        if(width >= 720) {
                            convertVideo = true;
                            resizeWidth = Long.toString(720) + ":-2";
                        }
                        else {
                            if(!isFileMp4){
                                convertVideo = true;
                                resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                            }
                            else {
                                if(fps > 30 || bitrate > 300000) {
                                    convertVideo = true;
                                    resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                                }
                            }
                        }
                    }
                    else {
                        // other rotations are converted with an empty scale
                        convertVideo = true;
                    }
                }
            }
            else {
                // portrait
                if(height >= 720) {
                    // Example: 1080 by 1920 gives scale -2:720.
                    convertVideo = true;
                    // the width follows the source aspect ratio, rounded to an even number
                    resizeWidth = "-2:720";
                }
                else {
                    if(!isFileMp4) {
                        convertVideo = true;
                        // calculate new width
                        String newWidth = String.format("%.0f", Math.ceil(height * sourceRatio / 2d) * 2d);
                        resizeWidth = newWidth + ":" + Long.toString(height);
                    }
                    else {
                        if(fps > 30 || bitrate > 300000) {
                            convertVideo = true;
                            // calculate new width
                            String newWidth = String.format("%.0f", Math.ceil(height * sourceRatio / 2d) * 2d);
                            resizeWidth = newWidth + ":" + Long.toString(height);
                        }
                    }
                }
            }

            // The command reads the source, applies the scale filter and encodes with libx264 at
            // the medium preset, CRF 24, a 3M maximum rate and a 4M buffer, writing to outputFile.
            // FFmpeg.execute runs it synchronously on this background thread.
            if(convertVideo) {
                List<String> commandargs = new LinkedList<String>();
                commandargs.add("-i");
                commandargs.add(sourcePath);
                commandargs.add("-vf");
                commandargs.add("scale=" + resizeWidth);
                commandargs.add("-c:v");
                commandargs.add("libx264");
                commandargs.add("-preset");
                commandargs.add("medium");
                commandargs.add("-crf");
                commandargs.add("24");
                commandargs.add("-maxrate");
                commandargs.add("3M");
                commandargs.add("-bufsize");
                commandargs.add("4M");
                commandargs.add(outputFile.getAbsolutePath());

                String[] args = commandargs.toArray(new String[commandargs.size()]);

                Logger.d(CLASSNAME,"convertVideo", "ffmpeg scale: " + resizeWidth);
                try{
                    // A successful return code from execute and the existence of the output file
                    // decide success.
                    int ffmpegResult = FFmpeg.execute(args);

                    // Success needs both the success return code and an existing output file; the
                    // earlier delete keeps a leftover file from counting.
                    File fileC = new File(outputFile.getAbsolutePath());
                    if(ffmpegResult == Config.RETURN_CODE_SUCCESS && fileC.exists()) {
                        return true;
                    }
                    else {
                        Logger.e(CLASSNAME,"convertVideo", "ffmpeg re-decode video fail.");
                    }
                }
                catch(Exception ex) {
                    Logger.e(CLASSNAME,"convertVideo", "ffmpeg re-decode video fail.", ex);
                }
            }
            else {
                // Without conversion, the source file is copied as it is through a 1000-byte
                // buffer until read returns -1.
                Logger.d(CLASSNAME,"convertVideo", "no need to convert.");
                InputStream in = null;
                OutputStream out = null;
                long totalread = 0;

                try {
                    in = new FileInputStream(sourcePath);
                    out = new FileOutputStream(outputFile);

                    int read;
                    byte[] buffer = new byte[1000];
                    while ((read = in.read(buffer, 0, 1000)) >= 0) {
                        totalread += read;
                        out.write(buffer, 0, read);
                    }
                    Logger.d(CLASSNAME,"convertVideo", "total file length: " + totalread);
                    out.flush();
                    out.close();

                    in.close();
                    return true;
                } catch (Exception ex) {
                    Logger.e(CLASSNAME, "convertVideo", "copy source file to target resized file fail.", ex);
                    if(in != null) {
                        try {
                            in.close();
                        } catch (Exception ex1) {
                            // ignore close failure
                        }
                    }

                    if(out != null) {
                        try {
                            out.close();
                        } catch (Exception ex1) {
                            // ignore close failure
                        }
                    }
                }
            }

            // Reached after a failed ffmpeg run, a failed copy, or a conversion that did not
            // report success.
            return false;
        }
    }

}
