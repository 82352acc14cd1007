/*
 * Shows the signed-in user's profile from the local database, lets the user edit it or delete the
 * account, and sends those changes to the remote user service. Loading is a chain: onCreate looks
 * up the server for the device's country and timezone, loads the user, then refreshes the stored
 * Facebook or Google sign-in. A changed profile image URL is pushed to the service, and otherwise
 * the form is filled. Save and delete both build a DsmnServiceRequest against that server and
 * share the loadingData busy flag, which blocks a second request until a callback releases it.
 * Profile-changed pushes from the EventBus reload the user and redraw the form without repeating
 * the sign-in check.
 */
package com.gartenex.dinsowmini.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersDeleteUserCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersUpdateDetailCallback;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersDeleteUserRes;
import com.gartenex.dinsowmini.lib.api.ApiErrorCode;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushUserProfileChanged;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own service error callback and update-detail callback for every updateUserDetail
 * call it makes, and as the Google client's connection-failure listener; account deletion instead
 * uses inline callbacks.
 */
public class DsmnUserProfileActivity extends AppCompatActivity
        implements DsmnServiceApiErrorCallback, DsmnUsersUpdateDetailCallback,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag passed to Logger and DsmnUtility.createFunctionName so every log line from this screen
     * carries the same prefix.
     */
    private static final String CLASSNAME = "DsmnUserProfileActivity";

    private CallbackManager callbackManager;
    /**
     * Set only by getServerFromDb; its service server address goes into every DsmnServiceRequest
     * built here, so save and delete depend on that lookup having succeeded.
     */
    private DsmnServer server;
    /**
     * Replaced on each getUserFromDb call; the sign-in refresh methods change it in place and
     * write it back to the database, and onUpdateUserDetail copies the service's answer into it.
     */
    private DsmnUser user;
    /**
     * Guards EventBus registration so onStart can run many times while the activity registers only
     * once, and onDestroy unregisters only what was registered.
     */
    private boolean busRegistered = false;
    /**
     * Stays null when there is no support action bar, because it is looked up and wired only
     * inside that branch of onCreate.
     */
    ImageView actionBarSaveImage = null;
    private TextView deleteAccountTextView = null;
    /**
     * Busy flag for save and delete: set when one starts and cleared by every validation failure,
     * error callback, cancel path and delete result, so a second tap is ignored while a request is
     * open.
     */
    private boolean loadingData = false;

    /**
     * Read once from a string resource and used both to show the birth date and to parse it back
     * in saveData and the date picker, so the three stay in one format.
     */
    private String birthDateFormat;

    private EditText birthDateEditText;

    /**
     * Main-looper handler used by the date picker to write the chosen date into the field.
     */
    private Handler uiHandler;

    /**
     * Used only for the silent Google sign-in in verifyUserAccessToken.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Facebook callback manager and app-event activation are set up before any Graph
        // request this screen makes.
        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(getApplication());

        // Requesting email and profile lets the silent sign-in result carry the account's photo
        // URL, which updateGoogleLogin compares with the stored one.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // setup view
        this.setContentView(R.layout.activity_user_profile);

        uiHandler = new Handler(Looper.getMainLooper());

        // The same format string drives display, parsing and the picker, so changing the resource
        // changes all three together.
        birthDateFormat = this.getString(R.string.notification_date_format);

        birthDateEditText = (EditText) this.findViewById(R.id.user_profile_user_birthdate);
        // With no input type and no soft keyboard, the birth date can only be changed through the
        // date picker, never typed.
        birthDateEditText.setInputType(InputType.TYPE_NULL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            birthDateEditText.setShowSoftInputOnFocus(false);
        } else {
            // setShowSoftInputOnFocus needs API 21; older devices fall back to making the text
            // selectable.
            birthDateEditText.setTextIsSelectable(true);
        }

        // The first tap on an unfocused field gives it focus without firing a click, so the picker
        // is opened here; later taps while it keeps focus reach the click listener below.
        birthDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.d(CLASSNAME, "birthdate_focuschanged", "text focused=" + hasFocus);
                if (hasFocus) {
                    DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnUserProfileActivity.this);
                    // The keyboard is hidden first so it does not stay over the picker when focus
                    // moves from another field.
                    showDatePickerDialog((EditText)v, ((EditText)v).getText().toString(), birthDateFormat);
                }
            }
        });

        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog((EditText)v, ((EditText)v).getText().toString(), birthDateFormat);
            }
        });

        // The title is hidden and the up arrow shown; the save icon in the custom toolbar is the
        // only way to call saveData.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBarSaveImage = toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveData();
                }
            });
        }

        View rootView = this.findViewById(android.R.id.content);
        // Any touch on the content root hides the keyboard; returning false leaves the touch
        // unconsumed so normal handling still happens.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnUserProfileActivity.this);
                return false;
            }
        });

        this.deleteAccountTextView = this.findViewById(R.id.user_profile_delete_account);
        // The delete link opens a confirmation dialog rather than deleting at once.
        this.deleteAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteAccount();
            }
        });

        // Starts the load chain: server lookup, then user load with sign-in verification, then
        // display.
        getServerFromDb();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            // go back
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the failure; the silent sign-in in verifyUserAccessToken still runs with this
        // client.
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onConnectionFailed");
        Logger.e(funcName + "google client connection fail, " +
                "code=" + connectionResult.getErrorCode() + ", " +
                "err=" + connectionResult.getErrorMessage());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration lasts from the first start until destroy, since onStop does not unregister,
        // so pushes are handled while the screen is stopped too.
        if (!this.busRegistered) {
            EventBus.getDefault().register(this);
            this.busRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (this.busRegistered) {
            EventBus.getDefault().unregister(this);
            this.busRegistered = false;
        }

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushUserProfileChanged) {
            this.getUserFromDb(false);
        }
    }

    /**
     * Looks up the server record for the device's country code and timezone offset; only on
     * success does it go on to load the user. On failure an error dialog is shown and the user is
     * never loaded.
     */
    private void getServerFromDb() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getServerFromDb");
        DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
        try {
            this.server = DsmnDbDataAccess.getServer(this,
                    countryInfo.getCountryCode(),
                    countryInfo.getTimezoneOffset());

            // start loading data member
            getUserFromDb(true);
        } catch (DsmnException ex) {
            Logger.e(funcName + "get server from database fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(
                            this,
                            ex.getErrorCode()),
                    null);
        }
    }

    /**
     * Refreshes the sign-in for the provider recorded in the user's token type: "f" takes the
     * Facebook branch, and any other non-empty value takes the Google branch. Each path ends in
     * either displayUserProfile or an update method that stores new tokens and may push a changed
     * image URL to the service.
     */
    private void verifyUserAccessToken() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "verifyUserAccessToken");

        // No user loaded and no token type mean there is nothing to verify, so the method returns
        // early.
        if (this.user == null) {
            return;
        }

        if (this.user.getUserDetail().getCurrentUserTokenType().length() <= 0) {
            return;
        }

        if (this.user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            // Without a current Facebook session the stored profile is shown as it is, with no
            // token refresh.
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                displayUserProfile();
                return;
            }

            Profile profile = Profile.getCurrentProfile();
            if (profile == null) {
                displayUserProfile();
            } else {
                // The Facebook profile id is compared with the stored Facebook user id, as the
                // Google branch compares with the stored Google user id.
                if (profile.getId().equals(this.user.getUserDetail().getFacebookUserId())) {
                    updateFacebookLogin(accessToken, profile);
                } else {
                    // signed in with a different facebook account
                    displayUserProfile();
                }
            }
        } else {
            // silentSignIn completes at once when cached credentials are still valid; otherwise
            // the result arrives later through the callback set below.
            OptionalPendingResult<GoogleSignInResult> opr =
                    Auth.GoogleSignInApi.silentSignIn(this.googleApiClient);
            if (opr.isDone()) {
                Logger.d(funcName + "Got google cached sign-in.");
                GoogleSignInResult result = opr.get();
                if (result.getSignInAccount() != null) {
                    // The token and photo are refreshed only when the cached account is the same
                    // Google account the stored user signed in with.
                    if (result.getSignInAccount().getId().equals(this.user.getUserDetail().getGoogleUserId())) {
                        updateGoogleLogin(result);
                    }
                }
            } else {
                // no cached sign-in, wait for the silent sign-in result
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult result) {
                        if (result.getSignInAccount() != null) {
                            // Signed in successfully
                            if (result.getSignInAccount().getId().equals(user.getUserDetail().getGoogleUserId())) {
                                updateGoogleLogin(result);
                            } else {
                                // signed in with a different google account
                                displayUserProfile();
                            }
                        } else {
                            displayUserProfile();
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the Facebook token type and access token on the user, then asks the Graph API for the
     * current profile. Its callback decides whether the stored image URL changed and either
     * redraws the form or pushes the user to the service.
     */
    private void updateFacebookLogin(final AccessToken accessToken, Profile profile) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateFacebookLogin");

        this.user.getUserDetail().setCurrentUserTokenType("f");
        this.user.getUserDetail().setFacebookUserAccessToken(accessToken.getToken());

        // make graph request
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                        boolean imageUrlChanged;

                        try {

                            // get profile information
                            String imageUrl = "";
                            // Only whether picture and picture.data exist is read; the URL itself
                            // is built from the token's user id, so a present picture always
                            // yields the same URL for the same account.
                            if (jsonObject.isNull("picture")) {
                                Logger.d(funcName + "picture=null");
                            } else if (jsonObject.getJSONObject("picture").isNull("data")) {
                                Logger.d(funcName + "picture.data=null");
                            } else {
                                imageUrl = DsmnUtility.createFacebookUserProfileImageUrl(accessToken.getUserId());
                                Logger.d(funcName + "picture=" + imageUrl);
                            }

                            Logger.d(funcName + "old profile " +
                                    "image url=" + user.getUserDetail().getFacebookUserProfileImageUrl());

                            // For example, a stored URL of "" and a present picture give changed =
                            // true, so the user goes to the service; the same URL as before gives
                            // false, so the form is redrawn.
                            imageUrlChanged = !user.getUserDetail().getFacebookUserProfileImageUrl().equals(imageUrl);

                            user.getUserDetail().setFacebookUserProfileImageUrl(imageUrl);

                            try {
                                // The local record is written before either branch, so the new
                                // token and image URL are kept locally even if the later service
                                // call fails.
                                DsmnDbDataAccess.updateUser(DsmnUserProfileActivity.this, user);

                                if (!imageUrlChanged) {
                                    displayUserProfile();
                                } else {
                                    updateUserToService();
                                }
                            } catch (DsmnException ex) {
                                Logger.e(funcName + "update user data to database fail.", ex);
                                Logger.e(funcName + DsmnUtility.createExceptionLog(ex));
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnUserProfileActivity.this,
                                        getString(R.string.error_database_operation_fail),
                                        null);
                            }
                        } catch (JSONException jsonEx) {
                            // A JSON error is only logged; neither branch after the database write
                            // runs.
                            Logger.e(funcName + "facebook json exception.");
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        // Asks for several profile fields, but the callback reads only the picture.
        parameters.putString("fields", "id,name,email,birthday,gender,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Stores the Google token type and ID token, then compares the account's photo URL with the
     * stored one. The user is written to the database, then either redrawn or pushed to the
     * service if the URL changed.
     */
    private void updateGoogleLogin(GoogleSignInResult result) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateGoogleLogin");

        this.user.getUserDetail().setCurrentUserTokenType("g");
        this.user.getUserDetail().setGoogleUserAccessToken(result.getSignInAccount().getIdToken());

        boolean imageUrlChanged;

        // With a photo, any difference from the stored URL counts as a change. Without one, the
        // stored URL is cleared, and that counts as a change only if it was not already empty:
        // stored "" gives false, stored non-empty gives true.
        if (result.getSignInAccount().getPhotoUrl() != null) {
            imageUrlChanged = !user.getUserDetail().getGoogleUserProfileImageUrl()
                    .equals(result.getSignInAccount().getPhotoUrl().toString());

            this.user.getUserDetail().setGoogleUserProfileImageUrl(result.getSignInAccount().getPhotoUrl().toString());
        } else {
            imageUrlChanged = this.user.getUserDetail().getGoogleUserProfileImageUrl().length() > 0;

            this.user.getUserDetail().setGoogleUserProfileImageUrl("");
        }

        try {
            DsmnDbDataAccess.updateUser(DsmnUserProfileActivity.this, user);

            if (!imageUrlChanged) {
                this.displayUserProfile();
            } else {
                updateUserToService();
            }
        } catch (DsmnException ex) {
            Logger.e(funcName + "update user data to database fail.", ex);
            Logger.e(funcName + DsmnUtility.createExceptionLog(ex));
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    this.getString(R.string.error_database_operation_fail),
                    null);
        }
    }

    /**
     * Sends the whole current user record, not form values, to the service under the current token
     * type. Unlike saveData it does not show the loading animation. Success lands in
     * onUpdateUserDetail, the same callback a manual save uses.
     */
    private void updateUserToService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateUserToService");

        Logger.d(funcName + "call updateUserDetail method.");
        DsmnUsersServiceDataAccess.updateUserDetail(
                new DsmnServiceRequest(
                        this,
                        DsmnServiceHelper.SVR_REQ_CODE_USER_UPDATE_PROFILE,
                        "3.1.10",
                        this.user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        this.server.getServiceServer()),
                this,
                this,
                this.user.getUserId(),
                this.user.getUserDetail().getCurrentUserTokenType(),
                this.user.getCurrentProfileImageUrl(),
                this.user.getUserDetail().getName(),
                this.user.getUserDetail().getEmail(),
                this.user.getUserDetail().getSex(),
                this.user.getUserDetail().getBirthDate(),
                this.user.getUserDetail().getMobilePhone(),
                this.user.getUserDetail().getAddress());
    }

    /**
     * Loads the single stored user; true routes through sign-in verification, as on create, and
     * false goes straight to display, as on a push. A database failure shows an error dialog and
     * leaves the previous user object in place.
     */
    private void getUserFromDb(boolean verifyAccessToken) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDataFromDb");
        try {
            this.user = DsmnDbDataAccess.getUser(this);

            if (verifyAccessToken) {
                this.verifyUserAccessToken();
            } else {
                displayUserProfile();
            }
        } catch (DsmnException ex) {
            Logger.e(funcName + "get user from database fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(
                            this,
                            ex.getErrorCode()),
                    null
            );
        }
    }

    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errDesc,
                                  String errorSource, String errorTrace, int httpStatusCode,
                                  DsmnServiceError apiError) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail")
                + "[request-code=" + requestCode + "] ";

        Logger.e(funcName + "error-code=" + errorCode);
        Logger.e(funcName + "error-desc=" + errDesc);
        Logger.e(funcName + "error-source=" + errorSource);
        Logger.e(funcName + "error-trace=" + errorTrace);
        Logger.e(funcName + "http-status-code=" + httpStatusCode);
        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(apiError));

        String message;
        // Only the DSMNI0001 error code with a server return code of DSMN9011 gets the
        // duplicate-email message; every other combination falls back to the generic message for
        // the error code.
        if (errorCode.equals("DSMNI0001")) {
            if (apiError != null) {
                if (apiError.getRetCode().equals("DSMN9011")) {
                    message = this.getString(R.string.error_duplicate_email);
                } else {
                    message = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
                }
            } else {
                message =
                        DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
            }
        } else {
            message = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        }

        displayLoading(false);
        loadingData = false;
        DsmnResourcesUtility.displayErrorMessageDialog(
                this,
                message,
                apiError);
    }

    @Override
    public void onUpdateUserDetail(int requestCode, DsmnUser user) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onUpdateUserDetail");

        Logger.d(funcName + "update user profile to service success.");
        try {
            DsmnDbDataAccess.updateUser(this, user);

            // note> update user profile change to local object
            if (user.getUserDetail().getCurrentUserTokenType().equals("f")) {
                this.user.getUserDetail().setFacebookUserProfileImageUrl(user.getUserDetail().getFacebookUserProfileImageUrl());
            } else {
                this.user.getUserDetail().setGoogleUserProfileImageUrl(user.getUserDetail().getGoogleUserProfileImageUrl());
            }
            this.user.getUserDetail().setName(user.getUserDetail().getName());
            this.user.getUserDetail().setEmail(user.getUserDetail().getEmail());
            this.user.getUserDetail().setBirthDate(user.getUserDetail().getBirthDate());
            this.user.getUserDetail().setSex(user.getUserDetail().getSex());
            this.user.getUserDetail().setMobilePhone(user.getUserDetail().getMobilePhone());
            this.user.getUserDetail().setAddress(user.getUserDetail().getAddress());
            displayLoading(false);
            this.finish();
        } catch (DsmnException ex) {
            //TODO:how to undo when update to service fail.
            this.displayLoading(false);
            // On a database failure the screen stays open with loading hidden and the busy flag
            // cleared, though the service already holds the new values.
            this.loadingData = false;
            Logger.e(funcName + "update user profile to database fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }

    /**
     * Fills every form field from the in-memory user. The work is posted to the main looper, so
     * callers on any thread, such as Graph or service callbacks, can use it.
     */
    private void displayUserProfile() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayUserProfile");

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                EditText userNameEditText = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_user_name);
                EditText userEmailEditText = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_user_email);
                RadioButton femaleGenderRadioButton = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_gender_female);
                RadioButton maleGenderRadioButton = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_gender_male);
                EditText mobilePhoneEditText = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_mobile_phone);
                ImageView profileImageView = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_user_profile_image);
                EditText addressEditText = DsmnUserProfileActivity.this
                        .findViewById(R.id.user_profile_address);

                userNameEditText.setText(DsmnUserProfileActivity.this.user.getUserDetail().getName());

                userEmailEditText.setText(DsmnUserProfileActivity.this.user.getUserDetail().getEmail());

                // Any sex value other than "m", including an empty one, checks the female button.
                if (DsmnUserProfileActivity.this.user.getUserDetail().getSex().equals("m")) {
                    maleGenderRadioButton.setChecked(true);
                } else {
                    femaleGenderRadioButton.setChecked(true);
                }

                // An empty stored birth date clears the field. A value shaped like
                // yyyy-MM-ddTHH:mm:ss.SSSZ is reformatted into the resource format; for example,
                // with a resource format of dd/MM/yyyy, the day, month and year parts are
                // reordered into that pattern.
                if (DsmnUserProfileActivity.this.user.getUserDetail().getBirthDate().length() > 0) {
                    // convert iso date to normal date time format.
                    DateFormat originalFormat =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    // Stored birth dates are ISO-8601 UTC timestamps with milliseconds and a
                    // literal Z. Anything else lands in the catch and clears the field. The target
                    // format also uses UTC, so the calendar date shown matches the stored one.
                    originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    DateFormat targetFormat = new SimpleDateFormat(
                            DsmnUserProfileActivity.this.birthDateFormat,
                            Locale.getDefault());
                    targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date date = originalFormat.parse(
                                DsmnUserProfileActivity.this.user.getUserDetail().getBirthDate());
                        DsmnUserProfileActivity.this.birthDateEditText.setText(targetFormat.format(date));
                    } catch (ParseException pEx) {
                        Logger.e(CLASSNAME, funcName, "parse birth date fail.", pEx);
                        DsmnUserProfileActivity.this.birthDateEditText.setText("");
                    }
                } else {
                    DsmnUserProfileActivity.this.birthDateEditText.setText("");
                }

                mobilePhoneEditText.setText(DsmnUserProfileActivity.this
                        .user.getUserDetail().getMobilePhone());

                addressEditText.setText(DsmnUserProfileActivity.this
                        .user.getUserDetail().getAddress());


                // One square side in pixels is used for both width and height, and half of it is
                // passed to CircleTransformation.
                final int PROFILE_IMAGE_WIDTH_HEIGHT = getResources().getDimensionPixelSize(
                        R.dimen.profile_image_large_width);

                // A token type of "f" uses the Facebook image URL and anything else uses the
                // Google one; an empty URL in either case shows the bundled no-profile drawable.
                if (DsmnUserProfileActivity.this.user.getUserDetail()
                        .getCurrentUserTokenType().equals("f")) {

                    if (DsmnUserProfileActivity.this.user.getUserDetail()
                            .getFacebookUserProfileImageUrl().length() > 0) {

                        String profileImageUrl = DsmnUserProfileActivity.this.user.getUserDetail()
                                .getFacebookUserProfileImageUrl();

                        Logger.d(funcName + "image-url=" + profileImageUrl);

                        // NO_CACHE skips Picasso's memory cache, so a new picture behind an
                        // unchanged URL is downloaded again instead of served from memory.
                        Picasso.get()
                                .load(Uri.parse(profileImageUrl))
                                .resize(PROFILE_IMAGE_WIDTH_HEIGHT, PROFILE_IMAGE_WIDTH_HEIGHT)
                                .transform(new CircleTransformation(PROFILE_IMAGE_WIDTH_HEIGHT / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(profileImageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(PROFILE_IMAGE_WIDTH_HEIGHT, PROFILE_IMAGE_WIDTH_HEIGHT)
                                .transform(new CircleTransformation(PROFILE_IMAGE_WIDTH_HEIGHT / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(profileImageView);
                    }
                } else {
                    // google login type
                    if (DsmnUserProfileActivity.this.user.getUserDetail()
                            .getGoogleUserProfileImageUrl().length() > 0) {
                        String profileImageUrl = DsmnUserProfileActivity.this.user.getUserDetail()
                                .getGoogleUserProfileImageUrl();

                        Logger.d(funcName + "image-url=" + profileImageUrl);

                        Picasso.get()
                                .load(Uri.parse(profileImageUrl))
                                .resize(PROFILE_IMAGE_WIDTH_HEIGHT, PROFILE_IMAGE_WIDTH_HEIGHT)
                                .transform(new CircleTransformation(PROFILE_IMAGE_WIDTH_HEIGHT / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(profileImageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(PROFILE_IMAGE_WIDTH_HEIGHT, PROFILE_IMAGE_WIDTH_HEIGHT)
                                .transform(new CircleTransformation(PROFILE_IMAGE_WIDTH_HEIGHT / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(profileImageView);
                    }
                }
            }
        });
    }

    /**
     * Reads the form and validates it in a fixed order: phone, birth date parse, name, email, then
     * birth date validity. Each failure clears the busy flag and shows its own dialog. Only when
     * every check passes is updateUserDetail called with the form values; this.user itself changes
     * only when the service reports success.
     */
    private void saveData() {

        // A save or delete already in flight makes this tap do nothing.
        if (this.loadingData) {
            return;
        }

        this.loadingData = true;

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "saveData");

        EditText editText;
        RadioButton radioButton;

        editText = this.findViewById(R.id.user_profile_user_name);
        String name = editText.getText().toString().trim();

        editText = this.findViewById(R.id.user_profile_user_email);
        String email = editText.getText().toString().trim();

        radioButton = this.findViewById(R.id.user_profile_gender_female);
        // Sex comes only from the female button: checked gives "f", and anything else, including
        // neither button checked, gives "m".
        String sex = radioButton.isChecked() ? "f" : "m";

        editText = this.findViewById(R.id.user_profile_mobile_phone);
        String mobile = editText.getText().toString().trim();

        editText = this.findViewById(R.id.user_profile_address);
        String address = editText.getText().toString().trim();

        // An empty phone number is allowed; a non-empty one must pass isValidPhoneno.
        if (!mobile.isEmpty() && !isValidPhoneno(mobile)) {
            this.loadingData = false;
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    this.getString(R.string.message_invalid_telephone),
                    null);
            return;
        }

        String birthDateStr = "";
        boolean isValidBirthdate = true;
        // An empty field leaves birthDateStr empty and still counts as valid, so the profile can
        // be saved without a birth date.
        if (birthDateEditText.getText().toString().length() > 0) {
            isValidBirthdate = false;
            DateFormat curFormatter = new SimpleDateFormat(this.birthDateFormat, Locale.getDefault());
            try {
                // The field text is parsed back with the same resource format that wrote it, and
                // then rewritten as yyyy-MM-dd. Calendar months are zero-based, hence the +1: a
                // month index of 0 becomes 01, and day 7 becomes 07.
                Date curDate = curFormatter.parse(birthDateEditText.getText().toString());
                Calendar c = Calendar.getInstance(Locale.getDefault());
                c.setTime(curDate);
                birthDateStr = String.format("%d-%02d-%02d",
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH));
                isValidBirthdate = true;
            } catch (ParseException pEx) {
                this.loadingData = false;
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        this.getString(R.string.message_must_specific_birthdate),
                        null);
            }
        }

        if (isValidBirthdate) {
            if (name.length() <= 0) {
                this.loadingData = false;
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        this.getString(R.string.message_missing_username_value),
                        null);
            } else if (email.length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                this.loadingData = false;
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        this.getString(R.string.message_invalid_email_value),
                        null);
            } else if (birthDateStr.length() > 0 &&
                    !DsmnUtility.isValidDate("yyyy-MM-dd", birthDateStr)) {
                this.loadingData = false;
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        this.getString(R.string.message_invalid_birth_date_value),
                        null);
            } else {
                // hide keyboard
                DsmnUtility.hideSoftKeyboard(
                        this,
                        DsmnUserProfileActivity.this);

                Logger.d(funcName + "update user profile to service.");
                DsmnServiceRequest req =
                        new DsmnServiceRequest(
                                DsmnUserProfileActivity.this,
                                DsmnServiceHelper.SVR_REQ_CODE_USER_UPDATE_PROFILE,
                                "3.1.10",
                                DsmnUserProfileActivity.this.user.getCurrentExtUserId(),
                                DsmnUserProfileActivity.this.user.getUserDetail().getCurrentUserTokenType(),
                                DsmnUserProfileActivity.this.server.getServiceServer());

                Logger.d(funcName + "display loading.");
                // The loading animation is shown before the call and is hidden by either
                // onUpdateUserDetail or onCallServiceFail.
                this.displayLoading(true);

                Logger.d(funcName + "call updateUserDetail method.");

                // Form values are sent, but the image URL and token type come from the stored
                // user, because the form cannot change them.
                DsmnUsersServiceDataAccess.updateUserDetail(req,
                        this,
                        this,
                        DsmnUserProfileActivity.this.user.getUserId(),
                        DsmnUserProfileActivity.this.user.getUserDetail().getCurrentUserTokenType(),
                        DsmnUserProfileActivity.this.user.getCurrentProfileImageUrl(),
                        name, email, sex, birthDateStr, mobile, address);
            }
        }
    }

    /**
     * Posts to the main looper, so callers on any thread can toggle the spinner. The save icon is
     * disabled while loading is visible. The loading image's drawable must be an AnimationDrawable
     * for the cast to work.
     */
    private void displayLoading(final boolean visible) {
        final ImageView loadingImage = this.findViewById(R.id.user_profile_loading);
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                actionBarSaveImage.setEnabled(!visible);
                if (visible) {
                    loadingImage.setVisibility(View.VISIBLE);
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) loadingImage.getDrawable();
                    frameAnimation.start();
                } else {
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) loadingImage.getDrawable();
                    frameAnimation.stop();
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Opens a date picker starting at the field's current date. An empty field starts ten years
     * before now; text that does not parse leaves the calendar at now. The choice is formatted
     * with the given format and written to the birth date field on the main looper.
     */
    private void showDatePickerDialog(final EditText editText, String dtString, String dtFormat) {
        Logger.d(CLASSNAME, "showDatePickerDialog", "show date dialog, date value=" + dtString);

        final DateFormat dateFormatter = new SimpleDateFormat(dtFormat, Locale.getDefault());
        final Date date = new Date();

        Calendar c = Calendar.getInstance(Locale.getDefault());
        if (!dtString.isEmpty()) {
            try {
                // On a parse failure the calendar keeps the current time from getInstance, so the
                // picker opens on today.
                c.setTime(dateFormatter.parse(dtString));
            } catch (ParseException pEx) {
                // let default value is now
            }
        } else {
            c.setTime(date);
            c.add(Calendar.YEAR, -10);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The chosen date is written to birthDateEditText, not to the
                                // editText parameter; both callers pass that same field.
                                c.set(year, month, day);
                                Date selectedDate = c.getTime();
                                String dateStr = dateFormatter.format(selectedDate);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        birthDateEditText.setText(dateStr);
                                    }
                                });
                            }
                        },
                        year, month, day);

        Calendar maxCal = Calendar.getInstance(Locale.getDefault());
        // The selectable range runs from 130 years ago to 13 years ago, counted from the current
        // moment; the picker's min and max take epoch milliseconds.
        maxCal.set(Calendar.YEAR, maxCal.get(Calendar.YEAR) - 13);

        Calendar minCal = Calendar.getInstance(Locale.getDefault());
        minCal.set(Calendar.YEAR, minCal.get(Calendar.YEAR) - 130);

        datePickerDialog.getDatePicker().setMaxDate(maxCal.getTime().getTime());
        datePickerDialog.getDatePicker().setMinDate(minCal.getTime().getTime());

        datePickerDialog.show();
    }

    /**
     * Accepts an optional leading plus followed by 4 to 11 digits and nothing else. For example,
     * "+12345" and "1234" pass, while "123", "12-345" and "123456789012" fail.
     */
    private boolean isValidPhoneno(String phoneNo) {
        String regexStr = "^(([+])?[0-9]{4,11})$";

        Pattern p = Pattern.compile(regexStr);
        Matcher m = p.matcher(phoneNo);
        return m.find() && m.group().equals(phoneNo);
    }

    /**
     * Shows a custom OK/cancel dialog before deleting. The busy flag is set while it is open and
     * released by an outside tap or back press through the cancel listener, or by the cancel
     * button. The delete button calls dismiss, which does not fire the cancel listener, so the
     * flag stays set until deleteAccount's callbacks clear it.
     */
    private void confirmDeleteAccount() {

        if (this.loadingData) {
            return;
        }

        this.loadingData = true;

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.popup_ok_cancle, null);

        final AlertDialog dialog = builderSingle.create();

        // The window exists once create has run, so soft-input mode, gravity and background can be
        // set before show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Zero spacing lets the inflated layout fill the dialog edge to edge.
        dialog.setView(dialoglayout, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // release the busy flag when the dialog is cancelled without a button
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadingData = false;
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView messageTextView =
                (TextView)dialoglayout.findViewById(R.id.popup_ok_cancel_title_text);
        // The title view gets the delete confirmation, and the message view below gets the text
        // also used when the service refuses deletion for a still-owning user.
        messageTextView.setText(this.getString(R.string.message_confirm_delete_account));

        messageTextView =
                (TextView)dialoglayout.findViewById(R.id.popup_ok_cancel_messsage_text);
        messageTextView.setText(
                this.getString(R.string.message_user_still_owner_of_the_elderly));

        TextView negativeButton =
                (TextView)dialoglayout.findViewById(R.id.popup_ok_cancel_negative_button);

        negativeButton.setTextColor(Color.parseColor("#0000ff"));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingData = false;
            }
        });

        // set positive button: delete
        TextView positiveButton =
                (TextView)dialoglayout.findViewById(R.id.popup_ok_cancel_positive_button);
        positiveButton.setText(this.getString(R.string.caption_delete));
        positiveButton.setTextColor(Color.parseColor("#ff0000"));

        // The dialog is dismissed before the service call starts, so it is gone while the loading
        // animation runs.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteAccount();
            }
        });

        builderSingle.setView(dialoglayout);

        dialog.show();
    }

    /**
     * Sends a delete-user request for the stored user id with inline callbacks. On success the
     * local user is deleted and the login screen starts as a fresh task. On failure an error
     * message is chosen and shown, the spinner is hidden and the busy flag is cleared.
     */
    private void deleteAccount() {
        DsmnUtility.hideSoftKeyboard(
                this,
                this);

        final String funcName = "deleteAccount";

        Logger.e(CLASSNAME, "deleteAccount", "delete a user profile.");
        DsmnServiceRequest req =
                new DsmnServiceRequest(
                        DsmnUserProfileActivity.this,
                        DsmnServiceHelper.SVR_REQ_CODE_USER_DELETE_USER,
                        "3.1.10",
                        DsmnUserProfileActivity.this.user.getCurrentExtUserId(),
                        DsmnUserProfileActivity.this.user.getUserDetail().getCurrentUserTokenType(),
                        DsmnUserProfileActivity.this.server.getServiceServer());

        Logger.d(funcName + "display loading.");
        this.displayLoading(true);

        Logger.d(funcName + "call updateUserDetail method.");

        DsmnUsersServiceDataAccess.deleteUser(req,
                DsmnUserProfileActivity.this.user.getUserId(),
                new DsmnUsersDeleteUserCallback() {
                    @Override
                    public void onDeleteUser(int requestCode, DsmnUsersDeleteUserRes result) {
                        // The spinner and busy flag are reset first, so they are released even if
                        // the database delete below fails.
                        displayLoading(false);
                        loadingData = false;
                        Logger.d(CLASSNAME, "deleteAccount", "user deleted.");

                        try {
                            DsmnDbDataAccess.deleteUser(DsmnUserProfileActivity.this, true);

                            // redirect to login
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent =
                                            new Intent(DsmnUserProfileActivity.this,
                                                    DsmnLoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK removes this screen and everything
                                    // under it, so back from login cannot return to the deleted
                                    // profile.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                        } catch (DsmnException ex) {
                            Logger.e(funcName + "delete user from database fail.", ex);
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnUserProfileActivity.this,
                                    DsmnResourcesUtility.getErrorDisplayMessage(
                                            DsmnUserProfileActivity.this,
                                            ex.getErrorCode()),
                                    null);
                        }
                    }
                },
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError apiError) {
                        Logger.e(funcName + "error-code=" + errorCode);
                        Logger.e(funcName + "error-desc=" + errDesc);
                        Logger.e(funcName + "error-source=" + errorSource);
                        Logger.e(funcName + "error-trace=" + errorTrace);
                        Logger.e(funcName + "http-status-code=" + httpStatusCode);
                        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(apiError));

                        String message;
                        // Only the DSMNI0001 error code with a return code that ApiErrorCode
                        // reports as still owning an elderly record gets the dedicated message;
                        // every other case uses the generic message for the error code.
                        if (errorCode.equals("DSMNI0001")) {
                            if (apiError != null) {
                                if (ApiErrorCode.Companion.isUserStillOwnerOfTheElderly(apiError.getRetCode())) {
                                    message = DsmnUserProfileActivity.this.getString(R.string.message_user_still_owner_of_the_elderly);
                                } else {
                                    message =
                                            DsmnResourcesUtility.getErrorDisplayMessage(
                                                    DsmnUserProfileActivity.this,
                                                    errorCode);
                                }
                            } else {
                                message =
                                        DsmnResourcesUtility.getErrorDisplayMessage(
                                                DsmnUserProfileActivity.this,
                                                errorCode);
                            }
                        } else {
                            message =
                                    DsmnResourcesUtility.getErrorDisplayMessage(
                                            DsmnUserProfileActivity.this,
                                            errorCode);
                        }
                        displayLoading(false);
                        loadingData = false;
                        DsmnResourcesUtility.displayErrorMessageDialog(
                                DsmnUserProfileActivity.this,
                                message,
                                apiError);
                    }
                });
    }
}
