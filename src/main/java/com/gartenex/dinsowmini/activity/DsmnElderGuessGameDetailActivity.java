/*
 * Lets the user create or edit one guess-game question for an elder: question text, an optional
 * picture, three choice texts and one choice marked correct. onCreate reads the elder and question
 * ids from the launching intent, and getDbData loads the server, user, elder and any existing
 * question from the local database, locking the form when the user does not own the elder. A
 * picture moves from popup menu to gallery or camera, then resize, crop and preview, and the
 * cropped file path is kept in questionImagePath. Saving sends a create or update request. The
 * service callbacks store the result locally, upload the picture if one was chosen, and finish
 * with the question id as the result.
 */
package com.gartenex.dinsowmini.activity;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionCreatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageUploadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionUpdatedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own listener for every service call it makes. It passes itself as both
 * callback arguments, so failures arrive in onCallServiceFail and successes in the created,
 * updated or image-uploaded callback.
 */
public class DsmnElderGuessGameDetailActivity extends AppCompatActivity
        implements DsmnServiceApiErrorCallback,
        DsmnGuessGameQuestionCreatedCallback,
        DsmnGuessGameQuestionUpdatedCallback,
        DsmnGuessGameQuestionImageUploadedCallback {
    /**
     * Prefix passed to DsmnUtility.createFunctionName so each log line names this class and the
     * method that wrote it.
     */
    private static final String CLASSNAME = "DsmnElderGuessGameDetailActivity";

    // bundle keys
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    /**
     * The caller must put both keys in the extras. An empty question id means a new question, and
     * a non-empty one loads that question for editing.
     */
    public static final String BUNDLE_KEY_QUESTION_ID = "question_id";

    // result keys
    public static final String RESULT_KEY_QUESTION_ID = "question_id";
    /**
     * Set to true only when a picture was uploaded and moved into place during this save, and
     * false when the save finished without an upload.
     */
    public static final String RESULT_KEY_QUESTION_IMAGE_CHANGED = "question_image_changed";

    // activity result request code
    private static final int REQ_CODE_QUESTION_IMAGE_POPUP = 2101; // view question image popup menu
    private static final int REQ_CODE_PICK_A_IMAGE_FROM_GALLERY = 2102; // pick a image from gallery and crop it
    private static final int REQ_CODE_TAKE_A_PHOTO = 2103; // take a photo and crop it
    private static final int REQ_CODE_CROP_IMAGE = 2104; // crop image selected from gallery or taken by camera

    // incoming data
    private String elderUserId = "";
    /**
     * Starts as the id from the extras. onGuessGameQuestionCreated replaces it with the
     * server-assigned id so the image upload and the returned result name the new question.
     */
    private String questionId = "";
    private DsmnElder elder;
    /**
     * Null until getDbData loads an existing question or a create or update callback stores the
     * server's copy. The image-upload callback writes the uploaded image name into it.
     */
    private DsmnElderGuessGameQuestion question;

    // working object
    private DsmnServer server;
    private DsmnUser user;

    // parameters
    private int mode = 1; // 1: add-new, 2: old
    /**
     * Stays false until getDbData confirms ownership. While false, the picture popup and the
     * correct-choice toggles return early and the text fields are made read-only.
     */
    private boolean isOwnerOfElder = false;
    private int imageWidth;
    /**
     * Preview size in pixels, read from dimension resources. Half the width is also passed as the
     * radius of the circle transformation for every preview load.
     */
    private int questionImageWidth;
    private int questionImageHeight;
    /**
     * Path of the cropped picture file. It stays empty until a crop returns successfully. A
     * non-empty value meets the picture requirement for a new question and makes the save
     * callbacks upload the file.
     */
    private String questionImagePath = "";
    /**
     * Cleared when loading the elder or the question from the database throws.
     */
    private boolean canSave = true;
    /**
     * -1 means no choice is marked yet, and 0 to 2 select the first to third choice row.
     * saveQuestion rejects a negative value.
     */
    private int correctChoiceIndex = -1;

    // ui components
    private EditText questionNameEditText;
    private EditText choice1EditText;
    private ImageView choice1CorrectImage;
    private EditText choice2EditText;
    private ImageView choice2CorrectImage;
    private EditText choice3EditText;
    private ImageView choice3CorrectImage;
    private ImageView questionImageView;
    private ProgressBar progressBar;

    // others
    private boolean busRegistered = false;
    /**
     * Assigned only when the support action bar exists. disableControls hides it for non-owners.
     */
    private ImageView actionBarSaveImage = null;
    /**
     * True from a validated save until a service callback succeeds or fails, so repeated taps on
     * the save icon do not send duplicate requests.
     */
    private boolean saving = false;

    /**
     * Sets up the toolbar, reads the extras, finds the views and wires their listeners, then loads
     * data. The views must be looked up before getDbData, because getDbData may call
     * disableControls, which uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_guess_game_detail);

        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The save icon lives inside the custom toolbar layout and is the only way to start
            // saveQuestion.
            actionBarSaveImage = (ImageView) toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveQuestion();
                }
            });
        }

        // initialization
        imageWidth = 768;
        // Pixel sizes come from dimension resources, so the preview follows the screen density.
        questionImageWidth = getResources().getDimensionPixelSize(R.dimen.elder_guess_game_detail_image_width);
        questionImageHeight = getResources().getDimensionPixelSize(R.dimen.elder_guess_game_detail_image_height);

        // get extra
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with both bundle keys set.
        Bundle bundle = intent.getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(logPrefix + "elder-user-id=" + elderUserId);
        // Bundle.getString returns null for a missing key, and the length check below runs on the
        // result. Callers therefore pass an empty string, not nothing, for a new question.
        questionId = bundle.getString(BUNDLE_KEY_QUESTION_ID);
        Logger.d(logPrefix + "question-id=" + questionId);

        // store mode
        if (questionId.length() > 0) {
            // edit existing question
            mode = 2;
        }

        // get ui object
        questionNameEditText = (EditText) findViewById(R.id.elder_guess_game_detail_question_text);
        questionImageView = (ImageView) findViewById(R.id.elder_guess_game_detail_question_image);
        choice1EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice1_text);
        choice1CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice1_correct_image);
        choice2EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice2_text);
        choice2CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice2_correct_image);
        choice3EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice3_text);
        choice3CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice3_correct_image);
        // Shown and hidden only through showProgressBar while a save request is in flight.
        progressBar = (ProgressBar) findViewById(R.id.elder_guess_game_detail_progressbar);

        // setup question image listener
        LinearLayout placeHolder = (LinearLayout) findViewById(R.id.elder_guess_game_detail_question_image_placeholder);
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayQuestionImagePopupMenu();
            }
        });
        questionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayQuestionImagePopupMenu();
            }
        });

        // setup correct choice image listeners
        ImageView choiceOneCheckCircle = (ImageView) findViewById(R.id.elder_guess_game_detail_choice1_correct_image);
        // Rows map to indexes 0, 1 and 2, the same values stored in correctChoiceIndex and sent to
        // the service.
        choiceOneCheckCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCorrectImage(0);
            }
        });
        ImageView choiceTwoCheckCircle = (ImageView) findViewById(R.id.elder_guess_game_detail_choice2_correct_image);
        choiceTwoCheckCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCorrectImage(1);
            }
        });
        ImageView choiceThreeCheckCircle = (ImageView) findViewById(R.id.elder_guess_game_detail_choice3_correct_image);
        choiceThreeCheckCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCorrectImage(2);
            }
        });

        // get data from db
        getDbData();
    }

    /**
     * The toolbar home arrow behaves like back. No result is set on that path, so the caller
     * receives RESULT_CANCELED.
     */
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
     * Registers for push events while the screen can be shown. The flag check makes repeated
     * onStart calls harmless.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    /**
     * Unregisters before super.onDestroy so EventBus holds no reference to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Closes the screen only when a factory-reset push names the elder being edited. Pushes of any
     * other type, or for other elders, are ignored.
     */
    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset factoryResetPush = (PushRobotFactoryReset) push;
            if (factoryResetPush.getData().getElderUserId().equals(elderUserId)) {
                // elder reset
                finish();
            }
        }
    }

    /**
     * Loads, in order, the country info, then the server for that country code and timezone
     * offset, then the signed-in user, the elder and the ownership flag, and for edit mode the
     * stored question. Any database error shows a dialog and clears canSave. The server and user
     * kept here are needed later to build every service request.
     */
    private void getDbData() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        try {
            // get country info
            DsmnCountryInfo country = DsmnCountryInfo.create(this);

            // get server
            server = DsmnDbDataAccess.getServer(this, country.getCountryCode(), country.getTimezoneOffset());

            // get user
            user = DsmnDbDataAccess.getUser(this);

            // get elder
            List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);
            // Uses the first record returned for this elder id.
            elder = elders.get(0);

            // check is owner of elder
            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elder.getElderUserId(), user.getUserId());
            Logger.d(logPrefix + "is-elder-owner=" + isOwnerOfElder);
            // Non-owners can still view the question, but the text fields become read-only and the
            // save icon is hidden.
            if (!isOwnerOfElder) {
                disableControls();
            }

            // Only edit mode reads a stored question. A new question starts with empty fields and
            // no marked choice.
            if (questionId.length() > 0) {
                try {
                    // get guess game question detail data
                    question  = DsmnDbDataAccess.getGuessGameQuestion(this, elderUserId, questionId);

                    // 0-based index of the correct choice
                    correctChoiceIndex = question.getCorrectChoiceIndex();

                    // get ui object
                    final EditText questionTextView = (EditText) findViewById(R.id.elder_guess_game_detail_question_text);
                    final ImageView questionImage = (ImageView) findViewById(R.id.elder_guess_game_detail_question_image);
                    final LinearLayout questionImagePlaceHolder = (LinearLayout) findViewById(R.id.elder_guess_game_detail_question_image_placeholder);
                    final EditText choice1TextView = (EditText) findViewById(R.id.elder_guess_game_detail_choice1_text);
                    final EditText choice2TextView = (EditText) findViewById(R.id.elder_guess_game_detail_choice2_text);
                    final EditText choice3TextView = (EditText) findViewById(R.id.elder_guess_game_detail_choice3_text);
                    final ImageView choice1CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice1_correct_image);
                    final ImageView choice2CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice2_correct_image);
                    final ImageView choice3CorrectImage = (ImageView) findViewById(R.id.elder_guess_game_detail_choice3_correct_image);
                    // Fills the views in a runnable posted to the main looper. The values
                    // therefore appear after the current message finishes, not during onCreate
                    // itself.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // display data
                            // question text
                            questionTextView.setText(question.getQuestionText());

                            // question image
                            if (question.getQuestionImage().length() > 0) {
                                // question image not empty
                                // load from local file
                                String questionImagePath =
                                        DsmnUtility.getLocalElderGuessGameDirPath(DsmnElderGuessGameDetailActivity.this, elderUserId) +
                                        File.separator + DsmnUtility.getFileNameNoExt(question.getQuestionImage());
                                Logger.d(logPrefix + "question-image-path=" + questionImagePath);
                                // The local name is the stored image name without its extension,
                                // inside the elder's guess-game folder.
                                // onGuessGameQuestionImageUploaded moves uploads to this same
                                // path, so a picture saved from this device is found here.
                                File imageFile = new File(questionImagePath);
                                if (imageFile.exists()) {
                                    questionImagePlaceHolder.setVisibility(View.GONE);
                                    questionImage.setVisibility(View.VISIBLE);
                                    // Both memory policies skip Picasso's memory cache. A new
                                    // upload reuses the same file name, and skipping the cache
                                    // keeps an old bitmap for that name from being shown.
                                    Picasso.get()
                                            .load(imageFile)
                                            .resize(questionImageWidth, questionImageHeight)
                                            .transform(new CircleTransformation(questionImageWidth/2, 0))
                                            .centerInside()
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(questionImage);
                                } else {
                                    // When the file is missing, the placeholder stays visible and
                                    // the user can still pick a new picture.
                                    Logger.e(logPrefix + "question image file does not exist.");
                                }
                            } else {
                                Logger.d(logPrefix + "no question image.");
                            }

                            // choices text
                            choice1TextView.setText(question.getChoiceList().get(0));
                            // The choice list is read by position, so it must hold at least three
                            // entries, in the same order as the three rows.
                            choice2TextView.setText(question.getChoiceList().get(1));
                            choice3TextView.setText(question.getChoiceList().get(2));

                            // correct image
                            if (correctChoiceIndex == 0) {
                                // Any index other than 0 or 1 lands in the last branch and marks
                                // the third row.
                                choice1CorrectImage.setImageResource(R.drawable.ic_check);
                            } else if (correctChoiceIndex == 1) {
                                choice2CorrectImage.setImageResource(R.drawable.ic_check);
                            } else {
                                choice3CorrectImage.setImageResource(R.drawable.ic_check);
                            }
                        }
                    });
                } catch (DsmnException e) {
                    // A failure here happens after the elder has loaded. The form stays open but
                    // empty, with an error dialog on top.
                    Logger.e(logPrefix + "get question detail fail.", e);
                    // display error message
                    DsmnResourcesUtility.displayErrorMessageDialog(
                            this,
                            DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()),
                            null);
                    canSave = false;
                }
            }
        } catch (DsmnException e) {
            Logger.e(logPrefix + "get data from database fail.", e);
            // display error message
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()),
                    null);
            canSave = false;
        }
    }

    /**
     * TYPE_NULL stops the soft keyboard from editing the fields, and setTextIsSelectable keeps the
     * text selectable for copying. Hiding the save icon removes the only path into saveQuestion.
     */
    private void disableControls() {
        questionNameEditText.setInputType(InputType.TYPE_NULL);
        questionNameEditText.setTextIsSelectable(true);
        choice1EditText.setInputType(InputType.TYPE_NULL);
        choice1EditText.setTextIsSelectable(true);
        choice2EditText.setInputType(InputType.TYPE_NULL);
        choice2EditText.setTextIsSelectable(true);
        choice3EditText.setInputType(InputType.TYPE_NULL);
        choice3EditText.setTextIsSelectable(true);
        actionBarSaveImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the check mark to the tapped row. If no row is marked yet, the tapped row is simply
     * checked. Otherwise the old row turns grey and the new one is checked. Tapping the row that
     * is already correct changes nothing, so a marked choice can be moved but never cleared.
     * Example: index 2, tap row one, and row three greys, row one checks and the index becomes 0.
     */
    private void toggleCorrectImage(int choiceIndex) {
        if (!isOwnerOfElder) {
            // only elder owner can toggle
            return;
        }

        if (choiceIndex == 0) { // choice one correct image
            if (correctChoiceIndex < 0) {
                // first time to set correct choice
                correctChoiceIndex = choiceIndex;
                choice1CorrectImage.setImageResource(R.drawable.ic_check);
            } else if (correctChoiceIndex > 0) {
                // original correct choice not first one
                // unset original correct choice image
                if (correctChoiceIndex == 1) {
                    // original correct choice is two
                    choice2CorrectImage.setImageResource(R.drawable.ic_check_gray);
                } else {
                    // original correct choice is three
                    choice3CorrectImage.setImageResource(R.drawable.ic_check_gray);
                }
                // set current correct choice
                correctChoiceIndex = choiceIndex;
                choice1CorrectImage.setImageResource(R.drawable.ic_check);
            }
        } else if (choiceIndex == 1) { // choice two correct image
            if (correctChoiceIndex < 0) {
                // first time to set correct choice
                correctChoiceIndex = choiceIndex;
                choice2CorrectImage.setImageResource(R.drawable.ic_check);
            } else if (correctChoiceIndex != 1) {
                // original correct choice not second one
                // unset original correct choice image
                if (correctChoiceIndex == 0) {
                    // original correct choice is one
                    choice1CorrectImage.setImageResource(R.drawable.ic_check_gray);
                } else {
                    // original correct choice is three
                    choice3CorrectImage.setImageResource(R.drawable.ic_check_gray);
                }
                // set current correct choice
                correctChoiceIndex = choiceIndex;
                choice2CorrectImage.setImageResource(R.drawable.ic_check);
            }
        } else { // choice three correct image
            if (correctChoiceIndex < 0) {
                // first time to set correct choice
                correctChoiceIndex = choiceIndex;
                choice3CorrectImage.setImageResource(R.drawable.ic_check);
            } else if (correctChoiceIndex != 2) {
                // original correct choice not third one
                // unset original correct choice image
                if (correctChoiceIndex == 0) {
                    // original correct choice is one
                    choice1CorrectImage.setImageResource(R.drawable.ic_check_gray);
                } else {
                    // original correct choice is two
                    choice2CorrectImage.setImageResource(R.drawable.ic_check_gray);
                }
                // set current correct choice
                correctChoiceIndex = choiceIndex;
                choice3CorrectImage.setImageResource(R.drawable.ic_check);
            }
        }
    }

    /**
     * Opens the picture menu, for owners only. The menu answer returns through onActivityResult
     * under REQ_CODE_QUESTION_IMAGE_POPUP.
     */
    private void displayQuestionImagePopupMenu() {
        if (!isOwnerOfElder) {
            // only elder owner can change question image
            return;
        }

        Intent intent = new Intent(this, DsmnProfileImagePopupActivity.class);
        // This screen never offers removing the question picture, so the popup is told there is
        // nothing to delete.
        intent.putExtra("can_delete_photo", false); // no photo to delete

        startActivityForResult(intent, REQ_CODE_QUESTION_IMAGE_POPUP);
    }

    /**
     * Drives the picture flow. The popup choice starts the gallery or the camera, their result is
     * resized and sent to the crop screen, and the crop result becomes the preview and sets
     * questionImagePath. A result other than RESULT_OK at any step stops the flow and keeps the
     * earlier picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        // The popup returns the id of the chosen menu item as its result code, so that code is
        // passed on as a resource id.
        if (requestCode == REQ_CODE_QUESTION_IMAGE_POPUP) {
            // return from question image popup activity
            questionImagePopupMenuResult(resultCode);
        } else if (requestCode == REQ_CODE_PICK_A_IMAGE_FROM_GALLERY) {
            // return after select image from gallery
            if (resultCode == RESULT_OK) {
                // user select a image from gallery
                // get selected image uri
                Uri selectedImageUri = data.getData();

                // crop selected image for question
                cropImage(selectedImageUri);
            }
        } else if (requestCode == REQ_CODE_TAKE_A_PHOTO) {
            // return from camera app after take photo
            if (resultCode == RESULT_OK) {
                // get take-photo-source-image-file
                File takePhotoFile = DsmnUtility.createTakePhotoImageFile(this, false);
                // Because the camera was given an output URI, the photo is found by looking up the
                // photo file again here. The flag passed is false, while takePhoto passed true
                // when it made the file.
                if (takePhotoFile != null) {
                    // user take a photo from camera
                    // get photo uri
                    Uri photoUri = Uri.fromFile(takePhotoFile);

                    // crop take photo
                    cropImage(photoUri);
                } else {
                    Logger.e(logPrefix + "get take photo file fail.");
                    DsmnResourcesUtility.displayErrorMessageDialog(
                            this,
                            this.getString(R.string.error_create_file_for_upload_fail),
                            null);
                }
            }
        } else if (requestCode == REQ_CODE_CROP_IMAGE) {
            // return from CropImageActivity after crop image
            if (resultCode == RESULT_OK) {
                // get image
                final ImageView questionImageView = (ImageView) findViewById(R.id.elder_guess_game_detail_question_image);

                // The crop screen reports the saved picture under the save_uri extra, so a
                // successful result must carry that extra.
                Bundle extras = data.getExtras();

                Uri imageUri = extras.getParcelable("save_uri");

                Logger.d(logPrefix + "cropped image uri=" + imageUri.toString());
                // The preview uses the same size, circle and no-cache settings as the
                // stored-picture path in getDbData.
                Picasso.get()
                        .load(imageUri)
                        .resize(questionImageWidth, questionImageHeight)
                        .transform(new CircleTransformation(questionImageWidth/2, 0))
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(questionImageView);
                final LinearLayout placeHolder = (LinearLayout) findViewById(R.id.elder_guess_game_detail_question_image_placeholder);
                // The view visibility is swapped in a main-looper post, after the Picasso load has
                // been queued.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        questionImageView.setVisibility(View.VISIBLE);
                        placeHolder.setVisibility(View.GONE);
                    }
                });

                // get cropped image file path
                File croppedImageFile = DsmnUtility.createCroppedImageFile(this, false);
                // The path recorded for upload is looked up again with the flag set to false,
                // while cropImage passed true when it made the target file. If the lookup fails,
                // questionImagePath keeps its previous value.
                if (croppedImageFile != null) {
                    String filePath = croppedImageFile.getPath();
                    Logger.d(logPrefix + "cropped image path=" + filePath);
                    questionImagePath = filePath;
                } else {
                    Logger.e(logPrefix + "create cropped question image file fail.");
                }
            }
        }
    }

    /**
     * The parameter holds the popup's result code, which is a menu item id. A cancelled popup or
     * any other id falls to default and does nothing.
     */
    private void questionImagePopupMenuResult(int resourceId) {
        // question image popup menu result
        switch (resourceId) {
            case R.id.profile_image_popup_menu_select_photo:
                // select photo from gallery
                selectProfileImageFromGallery();
                break;
            case R.id.profile_image_popup_menu_take_photo:
                // take photo
                takePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT, wrapped in a chooser. If starting it
     * throws, an error dialog is shown instead.
     */
    private void selectProfileImageFromGallery() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "selectProfileImageFromGallery");

        Logger.d(logPrefix + "select contact photo from gallery.");

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, this.getString(R.string.caption_complete_action_using)), REQ_CODE_PICK_A_IMAGE_FROM_GALLERY);
        } catch (Exception e) {
            Logger.e(logPrefix + "cannot start gallery for select a image.");
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    this.getString(R.string.error_cannot_select_image_from_gallery),
                    null);
        }
    }

    /**
     * Hands the camera a FileProvider URI for a file the app created, so the full-size photo is
     * written there. onActivityResult then reads that file instead of the returned intent.
     */
    private void takePhoto() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "takePhoto");

        Logger.d(logPrefix + "take a photo.");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture. In that case
        // an error is shown and no file is created.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // create file for save photo
            File photoFile = DsmnUtility.createTakePhotoImageFile(this, true);
            if (photoFile != null) {
                // create photo uri
                Uri photoUri = FileProvider.getUriForFile(
                        this,
                        DsmnUtility.getApplicationFileProvider("com.gartenex.dinsowmini"),
                        photoFile);
                // Each activity that can handle the capture intent gets read and write access to
                // the URI, whichever one the user picks.
                List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    this.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQ_CODE_TAKE_A_PHOTO);
            } else {
                // display error message
                DsmnResourcesUtility.displayErrorMessageDialog(
                        this,
                        this.getString(R.string.error_cannot_take_photo),
                        null);
            }
        } else {
            Logger.e(logPrefix + "resolve activity fail.");
            // display error message
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    this.getString(R.string.error_cannot_take_photo),
                    null);
        }
    }

    /**
     * Scales the source picture into a new resized file no larger than 768 by 768, creates an
     * empty target file for the crop, and starts DsmnCropImageActivity with both file URIs.
     * Failure to create either file, or to resize, shows the same upload-file error dialog and
     * stops the flow.
     */
    private void cropImage(Uri srcImageUri) {
        // crop image
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "cropImage");

        // create-resized-image-file
        File resizedImageFile = DsmnUtility.createResizedImageFile(this, true);
        if (resizedImageFile != null) {
            Logger.d(logPrefix + "resized-image-path=" + resizedImageFile.getAbsolutePath());
            Logger.d(logPrefix + "max-image-landscape-width=768");
            Logger.d(logPrefix + "max-image-landscape-height=768");
            // scale selected image
            try {
                // 768 by 768 is the bound passed for the resized copy, matching the limits written
                // to the log above.
                DsmnUtility.createResizedImageFromFile(
                        this,
                        srcImageUri,
                        resizedImageFile.getAbsolutePath(),
                        768,
                        768);

                // create-cropped-image-file
                File croppedImageFile = DsmnUtility.createCroppedImageFile(this, true);

                if (croppedImageFile != null) {
                    // call cropping image activity
                    Intent intent = new Intent(this, DsmnCropImageActivity.class);
                    // The crop screen reads source_filepath and writes its output to
                    // target_filepath. That is the file onActivityResult later records as
                    // questionImagePath.
                    intent.putExtra("crop_mode", 2);
                    intent.putExtra("source_filepath", Uri.fromFile(resizedImageFile));
                    intent.putExtra("target_filepath", Uri.fromFile(croppedImageFile));
                    startActivityForResult(intent, REQ_CODE_CROP_IMAGE);
                } else {
                    // display error message
                    Logger.e(logPrefix + "create cropped image file fail.");
                    DsmnResourcesUtility.displayErrorMessageDialog(
                            this,
                            this.getString(R.string.error_create_file_for_upload_fail),
                            null);
                }
            } catch (DsmnException e) {
                // display error message
                Logger.e(logPrefix + "create resized image fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(
                        this,
                        this.getString(R.string.error_create_file_for_upload_fail),
                        null);
            }
        } else {
            // display error message
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    this.getString(R.string.error_create_file_for_upload_fail),
                    null);
        }
    }

    /**
     * Reads and validates the form, then sends a create or update request depending on whether
     * questionId is set. Only the first failed check is reported, in this order: missing picture
     * for a new question, empty question text, then the first, second and third empty choice, then
     * no correct choice. Texts are trimmed, so whitespace-only input counts as empty.
     */
    private void saveQuestion() {
        if (saving) {
            return;
        }

        // get ui object
        EditText questionEditText = (EditText) findViewById(R.id.elder_guess_game_detail_question_text);
        EditText choice1EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice1_text);
        EditText choice2EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice2_text);
        EditText choice3EditText = (EditText) findViewById(R.id.elder_guess_game_detail_choice3_text);

        // get data from ui object
        String questionText = questionEditText.getText().toString();
        String choice1Text = choice1EditText.getText().toString();
        String choice2Text = choice2EditText.getText().toString();
        String choice3Text = choice3EditText.getText().toString();

        // validate data
        String errorMessage = "";

        // question image
        if (questionId.isEmpty()) {
            // add new question, need question image
            if (questionImagePath.isEmpty()) {
                // no question image
                errorMessage = this.getString(R.string.error_guess_game_missing_question_image);
            }
        }

        // Each later check runs only while errorMessage is still empty. For an empty question
        // text, the hint string itself is shown as the message.
        if (errorMessage.isEmpty()) {
            // question edit text
            if (questionText.trim().length() <= 0) {
                // no data
                errorMessage = this.getString(R.string.caption_guess_game_question_hint);
            } else {
                // choice one text
                if (choice1Text.trim().length() <= 0) {
                    // no data
                    errorMessage = this.getString(R.string.error_guess_game_missing_choice_text);
                } else {
                    // choice two text
                    if (choice2Text.trim().length() <= 0) {
                        // no data
                        errorMessage = this.getString(R.string.error_guess_game_missing_choice_text);
                    } else {
                        // choice three text
                        if (choice3Text.trim().length() <= 0) {
                            // no data
                            errorMessage = this.getString(R.string.error_guess_game_missing_choice_text);
                        } else {
                            // correct choice
                            if (correctChoiceIndex < 0) {
                                // no correct choice
                                errorMessage = this.getString(R.string.error_guess_game_no_correct_choice_specify);
                            }
                        }
                    }
                }
            }
        }

        // check validate result
        if (errorMessage.length() == 0) {
            // data valid
            saving = true;
            // The flag and the spinner are both reset in every success and failure callback, which
            // re-enables saving.
            showProgressBar(true);

            // Updating sends the existing question id. Creating omits it and gets the new id back
            // in onGuessGameQuestionCreated.
            if (questionId.length() > 0) {
                // update
                DsmnEldersServiceDataAccess.updateElderGuessGameQuestion(
                        new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_UPDATE_QUESTION,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        this,
                        this,
                        elderUserId,
                        questionId,
                        questionText.trim(),
                        correctChoiceIndex,
                        choice1Text.trim(),
                        choice2Text.trim(),
                        choice3Text.trim());
            } else {
                // create
                DsmnEldersServiceDataAccess.createElderGuessGameQuestion(
                        new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_CREATE_QUESTION,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        this,
                        this,
                        elderUserId,
                        questionText.trim(),
                        correctChoiceIndex,
                        choice1Text.trim(),
                        choice2Text.trim(),
                        choice3Text.trim());
            }
        } else {
            // display error message
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    errorMessage,
                    null);
        }
    }

    /**
     * Handles a failure of any of the three requests, logging every field of the error. It clears
     * saving and the spinner so the user can retry, and shows a message. A form save or picture
     * upload that fails here leaves the screen open.
     */
    @Override
    public void onCallServiceFail(int requestCode, String responseCode, String responseMessage, String responseModule, String moduleTrace, int recommendHttpStatusCode, DsmnServiceError serverError) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") +
                "[request-code=" + requestCode + "] ";

        Logger.e(logPrefix + "error-code=" + responseCode);
        Logger.e(logPrefix + "error-desc=" + responseMessage);
        Logger.e(logPrefix + "error-source=" + responseModule);
        Logger.e(logPrefix + "error-trace=" + moduleTrace);
        Logger.e(logPrefix + "http-status-code=" + recommendHttpStatusCode);
        Logger.e(logPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

        showProgressBar(false);
        saving = false;

        String errorMessage;
        // For response code DSMNI0001, a server return code of DSMN9026 gets its own
        // elder-membership message. Every other case uses the generic lookup by response code.
        if (responseCode.equals("DSMNI0001")) {
            if ((serverError != null) && serverError.getRetCode().equals("DSMN9026")) {
                errorMessage = this.getString(R.string.error_elder_is_not_member_of_user);
            } else {
                errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, responseCode);
            }
        } else {
            errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, responseCode);
        }

        DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    errorMessage,
                    serverError);
    }

    /**
     * Stores the new question locally and adopts its server id. It then either uploads the chosen
     * picture or finishes at once with the question id and image-changed set to false.
     */
    @Override
    public void onGuessGameQuestionCreated(int originalRequestCode, DsmnElderGuessGameQuestion question) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onGuessGameQuestionCreated");

        Logger.d(logPrefix + "question-id=" + question.getQuestionId());

        try {
            // write new question to db
            DsmnDbDataAccess.addGuessGameQuestion(this, elderUserId, question);
            // Must be set before the upload call below, which identifies the question by this
            // field.
            questionId = question.getQuestionId();

            // set current new question object
            this.question = question;

            // upload image
            if (questionImagePath.length() > 0) {
                // user has selected new image
                // upload the selected question image
                DsmnEldersServiceDataAccess.uploadGuessGameQuestionImageFile(
                        new DsmnServiceRequest(this,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_UPLOAD_QUESTION_IMAGE,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        this,
                        this,
                        elderUserId,
                        questionId,
                        questionImagePath);
            } else {
                // no question image, finish activity

                // hide progressbar
                showProgressBar(false);
                // The no-picture branch is only reachable if an empty path passed validation.
                // saveQuestion requires a picture for new questions.
                saving = false;

                // return question id
                Intent result = new Intent();
                result.putExtra(RESULT_KEY_QUESTION_ID, questionId);
                result.putExtra(RESULT_KEY_QUESTION_IMAGE_CHANGED, false); // question image not changed
                setResult(RESULT_OK, result);
                finish();
            }
        } catch (DsmnException e) {
            // hide progressbar
            showProgressBar(false);
            saving = false;

            // display error message
            Logger.e(logPrefix + "add guess game question to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()),
                    null);
        }
    }

    /**
     * Writes the server's copy of the question to the local database through the same add call
     * that creation uses. It keeps the existing questionId, then uploads a newly chosen picture or
     * finishes with image-changed set to false.
     */
    @Override
    public void onGuessGameQuestionUpdated(int originalRequestCode, DsmnElderGuessGameQuestion question) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onGuessGameQuestionUpdated");

        Logger.d(logPrefix + "question-id=" + question.getQuestionId());

        try {
            // write updated question to db
            DsmnDbDataAccess.addGuessGameQuestion(this, elderUserId, question);

            // set current question object
            this.question = question;

            // upload image
            if (questionImagePath.length() > 0) {
                // user has selected new image
                // upload the selected question image
                DsmnEldersServiceDataAccess.uploadGuessGameQuestionImageFile(
                        new DsmnServiceRequest(this,
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_UPLOAD_QUESTION_IMAGE,
                                "3.1.10",
                                user.getCurrentExtUserId(),
                                user.getUserDetail().getCurrentUserTokenType(),
                                server.getServiceServer()),
                        this,
                        this,
                        elderUserId,
                        questionId,
                        questionImagePath);
            } else {
                // no new question image, finish activity

                // hide progressbar
                saving = false;
                showProgressBar(false);

                // return question id
                Intent result = new Intent();
                result.putExtra(RESULT_KEY_QUESTION_ID, questionId);
                result.putExtra(RESULT_KEY_QUESTION_IMAGE_CHANGED, false); // question image not changed
                setResult(RESULT_OK, result);
                finish();
            }
        } catch (DsmnException e) {
            // hide progressbar
            saving = false;
            showProgressBar(false);

            // display error message
            Logger.e(logPrefix + "add guess game question to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()),
                    null);
        }
    }

    /**
     * Runs last in a save that includes a picture. It records the uploaded image name in memory
     * and in the database, moves the cropped file to the local path that getDbData reads,
     * refreshes the preview and finishes with image-changed set to true. A database failure leaves
     * the cropped file in place and the screen open.
     */
    @Override
    public void onGuessGameQuestionImageUploaded(int originalRequestCode, DsmnElderGuessGameQuestion question) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onGuessGameQuestionImageUploaded");

        Logger.d(logPrefix + "question-image-path=" + question.getQuestionImage());

        try {
            // set question-image-path into question-object
            this.question.setQuestionImage(question.getQuestionImage());
            // update question image to db
            DsmnDbDataAccess.updateGuessGameQuestionImage(this, elderUserId, questionId, question.getQuestionImage());
            // move cropped image file to local guess game directory
            File sourceFile = new File(questionImagePath);
            // The target name is the uploaded image name without its extension, the same path
            // getDbData builds when it shows a stored picture.
            String targetFilePath = DsmnUtility.getLocalElderGuessGameDirPath(this, elderUserId) +
                    File.separator + DsmnUtility.getFileNameNoExt(question.getQuestionImage());
            Logger.d(logPrefix + "source path=" + sourceFile.getAbsolutePath());
            Logger.d(logPrefix + "target path=" + targetFilePath);
            File targetFile = new File(targetFilePath);
            // An older picture under the same name is deleted first, so the rename below puts the
            // new file in its place.
            if (targetFile.exists()) {
                Logger.d(logPrefix + "delete old target file.");
                targetFile.delete();
            }
            sourceFile.renameTo(targetFile);
            // refresh question image
            ImageView questionImageView = (ImageView) findViewById(R.id.elder_guess_game_detail_question_image);
            // Only NO_CACHE is set here, so this load may still store the bitmap. Later screens
            // load with both policies and read the file from disk.
            Picasso.get().load(new File(targetFilePath))
                    .resize(questionImageWidth, questionImageHeight)
                    .transform(new CircleTransformation(questionImageWidth/2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(questionImageView);

            // hide progressbar
            showProgressBar(false);
            saving = false;

            // return data
            Intent result = new Intent();
            result.putExtra(RESULT_KEY_QUESTION_ID, questionId);
            result.putExtra(RESULT_KEY_QUESTION_IMAGE_CHANGED, true); // question image changed
            setResult(RESULT_OK, result);
            finish();
        } catch (DsmnException e) {
            // hide progressbar
            saving = false;
            showProgressBar(false);

            // display error message
            Logger.e(logPrefix + "update contact profile image path to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    this.getString(R.string.error_database_operation_fail),
                    null);
        }
    }

    /**
     * Posts the visibility change to the main looper, so callers may run on any thread. The lambda
     * captures show, which is effectively final.
     */
    private void showProgressBar(boolean show) {
        // create a handler for call show/hide progressbar
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
