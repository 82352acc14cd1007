/*
 * Loads the elder, the current user and the server from the local database, fills the form, and
 * lets only the elder's owner edit and save it. Saving copies the fields into the elder's detail,
 * sends updateElderProfile, writes the returned elder to the database and, if a picture was
 * cropped since opening, uploads it before finishing. A new picture runs through the popup, a
 * gallery chooser, a resized file, DsmnCropImageActivity and a preview, and is only uploaded by
 * the next save. The map position comes back by EventBus from the map screen and waits in the
 * detail for the next save, and callbacks hand their UI work to uiHandler on the main thread.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.ElderPronounAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDetail;
import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.configurations.DsmnConfigurationsServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnElderPronoun;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderPronoun;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The elder's profile. The owner edits the fields that updateElderProfile sends, the picture
 * (popup, gallery, crop, upload), the map position and the pronoun; other users see it read-only.
 */
public class DsmnElderProfileActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnElderProfileActivity";
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * The gallery pick uses the popup code plus 1 and the crop the popup code plus 3, so all three
     * stay distinct.
     */
    private static final int REQ_CODE_PROFILE_IMAGE_POPUP = 2101;
    private static final int REQ_CODE_PICK_A_IMAGE_FROM_GALLERY = REQ_CODE_PROFILE_IMAGE_POPUP + 1;
    private static final int REQ_CODE_CROP_IMAGE = REQ_CODE_PROFILE_IMAGE_POPUP + 3;

    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    private String elderUserId = "";
    /**
     * Read from the database in onCreate; it enables the fields and pronoun spinner, shows the
     * save button, makes the picture open the popup, and is passed to the map screen.
     */
    private boolean isOwner = false;
    /**
     * Empty until a crop finishes; a non-empty path makes saveProfile upload the picture after the
     * profile update.
     */
    private String croppedImagePath = "";
    private final List<DbEntityDsmnElderPronoun> pronounList = new ArrayList<>();
    private ElderPronounAdapter pronounAdapter;
    /**
     * Bound to the main looper so service callbacks can post view updates, dialogs and finish.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageView profileImage;
    private EditText nameText, birthDateText, homePhoneText, addressText, medicationProblemText,
            medicationAllergyText, hospitalPhoneText, weightText, heightText, hnText;
    private RadioButton femaleRadio, maleRadio;
    private Spinner pronounSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_profile);
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called with the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        elderUserId = getIntent().getStringExtra(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(funcName + "elder-user-id=" + elderUserId);

        profileImage = findViewById(R.id.elder_profile_image);
        nameText = findViewById(R.id.elder_profile_name_edittext);
        femaleRadio = findViewById(R.id.elder_profile_sex_female_radiobutton);
        maleRadio = findViewById(R.id.elder_profile_sex_male_radiobutton);
        birthDateText = findViewById(R.id.elder_profile_birth_date_edittext);
        homePhoneText = findViewById(R.id.elder_profile_home_phone_edittext);
        addressText = findViewById(R.id.elder_profile_address_edittext);
        medicationProblemText = findViewById(R.id.elder_profile_medication_problem_edittext);
        medicationAllergyText = findViewById(R.id.elder_profile_medication_allergy_edittext);
        hospitalPhoneText = findViewById(R.id.elder_profile_hospital_phone_edittext);
        weightText = findViewById(R.id.elder_profile_weight_edittext);
        heightText = findViewById(R.id.elder_profile_height_edittext);
        hnText = findViewById(R.id.elder_profile_hn_edittext);
        pronounSpinner = findViewById(R.id.elder_profile_pronoun_spinner);
        Button mapButton = findViewById(R.id.elder_profile_map_button);
        Button saveButton = findViewById(R.id.elder_profile_save_button);

        pronounAdapter = new ElderPronounAdapter(this, pronounList);
        pronounSpinner.setAdapter(pronounAdapter);

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            elder = DsmnDbDataAccess.getElder(this, elderUserId).get(0);
            isOwner = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elderUserId, user.getUserId());
        } catch (DsmnException e) {
            Logger.e(funcName + "get data from database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_database_operation_fail), null);
            // Returning here skips the listeners, the EventBus registration and loadPronouns,
            // leaving only the error dialog on an unfilled form.
            return;
        }

        displayProfile();
        EditText[] fields = {nameText, birthDateText, homePhoneText, addressText, medicationProblemText,
                medicationAllergyText, hospitalPhoneText, weightText, heightText, hnText};
        for (EditText field : fields) {
            // Non-owners keep every field disabled, so the form is read-only.
            field.setEnabled(isOwner);
        }
        femaleRadio.setEnabled(isOwner);
        maleRadio.setEnabled(isOwner);
        pronounSpinner.setEnabled(isOwner);
        saveButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        if (isOwner) {
            profileImage.setOnClickListener(v -> {
                Intent intent = new Intent(this, DsmnProfileImagePopupActivity.class);
                // The popup is told not to offer deleting the photo.
                intent.putExtra("can_delete_photo", false);
                startActivityForResult(intent, REQ_CODE_PROFILE_IMAGE_POPUP);
            });
            saveButton.setOnClickListener(v -> saveProfile());
        }
        mapButton.setOnClickListener(v -> displayMap());

        EventBus.getDefault().register(this);
        // Pronouns load only after elder is read, because the selection compares against
        // elder.getPronounId().
        loadPronouns();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private DsmnServiceRequest createServiceRequest(int requestCode) {
        return new DsmnServiceRequest(this, requestCode, "3.1.10", user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
    }

    private DsmnServiceApiErrorCallback errorCallback(String funcName) {
        // The failure is logged on whichever thread the callback runs, and the dialog is posted to
        // the main thread.
        return (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serviceError) -> {
            Logger.logServiceCallFaile(CLASSNAME, funcName, errorCode, errorDesc, httpStatusCode, serviceError);
            uiHandler.post(() -> DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), null));
        };
    }

    private void displayProfile() {
        DsmnElderDetail detail = elder.getUserDetail();
        nameText.setText(detail.getName());
        // Sex is "f" or "m"; any other value leaves both radio buttons unchecked.
        femaleRadio.setChecked("f".equals(detail.getSex()));
        maleRadio.setChecked("m".equals(detail.getSex()));
        // A birth date is stored at midnight UTC, so it is shown in UTC, as on the user profile.
        Date birthDate = DsmnUtility.createDateFromUTCDateTimeString(detail.getBirthDate());
        // Formatting in UTC keeps a midnight-UTC date on the same calendar day in every device
        // time zone.
        SimpleDateFormat birthDateFormat = new SimpleDateFormat(getString(R.string.notification_date_format), Locale.getDefault());
        birthDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        birthDateText.setText(birthDate == null ? "" : birthDateFormat.format(birthDate));
        homePhoneText.setText(detail.getHomePhone());
        addressText.setText(detail.getAddress());
        medicationProblemText.setText(detail.getMedicationProblem());
        medicationAllergyText.setText(detail.getMedicationAllergy());
        hospitalPhoneText.setText(detail.getHospitalPhone());
        weightText.setText(String.valueOf(detail.getWeight()));
        heightText.setText(String.valueOf(detail.getHeight()));
        hnText.setText(detail.getHn());

        // The local copy is named by getFileNameNoExt of the server's image path, the same name
        // uploadProfileImage moves a new picture to.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);
        File imageFile = new File(DsmnUtility.getLocalElderDirPath(this, elderUserId) + File.separator
                + DsmnUtility.getFileNameNoExt(detail.getProfileImagePath()));
        // The picture is shown only when a path is set and the file exists; NO_CACHE stops Picasso
        // reusing a cached bitmap after the file under that name is replaced.
        if (detail.getProfileImagePath().length() > 0 && imageFile.exists()) {
            Picasso.get().load(imageFile).resize(imageSize, imageSize)
                    .transform(new CircleTransformation(imageSize / 2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.ic_no_profile_gray_768x768);
        }
    }

    /**
     * The pronouns of the device language are fetched, stored in dsmn_elder_pronoun and listed
     * from there, with the elder's own selected.
     */
    private void loadPronouns() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadPronouns");
        // The lowercase device language code, for example "en", keys both the request and the
        // database rows.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        DsmnConfigurationsServiceDataAccess.getElderlyPronounByLang(createServiceRequest(34201),
                errorCallback("loadPronouns"), (requestCode, data) -> {
                    try {
                        // The database is written and read inside the callback, before the UI
                        // post, so the list shown is what is stored for that language.
                        DbDaoDsmnElderPronoun.addPronounList(this, data.getPronounList(), lang);
                        List<DbEntityDsmnElderPronoun> list = DbDaoDsmnElderPronoun.getAllByLang(this, lang);
                        uiHandler.post(() -> {
                            pronounList.clear();
                            pronounList.addAll(list);
                            pronounAdapter.notifyDataSetChanged();
                            // The elder's own pronoun is selected; if none matches, the spinner
                            // keeps its default position.
                            for (int i = 0; i < pronounList.size(); i++) {
                                if (pronounList.get(i).getPronounId().equals(elder.getPronounId())) {
                                    pronounSpinner.setSelection(i);
                                }
                            }
                        });
                    } catch (DsmnException e) {
                        Logger.e(funcName + "store pronouns to database fail.", e);
                    }
                }, lang);
    }

    private void saveProfile() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "saveProfile");
        DsmnElderDetail detail = elder.getUserDetail();
        // Fields are written straight into the elder's detail object, so the in-memory elder
        // changes before the request succeeds.
        detail.setName(nameText.getText().toString().trim());
        detail.setSex(maleRadio.isChecked() ? "m" : "f");
        String birthDateStr = birthDateText.getText().toString().trim();
        Date birthDate = DsmnUtility.createDateFromString(getString(R.string.notification_date_format), birthDateStr);
        // An empty birth date is allowed and goes on as null; non-empty text that does not parse
        // in the display format stops the save.
        if (birthDate == null && !birthDateStr.isEmpty()) {
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.message_must_specific_birthdate), null);
            return;
        }
        detail.setBirthDate(DsmnUtility.formatDateTimeAsAppDate(birthDate));
        detail.setHomePhone(homePhoneText.getText().toString().trim());
        detail.setAddress(addressText.getText().toString().trim());
        detail.setMedicationProblem(medicationProblemText.getText().toString().trim());
        detail.setMedicationAllergy(medicationAllergyText.getText().toString().trim());
        detail.setHospitalPhone(hospitalPhoneText.getText().toString().trim());
        detail.setHn(hnText.getText().toString().trim());
        try {
            // Weight and height must both parse as floats; empty or non-numeric text shows an
            // alert and stops the save, with the earlier fields already copied into detail.
            detail.setWeight(Float.parseFloat(weightText.getText().toString().trim()));
            detail.setHeight(Float.parseFloat(heightText.getText().toString().trim()));
        } catch (NumberFormatException e) {
            DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_invalid_elder_weight_height), null);
            return;
        }
        // The pronoun is only changed once the list has loaded, so an early save keeps the elder's
        // current pronoun.
        if (pronounSpinner.getSelectedItemPosition() >= 0 && !pronounList.isEmpty()) {
            elder.setPronounId(pronounList.get(pronounSpinner.getSelectedItemPosition()).getPronounId());
        }

        DsmnEldersServiceDataAccess.updateElderProfile(createServiceRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPDATE_PROFILE), errorCallback("saveProfile"),
                (requestCode, updatedElder) -> {
                    try {
                        // The birth date is replaced with the server's returned value before the
                        // elder is written to the database.
                        detail.setBirthDate(updatedElder.getUserDetail().getBirthDate());
                        DsmnDbDataAccess.updateElderProfile(this, elder);
                        // Without a new picture the screen closes now; otherwise it closes after
                        // the picture upload succeeds.
                        if (croppedImagePath.isEmpty()) {
                            uiHandler.post(this::finish);
                        } else {
                            uploadProfileImage();
                        }
                    } catch (DsmnException e) {
                        Logger.e(funcName + "update elder profile to database fail.", e);
                        uiHandler.post(() -> DsmnResourcesUtility.displayErrorMessageDialog(this,
                                getString(R.string.error_database_operation_fail), null));
                    }
                }, elder);
    }

    private void uploadProfileImage() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadProfileImage");
        DsmnEldersServiceDataAccess.uploadElderProfileImage(createServiceRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_ELDER_PROFILE_IMAGE), errorCallback("uploadProfileImage"),
                (requestCode, res) -> {
                    try {
                        // The new server path is stored first, then the cropped file is moved to
                        // the local name displayProfile looks for under that path.
                        DsmnDbDataAccess.updateElderProfileImagePath(this, elderUserId, res.getProfileImagePath());
                        File destFile = new File(DsmnUtility.getLocalElderDirPath(this, elderUserId) + File.separator
                                + DsmnUtility.getFileNameNoExt(res.getProfileImagePath()));
                        // Any old file with that name is removed first so the cropped file can
                        // take its name.
                        destFile.delete();
                        new File(croppedImagePath).renameTo(destFile);
                        uiHandler.post(this::finish);
                    } catch (DsmnException e) {
                        Logger.e(funcName + "update elder profile image path to database fail.", e);
                        uiHandler.post(() -> DsmnResourcesUtility.displayErrorMessageDialog(this,
                                getString(R.string.error_database_operation_fail), null));
                    }
                }, elderUserId, croppedImagePath);
    }

    private void displayMap() {
        // The coordinate is stored as "lat,lng": "13.756331,100.501765" gives latitude 13.756331
        // and longitude 100.501765, while an empty string splits into one part and the map opens
        // with no position.
        String[] coordinate = elder.getUserDetail().getMapCoordinate().split(",");
        Intent intent = new Intent(this, DsmnElderMapsActivity.class);
        intent.putExtra("address", elder.getUserDetail().getAddress());
        intent.putExtra("country_code", elder.getUserDetail().getCountryCode());
        intent.putExtra("is_owner_flag", isOwner);
        if (coordinate.length == 2) {
            intent.putExtra("latitude", Double.parseDouble(coordinate[0].trim()));
            intent.putExtra("longitude", Double.parseDouble(coordinate[1].trim()));
        }
        startActivity(intent);
    }

    /**
     * The map screen posts the saved position; it is kept for the next save.
     */
    @Subscribe
    public void onEvent(final DsmnGoogleMapsPlaceDetail placeDetail) {
        // Locale.US keeps a dot as decimal separator so displayMap can split and parse it, and six
        // decimals round 13.7563309 to 13.756331; @Subscribe's default thread mode runs this on
        // the posting thread.
        elder.getUserDetail().setMapCoordinate(String.format(Locale.US, "%.6f,%.6f",
                placeDetail.getLatitude(), placeDetail.getLongitude()));
        // The country code is only replaced when the map screen supplies one.
        if (placeDetail.getCountryCode() != null && !placeDetail.getCountryCode().isEmpty()) {
            elder.getUserDetail().setCountryCode(placeDetail.getCountryCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        // The popup reports the chosen menu item's id as its result code.
        if (requestCode == REQ_CODE_PROFILE_IMAGE_POPUP && resultCode == R.id.profile_image_popup_menu_select_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.caption_complete_action_using)),
                    REQ_CODE_PICK_A_IMAGE_FROM_GALLERY);
        } else if (requestCode == REQ_CODE_PICK_A_IMAGE_FROM_GALLERY && resultCode == RESULT_OK) {
            // The picked image is written to a resized file, passing 1280 and 720, and that file
            // becomes the crop screen's source.
            File resizedFile = DsmnUtility.createResizedImageFile(this, true);
            File croppedFile = DsmnUtility.createCroppedImageFile(this, true);
            try {
                DsmnUtility.createResizedImageFromFile(this, data.getData(), resizedFile.getAbsolutePath(), 1280, 720);
                Intent cropIntent = new Intent(this, DsmnCropImageActivity.class);
                // The crop screen reads crop_mode but crops every mode to the same centred square.
                cropIntent.putExtra("crop_mode", 2);
                cropIntent.putExtra("source_filepath", Uri.fromFile(resizedFile));
                cropIntent.putExtra("target_filepath", Uri.fromFile(croppedFile));
                startActivityForResult(cropIntent, REQ_CODE_CROP_IMAGE);
            } catch (Exception e) {
                Logger.e(funcName + "resize image fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_create_file_for_upload_fail), null);
            }
        } else if (requestCode == REQ_CODE_CROP_IMAGE && resultCode == RESULT_OK) {
            // The path comes from createCroppedImageFile with false rather than the returned
            // save_uri, so it must name the same file the crop was written to.
            croppedImagePath = DsmnUtility.createCroppedImageFile(this, false).getPath();
            int imageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);
            // This only previews the crop; the upload waits for the next save.
            Picasso.get().load(new File(croppedImagePath)).resize(imageSize, imageSize)
                    .transform(new CircleTransformation(imageSize / 2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
        }
    }
}
