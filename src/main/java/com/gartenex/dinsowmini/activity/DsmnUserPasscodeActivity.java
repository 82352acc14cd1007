package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnUserPasscodeResult;
import com.gartenex.dinsowmini.core.DsmnCrypto;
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
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * User passcode activity
 *
 * Activity allow user to setup/verify/change passcode in application.
 */
public class DsmnUserPasscodeActivity extends AppCompatActivity {

    /**
     * Class name passed to Logger with each entry.
     */
    private static final String CLASSNAME = "DsmnUserPasscodeActivity";

    /** Bundle key names */
    public static final String BUNDLE_KEY_NAME_REQUESTER = "requester";
    public static final String BUNDLE_KEY_NAME_MODE = "mode";
    public static final String BUNDLE_KEY_NAME_PASSCODE_TYPE = "passcode_type";
    public static final String BUNDLE_KEY_NAME_ELDER_USER_ID = "elder_user_id";

    /** Setup new passcode value */
    public static final int MODE_SETUP_NEW_VALUE = 0;
    /** Verify passcode value */
    public static final int MODE_VERIFY_VALUE = 1;
    /** Change passcode value */
    public static final int MODE_CHANGE_VALUE = 2;

    /** User privacy passcode */
    public static final int PASSCODE_TYPE_USER = 0;
    /** Elder privacy passcode */
    public static final int PASSCODE_TYPE_ELDER = 1;

    /**
     * Entry steps. Setup runs INPUT then CONFIRM; verify runs VERIFY only; change runs VERIFY,
     * INPUT, then CONFIRM. Digits typed in VERIFY and INPUT go to passcode1..4, and digits typed
     * in CONFIRM go to confirmedPasscode1..4.
     */
    private static final int DATA_STEP_VERIFY = 0;
    private static final int DATA_STEP_INPUT = 1;
    private static final int DATA_STEP_CONFIRM = 2;

    /**
     * Handler on the main looper; every view change in this class is posted through it.
     */
    private Handler uiHandler;
    private String requester = "";
    private int mode = MODE_SETUP_NEW_VALUE;
    private int passcodeType = PASSCODE_TYPE_USER;
    private String elderUserId = "";

    private DsmnServer server;
    private DsmnUser user;

    private int step = DATA_STEP_VERIFY;
    /**
     * The stored passcode in encrypted form, read in getDbData and decrypted only when comparing
     * in the verify step.
     */
    private String passcodeEnc = "";
    /**
     * Count of digits entered in the current step, normally 0 to 4. It is raised before the digit
     * is stored, so the first tap fills slot 1 and the fourth tap triggers processPasscodeData.
     * After a fourth digit, each path resets it to 0, finishes the activity or sets loadingData.
     */
    private int passcodeIndex = 0;
    private String passcode1 = "";
    private String passcode2 = "";
    private String passcode3 = "";
    private String passcode4 = "";
    private String confirmedPasscode1 = "";
    private String confirmedPasscode2 = "";
    private String confirmedPasscode3 = "";
    private String confirmedPasscode4 = "";

    /**
     * True while an elder passcode update waits on the server; digit and backspace taps are
     * ignored meanwhile.
     */
    private boolean loadingData = false;

    private TextView titleTextView;
    private TextView hintTextView;
    private ImageView passcode1ImageView;
    private ImageView passcode2ImageView;
    private ImageView passcode3ImageView;
    private ImageView passcode4ImageView;
    private TextView number0TextView;
    private TextView number1TextView;
    private TextView number2TextView;
    private TextView number3TextView;
    private TextView number4TextView;
    private TextView number5TextView;
    private TextView number6TextView;
    private TextView number7TextView;
    private TextView number8TextView;
    private TextView number9TextView;
    private ImageView cancelImageView;
    private ImageView backspaceImageView;

    private ProgressBar progressBar;

    /**
     * On create activity view
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_passcode);

        // Initialize
        this.uiHandler = new Handler(Looper.getMainLooper());

        // A missing extras bundle makes requireNonNull throw, and the activity ends in
        // sendResult(false) before any view is looked up. sendResult touches no view, so it works
        // with the controls still unset.
        try {
            // Get passed parameter value
            this.requester = Objects.requireNonNull(getIntent().getExtras()).getString(BUNDLE_KEY_NAME_REQUESTER);
            // A key absent from a present bundle does not throw. getInt gives 0, which is
            // MODE_SETUP_NEW_VALUE and PASSCODE_TYPE_USER, and getString gives null.
            this.mode = Objects.requireNonNull(getIntent().getExtras()).getInt(BUNDLE_KEY_NAME_MODE);
            this.passcodeType = Objects.requireNonNull(getIntent().getExtras()).getInt(BUNDLE_KEY_NAME_PASSCODE_TYPE);
            // The elder user id is read for every passcode type. It is used only for
            // PASSCODE_TYPE_ELDER lookups and updates, and in the result.
            this.elderUserId = Objects.requireNonNull(getIntent().getExtras()).getString(BUNDLE_KEY_NAME_ELDER_USER_ID);

            // Setup controls
            setupControls();
        }catch(NullPointerException e){
            sendResult(false);
        }
    }

    /** Initialize controls */
    private void setupControls(){

        // Get controls' reference
        this.titleTextView = findViewById(R.id.user_passcode_setting_title_textview);
        this.hintTextView = findViewById(R.id.user_passcode_setting_hint_textview);
        this.passcode1ImageView = findViewById(R.id.user_passcode_setting_passcode1_imageview);
        this.passcode2ImageView = findViewById(R.id.user_passcode_setting_passcode2_imageview);
        this.passcode3ImageView = findViewById(R.id.user_passcode_setting_passcode3_imageview);
        this.passcode4ImageView = findViewById(R.id.user_passcode_setting_passcode4_imageview);
        this.number0TextView = findViewById(R.id.user_passcode_setting_0_textview);
        this.number1TextView = findViewById(R.id.user_passcode_setting_1_textview);
        this.number2TextView = findViewById(R.id.user_passcode_setting_2_textview);
        this.number3TextView = findViewById(R.id.user_passcode_setting_3_textview);
        this.number4TextView = findViewById(R.id.user_passcode_setting_4_textview);
        this.number5TextView = findViewById(R.id.user_passcode_setting_5_textview);
        this.number6TextView = findViewById(R.id.user_passcode_setting_6_textview);
        this.number7TextView = findViewById(R.id.user_passcode_setting_7_textview);
        this.number8TextView = findViewById(R.id.user_passcode_setting_8_textview);
        this.number9TextView = findViewById(R.id.user_passcode_setting_9_textview);
        this.cancelImageView = findViewById(R.id.user_passcode_setting_cancel_imageview);
        this.backspaceImageView = findViewById(R.id.user_passcode_setting_backspace_imageview);

        this.progressBar = findViewById(R.id.user_passcode_progressbar);

        // Setup click listener
        this.number0TextView.setOnClickListener(v -> numberTapped(0));
        this.number1TextView.setOnClickListener(v -> numberTapped(1));
        this.number2TextView.setOnClickListener(v -> numberTapped(2));
        this.number3TextView.setOnClickListener(v -> numberTapped(3));
        this.number4TextView.setOnClickListener(v -> numberTapped(4));
        this.number5TextView.setOnClickListener(v -> numberTapped(5));
        this.number6TextView.setOnClickListener(v -> numberTapped(6));
        this.number7TextView.setOnClickListener(v -> numberTapped(7));
        this.number8TextView.setOnClickListener(v -> numberTapped(8));
        this.number9TextView.setOnClickListener(v -> numberTapped(9));
        // Cancel posts an empty result and closes, even while loadingData is set.
        this.cancelImageView.setOnClickListener(v -> sendResult(false));
        this.backspaceImageView.setOnClickListener(v -> deletePasscodeValue());

        // Get data from database
        getDbData();
    }

    /**  Get data from database */
    private void getDbData(){

        // On a database error the activity closes without posting a DsmnUserPasscodeResult.
        try {
            // Get country information
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

            // Get server from database
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            // Get user from database
            this.user = DsmnDbDataAccess.getUser(this);

            // Get stored encrypted passcode value
            if(this.passcodeType == PASSCODE_TYPE_ELDER) this.passcodeEnc = DsmnDbModelDsmnElderPrivacy.getElderPrivacyPasscode(this, this.elderUserId);
            else this.passcodeEnc = DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(this);

            // A mode other than the three constants matches no case. The step stays
            // DATA_STEP_VERIFY and no caption is set.
            switch (this.mode){

                // Mode setup new passcode
                case MODE_SETUP_NEW_VALUE:
                    // Setup has no old passcode to check, so entry starts at the new-value step.
                    this.step = DATA_STEP_INPUT;
                    setControlsForSetupNewValueFirstStep();
                    break;

                // Mode verify passcode
                case MODE_VERIFY_VALUE:
                    this.step = DATA_STEP_VERIFY;
                    setControlsForVerifyValue();
                    break;

                // Mode change passcode
                case MODE_CHANGE_VALUE:
                    // Change mode also starts by checking the old passcode against the stored one.
                    this.step = DATA_STEP_VERIFY;
                    setControlsForVerifyValue();
                    break;

            }
        } catch (DsmnException e) {
            // Store log
            Logger.e(CLASSNAME, "getDbData", "get data from database fail.", e);

            // Close screen
            finish();
        }
    }

    /**
     * On numeric button tapped
     * @param number number that tapped
     */
    private void numberTapped(int number){

        // Check if data is loading
        if(!this.loadingData) {

            // Increase passcode digit index
            increasePasscodeIndex();

            // Check if step is verify old passcode, input new passcode OR confirm new passcode
            if(this.step == DATA_STEP_VERIFY || this.step == DATA_STEP_INPUT){

                // Process passcode value based on passcode digit
                switch (this.passcodeIndex) {
                    // An index above 4 matches no case, so the digit is not stored, although the
                    // index has already grown.
                    case 1:
                        this.passcode1 = Integer.toString(number);

                        // Set passcode digit 1 image
                        togglePasscodeImage(this.passcodeIndex, this.passcode1);
                        break;

                    case 2:
                        this.passcode2 = Integer.toString(number);

                        // Set passcode digit 2 image
                        togglePasscodeImage(this.passcodeIndex, this.passcode2);
                        break;

                    case 3:
                        this.passcode3 = Integer.toString(number);

                        // Set passcode digit 3 image
                        togglePasscodeImage(this.passcodeIndex, this.passcode3);
                        break;

                    case 4:
                        this.passcode4 = Integer.toString(number);

                        // Set passcode digit 4 image
                        togglePasscodeImage(this.passcodeIndex, this.passcode4);

                        // The fourth digit completes the entry for this step.
                        processPasscodeData();
                        break;
                }
            }
            else{

                // Process confirm passcode value based on passcode digit
                switch (this.passcodeIndex) {
                    case 1:
                        this.confirmedPasscode1 = Integer.toString(number);

                        // Set passcode digit 1 image
                        togglePasscodeImage(this.passcodeIndex, this.confirmedPasscode1);
                        break;

                    case 2:
                        this.confirmedPasscode2 = Integer.toString(number);

                        // Set passcode digit 2 image
                        togglePasscodeImage(this.passcodeIndex, this.confirmedPasscode1);
                        break;

                    case 3:
                        this.confirmedPasscode3 = Integer.toString(number);

                        // Set passcode digit 3 image
                        togglePasscodeImage(this.passcodeIndex, this.confirmedPasscode3);
                        break;

                    case 4:
                        this.confirmedPasscode4 = Integer.toString(number);

                        // Set passcode digit 4 image
                        togglePasscodeImage(this.passcodeIndex, this.confirmedPasscode4);

                        processPasscodeData();
                        break;
                }
            }
        }
    }

    /**  Delete passcode value */
    private void deletePasscodeValue(){

        // Check if data is loading
        if(!this.loadingData) {

            // Check if step is verify old passcode, input new passcode OR confirm new passcode
            if(this.step != DATA_STEP_VERIFY && this.step != DATA_STEP_INPUT){

                // Clear passcode digit based on the specified index
                switch (this.passcodeIndex) {
                    // At index 0 no case matches and backspace does nothing, so the index never
                    // goes below 0. This branch clears confirmedPasscode slots; the branch below
                    // clears passcode slots.
                    case 1:
                        this.confirmedPasscode1 = "";

                        // Set passcode digit 1 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 2:
                        this.confirmedPasscode2 = "";

                        // Set passcode digit 2 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 3:
                        this.confirmedPasscode3 = "";

                        // Set passcode digit 3 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 4:
                        this.confirmedPasscode4 = "";

                        // Set passcode digit 4 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;
                }
            }
            else {

                // Clear passcode digit based on the specified index
                switch (this.passcodeIndex) {
                    case 1:
                        this.passcode1 = "";

                        // Set passcode digit 1 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 2:
                        this.passcode2 = "";

                        // Set passcode digit 2 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 3:
                        this.passcode3 = "";

                        // Set passcode digit 3 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;

                    case 4:
                        this.passcode4 = "";

                        // Set passcode digit 4 image
                        togglePasscodeImage(this.passcodeIndex, "");

                        decreasePasscodeIndex();
                        break;
                }
            }
        }
    }

    /**
     * Toggle passcode image
     * @param digit digit value
     * @param value passcode value
     */
    private void togglePasscodeImage(int digit, String value){

        // Check passcode digit
        switch (digit) {

            // Each image change is posted to the main looper, so callers need not be on the main
            // thread.
            case 1:

                // Check if passcode value not set
                if(value.isEmpty()){

                    // Set image not entered
                    this.uiHandler.post(() -> this.passcode1ImageView.setImageResource(R.drawable.ic_passcode_value_not_set));
                }
                else{

                    // Set image entered
                    this.uiHandler.post(() -> this.passcode1ImageView.setImageResource(R.drawable.ic_passcode_value_set));
                }
                break;

            case 2:

                // Check if passcode value not set
                if(value.isEmpty()){

                    // Set image not entered
                    this.uiHandler.post(() -> this.passcode2ImageView.setImageResource(R.drawable.ic_passcode_value_not_set));
                }
                else{

                    // Set image entered
                    this.uiHandler.post(() -> this.passcode2ImageView.setImageResource(R.drawable.ic_passcode_value_set));
                }
                break;

            case 3:

                // Check if passcode value not set
                if(value.isEmpty()){

                    // Set image not entered
                    this.uiHandler.post(() -> this.passcode3ImageView.setImageResource(R.drawable.ic_passcode_value_not_set));
                }
                else{

                    // Set image entered
                    this.uiHandler.post(() -> this.passcode3ImageView.setImageResource(R.drawable.ic_passcode_value_set));
                }
                break;

            // Any digit other than 1 to 3 maps to slot 4.
            default:

                // Check if passcode value not set
                if(value.isEmpty()){

                    // Set image not entered
                    this.uiHandler.post(() -> this.passcode4ImageView.setImageResource(R.drawable.ic_passcode_value_not_set));
                }
                else{

                    // Set image entered
                    this.uiHandler.post(() -> this.passcode4ImageView.setImageResource(R.drawable.ic_passcode_value_set));
                }
                break;

        }
    }

    /**  Increase passcode digit index */
    private void increasePasscodeIndex(){

        // Increase passcode digit index
        this.passcodeIndex += 1;
    }

    /**  Decrease passcode digit index */
    private void decreasePasscodeIndex(){

        // Decrease passcode digit index
        this.passcodeIndex -= 1;
    }

    /**  Setup controls for setup new passcode value (first step) */
    private void setControlsForSetupNewValueFirstStep(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_set_value);
            this.hintTextView.setText(R.string.caption_user_passcode_set_value_hint);
        });
    }

    /**  Setup controls for setup new passcode value (confirmed step) */
    private void setControlsForSetupNewValueConfirmedStep(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_confirm_value);
            this.hintTextView.setText(R.string.caption_user_passcode_confirm_value_hint);
        });
    }

    /**  Setup controls for setup new passcode value (confirmed error) */
    private void setControlsForSetupNewValueConfirmedError(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_invalid_confirm_value);
            this.hintTextView.setText(R.string.caption_user_passcode_invalid_confirm_value_hint);

            // Reset passcode data
            this.passcodeIndex = 0;
            // A mismatched confirmation in setup restarts from the first entry of the new
            // passcode.
            this.step = DATA_STEP_INPUT;
            this.passcode1 = "";
            this.passcode2 = "";
            this.passcode3 = "";
            this.passcode4 = "";
            this.confirmedPasscode1 = "";
            this.confirmedPasscode2 = "";
            this.confirmedPasscode3 = "";
            this.confirmedPasscode4 = "";
        });

        // Set passcode digit image
        togglePasscodeImage(1, "");

        // Set passcode digit image
        togglePasscodeImage(2, "");

        // Set passcode digit image
        togglePasscodeImage(3, "");

        // Set passcode digit image
        togglePasscodeImage(4, "");
    }

    /**  Setup controls for verify passcode value */
    private void setControlsForVerifyValue(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_enter_value);
            this.hintTextView.setText(R.string.caption_user_passcode_enter_value_hint);
        });
    }

    /**  Setup controls for verify passcode value (confirmed error) */
    private void setControlsForVerifyValueError(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_invalid_confirm_value);
            this.hintTextView.setText(R.string.caption_user_passcode_invalid_confirm_value_hint);

            // Reset passcode data
            this.passcodeIndex = 0;
            // A wrong passcode keeps the user at the verify step with all slots empty.
            this.step = DATA_STEP_VERIFY;
            this.passcode1 = "";
            this.passcode2 = "";
            this.passcode3 = "";
            this.passcode4 = "";
            this.confirmedPasscode1 = "";
            this.confirmedPasscode2 = "";
            this.confirmedPasscode3 = "";
            this.confirmedPasscode4 = "";
        });

        // Set passcode digit image
        togglePasscodeImage(1, "");

        // Set passcode digit image
        togglePasscodeImage(2, "");

        // Set passcode digit image
        togglePasscodeImage(3, "");

        // Set passcode digit image
        togglePasscodeImage(4, "");
    }

    /**  Setup controls for change passcode value (first step) */
    private void setControlsForChangeValueFirstStep(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_change_value);
            this.hintTextView.setText(R.string.caption_user_passcode_change_value_hint);
        });
    }

    /**  Setup controls for change passcode value (confirmed step) */
    private void setControlsForChangeValueConfirmedStep(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_confirm_change_value);
            this.hintTextView.setText(R.string.caption_user_passcode_confirm_change_value_hint);
        });
    }

    /**  Setup controls for change passcode value (confirmed error) */
    private void setControlsForChangeValueConfirmedError(){

        // Set caption
        this.uiHandler.post(() -> {
            this.titleTextView.setText(R.string.caption_user_passcode_invalid_confirm_value);
            this.hintTextView.setText(R.string.caption_user_passcode_invalid_confirm_value_hint);

            // Reset passcode data
            this.passcodeIndex = 0;
            // A mismatched confirmation returns to INPUT, not VERIFY, so in change mode the old
            // passcode is not asked for again.
            this.step = DATA_STEP_INPUT;
            this.passcode1 = "";
            this.passcode2 = "";
            this.passcode3 = "";
            this.passcode4 = "";
            this.confirmedPasscode1 = "";
            this.confirmedPasscode2 = "";
            this.confirmedPasscode3 = "";
            this.confirmedPasscode4 = "";
        });

        // Set passcode digit image
        togglePasscodeImage(1, "");

        // Set passcode digit image
        togglePasscodeImage(2, "");

        // Set passcode digit image
        togglePasscodeImage(3, "");

        // Set passcode digit image
        togglePasscodeImage(4, "");
    }

    /**  Process passcode data */
    private void processPasscodeData(){

        // VERIFY is reached only in verify and change modes, and INPUT only in setup and change
        // modes, so the switches below cover every mode that can reach each step.
        if(this.step == DATA_STEP_VERIFY){

            // Process based on mode
            switch (this.mode){

                // Mode verify passcode
                case MODE_VERIFY_VALUE:

                    // Compare input passcode with stored passcode
                    comparePasscodeWithDbValue();
                    break;

                // Mode change passcode
                case MODE_CHANGE_VALUE:

                    // Compare input passcode with stored passcode
                    comparePasscodeWithDbValue();
                    break;

            }
        }
        else if(this.step == DATA_STEP_INPUT){

            // Process based on mode
            switch (this.mode){

                // Mode setup new passcode
                case MODE_SETUP_NEW_VALUE:

                    // Set step to confirm new passcode
                    this.step = DATA_STEP_CONFIRM;
                    // The index restarts so confirmation fills slot 1 again. passcode1..4 are kept
                    // for comparison in the CONFIRM step.
                    this.passcodeIndex = 0;

                    // Set passcode digit image
                    togglePasscodeImage(1, "");

                    // Set passcode digit image
                    togglePasscodeImage(2, "");

                    // Set passcode digit image
                    togglePasscodeImage(3, "");

                    // Set passcode digit image
                    togglePasscodeImage(4, "");

                    // Set caption
                    setControlsForSetupNewValueConfirmedStep();
                    break;

                // Mode change passcode
                case MODE_CHANGE_VALUE:

                    // Set step to confirm new passcode
                    this.step = DATA_STEP_CONFIRM;
                    // Same as setup: the new digits stay in passcode1..4 and the confirmation goes
                    // to confirmedPasscode1..4.
                    this.passcodeIndex = 0;

                    // Set passcode digit image
                    togglePasscodeImage(1, "");

                    // Set passcode digit image
                    togglePasscodeImage(2, "");

                    // Set passcode digit image
                    togglePasscodeImage(3, "");

                    // Set passcode digit image
                    togglePasscodeImage(4, "");

                    // Set caption
                    setControlsForChangeValueConfirmedStep();
                    break;

            }
        }
        else{
            // Compare passcode with confirmed passcode value
            comparePasscodeWithConfirmedValue();
        }
    }

    /** Create passcode value from passcode input */
    private String createPasscode(){
        // Concatenates the four digit strings in slot order; for example, taps 1, 0, 2, 9 give
        // "1029". Only passcode1..4 are read, and at save time they equal the confirmed digits.
        return this.passcode1 + this.passcode2 + this.passcode3 + this.passcode4;
    }

    /**  Compare input passcode with value from database */
    private void comparePasscodeWithDbValue(){

        // Get decrypt passcode
        String decryptPasscode = DsmnCrypto.decryptData(this.passcodeEnc);
        // Build passcode by passcode number
        String passcode = createPasscode();

        // Check if passcode not matched
        if(!decryptPasscode.equals(passcode)){
            // Set not matched caption
            setControlsForVerifyValueError();
        }
        else {
            // Process based on mode
            switch (this.mode) {

                // Mode verify passcode
                case MODE_VERIFY_VALUE:
                    // Verified: the result carries the encrypted entry and the activity closes.
                    sendResult(true);
                    break;

                // Mode change passcode
                case MODE_CHANGE_VALUE:
                    // Old passcode accepted. Its digits are cleared and the same slots are reused
                    // for the new passcode.
                    this.step = DATA_STEP_INPUT;
                    this.passcodeIndex = 0;
                    this.passcode1 = "";
                    this.passcode2 = "";
                    this.passcode3 = "";
                    this.passcode4 = "";

                    // Set passcode digit image
                    togglePasscodeImage(1, "");

                    // Set passcode digit image
                    togglePasscodeImage(2, "");

                    // Set passcode digit image
                    togglePasscodeImage(3, "");

                    // Set passcode digit image
                    togglePasscodeImage(4, "");

                    // Set caption
                    setControlsForChangeValueFirstStep();
                    break;

            }
        }
    }

    /**  Compare input passcode with confirmed value */
    private void comparePasscodeWithConfirmedValue(){

        // Check if passcode not matched
        if(!this.passcode1.equals(this.confirmedPasscode1) ||
                !this.passcode2.equals(this.confirmedPasscode2) ||
                !this.passcode3.equals(this.confirmedPasscode3) ||
                !this.passcode4.equals(this.confirmedPasscode4)){

            // Process based on mode
            if(this.mode == MODE_SETUP_NEW_VALUE) {

                // Set caption
                setControlsForSetupNewValueConfirmedError();
            }
            else{

                // Set caption
                setControlsForChangeValueConfirmedError();
            }
        }
        else{
            // Update new passcode to database
            updateNewPasscodeToDb();
        }
    }

    /**  Update new passcode value to database */
    private void updateNewPasscodeToDb(){

        // The passcode is encrypted once here. The same ciphertext goes to the server and, for
        // elder passcodes, to the local database in the success callback.
        try {
            // Build passcode by passcode number
            String passcode = createPasscode();

            // Encrypt passcode number
            String newPasscode = DsmnCrypto.encryptData(passcode);

            // Elder passcodes go to the server first and are stored locally only from the success
            // callback. loadingData blocks digit and backspace taps until a callback clears it;
            // the cancel button does not check it.
            if(this.passcodeType == PASSCODE_TYPE_ELDER) {

                // Set loading data
                this.loadingData = true;

                // Show progressbar
                showProgressbar(true);

                // Update elder's privacy passcode to Dinsow server
                DsmnEldersServiceDataAccess.updatePrivacyPasscode(
                        new DsmnServiceRequest(
                                this,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPDATE_PRIVACY_PASSCODE,
                                "3.1.10",
                                this.user.getCurrentExtUserId(),
                                this.user.getUserDetail().getCurrentUserTokenType(),
                                this.server.getServiceServer()
                        ),
                        new DsmnServiceApiErrorCallback() {

                            /**
                             * On call service api failure callback
                             * @param requestCode request code
                             * @param errorCode error code
                             * @param errorMessage error message
                             * @param errorSource error source
                             * @param errorTrace error trace
                             * @param httpStatusCode HTTP status code
                             * @param serviceError server error
                             */
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {

                                // Set loading data
                                loadingData = false;

                                // Hide progressbar
                                showProgressbar(false);

                                // Store log
                                Logger.logServiceCallFaile(
                                        CLASSNAME,
                                        "updateNewPasscodeToDb",
                                        errorCode,
                                        errorMessage,
                                        httpStatusCode,
                                        serviceError
                                );

                                // Show message
                                DsmnResourcesUtility.displayErrorMessageDialog(
                                        DsmnUserPasscodeActivity.this,
                                        DsmnResourcesUtility.getErrorDisplayMessage(
                                                DsmnUserPasscodeActivity.this,
                                                errorCode
                                        ),
                                        null
                                );

                                // Check mode
                                if(mode == MODE_SETUP_NEW_VALUE){

                                    // Set not matched caption
                                    setControlsForSetupNewValueConfirmedError();
                                }
                                else{

                                    // Set not matched caption
                                    setControlsForChangeValueConfirmedError();
                                }
                            }
                        },
                        new DsmnEldersUpdatePrivacyPasscodeCallback() {

                            /** On elder's privacy passcode changed callback */
                            @Override
                            public void onElderPrivacyPasscodeChanged(int requestCode, DsmnEldersUpdatePrivacyPasscodeRes res) {

                                // The server update has already succeeded when this local write
                                // runs. If the write throws, the entry is cleared back to the
                                // new-passcode step, as on a server failure.
                                try {
                                    // Set loading data
                                    loadingData = false;

                                    // Hide progressbar
                                    showProgressbar(false);

                                    // Update elder's privacy passcode to database
                                    DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(
                                            DsmnUserPasscodeActivity.this,
                                            elderUserId,
                                            newPasscode
                                    );

                                    // Send result
                                    sendResult(true);
                                } catch (DsmnException e) {
                                    // Store log
                                    Logger.e(CLASSNAME, "updateNewPasscodeToDb", "update elder's privacy passcode to database fail.", e);

                                    // Show message
                                    DsmnResourcesUtility.displayErrorMessageDialog(
                                            DsmnUserPasscodeActivity.this,
                                            DsmnResourcesUtility.getErrorDisplayMessage(
                                                    DsmnUserPasscodeActivity.this,
                                                    "DSMNI0006"
                                            ),
                                            null
                                    );

                                    // Check mode
                                    if(mode == MODE_SETUP_NEW_VALUE){

                                        // Set not matched caption
                                        setControlsForSetupNewValueConfirmedError();
                                    }
                                    else{

                                        // Set not matched caption
                                        setControlsForChangeValueConfirmedError();
                                    }
                                }
                            }
                        },
                        this.elderUserId,
                        newPasscode // Provide new passcode value
                );
            }else {
                // Update passcode to database
                DsmnDbModelDsmnUserPrivacy.updatePrivacyPasscode(this, newPasscode);

                // Send result
                sendResult(true);
            }
        } catch (DsmnException e) {
            // Store log
            Logger.e(CLASSNAME, "updateNewPasscodeToDb", "update data to database fail.", e);

            // Check mode
            if(this.mode == MODE_SETUP_NEW_VALUE){

                // Set not matched caption
                setControlsForSetupNewValueConfirmedError();
            }
            else{

                // Set not matched caption
                setControlsForChangeValueConfirmedError();
            }

            // Show message
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    getString(R.string.error_database_operation_fail),
                    null
            );
        }
    }

    /**
     * Send result to previous activity
     *
     * @param setPasscode set passcode value or not
     */
    private void sendResult(boolean setPasscode){

        // Initialize result
        DsmnUserPasscodeResult userPasscodeResult = new DsmnUserPasscodeResult();
        // EventBus delivers this to every subscriber of DsmnUserPasscodeResult, so the request
        // fields are echoed back for the receiver to match against its own request.
        userPasscodeResult.setRequester(this.requester);
        userPasscodeResult.setMode(this.mode);
        userPasscodeResult.setPasscodeType(this.passcodeType);
        userPasscodeResult.setElderUserId(this.elderUserId);

        // On success the result carries the encrypted four-digit entry: the verified passcode in
        // verify mode, the new one in setup and change modes. Cancel and a missing extras bundle
        // send an empty passcode.
        if(setPasscode){
            // Build passcode by passcode number
            String passcode = createPasscode();

            // Encrypt passcode number
            String encryptedPasscode = DsmnCrypto.encryptData(passcode);

            // Set created passcode
            userPasscodeResult.setPasscode(encryptedPasscode);
        }
        else{
            // No passcode set
            userPasscodeResult.setPasscode("");
        }

        // Send result to activity
        EventBus.getDefault().post(userPasscodeResult);

        // Close current activity
        finish();
    }

    /**
     * Show or hide progress bar
     * @param show show or hide
     */
    private void showProgressbar(boolean show){

        // Check show or hide
        if(show){
            // Show progress bar
            this.uiHandler.post(() -> this.progressBar.setVisibility(View.VISIBLE));
        }
        else{
            // Hide progress bar
            this.uiHandler.post(() -> this.progressBar.setVisibility(View.GONE));
        }
    }

}
