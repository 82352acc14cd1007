/*
 * Registers a new elder for a robot: the user fills in a name, gender, birth date, address and map
 * coordinate, and can add a profile image. Choosing an image runs a chain of activity results: a
 * popup menu, then the gallery or camera, then a resize and crop step. The cropped file's path is
 * kept until after registration. Pressing register validates the form and calls the create-elder
 * service. On success the elder's local folders are made, the elder is saved to the database, the
 * owner privacy policy is accepted, the image is uploaded if one was chosen, and the main screen
 * replaces the task. Coordinates come back from the map screen as an EventBus event.
 */
package com.gartenex.dinsowmini.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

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
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderCreateElderCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.core.service.privacy.req.DsmnPrivacyUserAcceptanceReq;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacyAcceptance;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the shared error callback for the create-elder and image-upload requests, and as the
 * success callback for both. The privacy request uses its own lambdas.
 */
public class DsmnRegisterElderActivity extends AppCompatActivity
		implements DsmnServiceApiErrorCallback, DsmnElderCreateElderCallback, DsmnElderUploadProfileImageCallback {

	/**
	 * Extra key that must be present in the launching intent. It is read in onCreate and again
	 * from the kept bundle in registerElder.
	 */
	public static final String BUNDLE_KEY_ROBOT_SERIAL_NO = "robot_serial_no";

	/**
	 * Extra key for the policy version. It is sent with the privacy acceptance and stored in the
	 * local acceptance record.
	 */
	public static final String BUNDLE_KEY_OWNER_POLICY_VERSION = "owner_policy_version";

	private static final String CLASSNAME = "DsmnRegisterElderActivity";

	/**
	 * Request codes 2101 to 2104 are consecutive, and onActivityResult uses them to tell the steps
	 * of the image chain apart.
	 */
	private static final int REQ_CODE_PROFILE_IMAGE_POPUP = 2101;

	private static final int REQ_CODE_PICK_A_IMAGE_FROM_GALLERY = REQ_CODE_PROFILE_IMAGE_POPUP + 1;

	private static final int REQ_CODE_TAKE_A_PHOTO = REQ_CODE_PROFILE_IMAGE_POPUP + 2;

	private static final int REQ_CODE_CROP_IMAGE = REQ_CODE_PROFILE_IMAGE_POPUP + 3;

	private DsmnUser user;

	private DsmnServer server;

	private EditText birthDateEditText;

	/**
	 * The one pattern used both to write the picked date into the field and to parse it back in
	 * registerElder, so the two always agree.
	 */
	private String birthDateFormat;

	/**
	 * Main-thread handler used to write the picked date back into the birth date field.
	 */
	private Handler uiHandler;

	/**
	 * Set in onCreateElder before any later step runs. addElderToDb, the privacy acceptance and
	 * the image upload all read its elder user id.
	 */
	private DsmnElder registeredElder;

	/**
	 * An empty value means no cropped image exists, so uploadElderProfileImage skips the upload
	 * and goes straight to the main screen.
	 */
	private String elderProfileImagePath = "";

	/**
	 * Guards against registering the subscriber twice when onStart runs again.
	 */
	private boolean busRegistered = false;

	/**
	 * Filled only by onEvent from the map screen's place detail and sent with createElder. It
	 * stays empty if no place was picked.
	 */
	private String countryCode = "";

	private String robotSerialNo = "";

	private String ownerPolicyVersion = "";

	/**
	 * Kept from onCreate so registerElder can read the serial number again when it builds the
	 * request.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_elder);

		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

		uiHandler = new Handler(Looper.getMainLooper());

		birthDateFormat = getString(R.string.notification_date_format);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowTitleEnabled(false);
		}

		//initial Register Elder button event.
		Button registerButton = findViewById(R.id.register_elder_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				registerElder();
			}
		});

		View parentView = findViewById(android.R.id.content);
		// Hides the keyboard on any touch of the content area. Returning false leaves the touch to
		// be handled as usual.
		parentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnRegisterElderActivity.this);
				return false;
			}
		});

		//get robot serial no. parameter from previous activity.
		bundle = getIntent().getExtras();
		robotSerialNo = bundle.getString(BUNDLE_KEY_ROBOT_SERIAL_NO);
		ownerPolicyVersion = bundle.getString(BUNDLE_KEY_OWNER_POLICY_VERSION);
		Logger.d(funcName + "robot-serial-no.=" + robotSerialNo);
		Logger.d(funcName + "owner-policy-version=" + ownerPolicyVersion);

		//initial birth date edit text
		birthDateEditText = findViewById(R.id.register_elder_birthdate);
		// Birth date input is only filled by the date picker. Typing is blocked and the soft
		// keyboard is kept from showing on focus.
		birthDateEditText.setInputType(InputType.TYPE_NULL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			birthDateEditText.setShowSoftInputOnFocus(false);
		} else {
			birthDateEditText.setTextIsSelectable(true);
		}
		// The first tap gives the field focus and opens the picker from here. Later taps while it
		// still has focus only reach the click listener below, so both listeners are needed.
		birthDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Logger.d(CLASSNAME, "birthdate_focuschanged", "text focused=" + hasFocus);
				if (hasFocus) {
					DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnRegisterElderActivity.this);
					EditText editText = (EditText) view;
					showDatePickerDialog(editText, editText.getText().toString(), birthDateFormat);
				}
			}
		});
		birthDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText editText = (EditText) view;
				showDatePickerDialog(editText, editText.getText().toString(), birthDateFormat);
			}
		});

		//initial elder profile image event.
		ImageView profileImageView = findViewById(R.id.register_elder_profile_image);
		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//display edit profile image popup menu.
				displayProfileImagePopupMenu();
			}
		});

		//display default user profile image.
		int profileImageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);
		// Shows the gray placeholder as a circle sized to the profile image dimension. NO_CACHE
		// keeps it out of Picasso's memory cache.
		Picasso.get()
				.load(R.drawable.ic_no_profile_gray_768x768)
				.resize(profileImageSize, profileImageSize)
				.transform(new CircleTransformation(profileImageSize / 2, 0))
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(profileImageView);

		//initial elder map edit text event.
		EditText elderMapEditText = (EditText) findViewById(R.id.register_elder_map);
		// The map field cannot be focused or typed into, so a click opens the map screen. The
		// coordinate comes back through onEvent.
		elderMapEditText.setInputType(InputType.TYPE_NULL);
		elderMapEditText.setFocusable(false);
		elderMapEditText.setFocusableInTouchMode(false);
		elderMapEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapTextClicked();
			}
		});

		//initial server and user data from database.
		getDbData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			displayMain();
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		//register event bus.
		super.onStart();
		if (!busRegistered) {
			EventBus.getDefault().register(this);
			busRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		//unregister event bus.
		if (busRegistered) {
			EventBus.getDefault().unregister(this);
			busRegistered = false;
		}

		super.onDestroy();
	}

	/**
	 * Loads the server and user rows that every service request built here depends on. If either
	 * read throws, the register button is disabled, so registerElder cannot run with these fields
	 * unset.
	 */
	private void getDbData() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

		DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
		Logger.d(funcName + "country-code=" + countryInfo.getCountryCode());
		Logger.d(funcName + "timezone-offset=" + countryInfo.getTimezoneOffset());

		String step = null;
		try {
			step = "get server data";
			server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

			step = "get user data";
			user = DsmnDbDataAccess.getUser(this);
			Logger.d(funcName + "user-id=" + user.getUserId());
			Logger.d(funcName + "current-token-type=" + user.getUserDetail().getCurrentUserTokenType());
		} catch (DsmnException e) {
			Logger.e(funcName + "get data from database fail, step=" + step, e);

			//display error message.
			String errorMessage = getString(R.string.error_database_operation_fail);
			DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, null);

			//disable register button.
			Button registerButton = (Button) findViewById(R.id.register_elder_button);
			registerButton.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

		// The popup's result leads to the gallery or camera, each of those leads to cropImage, and
		// the crop result is shown and its file path kept. A cancelled step, where the result is
		// not RESULT_OK, ends the chain silently.
		if (requestCode == REQ_CODE_PROFILE_IMAGE_POPUP) {
			profileImagePopupMenuResult(resultCode);
		} else if (requestCode == REQ_CODE_PICK_A_IMAGE_FROM_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				cropImage(uri);
			}
		} else if (requestCode == REQ_CODE_TAKE_A_PHOTO) {
			if (resultCode == RESULT_OK) {
				// Gets the photo file the camera wrote to. It is called here with false, while
				// takePhoto calls it with true before launching the camera.
				File takenPhotoFile = DsmnUtility.createTakePhotoImageFile(this, false);
				if (takenPhotoFile != null) {
					Uri uri = Uri.fromFile(takenPhotoFile);

					cropImage(uri);
				} else {
					Logger.e(funcName + "get take photo file fail.");

					DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_create_file_for_upload_fail), null);
				}
			}
		} else if (requestCode == REQ_CODE_CROP_IMAGE) {
			if (resultCode == RESULT_OK) {
				int profileImageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);

				ImageView profileImageView = findViewById(R.id.register_elder_profile_image);

				Bundle bundle = data.getExtras();
				// The crop activity returns the saved image under the save_uri extra.
				Uri uri = bundle.getParcelable("save_uri");
				Logger.d(funcName + "cropped image uri=" + uri.toString());

				Picasso.get()
						.load(uri)
						.resize(profileImageSize, profileImageSize)
						.transform(new CircleTransformation(profileImageSize / 2, 0))
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.centerInside()
						.into(profileImageView);

				// The kept path comes from the cropped-file helper, not from the returned URI.
				// This path is what gets uploaded and later renamed into the elder's folder.
				File croppedFile = DsmnUtility.createCroppedImageFile(this, false);
				if (croppedFile != null) {
					String path = croppedFile.getPath();
					Logger.d(funcName + "cropped image path=" + path);

					elderProfileImagePath = path;
				} else {
					Logger.e(funcName + "create cropped elder profile image file fail.");
				}
			}
		}
	}

	private void displayProfileImagePopupMenu() {
		Intent intent = new Intent(this, DsmnProfileImagePopupActivity.class);
		// The popup is told not to offer a delete option.
		intent.putExtra("can_delete_photo", false);
		startActivityForResult(intent, REQ_CODE_PROFILE_IMAGE_POPUP);
	}

	/**
	 * The popup activity reports the chosen menu item id as its result code, so the result code is
	 * switched on directly. Any other value does nothing.
	 */
	private void profileImagePopupMenuResult(int menuItemId) {

		switch (menuItemId) {
			case R.id.profile_image_popup_menu_select_photo:
				selectProfileImageFromGallery();
				break;
			case R.id.profile_image_popup_menu_take_photo:
				takePhoto();
				break;
		}
	}

	private void selectProfileImageFromGallery() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "selectProfileImageFromGallery");
		Logger.d(funcName + "select contact photo from gallery.");

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			// Any exception from launching the chooser is caught and shown as an error dialog.
			startActivityForResult(Intent.createChooser(intent, getString(R.string.caption_complete_action_using)), REQ_CODE_PICK_A_IMAGE_FROM_GALLERY);
		} catch (Exception e) {
			Logger.e(funcName + "cannot start gallery for select a image.");

			DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_cannot_select_image_from_gallery), null);
		}
	}

	private void takePhoto() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "takePhoto");
		Logger.d(funcName + "take a photo.");

		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can handle the capture intent, an error dialog is shown instead of starting
		// it.
		if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = DsmnUtility.createTakePhotoImageFile(this, true);
			if (photoFile != null) {
				String fileProviderHost = DsmnUtility.getApplicationFileProvider("com.gartenex.dinsowmini");
				Uri photoUri = FileProvider.getUriForFile(this, fileProviderHost, photoFile);
				// Every activity that can handle the capture intent is granted read and write
				// access to the FileProvider URI, so whichever camera app is chosen can write the
				// photo.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(takePhotoIntent, REQ_CODE_TAKE_A_PHOTO);
			} else {
				DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_cannot_take_photo), null);
			}
		} else {
			Logger.e(funcName + "resolve activity fail.");

			DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_cannot_take_photo), null);
		}
	}

	private void cropImage(Uri sourceFileUri) {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "cropImage");

		//create resized file for resize image.
		File resizedFile = DsmnUtility.createResizedImageFile(this, true);
		if (resizedFile != null) {
			String resizedFilePath = resizedFile.getPath();
			Logger.d(funcName + "resized-image-path=" + resizedFilePath);

			// Default resize limits. They are used whenever the DSMN_UPLOAD_IMAGE_DIMENSION config
			// lookup throws a DsmnException.
			int maxImageLandscapeWidth = 1280;
			int maxImageLandscapeHeight = 720;
			try {
				DsmnSystemConfig systemConfig = DsmnDbDataAccess.getSystemConfig(this, "DSMN_UPLOAD_IMAGE_DIMENSION").getConfigList().get(0);

				//dimension is stored as "<width>x<height>".
				String dimension = systemConfig.getConfigValue();
				// For example, the value "1920x1080" splits into "1920" and "1080", which become
				// the width and height limits.
				String[] dimensionArray = dimension.split("x");

				maxImageLandscapeWidth = Integer.parseInt(dimensionArray[0]);
				maxImageLandscapeHeight = Integer.parseInt(dimensionArray[1]);
			} catch (DsmnException e) {
				//not found maximum image dimension, use default dimension.
			}

			Logger.d(funcName + "max-image-landscape-width=" + maxImageLandscapeWidth);
			Logger.d(funcName + "max-image-landscape-height=" + maxImageLandscapeHeight);

			try {
				// Scales the source into the resized file within the limits before cropping, so
				// the crop screen works on the smaller copy.
				DsmnUtility.createResizedImageFromFile(this, sourceFileUri, resizedFile.getAbsolutePath(), maxImageLandscapeWidth, maxImageLandscapeHeight);

				File croppedFile = DsmnUtility.createCroppedImageFile(this, true);
				if (croppedFile != null) {
					Intent cropIntent = new Intent(this, DsmnCropImageActivity.class);
					cropIntent.putExtra("crop_mode", 2);
					cropIntent.putExtra("source_filepath", Uri.fromFile(resizedFile));
					cropIntent.putExtra("target_filepath", Uri.fromFile(croppedFile));
					startActivityForResult(cropIntent, REQ_CODE_CROP_IMAGE);
				} else {
					Logger.e(funcName + "create cropped image file fail.");

					DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_create_file_for_upload_fail), null);
				}
			} catch (DsmnException e) {
				Logger.e(funcName + "create resized image fail.", e);

				DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_create_file_for_upload_fail), null);
			}
		} else {
			DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_create_file_for_upload_fail), null);
		}
	}

	/**
	 * The checks run in this order: birth date present and parsable, then name, address and map,
	 * then the converted date validated as yyyy-MM-dd. Only the first failure is shown. Name and
	 * address are trimmed, so input of only spaces counts as missing.
	 */
	private void registerElder() {
		//get entered field value.
		EditText elderNameEditText = (EditText) findViewById(R.id.register_elder_name);
		String elderName = elderNameEditText.getText().toString().trim();

		RadioButton femaleRadioButton = (RadioButton) findViewById(R.id.register_elder_gender_female);
		String elderGender;
		// A female selection gives "f". Anything else, including neither button checked, gives
		// "m".
		if (femaleRadioButton.isChecked()) {
			elderGender = "f";
		} else {
			elderGender = "m";
		}

		EditText elderAddressEditText = (EditText) findViewById(R.id.register_elder_address);
		String elderAddress = elderAddressEditText.getText().toString().trim();

		EditText elderMapEditText = (EditText) findViewById(R.id.register_elder_map);
		String elderMap = elderMapEditText.getText().toString().trim();

		String birthDate = "";
		boolean isCheckBirthDateCompleted = false;
		if (birthDateEditText.getText().toString().length() == 0) {
			DsmnResourcesUtility.displayErrorMessageDialog(
					DsmnRegisterElderActivity.this,
					getString(R.string.message_must_specific_birthdate),
					null);
		} else {
			DateFormat format = new SimpleDateFormat(birthDateFormat, Locale.getDefault());
			Date date;
			try {
				date = format.parse(birthDateEditText.getText().toString());

				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(date);

				int year = calendar.get(Calendar.YEAR);
				// Calendar months start at 0, hence the +1. For example, a parsed date with YEAR
				// 1950, MONTH 2 and DAY 7 becomes "1950-03-07".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				birthDate = String.format("%d-%02d-%02d", year, month, day);
				isCheckBirthDateCompleted = true;
			} catch (ParseException e) {
				DsmnResourcesUtility.displayErrorMessageDialog(
						DsmnRegisterElderActivity.this,
						getString(R.string.message_must_specific_birthdate),
						null);
			}
		}

		if (isCheckBirthDateCompleted) {
			if (elderName.length() > 0) {
				if (elderAddress.length() > 0) {
					if (elderMap.length() > 0) {
						if (birthDate.length() > 0 && !DsmnUtility.isValidDate("yyyy-MM-dd", birthDate)) {
							DsmnResourcesUtility.displayErrorMessageDialog(
									this,
									getString(R.string.message_invalid_birth_date_value),
									null);
						} else {
							//create service request.
							DsmnServiceRequest serviceRequest = new DsmnServiceRequest(
									this,
									DsmnServiceHelper.SVR_REQ_CODE_ELDER_CREATE_ELDER,
									"3.1.10",
									user.getCurrentExtUserId(),
									user.getUserDetail().getCurrentUserTokenType(),
									server.getServiceServer());

							// Disables the register button and starts the spinner, which blocks a
							// second submit. It stays on through the whole success chain and is
							// turned off only by a failure handler.
							displayLoading(true);

							//call service for create elder.
							DsmnEldersServiceDataAccess.createElder(
									serviceRequest,
									this,
									this,
									bundle.getString(BUNDLE_KEY_ROBOT_SERIAL_NO),
									elderName,
									elderGender,
									birthDate,
									elderAddress,
									elderMap,
									countryCode);
						}
					} else {
						DsmnResourcesUtility.displayErrorMessageDialog(
								this,
								getString(R.string.message_missing_elder_map),
								null);
					}
				} else {
					DsmnResourcesUtility.displayErrorMessageDialog(
							this,
							getString(R.string.message_missing_address),
							null);
				}
			} else {
				DsmnResourcesUtility.displayErrorMessageDialog(
						this,
						getString(R.string.message_missing_username_value),
						null);
			}
		}
	}

	/**
	 * Handles failures of the create-elder and image-upload requests. The special messages apply
	 * only when the error code is DSMNI0001 and the server's return code matches. Otherwise the
	 * generic message for the error code is shown. An upload failure leaves the elder already
	 * registered and saved locally.
	 */
	@Override
	public void onCallServiceFail(int requestCode,
								  String errorCode,
								  String errorDesc,
								  String errorSource,
								  String errorTrace,
								  int httpStatusCode,
								  DsmnServiceError serviceError) {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + "[request-code=" + requestCode + "] ";
		Logger.e(funcName + "error-code=" + errorCode);
		Logger.e(funcName + "error-desc=" + errorDesc);
		Logger.e(funcName + "error-source=" + errorSource);
		Logger.e(funcName + "error-trace=" + errorTrace);
		Logger.e(funcName + "http-status-code=" + httpStatusCode);
		Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

		displayLoading(false);

		String errorMessage;
		// DSMN9026 maps to the error_elder_is_not_member_of_user message and DSMN9019 to the
		// error_duplicated_elder_name message. Both need a non-null serviceError.
		if (errorCode.equals("DSMNI0001")) {
			if (serviceError != null && serviceError.getRetCode().equals("DSMN9026")) {
				errorMessage = getString(R.string.error_elder_is_not_member_of_user);
			} else if (serviceError != null && serviceError.getRetCode().equals("DSMN9019")) {
				errorMessage = getString(R.string.error_duplicated_elder_name);
			} else {
				errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
			}
		} else {
			errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
		}

		//display error message.
		DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, serviceError);
	}

	@Override
	public void onCreateElder(int requestCode, DsmnElder elder) {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreateElder");

		// Keeps the spinner showing through the database save, privacy acceptance and upload that
		// follow.
		displayLoading(true);

		Logger.d(funcName + "elder-user-id=" + elder.getElderUserId());

		// Makes the elder's local folders before the elder is saved. Each is created only if it
		// does not exist yet.
		String elderDirPath = DsmnUtility.getLocalElderDirPath(this, elder.getElderUserId());
		File elderDir = new File(elderDirPath);
		if (!elderDir.exists()) {
			elderDir.mkdir();
		}

		String elderContactDirPath = DsmnUtility.getLocalElderContactDirPath(this, elder.getElderUserId());
		File elderContactDir = new File(elderContactDirPath);
		if (!elderContactDir.exists()) {
			elderContactDir.mkdir();
		}

		String elderDrugDirPath = DsmnUtility.getLocalElderDrugDirPath(this, elder.getElderUserId());
		File elderDrugDir = new File(elderDrugDirPath);
		if (!elderDrugDir.exists()) {
			elderDrugDir.mkdir();
		}

		String elderReminderDirPath = DsmnUtility.getLocalElderTempUploadDirPath(this, elder.getElderUserId());
		File elderReminderDir = new File(elderReminderDirPath);
		if (!elderReminderDir.exists()) {
			elderReminderDir.mkdir();
		}

		String elderEmergencyDirPath = DsmnUtility.getLocalElderTempUploadDirPath(this, elder.getElderUserId());
		File elderEmergencyDir = new File(elderEmergencyDirPath);
		if (!elderEmergencyDir.exists()) {
			elderEmergencyDir.mkdir();
		}

		String elderGuessGameDirPath = DsmnUtility.getLocalElderGuessGameDirPath(this, elder.getElderUserId());
		File elderGuessGameDir = new File(elderGuessGameDirPath);
		if (!elderGuessGameDir.exists()) {
			elderGuessGameDir.mkdir();
		}

		String elderContentDirPath = DsmnUtility.getLocalElderContentDirPath(this, elder.getElderUserId());
		File elderContentDir = new File(elderContentDirPath);
		if (!elderContentDir.exists()) {
			elderContentDir.mkdir();
		}

		Logger.d(CLASSNAME, "onCreateElder", "elder-user-id: " + elder.getElderUserId() + ", name: " + elder.getUserDetail().getName() + ", ejb-pubsub-node: " + elder.getRobotEjabberd().getEjbPubSubNode());

		registeredElder = elder;

		// Continues the chain. Later steps run in a fixed order, each started from the previous
		// step's success.
		addElderToDb();
	}

	/**
	 * The database is updated first, then the cropped file is moved into the elder folder under
	 * the name the readers look for (getFileNameNoExt of the service's path). Any existing file there is deleted first, because
	 * File.renameTo can fail when the target exists.
	 */
	@Override
	public void onUploadElderProfileImage(int requestCode, DsmnElderUploadProfileImage res) {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onUploadElderProfileImage");
		Logger.d(funcName + "profile-image-path=" + res.getProfileImagePath());

		try {
			// If this update throws, the file is not moved and the main screen is not shown. Only
			// the database error dialog appears.
			DsmnDbDataAccess.updateElderProfileImagePath(this, registeredElder.getElderUserId(), res.getProfileImagePath());

			File sourceFile = new File(elderProfileImagePath);
			String destPath = DsmnUtility.getLocalElderDirPath(this, registeredElder.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(res.getProfileImagePath());
			File destFile = new File(destPath);
			if (destFile.exists()) {
				//delete old file.
				destFile.delete();
			}
			sourceFile.renameTo(destFile);

			//display main screen.
			displayMain();
		} catch (DsmnException e) {
			Logger.e(funcName + "update elder profile image path to database fail.", e);

			//display error message.
			String errorMessage = getString(R.string.error_database_operation_fail);
			DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, null);
		}
	}

	/**
	 * Posts to the main looper, so it can be called from service callbacks and lambdas as well as
	 * the UI thread. The loading view's drawable must be an AnimationDrawable, or the cast fails.
	 */
	private void displayLoading(boolean isDisplay) {
		ImageView loadingImage = (ImageView) findViewById(R.id.register_elder_loading);
		Button registerButton = (Button) findViewById(R.id.register_elder_button);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				registerButton.setEnabled(!isDisplay);

				if (isDisplay) {
					loadingImage.setVisibility(View.VISIBLE);
					((AnimationDrawable) loadingImage.getDrawable()).start();
				} else {
					((AnimationDrawable) loadingImage.getDrawable()).stop();
					loadingImage.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Saves the new elder with the owner's identity from the user row, then starts the privacy
	 * acceptance. On a database failure the chain stops and the spinner is turned off.
	 */
	private void addElderToDb() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addElderToDb");
		Logger.d(funcName + "add elder to database.");

		try {
			DsmnDbDataAccess.addElder(this,
					registeredElder,
					user.getUserId(),
					user.getUserDetail().getFacebookUserProfileImageUrl(),
					user.getUserDetail().getGoogleUserProfileImageUrl(),
					user.getUserDetail().getName(),
					user.getUserDetail().getEmail(),
					user.getEjabberd().getEjbUserId());

			acceptOwnerPrivacyPolicy();
		} catch (DsmnException e) {
			Logger.e(funcName + "add elder to database fail.", e);

			displayLoading(false);

			//display error message.
			String errorMessage = getString(R.string.error_database_operation_fail);
			DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, null);
		}
	}

	/**
	 * The final step before the main screen. With no cropped image it goes there at once.
	 * Otherwise the upload's success callback, onUploadElderProfileImage, does it.
	 */
	private void uploadElderProfileImage() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadElderProfileImage");
		Logger.d(funcName + elderProfileImagePath);

		if (elderProfileImagePath.length() > 0) {
			Logger.d(funcName + "upload elder profile image to service.");
			DsmnServiceRequest serviceRequest = new DsmnServiceRequest(
					this,
					DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_ELDER_PROFILE_IMAGE,
					"3.1.10",
					user.getCurrentExtUserId(),
					user.getUserDetail().getCurrentUserTokenType(),
					server.getServiceServer());

			DsmnEldersServiceDataAccess.uploadElderProfileImage(
					serviceRequest,
					this,
					this,
					registeredElder.getElderUserId(),
					elderProfileImagePath);
		} else {
			displayMain();
		}
	}

	private void displayMain() {
		Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "displayMain") + "display main screen.");

		Intent intent = new Intent(this, DsmnMainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so Back from the main screen cannot return to
		// this form.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens the map screen, seeded with the current address and, when the map field is set, its
	 * coordinate. The text is expected in the "lat, lon" form written by createMapCoordinate. For
	 * example, "13.75, 100.5" splits on the comma into "13.75" and " 100.5", and the second part
	 * is trimmed before parsing. An empty field sends 0.0 for both.
	 */
	private void mapTextClicked() {
		String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayElderMap");
		Logger.d(funcName + "display map.");

		Intent intent = new Intent(DsmnRegisterElderActivity.this, DsmnElderMapsActivity.class);

		EditText elderMapEditText = (EditText) findViewById(R.id.register_elder_map);
		String elderMap = elderMapEditText.getText().toString().trim();

		EditText elderAddressEditText = (EditText) findViewById(R.id.register_elder_address);
		String elderAddress = elderAddressEditText.getText().toString().trim();

		intent.putExtra("address", elderAddress);

		intent.putExtra("country_code", "");

		intent.putExtra("is_owner_flag", true);

		if (elderMap.length() > 0) {
			String[] mapArray = elderMap.split(",");
			intent.putExtra("latitude", Double.parseDouble(mapArray[0]));
			intent.putExtra("longitude", Double.parseDouble(mapArray[1].trim()));
		} else {
			intent.putExtra("latitude", 0.0);
			intent.putExtra("longitude", 0.0);
		}

		startActivity(intent);
	}

	/**
	 * Up to 15 fraction digits are kept and trailing zeros are dropped. For example, 13.7563 and
	 * 100.0 give "13.7563, 100". The ", " separator matches the split in mapTextClicked.
	 */
	private String createMapCoordinate(Double latitude, Double longitude) {
		String format = "#.###############";
		//always use '.' as decimal separator, the coordinate text is split by ','.
		DecimalFormat decimalFormat = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));

		String latitudeStr = decimalFormat.format(latitude);
		String longitudeStr = decimalFormat.format(longitude);
		String coordinate = latitudeStr + ", " + longitudeStr;

		return coordinate;
	}

	/**
	 * Receives the place picked on the map screen, delivered while this activity is registered in
	 * onStart. The coordinate always replaces the map field. The formatted address is filled only
	 * when the address field is empty, so text the user typed is kept.
	 */
	@Subscribe
	public void onEvent(final DsmnGoogleMapsPlaceDetail placeDetail) {
		final EditText mapText = findViewById(R.id.register_elder_map);
		final EditText addressText = findViewById(R.id.register_elder_address);
		final String coordinate = createMapCoordinate(placeDetail.getLatitude(), placeDetail.getLongitude());
		countryCode = placeDetail.getCountryCode();

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				mapText.setText(coordinate);
				String addressTextStr = addressText.getText().toString().trim();
				if (addressTextStr.length() == 0) {
					addressText.setText(placeDetail.getFormattedAddress());
				}
			}
		});
	}

	/**
	 * Opens the picker at the field's current date, or at today minus 50 years when it is empty.
	 * If parsing fails, the calendar stays at the current moment. The range is limited to between
	 * 130 and 13 years before today. For example, if today is in year Y, the latest selectable day
	 * is the same day in Y minus 13.
	 */
	private void showDatePickerDialog(final EditText editText, String dateStr, final String dateFormatStr) {
		Logger.d(CLASSNAME, "showDatePickerDialog", "show date dialog, date value=" + dateStr);

		final DateFormat dateFormatter = new SimpleDateFormat(dateFormatStr, Locale.getDefault());

		final Date todayDt = new Date();
		final Calendar calendar = Calendar.getInstance(Locale.getDefault());

		if (dateStr.isEmpty()) {
			calendar.setTime(todayDt);
			calendar.add(Calendar.YEAR, -50);
		} else {
			try {
				calendar.setTime(dateFormatter.parse(dateStr));
			} catch (ParseException e) {
			}
		}

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// Reuses the dialog's calendar. The picker's month is already 0-based, so it
				// passes straight to Calendar.set. The chosen date is formatted with the same
				// pattern registerElder parses.
				calendar.set(year, month, day);
				final Date newDt = calendar.getTime();
				final String newDtStr = dateFormatter.format(newDt);

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						birthDateEditText.setText(newDtStr);
					}
				});
			}
		}, year, month, day);

		// latest selectable date is 13 years ago.
		Calendar c = Calendar.getInstance(Locale.getDefault());

		c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 13);
		datePickerDialog.getDatePicker().setMaxDate(c.getTime().getTime());

		// earliest selectable date is 130 years ago.
		c = Calendar.getInstance(Locale.getDefault());
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 130);
		datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());

		datePickerDialog.show();
	}

	/**
	 * Reports that the owner accepted the privacy policy for this elder and robot. On failure the
	 * spinner stops, an error is shown and the chain ends without the upload or main screen. On
	 * success a local acceptance record is stored, and the upload continues even if that insert
	 * fails.
	 */
	private void acceptOwnerPrivacyPolicy() {
		DsmnPrivacyUserAcceptanceReq req = new DsmnPrivacyUserAcceptanceReq();
		req.setUserId(user.getUserId());
		// The same accepted time is reused in the local record, so the server and database hold
		// the same value.
		req.setAcceptedDt(DsmnUtility.formatDateAsISO8601(new Date()));
		req.setExtUserType(user.getUserDetail().getCurrentUserTokenType());
		req.setExtUserId(user.getCurrentExtUserId());
		req.setDeviceType("android");
		req.setDevicePlatform(Integer.toString(Build.VERSION.SDK_INT));
		req.setDeviceManufacturer(Build.MANUFACTURER);
		req.setDeviceModel(Build.MODEL);
		// The "Z" pattern gives the device's offset in the form +0700 or -0500.
		req.setDeviceTimezoneOffset(new SimpleDateFormat("Z").format(new Date()));
		req.setDeviceLocale(Locale.getDefault().getLanguage().toLowerCase());
		req.setAppType("Dinsow mini");
		req.setAppVersion("3.1.6");
		req.setRobotSerialNo(robotSerialNo);
		req.setElderUserId(registeredElder.getElderUserId());

		DsmnServiceRequest serviceRequest = new DsmnServiceRequest(
				this,
				DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_USER_ACCEPT_OWNER_POLICY,
				"3.1.10",
				user.getCurrentExtUserId(),
				user.getUserDetail().getCurrentUserTokenType(),
				server.getServiceServer());

		DsmnPrivacyServiceApiV2.userAcceptOwnerPrivacy(
				serviceRequest,
				(requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "error-code=" + errorCode);
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "error-desc=" + errorDesc);
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "error-source=" + errorSource);
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "error-trace=" + errorTrace);
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "http-status-code=" + httpStatusCode);
					Logger.e(CLASSNAME, "acceptOwnerPrivacyPolicy", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

					displayLoading(false);

					//display error message.
					DsmnResourcesUtility.displayErrorMessageDialog(
							this,
							DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode),
							serverError);
				},
				(requestCode, res) -> {
					Logger.d(CLASSNAME, "acceptOwnerPrivacyPolicy", "version: " + res.getVersion());

					try {
						DsmnDbModelDsmnElderPrivacyAcceptance.insertElderPrivacyAcceptance(
								this,
								user.getUserId(),
								registeredElder.getElderUserId(),
								robotSerialNo,
								ownerPolicyVersion,
								req.getAcceptedDt());

						// Continues to the image upload, or straight to the main screen when there
						// is no image.
						uploadElderProfileImage();
					} catch (DsmnException e) {
						//display error message.
						String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode());
						DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, null);

						// A failed local insert only shows a dialog. The upload still proceeds,
						// because the server has already recorded the acceptance.
						uploadElderProfileImage();
					}
				},
				ownerPolicyVersion,
				Locale.getDefault().getLanguage().toLowerCase(),
				req
		);
	}
}
