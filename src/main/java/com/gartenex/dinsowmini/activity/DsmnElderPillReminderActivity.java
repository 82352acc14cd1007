/*
 * Shows and edits one elder's medication schedule, grouping drugs into breakfast, lunch and dinner
 * panels (each split into before, with and after the meal), plus before-sleep, every-4-hours and
 * every-6-hours panels. Loading runs as a chain: database reads for server, user, elder, drug
 * units and usage, with service calls filling gaps, then one-at-a-time image downloads, then
 * displayDrugUsage builds the rows. Owner changes to times and switches go through
 * updateDrugUsage, guarded by the shared saving flag. Adds and edits go through a detail activity,
 * and deletes through a confirmation dialog and the service. EventBus pushes from other clients
 * patch the model and rows in place.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnitName;
import com.gartenex.dinsowmini.core.data.DsmnDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderPartialUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDeleteDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugUsageCallback;
import com.gartenex.dinsowmini.core.service.presettings.DsmnPreSettingsServiceDataAccess;
import com.gartenex.dinsowmini.core.service.presettings.callback.DsmnPreSettingsGetDrugUnitsCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderDrug;
import com.gartenex.dinsowmini.lib.push.PushElderDrugUsageUpdated;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ElderPillReminderActivity.
 */
public class DsmnElderPillReminderActivity extends AppCompatActivity implements View.OnClickListener, DsmnServiceApiErrorCallback,
        DsmnPreSettingsGetDrugUnitsCallback, DsmnDrugGetDrugUsageCallback, DsmnDrugDownloadDrugImageCallback, 
        DsmnDrugUpdateDrugUsageCallback, DsmnDrugDeleteDrugCallback, DsmnTimeDialogListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Elder-User-Id bundle key.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Request codes for the time dialog and for startActivityForResult. onActivityResult tells an
     * added drug from an edited one only by these values, so each must stay distinct.
     */
    private static final int REQ_CODE_CHANGE_TIME = 2101;
    private static final int REQ_CODE_ADD_DRUG = 2102;
    private static final int REQ_CODE_EDIT_DRUG = 2103;

    /**
     * Class name passed to DsmnUtility.createFunctionName, or straight to Logger, to prefix this
     * activity's log lines.
     */
    private static final String CLASSNAME = "DsmnElderPillReminderActivity";

    /**
     * Field names sent to the service as a partial update of the drug usage. The same names are
     * compared with the field name in the update result to decide which model value and view to
     * change. ENABLED fields carry "1" or "0"; TIME fields carry an HH:mm string built in
     * onTimeDialogTimeSet.
     */
    private static final String FIELD_BREAKFAST_ENABLED = "breakfast_enabled";
    private static final String FIELD_BREAKFAST_TIME = "breakfast_time";
    private static final String FIELD_LUNCH_ENABLED = "lunch_enabled";
    private static final String FIELD_LUNCH_TIME = "lunch_time";
    private static final String FIELD_DINNER_ENABLED = "dinner_enabled";
    private static final String FIELD_DINNER_TIME = "dinner_time";
    private static final String FIELD_BEFORE_SLEEP_ENABLED = "before_sleep_enabled";
    private static final String FIELD_BEFORE_SLEEP_TIME = "before_sleep_time";
    private static final String FIELD_EVERY_4HOURS_ENABLED = "every_4hours_enabled";
    private static final String FIELD_EVERY_4HOURS_TIME = "every_4hours_time";
    private static final String FIELD_EVERY_6HOURS_ENABLED = "every_6hours_enabled";
    private static final String FIELD_EVERY_6HOURS_TIME = "every_6hours_time";

    /**
     * Values stored as view tags on group headers and meal sub-panel headers to record whether
     * their panel is open. The tags are autoboxed Integers, so the toggles compare them with
     * equals, which matches on value.
     */
    private static final int FLAG_CLOSED = 0;
    private static final int FLAG_OPENED = 1;

    /**
     * Minute offsets from a meal time that give the before, with and after reminder times shown in
     * each meal's sub-panels; for a 12:00 lunch they give 11:30, 12:05 and 12:30.
     */
    private static final int BEFORE_MEAL_MINUTE = -30;
    private static final int WITH_MEAL_MINUTE = 5;
    private static final int AFTER_MEAL_MINUTE = 30;

    /**
     * Intent extras, read in onCreate for the elder id and again in getDbData to load the elder
     * row.
     */
    private Bundle bundle;
    /**
     * server and user are loaded from the database in getDbData. They supply the service host, the
     * external user id and the token type for each service request.
     */
    private DsmnServer server;
    private DsmnUser user;
    /**
     * Elder id from the intent; the factory-reset push is matched against this value, while the
     * other pushes compare with elder.getElderUserId().
     */
    private String elderUserId;
    /**
     * First database row for the intent's elder id; its id is used for every service call,
     * database query and local image directory.
     */
    private DsmnElder elder;
    /**
     * Drug unit names per language, searched by unit id to turn a drug's unit id into a singular
     * or plural label.
     */
    private DsmnPresettingDrugUnit drugUnit;
    /**
     * Schedule model for the elder: meal and interval times, their enabled flags and the drug
     * list. Every row panel and summary count is derived from it, so it is changed before the
     * matching views are rebuilt.
     */
    private DsmnDrugUsage drugUsage;
    /**
     * Drug picked for deletion by the long-press dialog or the context menu. deleteDrugFromService
     * sends this id, and the cancel and no buttons reset both fields to empty.
     */
    private String deleteDrugId = "";
    private String deleteDrugName = "";
    /**
     * Set in getDbData. Only the owner can add, change times, toggle switches or delete, and
     * displayLoading re-enables the add icon only for the owner.
     */
    private boolean isOwnerOfElder = false;
    /**
     * Keeps register and unregister paired. onStart registers only when this is false and
     * onDestroy unregisters only when it is true, because EventBus rejects a second registration
     * of the same subscriber.
     */
    private boolean busRegistered = false;

    /**
     * The scroll view holding all schedule panels and the loading panel are swapped by
     * displayLoading.
     */
    private NestedScrollView scrollingView;
    private RelativeLayout loadingPanel;

    /**
     * Group headers. The breakfast, lunch and dinner headers open or close a whole meal panel; the
     * other three open or close their row panel directly. Each header carries a FLAG tag.
     */
    private TextView breakfast_group_name_text;
    private TextView lunch_group_name_text;
    private TextView dinner_group_name_text;
    private TextView before_sleep_group_name_text;
    private TextView every_4hours_group_name_text;
    private TextView every_6hours_group_name_text;

    /**
     * Group time texts show the stored HH:mm value. When the owner taps one, the time dialog is
     * opened with that view's id, so the chosen time can be mapped back to a field.
     */
    private TextView breakfast_group_time_text;
    private TextView lunch_group_time_text;
    private TextView dinner_group_time_text;
    private TextView before_sleep_group_time_text;
    private TextView every_4hours_group_time_text;
    private TextView every_6hours_group_time_text;

    /**
     * Enabled switches per group, set from the model's enabled values. The refresh and result
     * paths raise saving before calling setChecked, so onCheckedChanged does not send those
     * changes back to the service.
     */
    private SwitchCompat breakfast_group_clock_switch;
    private SwitchCompat lunch_group_clock_switch;
    private SwitchCompat dinner_group_clock_switch;
    private SwitchCompat before_sleep_group_clock_switch;
    private SwitchCompat every_4hours_group_clock_switch;
    private SwitchCompat every_6hours_group_clock_switch;

    /**
     * Containers under each group header. The three meal containers hold before, with and after
     * sub-panels; the before-sleep and interval containers hold drug rows directly.
     */
    private RelativeLayout breakfast_data_panel;
    private RelativeLayout lunch_data_panel;
    private RelativeLayout dinner_data_panel;
    private LinearLayout before_sleep_data_panel;
    private LinearLayout every_4hours_data_panel;
    private LinearLayout every_6hours_data_panel;

    /**
     * Meal sub-panel headers, which are clickable and carry a FLAG tag, and the LinearLayouts
     * under them that receive one row for each drug scheduled in that slot.
     */
    private RelativeLayout breakfast_before_meal_panel;
    private RelativeLayout breakfast_with_meal_panel;
    private RelativeLayout breakfast_after_meal_panel;
    private LinearLayout breakfast_before_meal_data_panel;
    private LinearLayout breakfast_with_meal_data_panel;
    private LinearLayout breakfast_after_meal_data_panel;

    private RelativeLayout lunch_before_meal_panel;
    private RelativeLayout lunch_with_meal_panel;
    private RelativeLayout lunch_after_meal_panel;
    private LinearLayout lunch_before_meal_data_panel;
    private LinearLayout lunch_with_meal_data_panel;
    private LinearLayout lunch_after_meal_data_panel;

    private RelativeLayout dinner_before_meal_panel;
    private RelativeLayout dinner_with_meal_panel;
    private RelativeLayout dinner_after_meal_panel;
    private LinearLayout dinner_before_meal_data_panel;
    private LinearLayout dinner_with_meal_data_panel;
    private LinearLayout dinner_after_meal_data_panel;

    private TextView breakfast_before_meal_name_text;
    private TextView breakfast_with_meal_name_text;
    private TextView breakfast_after_meal_name_text;
    private TextView lunch_before_meal_name_text;
    private TextView lunch_with_meal_name_text;
    private TextView lunch_after_meal_name_text;
    private TextView dinner_before_meal_name_text;
    private TextView dinner_with_meal_name_text;
    private TextView dinner_after_meal_name_text;

    /**
     * Reminder times per meal slot. Each is recomputed from the meal time plus the BEFORE, WITH or
     * AFTER offset whenever that meal time is shown or changed.
     */
    private TextView breakfast_before_meal_time_text;
    private TextView breakfast_with_meal_time_text;
    private TextView breakfast_after_meal_time_text;
    private TextView lunch_before_meal_time_text;
    private TextView lunch_with_meal_time_text;
    private TextView lunch_after_meal_time_text;
    private TextView dinner_before_meal_time_text;
    private TextView dinner_with_meal_time_text;
    private TextView dinner_after_meal_time_text;

    /**
     * 앱바 우, ImageView.
     */
    ImageView actionBarAddImage = null;

    /**
     * True while a usage update is pending or while views are being refreshed from the model. It
     * drops new calls to updateDrugUsage, makes the owner's switch touch listeners swallow
     * touches, and makes onCheckedChanged ignore programmatic switch changes.
     */
    private boolean saving = false;

    /**
     * Pixel size of the square drug image. Picasso resizes each image to it and rounds it with
     * radius imageWidth / 2.
     */
    private int imageWidth;

    /**
     * Binds the views, sets the first open or closed tags and click handlers, shows the loading
     * panel and starts the data chain in getDbData. Views are bound and tagged before the chain
     * starts because the chain, its callbacks and the toggles all read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_pill_reminder);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The add icon opens the detail activity in add mode. displayLoading and getDbData
            // later enable it only for the owner.
            actionBarAddImage = toolbar.findViewById(R.id.toolbar_add_image);

            actionBarAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDrug();
                }
            });
        }

        imageWidth = getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);

        bundle = getIntent().getExtras();

        // Assumes the intent carries extras. The id is logged here, and getDbData reads it from
        // the bundle again.
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);

        Logger.d(functionName + "elder-user-id=" + elderUserId);

        // displayLoading, called at the end of onCreate, needs both of these panels.
        scrollingView = findViewById(R.id.drug_usage_data_panel);
        loadingPanel = findViewById(R.id.view_loading_panel);

        breakfast_group_name_text = findViewById(R.id.drug_usage_breakfast_group_name);
        lunch_group_name_text = findViewById(R.id.drug_usage_lunch_group_name);
        dinner_group_name_text = findViewById(R.id.drug_usage_dinner_group_name);
        before_sleep_group_name_text = findViewById(R.id.drug_usage_before_sleep_group_name);
        every_4hours_group_name_text = findViewById(R.id.drug_usage_every_4hours_group_name);
        every_6hours_group_name_text = findViewById(R.id.drug_usage_every_6hours_group_name);

        breakfast_group_time_text = findViewById(R.id.drug_usage_breakfast_group_time);
        lunch_group_time_text = findViewById(R.id.drug_usage_lunch_group_time);
        dinner_group_time_text = findViewById(R.id.drug_usage_dinner_group_time);
        before_sleep_group_time_text = findViewById(R.id.drug_usage_before_sleep_group_time);
        every_4hours_group_time_text = findViewById(R.id.drug_usage_every_4hours_group_time);
        every_6hours_group_time_text = findViewById(R.id.drug_usage_every_6hours_group_time);

        breakfast_group_clock_switch = findViewById(R.id.drug_usage_breakfast_group_clock);
        lunch_group_clock_switch = findViewById(R.id.drug_usage_lunch_group_clock);
        dinner_group_clock_switch = findViewById(R.id.drug_usage_dinner_group_clock);
        before_sleep_group_clock_switch = findViewById(R.id.drug_usage_before_sleep_group_clock);
        every_4hours_group_clock_switch = findViewById(R.id.drug_usage_every_4hours_group_clock);
        every_6hours_group_clock_switch = findViewById(R.id.drug_usage_every_6hours_group_clock);

        breakfast_data_panel = findViewById(R.id.drug_usage_breakfast_data_panel);
        lunch_data_panel = findViewById(R.id.drug_usage_lunch_data_panel);
        dinner_data_panel = findViewById(R.id.drug_usage_dinner_data_panel);
        before_sleep_data_panel = findViewById(R.id.drug_usage_before_sleep_data_panel);
        every_4hours_data_panel = findViewById(R.id.drug_usage_every_4hours_data_panel);
        every_6hours_data_panel = findViewById(R.id.drug_usage_every_6hours_data_panel);

        // Sub-panels and their row panels are looked up inside their own meal panel, so the search
        // covers only that subtree.
        breakfast_before_meal_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_before_meal_panel);
        breakfast_with_meal_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_with_meal_panel);
        breakfast_after_meal_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_after_meal_panel);

        breakfast_before_meal_data_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_before_meal_data_panel);
        breakfast_with_meal_data_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_with_meal_data_panel);
        breakfast_after_meal_data_panel = breakfast_data_panel.findViewById(R.id.drug_usage_breakfast_after_meal_data_panel);

        lunch_before_meal_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_before_meal_panel);
        lunch_with_meal_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_with_meal_panel);
        lunch_after_meal_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_after_meal_panel);

        lunch_before_meal_data_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_before_meal_data_panel);
        lunch_with_meal_data_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_with_meal_data_panel);
        lunch_after_meal_data_panel = lunch_data_panel.findViewById(R.id.drug_usage_lunch_after_meal_data_panel);

        dinner_before_meal_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_before_meal_panel);
        dinner_with_meal_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_with_meal_panel);
        dinner_after_meal_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_after_meal_panel);

        dinner_before_meal_data_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_before_meal_data_panel);
        dinner_with_meal_data_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_with_meal_data_panel);
        dinner_after_meal_data_panel = dinner_data_panel.findViewById(R.id.drug_usage_dinner_after_meal_data_panel);

        breakfast_before_meal_name_text = breakfast_before_meal_panel.findViewById(R.id.drug_usage_breakfast_before_meal_name);
        breakfast_with_meal_name_text = breakfast_with_meal_panel.findViewById(R.id.drug_usage_breakfast_with_meal_name);
        breakfast_after_meal_name_text = breakfast_after_meal_panel.findViewById(R.id.drug_usage_breakfast_after_meal_name);
        lunch_before_meal_name_text = lunch_before_meal_panel.findViewById(R.id.drug_usage_lunch_before_meal_name);
        lunch_with_meal_name_text = lunch_with_meal_panel.findViewById(R.id.drug_usage_lunch_with_meal_name);
        lunch_after_meal_name_text = lunch_after_meal_panel.findViewById(R.id.drug_usage_lunch_after_meal_name);
        dinner_before_meal_name_text = dinner_before_meal_panel.findViewById(R.id.drug_usage_dinner_before_meal_name);
        dinner_with_meal_name_text = dinner_with_meal_panel.findViewById(R.id.drug_usage_dinner_with_meal_name);
        dinner_after_meal_name_text = dinner_after_meal_panel.findViewById(R.id.drug_usage_dinner_after_meal_name);

        breakfast_before_meal_time_text = breakfast_before_meal_panel.findViewById(R.id.drug_usage_breakfast_before_meal_time);
        breakfast_with_meal_time_text = breakfast_with_meal_panel.findViewById(R.id.drug_usage_breakfast_with_meal_time);
        breakfast_after_meal_time_text = breakfast_after_meal_panel.findViewById(R.id.drug_usage_breakfast_after_meal_time);
        lunch_before_meal_time_text = lunch_before_meal_panel.findViewById(R.id.drug_usage_lunch_before_meal_time);
        lunch_with_meal_time_text = lunch_with_meal_panel.findViewById(R.id.drug_usage_lunch_with_meal_time);
        lunch_after_meal_time_text = lunch_after_meal_panel.findViewById(R.id.drug_usage_lunch_after_meal_time);
        dinner_before_meal_time_text = dinner_before_meal_panel.findViewById(R.id.drug_usage_dinner_before_meal_time);
        dinner_with_meal_time_text = dinner_with_meal_panel.findViewById(R.id.drug_usage_dinner_with_meal_time);
        dinner_after_meal_time_text = dinner_after_meal_panel.findViewById(R.id.drug_usage_dinner_after_meal_time);

        // The tags start with the three meal groups and all nine meal sub-panels as opened, and
        // the other three groups as closed. The first tap on each header flips from that state.
        breakfast_group_name_text.setTag(FLAG_OPENED);
        lunch_group_name_text.setTag(FLAG_OPENED);
        dinner_group_name_text.setTag(FLAG_OPENED);

        before_sleep_group_name_text.setTag(FLAG_CLOSED);
        every_4hours_group_name_text.setTag(FLAG_CLOSED);
        every_6hours_group_name_text.setTag(FLAG_CLOSED);

        breakfast_before_meal_panel.setTag(FLAG_OPENED);
        breakfast_with_meal_panel.setTag(FLAG_OPENED);
        breakfast_after_meal_panel.setTag(FLAG_OPENED);

        lunch_before_meal_panel.setTag(FLAG_OPENED);
        lunch_with_meal_panel.setTag(FLAG_OPENED);
        lunch_after_meal_panel.setTag(FLAG_OPENED);

        dinner_before_meal_panel.setTag(FLAG_OPENED);
        dinner_with_meal_panel.setTag(FLAG_OPENED);
        dinner_after_meal_panel.setTag(FLAG_OPENED);

        // Headers, sub-panel headers and time texts all route to onClick, which dispatches on view
        // id. The switches are wired separately in getDbData once ownership is known.
        breakfast_group_name_text.setOnClickListener(this);
        lunch_group_name_text.setOnClickListener(this);
        dinner_group_name_text.setOnClickListener(this);

        before_sleep_group_name_text.setOnClickListener(this);
        every_4hours_group_name_text.setOnClickListener(this);
        every_6hours_group_name_text.setOnClickListener(this);

        breakfast_before_meal_panel.setOnClickListener(this);
        breakfast_with_meal_panel.setOnClickListener(this);
        breakfast_after_meal_panel.setOnClickListener(this);

        lunch_before_meal_panel.setOnClickListener(this);
        lunch_with_meal_panel.setOnClickListener(this);
        lunch_after_meal_panel.setOnClickListener(this);

        dinner_before_meal_panel.setOnClickListener(this);
        dinner_with_meal_panel.setOnClickListener(this);
        dinner_after_meal_panel.setOnClickListener(this);

        breakfast_group_time_text.setOnClickListener(this);
        lunch_group_time_text.setOnClickListener(this);
        dinner_group_time_text.setOnClickListener(this);

        before_sleep_group_time_text.setOnClickListener(this);
        every_4hours_group_time_text.setOnClickListener(this);
        every_6hours_group_time_text.setOnClickListener(this);

        // Loading is shown before the chain starts. The chain ends in displayDrugUsage or in an
        // error path, and each of these hides the loading panel again.
        displayLoading(true, false);

        getDbData();
    }

    /**
     * The toolbar's up arrow, android.R.id.home, acts as the back button; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers this activity for push events. The flag stops a second register when the activity
     * is started again after onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onStart") + "activity started.");

        if (!busRegistered) {
            EventBus.getDefault().register(this);

            busRegistered = true;
        }
    }

    /**
     * Only logs. The bus stays registered until onDestroy, so pushes keep updating the model and
     * rows while the activity is stopped.
     */
    @Override
    protected void onStop() {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onStop") + "activity stopped.");

        super.onStop();
    }

    /**
     * Unregisters from the bus so no push reaches the destroyed activity, and clears the flag to
     * keep onStart's check consistent.
     */
    @Override
    protected void onDestroy() {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onDestroy") + "activity destroyed.");

        if (busRegistered) {
            EventBus.getDefault().unregister(this);

            busRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Receives every Push on the main thread and dispatches by subtype. Usage updates and drug
     * pushes are applied only for this elder. A factory-reset push for this elder closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        // Usage updates sent by the current user are skipped; for this user's own changes,
        // updateDrugUsage's success callback already updates the model and views.
        if (push instanceof PushElderDrugUsageUpdated) {
            PushElderDrugUsageUpdated drugUsageUpdated = (PushElderDrugUsageUpdated)push;

            String notifyElderUserId = drugUsageUpdated.getData().getElderUserId();

            if (notifyElderUserId.equals(elder.getElderUserId())) {
                if (!drugUsageUpdated.getSender().getUserId().equals(user.getUserId())) {
                    processPushDrugUsageUpdated(drugUsageUpdated);
                }
            }
        } else if (push instanceof PushElderDrug) {
            PushElderDrug elderDrug = (PushElderDrug)push;

            String notifyElderUserId = elderDrug.getData().getElderUserId();

            if (notifyElderUserId.equals(elder.getElderUserId())) {
                // Drug pushes are routed by command: 12008 adds, 12009 updates and 12010 deletes a
                // drug; any other command is ignored.
                if (push.getCmd() == 12008) {
                    processPushDrugAdded(elderDrug);
                } else if (push.getCmd() == 12009) {
                    processPushDrugUpdated(elderDrug);
                } else if (push.getCmd() == 12010) {
                    processPushDrugDeleted(elderDrug);
                }
            }
        } else if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset robotFactoryReset = (PushRobotFactoryReset)push;

            String notifyElderUserId = robotFactoryReset.getData().getElderUserId();

            // Factory reset is compared with the intent's elder id rather than the loaded elder
            // row.
            if (notifyElderUserId.equals(elderUserId)) {
                finish();
            }
        }
    }

    /**
     * Refreshes schedule times and switches from the database after another user changed them.
     * Only the twelve time and enabled fields are copied into drugUsage, so the drug list and its
     * rows stay as they are. saving is raised first and lowered at the end of the posted runnable,
     * so the setChecked calls are not taken as user changes; on a database error it is lowered at
     * once.
     */
    private void processPushDrugUsageUpdated(PushElderDrugUsageUpdated drugUsageUpdated) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processPushDrugUsageUpdated");
        DsmnDrugUsage usage;
        Calendar cal;
        Date breakfastTime, lunchTime, dinnerTime;

        try {
            saving = true;

            // Values are read from the database, not from the push payload, and only the usage
            // fields are copied out of the result.
            usage = DsmnDbDataAccess.getDrugUsage(DsmnElderPillReminderActivity.this,
                    drugUsageUpdated.getData().getElderUserId());

            drugUsage.setBreakfastEnabled(usage.getBreakfastEnabled());
            drugUsage.setBreakfastTime(usage.getBreakfastTime());
            drugUsage.setLunchEnabled(usage.getLunchEnabled());
            drugUsage.setLunchTime(usage.getLunchTime());
            drugUsage.setDinnerEnabled(usage.getDinnerEnabled());
            drugUsage.setDinnerTime(usage.getDinnerTime());
            drugUsage.setBeforeSleepEnabled(usage.getBeforeSleepEnabled());
            drugUsage.setBeforeSleepTime(usage.getBeforeSleepTime());
            drugUsage.setEvery4HoursEnabled(usage.getEvery4HoursEnabled());
            drugUsage.setEvery4HoursTime(usage.getEvery4HoursTime());
            drugUsage.setEvery6HoursEnabled(usage.getEvery6HoursEnabled());
            drugUsage.setEvery6HoursTime(usage.getEvery6HoursTime());

            // Meal times are parsed here, before posting. The same Calendar is reset from the meal
            // time before each offset, so one offset never adds to another.
            cal = Calendar.getInstance(Locale.US);

            breakfastTime = DsmnUtility.createDateFromTimeString(drugUsage.getBreakfastTime());
            lunchTime = DsmnUtility.createDateFromTimeString(drugUsage.getLunchTime());
            dinnerTime = DsmnUtility.createDateFromTimeString(drugUsage.getDinnerTime());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    breakfast_group_time_text.setText(drugUsage.getBreakfastTime());
                    breakfast_group_clock_switch.setChecked((drugUsage.getBreakfastEnabled() == 1));
                    lunch_group_time_text.setText(drugUsage.getLunchTime());
                    lunch_group_clock_switch.setChecked((drugUsage.getLunchEnabled() == 1));
                    dinner_group_time_text.setText(drugUsage.getDinnerTime());
                    dinner_group_clock_switch.setChecked((drugUsage.getDinnerEnabled() == 1));

                    before_sleep_group_time_text.setText(drugUsage.getBeforeSleepTime());
                    before_sleep_group_clock_switch.setChecked((drugUsage.getBeforeSleepEnabled() == 1));
                    every_4hours_group_time_text.setText(drugUsage.getEvery4HoursTime());
                    every_4hours_group_clock_switch.setChecked((drugUsage.getEvery4HoursEnabled() == 1));
                    every_6hours_group_time_text.setText(drugUsage.getEvery6HoursTime());
                    every_6hours_group_clock_switch.setChecked((drugUsage.getEvery6HoursEnabled() == 1));

                    // Each reminder time is the meal time moved by its offset. For example,
                    // breakfast 08:00 gives 07:30, 08:05 and 08:30, and because Calendar wraps at
                    // midnight, a 00:10 meal gives a before-meal time of 23:40.
                    cal.setTime(breakfastTime);

                    cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                    breakfast_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(breakfastTime);

                    cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                    breakfast_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(breakfastTime);

                    cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                    breakfast_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(lunchTime);

                    cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                    lunch_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(lunchTime);

                    cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                    lunch_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(lunchTime);

                    cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                    lunch_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(dinnerTime);

                    cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                    dinner_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(dinnerTime);

                    cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                    dinner_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    cal.setTime(dinnerTime);

                    cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                    dinner_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                    // Lowered only after every switch has been set, so none of those programmatic
                    // changes is sent back to the service.
                    saving = false;
                }
            });
        } catch (DsmnException e) {
            saving = false;

            Logger.e(functionName + "query drug usage from database fail, elder-user-id=" +
                    drugUsageUpdated.getData().getElderUserId());
        }
    }

    /**
     * Adds a drug created by another client to the model and to each panel where it is scheduled.
     * While the drug list is still empty there are no rows to patch, so the whole usage is fetched
     * again from the service behind the loading panel.
     */
    private void processPushDrugAdded(PushElderDrug elderDrug) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processPushDrugAdded");
        DsmnDrug drug;
        String language = "";
        String unitName = "";
        boolean unitFound = false;

        Logger.d(functionName + "drug-id=" + elderDrug.getData().getDrugId());

        // drug usage 가 화면에 표시된 이후

        if (drugUsage.getDrugList().size() > 0) {
            try {
                drug = DsmnDbDataAccess.getDrug(DsmnElderPillReminderActivity.this,
                        elderDrug.getData().getElderUserId(),
                        elderDrug.getData().getDrugId());

                Logger.d(functionName + "drug-id=" + drug.getDrugId());
                Logger.d(functionName + "drug-name=" + drug.getDrugName());
                Logger.d(functionName + "drug-unit-id=" + drug.getDrugUnitId());

                // The language is upper-cased and compared with upper-cased unit languages, so
                // stored codes in either case match.
                language = Locale.getDefault().getLanguage().toUpperCase();

                Logger.d(functionName + "locale language=" + language);

                unitFound = false;

                // Unit label lookup: find the unit with the drug's unit id, then its name in the
                // device language, falling back to EN. A take quantity above 1 picks the plural: 2
                // or 1.5 give plural, while 1 or 0.5 give singular. With no matching unit or
                // language the label stays empty.
                for (DsmnDrugUnit unitInfo : drugUnit.getUnitList()) {
                    if (unitInfo.getUnitId().equals(drug.getDrugUnitId())) {
                        for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                            if (unitName2.getLang().toUpperCase().equals(language)) {
                                if (drug.getTakeQuantity() > 1) {
                                    unitName = unitName2.getPluralName();
                                } else {
                                    unitName = unitName2.getSingleName();
                                }

                                unitFound = true;

                                break;
                            }
                        }

                        if (!unitFound) {
                            for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                                if (unitName2.getLang().toUpperCase().equals("EN")) {
                                    if (drug.getTakeQuantity() > 1) {
                                        unitName = unitName2.getPluralName();
                                    } else {
                                        unitName = unitName2.getSingleName();
                                    }

                                    unitFound = true;

                                    break;
                                }
                            }
                        }

                        break;
                    }
                }

                Logger.d(functionName + "unit-name=" + unitName);

                // The model and summary are updated before rows are added, so the counts and the
                // rows describe the same list.
                drugUsage.getDrugList().add(drug);

                drugUsage.calculateDrugUsageSummary();

                updateDrugUsageSummary();

                // Placement rule: for each meal flag equal to 1, mealUsage 1 goes to the before
                // panel, 2 to the with panel and any other value to the after panel. The
                // before-sleep and interval flags add rows on their own. A drug with breakfast and
                // dinner set and mealUsage 2 gets two rows, in breakfast-with and dinner-with.
                if (drug.getBreakfast() == 1) {
                    if (drug.getMealUsage() == 1) {
                        addDrugRow("breakfast-before", drug, breakfast_before_meal_data_panel, unitName);
                    } else if (drug.getMealUsage() == 2) {
                        addDrugRow("breakfast-with", drug, breakfast_with_meal_data_panel, unitName);
                    } else {
                        addDrugRow("breakfast-after", drug, breakfast_after_meal_data_panel, unitName);
                    }
                }

                if (drug.getLunch() == 1) {
                    if (drug.getMealUsage() == 1) {
                        addDrugRow("lunch-before", drug, lunch_before_meal_data_panel, unitName);
                    } else if (drug.getMealUsage() == 2) {
                        addDrugRow("lunch-with", drug, lunch_with_meal_data_panel, unitName);
                    } else {
                        addDrugRow("lunch-after", drug, lunch_after_meal_data_panel, unitName);
                    }
                }

                if (drug.getDinner() == 1) {
                    if (drug.getMealUsage() == 1) {
                        addDrugRow("dinner-before", drug, dinner_before_meal_data_panel, unitName);
                    } else if (drug.getMealUsage() == 2) {
                        addDrugRow("dinner-with", drug, dinner_with_meal_data_panel, unitName);
                    } else {
                        addDrugRow("dinner-after", drug, dinner_after_meal_data_panel, unitName);
                    }
                }

                if (drug.getBeforeSleep() == 1) {
                    addDrugRow("before-sleep", drug, before_sleep_data_panel, unitName);
                }

                if (drug.getEvery4Hours() == 1) {
                    addDrugRow("every-4hours", drug, every_4hours_data_panel, unitName);
                }

                if (drug.getEvery6Hours() == 1) {
                    addDrugRow("every-6hours", drug, every_6hours_data_panel, unitName);
                }
            } catch (DsmnException e) {
                Logger.e(functionName + "query added contact from database fail, elder-user-id=" +
                        elderDrug.getData().getElderUserId() + ", drug-id=" + elderDrug.getData().getDrugId());

                String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                        e.getErrorCode());

                DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
            }
        } else {
            // With an empty list, the service path (onGetDrugUsage, downloadDrugImage,
            // displayDrugUsage) replaces drugUsage as a whole and builds every row.
            displayLoading(true, false);

            getDrugUsageFromService();
        }
    }

    /**
     * Copies a pushed drug's fresh database values into the matching model item field by field,
     * keeping the same item object in the list. It then recalculates the counts and rebuilds that
     * drug's rows through updateDrug. If the list is empty or no item has that id, nothing
     * changes.
     */
    private void processPushDrugUpdated(PushElderDrug elderDrug) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processPushDrugUpdated");
        DsmnDrug drug;

        Logger.d(functionName + "drug-id=" + elderDrug.getData().getDrugId());

        // drug usage 가 화면에 표시된 이후

        if (drugUsage.getDrugList().size() > 0) {
            try {
                drug = DsmnDbDataAccess.getDrug(DsmnElderPillReminderActivity.this,
                        elderDrug.getData().getElderUserId(),
                        elderDrug.getData().getDrugId());

                for (DsmnDrug item : drugUsage.getDrugList()) {
                    if (item.getDrugId().equals(elderDrug.getData().getDrugId())) {
                        item.setDrugName(drug.getDrugName());
                        item.setDrugImagePath(drug.getDrugImagePath());
                        item.setTotalQuantity(drug.getTotalQuantity());
                        item.setTakeQuantity(drug.getTakeQuantity());
                        item.setTakeStartDate(drug.getTakeStartDate());
                        item.setTakeStartMeal(drug.getTakeStartMeal());
                        item.setDrugUnitId(drug.getDrugUnitId());
                        item.setMealUsage(drug.getMealUsage());
                        item.setBreakfast(drug.getBreakfast());
                        item.setLunch(drug.getLunch());
                        item.setDinner(drug.getDinner());
                        item.setBeforeSleep(drug.getBeforeSleep());
                        item.setEvery4Hours(drug.getEvery4Hours());
                        item.setEvery6Hours(drug.getEvery6Hours());

                        drugUsage.calculateDrugUsageSummary();

                        updateDrugUsageSummary();

                        // 기존 row UI 갱신

                        updateDrug(item);

                        break;
                    }
                }
            } catch (DsmnException e) {
                Logger.e(functionName + "query updated drug from database fail.", e);

                String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                        e.getErrorCode());

                DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
            }
        }
    }

    /**
     * Removes a drug deleted by another client: its cached image file, its model item, the summary
     * counts and its rows. Nothing happens while the drug list is empty.
     */
    private void processPushDrugDeleted(PushElderDrug elderDrug) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processPushDrugDeleted");
        int size;
        String elderServerImagePath;
        String localDrugImagePath;

        Logger.d(functionName + "drug-id=" + elderDrug.getData().getDrugId());

        // drug usage 가 화면에 표시된 이후

        if (drugUsage.getDrugList().size() > 0) {
            // The image path is read before the item is removed, because the path is known only
            // from the item.
            size = drugUsage.getDrugList().size();

            elderServerImagePath = "";

            for (int index = 0; index < size; index++) {
                if (drugUsage.getDrugList().get(index).getDrugId().equals(elderDrug.getData().getDrugId())) {
                    elderServerImagePath = drugUsage.getDrugList().get(index).getDrugImagePath();

                    break;
                }
            }

            // A file is deleted only when the drug had an image path and the file named from it
            // exists in the elder's drug directory.
            if (elderServerImagePath.length() > 0) {
                localDrugImagePath = DsmnUtility.getLocalElderDrugDirPath(this, elder.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(elderServerImagePath);

                File file = new File(localDrugImagePath);

                if (file.exists()) {
                    file.delete();
                }
            }

            // Removal stops at the first match. The break keeps the loop from reading the
            // shortened list with the size taken before it.
            for (int index = 0; index < size; index++) {
                if (drugUsage.getDrugList().get(index).getDrugId().equals(elderDrug.getData().getDrugId())) {
                    drugUsage.getDrugList().remove(index);

                    break;
                }
            }

            drugUsage.calculateDrugUsageSummary();

            updateDrugUsageSummary();

            // Rows carry the drug id as tag, set by addDrugRow, and each scan removes the first
            // row with that tag. The removal is posted to the main looper, so the panel is
            // unchanged while the scan runs.
            size = breakfast_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            breakfast_before_meal_data_panel.removeView(drugRow_temp);
                            breakfast_before_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = breakfast_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            breakfast_with_meal_data_panel.removeView(drugRow_temp);
                            breakfast_with_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = breakfast_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            breakfast_after_meal_data_panel.removeView(drugRow_temp);
                            breakfast_after_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = lunch_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            lunch_before_meal_data_panel.removeView(drugRow_temp);
                            lunch_before_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = lunch_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            lunch_with_meal_data_panel.removeView(drugRow_temp);
                            lunch_with_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = lunch_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            lunch_after_meal_data_panel.removeView(drugRow_temp);
                            lunch_after_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = dinner_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            dinner_before_meal_data_panel.removeView(drugRow_temp);
                            dinner_before_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = dinner_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            dinner_with_meal_data_panel.removeView(drugRow_temp);
                            dinner_with_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = dinner_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            dinner_after_meal_data_panel.removeView(drugRow_temp);
                            dinner_after_meal_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            // Before-sleep and interval panels hold rows directly under their group and are
            // scanned the same way.
            size = before_sleep_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = before_sleep_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            before_sleep_data_panel.removeView(drugRow_temp);
                            before_sleep_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = every_4hours_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = every_4hours_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            every_4hours_data_panel.removeView(drugRow_temp);
                            every_4hours_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }

            size = every_6hours_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = every_6hours_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(elderDrug.getData().getDrugId())) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            every_6hours_data_panel.removeView(drugRow_temp);
                            every_4hours_data_panel.invalidate();
                        });

                        break;
                    }
                }
            }
        }
    }

    /**
     * Switches between the loading animation and the schedule. It posts to the main looper, so
     * callers on any thread can use it. While loading, the add icon is disabled; afterwards it is
     * enabled only for the owner. nodata hides the schedule without showing loading; the calls
     * here pass false.
     */
    private void displayLoading(final boolean visible, final boolean nodata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable;

                // The loading image's drawable must be an AnimationDrawable, or this cast fails.
                animationDrawable = (AnimationDrawable)
                        ((ImageView)loadingPanel.findViewById(R.id.view_loading_image)).getDrawable();

                if (visible) {
                    // While loading, the schedule is hidden and the add icon disabled, so no edit
                    // can start against a partly loaded model.
                    scrollingView.setVisibility(View.GONE);

                    actionBarAddImage.setEnabled(false);

                    animationDrawable.start();

                    loadingPanel.setVisibility(View.VISIBLE);
                } else {
                    animationDrawable.stop();

                    loadingPanel.setVisibility(View.GONE);

                    if (nodata) {
                        scrollingView.setVisibility(View.GONE);

                        if (isOwnerOfElder) {
                            actionBarAddImage.setEnabled(true);
                        } else {
                            actionBarAddImage.setEnabled(false);
                        }
                    } else {
                        scrollingView.setVisibility(View.VISIBLE);

                        if (isOwnerOfElder) {
                            actionBarAddImage.setEnabled(true);
                        } else {
                            actionBarAddImage.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * First link of the load chain: reads server, user and elder from the database, decides
     * ownership, wires the switches, then loads drug units. With units in the database it goes on
     * to getDrugUsageFromDb. On error DSMNI0005 it fetches units from the service, whose callback
     * resumes at getDrugUsageFromDb. Other unit errors end the chain with loading hidden and a
     * dialog; a failure in the first reads hides loading and only logs.
     */
    private void getDbData() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        DsmnCountryInfo countryInfo;
        List<DsmnElder> elders;

        try {
            countryInfo = DsmnCountryInfo.create(getApplicationContext());

            // The server row is chosen by the device's country code and timezone offset, and it
            // supplies the service host for every later request.
            server = DsmnDbDataAccess.getServer(DsmnElderPillReminderActivity.this,
                    countryInfo.getCountryCode(),
                    countryInfo.getTimezoneOffset());

            // user supplies the external user id and token type for each authenticated request
            // below.
            user = DsmnDbDataAccess.getUser(this);

            elders = DsmnDbDataAccess.getElder(this,
                    bundle.getString(BUNDLE_KEY_ELDER_USER_ID));

            // The first elder returned for the intent's id is used, so the query must return at
            // least one row.
            elder = elders.get(0);

            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elder.getElderUserId(),
                    user.getUserId());

            Logger.d(functionName + "is-elder-owner=" + isOwnerOfElder);

            // Non-owners get switches whose touch listener consumes every event, so they cannot be
            // toggled by touch, and no check listener is attached.
            if (!isOwnerOfElder) {
                actionBarAddImage.setEnabled(false);

                breakfast_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                lunch_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                dinner_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                before_sleep_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                every_4hours_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                every_6hours_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                // Owners get onCheckedChanged, plus touch listeners that swallow touches only
                // while saving is true. This way a switch cannot be flipped while a usage update
                // is pending or the views are being refreshed.
                breakfast_group_clock_switch.setOnCheckedChangeListener(this);
                lunch_group_clock_switch.setOnCheckedChangeListener(this);
                dinner_group_clock_switch.setOnCheckedChangeListener(this);
                before_sleep_group_clock_switch.setOnCheckedChangeListener(this);
                every_4hours_group_clock_switch.setOnCheckedChangeListener(this);
                every_6hours_group_clock_switch.setOnCheckedChangeListener(this);

                breakfast_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });

                lunch_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });

                dinner_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });

                before_sleep_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });

                every_4hours_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });

                every_6hours_group_clock_switch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (saving) {
                            return true;
                        }

                        return false;
                    }
                });
            }

            try {
                // Units are read for the language code as Locale reports it; the label lookups
                // later compare languages upper-cased.
                drugUnit = DsmnDbDataAccess.getDrugUnit(this,
                        Locale.getDefault().getLanguage());

                Logger.d(functionName + "total drug-unit=" + drugUnit.getUnitList().size());

                getDrugUsageFromDb();
            } catch (DsmnException e) {
                // DSMNI0005 from the database leads to a service fetch rather than an error.
                // onGetDrugUnits stores the result and continues the chain.
                if (e.getErrorCode().equals("DSMNI0005")) {
                    getDrugUnitFromService();
                } else {
                    displayLoading(false, false);

                    Logger.e(functionName + "get drug unit from database fail.", e);

                    String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderActivity.this,
                            e.getErrorCode());

                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderActivity.this, errorDisplayMessage, null);
                }
            }
        } catch (DsmnException e) {
            displayLoading(false, false);

            Logger.e(functionName + "get data from database fail.", e);
        }
    }

    /**
     * Loads the schedule from the database. An empty drug list or error DSMNI0005 falls through to
     * the service; a non-empty list goes straight to image downloading. Any other error hides
     * loading and shows a dialog.
     */
    private void getDrugUsageFromDb() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDrugUsageFromDb");

        try {
            drugUsage = DsmnDbDataAccess.getDrugUsage(this, elder.getElderUserId());

            Logger.d(functionName + "total drug=" + drugUsage.getDrugList().size());

            // An empty drug list in the database is treated like missing data and fetched again
            // from the service.
            if (drugUsage.getDrugList().size() == 0) {
                getDrugUsageFromService();
            } else {
                downloadDrugImage();
            }
        } catch (DsmnException e) {
            if (e.getErrorCode().equals("DSMNI0005")) {
                getDrugUsageFromService();
            } else {
                displayLoading(false, false);

                String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderActivity.this,
                        e.getErrorCode());

                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderActivity.this, errorDisplayMessage, null);
            }
        }
    }

    /**
     * Asks the service for this elder's drug usage, passing the user's external id, token type and
     * server host. This activity receives both outcomes: onGetDrugUsage on success and
     * onCallServiceFail on failure.
     */
    private void getDrugUsageFromService() {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "getDrugUsageFromService") +
                "get drug usage from service");

        DsmnEldersServiceDataAccess.getDrugUsage(new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_USAGE, "3.1.10",
                user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()), this, this, elder.getElderUserId());
    }

    /**
     * Fetches missing drug images one at a time. Each pass marks drugs whose cached file already
     * exists and stops at the first drug whose file is missing, requesting only that one;
     * onDownloadDrugImage marks it and calls this again. For drugs A without image, B cached and C
     * missing, A is skipped, B marked and C requested; the next pass finds nothing and displays.
     */
    private void downloadDrugImage() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "downloadDrugImage");

        int size = drugUsage.getDrugList().size();

        String pendingDrugId = "";
        String pendingDrugImagePath = "";
        String elderDrugLocalImagePath;

        for (int index = 0; index < size; index++) {
            // Drugs without an image path, and those already marked, are skipped, so a pass never
            // requests a finished image again.
            if (drugUsage.getDrugList().get(index).getDrugImagePath().length() > 0) {
                if (!drugUsage.getDrugList().get(index).isDownloadImage()) {
                    pendingDrugImagePath = DsmnUtility.getFileNameNoExt(drugUsage.getDrugList().get(index).getDrugImagePath());

                    elderDrugLocalImagePath = DsmnUtility.getLocalElderDrugDirPath(this, elder.getElderUserId()) +
                            File.separator + pendingDrugImagePath;

                    if (!new File(elderDrugLocalImagePath).exists()) {
                        pendingDrugId = drugUsage.getDrugList().get(index).getDrugId();

                        break;
                    } else {
                        drugUsage.getDrugList().get(index).setDownloadImage(true);
                    }
                }
            }
        }

        // Only one download request is in flight at a time; its success callback runs the next
        // pass.
        if (pendingDrugId.length() > 0) {
            Logger.d(functionName + "drug-id=" + pendingDrugId + ", drug-image-path=" +
                    pendingDrugImagePath);

            DsmnEldersServiceDataAccess.downloadDrugImage(new DsmnServiceRequest(
                    this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_DOWNLOAD_DRUG_IMAGE, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer()), this, this, elder.getElderUserId(),
                    pendingDrugId, pendingDrugImagePath);
        } else {
            displayDrugUsage();
        }
    }

    /**
     * Writes the fifteen per-slot counts from the model's summary as "(n)", so three breakfast
     * drugs show "(3)". Each caller here runs calculateDrugUsageSummary first, so the summary
     * matches the current list. The texts are set in a runnable posted to the main looper.
     */
    private void updateDrugUsageSummary() {
        TextView breakfast_drug_count_text;
        TextView breakfast_before_meal_drug_count_text;
        TextView breakfast_with_meal_drug_count_text;
        TextView breakfast_after_meal_drug_count_text;

        TextView lunch_drug_count_text;
        TextView lunch_before_meal_drug_count_text;
        TextView lunch_with_meal_drug_count_text;
        TextView lunch_after_meal_drug_count_text;

        TextView dinner_drug_count_text;
        TextView dinner_before_meal_drug_count_text;
        TextView dinner_with_meal_drug_count_text;
        TextView dinner_after_meal_drug_count_text;

        TextView before_sleep_drug_count_text;
        TextView every_4hours_drug_count_text;
        TextView every_6hours_drug_count_text;

        // The count views are looked up on each call rather than kept in fields.
        breakfast_drug_count_text = findViewById(R.id.drug_usage_breakfast_total_text);
        breakfast_before_meal_drug_count_text = findViewById(R.id.drug_usage_breakfast_before_meal_total_text);
        breakfast_with_meal_drug_count_text = findViewById(R.id.drug_usage_breakfast_with_meal_total_text);
        breakfast_after_meal_drug_count_text = findViewById(R.id.drug_usage_breakfast_after_meal_total_text);

        lunch_drug_count_text = findViewById(R.id.drug_usage_lunch_total_text);
        lunch_before_meal_drug_count_text = findViewById(R.id.drug_usage_lunch_before_meal_total_text);
        lunch_with_meal_drug_count_text = findViewById(R.id.drug_usage_lunch_with_meal_total_text);
        lunch_after_meal_drug_count_text = findViewById(R.id.drug_usage_lunch_after_meal_total_text);

        dinner_drug_count_text = findViewById(R.id.drug_usage_dinner_total_text);
        dinner_before_meal_drug_count_text = findViewById(R.id.drug_usage_dinner_before_meal_total_text);
        dinner_with_meal_drug_count_text = findViewById(R.id.drug_usage_dinner_with_meal_total_text);
        dinner_after_meal_drug_count_text = findViewById(R.id.drug_usage_dinner_after_meal_total_text);

        before_sleep_drug_count_text = findViewById(R.id.drug_usage_before_sleep_total_text);
        every_4hours_drug_count_text = findViewById(R.id.drug_usage_every_4hours_total_text);
        every_6hours_drug_count_text = findViewById(R.id.drug_usage_every_6hours_total_text);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                breakfast_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalBreakfast() + ")");
                breakfast_before_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalBreakfastBeforeMeal() + ")");
                breakfast_with_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalBreakfastWithMeal() + ")");
                breakfast_after_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalBreakfastAfterMeal() + ")");

                lunch_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalLunch() + ")");
                lunch_before_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalLunchBeforeMeal() + ")");
                lunch_with_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalLunchWithMeal() + ")");
                lunch_after_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalLunchAfterMeal() + ")");

                dinner_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalDinner() + ")");
                dinner_before_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalDinnerBeforeMeal() + ")");
                dinner_with_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalDinnerWithMeal() + ")");
                dinner_after_meal_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalDinnerAfterMeal() + ")");

                before_sleep_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalBeforeSleep() + ")");
                every_4hours_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalEvery4Hours() + ")");
                every_6hours_drug_count_text.setText("(" + drugUsage.getDrugUsageSummary().getTotalEvery6Hours() + ")");
            }
        });
    }

    /**
     * Dispatches taps by view id. Meal group names collapse or expand the whole meal; the other
     * group names and the meal sub-panel headers toggle their row panel. Time texts open the time
     * dialog, and clock ids go to clockSwitchClicked. Unknown ids are ignored.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.drug_usage_before_sleep_group_clock :
                clockSwitchClicked(clickedView);
                break;
            case R.id.drug_usage_before_sleep_group_name:
                toggleDetailDataPanel(clickedView);
                break;
            case R.id.drug_usage_before_sleep_group_time :
                timeTextClicked(clickedView);
                break;
            case R.id.drug_usage_breakfast_after_meal_panel:
            case R.id.drug_usage_breakfast_before_meal_panel:
            case R.id.drug_usage_breakfast_with_meal_panel:
                toggleDetailDataPanel(clickedView);
                break;
            case R.id.drug_usage_dinner_after_meal_panel:
            case R.id.drug_usage_dinner_before_meal_panel:
            case R.id.drug_usage_dinner_with_meal_panel:
                toggleDetailDataPanel(clickedView);
                break;
            case R.id.drug_usage_breakfast_group_clock :
            case R.id.drug_usage_lunch_group_clock :
            case R.id.drug_usage_dinner_group_clock :
                clockSwitchClicked(clickedView);
                break;
            case R.id.drug_usage_breakfast_group_name:
            case R.id.drug_usage_lunch_group_name:
            case R.id.drug_usage_dinner_group_name:
                toggleDataPanel(clickedView);
                break;
            case R.id.drug_usage_breakfast_group_time :
            case R.id.drug_usage_lunch_group_time :
            case R.id.drug_usage_dinner_group_time :
                timeTextClicked(clickedView);
                break;
            case R.id.drug_usage_every_4hours_group_clock :
                clockSwitchClicked(clickedView);
                break;
            case R.id.drug_usage_every_4hours_group_name:
                toggleDetailDataPanel(clickedView);
                break;
            case R.id.drug_usage_every_4hours_group_time :
                timeTextClicked(clickedView);

                break;
            case R.id.drug_usage_every_6hours_group_clock :
                clockSwitchClicked(clickedView);
                break;
            case R.id.drug_usage_every_6hours_group_name:
                toggleDetailDataPanel(clickedView);
                break;
            case R.id.drug_usage_every_6hours_group_time :
                timeTextClicked(clickedView);
                break;
            case R.id.drug_usage_lunch_after_meal_panel:
            case R.id.drug_usage_lunch_before_meal_panel:
            case R.id.drug_usage_lunch_with_meal_panel: toggleDetailDataPanel(clickedView);
                break;
            default:
                break;
        }
    }

    /**
     * Opens or closes a whole meal panel by its header's tag. Closing also hides the three row
     * panels inside and tags their headers closed, so reopening the meal shows the sub-panel
     * headers collapsed until each one is tapped.
     */
    private void toggleDataPanel(View clickedView) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "toggleDataPanel");

        switch (clickedView.getId()) {
            case R.id.drug_usage_breakfast_group_name:
                Logger.d(functionName + "toggle breakfast.");

                // Every header routed here was tagged in onCreate. The tag is an Integer, so
                // equals matches FLAG_CLOSED by value.
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    breakfast_data_panel.setVisibility(View.VISIBLE);
                    clickedView.setTag(FLAG_OPENED);
                } else {
                    breakfast_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);

                    breakfast_before_meal_data_panel.setVisibility(View.GONE);
                    breakfast_before_meal_panel.setTag(FLAG_CLOSED);
                    breakfast_with_meal_data_panel.setVisibility(View.GONE);
                    breakfast_with_meal_panel.setTag(FLAG_CLOSED);
                    breakfast_after_meal_data_panel.setVisibility(View.GONE);
                    breakfast_after_meal_panel.setTag(FLAG_CLOSED);
                }
                break;
            case R.id.drug_usage_dinner_group_name:
                Logger.d(functionName + "toggle dinner.");

                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    dinner_data_panel.setVisibility(View.VISIBLE);
                    clickedView.setTag(FLAG_OPENED);
                } else {
                    dinner_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);

                    dinner_before_meal_data_panel.setVisibility(View.GONE);
                    dinner_before_meal_panel.setTag(FLAG_CLOSED);
                    dinner_with_meal_data_panel.setVisibility(View.GONE);
                    dinner_with_meal_panel.setTag(FLAG_CLOSED);
                    dinner_after_meal_data_panel.setVisibility(View.GONE);
                    dinner_after_meal_panel.setTag(FLAG_CLOSED);
                }
                break;
            case R.id.drug_usage_lunch_group_name:
                Logger.d(functionName + "toggle lunch.");

                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    lunch_data_panel.setVisibility(View.VISIBLE);
                    clickedView.setTag(FLAG_OPENED);
                } else {
                    lunch_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);

                    lunch_before_meal_data_panel.setVisibility(View.GONE);
                    lunch_before_meal_panel.setTag(FLAG_CLOSED);
                    lunch_with_meal_data_panel.setVisibility(View.GONE);
                    lunch_with_meal_panel.setTag(FLAG_CLOSED);
                    lunch_after_meal_data_panel.setVisibility(View.GONE);
                    lunch_after_meal_panel.setTag(FLAG_CLOSED);
                }
                break;
        }
    }

    /**
     * Opens or closes one row panel by its header's tag. A closed panel with no rows stays closed
     * and keeps its tag, so an empty slot never opens; an open panel always closes.
     * togglePanelDrugImage then receives the new visibility and the panel.
     */
    private void toggleDetailDataPanel(View clickedView) {
        // 비어 있는 패널을 열려고 할 때만 이미지 토글을 건너뛴다
        boolean toggleImage = true;
        boolean isVisible = false;

        switch (clickedView.getId()) {
            case R.id.drug_usage_before_sleep_group_name:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (before_sleep_data_panel.getChildCount() > 0) {
                        before_sleep_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    before_sleep_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, before_sleep_data_panel);
                }

                break;
            case R.id.drug_usage_breakfast_before_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (breakfast_before_meal_data_panel.getChildCount() > 0) {
                        breakfast_before_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    breakfast_before_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, breakfast_before_meal_data_panel);
                }

                break;
            case R.id.drug_usage_breakfast_with_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (breakfast_with_meal_data_panel.getChildCount() > 0) {
                        breakfast_with_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    breakfast_with_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, breakfast_with_meal_data_panel);
                }

                break;
            case R.id.drug_usage_breakfast_after_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (breakfast_after_meal_data_panel.getChildCount() > 0) {
                        breakfast_after_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    breakfast_after_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, breakfast_after_meal_data_panel);
                }

                break;
            case R.id.drug_usage_lunch_before_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (lunch_before_meal_data_panel.getChildCount() > 0) {
                        lunch_before_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    lunch_before_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, lunch_before_meal_data_panel);
                }

                break;
            case R.id.drug_usage_lunch_with_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (lunch_with_meal_data_panel.getChildCount() > 0) {
                        lunch_with_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    lunch_with_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, lunch_with_meal_data_panel);
                }

                break;
            case R.id.drug_usage_lunch_after_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (lunch_after_meal_data_panel.getChildCount() > 0) {
                        lunch_after_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    lunch_after_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, lunch_after_meal_data_panel);
                }

                break;
            case R.id.drug_usage_dinner_before_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (dinner_before_meal_data_panel.getChildCount() > 0) {
                        dinner_before_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    dinner_before_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, dinner_before_meal_data_panel);
                }

                break;
            case R.id.drug_usage_dinner_with_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (dinner_with_meal_data_panel.getChildCount() > 0) {
                        dinner_with_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    dinner_with_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, dinner_with_meal_data_panel);
                }

                break;
            case R.id.drug_usage_dinner_after_meal_panel:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (dinner_after_meal_data_panel.getChildCount() > 0) {
                        dinner_after_meal_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    dinner_after_meal_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, dinner_after_meal_data_panel);
                }

                break;
            case R.id.drug_usage_every_4hours_group_name:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (every_4hours_data_panel.getChildCount() > 0) {
                        every_4hours_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    every_4hours_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, every_4hours_data_panel);
                }

                break;
            // The default branch serves the every-6-hours header, the only id onClick sends here
            // that no case above matches.
            default:
                if (clickedView.getTag().equals(FLAG_CLOSED)) {
                    if (every_6hours_data_panel.getChildCount() > 0) {
                        every_6hours_data_panel.setVisibility(View.VISIBLE);
                        clickedView.setTag(FLAG_OPENED);
                        isVisible = true;
                    } else {
                        toggleImage = false;
                    }
                } else {
                    every_6hours_data_panel.setVisibility(View.GONE);
                    clickedView.setTag(FLAG_CLOSED);
                }

                if (toggleImage) {
                    togglePanelDrugImage(isVisible, every_6hours_data_panel);
                }
                break;
        }
    }

    /**
     * Opens the time dialog for owners only, passing the tapped view's current text as the start
     * value and its view id. onTimeDialogTimeSet uses that id to map the chosen time to a field.
     * Taps by non-owners only log.
     */
    private void timeTextClicked(View clickedView) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "timeTextClicked");

        String time = ((TextView)clickedView).getText().toString();

        Logger.d(functionName + "time=" + time);

        if (isOwnerOfElder) {
            DsmnTimeDialog timeDialog = new DsmnTimeDialog();
            Bundle dialogArguments = new Bundle();

            dialogArguments.putInt("req_code", REQ_CODE_CHANGE_TIME);
            dialogArguments.putInt("resource_id", clickedView.getId());
            dialogArguments.putString("time_value", time);

            timeDialog.setArguments(dialogArguments);
            timeDialog.addListener(this);
            timeDialog.show(getSupportFragmentManager(), "DsmnTimeDialog");
        }
    }

    /**
     * Sends the opposite of the model's current enabled value for the tapped group: 0 becomes "1"
     * and any other value becomes "0". The value comes from drugUsage, not from the switch. Only
     * owners send, and the default branch is the every-6-hours switch.
     */
    private void clockSwitchClicked(View clickedView) {
        String fieldName;
        int fieldValue = 1;

        if (isOwnerOfElder) {
            switch (clickedView.getId()) {
                case R.id.drug_usage_before_sleep_group_clock:
                    fieldName = FIELD_BEFORE_SLEEP_ENABLED;

                    if (drugUsage.getBeforeSleepEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
                case R.id.drug_usage_breakfast_group_clock:
                    fieldName = FIELD_BREAKFAST_ENABLED;

                    if (drugUsage.getBreakfastEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
                case R.id.drug_usage_lunch_group_clock:
                    fieldName = FIELD_LUNCH_ENABLED;

                    if (drugUsage.getLunchEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
                case R.id.drug_usage_dinner_group_clock:
                    fieldName = FIELD_DINNER_ENABLED;

                    if (drugUsage.getDinnerEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
                case R.id.drug_usage_every_4hours_group_clock:
                    fieldName = FIELD_EVERY_4HOURS_ENABLED;

                    if (drugUsage.getEvery4HoursEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
                default:
                    fieldName = FIELD_EVERY_6HOURS_ENABLED;

                    if (drugUsage.getEvery6HoursEnabled() == 0) {
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }

                    break;
            }

            // Sent through updateDrugUsage, which drops the change while saving is true.
            updateDrugUsage(fieldName, (fieldValue == 1 ? "1" : "0"));
        }
    }

    /**
     * Handles results from the detail activity, and only RESULT_OK results are applied. The drug
     * id comes back under the contact_id extra. An edit reloads the drug from the database into
     * the existing model item and rebuilds its rows. An add appends the drug, recalculates the
     * counts and adds rows by the same placement rule as displayDrugUsage.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        if (requestCode == REQ_CODE_EDIT_DRUG) {
            // resultCode 는 상세화면에서 setResult (자료변화 상태)로 결정된다.

            if (resultCode == RESULT_OK) {
                Logger.d(functionName + "edit drug.");

                Bundle bundle = data.getExtras();
                DsmnDrug drug;
                String drugId;
                int profileChanged;

                drugId = bundle.getString("contact_id");
                // profile_changed is read only for the log line; the rebuilt rows reload their
                // image from the file in any case.
                profileChanged = bundle.getInt("profile_changed");

                Logger.d(functionName + "drug-id=" + drugId + ", drug-image-changed=" + profileChanged);

                try {
                    drug = DsmnDbDataAccess.getDrug(DsmnElderPillReminderActivity.this,
                            elder.getElderUserId(),
                            drugId);

                    // Only the matching item is changed and the loop stops there; if the id is not
                    // in the list, nothing is updated.
                    for (DsmnDrug item : drugUsage.getDrugList()) {
                        if (item.getDrugId().equals(drugId)) {
                            item.setDrugName(drug.getDrugName());
                            item.setDrugImagePath(drug.getDrugImagePath());
                            item.setTotalQuantity(drug.getTotalQuantity());
                            item.setTakeQuantity(drug.getTakeQuantity());
                            item.setTakeStartDate(drug.getTakeStartDate());
                            item.setTakeStartMeal(drug.getTakeStartMeal());
                            item.setDrugUnitId(drug.getDrugUnitId());
                            item.setMealUsage(drug.getMealUsage());
                            item.setBreakfast(drug.getBreakfast());
                            item.setLunch(drug.getLunch());
                            item.setDinner(drug.getDinner());
                            item.setBeforeSleep(drug.getBeforeSleep());
                            item.setEvery4Hours(drug.getEvery4Hours());
                            item.setEvery6Hours(drug.getEvery6Hours());

                            drugUsage.calculateDrugUsageSummary();

                            updateDrugUsageSummary();

                            updateDrug(item);

                            break;
                        }
                    }
                } catch (DsmnException e) {
                    Logger.e(functionName + "load updated contact data from database fail.", e);

                    String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                            e.getErrorCode());

                    DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
                }
            }
        } else if (requestCode == REQ_CODE_ADD_DRUG) {
            if (resultCode == RESULT_OK) {
                DsmnDrug drug;
                String drugId;

                Bundle bundle = data.getExtras();

                drugId = bundle.getString("contact_id");

                Logger.d(functionName + "drug-id=" + drugId);

                try {
                    drug = DsmnDbDataAccess.getDrug(DsmnElderPillReminderActivity.this,
                            elder.getElderUserId(),
                            drugId);

                    Logger.d(functionName + "drug-id=" + drug.getDrugId());
                    Logger.d(functionName + "drug-name=" + drug.getDrugName());
                    Logger.d(functionName + "drug-unit-id=" + drug.getDrugUnitId());

                    String language = Locale.getDefault().getLanguage().toUpperCase();
                    String unitName = "";
                    boolean unitFound = false;

                    Logger.d(functionName + "locale language=" + language);

                    // Same unit label rule as in processPushDrugAdded: device language first, then
                    // EN, plural for a take quantity above 1.
                    for (DsmnDrugUnit unitInfo : drugUnit.getUnitList()) {
                        if (unitInfo.getUnitId().equals(drug.getDrugUnitId())) {
                            for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                                if (unitName2.getLang().toUpperCase().equals(language)) {
                                    if (drug.getTakeQuantity() > 1) {
                                        unitName = unitName2.getPluralName();
                                    } else {
                                        unitName = unitName2.getSingleName();
                                    }

                                    unitFound = true;

                                    break;
                                }
                            }

                            if (!unitFound) {
                                for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                                    if (unitName2.getLang().toUpperCase().equals("EN")) {
                                        if (drug.getTakeQuantity() > 1) {
                                            unitName = unitName2.getPluralName();
                                        } else {
                                            unitName = unitName2.getSingleName();
                                        }

                                        unitFound = true;

                                        break;
                                    }
                                }
                            }

                            break;
                        }
                    }

                    Logger.d(functionName + "unit-name=" + unitName);

                    drugUsage.getDrugList().add(drug);

                    drugUsage.calculateDrugUsageSummary();

                    updateDrugUsageSummary();

                    int mealUsage;

                    // Placement: each meal flag picks its before, with or after panel by mealUsage
                    // 1, 2 or any other value, and the remaining flags add their own rows.
                    if (drug.getBreakfast() == 1) {
                        mealUsage = drug.getMealUsage();

                        if (mealUsage == 1) {
                            addDrugRow("breakfast-before", drug, breakfast_before_meal_data_panel, unitName);
                        } else if (mealUsage == 2) {
                            addDrugRow("breakfast-with", drug, breakfast_with_meal_data_panel, unitName);
                        } else {
                            addDrugRow("breakfast-after", drug, breakfast_after_meal_data_panel, unitName);
                        }
                    }

                    if (drug.getLunch() == 1) {
                        mealUsage = drug.getMealUsage();

                        if (mealUsage == 1) {
                            addDrugRow("lunch-before", drug, lunch_before_meal_data_panel, unitName);
                        } else if (mealUsage == 2) {
                            addDrugRow("lunch-with", drug, lunch_with_meal_data_panel, unitName);
                        } else {
                            addDrugRow("lunch-after", drug, lunch_after_meal_data_panel, unitName);
                        }
                    }

                    if (drug.getDinner() == 1) {
                        mealUsage = drug.getMealUsage();

                        if (mealUsage == 1) {
                            addDrugRow("dinner-before", drug, dinner_before_meal_data_panel, unitName);
                        } else if (mealUsage == 2) {
                            addDrugRow("dinner-with", drug, dinner_with_meal_data_panel, unitName);
                        } else {
                            addDrugRow("dinner-after", drug, dinner_after_meal_data_panel, unitName);
                        }
                    }

                    if (drug.getBeforeSleep() == 1) {
                        addDrugRow("before-sleep", drug, before_sleep_data_panel, unitName);
                    }

                    if (drug.getEvery4Hours() == 1) {
                        addDrugRow("every-4hours", drug, every_4hours_data_panel, unitName);
                    }

                    if (drug.getEvery6Hours() == 1) {
                        addDrugRow("every-6hours", drug, every_6hours_data_panel, unitName);
                    }
                } catch (DsmnException e) {
                    String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                            e.getErrorCode());

                    DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
                }
            }
        }
    }

    /**
     * Opens the detail activity in mode 1 with an empty drug id; a RESULT_OK result comes back to
     * onActivityResult under REQ_CODE_ADD_DRUG.
     */
    private void addDrug() {
        Intent intent = new Intent(this, DsmnElderPillReminderDetailActivity.class);

        intent.putExtra("elder_user_id", elder.getElderUserId());
        intent.putExtra("drug_id", "");
        intent.putExtra("mode", 1);

        startActivityForResult(intent, REQ_CODE_ADD_DRUG);
    }

    /**
     * Opens the detail activity in mode 2 for the given drug; a RESULT_OK result is handled under
     * REQ_CODE_EDIT_DRUG.
     */
    private void editDrug(String drugId) {
        Intent intent = new Intent(this, DsmnElderPillReminderDetailActivity.class);

        intent.putExtra("elder_user_id", elder.getElderUserId());
        intent.putExtra("drug_id", drugId);
        intent.putExtra("mode", 2);

        startActivityForResult(intent, REQ_CODE_EDIT_DRUG);
    }

    /**
     * Last link of the load chain: fills times, switches, reminder times and counts, then adds a
     * row for each drug in each scheduled slot and hides loading. Every view change is posted to
     * the main looper in order. The counts, the header values, each row's addView and finally the
     * loading switch run in that order, so the schedule becomes visible only after its rows are
     * queued.
     */
    private void displayDrugUsage() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "displayDrugUsage");

        String language;
        String unitName;

        boolean unitFound;

        Logger.d(functionName + "display drug usage.");

        // The Calendar is used only for minute arithmetic; the shown text comes from
        // DsmnUtility.formatDateAsShortTime.
        final Calendar cal = Calendar.getInstance(Locale.US);
        final Date breakfastTime = DsmnUtility.createDateFromTimeString(drugUsage.getBreakfastTime());
        final Date lunchTime = DsmnUtility.createDateFromTimeString(drugUsage.getLunchTime());
        final Date dinnerTime = DsmnUtility.createDateFromTimeString(drugUsage.getDinnerTime());

        // Counts are recalculated here because the list may come straight from the database or
        // from the service.
        drugUsage.calculateDrugUsageSummary();

        updateDrugUsageSummary();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // saving is raised while the switches are set, so onCheckedChanged ignores them.
                // It is then restored to its earlier value rather than cleared, so a request that
                // is already pending keeps its guard.
                boolean wasSaving = saving;

                saving = true;

                breakfast_group_time_text.setText(drugUsage.getBreakfastTime());
                breakfast_group_clock_switch.setChecked((drugUsage.getBreakfastEnabled() == 1));
                lunch_group_time_text.setText(drugUsage.getLunchTime());
                lunch_group_clock_switch.setChecked((drugUsage.getLunchEnabled() == 1));
                dinner_group_time_text.setText(drugUsage.getDinnerTime());
                dinner_group_clock_switch.setChecked((drugUsage.getDinnerEnabled() == 1));

                before_sleep_group_time_text.setText(drugUsage.getBeforeSleepTime());
                before_sleep_group_clock_switch.setChecked((drugUsage.getBeforeSleepEnabled() == 1));
                every_4hours_group_time_text.setText(drugUsage.getEvery4HoursTime());
                every_4hours_group_clock_switch.setChecked((drugUsage.getEvery4HoursEnabled() == 1));
                every_6hours_group_time_text.setText(drugUsage.getEvery6HoursTime());
                every_6hours_group_clock_switch.setChecked((drugUsage.getEvery6HoursEnabled() == 1));

                // For example, breakfast 07:30 gives 07:00, 07:35 and 08:00.
                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                breakfast_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                breakfast_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                breakfast_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                lunch_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                lunch_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                lunch_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                dinner_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                dinner_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                dinner_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                saving = wasSaving;
            }
        });

        int mealUsage;

        for (DsmnDrug drug : drugUsage.getDrugList()) {
            Logger.d(functionName + "drug-id=" + drug.getDrugId());
            Logger.d(functionName + "drug-name=" + drug.getDrugName());
            Logger.d(functionName + "drug-unit-id=" + drug.getDrugUnitId());

            // The language, label and found flag are reset for each drug, so one drug's unit label
            // cannot carry over to the next when its unit is not found.
            language = Locale.getDefault().getLanguage().toUpperCase();
            unitName = "";
            unitFound = false;

            Logger.d(functionName + "locale language=" + language);

            for (DsmnDrugUnit unitInfo : drugUnit.getUnitList()) {
                if (unitInfo.getUnitId().equals(drug.getDrugUnitId())) {
                    for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                        if (unitName2.getLang().toUpperCase().equals(language)) {
                            if (drug.getTakeQuantity() > 1) {
                                unitName = unitName2.getPluralName();
                            } else {
                                unitName = unitName2.getSingleName();
                            }

                            unitFound = true;

                            break;
                        }
                    }

                    if (!unitFound) {
                        for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                            if (unitName2.getLang().toUpperCase().equals("EN")) {
                                if (drug.getTakeQuantity() > 1) {
                                    unitName = unitName2.getPluralName();
                                } else {
                                    unitName = unitName2.getSingleName();
                                }

                                unitFound = true;

                                break;
                            }
                        }
                    }

                    break;
                }
            }

            Logger.d(functionName + "unit-name=" + unitName);

            // Same placement rule as in processPushDrugAdded, so a drug can get one row in several
            // panels.
            if (drug.getBreakfast() == 1) {
                mealUsage = drug.getMealUsage();

                if (mealUsage == 1) {
                    addDrugRow("breakfast-before", drug, breakfast_before_meal_data_panel, unitName);
                } else if (mealUsage == 2) {
                    addDrugRow("breakfast-with", drug, breakfast_with_meal_data_panel, unitName);
                } else {
                    addDrugRow("breakfast-after", drug, breakfast_after_meal_data_panel, unitName);
                }
            }

            if (drug.getLunch() == 1) {
                mealUsage = drug.getMealUsage();

                if (mealUsage == 1) {
                    addDrugRow("lunch-before", drug, lunch_before_meal_data_panel, unitName);
                } else if (mealUsage == 2) {
                    addDrugRow("lunch-with", drug, lunch_with_meal_data_panel, unitName);
                } else {
                    addDrugRow("lunch-after", drug, lunch_after_meal_data_panel, unitName);
                }
            }

            if (drug.getDinner() == 1) {
                mealUsage = drug.getMealUsage();

                if (mealUsage == 1) {
                    addDrugRow("dinner-before", drug, dinner_before_meal_data_panel, unitName);
                } else if (mealUsage == 2) {
                    addDrugRow("dinner-with", drug, dinner_with_meal_data_panel, unitName);
                } else {
                    addDrugRow("dinner-after", drug, dinner_after_meal_data_panel, unitName);
                }
            }

            if (drug.getBeforeSleep() == 1) {
                addDrugRow("before-sleep", drug, before_sleep_data_panel, unitName);
            }

            if (drug.getEvery4Hours() == 1) {
                addDrugRow("ever-4hours", drug, every_4hours_data_panel, unitName);
            }

            if (drug.getEvery6Hours() == 1) {
                addDrugRow("every-6hours", drug, every_6hours_data_panel, unitName);
            }
        }

        // Posted after every row's addView, so loading is hidden only once the rows are queued.
        displayLoading(false, false);
    }

    /**
     * Builds one row for a drug in one panel. The drug id becomes the view tag, which the click,
     * long-click, context-menu and removal code all read back. Name, quantity text and addView are
     * posted to the main looper, so the row appears after the updates queued before it.
     */
    private void addDrugRow(final String usageTimeSection, final DsmnDrug drug,
                            final ViewGroup parentView, final String unitName) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "addDrugRow");

        RequestCreator requestCreator;

        Logger.d(functionName + "[" + usageTimeSection + "] drug-id=" + drug.getDrugId());
        Logger.d(functionName + "[" + usageTimeSection + "] drug-name=" + drug.getDrugName());
        Logger.d(functionName + "[" + usageTimeSection + "] unit-name=" + unitName);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String elderLocalDrugImagePath;
        String quantityDisplay;
        String[] valueSplit;

        // Inflated with the panel as parent only for layout parameters; the row is attached by the
        // posted addView.
        final View view = vi.inflate(R.layout.row_drug, parentView, false);

        // Registering lets onCreateContextMenu build the one-item delete menu for this row.
        registerForContextMenu(view);

        view.setTag(drug.getDrugId());

        final ImageView drugImage = view.findViewById(R.id.row_drug_image);
        final TextView drugName = view.findViewById(R.id.row_drug_name_text);
        final TextView drugQuantity = view.findViewById(R.id.row_drug_take_quantity_text);

        // Quantity text: a whole value drops its decimal part, while other values keep
        // Float.toString's form. So 2.0 gives "2 " plus the unit, 1.5 gives "1.5 " plus the unit,
        // and 0.5 keeps "0.5" because its whole part is 0. A string that does not split into two
        // parts on the dot is used as it is.
        quantityDisplay = Float.toString(drug.getTakeQuantity());

        valueSplit = quantityDisplay.split("\\.");

        if (valueSplit.length == 2) {
            int intValue = Integer.parseInt(valueSplit[0]); // 복용량의 정수 부분
            int decValue = Integer.parseInt(valueSplit[1]);	// 복용량의 소수 부분


            if (intValue > 0) {
                if (decValue > 0) {
                    quantityDisplay += " " + unitName;
                } else {
                    quantityDisplay = Integer.toString(intValue) + " " + unitName;
                }
            } else {
                quantityDisplay += " " + unitName;
            }
        } else {
            quantityDisplay += " " + unitName;
        }

        // The image is read from the cached local file, named the same way downloadDrugImage
        // checks for it, sized to imageWidth and cut to a circle. NO_CACHE makes Picasso skip its
        // memory cache, so a file replaced under the same name is read again. Drugs without an
        // image path get the placeholder drawable.
        if (drug.getDrugImagePath().length() > 0) {
            elderLocalDrugImagePath = DsmnUtility.getLocalElderDrugDirPath(this, elder.getElderUserId()) +
                    File.separator + DsmnUtility.getFileNameNoExt(drug.getDrugImagePath());

            requestCreator = Picasso.get().load(new File(elderLocalDrugImagePath));
            requestCreator.resize(imageWidth,imageWidth).transform(new CircleTransformation(imageWidth / 2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(drugImage);
        } else {
            requestCreator = Picasso.get().load(R.drawable.ic_no_pill_768x768);
            requestCreator.resize(imageWidth,imageWidth).transform(new CircleTransformation(imageWidth / 2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(drugImage);
        }

        // A tap opens the edit screen for the drug id held in the row's tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDrug(v.getTag().toString());
            }

        });

        view.setVisibility(View.VISIBLE);

        // A long press opens the owner's delete dialog; returning true marks the press as handled.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteDrug(v.getTag().toString());

                return true;
            }
        });

        final String finalQuantityDisplay = quantityDisplay;

        new Handler(Looper.getMainLooper()).post(() -> {
            drugName.setText(drug.getDrugName());

            drugQuantity.setText(finalQuantityDisplay);

            parentView.addView(view);

            parentView.invalidate();
        });
    }

    /**
     * Rebuilds the rows of one changed drug: resolves its unit label, removes its old row from
     * each panel, then adds rows where its new flags place it. The old rows are found now, before
     * any new row exists, and their removals are posted ahead of the posted addView calls, so a
     * new row is never removed.
     */
    private void updateDrug(DsmnDrug updatedDrug) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "updateDrug");

        String language;
        String unitName;

        boolean unitFound;

        Logger.d(functionName + "drug-id=" + updatedDrug.getDrugId());
        Logger.d(functionName + "drug-name=" + updatedDrug.getDrugName());
        Logger.d(functionName + "drug-unit-id=" + updatedDrug.getDrugUnitId());
        Logger.d(functionName + "meal-usage=" + updatedDrug.getMealUsage());
        Logger.d(functionName + "breakfast=" + updatedDrug.getBreakfast());
        Logger.d(functionName + "lunch=" + updatedDrug.getLunch());
        Logger.d(functionName + "dinner=" + updatedDrug.getDinner());
        Logger.d(functionName + "before-sleep=" + updatedDrug.getBeforeSleep());
        Logger.d(functionName + "every-4hours=" + updatedDrug.getEvery4Hours());
        Logger.d(functionName + "every-6hours=" + updatedDrug.getEvery6Hours());

        language = Locale.getDefault().getLanguage().toUpperCase();
        unitName = "";
        unitFound = false;

        Logger.d(functionName + "locale language=" + language);

        // Same unit label rule as elsewhere: device language first, then EN, plural above a take
        // quantity of 1.
        for (DsmnDrugUnit unitInfo : drugUnit.getUnitList()) {
            if (unitInfo.getUnitId().equals(updatedDrug.getDrugUnitId())) {
                for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                    if (unitName2.getLang().toUpperCase().equals(language)) {
                        if (updatedDrug.getTakeQuantity() > 1) {
                            unitName = unitName2.getPluralName();
                        } else {
                            unitName = unitName2.getSingleName();
                        }

                        unitFound = true;

                        break;
                    }
                }

                if (!unitFound) {
                    for (DsmnDrugUnitName unitName2 : unitInfo.getUnitNameList()) {
                        if (unitName2.getLang().toUpperCase().equals("EN")) {
                            if (updatedDrug.getTakeQuantity() > 1) {
                                unitName = unitName2.getPluralName();
                            } else {
                                unitName = unitName2.getSingleName();
                            }

                            unitFound = true;

                            break;
                        }
                    }
                }

                break;
            }
        }

        Logger.d(functionName + "unit-name=" + unitName);

        // 기존 drug row 삭제

        Logger.d(functionName + "delete old drug rows.");

        int size;

        // Each panel is scanned for the first row tagged with the drug id. Its removal is posted,
        // so the panel is unchanged while the scans run.
        size = breakfast_before_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = breakfast_before_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        breakfast_before_meal_data_panel.removeView(drugRow_temp);
                        breakfast_before_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = breakfast_with_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = breakfast_with_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        breakfast_with_meal_data_panel.removeView(drugRow_temp);
                        breakfast_with_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = breakfast_after_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = breakfast_after_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        breakfast_after_meal_data_panel.removeView(drugRow_temp);
                        breakfast_after_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = lunch_before_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = lunch_before_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        lunch_before_meal_data_panel.removeView(drugRow_temp);
                        lunch_before_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = lunch_with_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = lunch_with_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        lunch_with_meal_data_panel.removeView(drugRow_temp);
                        lunch_with_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = lunch_after_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = lunch_after_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        lunch_after_meal_data_panel.removeView(drugRow_temp);
                        lunch_after_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = dinner_before_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = dinner_before_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dinner_before_meal_data_panel.removeView(drugRow_temp);
                        dinner_before_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = dinner_with_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = dinner_with_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dinner_with_meal_data_panel.removeView(drugRow_temp);
                        dinner_with_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = dinner_after_meal_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = dinner_after_meal_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dinner_after_meal_data_panel.removeView(drugRow_temp);
                        dinner_after_meal_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = before_sleep_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = before_sleep_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        before_sleep_data_panel.removeView(drugRow_temp);
                        before_sleep_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = every_4hours_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = every_4hours_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        every_4hours_data_panel.removeView(drugRow_temp);
                        every_4hours_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        size = every_6hours_data_panel.getChildCount();

        for(int index = 0; index < size; index++) {
            View drugRow_temp = every_6hours_data_panel.getChildAt(index);

            if (drugRow_temp.getTag() != null) {
                if (drugRow_temp.getTag().equals(updatedDrug.getDrugId())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        every_6hours_data_panel.removeView(drugRow_temp);
                        every_4hours_data_panel.invalidate();
                    });

                    break;
                }
            }
        }

        Logger.d(functionName + "add new drug row.");

        int mealUsage;

        // Rows are added with the same placement rule as on first display, so a drug whose
        // mealUsage changed from 1 to 3 moves from a before panel to the matching after panel.
        if (updatedDrug.getBreakfast() == 1) {
            mealUsage = updatedDrug.getMealUsage();

            if (mealUsage == 1) {
                addDrugRow("breakfast-before", updatedDrug, breakfast_before_meal_data_panel, unitName);
            } else if (mealUsage == 2) {
                addDrugRow("breakfast-with", updatedDrug, breakfast_with_meal_data_panel, unitName);
            } else {
                addDrugRow("breakfast-after", updatedDrug, breakfast_after_meal_data_panel, unitName);
            }
        }

        if (updatedDrug.getLunch() == 1) {
            mealUsage = updatedDrug.getMealUsage();

            if (mealUsage == 1) {
                addDrugRow("lunch-before", updatedDrug, lunch_before_meal_data_panel, unitName);
            } else if (mealUsage == 2) {
                addDrugRow("lunch-with", updatedDrug, lunch_with_meal_data_panel, unitName);
            } else {
                addDrugRow("lunch-after", updatedDrug, lunch_after_meal_data_panel, unitName);
            }
        }

        if (updatedDrug.getDinner() == 1) {
            mealUsage = updatedDrug.getMealUsage();

            if (mealUsage == 1) {
                addDrugRow("dinner-before", updatedDrug, dinner_before_meal_data_panel, unitName);
            } else if (mealUsage == 2) {
                addDrugRow("dinner-with", updatedDrug, dinner_with_meal_data_panel, unitName);
            } else {
                addDrugRow("dinner-after", updatedDrug, dinner_after_meal_data_panel, unitName);
            }
        }

        if (updatedDrug.getBeforeSleep() == 1) {
            addDrugRow("before-sleep", updatedDrug, before_sleep_data_panel, unitName);
        }

        if (updatedDrug.getEvery4Hours() == 1) {
            addDrugRow("every-4hours", updatedDrug, every_4hours_data_panel, unitName);
        }

        if (updatedDrug.getEvery6Hours() == 1) {
            addDrugRow("every-6hours", updatedDrug, every_6hours_data_panel, unitName);
        }
    }

    /**
     * Requests drug units with an empty user id and token type, using only the server host.
     * onGetDrugUnits stores the result and resumes the chain.
     */
    private void getDrugUnitFromService() {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "getDrugUnitFromService") +
                "get drug unit from service.");

        DsmnPreSettingsServiceDataAccess.getDrugUnits(new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_CONFIG_GET_DRUG_UNIT, "3.1.10", "", "",
                        server.getServiceServer()), this, this);
    }

    /**
     * Shared failure handler for the service calls that pass this activity as error callback:
     * usage load, image download, unit load and delete. It logs every detail, hides loading and
     * shows a dialog. Error DSMNI0001 with return code DSMN9026 shows the
     * error_elder_is_not_member_of_user text; other errors are mapped by DsmnResourcesUtility.
     */
    @Override
    public void onCallServiceFail(final int requestCode, final String errorCode, final String errorDesc, final String errorSource,
                                  final String errorTrace, final int httpStatusCode, final DsmnServiceError serviceError) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail");

        // The request code goes into every log line, so the failing call can be told apart.
        logPrefix += "[request-code=" + requestCode + "] ";

        Logger.e(logPrefix + "error-code=" + errorCode);
        Logger.e(logPrefix + "error-desc=" + errorDesc);
        Logger.e(logPrefix + "error-source=" + errorSource);
        Logger.e(logPrefix + "error-trace=" + errorTrace);
        Logger.e(logPrefix + "http-status-code=" + httpStatusCode);
        Logger.e(logPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        // drug usage 조회의 404 + DSMN1003 응답은 오류 대화상자를 표시하지 않는다

        boolean requestFailed = true;

        if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_USAGE) {
            if (httpStatusCode == 404 &&
                    serviceError != null &&
                    serviceError.getRetCode().equals("DSMN1003")) {
                requestFailed = false;
            }
        }

        if (requestFailed) {
            String errorDisplayMessage = "";

            if (errorCode.equals("DSMNI0001")) {
                if (serviceError != null &&
                        serviceError.getRetCode().equals("DSMN9026")) {
                    errorDisplayMessage = getString(R.string.error_elder_is_not_member_of_user);
                } else {
                    errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                            errorCode);
                }
            } else {
                errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                        errorCode);
            }

            displayLoading(false, false);

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, serviceError);
        } else {
            displayLoading(false, false);
        }
    }

    /**
     * Stores the fetched units in the database, keeps them in the field and continues to
     * getDrugUsageFromDb. The field is set only after a successful store; a store error hides
     * loading and shows a dialog.
     */
    @Override
    public void onGetDrugUnits(final int requestCode, DsmnPresettingDrugUnit drugUnit) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onGetDrugUnits");

        Logger.d(functionName + "total-drug-unit=" + drugUnit.getUnitList().size());
        Logger.d(functionName + "default-unit-id=" + drugUnit.getDefaultUnitId());

        try {
            DsmnDbDataAccess.addDrugUnit(this, drugUnit);

            this.drugUnit = drugUnit;

            getDrugUsageFromDb();
        } catch (DsmnException e) {
            displayLoading(false, false);

            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                    e.getErrorCode());

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
        }
    }

    /**
     * Stores the service's usage for the elder, replaces the whole model with it, refreshes the
     * counts and continues to image downloading. A store error shows a dialog.
     */
    @Override
    public void onGetDrugUsage(final int requestCode, DsmnElderDrugUsage elderDrugUsage) {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onGetDrugUsage") +
                "total drug=" + elderDrugUsage.getDrugUsage().getDrugList().size());

        try {
            DsmnDbDataAccess.addDrugUsage(this, elderDrugUsage);

            this.drugUsage = elderDrugUsage.getDrugUsage();

            drugUsage.calculateDrugUsageSummary();

            updateDrugUsageSummary();

            downloadDrugImage();
        } catch (DsmnException e) {
            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                    e.getErrorCode());

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
        }
    }

    /**
     * Marks the drug whose image arrived and calls downloadDrugImage again. That pass either
     * requests the next missing image or displays the schedule.
     */
    @Override
    public void onDownloadDrugImage(final int requestCode, final String elderUserId,
                                    final String drugId, final String downloadedDrugImagePath) {

        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onDownloadDrugImage") +
                "drug-id=" + drugId + ", drug-image-path=" + downloadedDrugImagePath);

        int size = drugUsage.getDrugList().size();

        for (int index = 0; index < size; index++) {
            if (drugUsage.getDrugList().get(index).getDrugId().equals(drugId)) {
                drugUsage.getDrugList().get(index).setDownloadImage(true);

                break;
            }
        }

        downloadDrugImage();
    }

    /**
     * Applies a confirmed partial update. Enabled fields parse "1" or "0" into the model and set
     * the switch. Meal time fields also recompute their three reminder times, while before-sleep
     * and interval times change only their text. An unknown field name changes nothing after the
     * database write.
     */
    @Override
    public void onUpdateDrugUsage(final int requestCode, DsmnElderPartialUpdate partialUpdate) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onUpdateDrugUsage");

        Logger.d(functionName + "field-name=" + partialUpdate.getFieldname() + ", value=" +
                partialUpdate.getFieldvalue());

        try {
            // The database is written first; if that throws, the model and views keep their old
            // values and a dialog is shown.
            DsmnDbDataAccess.updateDrugUsage(DsmnElderPillReminderActivity.this, elder.getElderUserId(),
                    partialUpdate.getFieldname(), partialUpdate.getFieldvalue());

            if (partialUpdate.getFieldname().equals(FIELD_BREAKFAST_ENABLED)) {
                drugUsage.setBreakfastEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    breakfast_group_clock_switch.setChecked(true);
                } else {
                    breakfast_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_BREAKFAST_TIME)) {
                drugUsage.setBreakfastTime(partialUpdate.getFieldvalue());

                breakfast_group_time_text.setText(partialUpdate.getFieldvalue());

                // For example, a new breakfast time of 06:45 gives 06:15, 06:50 and 07:15.
                Calendar cal = Calendar.getInstance(Locale.US);
                Date breakfastTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                breakfast_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                breakfast_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(breakfastTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                breakfast_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
            } else if (partialUpdate.getFieldname().equals(FIELD_LUNCH_ENABLED)) {
                drugUsage.setLunchEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    lunch_group_clock_switch.setChecked(true);
                } else {
                    lunch_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_LUNCH_TIME)) {
                drugUsage.setLunchTime(partialUpdate.getFieldvalue());

                lunch_group_time_text.setText(partialUpdate.getFieldvalue());

                Calendar cal = Calendar.getInstance(Locale.US);
                Date lunchTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                lunch_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                lunch_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(lunchTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                lunch_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
            } else if (partialUpdate.getFieldname().equals(FIELD_DINNER_ENABLED)) {
                drugUsage.setDinnerEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    dinner_group_clock_switch.setChecked(true);
                } else {
                    dinner_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_DINNER_TIME)) {
                drugUsage.setDinnerTime(partialUpdate.getFieldvalue());

                dinner_group_time_text.setText(partialUpdate.getFieldvalue());

                Calendar cal = Calendar.getInstance(Locale.US);
                Date dinnerTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                dinner_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                dinner_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                cal.setTime(dinnerTime);

                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                dinner_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
            } else if (partialUpdate.getFieldname().equals(FIELD_BEFORE_SLEEP_ENABLED)) {
                drugUsage.setBeforeSleepEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    before_sleep_group_clock_switch.setChecked(true);
                } else {
                    before_sleep_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_BEFORE_SLEEP_TIME)) {
                drugUsage.setBeforeSleepTime(partialUpdate.getFieldvalue());

                before_sleep_group_time_text.setText(partialUpdate.getFieldvalue());
            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_4HOURS_ENABLED)) {
                drugUsage.setEvery4HoursEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    every_4hours_group_clock_switch.setChecked(true);
                } else {
                    every_4hours_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_4HOURS_TIME)) {
                drugUsage.setEvery4HoursTime(partialUpdate.getFieldvalue());

                every_4hours_group_time_text.setText(partialUpdate.getFieldvalue());
            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_6HOURS_ENABLED)) {
                drugUsage.setEvery6HoursEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                if (partialUpdate.getFieldvalue().equals("1")) {
                    every_6hours_group_clock_switch.setChecked(true);
                } else {
                    every_6hours_group_clock_switch.setChecked(false);
                }
            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_6HOURS_TIME)) {
                drugUsage.setEvery6HoursTime(partialUpdate.getFieldvalue());

                every_6hours_group_time_text.setText(partialUpdate.getFieldvalue());
            }
        } catch (DsmnException e) {
            Logger.e(functionName + "update drug usage to database fail", e);

            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                    e.getErrorCode());

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
        }
    }

    /**
     * Completes a delete confirmed by the service: removes the drug from the database, deletes its
     * cached image, removes it from the model, refreshes the counts and removes its rows.
     */
    @Override
    public void onDeleteDrug(final int requestCode, DsmnElderUploadDrugImage deleteResult) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onDeleteDrug");

        Logger.d(functionName + "drug-id=" + deleteResult.getDrugId());

        try {
            // The database row is deleted first; if that throws, the model, file and rows are left
            // untouched and a dialog is shown.
            DsmnDbDataAccess.deleteDrug(DsmnElderPillReminderActivity.this, elder.getElderUserId(),
                    deleteResult.getDrugId());

            int size = drugUsage.getDrugList().size();
            String drugImagePath = "";

            for (int index = 0; index < size; index++) {
                if (drugUsage.getDrugList().get(index).getDrugId().equals(deleteResult.getDrugId())) {
                    drugImagePath = drugUsage.getDrugList().get(index).getDrugImagePath();

                    break;
                }
            }

            // The local path joins the elder's drug directory with the stored image path's file
            // name without its extension, as in downloadDrugImage.
            if (drugImagePath.length() > 0) {
                String elderDrugLocalImagePath = DsmnUtility.getLocalElderDrugDirPath(this,
                        elder.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(drugImagePath);

                File file = new File(elderDrugLocalImagePath);

                if (file.exists()) {
                    file.delete();
                }
            }

            // The model item is removed only after its image path has been read above.
            for (int index = 0; index < size; index++) {
                if (drugUsage.getDrugList().get(index).getDrugId().equals(deleteResult.getDrugId())) {
                    drugUsage.getDrugList().remove(index);

                    break;
                }
            }

            drugUsage.calculateDrugUsageSummary();

            updateDrugUsageSummary();

            // Unlike the push path, rows are removed directly here. Each loop breaks right after
            // removeView, so the shifted children are never read with the old size.
            size = breakfast_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        breakfast_before_meal_data_panel.removeView(drugRow_temp);
                        breakfast_before_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = breakfast_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        breakfast_with_meal_data_panel.removeView(drugRow_temp);
                        breakfast_with_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = breakfast_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = breakfast_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        breakfast_after_meal_data_panel.removeView(drugRow_temp);
                        breakfast_after_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = lunch_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        lunch_before_meal_data_panel.removeView(drugRow_temp);
                        lunch_before_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = lunch_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        lunch_with_meal_data_panel.removeView(drugRow_temp);
                        lunch_with_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = lunch_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = lunch_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        lunch_after_meal_data_panel.removeView(drugRow_temp);
                        lunch_after_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = dinner_before_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_before_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        dinner_before_meal_data_panel.removeView(drugRow_temp);
                        dinner_before_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = dinner_with_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_with_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        dinner_with_meal_data_panel.removeView(drugRow_temp);
                        dinner_with_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = dinner_after_meal_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = dinner_after_meal_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        dinner_after_meal_data_panel.removeView(drugRow_temp);
                        dinner_after_meal_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = before_sleep_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = before_sleep_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        before_sleep_data_panel.removeView(drugRow_temp);
                        before_sleep_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = every_4hours_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = every_4hours_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        every_4hours_data_panel.removeView(drugRow_temp);
                        every_4hours_data_panel.invalidate();

                        break;
                    }
                }
            }

            size = every_6hours_data_panel.getChildCount();

            for (int index = 0; index < size; index++) {
                View drugRow_temp = every_6hours_data_panel.getChildAt(index);

                if (drugRow_temp.getTag() != null) {
                    if (drugRow_temp.getTag().equals(deleteResult.getDrugId())) {
                        every_6hours_data_panel.removeView(drugRow_temp);
                        every_4hours_data_panel.invalidate();

                        break;
                    }
                }
            }
        } catch (DsmnException e) {
            Logger.e(functionName + "delete drug from database fail", e);

            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this,
                    e.getErrorCode());

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorDisplayMessage, null);
        }
    }

    /**
     * Sends one field change to the service and allows only one at a time. While saving is true
     * the call is dropped, so a time picked while a switch update is pending is not sent. The
     * anonymous callbacks apply the result or roll the switches back, and each one lowers saving
     * when done.
     */
    private void updateDrugUsage(String fieldName, String fieldValue) {
        if (!saving) {
            saving = true;

            Logger.d(CLASSNAME, "updateDrugUsage", "update drug usage, field-name=" +
                    fieldName + ", field-value=" + fieldValue);

            // Unlike the other service calls, this request has its own anonymous error and result
            // callbacks rather than this activity.
            DsmnEldersServiceDataAccess.updateDrugUsage(new DsmnServiceRequest(this,
                    DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_UPDATE_DRUG_USAGE, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer()), new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(final int requestCode, final String errorCode,
                                                  final String errorDesc, final String errorSource,
                                                  final String errorTrace, final int httpStatusCode,
                                                  final DsmnServiceError serviceError) {

                        Logger.e(CLASSNAME, "updateDrugUsage", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "updateDrugUsage", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "updateDrugUsage", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "updateDrugUsage", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "updateDrugUsage", "http-status-code=" + httpStatusCode);
                        Logger.e(CLASSNAME, "updateDrugUsage", "server-error=" +
                                DsmnUtility.createServiceErrorLog(serviceError));

                        String errorDisplayMessage = "";

                        // Same message choice as onCallServiceFail: DSMNI0001 with return code
                        // DSMN9026 gets the elder-membership text.
                        if (errorCode.equals("DSMNI0001")) {
                            if (serviceError != null &&
                                    serviceError.getRetCode().equals("DSMN9026")) {
                                errorDisplayMessage = getString(R.string.error_elder_is_not_member_of_user);
                            } else {
                                errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderActivity.this,
                                        errorCode);
                            }
                        } else {
                            errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderActivity.this,
                                    errorCode);
                        }

                        // Lowering saving re-enables the owner's switches. The model was not
                        // changed, so drugUsage still holds the value from before the request.
                        // The switches are set back from it while saving still blocks
                        // onCheckedChanged.
                        displayLoading(false, false);

                        breakfast_group_clock_switch.setChecked((drugUsage.getBreakfastEnabled() == 1));
                        lunch_group_clock_switch.setChecked((drugUsage.getLunchEnabled() == 1));
                        dinner_group_clock_switch.setChecked((drugUsage.getDinnerEnabled() == 1));
                        before_sleep_group_clock_switch.setChecked((drugUsage.getBeforeSleepEnabled() == 1));
                        every_4hours_group_clock_switch.setChecked((drugUsage.getEvery4HoursEnabled() == 1));
                        every_6hours_group_clock_switch.setChecked((drugUsage.getEvery6HoursEnabled() == 1));

                        saving = false;

                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderActivity.this, errorDisplayMessage, serviceError);
                    }

                }, new DsmnDrugUpdateDrugUsageCallback() {
                    // On success the field is written to the database and applied to the model and
                    // views while saving is still true. The setChecked calls here therefore reach
                    // onCheckedChanged without sending a new request, and saving is lowered only
                    // afterwards.
                    @Override
                    public void onUpdateDrugUsage(int requestCode, DsmnElderPartialUpdate partialUpdate) {
                        Logger.d(CLASSNAME, "updateDrugUsage",
                                "field-name=" + partialUpdate.getFieldname() + ", value=" + partialUpdate.getFieldvalue());

                        try {
                            DsmnDbDataAccess.updateDrugUsage(DsmnElderPillReminderActivity.this, elder.getElderUserId(),
                                    partialUpdate.getFieldname(), partialUpdate.getFieldvalue());

                            // Enabled values come back as "1" or "0" strings; they are parsed into
                            // the model's int flags, and the switch follows the string.
                            if (partialUpdate.getFieldname().equals(FIELD_BREAKFAST_ENABLED)) {
                                drugUsage.setBreakfastEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    breakfast_group_clock_switch.setChecked(true);
                                } else {
                                    breakfast_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_BREAKFAST_TIME)) {
                                drugUsage.setBreakfastTime(partialUpdate.getFieldvalue());

                                breakfast_group_time_text.setText(partialUpdate.getFieldvalue());

                                Calendar cal = Calendar.getInstance(Locale.US);
                                Date breakfastTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                                cal.setTime(breakfastTime);

                                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                                breakfast_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(breakfastTime);

                                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                                breakfast_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(breakfastTime);

                                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                                breakfast_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
                            } else if (partialUpdate.getFieldname().equals(FIELD_LUNCH_ENABLED)) {
                                drugUsage.setLunchEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    lunch_group_clock_switch.setChecked(true);
                                } else {
                                    lunch_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_LUNCH_TIME)) {
                                drugUsage.setLunchTime(partialUpdate.getFieldvalue());

                                lunch_group_time_text.setText(partialUpdate.getFieldvalue());

                                // For example, lunch moved to 13:15 gives reminder times of 12:45,
                                // 13:20 and 13:45.
                                Calendar cal = Calendar.getInstance(Locale.US);
                                Date lunchTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                                cal.setTime(lunchTime);

                                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                                lunch_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(lunchTime);

                                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                                lunch_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(lunchTime);

                                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                                lunch_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
                            } else if (partialUpdate.getFieldname().equals(FIELD_DINNER_ENABLED)) {
                                drugUsage.setDinnerEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    dinner_group_clock_switch.setChecked(true);
                                } else {
                                    dinner_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_DINNER_TIME)) {
                                drugUsage.setDinnerTime(partialUpdate.getFieldvalue());

                                dinner_group_time_text.setText(partialUpdate.getFieldvalue());

                                // Each reminder time is computed from a fresh setTime(dinnerTime);
                                // for 18:00 they are 17:30, 18:05 and 18:30.
                                Calendar cal = Calendar.getInstance(Locale.US);
                                Date dinnerTime = DsmnUtility.createDateFromTimeString(partialUpdate.getFieldvalue());

                                cal.setTime(dinnerTime);

                                cal.add(Calendar.MINUTE, BEFORE_MEAL_MINUTE); // -30분

                                dinner_before_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(dinnerTime);

                                cal.add(Calendar.MINUTE, WITH_MEAL_MINUTE);	// +5분

                                dinner_with_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));

                                cal.setTime(dinnerTime);

                                cal.add(Calendar.MINUTE, AFTER_MEAL_MINUTE);	// + 30분

                                dinner_after_meal_time_text.setText(DsmnUtility.formatDateAsShortTime(cal.getTime()));
                            } else if (partialUpdate.getFieldname().equals(FIELD_BEFORE_SLEEP_ENABLED)) {
                                drugUsage.setBeforeSleepEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    before_sleep_group_clock_switch.setChecked(true);
                                } else {
                                    before_sleep_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_BEFORE_SLEEP_TIME)) {
                                // Before-sleep and interval times have no reminder times, so only
                                // their text changes.
                                drugUsage.setBeforeSleepTime(partialUpdate.getFieldvalue());

                                before_sleep_group_time_text.setText(partialUpdate.getFieldvalue());
                            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_4HOURS_ENABLED)) {
                                drugUsage.setEvery4HoursEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    every_4hours_group_clock_switch.setChecked(true);
                                } else {
                                    every_4hours_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_4HOURS_TIME)) {
                                drugUsage.setEvery4HoursTime(partialUpdate.getFieldvalue());

                                every_4hours_group_time_text.setText(partialUpdate.getFieldvalue());
                            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_6HOURS_ENABLED)) {
                                drugUsage.setEvery6HoursEnabled(Integer.parseInt(partialUpdate.getFieldvalue()));

                                if (partialUpdate.getFieldvalue().equals("1")) {
                                    every_6hours_group_clock_switch.setChecked(true);
                                } else {
                                    every_6hours_group_clock_switch.setChecked(false);
                                }
                            } else if (partialUpdate.getFieldname().equals(FIELD_EVERY_6HOURS_TIME)) {
                                drugUsage.setEvery6HoursTime(partialUpdate.getFieldvalue());

                                every_6hours_group_time_text.setText(partialUpdate.getFieldvalue());
                            }

                            // saving is lowered on both the success and database-error paths, so
                            // later switch and time changes are accepted again.
                            saving = false;
                        } catch (DsmnException e) {
                            saving = false;

                            Logger.e("updateDrugUsageupdate drug usage to database fail", e);

                            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderActivity.this,
                                    e.getErrorCode());

                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderActivity.this, errorDisplayMessage, null);
                        }
                    }
                }, elder.getElderUserId(), fieldName, fieldValue);
        }
    }

    /**
     * Asks the owner to confirm deleting a drug after a long press. The drug's name, or an empty
     * text if the id is not in the list, becomes the message. The id and name are kept in
     * deleteDrugId and deleteDrugName for deleteDrugFromService. Non-owners get no dialog.
     */
    private void deleteDrug(String selectedDrugId) {
        String drugName = "";
        TextView titleText;
        TextView messageText;
        TextView negativeButton;
        final AlertDialog dialog;

        if (isOwnerOfElder) {
            for (DsmnDrug drug : drugUsage.getDrugList()) {
                if (drug.getDrugId().equals(selectedDrugId)) {
                    drugName = drug.getDrugName();

                    break;
                }
            }

            deleteDrugId = selectedDrugId;
            deleteDrugName = drugName;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            // Custom two-button layout; the window is set to full width, centred, with a
            // transparent background so only the layout's own background shows.
            View dialogLayout = getLayoutInflater().inflate(R.layout.popup_ok_cancle, null);

            dialog = dialogBuilder.create();

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(dialogLayout, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();

            lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lpWindow.gravity = Gravity.CENTER;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            titleText = dialogLayout.findViewById(R.id.popup_ok_cancel_title_text);

            titleText.setText(getString(R.string.caption_confirm_delete_drug));

            messageText = dialogLayout.findViewById(R.id.popup_ok_cancel_messsage_text);

            messageText.setText(drugName);

            negativeButton = dialogLayout.findViewById(R.id.popup_ok_cancel_negative_button);

            negativeButton.setTextColor(Color.parseColor("#0000ff"));
            negativeButton.setText(getString(R.string.caption_cancel));

            // Cancel clears the pending id and name before dismissing.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDrugId = "";
                    deleteDrugName = "";

                    dialog.dismiss();
                }
            });

            TextView positiveButton = dialogLayout.findViewById(R.id.popup_ok_cancel_positive_button);

            positiveButton.setTextColor(Color.parseColor("#ff0000"));
            positiveButton.setText(getString(R.string.caption_delete));

            // Delete sends the request with the pending id; the result arrives in onDeleteDrug or
            // onCallServiceFail.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDrugFromService();

                    dialog.dismiss();
                }
            });

            dialogBuilder.setView(dialogLayout);

            dialog.show();
        }
    }

    /**
     * Builds a one-item menu for a drug row. The row's tag gives the drug id, whose name becomes
     * the menu header and the pending delete name; item id 0 is the delete entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int size;
        String selectedDrugId = v.getTag().toString();
        String drugName = "";

        size = drugUsage.getDrugList().size();

        for (int index = 0; index < size; index++) {
            if (drugUsage.getDrugList().get(index).getDrugId().equals(selectedDrugId)) {
                drugName = drugUsage.getDrugList().get(index).getDrugName();

                break;
            }
        }

        deleteDrugId = selectedDrugId;
        deleteDrugName = drugName;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        menu.setHeaderTitle(drugName);
        menu.add(0, 0, 0, getString(R.string.caption_delete));
    }

    /**
     * Item 0 opens a standard confirmation dialog titled with the pending drug's name. Yes sends
     * the delete with deleteDrugId, and no clears the pending id and name. The method returns true
     * for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case 0:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle(deleteDrugName)
                        .setMessage(R.string.caption_confirm_delete_drug)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDrugFromService();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDrugId = "";
                                deleteDrugName = "";
                            }
                        })
                        .create()
                        .show();
                break;
        }

        return true;
    }

    /**
     * Sends the delete for deleteDrugId, so the dialog or the context menu must set it first.
     * Success reaches onDeleteDrug and failure reaches onCallServiceFail.
     */
    private void deleteDrugFromService() {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "getDrugUnitFromService") +
                "get drug unit from service.");

        DsmnEldersServiceDataAccess.deleteDrug(new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_DELETE_DRUG, "3.1.10",
                user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()), this, this, elder.getElderUserId(), deleteDrugId);
    }

    /**
     * Turns the dialog's hour and minute into a zero-padded HH:mm string, so 7 and 5 give "07:05"
     * and 19 and 30 give "19:30". It then maps the originating view id to a time field and sends
     * it. reqCode is not checked, and any unknown id maps to the every-6-hours time.
     */
    @Override
    public void onTimeDialogTimeSet(int reqCode, int resourceId, int hour, int minute) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onTimeDialogTimeSet");

        String fieldName;
        String fieldTime;

        fieldTime = (hour < 10) ? "0" + Integer.toString(hour) : Integer.toString(hour);
        fieldTime += ":";
        fieldTime += (minute < 10) ? "0" + Integer.toString(minute) : Integer.toString(minute);

        Logger.d(functionName + "time=" + fieldTime);

        switch (resourceId) {
            case R.id.drug_usage_breakfast_group_time:
                fieldName = FIELD_BREAKFAST_TIME;
                break;
            case R.id.drug_usage_lunch_group_time:
                fieldName = FIELD_LUNCH_TIME;
                break;
            case R.id.drug_usage_dinner_group_time:
                fieldName = FIELD_DINNER_TIME;
                break;
            case R.id.drug_usage_before_sleep_group_time:
                fieldName = FIELD_BEFORE_SLEEP_TIME;
                break;
            case R.id.drug_usage_every_4hours_group_time:
                fieldName = FIELD_EVERY_4HOURS_TIME;
                break;
            default:
                fieldName = FIELD_EVERY_6HOURS_TIME;
                break;
        }

        updateDrugUsage(fieldName, fieldTime);
    }

    /**
     * Sends a switch change made by the owner: the switch id picks the field, and isChecked gives
     * "1" or "0". While saving is true the change is ignored, which keeps the programmatic
     * setChecked calls in the refresh and result paths from being sent back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String fieldName;
        int fieldValue;

        if (isOwnerOfElder) {
            if (!saving) {
                switch (buttonView.getId()) {
                    case R.id.drug_usage_breakfast_group_clock:
                        fieldName = FIELD_BREAKFAST_ENABLED;
                        break;
                    case R.id.drug_usage_lunch_group_clock:
                        fieldName = FIELD_LUNCH_ENABLED;
                        break;
                    case R.id.drug_usage_dinner_group_clock:
                        fieldName = FIELD_DINNER_ENABLED;
                        break;
                    case R.id.drug_usage_before_sleep_group_clock:
                        fieldName = FIELD_BEFORE_SLEEP_ENABLED;
                        break;
                    case R.id.drug_usage_every_4hours_group_clock:
                        fieldName = FIELD_EVERY_4HOURS_ENABLED;
                        break;
                    default:
                        fieldName = FIELD_EVERY_6HOURS_ENABLED;
                        break;
                }

                if (isChecked) {
                    fieldValue = 1;
                } else {
                    fieldValue = 0;
                }

                updateDrugUsage(fieldName, (fieldValue == 1 ? "1" : "0"));
            }
        }
    }

    private void togglePanelDrugImage(boolean visible, LinearLayout dataPanel) {
    }
}
