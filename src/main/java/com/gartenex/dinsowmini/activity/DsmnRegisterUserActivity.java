/*
 * Registers a new account for a person who arrived from an external sign-in, using the name,
 * email, image URL, external id and token type passed in the launching Intent's extras. Pressing
 * the register button validates the form and creates the user on the service. On success it chains
 * four steps: a logon duplication check with encrypted device data, a user detail fetch, a local
 * database insert, and a privacy acceptance check that opens either the privacy screen or the main
 * screen. Some creation failures instead offer to merge the external login into an existing
 * account, and after a successful merge the app returns to login. The loadingData flag, the
 * progress bar and every activity start are shared across these steps, and view changes are posted
 * through the main-looper handler.
 */
package com.gartenex.dinsowmini.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnMergeUser;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserMobileLogon;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceV1d1;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCheckLogonDuplicateCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCreateUserCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetUserDetailCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersMergeUserCallback;
import com.gartenex.dinsowmini.core.service.users.req.DsmnUsersCreateUserReq;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.gartenex.dinsowmini.lib.utils.UserUtils;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each service step sets loadingData and shows the progress bar before its request, and clears
 * both in its callbacks before it starts the next step.
 */
public class DsmnRegisterUserActivity extends AppCompatActivity {

	/**
	 * Keys of the launching Intent's extras. A caller must store values under these exact strings,
	 * because onCreate and every request builder read them back through the bundle field.
	 */
	public static final String BUNDLE_KEY_TOKEN_TYPE = "token_type";
	public static final String BUNDLE_KEY_BASE_URL_SERVICE = "base_url_service";
	public static final String BUNDLE_KEY_EXT_USER_ID = "ext_user_id";
	public static final String BUNDLE_KEY_EXT_USER_ACCESS_TOKEN = "ext_user_access_token";
	public static final String BUNDLE_KEY_EXT_USER_GENDER = "ext_user_gender";
	public static final String BUNDLE_KEY_EXT_USER_FULL_NAME = "ext_user_full_name";
	public static final String BUNDLE_KEY_EXT_USER_BIRTH_DATE = "ext_user_birthdate";
	public static final String BUNDLE_KEY_EXT_USER_EMAIL = "ext_user_email";
	public static final String BUNDLE_KEY_EXT_USER_PROFILE_IMAGE_URL = "ext_user_profile_image_url";
	
	/**
	 * Tag passed as the first argument of the three-argument Logger calls.
	 */
	private static final String CLASSNAME = "DsmnRegisterUserActivity";
	
	/**
	 * Shown and hidden only through runnables posted to uiHandler, so it is never touched directly
	 * from a callback.
	 */
	private ProgressBar progressBar;
	/**
	 * Bound to the main looper, so posted runnables touch views and start activities on the UI
	 * thread whichever thread posts them.
	 */
	private Handler uiHandler;
	/**
	 * Set to true just before each service request and set back to false in that request's
	 * callbacks. While it is true, registerUser returns at once, so extra taps on the register
	 * button during a request are ignored.
	 */
	private boolean loadingData = false;
	/**
	 * Extras captured once in onCreate. Every later request reads the service base URL, token type
	 * and external user id from here, so the extras must outlive the whole chain of calls.
	 */
	private Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		// Created before any listener or callback can call showProgressbar, hideProgressbar or the
		// display methods, all of which post to it.
		this.uiHandler = new Handler(Looper.getMainLooper());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(false);
        }
		this.progressBar = findViewById(R.id.register_user_progressbar);
		Button bt = findViewById(R.id.register_user_button);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DsmnRegisterUserActivity.this.registerUser();
			}
		});
		
		// Any touch on the content root hides the soft keyboard. Returning false leaves the touch
		// unconsumed, so normal handling continues.
		View parentView = findViewById(android.R.id.content);
		parentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				DsmnUtility.hideSoftKeyboard(DsmnRegisterUserActivity.this.getApplicationContext(), DsmnRegisterUserActivity.this);
				return false;
			}
		});
		// The remaining setup reads the extras without a null check, so the activity expects to be
		// started with extras present.
		this.bundle = this.getIntent().getExtras();
		EditText et;
		et = findViewById(R.id.register_user_name);
		et.setText(bundle.getString(BUNDLE_KEY_EXT_USER_FULL_NAME));
		et = findViewById(R.id.register_user_email);
		et.setText(bundle.getString(BUNDLE_KEY_EXT_USER_EMAIL));
		// A non-empty email from the external sign-in is locked: TYPE_NULL stops keyboard input,
		// so the form keeps the provider's email. With an empty email the field becomes an
		// editable email-address input.
		if (et.getText().length() > 0) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	  	// The same pixel size is used for width and height, and half of it is used as the circle
	  	// radius. For example, a 200 px dimension gives a 200x200 image with radius 100.
	  	int profileImgSize = this.getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);
		ImageView imageView = findViewById(R.id.register_user_profile_image);
		// The image URL extra must be present, because its length is read directly. A non-empty
		// URL is loaded remotely with NO_CACHE, so Picasso neither reads nor stores it in the
		// memory cache. An empty URL falls through to the bundled placeholder drawable.
		if (bundle.getString(BUNDLE_KEY_EXT_USER_PROFILE_IMAGE_URL).length() > 0) {
			String profileImgUrl = bundle.getString(BUNDLE_KEY_EXT_USER_PROFILE_IMAGE_URL);
	  		Picasso.get()
			.load(Uri.parse(profileImgUrl))
			.resize(profileImgSize, profileImgSize)
			.transform(new CircleTransformation(profileImgSize/2, 0))
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(imageView);
		} else {
			Picasso.get()
			.load(R.drawable.ic_no_profile_gray_768x768)
			.resize(profileImgSize, profileImgSize)
			.transform(new CircleTransformation(profileImgSize/2, 0))
			.into(imageView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The up arrow posts a login screen start that clears the task, then onBackPressed closes
		// this screen.
		if (item.getItemId() == android.R.id.home) {
			this.displayLogin();
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void registerUser() {
		EditText etName = findViewById(R.id.register_user_name);
		EditText etEmail = findViewById(R.id.register_user_email);
		String userName = etName.getText().toString().trim();
		String userEmail = etEmail.getText().toString().trim();
		
		// The fields are read before this guard, but nothing else happens while a request is still
		// running.
		if (loadingData) {
			return;
		}
		
		// The value is trimmed first, so a name made only of spaces counts as missing.
		if (userName.length() <= 0) {
			DsmnResourcesUtility.displayErrorMessageDialog(this, this.getString(R.string.message_missing_username_value), null);
			return;
		}
		if (userEmail.length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
			DsmnResourcesUtility.displayErrorMessageDialog(this, this.getString(R.string.message_invalid_email_value), null);
			return;
		}
		
		// The create request carries empty strings where the later requests pass the external id
		// and token type. Only the base URL comes from the extras.
		final DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_CREATE_USER, "3.1.10", "", "", bundle.getString(BUNDLE_KEY_BASE_URL_SERVICE));
		// Clears the busy state first, so the user can retry from any dialog shown below.
		final DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
			@Override
			public void onCallServiceFail(int requestId, String errorCode, String errorDesc,
                                          String errorSource, String errorTrace, int httpStatusCode,
                                          DsmnServiceError srvError) {
				loadingData = false;
				hideProgressbar();
				
				Logger.e(CLASSNAME, "registerUser", "error-code=" + errorCode);
				Logger.e(CLASSNAME, "registerUser", "error-desc=" + errorDesc);
				Logger.e(CLASSNAME, "registerUser", "error-source=" + errorSource);
				Logger.e(CLASSNAME, "registerUser", "error-trace=" + errorTrace);
				Logger.e(CLASSNAME, "registerUser", "http-status-code=" + httpStatusCode);
				String srvErrMessage = DsmnUtility.createServiceErrorLog(srvError);
				Logger.e(CLASSNAME, "registerUser", "server-error=" + srvErrMessage);
				
				boolean duplicated = false;
				String msg = "";
				// Only the error code "DSMNI0001" together with a non-null server error is
				// examined further. Any other code, or a missing server error, falls back to the
				// generic message for errorCode.
				if (errorCode.equals("DSMNI0001")) {
					if (srvError != null) {
						// Each listed return code picks its own string resource. The first keeps
						// duplicated false, so it shows a plain error dialog. The next three set
						// duplicated true, which opens the merge prompt below. An unlisted return
						// code uses the generic message.
						if (srvError.getRetCode().equals("DSMN9011")) {
							duplicated = false;
							msg = DsmnRegisterUserActivity.this.getString(R.string.error_duplicate_email);
						} else if (srvError.getRetCode().equals("DSMN9038")) {
							duplicated = true;
							msg = DsmnRegisterUserActivity.this.getString(R.string.message_google_user_available_for_mergence);
						} else if (srvError.getRetCode().equals("DSMN9039")) {
							duplicated = true;
							msg = DsmnRegisterUserActivity.this.getString(R.string.message_facebook_user_available_for_mergence);
						} else if (srvError.getRetCode().equals("DSMN9057")) {
							duplicated = true;
							msg = DsmnRegisterUserActivity.this.getString(R.string.message_apple_user_available_for_mergence);
						} else {
							msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
						}
					} else {
						msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
					}
				} else {
					msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
				}
				
				// The merge prompt is built from the popup_ok_cancle layout instead of the shared
				// error dialog, because it needs two actions.
				if (!duplicated) {
					DsmnResourcesUtility.displayErrorMessageDialog(DsmnRegisterUserActivity.this, msg, srvError);
				} else {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DsmnRegisterUserActivity.this);
			  		// The layout is inflated with a null parent, so it is attached only when it is
			  		// set on the dialog.
			  		View view = getLayoutInflater().inflate(R.layout.popup_ok_cancle, null);
			  		AlertDialog myDialog = dialogBuilder.create();
			  		// Keeps the soft keyboard hidden while the prompt is up.
			  		myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			  		myDialog.setView(view, 0, 0, 0, 0);
			  		myDialog.setCanceledOnTouchOutside(true);
			  		myDialog.setCancelable(true);
			  		// Centering the window and giving it a transparent background leaves only the
			  		// inflated layout visible, with no default dialog frame.
			  		myDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			  		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			  		
			  		TextView textView = view.findViewById(R.id.popup_ok_cancel_title_text);
			  		// The title view is hidden, so only the message text appears.
			  		textView.setVisibility(View.GONE);
			  		textView = view.findViewById(R.id.popup_ok_cancel_messsage_text);
			  		textView.setText(msg);
			  		
			  		TextView txtNegativeButton = view.findViewById(R.id.popup_ok_cancel_negative_button);
			  		txtNegativeButton.setTextColor(Color.parseColor("#0000ff"));
			  		// Cancel only dismisses the prompt. The user stays on the form with
			  		// loadingData already false.
			  		txtNegativeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			  		
			  		TextView txtPositiveButton = view.findViewById(R.id.popup_ok_cancel_positive_button);
			  		txtPositiveButton.setTextColor(Color.parseColor("#0000ff"));
			  		// The dialog is dismissed before the merge starts, so the merge request runs
			  		// with the prompt closed.
			  		txtPositiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							DsmnRegisterUserActivity.this.mergeUserToExistingUser();
						}
					});
			  		
			  		dialogBuilder.setView(view);
			  		// Showing the dialog is posted to the main looper, so it appears on the UI
			  		// thread.
			  		uiHandler.post(new Runnable() {
						@Override
						public void run() {
							myDialog.show();
						}
					});
				}
			}
		};
		// On success the new user's id is passed on together with the external id and token type
		// from the extras. The next step sets loadingData again.
		DsmnUsersCreateUserCallback callback = new DsmnUsersCreateUserCallback() {
			@Override
			public void onCreateUser(int requestId, DsmnUser user) {
				loadingData = false;
				hideProgressbar();
				
				Logger.d("registerUseruser-id=" + user.getUserId());
				Logger.d("registerUserejb-user-id=" + user.getEjabberd().getEjbUserId());
				
				DsmnRegisterUserActivity.this.checkUserIsDuplicateLogon(
						user.getUserId(), 
						bundle.getString(BUNDLE_KEY_EXT_USER_ID), 
						bundle.getString(BUNDLE_KEY_TOKEN_TYPE));
			}
		};
		
		// Set just before the request is sent, so a failed validation above never leaves the flag
		// set.
		loadingData = true;
		showProgressbar();
		
		// The request body combines the external login data from the extras with the trimmed name
		// and email from the form.
		DsmnUsersCreateUserReq reqData  = new DsmnUsersCreateUserReq();
		reqData.setExtUserType(bundle.getString(BUNDLE_KEY_TOKEN_TYPE));
		reqData.setExtUserId(bundle.getString(BUNDLE_KEY_EXT_USER_ID));
		reqData.setExtUserProfileImageUrl(bundle.getString(BUNDLE_KEY_EXT_USER_PROFILE_IMAGE_URL));
		reqData.setName(userName);
		reqData.setEmail(userEmail);
		DsmnUsersServiceV1d1.createUser(request, errorCallback, callback, reqData);
	}

	private void displayLogin() {
		final Intent intent = new Intent(this, DsmnLoginActivity.class);
		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so login becomes
		// the only screen. The start is posted to the main looper.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				DsmnRegisterUserActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Called only from the merge prompt's positive button. The email is read again from the field,
	 * so the address sent is whatever the form holds at that moment.
	 */
	private void mergeUserToExistingUser() {
		String email = ((EditText) this.findViewById(R.id.register_user_email)).getText().toString().trim();
		
		DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_MERGE_USER, "3.1.10", "", "", bundle.getString(BUNDLE_KEY_BASE_URL_SERVICE));
		// Any merge failure shows the generic message for errorCode. No return code is examined
		// here.
		DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
			@Override
			public void onCallServiceFail(int requestId, String errorCode, String errorDesc,
					String errorSource, String errorTrace, int httpStatusCode,
					DsmnServiceError srvError) {
				loadingData = false;
				hideProgressbar();
				
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "error-code=" + errorCode);
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "error-desc=" + errorDesc);
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "error-source=" + errorSource);
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "error-trace=" + errorTrace);
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "http-status-code=" + httpStatusCode);
				
				String srvErrMessage = DsmnUtility.createServiceErrorLog(srvError);
				Logger.e(CLASSNAME, "mergeUserToExistingUser", "server-error=" + srvErrMessage);
				
				String msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
				DsmnResourcesUtility.displayErrorMessageDialog(DsmnRegisterUserActivity.this, msg, srvError);
			}
		};
		
		// After a successful merge the user is not signed in here. The OK button of the
		// confirmation dialog sends them back to login, which clears the task.
		DsmnUsersMergeUserCallback callback = new DsmnUsersMergeUserCallback() {
			@Override
			public void onMergedUser(int requestId, DsmnMergeUser mergedUser) {
				Logger.d("mergeUserToExistingUseruser request merging success. request-id=" + mergedUser.getRequestId());
				loadingData = false;
				hideProgressbar();
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DsmnRegisterUserActivity.this);
		  		builder.setMessage(DsmnRegisterUserActivity.this.getString(R.string.message_merge_user_success));
		  		builder.setPositiveButton(DsmnRegisterUserActivity.this.getString(R.string.caption_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DsmnRegisterUserActivity.this.displayLogin();
					}
				});
		  		android.app.AlertDialog myDialog = builder.create();
		  		myDialog.show();
			}
		};
		
		// Unlike registerUser, this method does not check loadingData first. It sets the flag
		// itself before the request.
		loadingData = true;
		showProgressbar();
		// The merge links the external login, identified by token type, external id and image URL,
		// to the account with this email.
		DsmnUsersServiceDataAccess.mergeUser(request, errorCallback, callback, 
				bundle.getString(BUNDLE_KEY_TOKEN_TYPE),
				bundle.getString(BUNDLE_KEY_EXT_USER_ID), 
				bundle.getString(BUNDLE_KEY_EXT_USER_PROFILE_IMAGE_URL),
				email);
	}
	
	private void showProgressbar() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				DsmnRegisterUserActivity.this.progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgressbar() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				DsmnRegisterUserActivity.this.progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The userId comes from the create callback. extUserId and tokenType come from the extras and
	 * are also placed on the request itself.
	 */
	private void checkUserIsDuplicateLogon(
			@NonNull String userId, 
			@NonNull String extUserId, 
			@NonNull String tokenType) {
		
		DsmnUtility.createFunctionName(CLASSNAME, "checkUserLogonIsDuplicated");
		final String funcName = "checkUserLogonIsDuplicated";
		
		// Stays an empty string if reading app data fails with a DsmnException. In that case the
		// check still goes ahead with an empty device key.
		String deviceUniqueKey = "";
		List<DbEntityDsmnAppData> appDataList;
		try {
			appDataList = DbDaoDsmnAppData.getAll(this);
			// The device key is taken from the first app data row returned by the DAO.
			deviceUniqueKey = appDataList.get(0).getDeviceUniqueKey();
		} catch (DsmnException e) {
			Logger.e(CLASSNAME, "checkUserLogonIsDuplicated", "get device unique data from database fail.", e);
		}
		
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The auth data combines the token type with the device manufacturer, model and unique
		// key. It is encrypted before it is sent and is never logged in plain form.
		String authData = UserUtils.createUserAuthData(tokenType, manufacturer, model, deviceUniqueKey);
		
		DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_LOGON_IS_DUPLICATED, "3.1.10", extUserId, tokenType, bundle.getString(BUNDLE_KEY_BASE_URL_SERVICE));
		String encryptedAuthData = DsmnCrypto.encryptData(authData);
		DsmnUsersCheckLogonDuplicateCallback callback = new DsmnUsersCheckLogonDuplicateCallback() {			
			@Override
			public void onUsersCheckLogonDuplication(int requestId, DsmnUserMobileLogon userMobileLogon) {
				loadingData = false;
				hideProgressbar();
				
				DsmnRegisterUserActivity.this.getUserDetailFromService(userMobileLogon.getUserId());
			}
		};
		
		// Failures here and in the detail fetch use displayServiceErrorMessageDialog, while
		// creation and merge failures use displayErrorMessageDialog.
		DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {			
			@Override
			public void onCallServiceFail(int requestId, String errorCode, String errorDesc,
					String errorSource, String errorTrace, int httpStatusCode,
					DsmnServiceError srvError) {
				loadingData = false;
				hideProgressbar();
				
				Logger.e(funcName + "error-code=" + errorCode);
				Logger.e(funcName + "error-desc=" + errorDesc);
				Logger.e(funcName + "error-source=" + errorSource);
				Logger.e(funcName + "error-trace=" + errorTrace);
				Logger.e(funcName + "http-status-code=" + httpStatusCode);
				String srvErrMessage = DsmnUtility.createServiceErrorLog(srvError);
				Logger.e(funcName + "server-error=" + srvErrMessage);
				
				String message = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
				DsmnResourcesUtility.displayServiceErrorMessageDialog(DsmnRegisterUserActivity.this, message, srvError);
			}
		};
		
		loadingData = true;
		showProgressbar();

		// the auth data identifies the device, so its value is kept out of the log
		Logger.d(funcName + "auth data=<hidden>");
		DsmnUsersServiceDataAccess.checkLogonDuplicate(
				request, 
				userId, 
				encryptedAuthData, 
				callback, 
				errorCallback);	
	}
	
	/**
	 * Fetches the full user record for the id confirmed by the duplication check, then stores it
	 * locally.
	 */
	private void getUserDetailFromService(@NonNull String userId) {
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getUserDetailFromService");
		Logger.d(funcName + "user-id=" + userId);
		
		DsmnServiceRequest request = new DsmnServiceRequest(
				this, 
				DsmnServiceHelper.SVR_REQ_CODE_USER_GET_USER_DETAIL, 
				"3.1.10", 
				bundle.getString(BUNDLE_KEY_EXT_USER_ID), 
				bundle.getString(BUNDLE_KEY_TOKEN_TYPE),
				bundle.getString(BUNDLE_KEY_BASE_URL_SERVICE));
		DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {			
			@Override
			public void onCallServiceFail(int requestId, String errorCode, String errorDesc,
										  String errorSource, String errorTrace, int httpStatusCode,
										  DsmnServiceError srvError) {
				loadingData = false;
				hideProgressbar();
				
				Logger.e(funcName + "error-code=" + errorCode);
				Logger.e(funcName + "error-desc=" + errorDesc);
				Logger.e(funcName + "error-source=" + errorSource);
				Logger.e(funcName + "error-trace=" + errorTrace);
				Logger.e(funcName + "http-status-code=" + httpStatusCode);
				String srvErrMessage = DsmnUtility.createServiceErrorLog(srvError);
				Logger.e(funcName + "server-error=" + srvErrMessage);
				
				String message = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
				DsmnResourcesUtility.displayServiceErrorMessageDialog(DsmnRegisterUserActivity.this, message, srvError);
			}
		};
		// Access tokens are logged only as "<hidden>" or "null", never by value.
		DsmnUsersGetUserDetailCallback callback = new DsmnUsersGetUserDetailCallback() {			
			@Override
			public void onGetUserDetail(int requestId, DsmnUser user) {
				Logger.d(funcName + "user-id=" + user.getUserId());
				Logger.d(funcName + "facebook-user-id=" + user.getUserDetail().getFacebookUserId());
				Logger.d(funcName + "facebook-user-profile-image-url=" + user.getUserDetail().getFacebookUserProfileImageUrl());
				Logger.d(funcName + "facebook-user-access-token=" + (user.getUserDetail().getFacebookUserAccessToken() != null ? "<hidden>" : "null"));
				
				Logger.d(funcName + "google-user-id=" + user.getUserDetail().getGoogleUserId());
				Logger.d(funcName + "google-user-profile-image-url=" + user.getUserDetail().getGoogleUserProfileImageUrl());
				Logger.d(funcName + "google-user-access-token=" + (user.getUserDetail().getGoogleUserAccessToken() != null ? "<hidden>" : "null"));
				
				Logger.d(funcName + "ejb-user-id=" + user.getEjabberd().getEjbUserId());
				
				// The busy state is cleared before the database insert and the privacy check,
				// which do not set it again.
				loadingData = false;
				hideProgressbar();
				
				// The current token type is stored as "f" only when the extra equals "f", and as
				// "g" for any other value. For example, a token type of "a" is saved as "g". The
				// privacy request below reads this value back.
				if (bundle.getString(BUNDLE_KEY_TOKEN_TYPE).equals("f")) {
					user.getUserDetail().setCurrentUserTokenType("f");
				} else {
					user.getUserDetail().setCurrentUserTokenType("g");
				}
				
				// The privacy check runs only if the insert succeeds. If addUser throws, the user
				// sees an error dialog and stays on this screen.
				try {
					DsmnDbDataAccess.addUser(DsmnRegisterUserActivity.this, user);
					DsmnRegisterUserActivity.this.checkUserAcceptLatestPrivacyPolicy(user);
				} catch (DsmnException e) {
					Logger.e(funcName + "add user to database fail.", e);
					String msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, e.getErrorCode());
					DsmnResourcesUtility.displayErrorMessageDialog(DsmnRegisterUserActivity.this, msg, null);
				}
			}
		};
		
		loadingData = true;
		showProgressbar();
		DsmnUsersServiceDataAccess.getUserDetail(request, errorCallback, callback, userId);
	}
	
	/**
	 * Logs the same user fields as the detail callback, then runs the same two steps: insert the
	 * user, then check privacy acceptance, with the same error dialog when the insert fails.
	 */
	private void addUserToDatabase(@NonNull DsmnUser user) {
		Logger.d(CLASSNAME, "addUserToDatabase", "user-id=" + user.getUserId());
		Logger.d(CLASSNAME, "addUserToDatabase", "facebook-user-id=" + user.getUserDetail().getFacebookUserId());
		Logger.d(CLASSNAME, "addUserToDatabase", "facebook-user-profile-image-url=" + user.getUserDetail().getFacebookUserProfileImageUrl());
		Logger.d(CLASSNAME, "addUserToDatabase", "facebook-user-access-token=" + (user.getUserDetail().getFacebookUserAccessToken() != null ? "<hidden>" : "null"));
		
		Logger.d(CLASSNAME, "addUserToDatabase", "google-user-id=" + user.getUserDetail().getGoogleUserId());
		Logger.d(CLASSNAME, "addUserToDatabase", "google-user-profile-image-url=" + user.getUserDetail().getGoogleUserProfileImageUrl());
		Logger.d(CLASSNAME, "addUserToDatabase", "google-user-access-token=" + (user.getUserDetail().getGoogleUserAccessToken() != null ? "<hidden>" : "null"));
		
		Logger.d(CLASSNAME, "addUserToDatabase", "ejb-user-id=" + user.getEjabberd().getEjbUserId());
		
		try {
			DsmnDbDataAccess.addUser(this, user);
			this.checkUserAcceptLatestPrivacyPolicy(user);
		} catch (DsmnException e) {
			Logger.e(CLASSNAME, "addUserToDatabase", "add user to database fail.", e);
			String msg = DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode());
			DsmnResourcesUtility.displayErrorMessageDialog(this, msg, null);
		}
	}
	
	/**
	 * Identifies the user by the current external id and the token type set in the detail
	 * callback. It leaves loadingData and the progress bar untouched, and every outcome either
	 * opens a screen or shows a dialog.
	 */
	private void checkUserAcceptLatestPrivacyPolicy(@NonNull DsmnUser user) {
		Logger.d(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "user-id=" + user.getUserId());
		DsmnPrivacyServiceApiV2.checkUserAcceptance(
				new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_CHECK_USER_ACCEPTANCE, "3.1.10", user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), bundle.getString(BUNDLE_KEY_BASE_URL_SERVICE)),
				(requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, srvError) -> {
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "error-code=" + errorCode);
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "error-desc=" + errorDesc);
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "error-source=" + errorSource);
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "error-trace=" + errorTrace);
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "http-status-code=" + httpStatusCode);
					String srvErrMessage = DsmnUtility.createServiceErrorLog(srvError);
					Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "server-error=" + srvErrMessage);
					
					// A 404 together with a no-data return code is handled like having nothing
					// left to accept, so the main screen opens. Any other failure shows an error
					// dialog.
					if (httpStatusCode == DsmnServiceHelper.HTTP_STATUS_NOT_FOUND && DsmnConstant.isServiceReturnCodeNoDataFound(errorCode)) {
						this.displayMainScreen();
					} else {
						String msg = DsmnResourcesUtility.getErrorDisplayMessage(DsmnRegisterUserActivity.this, errorCode);
						DsmnResourcesUtility.displayErrorMessageDialog(DsmnRegisterUserActivity.this, msg, srvError);
					}
				}, (requestCode, res) -> {
					Logger.d(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "latest-version: " + res.getVersion());
					// When the server reports the latest version as accepted, the version stored
					// locally must also match. For example, a server version "2" with a local
					// record of "1" still opens the privacy screen for "2".
					if (!res.isAccepted()) {
						this.displayPrivacyPolicyScreen(res.getVersion());
					} else  {
						try {
							String acceptedVer = DsmnDbModelDsmnPrivacyVersionAcceptance.getLatestVersionAccepted(this, user.getUserId());
							if (!acceptedVer.equals(res.getVersion())) {
								this.displayPrivacyPolicyScreen(res.getVersion());
							} else {
								this.displayMainScreen();
							}
						} catch (DsmnException e) {
							Logger.e(CLASSNAME, "checkUserAcceptLatestPrivacyPolicy", "query privacy version acceptance data fail.", e);
							this.displayMainScreen();
						}
					}
				}, user.getUserId());
	}
	
	/**
	 * Passes the latest version under the extra key "version" and clears the task, so the privacy
	 * screen replaces the whole stack.
	 */
	private void displayPrivacyPolicyScreen(@NonNull String latestVer) {
		Intent intent = new Intent(this, DsmnPrivacyAcceptanceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("version", latestVer);
		// Posts through a new main-looper handler instead of uiHandler. The start still runs on
		// the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> startActivity(intent));
	}
	
	private void displayMainScreen() {
		Intent intent = new Intent(this, DsmnMainActivity.class);
  		// CLEAR_TASK removes the registration screen, so Back from the main screen does not return
  		// here.
  		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}
	
}
