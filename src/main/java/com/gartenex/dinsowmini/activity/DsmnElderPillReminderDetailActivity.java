/*
 * Shows one drug from an elder's pill reminder so it can be viewed, created or edited, then saves
 * it through the elders service and copies it into the local database. onCreate loads the elder,
 * user, server and drug units from DsmnDbDataAccess and fills the form. mealCheckboxCheckedChanged
 * and everyHoursClicked keep the schedule either meal-based or interval-based. A new image goes
 * from the gallery or camera to cropImage, then to the crop screen, and ends up in drugImagePath.
 * saveDrug validates the form and calls addDrug or updateDrug; the callbacks store the drug
 * locally and then run uploadDrugImage, which, or whose onUploadDrugImage callback, finishes with
 * a result for the caller.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugAddDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUpdateDrugCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugUploadDrugImageCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity receives every outcome of the service calls it starts (failure, add, update, image
 * upload) and the date picked in the calendar dialog. saveDrug and uploadDrugImage pass this
 * activity as the listener arguments, so all results come back to the methods below.
 */
public class DsmnElderPillReminderDetailActivity extends AppCompatActivity implements
        DsmnServiceApiErrorCallback, DsmnDrugAddDrugCallback, DsmnDrugUploadDrugImageCallback, DsmnDrugUpdateDrugCallback,
        DsmnCalendarDialogListener {
    /**
     * Extras that onCreate reads: the elder's user id, the drug id (used only outside create
     * mode), and the mode. A mode of 1 means create; any other value loads a stored drug.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_DRUG_ID = "drug_id";
    public static final String BUNDLE_KEY_MODE = "mode";
    /**
     * Extras returned with RESULT_OK by uploadDrugImage and onUploadDrugImage. The profile-changed
     * value is 1 when a new image was uploaded and 0 otherwise. RESULT_KEY_DRUG_ID carries the
     * saved drug's id under the key string shown.
     */
    public static final String RESULT_KEY_MODE = "mode";
    public static final String RESULT_KEY_DRUG_ID = "contact_id";
    public static final String RESULT_KEY_PROFILE_CHANGED = "profile_changed";

    private static final String CLASSNAME = "DsmnElderPillReminderDetailActivity";
    /**
     * These request codes tell the results apart in onActivityResult. The calendar code is passed
     * to the dialog as its req_code argument.
     */
    private static final int REQ_CODE_PROFILE_IMAGE_POPUP = 2101;
    private static final int REQ_CODE_PICK_A_IMAGE_FROM_GALLERY = 2102;
    private static final int REQ_CODE_TAKE_A_PHOTO = 2103;
    private static final int REQ_CODE_CROP_IMAGE = 2104;
    private static final int REQ_CODE_POPUP_CALENDAR = 2105;

    private Bundle bundle = null;
    /**
     * The empty defaults are replaced in onCreate. Bundle.getString returns null for a missing
     * key, so an absent extra leaves null here rather than "".
     */
    private String elderUserId = "";
    private String drugId = "";
    /**
     * A mode of 1 creates a drug. saveDrug sends an update when the mode is 2, or in any mode once
     * drug has been set.
     */
    private int mode;
    /**
     * Cleared when onCreate catches a DsmnException. saveDrug then ignores taps, because the
     * elder, user, server or units may not have loaded.
     */
    private boolean canSave = true;
    /**
     * Local path of the last cropped image, set in onActivityResult. While it is empty, saving is
     * blocked in create mode and uploadDrugImage skips the upload and finishes at once.
     */
    private String drugImagePath = "";
    /**
     * Pixel size taken from the profile_image_normal_width dimension. Every Picasso load uses it
     * for both sides of the resize, and half of it as the circle radius.
     */
    private int imageWidth = 0;
    /**
     * Only the owner may edit. For anyone else onCreate hides the save icon and disables the
     * inputs, and the image, calendar and meal handlers return early.
     */
    private boolean isOwnerOfElder = false;
    /**
     * True only while onCreate copies a stored drug into the controls, so
     * mealCheckboxCheckedChanged and everyHoursClicked ignore those programmatic changes.
     */
    private boolean loadingData = false;

    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    /**
     * The stored drug being edited. In create mode it stays null until onAddDrug stores the
     * server's copy; from then on, saves in this screen go out as updates.
     */
    private DsmnDrug drug;
    /**
     * Units for the device language. The spinner lists them in the same order, so a spinner
     * position indexes straight into getUnitList.
     */
    private DsmnPresettingDrugUnit drugUnit;

    /**
     * Stops a second EventBus registration when onStart runs again after the activity was stopped.
     */
    private boolean isBusRegistered = false;
    private ImageView actionBarSaveImage = null;
    /**
     * Set when a validated save begins. It is cleared on service failure, on a database failure,
     * or just before finishing, so repeated taps on the save icon send no second request.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_pill_reminder_detail);
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // Assumes the intent carries extras; getExtras returns null when it has none.
        bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        drugId = bundle.getString(BUNDLE_KEY_DRUG_ID);

        // getInt returns 0 for a missing key, and 0 is treated like edit mode because only 1 means
        // create.
        mode = bundle.getInt(BUNDLE_KEY_MODE);
        Logger.d(funcName + "elder-user-id=" + elderUserId);
        Logger.d(funcName + "drug-id=" + drugId);
        Logger.d(funcName + "mode=" + mode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The save icon lives inside the toolbar layout and is wired only when an action bar
            // exists. Its click goes straight to saveDrug, which applies its own guards.
            actionBarSaveImage = toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveDrug();
                }
            });
        }

        (findViewById(android.R.id.content)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderPillReminderDetailActivity.this);
                return false;
            }
        });

        imageWidth = getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            // The device's country code and timezone offset select the stored server record. Its
            // service address is later used for every request this screen sends.
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);

            // Takes the first match, so at least one stored elder row with this id must exist.
            elder = DsmnDbDataAccess.getElder(this, elderUserId).get(0);
            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elder.getElderUserId(), user.getUserId());
            Logger.d(funcName + "is-elder-owner=" + isOwnerOfElder);

            // Non-owners get a read-only screen with no save icon.
            if (!isOwnerOfElder) {
                actionBarSaveImage.setVisibility(View.GONE);
                disableControls();
            }

            drugUnit = DsmnDbDataAccess.getDrugUnit(this, Locale.getDefault().getLanguage());
            Logger.d(funcName + "total drug unit=" + drugUnit.getUnitList().size());
            Logger.d(funcName + "default drug unit=" + drugUnit.getDefaultUnitId());

            // The spinner shows the single name of each unit's first name entry. unitIdx ends at
            // the last unit whose id equals the default, or 0 if none match. For units A, B, C
            // with default B, the selection is position 1. Edit mode may override it below.
            Spinner spinnerDrugUnit = findViewById(R.id.pill_detail_drug_unit);
            int total = drugUnit.getUnitList().size();
            List<String> unitList = new ArrayList<>();
            int unitIdx = 0;
            for (int x = 0; x < total; x++) {
                unitList.add(drugUnit.getUnitList().get(x).getUnitNameList().get(0).getSingleName());
                if (drugUnit.getUnitList().get(x).getUnitId().equals(drugUnit.getDefaultUnitId()))
                    unitIdx = x;
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDrugUnit.setAdapter(dataAdapter);
            spinnerDrugUnit.setSelection(unitIdx);

            // Tapping the image opens the image-source popup; tapping the date text opens the date
            // picker. Both methods return at once for non-owners.
            ImageView imageViewDrugImage = findViewById(R.id.pill_detail_drug_image);
            imageViewDrugImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayProfileImagePopupMenu();
                }
            });

            TextView textViewStartTakeDate = findViewById(R.id.pill_detail_start_take_date_text);
            textViewStartTakeDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayCalendarPopup();
                }
            });

            // All four meal checkboxes share one handler. It keeps the meal-usage and start-meal
            // radio buttons in step with whichever meals are checked.
            final CheckBox checkBoxBreakfast = findViewById(R.id.pill_detail_meal_breakfast);
            checkBoxBreakfast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mealCheckboxCheckedChanged(buttonView, isChecked);
                }
            });

            final CheckBox checkBoxLunch = findViewById(R.id.pill_detail_meal_lunch);
            checkBoxLunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mealCheckboxCheckedChanged(buttonView, isChecked);
                }
            });

            final CheckBox checkBoxDinner = findViewById(R.id.pill_detail_meal_dinner);
            checkBoxDinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mealCheckboxCheckedChanged(buttonView, isChecked);
                }
            });

            final CheckBox checkBoxBeforeSleep = findViewById(R.id.pill_detail_meal_before_sleep);
            checkBoxBeforeSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mealCheckboxCheckedChanged(buttonView, isChecked);
                }
            });

            // The interval buttons use click listeners, not checked-change listeners. The
            // setChecked calls in onCreate and mealCheckboxCheckedChanged therefore never reach
            // everyHoursClicked; only a user tap does.
            final RadioButton radioButtonEvery4Hours = findViewById(R.id.pill_detail_every_4hours);
            radioButtonEvery4Hours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    everyHoursClicked(v);
                }
            });

            final RadioButton radioButtonEvery6Hours = findViewById(R.id.pill_detail_every_6hours);
            radioButtonEvery6Hours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    everyHoursClicked(v);
                }
            });

            // Usage and start-meal buttons keep their layout state until the meal handler, or the
            // owner-only block at the end of edit mode, enables them.
            final RadioButton radioButtonUsageBeforeMeal = findViewById(R.id.pill_detail_usage_before_meal);
            final RadioButton radioButtonUsageWithMeal = findViewById(R.id.pill_detail_usage_with_meal);
            final RadioButton radioButtonUsageAfterMeal = findViewById(R.id.pill_detail_usage_after_meal);

            final RadioButton radioButtonTakeStartBreakfast = findViewById(R.id.pill_detail_start_meal_breakfast);
            final RadioButton radioButtonTakeStartLunch = findViewById(R.id.pill_detail_start_meal_lunch);
            final RadioButton radioButtonTakeStartDinner = findViewById(R.id.pill_detail_start_meal_dinner);
            final RadioButton radioButtonTakeStartBedtime = findViewById(R.id.pill_detail_start_meal_bedtime);

            // mode 1: create a new drug
            if (mode == 1) {
                // A new drug starts on today's date, formatted by
                // DsmnUtility.formatDateTimeAsAppDate, with the placeholder pill drawable as its
                // image.
                textViewStartTakeDate.setText(DsmnUtility.formatDateTimeAsAppDate(new Date()));
                Picasso.get().load(R.drawable.ic_no_pill_768x768).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(imageWidth, imageWidth).transform(new CircleTransformation(imageWidth / 2, 0)).
                        into(imageViewDrugImage);
            } else {
                // Set before any checkbox is restored, so the setChecked calls below don't run the
                // meal handler's rules. It is cleared only after every control has been filled.
                loadingData = true;

                // Loads the stored drug for this elder and drug id; every field read below comes
                // from it.
                drug = DsmnDbDataAccess.getDrug(this, elderUserId, drugId);
                Logger.d(funcName + "drug-id=" + drug.getDrugId());
                Logger.d(funcName + "drug-name=" + drug.getDrugName());
                Logger.d(funcName + "drug-image-path=" + drug.getDrugImagePath());
                Logger.d(funcName + "meal-usage=" + drug.getMealUsage());
                Logger.d(funcName + "breakfast=" + drug.getBreakfast());
                Logger.d(funcName + "lunch=" + drug.getLunch());
                Logger.d(funcName + "dinner=" + drug.getDinner());
                Logger.d(funcName + "before sleep=" + drug.getBeforeSleep());
                Logger.d(funcName + "every4hours=" + drug.getEvery4Hours());
                Logger.d(funcName + "every6hours=" + drug.getEvery6Hours());

                ((EditText) findViewById(R.id.pill_detail_drug_name)).setText(drug.getDrugName());
                ((EditText) findViewById(R.id.pill_detail_total_quantity)).setText(Float.toString(drug.getTotalQuantity()));
                ((EditText) findViewById(R.id.pill_detail_take_quantity)).setText(Float.toString(drug.getTakeQuantity()));

                // Selects the stored unit. If its id isn't in the list, the default selection made
                // above stays.
                for (int x = 0; x < total; x++) {
                    if (drugUnit.getUnitList().get(x).getUnitId().equals(drug.getDrugUnitId())) {
                        spinnerDrugUnit.setSelection(x);
                        break;
                    }
                }

                // Flags are ints where 1 means set. Any other value leaves the control untouched.
                if (drug.getBreakfast() == 1)
                    checkBoxBreakfast.setChecked(true);
                if (drug.getLunch() == 1)
                    checkBoxLunch.setChecked(true);
                if (drug.getDinner() == 1)
                    checkBoxDinner.setChecked(true);
                if (drug.getBeforeSleep() == 1)
                    checkBoxBeforeSleep.setChecked(true);
                if (drug.getEvery4Hours() == 1)
                    radioButtonEvery4Hours.setChecked(true);
                if (drug.getEvery6Hours() == 1)
                    radioButtonEvery6Hours.setChecked(true);

                // Meal-usage codes are 1 for before, 2 for with, and any other nonzero value for
                // after the meal; 0 leaves the group unchecked. saveDrug writes the same codes.
                if (drug.getMealUsage() != 0) {
                    if (drug.getMealUsage() == 1)
                        radioButtonUsageBeforeMeal.setChecked(true);
                    else if (drug.getMealUsage() == 2)
                        radioButtonUsageWithMeal.setChecked(true);
                    else
                        radioButtonUsageAfterMeal.setChecked(true);
                }

                // Shows only the first ten characters, the year-month-day length that
                // onCalendarDialogDateSet produces. The stored value must be at least ten
                // characters long.
                textViewStartTakeDate.setText(drug.getTakeStartDate().substring(0, 10));
                // Start-meal codes are 1 breakfast, 2 lunch, 3 dinner, and any other nonzero value
                // bedtime, matching the 1 to 4 that saveDrug writes.
                if (drug.getTakeStartMeal() != 0) {
                    if (drug.getTakeStartMeal() == 1)
                        radioButtonTakeStartBreakfast.setChecked(true);
                    else if (drug.getTakeStartMeal() == 2)
                        radioButtonTakeStartLunch.setChecked(true);
                    else if (drug.getTakeStartMeal() == 3)
                        radioButtonTakeStartDinner.setChecked(true);
                    else
                        radioButtonTakeStartBedtime.setChecked(true);
                }

                // The stored image lives in the elder's drug directory, under the stored path's
                // file name without extension. onUploadDrugImage moves new uploads to the same
                // name. NO_CACHE skips Picasso's memory cache, so a file replaced under that name
                // is read again.
                if (drug.getDrugImagePath().length() > 0) {
                    String drugImageFilepath = DsmnUtility.getLocalElderDrugDirPath(this, elderUserId) +
                            File.separator + DsmnUtility.getFileNameNoExt(drug.getDrugImagePath());
                    Picasso.get().load(new File(drugImageFilepath)).
                            resize(imageWidth, imageWidth).transform(new CircleTransformation(imageWidth / 2, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(imageViewDrugImage);
                } else
                    Picasso.get().load(R.drawable.ic_no_pill_768x768).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .resize(imageWidth, imageWidth).transform(new CircleTransformation(imageWidth / 2, 0)).
                            into(imageViewDrugImage);

                // Cleared before the enabling step below, which reads the restored checkbox state.
                loadingData = false;

                // The meal handler was skipped while loading, so the owner's enabling is done here
                // instead. The usage options are enabled when a usage code is stored, and each
                // start-meal option is enabled when its meal is checked.
                if (isOwnerOfElder) {
                    if (drug.getMealUsage() != 0) {
                        radioButtonUsageBeforeMeal.setEnabled(true);
                        radioButtonUsageWithMeal.setEnabled(true);
                        radioButtonUsageAfterMeal.setEnabled(true);
                    }

                    if (checkBoxBreakfast.isChecked())
                        radioButtonTakeStartBreakfast.setEnabled(true);

                    if (checkBoxLunch.isChecked())
                        radioButtonTakeStartLunch.setEnabled(true);

                    if (checkBoxDinner.isChecked())
                        radioButtonTakeStartDinner.setEnabled(true);

                    if (checkBoxBeforeSleep.isChecked())
                        radioButtonTakeStartBedtime.setEnabled(true);
                }
            }
        } catch (DsmnException e) {
            // A load failure shows the mapped error message and disables saving. The screen stays
            // open with whatever had been filled in so far.
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderDetailActivity.this, e.getErrorCode()),
                    null);
            canSave = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow counts as a cancel; the result is set before onBackPressed finishes the
        // activity.
        if (itemId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts until onDestroy, so push events still arrive while the activity is
        // stopped.
        if (!isBusRegistered) {
            EventBus.getDefault().register(this);
            isBusRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (isBusRegistered) {
            EventBus.getDefault().unregister(this);
            isBusRegistered = false;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Push pushEvent) {
        // A factory-reset push for this elder closes the screen. Pushes for other elders, and
        // other push types, are ignored.
        if (pushEvent instanceof PushRobotFactoryReset) {
            if (((PushRobotFactoryReset) pushEvent).getData().getElderUserId().equals(elderUserId))
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        switch (requestCode) {
            case REQ_CODE_PROFILE_IMAGE_POPUP:
                // The popup reports the chosen menu item's id as its result code.
                // profileImagePopupMenuResult switches on that id, and any other code does
                // nothing.
                profileImagePopupMenuResult(resultCode);
                break;

            case REQ_CODE_PICK_A_IMAGE_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery's content URI goes straight to cropImage for resizing and
                    // cropping.
                    Uri selectedImage = data.getData();
                    cropImage(selectedImage);
                }
                break;

            case REQ_CODE_TAKE_A_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the file passed as EXTRA_OUTPUT. That file is fetched
                    // again from DsmnUtility, here with false instead of the true used in
                    // takePhoto, and cropped from a file URI.
                    File f = DsmnUtility.createTakePhotoImageFile(this, false);
                    if (f != null) {
                        Uri selectedImage = Uri.fromFile(f);
                        cropImage(selectedImage);
                    } else {
                        Logger.e(funcName + "get take photo file fail.");
                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                getString(R.string.error_create_file_for_upload_fail), null);
                    }
                }
                break;

            case REQ_CODE_CROP_IMAGE:
                // Process the result data returned from DsmnCropImageActivity.
                if (resultCode == RESULT_OK) {
                    ImageView imageViewDrugImage = findViewById(R.id.pill_detail_drug_image);
                    // The crop screen returns its output under "save_uri" and it is shown at once.
                    // NO_CACHE stops an earlier crop at the same URI from being reused from
                    // memory.
                    Uri resultUri = data.getExtras().getParcelable("save_uri");
                    Logger.d(funcName + "cropped image uri=" + resultUri.toString());

                    Picasso.get().load(resultUri).resize(imageWidth, imageWidth).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .transform(new CircleTransformation(imageWidth / 2, 0)).centerInside().into(imageViewDrugImage);

                    // drugImagePath comes from DsmnUtility.createCroppedImageFile, not from
                    // save_uri. If that returns null, the path keeps its previous value and only
                    // an error is logged.
                    File f = DsmnUtility.createCroppedImageFile(this, false);
                    if (f != null) {
                        String croppedImagePath = f.getPath();
                        Logger.d(funcName + "cropped image path=" + croppedImagePath);
                        drugImagePath = croppedImagePath;
                    } else
                        Logger.e(funcName + "create cropped contact profile image file fail.");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs after a meal checkbox changes. It keeps the usage options live only while breakfast,
     * lunch or dinner is checked. It drops any interval once a meal is checked, and keeps the
     * chosen start meal pointing at a checked meal.
     */
    private void mealCheckboxCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Skipped while onCreate restores a stored drug, and for non-owners.
        if (loadingData)
            return;

        if (!isOwnerOfElder)
            return;

        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "mealCheckboxCheckedChanged");

        final CheckBox checkBoxBreakfast = findViewById(R.id.pill_detail_meal_breakfast);
        final CheckBox checkBoxLunch = findViewById(R.id.pill_detail_meal_lunch);
        final CheckBox checkBoxDinner = findViewById(R.id.pill_detail_meal_dinner);
        final CheckBox checkBoxBeforeSleep = findViewById(R.id.pill_detail_meal_before_sleep);
        final RadioButton radioButtonEvery4Hours = findViewById(R.id.pill_detail_every_4hours);
        final RadioButton radioButtonEvery6Hours = findViewById(R.id.pill_detail_every_6hours);
        final RadioButton radioButtonUsageBeforeMeal = findViewById(R.id.pill_detail_usage_before_meal);
        final RadioButton radioButtonUsageWithMeal = findViewById(R.id.pill_detail_usage_with_meal);
        final RadioButton radioButtonUsageAfterMeal = findViewById(R.id.pill_detail_usage_after_meal);
        final RadioButton radioButtonTakeStartBreakfast = findViewById(R.id.pill_detail_start_meal_breakfast);
        final RadioButton radioButtonTakeStartLunch = findViewById(R.id.pill_detail_start_meal_lunch);
        final RadioButton radioButtonTakeStartDinner = findViewById(R.id.pill_detail_start_meal_dinner);
        final RadioButton radioButtonTakeStartBedtime = findViewById(R.id.pill_detail_start_meal_bedtime);

        // This switch only logs which checkbox changed. The rules below read all four checkboxes
        // directly.
        switch (buttonView.getId()) {
            case R.id.pill_detail_meal_breakfast:
                Logger.d(funcName + "breakfast, checked=" + checked);
                break;

            case R.id.pill_detail_meal_lunch:
                Logger.d(funcName + "lunch, checked=" + checked);
                break;

            case R.id.pill_detail_meal_dinner:
                Logger.d(funcName + "dinner, checked=" + checked);
                break;

            default:
                Logger.d(funcName + "before sleep, checked=" + checked);
                break;
        }

        if (checked) {
            // Before-sleep alone is not a meal. With only it checked, the usage options are
            // disabled and cleared. Otherwise they are enabled, and "before meal" is chosen when
            // none is set.
            if (checkBoxBreakfast.isChecked() || checkBoxLunch.isChecked() || checkBoxDinner.isChecked()) {
                if (!radioButtonUsageBeforeMeal.isEnabled())
                    radioButtonUsageBeforeMeal.setEnabled(true);

                if (!radioButtonUsageWithMeal.isEnabled())
                    radioButtonUsageWithMeal.setEnabled(true);

                if (!radioButtonUsageAfterMeal.isEnabled())
                    radioButtonUsageAfterMeal.setEnabled(true);

                if (!radioButtonUsageBeforeMeal.isChecked() && !radioButtonUsageWithMeal.isChecked() && !radioButtonUsageAfterMeal.isChecked())
                    radioButtonUsageBeforeMeal.setChecked(true);
            } else {
                radioButtonUsageBeforeMeal.setEnabled(false);
                radioButtonUsageWithMeal.setEnabled(false);
                radioButtonUsageAfterMeal.setEnabled(false);

                RadioGroup radioGroupMealUsage = findViewById(R.id.pill_detail_meal_usage_group);
                radioGroupMealUsage.clearCheck();
            }

            // A meal schedule and an interval exclude each other, so checking any meal clears the
            // interval group.
            if (radioButtonEvery4Hours.isChecked() || radioButtonEvery6Hours.isChecked()) {
                RadioGroup radioGroupEveryHours = findViewById(R.id.pill_detail_custom_usage_group);
                radioGroupEveryHours.clearCheck();
            }

            // Each start-meal option is enabled only while its meal is checked.
            if (checkBoxBreakfast.isChecked())
                radioButtonTakeStartBreakfast.setEnabled(true);
            else
                radioButtonTakeStartBreakfast.setEnabled(false);

            if (checkBoxLunch.isChecked())
                radioButtonTakeStartLunch.setEnabled(true);
            else
                radioButtonTakeStartLunch.setEnabled(false);

            if (checkBoxDinner.isChecked())
                radioButtonTakeStartDinner.setEnabled(true);
            else
                radioButtonTakeStartDinner.setEnabled(false);

            if (checkBoxBeforeSleep.isChecked())
                radioButtonTakeStartBedtime.setEnabled(true);
            else
                radioButtonTakeStartBedtime.setEnabled(false);

            // When a start meal is chosen, checkedCount counts chosen options whose meal is still
            // checked. A count of 0 means the choice points at an unchecked meal. It then moves to
            // the first checked meal in breakfast, lunch, dinner, bedtime order. Example: start at
            // breakfast, then checking dinner gives a count of 1, and breakfast stays.
            if (radioButtonTakeStartBreakfast.isChecked() || radioButtonTakeStartLunch.isChecked() ||
                    radioButtonTakeStartDinner.isChecked() || radioButtonTakeStartBedtime.isChecked()) {
                int checkedCount = 0;
                if (checkBoxBreakfast.isChecked() && radioButtonTakeStartBreakfast.isChecked())
                    checkedCount++;

                if (checkBoxLunch.isChecked() && radioButtonTakeStartLunch.isChecked())
                    checkedCount++;

                if (checkBoxDinner.isChecked() && radioButtonTakeStartDinner.isChecked())
                    checkedCount++;

                if (checkBoxBeforeSleep.isChecked() && radioButtonTakeStartBedtime.isChecked())
                    checkedCount++;

                if (checkedCount == 0) {
                    if (checkBoxBreakfast.isChecked())
                        radioButtonTakeStartBreakfast.setChecked(true);
                    else if (checkBoxLunch.isChecked())
                        radioButtonTakeStartLunch.setChecked(true);
                    else if (checkBoxDinner.isChecked())
                        radioButtonTakeStartDinner.setChecked(true);
                    else if (checkBoxBeforeSleep.isChecked())
                        radioButtonTakeStartBedtime.setChecked(true);
                }
            } else {
                // With no start chosen yet, the first checked meal in the same order becomes the
                // start. Checking only lunch on an empty form selects lunch.
                if (checkBoxBreakfast.isChecked())
                    radioButtonTakeStartBreakfast.setChecked(true);
                else if (checkBoxLunch.isChecked())
                    radioButtonTakeStartLunch.setChecked(true);
                else if (checkBoxDinner.isChecked())
                    radioButtonTakeStartDinner.setChecked(true);
                else if (checkBoxBeforeSleep.isChecked())
                    radioButtonTakeStartBedtime.setChecked(true);
            }
        } else {
            if (!checkBoxBreakfast.isChecked() && !checkBoxLunch.isChecked() && !checkBoxDinner.isChecked() && !checkBoxBeforeSleep.isChecked()) {
                // when every meal is unchecked, fall back to 'every 4 hours' unless an interval is already selected.
                RadioGroup radioGroupMealUsage = findViewById(R.id.pill_detail_meal_usage_group);
                // With every meal unchecked, the usage and start-meal groups are cleared and
                // disabled, since neither applies to an interval schedule.
                radioGroupMealUsage.clearCheck();

                radioButtonUsageBeforeMeal.setEnabled(false);
                radioButtonUsageWithMeal.setEnabled(false);
                radioButtonUsageAfterMeal.setEnabled(false);

                RadioGroup radioGroupTakeStartMeal = findViewById(R.id.pill_detail_start_meal_group);
                radioGroupTakeStartMeal.clearCheck();

                radioButtonTakeStartBreakfast.setEnabled(false);
                radioButtonTakeStartLunch.setEnabled(false);
                radioButtonTakeStartDinner.setEnabled(false);
                radioButtonTakeStartBedtime.setEnabled(false);

                // The fallback runs 500 ms later on the main looper and checks again before
                // acting. An interval chosen in the meantime therefore survives; everyHoursClicked
                // unchecks the meals after its button is already checked.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!radioButtonEvery4Hours.isChecked() && !radioButtonEvery6Hours.isChecked())
                            radioButtonEvery4Hours.setChecked(true);
                    }
                }, 500);
            } else {
                // Some meals remain checked, so the usage options follow the same rule as when a
                // meal is checked.
                if (checkBoxBreakfast.isChecked() || checkBoxLunch.isChecked() || checkBoxDinner.isChecked()) {
                    if (!radioButtonUsageBeforeMeal.isEnabled())
                        radioButtonUsageBeforeMeal.setEnabled(true);

                    if (!radioButtonUsageWithMeal.isEnabled())
                        radioButtonUsageWithMeal.setEnabled(true);

                    if (!radioButtonUsageAfterMeal.isEnabled())
                        radioButtonUsageAfterMeal.setEnabled(true);

                    if (!radioButtonUsageBeforeMeal.isChecked() && !radioButtonUsageWithMeal.isChecked() && !radioButtonUsageAfterMeal.isChecked())
                        radioButtonUsageBeforeMeal.setChecked(true);
                } else {
                    radioButtonUsageBeforeMeal.setEnabled(false);
                    radioButtonUsageWithMeal.setEnabled(false);
                    radioButtonUsageAfterMeal.setEnabled(false);

                    RadioGroup radioGroupMealUsage = findViewById(R.id.pill_detail_meal_usage_group);
                    radioGroupMealUsage.clearCheck();
                }

                // Only the meal just unchecked is handled: its start option is disabled. If it was
                // the start, the start moves to the next checked meal in the listed order. The
                // final else needs no test, because at least one meal is still checked. Unchecking
                // a breakfast start with only before-sleep left selects bedtime.
                switch (buttonView.getId()) {
                    case R.id.pill_detail_meal_breakfast:
                        if (radioButtonTakeStartBreakfast.isEnabled())
                            radioButtonTakeStartBreakfast.setEnabled(false);

                        if (radioButtonTakeStartBreakfast.isChecked()) {
                            if (checkBoxLunch.isChecked())
                                radioButtonTakeStartLunch.setChecked(true);
                            else if (checkBoxDinner.isChecked())
                                radioButtonTakeStartDinner.setChecked(true);
                            else
                                radioButtonTakeStartBedtime.setChecked(true);
                        }
                        break;

                    case R.id.pill_detail_meal_lunch:
                        if (radioButtonTakeStartLunch.isEnabled())
                            radioButtonTakeStartLunch.setEnabled(false);

                        if (radioButtonTakeStartLunch.isChecked()) {
                            if (checkBoxBreakfast.isChecked())
                                radioButtonTakeStartBreakfast.setChecked(true);
                            else if (checkBoxDinner.isChecked())
                                radioButtonTakeStartDinner.setChecked(true);
                            else
                                radioButtonTakeStartBedtime.setChecked(true);
                        }
                        break;

                    case R.id.pill_detail_meal_dinner:
                        if (radioButtonTakeStartDinner.isEnabled())
                            radioButtonTakeStartDinner.setEnabled(false);

                        if (radioButtonTakeStartDinner.isChecked()) {
                            if (checkBoxBreakfast.isChecked())
                                radioButtonTakeStartBreakfast.setChecked(true);
                            else if (checkBoxLunch.isChecked())
                                radioButtonTakeStartLunch.setChecked(true);
                            else
                                radioButtonTakeStartBedtime.setChecked(true);
                        }
                        break;

                    default:
                        if (radioButtonTakeStartBedtime.isEnabled())
                            radioButtonTakeStartBedtime.setEnabled(false);

                        if (radioButtonTakeStartBedtime.isChecked()) {
                            if (checkBoxBreakfast.isChecked())
                                radioButtonTakeStartBreakfast.setChecked(true);
                            else if (checkBoxLunch.isChecked())
                                radioButtonTakeStartLunch.setChecked(true);
                            else
                                radioButtonTakeStartDinner.setChecked(true);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs on a user click, so the tapped button is already checked. Picking an interval unchecks
     * all four meals and clears both meal groups. Each uncheck runs mealCheckboxCheckedChanged,
     * whose delayed fallback then finds the interval set.
     */
    private void everyHoursClicked(View v) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "mealCheckboxCheckedChanged");

        if (loadingData)
            return;

        final CheckBox checkBoxBreakfast = findViewById(R.id.pill_detail_meal_breakfast);
        final CheckBox checkBoxLunch = findViewById(R.id.pill_detail_meal_lunch);
        final CheckBox checkBoxDinner = findViewById(R.id.pill_detail_meal_dinner);
        final CheckBox checkBoxBeforeSleep = findViewById(R.id.pill_detail_meal_before_sleep);

        if (v.getId() == R.id.pill_detail_every_4hours)
            Logger.d(funcName + "every 4 hours, checked=" + ((RadioButton) v).isChecked());
        else
            Logger.d(funcName + "every 6 hours, checked=" + ((RadioButton) v).isChecked());

        if (((RadioButton) v).isChecked()) {
            checkBoxBreakfast.setChecked(false);
            checkBoxLunch.setChecked(false);
            checkBoxDinner.setChecked(false);
            checkBoxBeforeSleep.setChecked(false);

            RadioGroup radioGroupMealUsage = findViewById(R.id.pill_detail_meal_usage_group);
            radioGroupMealUsage.clearCheck();

            RadioGroup radioGroupTakeStartMeal = findViewById(R.id.pill_detail_start_meal_group);
            radioGroupTakeStartMeal.clearCheck();
        }
    }

    private void displayProfileImagePopupMenu() {
        // Only the owner may change the image. The popup is opened with can_delete_photo set to
        // false, and its choice returns through onActivityResult.
        if (!isOwnerOfElder)
            return;

        Intent intent = new Intent(this, DsmnProfileImagePopupActivity.class);
        intent.putExtra("can_delete_photo", false);
        startActivityForResult(intent, REQ_CODE_PROFILE_IMAGE_POPUP);
    }

    /**
     * The argument is the popup's result code, compared against menu item ids.
     */
    private void profileImagePopupMenuResult(int profileImagePopupMenuId) {
        switch (profileImagePopupMenuId) {
            case R.id.profile_image_popup_menu_select_photo:
                selectProfileImageFromGallery();
                break;

            case R.id.profile_image_popup_menu_take_photo:
                takePhoto();
                break;

            default:
                break;
        }
    }

    private void selectProfileImageFromGallery() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "selectProfileImageFromGallery");
        Logger.d(funcName + "select contact photo from gallery.");

        // Asks for any image through ACTION_GET_CONTENT inside a chooser. Any exception from
        // starting it is caught, logged and shown as an error dialog.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.caption_complete_action_using)), REQ_CODE_PICK_A_IMAGE_FROM_GALLERY);
        } catch (Exception e) {
            Logger.e(funcName + "cannot start gallery for select a image.");
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_cannot_select_image_from_gallery), null);
        }
    }

    private void takePhoto() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "takePhoto");
        Logger.d(funcName + "take a photo.");

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity confirms a camera app exists before any file is created for it.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = DsmnUtility.createTakePhotoImageFile(this, true);
            if (photoFile != null) {
                // Builds a FileProvider content URI for the photo file, using the authority
                // returned by DsmnUtility.getApplicationFileProvider. Each app that can handle the
                // capture intent gets read and write permission on it, because the camera writes
                // the image there through EXTRA_OUTPUT.
                Uri photoURI = FileProvider.getUriForFile(this,
                        DsmnUtility.getApplicationFileProvider("com.gartenex.dinsowmini"), photoFile);

                List<ResolveInfo> resInfoList =
                        getPackageManager().queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePhotoIntent, REQ_CODE_TAKE_A_PHOTO);
            } else
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                        getString(R.string.error_cannot_take_photo), null);
        } else {
            Logger.e(funcName + "resolve activity fail.");
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_cannot_take_photo), null);
        }
    }

    /**
     * Resizes, then crops. The picked image is shrunk into the resized file within the configured
     * bounds. DsmnCropImageActivity then crops it into the cropped-image file, and the result
     * returns under REQ_CODE_CROP_IMAGE.
     */
    private void cropImage(Uri selectedImage) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "cropImage");

        File f = DsmnUtility.createResizedImageFile(this, true);
        if (f != null) {
            String resizedFilepath = f.getAbsolutePath();
            Logger.d(funcName + "resized-image-path=" + resizedFilepath);

            // These defaults stay in effect when the config lookup throws DsmnException.
            int maxImageLandscapeWidth = 1280;
            int maxImageLandscapeHeight = 720;

            try {
                DsmnSystemConfig config = DsmnDbDataAccess.getSystemConfig(this, "DSMN_UPLOAD_IMAGE_DIMENSION").getConfigList().get(0);
                // The config value must have the form width, "x", height: "1280x720" splits into
                // 1280 and 720.
                String[] configValue = config.getConfigValue().split("x");
                maxImageLandscapeWidth = Integer.parseInt(configValue[0]);
                maxImageLandscapeHeight = Integer.parseInt(configValue[1]);
            } catch (DsmnException e) {
                // keep the default dimension.
            }

            Logger.d(funcName + "max-image-landscape-width=" + maxImageLandscapeWidth);
            Logger.d(funcName + "max-image-landscape-height=" + maxImageLandscapeHeight);
            try {
                DsmnUtility.createResizedImageFromFile(this, selectedImage, resizedFilepath, maxImageLandscapeWidth,
                        maxImageLandscapeHeight);

                File croppedImagePathFile = DsmnUtility.createCroppedImageFile(this, true);
                if (croppedImagePathFile != null) {
                    Intent intent = new Intent(this, DsmnCropImageActivity.class);
                    // crop_mode 2 is passed as given. The source is the resized file and the
                    // target is the cropped file that onActivityResult later records.
                    intent.putExtra("crop_mode", 2);
                    intent.putExtra("source_filepath", Uri.fromFile(f));
                    intent.putExtra("target_filepath", Uri.fromFile(croppedImagePathFile));
                    startActivityForResult(intent, REQ_CODE_CROP_IMAGE);
                } else {
                    Logger.e(funcName + "create cropped image file fail.");
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                            getString(R.string.error_create_file_for_upload_fail), null);
                }
            } catch (DsmnException e) {
                // Any resize failure shows the same "create file for upload" message as a missing
                // file.
                Logger.e(funcName + "create resized image fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                        getString(R.string.error_create_file_for_upload_fail), null);
            }
        } else
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_create_file_for_upload_fail), null);
    }

    private void disableControls() {
        // Read-only view for non-owners. The text fields get TYPE_NULL input, so no keyboard
        // editing, but their text stays selectable. The spinner, date text, checkboxes and the
        // radio buttons listed are disabled.
        final EditText editTextDrugName = findViewById(R.id.pill_detail_drug_name);
        final EditText editTextTotalQuantity = findViewById(R.id.pill_detail_total_quantity);
        final EditText editTextTakeQuantity = findViewById(R.id.pill_detail_take_quantity);
        final Spinner spinnerDrugUnit = findViewById(R.id.pill_detail_drug_unit);
        final TextView textViewStartTakeDate = findViewById(R.id.pill_detail_start_take_date_text);
        final CheckBox checkBoxBreakfast = findViewById(R.id.pill_detail_meal_breakfast);
        final CheckBox checkBoxLunch = findViewById(R.id.pill_detail_meal_lunch);
        final CheckBox checkBoxDinner = findViewById(R.id.pill_detail_meal_dinner);
        final CheckBox checkBoxBeforeSleep = findViewById(R.id.pill_detail_meal_before_sleep);
        final RadioButton radioButtonEvery4Hours = findViewById(R.id.pill_detail_every_4hours);
        final RadioButton radioButtonEvery6Hours = findViewById(R.id.pill_detail_every_6hours);
        final RadioButton radioButtonUsageBeforeMeal = findViewById(R.id.pill_detail_usage_before_meal);
        final RadioButton radioButtonUsageWithMeal = findViewById(R.id.pill_detail_usage_with_meal);
        final RadioButton radioButtonUsageAfterMeal = findViewById(R.id.pill_detail_usage_after_meal);
        final RadioButton radioButtonTakeStartBreakfast = findViewById(R.id.pill_detail_start_meal_breakfast);
        final RadioButton radioButtonTakeStartLunch = findViewById(R.id.pill_detail_start_meal_lunch);
        final RadioButton radioButtonTakeStartDinner = findViewById(R.id.pill_detail_start_meal_dinner);

        editTextDrugName.setInputType(InputType.TYPE_NULL);
        editTextDrugName.setTextIsSelectable(true);

        editTextTotalQuantity.setInputType(InputType.TYPE_NULL);
        editTextTotalQuantity.setTextIsSelectable(true);

        editTextTakeQuantity.setInputType(InputType.TYPE_NULL);
        editTextTakeQuantity.setTextIsSelectable(true);

        spinnerDrugUnit.setEnabled(false);
        textViewStartTakeDate.setEnabled(false);
        checkBoxBreakfast.setEnabled(false);
        checkBoxLunch.setEnabled(false);
        checkBoxDinner.setEnabled(false);
        checkBoxBeforeSleep.setEnabled(false);
        radioButtonEvery4Hours.setEnabled(false);
        radioButtonEvery6Hours.setEnabled(false);
        radioButtonUsageBeforeMeal.setEnabled(false);
        radioButtonUsageWithMeal.setEnabled(false);
        radioButtonUsageAfterMeal.setEnabled(false);
        radioButtonTakeStartBreakfast.setEnabled(false);
        radioButtonTakeStartLunch.setEnabled(false);
        radioButtonTakeStartDinner.setEnabled(false);
    }

    private void displayCalendarPopup() {
        // Only the owner may change the date. The dialog gets the current date text and the
        // request code, and this activity is registered so onCalendarDialogDateSet receives the
        // pick.
        if (!isOwnerOfElder)
            return;

        TextView textViewStartTakeDate = findViewById(R.id.pill_detail_start_take_date_text);

        DsmnCalendarDialog calendarDialog = new DsmnCalendarDialog();
        Bundle args = new Bundle();
        args.putInt("req_code", REQ_CODE_POPUP_CALENDAR);
        args.putString("date_value", textViewStartTakeDate.getText().toString());
        calendarDialog.setArguments(args);

        // Set dialog event listener
        calendarDialog.addListener(DsmnElderPillReminderDetailActivity.this);
        calendarDialog.show(getSupportFragmentManager(), "DsmnCalendarDialog");
    }

    private void saveDrug() {
        // Ignored while a save is in flight, or after onCreate failed to load.
        if (!saving && canSave) {
            float totalQuantity = 0.0f;
            float takeQuantity = 0.0f;

            String drugName = ((EditText) findViewById(R.id.pill_detail_drug_name)).getText().toString().trim();
            String tempDrugTotalQuantity = ((EditText) findViewById(R.id.pill_detail_total_quantity)).getText().toString().trim();
            String tempDrugTakeQuantity = ((EditText) findViewById(R.id.pill_detail_take_quantity)).getText().toString().trim();
            Spinner spinnerDrugUnit = findViewById(R.id.pill_detail_drug_unit);
            // The spinner position indexes drugUnit's list directly. This relies on the adapter
            // having been built in onCreate in the same order.
            String drugUnitId = drugUnit.getUnitList().get(spinnerDrugUnit.getSelectedItemPosition()).getUnitId();

            TextView textViewStartTakeDate = findViewById(R.id.pill_detail_start_take_date_text);
            CheckBox checkBoxBreakfast = findViewById(R.id.pill_detail_meal_breakfast);
            CheckBox checkBoxLunch = findViewById(R.id.pill_detail_meal_lunch);
            CheckBox checkBoxDinner = findViewById(R.id.pill_detail_meal_dinner);
            CheckBox checkBoxBeforeSleep = findViewById(R.id.pill_detail_meal_before_sleep);
            RadioButton radioButtonEvery4Hours = findViewById(R.id.pill_detail_every_4hours);
            RadioButton radioButtonEvery6Hours = findViewById(R.id.pill_detail_every_6hours);
            RadioButton radioButtonUsageBeforeMeal = findViewById(R.id.pill_detail_usage_before_meal);
            RadioButton radioButtonUsageWithMeal = findViewById(R.id.pill_detail_usage_with_meal);
            RadioButton radioButtonUsageAfterMeal = findViewById(R.id.pill_detail_usage_after_meal);
            RadioButton radioButtonTakeStartBreakfast = findViewById(R.id.pill_detail_start_meal_breakfast);
            RadioButton radioButtonTakeStartLunch = findViewById(R.id.pill_detail_start_meal_lunch);
            RadioButton radioButtonTakeStartDinner = findViewById(R.id.pill_detail_start_meal_dinner);

            // validate controls value.
            boolean validated = false;
            // Validation stops at the first failure and shows its message. Checks run in this
            // order: name, total text, take text, total above 0, take above 0, take not above
            // total, and, in create mode, a chosen image.
            if (drugName.length() > 0) {
                if (tempDrugTotalQuantity.length() > 0) {
                    if (tempDrugTakeQuantity.length() > 0) {
                        // A parse failure leaves takeQuantity at 0, and totalQuantity too when the
                        // total was the bad value. Total "abc" gives an invalid-total message;
                        // total "30" with take "x" gives an invalid-take message.
                        try {
                            totalQuantity = Float.parseFloat(tempDrugTotalQuantity);
                            takeQuantity = Float.parseFloat(tempDrugTakeQuantity);
                        } catch (NumberFormatException e) {
                            takeQuantity = 0.0f;
                        }

                        if (totalQuantity > 0.0f) {
                            if (takeQuantity > 0.0f) {
                                // Equal values pass: total 2 with take 2 is accepted, while total
                                // 2 with take 3 is rejected.
                                if (takeQuantity <= totalQuantity) {
                                    if (mode == 1 && drugImagePath.length() == 0)
                                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                                getString(R.string.message_invalid_drug_image), null);
                                    else
                                        validated = true;
                                } else
                                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                            getString(R.string.message_drug_total_quantity_must_greater_than_take_quantity), null);
                            } else
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                        getString(R.string.message_invalid_drug_take_quantity), null);
                        } else
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                    getString(R.string.message_invalid_drug_total_quantity), null);
                    } else
                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                                getString(R.string.message_invalid_drug_take_quantity), null);
                } else
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                            getString(R.string.message_invalid_drug_total_quantity), null);
            } else
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                        getString(R.string.message_invalid_drug_name), null);

            if (validated) {
                // Set before the request is sent. onCallServiceFail, a database failure, or the
                // finishing paths clear it.
                saving = true;

                // 32403: add drug, 32405: update drug
                int requestCode = DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_ADD_DRUG;
                // Sends an update in edit mode, or when an earlier add from this screen already
                // returned a drug and a later local step failed. A retry then updates that drug
                // instead of adding it again.
                if (mode == 2 || drug != null)
                    requestCode = DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_UPDATE_DRUG;

                // The request carries the user's current external id, token type and the stored
                // server's service address.
                DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, requestCode,
                        "3.1.10",
                        user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer());

                DsmnDrug newDrug = new DsmnDrug();

                // An update keeps the existing drug id so the service changes that drug.
                if (mode == 2 || drug != null)
                    newDrug.setDrugId(drug.getDrugId());

                newDrug.setDrugName(drugName);
                newDrug.setTotalQuantity(totalQuantity);
                newDrug.setTakeQuantity(takeQuantity);
                newDrug.setDrugUnitId(drugUnitId);

                // Any checked meal makes this a meal schedule: it sets meal flags, meal usage 1, 2
                // or 3 (after meal as fallback) and start meal 1 to 4 (bedtime as fallback).
                // Otherwise it is an interval schedule, with every 6 hours written whenever every
                // 4 hours isn't checked.
                if (checkBoxBreakfast.isChecked() || checkBoxLunch.isChecked() || checkBoxDinner.isChecked() || checkBoxBeforeSleep.isChecked()) {
                    if (checkBoxBreakfast.isChecked())
                        newDrug.setBreakfast(1);

                    if (checkBoxLunch.isChecked())
                        newDrug.setLunch(1);

                    if (checkBoxDinner.isChecked())
                        newDrug.setDinner(1);

                    if (checkBoxBeforeSleep.isChecked())
                        newDrug.setBeforeSleep(1);

                    if (radioButtonUsageBeforeMeal.isChecked())
                        newDrug.setMealUsage(1);
                    else if (radioButtonUsageWithMeal.isChecked())
                        newDrug.setMealUsage(2);
                    else
                        newDrug.setMealUsage(3);

                    if (radioButtonTakeStartBreakfast.isChecked())
                        newDrug.setTakeStartMeal(1);
                    else if (radioButtonTakeStartLunch.isChecked())
                        newDrug.setTakeStartMeal(2);
                    else if (radioButtonTakeStartDinner.isChecked())
                        newDrug.setTakeStartMeal(3);
                    else
                        newDrug.setTakeStartMeal(4);
                } else {
                    if (radioButtonEvery4Hours.isChecked())
                        newDrug.setEvery4Hours(1);
                    else
                        newDrug.setEvery6Hours(1);
                }

                // The start date is sent exactly as the field shows it: the calendar's text, or
                // the formatted date set for a new drug.
                newDrug.setTakeStartDate(textViewStartTakeDate.getText().toString());

                // The inverse of the update condition above: add only for a new drug that has not
                // been added yet.
                if (mode == 1 && drug == null)
                    DsmnEldersServiceDataAccess.addDrug(serviceRequest, this, this, elderUserId, newDrug);
                else
                    DsmnEldersServiceDataAccess.updateDrug(serviceRequest, this, this, elderUserId, newDrug);
            }
        }
    }

    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace,
                                  int httpStatusCode, DsmnServiceError detailError) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail");
        String logPrefix = funcName + "[request-code=" + requestCode + "] ";
        Logger.e(logPrefix + "error-code=" + errorCode);
        Logger.e(logPrefix + "error-desc=" + errorDesc);
        Logger.e(logPrefix + "error-source=" + errorSource);
        Logger.e(logPrefix + "error-trace=" + errorTrace);
        Logger.e(logPrefix + "http-status-code=" + httpStatusCode);
        Logger.e(logPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(detailError));

        String errorMessage;
        // DSMNI0001 is refined by the detail's return code. DSMN9016 shows the
        // duplicated-drug-name message and DSMN9026 the elder-not-member message. Every other case
        // uses getErrorDisplayMessage for the main error code.
        if (errorCode.equals("DSMNI0001")) {
            if (detailError != null && detailError.getRetCode().equals("DSMN9016"))
                errorMessage = getString(R.string.error_duplicated_drug_name);
            else if (detailError != null && detailError.getRetCode().equals("DSMN9026"))
                errorMessage = getString(R.string.error_elder_is_not_member_of_user);
            else
                errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderDetailActivity.this, errorCode);
        } else
            errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPillReminderDetailActivity.this, errorCode);

        // Cleared so the user can correct the form and save again.
        if (saving)
            saving = false;

        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this, errorMessage, detailError);
    }

    @Override
    public void onAddDrug(int requestCode, DsmnElderDrugUsage drugUsageResponse) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onAddDrug");
        // The response's first drug is the server's copy, including the new id. It becomes drug,
        // so the local save, the image upload and any retry all use that id.
        Logger.d(funcName + "drug-id=" + drugUsageResponse.getDrugUsage().getDrugList().get(0).getDrugId());
        Logger.d(funcName + "drug-name=" + drugUsageResponse.getDrugUsage().getDrugList().get(0).getDrugName());

        drug = drugUsageResponse.getDrugUsage().getDrugList().get(0);
        addDrugToDb();
    }

    @Override
    public void onUploadDrugImage(int requestCode, DsmnElderUploadDrugImage uploadDrugImageResponse) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onUploadDrugImage");
        Logger.d(funcName + "drug-image-path=" + uploadDrugImageResponse.getDrugImagePath());

        try {
            // The server's image path is saved on drug and in the database before the file is
            // moved, so onCreate later builds the same file name from it.
            drug.setDrugImagePath(uploadDrugImageResponse.getDrugImagePath());
            DsmnDbDataAccess.updateDrugImagePath(this, elderUserId, drug.getDrugId(), uploadDrugImageResponse.getDrugImagePath());

            // The cropped file is moved into the elder's drug directory under the server path's
            // name without extension, the name onCreate loads from. Any file already at that name
            // is deleted first.
            File sourceFile = new File(drugImagePath);
            String targetImagePath = DsmnUtility.getLocalElderDrugDirPath(this, elderUserId) + File.separator +
                    DsmnUtility.getFileNameNoExt(uploadDrugImageResponse.getDrugImagePath());
            Logger.d(funcName + "source path=" + sourceFile.getAbsolutePath());
            Logger.d(funcName + "target path=" + targetImagePath);

            File targetFile = new File(targetImagePath);
            if (targetFile.exists()) {
                Logger.d(funcName + "delete old target file.");
                targetFile.delete();
            }

            sourceFile.renameTo(targetFile);

            ImageView imageViewDrugImage = findViewById(R.id.pill_detail_drug_image);
            Picasso.get().load(new File(targetImagePath)).resize(imageWidth, imageWidth)
                    .transform(new CircleTransformation(imageWidth / 2, 0))
                    .into(imageViewDrugImage);

            saving = false;

            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY_MODE, mode);
            intent.putExtra(RESULT_KEY_DRUG_ID, drug.getDrugId());
            // Tells the caller a new image was uploaded.
            intent.putExtra(RESULT_KEY_PROFILE_CHANGED, 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (DsmnException e) {
            // On a database failure the screen stays open and saving is cleared. A retry goes out
            // as an update, because drug is already set.
            saving = false;
            Logger.e(funcName + "update contact profile image path to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    @Override
    public void onUpdateDrug(int requestCode, DsmnElderDrugUsage drugUsageResponse) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onUpdateDrug");

        // Copies the server's returned fields onto drug, keeping its local id and image path. drug
        // must already be set, either loaded in onCreate or stored by onAddDrug.
        drug.setDrugName(drugUsageResponse.getDrugUsage().getDrugList().get(0).getDrugName());
        drug.setTotalQuantity(drugUsageResponse.getDrugUsage().getDrugList().get(0).getTotalQuantity());
        drug.setTakeQuantity(drugUsageResponse.getDrugUsage().getDrugList().get(0).getTakeQuantity());
        drug.setDrugUnitId(drugUsageResponse.getDrugUsage().getDrugList().get(0).getDrugUnitId());
        drug.setTakeStartDate(drugUsageResponse.getDrugUsage().getDrugList().get(0).getTakeStartDate());
        drug.setTakeStartMeal(drugUsageResponse.getDrugUsage().getDrugList().get(0).getTakeStartMeal());
        drug.setMealUsage(drugUsageResponse.getDrugUsage().getDrugList().get(0).getMealUsage());
        drug.setBreakfast(drugUsageResponse.getDrugUsage().getDrugList().get(0).getBreakfast());
        drug.setLunch(drugUsageResponse.getDrugUsage().getDrugList().get(0).getLunch());
        drug.setDinner(drugUsageResponse.getDrugUsage().getDrugList().get(0).getDinner());
        drug.setBeforeSleep(drugUsageResponse.getDrugUsage().getDrugList().get(0).getBeforeSleep());
        drug.setEvery4Hours(drugUsageResponse.getDrugUsage().getDrugList().get(0).getEvery4Hours());
        drug.setEvery6Hours(drugUsageResponse.getDrugUsage().getDrugList().get(0).getEvery6Hours());

        Logger.d(funcName + "drug-id=" + drug.getDrugId());
        Logger.d(funcName + "drug-unit-id=" + drug.getDrugUnitId());

        try {
            // Stored with DsmnDbDataAccess.addDrug, the same call the add path uses, before any
            // image upload starts.
            DsmnDbDataAccess.addDrug(this, elderUserId, drug);
            uploadDrugImage();
        } catch (DsmnException e) {
            saving = false;
            Logger.e(funcName + "add drug to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * Saves the newly added drug locally, then continues to the image step. On failure it clears
     * saving and shows a database error.
     */
    private void addDrugToDb() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addDrugToDb");
        Logger.d(funcName + "add contact to database.");
        try {
            DsmnDbDataAccess.addDrug(this, elderUserId, drug);
            uploadDrugImage();
        } catch (DsmnException e) {
            saving = false;
            Logger.e(funcName + "add drug to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPillReminderDetailActivity.this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * With a new image, the upload starts and the screen finishes later in onUploadDrugImage.
     * Without one, the screen finishes here with profile-changed 0.
     */
    private void uploadDrugImage() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadDrugImage");
        Logger.d(funcName + drugImagePath);

        if (drugImagePath.length() > 0) {
            Logger.d(funcName + "upload drug image to service.");

            DsmnEldersServiceDataAccess.uploadDrugImage(new DsmnServiceRequest(this,
                    DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_UPLOAD_DRUG_IMAGE, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer()), this, this, elderUserId, drug.getDrugId(), drugImagePath);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY_MODE, mode);
            intent.putExtra(RESULT_KEY_DRUG_ID, drug.getDrugId());
            intent.putExtra(RESULT_KEY_PROFILE_CHANGED, 0);
            setResult(Activity.RESULT_OK, intent);
            saving = false;
            finish();
        }
    }

    @Override
    public void onCalendarDialogDateSet(int requestCode, int year, int month, int day) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCalendarDialogDateSet");
        Logger.d(funcName + "year=" + year);
        Logger.d(funcName + "month=" + month);
        Logger.d(funcName + "day=" + day);

        String yearStr = Integer.toString(year);
        String monthStr = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
        String dayStr = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
        final String date = yearStr + "-" + monthStr + "-" + dayStr;
        Logger.d(funcName + "date=" + date);

        final TextView textViewStartTakeDate = findViewById(R.id.pill_detail_start_take_date_text);
        // The text is set in a Runnable posted to the main looper's queue, not on the spot.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewStartTakeDate.setText(date);
            }
        });
    }
}
