/*
 * Lets the user turn a user passcode lock on or off and change it. When the screen is created, it
 * reads the stored encoded passcode from the database to set the checkbox and show the change
 * panel. Each check, uncheck or change request opens DsmnUserPasscodeActivity with a requester tag
 * and a mode. The outcome comes back as a DsmnUserPasscodeResult on the default EventBus. The mode
 * field gates the checkbox listener: code that calls setChecked switches to MODE_PREPARE_DATA
 * first, so those changes do not open the passcode screen again.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnUserPasscodeResult;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnUserPrivacyActivity extends AppCompatActivity {

    // Private constant
    private static final String CLASSNAME = "DsmnUserPrivacyActivity";

    /**
     * While mode holds this value, checkbox changes are ignored; they come from code, not from the
     * user.
     */
    private static final int MODE_PREPARE_DATA = 0;
    /**
     * In this mode, checkbox changes are treated as user actions and open the passcode screen.
     */
    private static final int MODE_PROCESS_DATA = 1;

    // Private variables
    private Handler uiHandler;

    /**
     * Starts in prepare mode so nothing reacts before getDbData has set the checkbox.
     */
    private int mode = MODE_PREPARE_DATA;


    /**
     * The encoded passcode as read from the database or received in a result; an empty string
     * means no lock is set.
     */
    private String passcodeEnc = "";
    /**
     * Guards against a second register call, because onStart runs again after every stop.
     */
    private boolean busRegistered = false;

    // controls
    private TextView passcodeLockTextView;
    private TextView passcodeLockHintTextView;
    private CheckBox passcodeLockCheckBox;
    private ConstraintLayout changePasscodePanel;
    private TextView changePasscodeTextView;
    private TextView changePasscodeHintTextView;

    // Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);

        // onEvent may run off the main thread, so every widget update in it is posted through this
        // handler.
        this.uiHandler = new Handler(Looper.getMainLooper());

        // assign layout to activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        this.setupControls();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When Activity start
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!this.busRegistered) {
            // Registration lasts until onDestroy rather than onStop, so a result posted while the
            // passcode screen covers this one still arrives.
            EventBus.getDefault().register(this);
            this.busRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.busRegistered) {
            EventBus.getDefault().unregister(this);
            this.busRegistered = false;
        }
    }

    @Subscribe
    public void onEvent(DsmnUserPasscodeResult event) {
        // Other screens also use the passcode activity, so only results tagged with this class's
        // requester string are handled.
        if (!event.getRequester().equals(CLASSNAME)) {
            return;
        }

        Logger.d(CLASSNAME, "onEvent_DsmnUserPasscodeResult",
                "passcode empty: " + event.getPasscode().isEmpty());

        // A non-empty passcode means the passcode screen succeeded; an empty one means it failed
        // or was left.
        if (!event.getPasscode().isEmpty()) {
            if (event.getMode() == DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE ||
                    event.getMode() == DsmnUserPasscodeActivity.MODE_CHANGE_VALUE) {
                // The new passcode is only kept in memory here; this class writes nothing to the
                // database on setup or change.
                this.passcodeEnc = event.getPasscode();
                uiHandler.post(() -> {
                    // Switching to prepare mode around setChecked stops the listener from opening
                    // the setup screen a second time.
                    this.mode = MODE_PREPARE_DATA;
                    this.passcodeLockCheckBox.setChecked(true);
                    this.mode = MODE_PROCESS_DATA;
                });
                this.displayChangePasscodePanel(true);

            } else {
                // passcode confirmed, turn off passcode lock.
                this.clearUserPasscodeInDb();
                // Derived after the clear: if the database update failed, passcodeEnc is still
                // non-empty, so the box stays checked and the panel stays visible.
                final boolean lockStillOn = !this.passcodeEnc.isEmpty();
                uiHandler.post(() -> {
                    this.mode = MODE_PREPARE_DATA;
                    this.passcodeLockCheckBox.setChecked(lockStillOn);
                    this.mode = MODE_PROCESS_DATA;
                });
                this.displayChangePasscodePanel(lockStillOn);
            }

        } else {
            // Setup failed, so the box the user just checked is unchecked again.
            if (event.getMode() == DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE) {
                // create passcode fail.
                uiHandler.post(() -> {
                    this.mode = MODE_PREPARE_DATA;
                    this.passcodeLockCheckBox.setChecked(false);
                    this.mode = MODE_PROCESS_DATA;
                });
                this.displayChangePasscodePanel(false);

            } else if (event.getMode() == DsmnUserPasscodeActivity.MODE_VERIFY_VALUE) {
                // entering passcode fail, keep passcode lock on.
                uiHandler.post(() -> {
                    this.mode = MODE_PREPARE_DATA;
                    // Verification failed, so the box the user unchecked is checked again and the
                    // lock stays on.
                    this.passcodeLockCheckBox.setChecked(true);
                    this.mode = MODE_PROCESS_DATA;
                });
            }
        }
    }

    // Private Methods
    private void setupControls() {
        this.passcodeLockTextView = findViewById(R.id.user_privacy_menu_passcode_lock_textview);
        this.passcodeLockHintTextView = findViewById(R.id.user_privacy_menu_passcode_lock_hint_textview);
        this.passcodeLockCheckBox = findViewById(R.id.user_privacy_menu_passcode_lock_checkbox);
        this.changePasscodePanel = findViewById(R.id.user_privacy_menu_change_passcode_panel);
        this.changePasscodeTextView = findViewById(R.id.user_privacy_menu_change_passcode_textview);
        this.changePasscodeHintTextView = findViewById(R.id.user_privacy_menu_change_passcode_hint_textview);

        // Tapping either label only has an effect while the box is checked (see
        // togglePasswordLockCheckbox).
        this.passcodeLockTextView.setOnClickListener(view -> {
            togglePasswordLockCheckbox();
        });
        this.passcodeLockHintTextView.setOnClickListener(view -> {
            togglePasswordLockCheckbox();
        });
        // Fires for changes made by code as well as by the user; passcodeLockValueChanged filters
        // by mode.
        this.passcodeLockCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            passcodeLockValueChanged(b);
        });

        // change user passcode
        this.changePasscodePanel.setOnClickListener(view -> {
            displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_CHANGE_VALUE);
        });
        this.changePasscodeTextView.setOnClickListener(view -> {
            displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_CHANGE_VALUE);
        });
        this.changePasscodeHintTextView.setOnClickListener(view -> {
            displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_CHANGE_VALUE);
        });

        // read settings from database.
        this.getDbData();
    }


    /**
     * With the box checked, a label tap asks for verification, and success turns the lock off;
     * with it unchecked, nothing happens.
     */
    private void togglePasswordLockCheckbox() {
        if (this.passcodeLockCheckBox.isChecked()) {
            this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_VERIFY_VALUE);
        }
    }

    /**
     * When passcode lock value changed.
     *
     * @param checked Checked or not.
     */
    private void passcodeLockValueChanged(boolean checked) {
        // Only user changes reach here; changes made by code run in prepare mode.
        if (this.mode == MODE_PROCESS_DATA) {
            if (checked) {
                this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_SETUP_NEW_VALUE);
            } else {
                // If no passcode is stored there is nothing to verify, and the box simply stays
                // unchecked.
                if (!this.passcodeEnc.isEmpty()) {
                    this.displayUserPasscodeScreen(DsmnUserPasscodeActivity.MODE_VERIFY_VALUE);
                }
            }
        }
    }

    private void displayChangePasscodePanel(boolean visible) {
        if (visible) {
            // Posted so it can be called from onEvent off the main thread.
            uiHandler.post(() -> changePasscodePanel.setVisibility(View.VISIBLE));
        } else {
            uiHandler.post(() -> changePasscodePanel.setVisibility(View.GONE));
        }
    }

    private void displayUserPasscodeScreen(int mode) {
        Intent intent = new Intent(this, DsmnUserPasscodeActivity.class);
        intent.putExtra("requester", CLASSNAME);
        intent.putExtra("mode", mode);
        intent.putExtra("passcode_type", DsmnUserPasscodeActivity.PASSCODE_TYPE_USER);
        // An empty elder user id is sent because this screen handles the user's own passcode.
        intent.putExtra("elder_user_id", "");
        startActivity(intent);
    }

    private void getDbData() {
        try {
            this.mode = MODE_PREPARE_DATA;
            this.passcodeEnc = DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(this);

            // The panel is only made visible here; when no passcode is stored it is left as the
            // layout sets it.
            if (this.passcodeEnc.isEmpty()) {
                this.passcodeLockCheckBox.setChecked(false);
            } else {
                this.passcodeLockCheckBox.setChecked(true);
                this.displayChangePasscodePanel(true);
            }

            this.mode = MODE_PROCESS_DATA;

        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "getDbData", "get data from database fail.", e);
            // If the stored setting cannot be read, the screen closes instead of showing a wrong
            // lock state.
            finish();
        }
    }

    private void clearUserPasscodeInDb() {
        try {
            this.mode = MODE_PREPARE_DATA;
            // Writing an empty string is how the lock is removed; passcodeEnc is cleared only
            // after this succeeds.
            DsmnDbModelDsmnUserPrivacy.updatePrivacyPasscode(this, "");

            this.passcodeEnc = "";

            this.mode = MODE_PROCESS_DATA;

        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "getDbData", "update data to database fail.", e);
            // Restores process mode on failure too; otherwise the checkbox would stop reacting to
            // the user.
            this.mode = MODE_PROCESS_DATA;
        }
    }
}
