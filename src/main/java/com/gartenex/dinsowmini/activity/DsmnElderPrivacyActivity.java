/*
 * Manages the passcode lock setting for one elder, identified by the elder user id passed in the
 * intent extras. At start it reads the stored passcode from the local database to set the checkbox
 * and the change-passcode panel. User changes go through DsmnUserPasscodeActivity, whose outcome
 * comes back as a DsmnUserPasscodeResult EventBus event tagged with this class name. Removing the
 * lock sends an empty passcode to the elders service and, on success, empties the database value.
 * The mode field is a guard: while it is MODE_PREPARE_DATA, checkbox changes made by code do not
 * start a passcode flow. A factory-reset push for this elder closes the screen.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnUserPasscodeResult;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnEldersUpdatePrivacyPasscodeCallback;
import com.gartenex.dinsowmini.core.service.elders.res.DsmnEldersUpdatePrivacyPasscodeRes;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderPrivacyActivity extends AppCompatActivity {

    //region Static Variables
    private static final String CLASSNAME = DsmnElderPrivacyActivity.class.getSimpleName();
    //endregion

    //region Constants
    private static final int MODE_PREPARE_DATA = 0;
    /**
     * Only in this mode does the checkbox listener open the passcode screen.
     */
    private static final int MODE_PROCESS_DATA = 1;
    //endregion

    //region Bundle Keys
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    //endregion

    //region Variables
    private DsmnServer server;
    private DsmnUser user;

    private String elderUserId = "";
    /**
     * Starts in the prepare mode, so checkbox changes made before getDbData finishes are ignored.
     */
    private int mode = MODE_PREPARE_DATA;

    /**
     * Passcode for this elder, taken from the database or from a passcode result; empty means no
     * lock is set.
     */
    private String passcodeEnc = "";

    private TextView passcodeLockTextView;
    private TextView passcodeLockHintTextView;
    private CheckBox passcodeLockCheckBox;
    private ConstraintLayout changePasscodePanel;
    private TextView changePasscodeTextView;
    private ProgressBar progressBar;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_privacy);

        // Must exist before setupControls, because getDbData can call displayChangePasscodePanel,
        // which posts through this handler.
        this.uiHandler = new Handler(Looper.getMainLooper());

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        try {
            // requireNonNull throws when the intent has no extras, and the catch closes the
            // screen.
            this.elderUserId = Objects.requireNonNull(getIntent().getExtras()).getString(BUNDLE_KEY_ELDER_USER_ID);
            Logger.d(CLASSNAME, "onCreate", "elder-user-id: " + this.elderUserId);

            // Any NullPointerException thrown while setting up controls also ends in finish.
            this.setupControls();
        } catch (NullPointerException e) {
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //region Bus
    private boolean busRegistered = false;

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
        super.onDestroy();

        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; that is why widget
     * changes go through uiHandler.
     */
    @Subscribe
    public void onEvent(DsmnUserPasscodeResult result) {
        // The requester matches the value set in displayUserPasscodeScreen, so results meant for
        // other screens are ignored.
        if (result.getRequester().equals(CLASSNAME)) {
            Logger.d(CLASSNAME, "onEvent_DsmnUserPasscodeResult", "passcode set: " + !result.getPasscode().isEmpty());
            // A non-empty passcode in setup or change mode is kept as the new lock. A non-empty
            // passcode in any other mode, such as after verifying when the box was unchecked,
            // clears the lock on the server.
            if (!result.getPasscode().isEmpty()) {
                // passcode screen modes 0 (new) and 2 (change) store the passcode, others clear it
                if (result.getMode() == DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE || result.getMode() == DsmnUserPasscodeActivity.MODE_CHANGE_VALUE) {
                    this.passcodeEnc = result.getPasscode();
                    // Setting the box inside the prepare and process pair stops the listener from
                    // opening the setup screen again.
                    this.uiHandler.post(() -> {
                        this.mode = MODE_PREPARE_DATA;
                        this.passcodeLockCheckBox.setChecked(true);
                        this.mode = MODE_PROCESS_DATA;
                    });
                    this.displayChangePasscodePanel(true);
                } else {
                    this.clearUserPasscodeInDb();
                }
            } else {
                // An empty result in setup mode reverts the box to unchecked and hides the panel.
                // An empty result in verify mode re-checks the box, since the lock is still in
                // place. Other modes change nothing.
                if (result.getMode() == DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE) {
                    this.uiHandler.post(() -> {
                        this.mode = MODE_PREPARE_DATA;
                        this.passcodeLockCheckBox.setChecked(false);
                        this.mode = MODE_PROCESS_DATA;
                    });
                    this.displayChangePasscodePanel(false);
                } else if (result.getMode() == DsmnUserPasscodeActivity.MODE_VERIFY_VALUE) {
                    this.uiHandler.post(() -> {
                        this.mode = MODE_PREPARE_DATA;
                        this.passcodeLockCheckBox.setChecked(true);
                        this.mode = MODE_PROCESS_DATA;
                    });
                }
            }
        }
    }

    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushRobotFactoryReset) {
            // Only a reset for the elder shown here closes the screen.
            if (((PushRobotFactoryReset) push).getData().getElderUserId().equals(this.elderUserId)) {
                // factory reset of this elder, exit this screen
                this.finish();
            }
        }
    }
    //endregion
    //endregion

    //region Private Methods
    private void setupControls() {
        this.passcodeLockTextView = findViewById(R.id.elder_privacy_menu_passcode_lock_textview);
        this.passcodeLockHintTextView = findViewById(R.id.elder_privacy_menu_passcode_lock_hint_textview);
        this.passcodeLockCheckBox = findViewById(R.id.elder_privacy_menu_passcode_lock_checkbox);
        this.changePasscodePanel = findViewById(R.id.elder_privacy_menu_change_passcode_panel);
        this.changePasscodeTextView = findViewById(R.id.elder_privacy_menu_change_passcode_textview);
        this.progressBar = findViewById(R.id.elder_privacy_progressbar);

        // Tapping either label opens verification only when the box is checked and no clear
        // request is running; when unchecked, the labels do nothing.
        this.passcodeLockTextView.setOnClickListener(v -> this.togglePasswordLockCheckbox());
        this.passcodeLockHintTextView.setOnClickListener(v -> this.togglePasswordLockCheckbox());
        // Fires both on user taps and on setChecked called from code, so passcodeLockValueChanged
        // relies on mode to tell them apart.
        this.passcodeLockCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            this.passcodeLockValueChanged(isChecked);
        });

        this.changePasscodePanel.setOnClickListener(v -> this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_CHANGE_VALUE));
        this.changePasscodeTextView.setOnClickListener(v -> this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_CHANGE_VALUE));

        // Runs last, after all listeners are attached. getDbData holds the prepare mode so its own
        // setChecked calls are ignored.
        this.getDbData();
    }

    private void togglePasswordLockCheckbox() {
        if (!this.loadingData) {
            if (this.passcodeLockCheckBox.isChecked()) {
                this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_VERIFY_VALUE);
            }
        }
    }

    /**
     * Checking the box starts setup of a new passcode. Unchecking it with a stored passcode asks
     * for verification first; unchecking with none does nothing. The box stays in its new state
     * until the result event sets it again.
     */
    private void passcodeLockValueChanged(boolean isChecked) {
        if (this.mode == MODE_PROCESS_DATA) {
            if (isChecked) {
                // display user passcode activity
                this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE);
            } else {
                // display user passcode activity
                if (!this.passcodeEnc.isEmpty()) {
                    this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_VERIFY_VALUE);
                }
            }
        }
    }

    /**
     * Requests are dropped while loadingData is true.
     */
    private void displayChangePasscodePanel(boolean display) {
        if (!this.loadingData) {
            if (display) {
                this.uiHandler.post(() -> {
                    this.changePasscodePanel.setVisibility(View.VISIBLE);
                });
            } else {
                this.uiHandler.post(() -> {
                    this.changePasscodePanel.setVisibility(View.GONE);
                });
            }
        }
    }

    /**
     * The extras keys are plain literals that the passcode screen must read under the same names;
     * the requester lets onEvent pick out its own result.
     */
    private void displayUserPasscodeScreen(int mode) {
        Intent intent = new Intent(this, DsmnUserPasscodeActivity.class);

        intent.putExtra("requester", CLASSNAME);
        intent.putExtra("mode", mode);
        intent.putExtra("passcode_type", DsmnUserPasscodeActivity.PASSCODE_TYPE_ELDER);
        intent.putExtra("elder_user_id", this.elderUserId);

        startActivity(intent);
    }

    /**
     * The server and user loaded here are required later by clearUserPasscodeInDb. A database
     * failure closes the screen.
     */
    private void getDbData() {
        try {
            this.mode = MODE_PREPARE_DATA;
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            this.user = DsmnDbDataAccess.getUser(this);

            // An empty stored value leaves the box unchecked; otherwise the box is checked and the
            // change panel is shown.
            this.passcodeEnc = DsmnDbModelDsmnElderPrivacy.getElderPrivacyPasscode(this, this.elderUserId);
            if (this.passcodeEnc.isEmpty()) {
                this.passcodeLockCheckBox.setChecked(false);
            } else {
                this.passcodeLockCheckBox.setChecked(true);
                this.displayChangePasscodePanel(true);
            }
            this.mode = MODE_PROCESS_DATA;
        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "getDbData", "get data from database fail.", e);
            this.finish();
        }
    }

    /**
     * Holds the prepare mode and sets loadingData while the service request runs, blocking label
     * taps and panel changes. The trailing empty string is the new passcode sent for this elder.
     */
    private void clearUserPasscodeInDb() {
        this.mode = MODE_PREPARE_DATA;
        // show progress
        this.loadingData = true;
        this.showLoading(true);

        // clear on server and update on local db
        DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPDATE_PRIVACY_PASSCODE, "3.1.10", this.user.getCurrentExtUserId(),
                this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer());

        DsmnEldersServiceDataAccess.updatePrivacyPasscode(serviceRequest, new DsmnServiceApiErrorCallback() {
            @Override
            public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                // On failure the lock is still set, so the box is re-checked inside the prepare
                // and process pair and an error dialog is shown.
                loadingData = false;
                showLoading(false);
                Logger.logServiceCallFaile(CLASSNAME, "getDbData", errorCode, errorDesc, httpStatusCode, serviceError);

                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPrivacyActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPrivacyActivity.this, errorCode), null);
                uiHandler.post(() -> {
                    mode = MODE_PREPARE_DATA;
                    passcodeLockCheckBox.setChecked(true);
                    mode = MODE_PROCESS_DATA;
                });
                // Set right away on the callback thread; the posted block also ends in the process
                // mode.
                mode = MODE_PROCESS_DATA;
            }
        }, new DsmnEldersUpdatePrivacyPasscodeCallback() {
            @Override
            public void onElderPrivacyPasscodeChanged(int requestCode, DsmnEldersUpdatePrivacyPasscodeRes res) {
                try {
                    loadingData = false;
                    showLoading(false);
                    // The database is cleared before passcodeEnc. If the write throws, passcodeEnc
                    // keeps the old value, the box is left as it was, and a fixed error code is
                    // shown.
                    DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(DsmnElderPrivacyActivity.this, elderUserId, "");
                    passcodeEnc = "";
                    // reset checkbox
                    uiHandler.post(() -> {
                        mode = MODE_PREPARE_DATA;
                        passcodeLockCheckBox.setChecked(false);
                        mode = MODE_PROCESS_DATA;
                    });
                    // hide change passcode panel
                    displayChangePasscodePanel(false);
                    // set mode to process data
                    mode = MODE_PROCESS_DATA;
                } catch (DsmnException e) {
                    Logger.e(CLASSNAME, "getDbData", "update elder's privacy passcode to database fail.", e);
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderPrivacyActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderPrivacyActivity.this, "DSMNI0006"),
                            null);
                    mode = MODE_PROCESS_DATA;
                }
            }
        }, this.elderUserId, "");
    }

    /**
     * True only while a clear request is in flight.
     */
    private boolean loadingData = false;

    /**
     * Posts to the UI handler so it can be called from service callbacks.
     */
    private void showLoading(boolean show) {
        if (show) {
            this.uiHandler.post(() -> {
                this.progressBar.setVisibility(View.VISIBLE);
            });
        } else {
            this.uiHandler.post(() -> {
                this.progressBar.setVisibility(View.GONE);
            });
        }
    }
    //endregion

    //region Handler
    private Handler uiHandler;
    //endregion
}
