/*
 * Runs the sign-in screen. The user signs in with Facebook or Google, and the app's user service
 * then checks that external identity. A new identity goes to registration. A known one passes
 * through session, profile, push-token and privacy-policy steps before the main screen opens.
 * onCreate wipes local data, then finds a service server in the database or, failing that, through
 * a server-lookup call, and enables the sign-in buttons once one is set. Each later step is
 * started from a callback of the step before, so the chain runs asynchronously and ends wherever a
 * failure only logs or shows a dialog. The fields server and user are shared along the whole
 * chain, and the force-logout flag and token strings link the duplicate-session dialog to the
 * force-logout push.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnExtUserReisteredData;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserMobileLogon;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.core.service.servers.DsmnServersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.servers.callback.DsmnServersServiceApiCallback;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCheckExtUserRegisteredCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersCheckLogonDuplicateCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetUserDetailCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersUpdatePushDeviceTokenCallback;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersUpdatePushTokenRes;
import com.gartenex.dinsowmini.lib.api.ApiError;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUserForceLoggedOut;
import com.gartenex.dinsowmini.lib.utils.Continuation;
import com.gartenex.dinsowmini.lib.utils.UserUtils;
import com.gartenex.dinsowmini.repository.UserProfileRepository;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the error, server-lookup, registration-check and user-detail callback interfaces
 * itself, so passing this to those service calls routes their results into onCallServiceFail,
 * onGetNearestServer, onCheckExtUserRegistered and onGetUserDetail. The duplicate-logon,
 * push-token and privacy calls use inline callbacks instead.
 */
public class DsmnLoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, DsmnServiceApiErrorCallback,
        DsmnServersServiceApiCallback, DsmnUsersCheckExtUserRegisteredCallback,
        DsmnUsersGetUserDetailCallback {

    /**
     * Used as the class part of every log prefix, either through createFunctionName or as the tag
     * argument of Logger.
     */
    private static final String CLASSNAME = "DsmnLoginActivity";

    /**
     * Request code of the Google sign-in intent. onActivityResult routes by comparing it with the
     * Facebook SDK callback request code offset, so the two values must differ.
     */
    private static final int GOOGLE_LOGIN_REQUEST_CODE = 2901;

    /**
     * Service server whose URL is the base of every user call. It stays null until
     * getNearestServerFromDb or onGetNearestServer assigns it, and checkUserAlreadyRegistered,
     * displayUserRegister and every later request read it.
     */
    private DsmnServer server = null;
    /**
     * Receives the Facebook login results that onActivityResult forwards. It is created in
     * onCreate before the login button registers its callback on it.
     */
    private CallbackManager callbackManager;
    /**
     * Google client bound to this activity by enableAutoManage and released in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Login state built up along the chain. It holds token type "f" or "g", the provider id,
     * token, name, email and profile image, and later the service user id set in
     * onCheckExtUserRegistered.
     */
    private DsmnUser user;
    /**
     * Set when the user confirms the duplicate-session dialog. sendXmppPushUserForceLogOut clears
     * it, so one confirmation sends at most one push.
     */
    private boolean forceLogOut;
    /**
     * Token type and token for the force-logout push. Both must be non-empty, along with
     * forceLogOut, before the push is sent, and logoutUserFromService resets both to empty.
     */
    private String forceLogoutTokenType;
    private String forceLogoutToken;

    /**
     * Both sign-in buttons are always switched together by enabledControls.
     */
    private LoginButton facebookLoginButton;
    private SignInButton googleSignInButton;

    /**
     * Starts with an empty user and empty, non-null token strings, so the length checks before the
     * force-logout push never meet null.
     */
    public DsmnLoginActivity() {
        super();

        this.user = new DsmnUser();
        this.forceLogOut = false;
        this.forceLogoutTokenType = "";
        this.forceLogoutToken = "";
    }

    /**
     * Sets up both providers, wipes data left from an earlier session and starts the server
     * lookup. The order matters: callbackManager must exist before the Facebook button registers
     * on it, and setContentView must come before the findViewById calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String callerMethod = "onCreate";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        super.onCreate(savedInstanceState);

        // Starts Facebook app-event logging for the whole application.
        AppEventsLogger.activateApp(this.getApplication());

        this.callbackManager = CallbackManager.Factory.create();
        // Signs out of any earlier Facebook session, so this screen always begins without a cached
        // Facebook login.
        LoginManager.getInstance().logOut();

        setContentView(R.layout.activity_login);

        //Google Settings
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // The sign-in options request email and profile. enableAutoManage, with this as both
        // activity and failure listener, ties the connection to the activity lifecycle and sends
        // connection failures to onConnectionFailed.
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The screen shows no action bar even when the theme supplies one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Logger.d(functionName + "logout from facebook.");
        LoginManager.getInstance().logOut();

        // signOut is called only on a connected client. This step is skipped when the client has
        // not connected yet.
        if (this.googleApiClient.isConnected()) {
            Logger.d(functionName + "logout from google.");
            Auth.GoogleSignInApi.signOut(this.googleApiClient);
        }

        // The Google button starts loginWithGoogle, and its result returns through
        // onActivityResult.
        this.googleSignInButton = findViewById(R.id.login_with_google_button);
        this.googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGoogle();
            }
        });

        this.facebookLoginButton = findViewById(R.id.login_with_facebook_button);
        // Asks for the email and public profile permissions. The Graph request in
        // handleFacebookLoginResult reads the email field that these allow.
        this.facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Facebook results arrive here after onActivityResult hands them to callbackManager.
        // onCancel does nothing, so a cancelled login leaves the screen unchanged, while onError
        // shows the Facebook failure dialog.
        this.facebookLoginButton.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String logPrefix = functionName + "[onSuccess] ";

                Logger.d(logPrefix + "login facebook success.");
                // These values are only logged; the token itself is read again in
                // handleFacebookLoginResult.
                Logger.d(logPrefix + "access-token-app-id=" + loginResult.getAccessToken().getApplicationId());
                Logger.d(logPrefix + "access-token-user-id=" + loginResult.getAccessToken().getUserId());
                Logger.d(logPrefix + "access-token-expired-dt=" + DsmnUtility.formatDateTimeAsAppDateTime(loginResult.getAccessToken().getExpires()));
                Logger.d(logPrefix + "access-token-last-refresh-dt=" + DsmnUtility.formatDateTimeAsAppDateTime(loginResult.getAccessToken().getLastRefresh()));

                // The current profile can be null right after login. In that case
                // handleFacebookLoginResult takes the name from the Graph response instead of the
                // profile.
                Profile facebookUserProfile = Profile.getCurrentProfile();
                if (facebookUserProfile != null) {
                    // The large image size is used here only to log the profile picture URI at
                    // that size.
                    int largeProfileImageWidth = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);

                    Logger.d(logPrefix + "profile-id=" + facebookUserProfile.getId());
                    Logger.d(logPrefix + "profile-name=" + facebookUserProfile.getName());
                    Logger.d(logPrefix + "profile-firstname=" + facebookUserProfile.getFirstName());
                    Logger.d(logPrefix + "profile-lastname=" + facebookUserProfile.getLastName());
                    Logger.d(logPrefix + "profile-middlename=" + facebookUserProfile.getMiddleName());
                    Logger.d(logPrefix + "profile-profileuri=" + facebookUserProfile.getProfilePictureUri(largeProfileImageWidth, largeProfileImageWidth));

                    handleFacebookLoginResult(loginResult.getAccessToken(), facebookUserProfile);
                } else {
                    handleFacebookLoginResult(loginResult.getAccessToken(), null);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                String logPrefix = functionName + "[onError] ";

                Logger.e(logPrefix + "facebook login manager error.", error);

                // A login error only shows a dialog, and the buttons stay enabled so the user can
                // try again.
                DsmnResourcesUtility.displayErrorMessageDialog(DsmnLoginActivity.this, DsmnLoginActivity.this.getString(R.string.error_login_with_facebook_fail), null);
            }
        });

        // Clears the database first, then the elder, cropped, resized and photo directories. They
        // share one try block, so a database failure skips every directory deletion. Each kind of
        // failure is only logged, and onCreate still goes on to the server lookup.
        try {
            // clear old data in database.
            DsmnDbDataAccess.clearDataBeforeLogin(this);
            String localAppDirPath = DsmnUtility.getLocalAppDirPath(this);
            String localElderDirPath = DsmnUtility.getLocalElderDirPath(this, "");

            Logger.d(functionName + "delete all data in elder directory.");
            DsmnUtility.deleteDirectoryRecursive(new File(localElderDirPath), 0);

            Logger.d(functionName + "delete cropped image file.");
            DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "cropped_image_jpg"), 0);

            Logger.d(functionName + "delete resized image file.");
            DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "resized_image_jpg"), 0);

            Logger.d(functionName + "delete take photo file.");
            DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "take_photo_jpg"), 0);
        } catch (DsmnException ex) {
            Logger.e(functionName + "clear old data in database fail.", ex);
        } catch (Exception ex) {
            Logger.e(functionName + "clear old data on disk fail.", ex);
        }

        // Runs after the wipe. The sign-in buttons are enabled only on the paths where this lookup
        // or its service fallback assigns a server.
        getNearestServerFromDb();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String callerMethod = "onResume";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops auto-management and disconnects the Google client, so the client is not left bound to
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.googleApiClient.stopAutoManage(this);
        this.googleApiClient.disconnect();
    }

    /**
     * Routes results by request code. The Google code is read with getSignInResultFromIntent. A
     * code equal to the Facebook SDK offset goes to callbackManager, which then calls the button's
     * FacebookCallback. All other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String callerMethod = "onActivityResult";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        if (requestCode == GOOGLE_LOGIN_REQUEST_CODE) {
            Logger.d(functionName + "google login result.");

            // The result is built from the returned intent even when sign-in failed;
            // handleGoogleSignInResult checks isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == FacebookSdk.getCallbackRequestCodeOffset()) {
            Logger.d(functionName + "facebook login result.");

            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the Facebook identity in user, then asks the Graph API for the current user's fields
     * asynchronously. The registration check starts from the Graph callback, not from this method.
     * The two branches differ only in where the name comes from: the profile when there is one,
     * otherwise the Graph name field.
     */
    private void handleFacebookLoginResult(AccessToken accessToken, Profile profile) {
        String callerMethod = "handleFacebookLoginResult";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "facebook user id=" + accessToken.getUserId());

        // Token type "f" marks the Facebook path. Every later branch on token type treats any
        // value other than "f" as Google.
        this.user.getUserDetail().setCurrentUserTokenType("f");
        this.user.getUserDetail().setFacebookUserId(accessToken.getUserId());
        this.user.getUserDetail().setFacebookUserAccessToken(accessToken.getToken());

        if (profile != null) {
            Logger.d(functionName + "get facebook profile data.");

            // With a profile, the name is taken from it now, before the Graph response arrives.
            this.user.getUserDetail().setName(profile.getName());

            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                // id and name are read with getString, so a missing one throws and
                                // ends in the JSON catch below.
                                Logger.d(functionName + "id=" + object.getString("id"));
                                Logger.d(functionName + "name=" + object.getString("name"));

                                String email = "";
                                String sex = "";
                                String birthDate = "";
                                String profileImageUrl = "";

                                // Each optional field is read only when present and non-null; a
                                // missing one stays an empty string.
                                if (!object.isNull("email")) {
                                    email = object.getString("email");
                                    Logger.d(functionName + "email=" + email);
                                } else {
                                    Logger.d(functionName + "email=null");
                                }
                                if (!object.isNull("birthday")) {
                                    birthDate = object.getString("birthday");
                                    Logger.d(functionName + "birthday=" + birthDate);
                                } else {
                                    Logger.d(functionName + "birthday=null");
                                }
                                // Gender maps "male" to "m" and any other present value to "f".
                                // For example, "female" gives "f", and a missing field gives "".
                                if (!object.isNull("gender")) {
                                    if (object.getString("gender").equals("male")) {
                                        sex = "m";
                                    } else {
                                        sex = "f";
                                    }
                                    Logger.d(functionName + "gender=" + sex);
                                } else {
                                    Logger.d(functionName + "gender=null");
                                }
                                // The image URL is built from the access token's user id by
                                // DsmnUtility, not taken from the response. It is built only when
                                // picture.data is present.
                                if (!object.isNull("picture")) {
                                    if (!object.getJSONObject("picture").isNull("data")) {
                                        profileImageUrl = DsmnUtility.createFacebookUserProfileImageUrl(accessToken.getUserId());
                                        Logger.d(functionName + "picture=" + profileImageUrl);
                                    } else {
                                        Logger.d(functionName + "picture.data=null");
                                    }
                                } else {
                                    Logger.d(functionName + "picture=null");
                                }

                                // These values overwrite the user detail before
                                // checkUserAlreadyRegistered reads it.
                                user.getUserDetail().setEmail(email);
                                user.getUserDetail().setSex(sex);
                                user.getUserDetail().setBirthDate("");
                                user.getUserDetail().setFacebookUserProfileImageUrl(profileImageUrl);

                                checkUserAlreadyRegistered();
                            } catch (JSONException ex) {
                                Logger.e(functionName + "facebook json exception.");
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            // The fields parameter decides what the Graph response contains; picture.type(large)
            // asks for the large picture variant.
            parameters.putString("fields", "id,name,email,birthday,gender,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // Without a profile, the name comes from the Graph response and is stored together
            // with email, gender and image URL.
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                // Both id and name are required here; a missing one throws before
                                // any user field is changed.
                                String facebookUserId = object.getString("id");
                                String facebookUserFullname = object.getString("name");

                                Logger.d(functionName + "id=" + facebookUserId);
                                Logger.d(functionName + "name=" + facebookUserFullname);

                                String email = "";
                                String sex = "";
                                String profileImageUrl = "";

                                if (!object.isNull("email")) {
                                    email = object.getString("email");
                                    Logger.d(functionName + "email=" + email);
                                } else {
                                    Logger.d(functionName + "email=null");
                                }
                                if (!object.isNull("birthday")) {
                                    Logger.d(functionName + "birthday=" + object.getString("birthday"));
                                } else {
                                    Logger.d(functionName + "birthday=null");
                                }
                                if (!object.isNull("gender")) {
                                    if (object.getString("gender").equals("male")) {
                                        sex = "m";
                                    } else {
                                        sex = "f";
                                    }
                                    Logger.d(functionName + "gender=" + sex);
                                } else {
                                    Logger.d(functionName + "gender=null");
                                }
                                if (!object.isNull("picture")) {
                                    if (!object.getJSONObject("picture").isNull("data")) {
                                        profileImageUrl = DsmnUtility.createFacebookUserProfileImageUrl(accessToken.getUserId());
                                        Logger.d(functionName + "picture=" + profileImageUrl);
                                    } else {
                                        Logger.d(functionName + "picture.data=null");
                                    }
                                } else {
                                    Logger.d(functionName + "picture=null");
                                }

                                user.getUserDetail().setName(facebookUserFullname);
                                user.getUserDetail().setEmail(email);
                                user.getUserDetail().setSex(sex);
                                user.getUserDetail().setBirthDate("");
                                user.getUserDetail().setFacebookUserProfileImageUrl(profileImageUrl);

                                checkUserAlreadyRegistered();
                            } catch (JSONException ex) {
                                Logger.e(functionName + "facebook json exception.");
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,birthday,gender,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * On a connected client, signs out first and starts the sign-in intent only after the sign-out
     * result arrives, posted to the main looper, so a previously chosen account is not reused
     * without asking. An unconnected client goes straight to the sign-in intent.
     */
    private void loginWithGoogle() {
        String callerMethod = "loginWithGoogle";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        if (this.googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(this.googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Logger.d(functionName + "logout from google success.");
                    Logger.d(functionName + "start google sign-in.");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                            startActivityForResult(intent, GOOGLE_LOGIN_REQUEST_CODE);
                        }
                    });
                }
            });
        } else {
            Logger.d(functionName + "start google sign-in.");

            Intent intent = Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient);
            startActivityForResult(intent, GOOGLE_LOGIN_REQUEST_CODE);
        }
    }

    /**
     * On success, copies the account's id, ID token, display name, email and photo URL into user
     * with token type "g" and starts the registration check. On failure, logs the status code;
     * only code 12500 shows a dialog, and any other code leaves the screen unchanged.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        String callerMethod = "handleGoogleSignInResult";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "success=" + result.isSuccess());

        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();

            String googleUserId = account.getId();
            String googleUserIdToken = account.getIdToken();
            String googleUserFullname = account.getDisplayName();
            String googleUserEmail = account.getEmail();
            String profileImageUrl = "";

            Logger.d(functionName + "user-id=" + googleUserId);
            Logger.d(functionName + "user-name=" + googleUserFullname);
            Logger.d(functionName + "user-email=" + googleUserEmail);
            // The photo URL can be null; the empty default keeps the detail field non-null.
            if (account.getPhotoUrl() != null) {
                profileImageUrl = account.getPhotoUrl().toString();
            }
            Logger.d(functionName + "image url=" + profileImageUrl);

            this.user.getUserDetail().setCurrentUserTokenType("g");
            this.user.getUserDetail().setGoogleUserId(googleUserId);
            this.user.getUserDetail().setGoogleUserAccessToken(googleUserIdToken);
            this.user.getUserDetail().setGoogleUserProfileImageUrl(profileImageUrl);
            this.user.getUserDetail().setName(googleUserFullname);
            this.user.getUserDetail().setEmail(googleUserEmail);

            // Google, like Facebook, joins the shared chain here, with the token type deciding
            // which id is sent.
            checkUserAlreadyRegistered();
        } else {
            Logger.e(functionName + "code=" + result.getStatus().getStatusCode());

            if (result.getStatus().getStatusCode() == 12500) {
                DsmnResourcesUtility.displayErrorMessageDialog(this, this.getString(R.string.error_login_with_gmail_fail), null);
            }
        }
    }

    /**
     * Fallback when no stored server matches. Sends the country code, timezone offset and
     * DsmnCrypto auth data to the server-lookup service, whose base URL comes from DsmnConfig
     * rather than from a server record. The buttons are disabled until onGetNearestServer enables
     * them again. If the call fails, onCallServiceFail shows a dialog and the buttons stay
     * disabled.
     */
    private void getNearestServerFromService() {
        String callerMethod = "getNearestServerFromService";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

        Logger.d(functionName + "country-code=" + countryInfo.getCountryCode());
        Logger.d(functionName + "timezone-offset=" + countryInfo.getTimezoneOffset());

        String authData = DsmnCrypto.createServerLocationAuthData();
        // The two empty strings fill the external id and type slots that later requests fill with
        // the signed-in user's values.
        DsmnServersServiceDataAccess.getNearestServer(
                new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_SERVER_GET_NEAREST_SERVER, "3.1.10", "", "", DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                this, this,
                countryInfo.getCountryCode(), countryInfo.getTimezoneOffset(), authData);

        enabledControls(false);
    }

    /**
     * Shared failure handler for every call that passes this as its error callback: server lookup,
     * registration check and user detail. Each failure is logged in full and then shown in a
     * dialog, together with the service error when there is one.
     */
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
        String callerMethod = "onCallServiceFail";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod) + "[request-code=" + requestCode + "] ";

        Logger.e(functionName + "error-code=" + errorCode);
        Logger.e(functionName + "error-desc=" + errorDesc);
        Logger.e(functionName + "error-source=" + errorSource);
        Logger.e(functionName + "error-trace=" + errorTrace);
        Logger.e(functionName + "http-status-code=" + httpStatus);
        Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        String errorMessage = "";

        // For the registration check, a DSMNI0001 error whose service return code is DSMN9002 or
        // DSMN9030 shows the not-activated or the deleted message. Every other case, including a
        // null serviceError, falls back to getErrorDisplayMessage for the error code. equals is
        // called on errorCode, so it must not be null.
        if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_USER_CHECK_EXT_USER_ID_ALREADY_REGISTERED) {
            if (errorCode.equals("DSMNI0001")) {
                if (serviceError != null && serviceError.getRetCode().equals("DSMN9002")) {
                    errorMessage = getString(R.string.error_user_is_no_activated);
                } else if (serviceError != null && serviceError.getRetCode().equals("DSMN9030")) {
                    errorMessage = getString(R.string.error_user_is_deleted);
                } else {
                    errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
                }
            } else {
                errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
            }
        } else {
            errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        }

        DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, serviceError);
    }

    /**
     * Keeps the returned server in memory and stores it, so getNearestServerFromDb can find it on
     * a later visit. The buttons are enabled again only if storing succeeds, so a database failure
     * leaves sign-in disabled even though server is set.
     */
    @Override
    public void onGetNearestServer(int requestCode, DsmnServer nearestServer) {
        String callerMethod = "onGetNearestServer";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        String countryCode = nearestServer.getServerCountryCode();
        String timezoneOffset = nearestServer.getServerTimezoneOffset();

        Logger.d(functionName + "country-code=" + countryCode);
        Logger.d(functionName + "timezone-offset=" + timezoneOffset);

        this.server = nearestServer;

        try {
            DsmnDbDataAccess.addServer(this, nearestServer);

            enabledControls(true);
        } catch (DsmnException ex) {
            Logger.e(functionName + "add server to database fail.", ex);
        }
    }

    /**
     * If the identity is registered, records the service user id and checks for another active
     * session before going on. Otherwise, signs out of the provider named in the response and
     * opens registration, which still reads the provider data held in user.
     */
    @Override
    public void onCheckExtUserRegistered(int requestCode, DsmnExtUserReisteredData data) {
        String callerMethod = "onCheckExtUserRegistered";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "ext-user-type=" + data.getExtUserType());
        Logger.d(functionName + "ext-user-id=" + data.getExtUserId());
        Logger.d(functionName + "is-registered=" + data.isRegistered());

        if (data.isRegistered()) {
            Logger.d(functionName + "user-id=" + data.getUserId());

            // The field's user id is what the force-logout, push-token and privacy steps later
            // send.
            this.user.setUserId(data.getUserId());

            // check user session.
            checkUserIsDuplicateLogon(data.getUserId(), data.getExtUserId(), data.getExtUserType());
        } else {
            Logger.d(functionName + "external user id is not registered.");

            // The provider session is ended before leaving, while the collected details remain in
            // user for the registration screen.
            logoutUserFromFacebookOrGoogle(data.getExtUserType());

            displayUserRegister();
        }
    }

    /**
     * The parameter user is the service's record and hides the field. The field still holds the
     * provider token and image URL from sign-in, and these are copied onto the fetched record for
     * the current token type before it is stored. If storing fails, a dialog is shown and the
     * push-token and privacy steps do not run.
     */
    @Override
    public void onGetUserDetail(int requestCode, DsmnUser user) {
        String callerMethod = "onGetUserDetail";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "current-token-type=" + this.user.getUserDetail().getCurrentUserTokenType());
        Logger.d(functionName + "user-id=" + user.getUserId());
        Logger.d(functionName + "facebook-user-id=" + user.getUserDetail().getFacebookUserId());
        Logger.d(functionName + "facebook-user-profile-image-url=" + user.getUserDetail().getFacebookUserProfileImageUrl());
        Logger.d(functionName + "google-user-id=" + user.getUserDetail().getGoogleUserId());
        Logger.d(functionName + "google-user-profile-image-url=" + user.getUserDetail().getGoogleUserProfileImageUrl());
        Logger.d(functionName + "ejb-user-id=" + user.getEjabberd().getEjbUserId());

        // Any token type other than "f" takes the Google branch, so the stored record's token type
        // is always "f" or "g".
        if (this.user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            user.getUserDetail().setCurrentUserTokenType("f");
            user.getUserDetail().setFacebookUserAccessToken(this.user.getUserDetail().getFacebookUserAccessToken());
            user.getUserDetail().setFacebookUserProfileImageUrl(this.user.getUserDetail().getFacebookUserProfileImageUrl());
        } else {
            user.getUserDetail().setCurrentUserTokenType("g");
            user.getUserDetail().setGoogleUserAccessToken(this.user.getUserDetail().getGoogleUserAccessToken());
            user.getUserDetail().setGoogleUserProfileImageUrl(this.user.getUserDetail().getGoogleUserProfileImageUrl());
        }

        try {
            DsmnDbDataAccess.addUser(this, user);

            // Sends the force-logout push only when the flag and both token strings are set.
            // sendXmppPushUserForceLogOut clears the flag, so a push already sent by the
            // duplicate-check callback is not repeated here.
            if (this.forceLogOut && this.forceLogoutTokenType.length() > 0 && this.forceLogoutToken.length() > 0) {
                Logger.d(functionName + "force logout user, token type: " + this.forceLogoutTokenType + ", token: " + this.forceLogoutToken);

                sendXmppPushUserForceLogOut(user, this.forceLogoutTokenType, this.forceLogoutToken);
            }

            // Runs only after the user is stored; the chain then goes on through the push-token
            // update to the privacy check.
            getFirebaseToken();
        } catch (DsmnException ex) {
            Logger.e(functionName + "add user to database fail.", ex);

            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }

    /**
     * Looks up a stored server for the locale's country and the DsmnCountryInfo timezone offset. A
     * DSMNI0005 error falls back to the service lookup. Any other database error shows a dialog
     * and leaves the buttons untouched.
     */
    private void getNearestServerFromDb() {
        String callerMethod = "getNearestServerFromDb";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        // The country here comes from the default locale, while the service lookup takes both
        // values from DsmnCountryInfo.
        String countryCode = Locale.getDefault().getCountry();
        // The offset DsmnCountryInfo gives, the form the server lookup is keyed by, e.g. "+0700".
        String timezoneOffset = DsmnCountryInfo.create(this).getTimezoneOffset();

        Logger.d(functionName + "country-code=" + countryCode);
        Logger.d(functionName + "timezone-offset=" + timezoneOffset);

        try {
            this.server = DsmnDbDataAccess.getServer(this, countryCode, timezoneOffset);

            enabledControls(true);
        } catch (DsmnException ex) {
            if (ex.getErrorCode().equals("DSMNI0005")) {
                getNearestServerFromService();
            } else {
                DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
            }
        }
    }

    /**
     * Posts to the main looper, so the method can be called from service callbacks on any thread,
     * since views must be changed on the main thread.
     */
    private void enabledControls(final boolean enabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                facebookLoginButton.setEnabled(enabled);
                googleSignInButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Asks the user service whether the provider id is registered, sending the Facebook or Google
     * id according to token type. The result comes back to onCheckExtUserRegistered or
     * onCallServiceFail. server must be set, because its service URL is read first.
     */
    private void checkUserAlreadyRegistered() {
        String callerMethod = "checkUserAlreadyRegistered";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "service-url=" + this.server.getServiceServer());
        Logger.d(functionName + "ext-user-type=" + this.user.getUserDetail().getCurrentUserTokenType());
        Logger.d(functionName + "ext-user-id=" + this.user.getCurrentExtUserId());

        // The request carries empty external id and type; the provider id and type go as call
        // arguments instead.
        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_CHECK_EXT_USER_ID_ALREADY_REGISTERED,
                "3.1.10", "", "", this.server.getServiceServer());
        if (this.user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            DsmnUsersServiceDataAccess.checkExtUserAlreadyRegistered(
                    serviceRequest,
                    this, this,
                    this.user.getUserDetail().getFacebookUserId(), this.user.getUserDetail().getCurrentUserTokenType());
        } else {
            DsmnUsersServiceDataAccess.checkExtUserAlreadyRegistered(
                    serviceRequest,
                    this, this,
                    this.user.getUserDetail().getGoogleUserId(), this.user.getUserDetail().getCurrentUserTokenType());
        }
    }

    /**
     * Hands the provider data to the registration screen as intent extras, choosing the Facebook
     * or Google id and image by token type. The server URL goes with it so registration calls the
     * same server.
     */
    private void displayUserRegister() {
        String callerMethod = "displayUserRegister";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "display register screen.");

        Intent intent = new Intent(this, DsmnRegisterUserActivity.class);

        String tokenType = this.user.getUserDetail().getCurrentUserTokenType();
        String extUserId;
        String extUserFullname = this.user.getUserDetail().getName();
        String extUserEmail = this.user.getUserDetail().getEmail();
        String extUserGender = this.user.getUserDetail().getSex();
        String extUserBirthDate = this.user.getUserDetail().getBirthDate();
        String extUserProfileImageUrl;

        Logger.d(functionName + "gender=" + extUserGender);

        if (this.user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            extUserId = this.user.getUserDetail().getFacebookUserId();
            extUserProfileImageUrl = this.user.getUserDetail().getFacebookUserProfileImageUrl();
        } else {
            extUserId = this.user.getUserDetail().getGoogleUserId();
            extUserProfileImageUrl = this.user.getUserDetail().getGoogleUserProfileImageUrl();
        }

        intent.putExtra("base_url_service", this.server.getServiceServer());
        intent.putExtra("token_type", tokenType);
        intent.putExtra("ext_user_id", extUserId);
        intent.putExtra("ext_user_full_name", extUserFullname);
        intent.putExtra("ext_user_email", extUserEmail);
        intent.putExtra("ext_user_gender", extUserGender);
        intent.putExtra("ext_user_birthdate", extUserBirthDate);
        intent.putExtra("ext_user_profile_image_url", extUserProfileImageUrl);

        // New-task plus clear-task replaces the current task, so Back does not return to this
        // login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    /**
     * Checks whether the user already has an active session on another device. It sends device
     * auth data built from the ext user type, manufacturer, model and a device id. Success goes on
     * to the pending force-logout push and the user-detail fetch. A DSMN9006 service error opens a
     * dialog that lets the user cancel or force the other session out.
     */
    private void checkUserIsDuplicateLogon(String userId, String extUserId, String extUserType) {
        String callerMethod = "checkUserLogonIsDuplicated";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        // The device id starts as the build serial and is replaced by the stored device unique key
        // of the first app-data row when one exists. A database error keeps the serial.
        String deviceId = Build.SERIAL;
        try {
            List<DbEntityDsmnAppData> appDatas = DbDaoDsmnAppData.getAll(this);
            if (appDatas.size() > 0) {
                deviceId = appDatas.get(0).getDeviceUniqueKey();
            }
        } catch (DsmnException ex) {
            // ignore exception.
        }

        String authData = UserUtils.createUserAuthData(extUserType, Build.MANUFACTURER, Build.MODEL, deviceId);
        Logger.d(functionName + "auth data=" + authData);

        // Unlike the registration check, this request carries the external id and type, and the
        // auth data is passed through DsmnCrypto.encryptData.
        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_LOGON_IS_DUPLICATED, "3.1.10", extUserId, extUserType, server.getServiceServer());
        DsmnUsersServiceDataAccess.checkLogonDuplicate(
                serviceRequest,
                userId, DsmnCrypto.encryptData(authData),
                new DsmnUsersCheckLogonDuplicateCallback() {
                    @Override
                    public void onUsersCheckLogonDuplication(int requestCode, DsmnUserMobileLogon mobileLogon) {
                        // Same push condition as in onGetUserDetail. Whichever of the two checks
                        // reaches it first sends the push and clears the flag.
                        if (forceLogOut && forceLogoutTokenType.length() > 0 && forceLogoutToken.length() > 0) {
                            sendXmppPushUserForceLogOut(user, forceLogoutTokenType, forceLogoutToken);
                        }

                        // The user id from the logon response, not the field, chooses whose detail
                        // is fetched.
                        getUserDetailFromService(mobileLogon.getUserId());
                    }
                }, new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                        Logger.e(functionName + "error-code=" + errorCode);
                        Logger.e(functionName + "error-desc=" + errorDesc);
                        Logger.e(functionName + "error-source=" + errorSource);
                        Logger.e(functionName + "error-trace=" + errorTrace);
                        Logger.e(functionName + "http-status-code=" + httpStatus);
                        Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        // Only DSMN9006 is handled. Any other failure is logged and the login
                        // chain stops without a dialog.
                        if (serviceError != null && serviceError.getRetCode().equals("DSMN9006")) {
                            AlertDialog.Builder alrt = new AlertDialog.Builder(DsmnLoginActivity.this);

                            LayoutInflater inflater = getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.popup_ok_cancle, null);

                            AlertDialog alert = alrt.create();
                            // The window is set up before show: soft keyboard hidden, full width,
                            // centred and on a transparent background, so the custom layout
                            // supplies the visible frame.
                            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alert.setView(dialogView, 0, 0, 0, 0);
                            alert.setCanceledOnTouchOutside(true);
                            alert.setCancelable(true);
                            WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;
                            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView titleText = dialogView.findViewById(R.id.popup_ok_cancel_title_text);
                            titleText.setVisibility(View.GONE);

                            TextView messageText = dialogView.findViewById(R.id.popup_ok_cancel_messsage_text);
                            // The message is HTML: the duplicated-login text, then the return code
                            // and description in red. serviceError is always present on this
                            // branch, so both lines always appear.
                            StringBuilder sb = new StringBuilder();
                            sb.append(getString(R.string.message_duplicated_login));
                            if (serviceError != null) {
                                sb.append("<br/><br/>code: ");
                                sb.append("<font color=\"red\">");
                                sb.append(serviceError.getRetCode());
                                sb.append("</font>");
                                sb.append("<br/>error: ");
                                sb.append("<font color=\"red\">");
                                sb.append(serviceError.getRetDesc());
                                sb.append("</font>");
                            }
                            // The mode-flag form of Html.fromHtml exists from API 24; older
                            // devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                messageText.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                messageText.setText(Html.fromHtml(sb.toString()));
                            }

                            TextView cancleText = dialogView.findViewById(R.id.popup_ok_cancel_negative_button);
                            cancleText.setTextColor(Color.parseColor("#0000ff"));
                            cancleText.setText(getString(R.string.caption_cancel));
                            // Cancel signs out of the provider matching the current token type,
                            // leaving the user on the login screen, and closes the dialog.
                            cancleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (user.getUserDetail().getCurrentUserTokenType().equals("f")) {
                                        Logger.d(functionName + "logout from facebook.");
                                        LoginManager.getInstance().logOut();
                                    } else {
                                        if (googleApiClient.isConnected()) {
                                            Logger.d(functionName + "logout from google.");
                                            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                                @Override
                                                public void onResult(@NonNull Status status) {
                                                    Logger.d(functionName + "logout from google success.");
                                                }
                                            });
                                        }
                                    }

                                    alert.dismiss();
                                }
                            });

                            TextView okText = dialogView.findViewById(R.id.popup_ok_cancel_positive_button);
                            okText.setTextColor(Color.parseColor("#0000ff"));
                            okText.setText(getString(R.string.caption_ok));
                            // OK sets forceLogOut and asks the service to end the other session.
                            // On success, logoutUserFromService runs this duplicate check again
                            // for the same user.
                            okText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    forceLogOut = true;
                                    logoutUserFromService();

                                    alert.dismiss();
                                }
                            });

                            alrt.setView(dialogView);
                            alert.show();
                        }
                    }
                });
    }

    /**
     * Fetches the service's user record for userId; the result comes back to onGetUserDetail and a
     * failure to onCallServiceFail. The request identifies the caller by the current external id
     * and token type.
     */
    private void getUserDetailFromService(String userId) {
        String callerMethod = "getUserDetailFromService";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        Logger.d(functionName + "user-id=" + userId);
        Logger.d(functionName + "ext-user-type=" + this.user.getUserDetail().getCurrentUserTokenType());
        Logger.d(functionName + "ext-user-id=" + this.user.getCurrentExtUserId());

        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_GET_USER_DETAIL, "3.1.10",
                this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer());
        DsmnUsersServiceDataAccess.getUserDetail(serviceRequest,
                this, this,
                userId);
    }

    /**
     * Last step on this screen: asks whether userId has accepted the latest privacy policy
     * version, then opens either the main screen or the acceptance screen. The first lambda
     * handles failure and the second handles the response.
     */
    private void checkUserAcceptLatestPrivacyPolicy(String userId) {
        String functionName = "checkUserAcceptLatestPrivacyPolicy";

        Logger.d(CLASSNAME, functionName, "user-id=" + userId);

        DsmnServiceRequest req = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_CHECK_USER_ACCEPTANCE,
                "3.1.10",
                this.user.getCurrentExtUserId(),
                this.user.getUserDetail().getCurrentUserTokenType(),
                this.server.getServiceServer());
        DsmnPrivacyServiceApiV2.checkUserAcceptance(
                req,
                (requestCode, errorCode, errorDesc, errorSource, errorTrace, statusCode, serviceError) -> {
                    Logger.e(CLASSNAME, functionName, "error-code=" + errorCode);
                    Logger.e(CLASSNAME, functionName, "error-desc=" + errorDesc);
                    Logger.e(CLASSNAME, functionName, "error-source=" + errorSource);
                    Logger.e(CLASSNAME, functionName, "error-trace=" + errorTrace);
                    Logger.e(CLASSNAME, functionName, "http-status-code=" + statusCode);
                    Logger.e(CLASSNAME, functionName, "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                    // A 404 with a no-data return code counts as nothing to accept and opens the
                    // main screen. Any other failure shows a dialog and stays on the login screen.
                    if (statusCode == 404 && DsmnConstant.isServiceReturnCodeNoDataFound(errorCode)) {
                        displayMainScreen();
                    } else {
                        DsmnResourcesUtility.displayErrorMessageDialog(
                                this,
                                DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode),
                                serviceError);
                    }
                },
                (requestCode, res) -> {
                    Logger.d(CLASSNAME, functionName, "latest-version: " + res.getVersion());

                    // Even when the service reports acceptance, the version stored on the device
                    // for this user must equal the service's latest version. For example, a
                    // service version "3" with a stored "2" opens the acceptance screen for "3". A
                    // failed local query opens the main screen.
                    if (!res.isAccepted()) {
                        displayPrivacyPolicyScreen(res.getVersion());
                    } else {
                        try {
                            String latestVersionAccepted = DsmnDbModelDsmnPrivacyVersionAcceptance.getLatestVersionAccepted(
                                    this,
                                    userId);
                            if (latestVersionAccepted.equals(res.getVersion())) {
                                displayMainScreen();
                            } else {
                                displayPrivacyPolicyScreen(res.getVersion());
                            }
                        } catch (DsmnException ex) {
                            Logger.e(CLASSNAME, functionName, "query privacy version acceptance data fail.", ex);

                            displayMainScreen();
                        }
                    }
                },
                userId);
    }

    /**
     * Opens the acceptance screen with the version to accept, replacing the task. It is started
     * through the main looper because it is called from a service callback.
     */
    private void displayPrivacyPolicyScreen(final String latestVersion) {
        Intent intent = new Intent(this, DsmnPrivacyAcceptanceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("version", latestVersion);

        new Handler(Looper.getMainLooper()).post(() -> startActivity(intent));
    }

    /**
     * Opens the main screen with new-task plus clear-task, so this login screen leaves the back
     * stack. The start is posted to the main looper because it is called from service callbacks.
     */
    private void displayMainScreen() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "displayMainScreen");

        Logger.d(functionName + "display main screen.");

        Intent intent = new Intent(this, DsmnMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

    /**
     * Facebook logout happens immediately. Google sign-out needs a connected client and only logs
     * its result. Any type other than "f" takes the Google path.
     */
    private void logoutUserFromFacebookOrGoogle(String currentUserTokenType) {
        String callerMethod = "logoutUserFromFacebookOrGoogle";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        if (currentUserTokenType.equals("f")) {
            Logger.d(functionName + "logout from facebook.");
            LoginManager.getInstance().logOut();
        } else {
            if (this.googleApiClient.isConnected()) {
                Logger.d(functionName + "logout from google.");
                Auth.GoogleSignInApi.signOut(this.googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Logger.d(functionName + "logout from google success.");
                    }
                });
            }
        }
    }

    /**
     * Calls the repository's force-logout for the current user id and token type through a Kotlin
     * Continuation written in Java. resume means success, resumeWithException means failure, and
     * getContext supplies an empty coroutine context. Failure shows the API error details when the
     * throwable is an ApiError and a generic service-failure dialog otherwise.
     */
    private void logoutUserFromService() {
        String callerMethod = "logoutUserFromService";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        UserProfileRepository userRepo = new UserProfileRepository();
        userRepo.forceLogoutUser(this, this.user.getUserId(), this.user.getUserDetail().getCurrentUserTokenType(), new Continuation<Unit>() {
            @Override
            public void resume(@NonNull Unit unit) {
                Logger.d(CLASSNAME, callerMethod, "force logout user success.");

                // With both strings empty, the push condition in the rerun duplicate check and in
                // onGetUserDetail is false, so no push follows this path.
                forceLogoutTokenType = "";
                forceLogoutToken = "";
                checkUserIsDuplicateLogon(user.getUserId(), user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType());
            }

            @Override
            public void resumeWithException(@NonNull Throwable throwable) {
                Logger.e(CLASSNAME, callerMethod, "exception occurs.", throwable);

                if (throwable instanceof ApiError) {
                    ApiError error = (ApiError) throwable;

                    DsmnResourcesUtility.displayApiErrorMessageDialog(DsmnLoginActivity.this, DsmnLoginActivity.this.getString(R.string.error_call_service_fail), error);
                } else {
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnLoginActivity.this, DsmnLoginActivity.this.getString(R.string.error_call_service_fail), null);
                }
            }

            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    /**
     * Public entry point that deletes the same local directories as onCreate and the stored user,
     * ignoring any database failure. It then shows the force-logout success message through the
     * error-dialog helper.
     */
    public void logoutUser(DsmnUser loggedOutBy) {
        String callerMethod = "logoutUser";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, callerMethod);

        // clear old data on disk.
        String localAppDirPath = DsmnUtility.getLocalAppDirPath(this);
        String localElderDirPath = DsmnUtility.getLocalElderDirPath(this, "");

        Logger.d(functionName + "delete all data in elder directory.");
        DsmnUtility.deleteDirectoryRecursive(new File(localElderDirPath), 0);

        Logger.d(functionName + "delete cropped image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "cropped_image_jpg"), 0);

        Logger.d(functionName + "delete resized image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "resized_image_jpg"), 0);

        Logger.d(functionName + "delete take photo file.");
        DsmnUtility.deleteDirectoryRecursive(new File(localAppDirPath + File.separator + "take_photo_jpg"), 0);

        // clear old data in database.
        try {
            DsmnDbDataAccess.deleteUser(this, false);
        } catch (DsmnException ex) {
            // ignore exception.
        }

        DsmnResourcesUtility.displayErrorMessageDialog(this, this.getString(R.string.message_force_logout_success), null);
    }

    /**
     * Clears forceLogOut first, so only the first caller sends. The push names the user, their
     * current ext token type, "android" as device type and manufacturer plus model as device
     * model. XmppUtility delivers it to the given token type and token through the server's
     * service URL.
     */
    private void sendXmppPushUserForceLogOut(DsmnUser notifyUser, String xmppTokenType, String xmppDeviceToken) {
        this.forceLogOut = false;

        PushUserForceLoggedOut userForceLoggedOutPush = new PushUserForceLoggedOut();
        PushSender.setupSender(userForceLoggedOutPush.getSender(), notifyUser);
        userForceLoggedOutPush.getData().setUserId(notifyUser.getUserId());
        userForceLoggedOutPush.getData().setForceExtUserType(notifyUser.getUserDetail().getCurrentUserTokenType());
        userForceLoggedOutPush.getData().setForceDeviceType("android");
        userForceLoggedOutPush.getData().setForceDeviceModel(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);

        XmppUtility.notifyXmppPushByToken(this, xmppTokenType, xmppDeviceToken, notifyUser.getUserId(), userForceLoggedOutPush,
                this.server.getServiceServer(), notifyUser.getCurrentExtUserId(), notifyUser.getUserDetail().getCurrentUserTokenType());
    }

    /**
     * Fetches the Firebase messaging token. On failure it skips the server update and goes
     * straight to the privacy check, so a missing token does not block login.
     */
    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Logger.e(CLASSNAME, "getFirebaseToken", "get Firebase token fail.", task.getException());

                            checkUserAcceptLatestPrivacyPolicy(user.getUserId());
                            return;
                        }

                        String token = task.getResult();
                        Logger.d(CLASSNAME, "getFirebaseToken", "Firebase token: " + token);

                        updatePushTokenToServer(token);
                    }
                });
    }

    /**
     * Sends the token for the stored user id. Success and failure both go on to the privacy check,
     * so this update never stops the login; a failure is only logged.
     */
    private void updatePushTokenToServer(final String pushToken) {
        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_UPDATE_PUSH_DEVICE_TOKEN, "3.1.10",
                this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer());

        DsmnUsersServiceDataAccess.updatePushDeviceToken(
                serviceRequest,
                this.user.getUserId(),
                pushToken,
                new DsmnUsersUpdatePushDeviceTokenCallback() {
                    @Override
                    public void onUsersUpdatePushDeviceToken(int requestCode, DsmnUsersUpdatePushTokenRes response) {
                        Logger.d(CLASSNAME, "updatePushTokenToServer", "update push device token to server success.");

                        checkUserAcceptLatestPrivacyPolicy(user.getUserId());
                    }
                },
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "http-status-code=" + httpStatus);
                        Logger.e(CLASSNAME, "updatePushTokenToServer", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        checkUserAcceptLatestPrivacyPolicy(user.getUserId());
                    }
                }
        );
    }

    /**
     * Required for the failure listener given to enableAutoManage. Connection failures are
     * ignored, and loginWithGoogle still starts the sign-in intent on an unconnected client.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
