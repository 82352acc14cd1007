/*
 * Shows the latest privacy policy from the service server in a WebView and lets the user accept or
 * decline it. Accepting sends a user-acceptance request with device and account details, stores
 * the accepted version locally and restarts into the main screen. Declining, after a confirmation
 * dialog, sends a forced logout, cancels background jobs, deletes the stored user and local image
 * folders, signs out of Facebook or Google, and restarts into the login screen. Acceptance can
 * start only after onCreate has loaded the user and server. The progress and button helpers post
 * to the main looper, so the network callbacks can call them.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkManager;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.core.service.privacy.req.DsmnPrivacyUserAcceptanceReq;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.gartenex.dinsowmini.lib.utils.UserUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DsmnPrivacyAcceptanceActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Extras key for the policy version being shown. onCreate reads it from the launching intent,
     * and the same value is sent with the acceptance request and recorded locally on success.
     */
    public static  final String BUNDLE_KEY_VERSION = "version";

    private final String CLASSNAME = "DsmnPrivacyAcceptanceActivity";
    /**
     * Loaded in onCreate. They stay null when the database read fails, and then the accept button
     * does nothing.
     */
    private DsmnUser user;
    private DsmnServer server;
    private CallbackManager callbackManager;
    /**
     * Auto-managed through enableAutoManage. logoutUser checks that it is connected before
     * attempting a Google sign-out.
     */
    private GoogleApiClient googleApiClient;
    //Controls
    private Button rejectButton;
    private Button acceptButton;
    private WebView webView;
    private ProgressBar progressBar;
    //data
    private String privacyPolicyVersion;

    /**
     * Guards the one-time Facebook and Google client setup in onCreate. It starts false on every
     * new instance of the activity.
     */
    private boolean initialized = false;
    private boolean loadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_acceptance);
        if (!initialized) {
            callbackManager = CallbackManager.Factory.create();
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
            // connection failures to onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            initialized = true;
        }
        // Controls must be found before listeners are attached, and before the WebView is
        // configured further down.
        findControls();
        mapControlEvents();
        // Expects the launching intent to carry extras. If the version key is absent,
        // privacyPolicyVersion is null, and null is what gets sent and stored on acceptance.
        getBundleValues(getIntent().getExtras());
        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            // A DsmnException from getServer leaves both server and user null. One from getUser
            // leaves only user null. Either way the accept button later returns at once.
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            String languageCode = Locale.getDefault().getLanguage().toLowerCase();
            // Example: with device language "th" the page loaded is the service server address
            // followed by "/api/v2/privacy/latest/file/th".
            String url = server.getServiceServer() + "/api/v2/privacy/latest/file/" + languageCode;
            Logger.d(CLASSNAME, "onCreate", "url: " + url);
            // JavaScript is switched on before loadUrl so that it applies to the policy page as it
            // loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.requestFocus();
        }
        catch (DsmnException ex) {
            Logger.e(CLASSNAME + " onCreate get data from database fail.", ex);
            // The activity stays open after this dialog, but the WebView was never given a URL.
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this
                    , DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode())
                    , null);
        }
    }

    private void findControls() {
        rejectButton = findViewById(R.id.privacy_acceptance_reject_button);
        acceptButton = findViewById(R.id.privacy_acceptance_accept_button);
        webView =  findViewById(R.id.privacy_acceptance_webview);
        progressBar = findViewById(R.id.privacy_acceptance_progressbar);
    }

    private void mapControlEvents() {
        rejectButton.setOnClickListener(v -> userRejectPrivacyPolicy());
        acceptButton.setOnClickListener(v -> userAcceptPrivacyPolicy());
    }

    private void getBundleValues(Bundle bundle) {
        privacyPolicyVersion = bundle.getString(BUNDLE_KEY_VERSION);
    }

    /**
     * Asks for confirmation first. Only the dialog's decline button starts the logout; cancel,
     * Back or a touch outside just closes the dialog.
     */
    private void userRejectPrivacyPolicy() {
        final Context context = this;
        //create AlertDialog.Builder
        AlertDialog.Builder exitAlertDialogBuilder = new AlertDialog.Builder(context);
        //create View
        View exitDialogView = ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_ok_cancle, null);
        exitAlertDialogBuilder.setView(exitDialogView);
        //create AlertDialog
        final AlertDialog exitAlertDialog = exitAlertDialogBuilder.create();
        //Prevent soft from resize main view
        exitAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //Set view to dialog
        exitAlertDialog.setView(exitDialogView, 0, 0, 0, 0);
        //define property
        exitAlertDialog.setCanceledOnTouchOutside(true);
        exitAlertDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = exitAlertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // With a transparent window background, only the inflated popup_ok_cancle layout is
        // visible.
        exitAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView exitTitleTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_title_text);
        exitTitleTextView.setVisibility(View.GONE);
        //Message Text
        TextView exitMessageTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_messsage_text);
        exitMessageTextView.setText(getString(R.string.message_confirm_decline_privacy_policy));
        //Negative Button
        TextView exitCloseTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_negative_button);
        exitCloseTextView.setTextColor(Color.parseColor("#0000FF"));
        exitCloseTextView.setText(getString(R.string.caption_cancel));
        exitCloseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAlertDialog.dismiss();
            }
        });
        //Positive Button
        TextView exitaccessTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_positive_button);
        exitaccessTextView.setTextColor(Color.parseColor("#0000FF"));
        exitaccessTextView.setText(getString(R.string.caption_decline));
        exitaccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout starts before the dialog closes. Its progress and button changes are
                // posted to the main looper, so they run after this click handler returns.
                logoutUserFromService();
                exitAlertDialog.dismiss();
            }
        });
        //Display popup
        exitAlertDialog.show();
    }

    /**
     * Returns without showing a dialog when onCreate could not load the user or server, because
     * the request built later needs both.
     */
    private void userAcceptPrivacyPolicy() {
        if (user == null || server == null) {
            return;
        }
        final Context context = this;
        //create AlertDialog.Builder
        AlertDialog.Builder examAlertDialogBuilder = new AlertDialog.Builder(context);
        //create View
        View exitDialogView = ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_ok_cancle, null);
        examAlertDialogBuilder.setView(exitDialogView);
        //create AlertDialog
        final AlertDialog exitAlertDialog = examAlertDialogBuilder.create();
        //Prevent soft from resize main view
        exitAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //Set view to dialog
        exitAlertDialog.setView(exitDialogView, 0, 0, 0, 0);
        //define property
        exitAlertDialog.setCanceledOnTouchOutside(true);
        exitAlertDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = exitAlertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        exitAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Title Text
        TextView exitTitleTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_title_text);
        exitTitleTextView.setVisibility(View.GONE);
        TextView exitMessageTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_messsage_text);
        exitMessageTextView.setText(getString(R.string.message_confirm_accept_privacy_policy));
        //Negative Button
        TextView exitCloseTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_negative_button);
        exitCloseTextView.setTextColor(Color.parseColor("#0000FF"));
        exitCloseTextView.setText(getString(R.string.caption_cancel));
        exitCloseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAlertDialog.dismiss();
            }
        });
        //Positive Button
        TextView exitaccessTextView = exitDialogView.findViewById(R.id.popup_ok_cancel_positive_button);
        exitaccessTextView.setTextColor(Color.parseColor("#0000FF"));
        exitaccessTextView.setText(getString(R.string.caption_accept));
        exitaccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptPrivacyPolicy();
                exitAlertDialog.dismiss();
            }
        });
        //Display popup
        exitAlertDialog.show();
    }

    /**
     * Disables both buttons and shows progress for the whole request. Every result path re-enables
     * them, and only a successful response followed by a successful local save leaves this screen.
     */
    private void acceptPrivacyPolicy() {
        loadingData = true;
        enabledButtons(false);
        showProgressbar();
        //Create service request
        DsmnPrivacyUserAcceptanceReq userAcceptanceReq = new DsmnPrivacyUserAcceptanceReq();
        userAcceptanceReq.setUserId(user.getUserId());

        String acceptedTimestamp = DsmnUtility.formatDateAsISO8601(new Date());
        userAcceptanceReq.setAcceptedDt(acceptedTimestamp);

        // This token type is the same value logoutUser compares with "f" when choosing which
        // provider to sign out of.
        userAcceptanceReq.setExtUserType(user.getUserDetail().getCurrentUserTokenType());
        userAcceptanceReq.setExtUserId(user.getCurrentExtUserId());
        userAcceptanceReq.setDeviceType("android");
        userAcceptanceReq.setDevicePlatform(Integer.toString(Build.VERSION.SDK_INT));
        userAcceptanceReq.setDeviceManufacturer(Build.MANUFACTURER);
        userAcceptanceReq.setDeviceModel(Build.MODEL);
        // Pattern "Z" gives the RFC 822 offset of the default time zone. For example, a UTC+7
        // device gives "+0700" and a UTC-5 device gives "-0500".
        String tz = new SimpleDateFormat("Z").format(new Date());
        userAcceptanceReq.setDeviceTimezoneOffset(tz);
        // Language code only, such as "en". The same lowercased value is passed again as the
        // language argument of the call below.
        String loc = Locale.getDefault().getLanguage().toLowerCase();
        userAcceptanceReq.setDeviceLocale(loc);
        userAcceptanceReq.setAppType("Dinsow mini");
        userAcceptanceReq.setAppVersion("3.1.6");

        // The request carries the stored user's external id and token type and targets the service
        // server loaded in onCreate.
        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this
                , DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_USER_ACCEPTANCE
                , "3.1.10"
                , user.getCurrentExtUserId()
                , user.getUserDetail().getCurrentUserTokenType()
                , server.getServiceServer());
        // Argument order is the error handler, the success handler, then the version from the
        // intent, the device language and the request body.
        DsmnPrivacyServiceApiV2.userAcceptPrivacy(
                serviceRequest
                , (actionId, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "error-code=" + errorCode);
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "error-desc=" + errorDesc);
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "error-source=" + errorSource);
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "error-trace=" + errorTrace);
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "http-status-code=" + httpStatusCode);
                    Logger.e(CLASSNAME, "acceptPrivacyPolicy", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));
                    // The buttons are restored before the error dialog appears, so the user can
                    // retry straight away.
                    loadingData = false;
                    hideProgressbar();
                    enabledButtons(true);
                    DsmnResourcesUtility.displayErrorMessageDialog(
                            DsmnPrivacyAcceptanceActivity.this
                            , DsmnResourcesUtility.getErrorDisplayMessage(DsmnPrivacyAcceptanceActivity.this, errorCode)
                            , serverError);
            }, (actionId, userAcceptanceRes) -> {
                // The version in the response is only logged. The version stored locally is
                // privacyPolicyVersion from the intent.
                Logger.d(CLASSNAME, "acceptPrivacyPolicy", "version: " + userAcceptanceRes.getVersion());
                try {
                    // The accepted version is saved against the user id returned by the service.
                    // The app moves to the main screen only if this save succeeds.
                    DsmnDbModelDsmnPrivacyVersionAcceptance.addAcceptedVersion(
                            DsmnPrivacyAcceptanceActivity.this, privacyPolicyVersion, userAcceptanceRes.getUserId());
                    loadingData = false;
                    hideProgressbar();
                    enabledButtons(true);
                    displayMainScreen();
                }
                catch (DsmnException ex) {
                    loadingData = false;
                    hideProgressbar();
                    enabledButtons(true);
                    // When the local save fails, the server has already recorded the acceptance.
                    // The user stays here with the buttons enabled.
                    DsmnResourcesUtility.displayErrorMessageDialog(
                            DsmnPrivacyAcceptanceActivity.this
                            , DsmnResourcesUtility.getErrorDisplayMessage(DsmnPrivacyAcceptanceActivity.this, ex.getErrorCode())
                            , null);
                    enabledButtons(true);
                }
            }, privacyPolicyVersion
                , Locale.getDefault().getLanguage().toLowerCase()
                , userAcceptanceReq);
    }

    /**
     * Posting to the main looper lets service callbacks call this from any thread. The change
     * takes effect when the main thread runs the posted task, not when this method returns.
     */
    private void enabledButtons(boolean enable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            rejectButton.setEnabled(enable);
            acceptButton.setEnabled(enable);
        });
    }

    /**
     * A failed Google connection is ignored here. The client then is not connected, so logoutUser
     * skips the Google sign-out.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void displayMainScreen() {
        Intent intent = new Intent(this, DsmnMainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this activity and everything below it, so Back
        // cannot return to the privacy screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            startActivity(intent);
        });
    }

    /**
     * Cleanup errors are swallowed, so the login screen opens even if notifications or the stored
     * user could not be cleared.
     */
    private void displayLoginScreen() {
        try {
            XmppUtility.cancelAllNotifications(this);
            DsmnDbDataAccess.deleteUser(this, false);
        }
        catch (DsmnException ex) {
        }

        loadingData = false;
        hideProgressbar();
        enabledButtons(true);

        Intent intent = new Intent(this, DsmnLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The server here is chosen from the device locale country and the DsmnCountryInfo time
     * zone offset.
     */
    private void logoutUserFromService() {
        final String functionName = "logoutUserFromService";
        try {
            loadingData = true;
            enabledButtons(false);
            showProgressbar();

            String countryCode = "";
            String timezoneOffset = "";

            countryCode = Locale.getDefault().getCountry();
            // The offset is the one DsmnCountryInfo gives, which keys the stored server rows:
            // UTC+7 gives "+0700", UTC gives "+0000".
            timezoneOffset = DsmnCountryInfo.create(this).getTimezoneOffset();
            Logger.d(functionName + "device country-code=" + countryCode);
            Logger.d(functionName + "device timezone-offset=" + timezoneOffset);

            // This local server and user shadow the fields, which stay as onCreate loaded them.
            DsmnServer server = DsmnDbDataAccess.getServer(this, countryCode, timezoneOffset);
            Logger.d(functionName + "database country-code=" + server.getServerCountryCode());
            Logger.d(functionName + "database timezone-offset=" + server.getServerTimezoneOffset());

            DsmnUser user = DsmnDbDataAccess.getUser(this);
            String authData = "";
            try {
                // Only the first app-data row is used. Calling get(0) on an empty list throws
                // IndexOutOfBoundsException, which the DsmnException handlers do not catch.
                List<DbEntityDsmnAppData> result = DbDaoDsmnAppData.getAll(this);
                authData = UserUtils.createUserLogoutAuthData(
                        user.getUserDetail().getCurrentUserTokenType(),
                        result.get(0).getDeviceManufacturer(),
                        result.get(0).getDeviceModel(),
                        result.get(0).getDeviceUniqueKey());
            }
            catch (DsmnException ex) {
                // Without app data the logout is still sent, using an empty auth string encrypted
                // by DsmnCrypto.
                Logger.e(functionName + "get application data from database fail.", ex);
                authData = "";
            }

            Logger.d(functionName + "auth data created.");
            DsmnServiceRequest serviceRequest = new DsmnServiceRequest(
                    this
                    , 31313
                    , "3.1.10"
                    , user.getCurrentExtUserId()
                    , user.getUserDetail().getCurrentUserTokenType()
                    , server.getServiceServer());
            // On success, work is cancelled first, then the stored user is deleted and logoutUser
            // clears files and provider sessions. Progress stays visible on that path until
            // displayLoginScreen resets it.
            DsmnUsersServiceDataAccess.forceLogout(
                    serviceRequest
                    , user.getUserId()
                    , DsmnCrypto.encryptData(authData)
                    , (actionId, logoutUser) -> {
                        cancelJobs();
                        deleteUserFromDb();
                    }
                    , (actionId, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                            // On a service error the user stays signed in on this screen, with the
                            // buttons enabled again.
                            loadingData = false;
                            hideProgressbar();
                            enabledButtons(true);
                            Logger.e(functionName + "error-code=" + errorCode);
                            Logger.e(functionName + "error-desc=" + errorDesc);
                            Logger.e(functionName + "error-source=" + errorSource);
                            Logger.e(functionName + "error-trace=" + errorTrace);
                            Logger.e(functionName + "http-status-code=" + httpStatusCode);
                            Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));
                            DsmnResourcesUtility.displayErrorMessageDialog(
                                    DsmnPrivacyAcceptanceActivity.this
                                    , DsmnResourcesUtility.getErrorDisplayMessage(DsmnPrivacyAcceptanceActivity.this, errorCode)
                                    , serverError);
                    });
        }
        catch (DsmnException ex) {
            // Handles DsmnException thrown before the request is sent, such as the server or user
            // lookup. Only the UI is restored; no error dialog is shown.
            Logger.e(functionName + "get data from database fail.", ex);
            loadingData = false;
            hideProgressbar();
            enabledButtons(true);
        }
    }

    private void deleteUserFromDb() {
        // deleteUser returns the removed user, and logoutUser needs it for its token type.
        String functionName = DsmnUtility.createFunctionName(this.CLASSNAME, "deleteUserFromDb");
        try {
            DsmnUser user = DsmnDbDataAccess.deleteUser(this, false);
            logoutUser(user);
        }
        catch (DsmnException ex) {
            // If deletion fails, the user stays on this screen with the buttons re-enabled,
            // although background work has already been cancelled.
            Logger.e(functionName + "delete user from database fail.", ex);
            loadingData = false;
            hideProgressbar();
            enabledButtons(true);
        }
    }

    /**
     * Deletes the elder directory and the three working image folders, signs out of the login
     * provider chosen by token type, and then opens the login screen. In the Google case that
     * happens only once signOut reports back.
     */
    public void logoutUser(DsmnUser user) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "logoutUser");

        String appPath = DsmnUtility.getLocalAppDirPath(this);
        String elderPath = DsmnUtility.getLocalElderDirPath(this, "");

        Logger.d(funcName + "delete all data in elder directory.");
        DsmnUtility.deleteDirectoryRecursive(new File(elderPath), 0);

        Logger.d(funcName + "delete take photo file.");
        DsmnUtility.deleteDirectoryRecursive(new File(appPath + File.separator + "take_photo_jpg"), 0);

        Logger.d(funcName + "delete cropped image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(appPath + File.separator + "cropped_image_jpg"), 0);

        Logger.d(funcName + "delete resized image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(appPath + File.separator + "resized_image_jpg"), 0);

        // "f" marks a Facebook login
        if (user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            Logger.d(funcName + "logout from facebook.");
            LoginManager.getInstance().logOut();
            displayLoginScreen();
        }
        else {
            // Any token type other than "f" takes the Google path. A connected client is signed
            // out first; otherwise the flow goes straight to the login screen.
            if (googleApiClient.isConnected()) {
                Logger.d(funcName + "logout from google.");
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Logger.d(funcName + "logout from google success.");
                        signoutXmppConnection();
                        displayLoginScreen();
                    }
                });
            }
            else {
                signoutXmppConnection();
                displayLoginScreen();
            }
        }
    }

    /**
     * Cancels queued or running WorkManager work under three tags. A tag with no work attached is
     * simply a no-op.
     */
    private void cancelJobs() {
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("WORKER_SYNC_USER_PUSH");
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("WORKER_UPDATE_PUSH_TOKEN");
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("WORKER_PUSH_PROCESSOR");

    }

    private void signoutXmppConnection() {
    }

    /**
     * Posted to the main looper like enabledButtons, so the service callbacks can call it.
     */
    private void showProgressbar() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    private void hideProgressbar() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            progressBar.setVisibility(View.GONE);
        });
    }
}
