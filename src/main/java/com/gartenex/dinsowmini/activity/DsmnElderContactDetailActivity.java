/*
 * Shows one contact of an elder, lets the elder's owner edit its name, telephone number and photo,
 * and saves the changes through the elders service and the local database. onCreate loads the
 * server, user and elder from the local database, then either starts an empty form (mode 1) or
 * fills the form from the stored contact. A photo goes through a popup, then the camera or
 * gallery, then cropImage and the crop screen, and onActivityResult keeps the path of the cropped
 * file. saveContact checks the input and calls the add or update service. The service callbacks
 * store the contact locally, upload the cropped photo when there is one, post a
 * PushElderContactData event and close the screen.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactAddedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactUploadProfileImageCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.data.PushElderContactData;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderContactDetailActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback,
        DsmnContactAddedCallback, DsmnContactUploadProfileImageCallback, DsmnContactUpdatedCallback {
    /**
     * Passed to DsmnUtility.createFunctionName so every log line starts with the class and method
     * name.
     */
    private static final String CLASSNAME = DsmnElderContactDetailActivity.class.getSimpleName();

    /**
     * Extras read in onCreate. Missing int extras come back from Bundle.getInt as 0, so a caller
     * that leaves out last_seq adds the new contact with sequence 1.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_CONTACT_ID = "contact_id";
    public static final String BUNDLE_KEY_MODE = "mode";
    public static final String BUNDLE_KEY_LAST_SEQ = "last_seq";

    /**
     * Request codes that onActivityResult uses to tell the four child screens apart. Only the
     * popup code carries its answer in resultCode instead of data.
     */
    private static final int REQ_CODE_PROFILE_IMAGE_POPUP = 2101;
    private static final int REQ_CODE_PICK_A_IMAGE_FROM_GALLERY = 2102;
    private static final int REQ_CODE_TAKE_A_PHOTO = 2103;
    private static final int REQ_CODE_CROP_IMAGE = 2104;

    private String elderUserId = "";
    private String contactId = "";
    /**
     * 1 starts an empty form and calls the add service. onCreate treats any other value as an
     * existing contact. saveContact picks the update request code only for 2, and onContactAdded
     * switches the mode to 2.
     */
    private int mode;
    /**
     * Highest sequence among the elder's contacts, as given by the caller. addContact sends
     * lastSeq + 1, so 4 gives 5.
     */
    private int lastSeq = 0;

    private Bundle bundle;
    private ImageView contactImageView;
    private EditText contactNameEditText;
    private EditText contactPhoneNoEditText;
    private LinearLayout imagePanel;

    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    private DsmnContact contact;

    /**
     * Cleared when onCreate fails to load its data, so that saveContact then does nothing.
     */
    private boolean canSave = true;
    /**
     * Path of the last cropped image. It stays empty until a crop succeeds. While it is empty,
     * uploadContactProfileImage skips the upload. Otherwise the file is sent and then moved into
     * the contact folder.
     */
    private String contactProfileImagePath = "";
    /**
     * Target size for every Picasso load and resize on this screen, set once in onCreate.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Controls whether fields are editable, whether the save icon shows and whether the photo can
     * be tapped.
     */
    private boolean isOwnerOfElder = false;
    /**
     * Prevents a second EventBus registration when onStart runs again after onStop, since the
     * matching unregister happens only in onDestroy.
     */
    private boolean busRegistered = false;

    /**
     * Assigned only when a support action bar exists. disableControls and displayLoading both use
     * it.
     */
    private ImageView actionBarSaveImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_contact_detail);

        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The save icon sits inside the custom toolbar layout and starts the whole save chain.
            actionBarSaveImage = (ImageView)toolbar.findViewById(R.id.toolbar_save_image);
            actionBarSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveContact();
                }
            });
        }
        // Any touch on the content root hides the soft keyboard. Returning false lets the touch
        // still reach its normal handling.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnElderContactDetailActivity.this);
                return false;
            }
        });

        // Reads the extras without a null check, so the starting intent must carry them.
        bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        contactId = bundle.getString(BUNDLE_KEY_CONTACT_ID);
        lastSeq = bundle.getInt(BUNDLE_KEY_LAST_SEQ);
        mode = bundle.getInt(BUNDLE_KEY_MODE);

        Logger.d(logPrefix + "elder-user-id=" + elderUserId);
        Logger.d(logPrefix + "contact-id=" + contactId);
        Logger.d(logPrefix + "last-seq=" + lastSeq);
        Logger.d(logPrefix + "mode=" + mode);

        // Height is rounded to whole pixels. Width is the raw height times 16/9, then cut to an
        // int. For example, 360 px gives a width of 640.
        imageHeight = getResources().getDimensionPixelSize(R.dimen.profile_image_large_rectangle_height);
        imageWidth = (int)(getResources().getDimension(R.dimen.profile_image_large_rectangle_height) * (16.0 / 9));

        Logger.d(logPrefix + "image width=" + imageWidth + ", height=" + imageHeight);

        imagePanel = (LinearLayout)findViewById(R.id.contact_detail_profile_image_panel);
        contactImageView = (ImageView)findViewById(R.id.contact_detail_profile_image);
        contactNameEditText = (EditText)findViewById(R.id.contact_detail_name_value_text);
        contactPhoneNoEditText = (EditText)findViewById(R.id.contact_detail_phone_value_text);

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            // Server settings are looked up by the device's country code and timezone offset.
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            // Uses the first elder stored for this id, so the list must not be empty.
            elder = DsmnDbDataAccess.getElder(this, elderUserId).get(0);
            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elder.getElderUserId(), user.getUserId());
            Logger.d(logPrefix + "is-elder-owner=" + isOwnerOfElder);
            // Non-owners get read-only fields and no save icon. The photo tap listener is only set
            // for owners, which displayProfileImagePopupMenu checks again.
            if (!isOwnerOfElder) {
                disableControls();
            } else {
                contactImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayProfileImagePopupMenu();
                    }
                });
            }

            // Mode 1 adds a new contact, any other mode edits an existing one.
            if (mode == 1) {
                Picasso.get()
                        .load(R.drawable.ic_no_profile_gray_768x768)
                        .resize(imageWidth, imageHeight)
                        .centerInside()
                        .into(contactImageView);
            } else {
                // Edit mode fills the form from the first locally stored record for this contact
                // id.
                DsmnContactList contactList = DsmnDbDataAccess.getContact(this, elderUserId, contactId);
                contact = contactList.getContactList().get(0);

                Logger.d(logPrefix + "contact-name=" + contact.getContactName());
                Logger.d(logPrefix + "contact-profile-image-path=" + contact.getProfileImagePath());

                contactNameEditText.setText(contact.getContactName());
                contactPhoneNoEditText.setText(contact.getTelephone());

                if (contact.getProfileImagePath().length() > 0) {
                    // The local photo file sits in the elder's contact folder and is named after
                    // the server path's file name without its extension.
                    // onUploadContactProfileImage moves files to the same name, so both rules must
                    // change together.
                    String profileImagePath = DsmnUtility.getLocalElderContactDirPath(this, elderUserId) + File.separator +
                            DsmnUtility.getFileNameNoExt(contact.getProfileImagePath());
                    Picasso.get()
                            .load(new File(profileImagePath))
                            .resize(imageWidth, imageHeight)
                            .centerInside()
                            .into(contactImageView);
                    // The panel background is cleared only when a real photo is shown. The
                    // placeholder keeps the panel's own background.
                    imagePanel.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    Picasso.get()
                            .load(R.drawable.ic_no_profile_gray_1280x720)
                            .resize(imageWidth, imageHeight)
                            .centerInside()
                            .into(contactImageView);
                }
            }
        } catch (DsmnException dex) {
            // A load failure leaves the form as it is, shows the mapped error message and blocks
            // saving.
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, dex.getErrorCode()), null);
            canSave = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow reports a cancelled result before going back.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering only here keeps push events arriving while the screen is stopped. A
        // factory reset or deletion can then still close it.
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Called by EventBus for every Push posted on the default bus. Only pushes about this screen's
     * elder are acted on.
     */
    @Subscribe
    public void onEvent(Push event) {
        if (event instanceof PushElderMonitorUserDeleted) {
            PushElderMonitorUserDeleted push = (PushElderMonitorUserDeleted)event;
            if (push.getData().getElderUserId().equals(elderUserId))
                processElderMonitorUserDeleted(push);
        } else if (event instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset push = (PushRobotFactoryReset)event;
            // A factory reset of the elder's robot closes the screen at once, without a message.
            if (push.getData().getElderUserId().equals(elderUserId)) {
                finish();
            }
        }
    }

    /**
     * When a different user removed the monitoring, a snackbar explains this and the screen closes
     * once the snackbar is dismissed. When the current user sent the deletion, this method does
     * nothing.
     */
    private void processElderMonitorUserDeleted(PushElderMonitorUserDeleted push) {
        if (!push.getSender().getUserId().equals(user.getUserId())) {
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.message_monitored_user_deleted),
                    Snackbar.LENGTH_LONG)
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            finish();
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * TYPE_NULL stops the soft keyboard from editing the fields. Selectable text still allows
     * copying the name and number.
     */
    private void disableControls() {
        contactNameEditText.setInputType(InputType.TYPE_NULL);
        contactNameEditText.setTextIsSelectable(true);
        contactPhoneNoEditText.setInputType(InputType.TYPE_NULL);
        contactPhoneNoEditText.setTextIsSelectable(true);

        actionBarSaveImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");
        // The popup reports the chosen menu item id as its resultCode.
        if (requestCode == REQ_CODE_PROFILE_IMAGE_POPUP) {
            profileImagePopupMenuResult(resultCode);
        } else if (requestCode == REQ_CODE_PICK_A_IMAGE_FROM_GALLERY) {
            // Gallery pickers return the chosen image as a content uri in data. A cancelled pick
            // is ignored.
            if (resultCode == RESULT_OK)
                cropImage(data.getData());
        } else if (requestCode == REQ_CODE_TAKE_A_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera writes to the file given in EXTRA_OUTPUT and returns no image. Here
                // the file is fetched again with false, while takePhoto created it with true.
                File takePhotoFile = DsmnUtility.createTakePhotoImageFile(this, false);
                if (takePhotoFile != null) {
                    cropImage(Uri.fromFile(takePhotoFile));
                } else {
                    Logger.e(logPrefix + "get take photo file fail.");
                    DsmnResourcesUtility.displayErrorMessageDialog(this,
                            getString(R.string.error_create_file_for_upload_fail), null);
                }
            }
        } else if (requestCode == REQ_CODE_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                ImageView contactImageView = (ImageView)findViewById(R.id.contact_detail_profile_image);
                Bundle bundle = data.getExtras();
                // The crop screen returns the uri of the file it wrote under the "save_uri" key.
                Uri saveImageUri = bundle.getParcelable("save_uri");
                Logger.d(logPrefix + "cropped image uri=" + saveImageUri.toString());

                // Removes any cached bitmap for this uri before loading, so that a new crop saved
                // at an already loaded uri is shown instead of the old image.
                Picasso.get().invalidate(saveImageUri);
                Picasso.get()
                        .load(saveImageUri)
                        .resize(imageWidth, imageHeight)
                        .centerInside()
                        .into(contactImageView);

                // The background change is posted to the main looper to run after the current work
                // on that thread.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        imagePanel.setBackgroundColor(Color.TRANSPARENT);
                    }
                });

                // Only the path is kept here. The file is uploaded later, after the contact has
                // been saved.
                File croppedImageFile = DsmnUtility.createCroppedImageFile(this, false);
                if (croppedImageFile != null) {
                    String croppedProfileImagePath = croppedImageFile.getPath();
                    Logger.d(logPrefix + "cropped image path=" + croppedProfileImagePath);
                    contactProfileImagePath = croppedProfileImagePath;
                } else {
                    Logger.e(logPrefix + "create cropped contact profile image file fail.");
                }
            }
        }
    }

    private void displayProfileImagePopupMenu() {
        if (isOwnerOfElder) {
            Intent intent = new Intent(this, DsmnProfileImagePopupActivity.class);
            // The popup is opened without its delete option, so it can only return take-photo or
            // select-photo.
            intent.putExtra("can_delete_photo", false);
            startActivityForResult(intent, REQ_CODE_PROFILE_IMAGE_POPUP);
        }
    }

    /**
     * resultId is a menu item id from the popup. Cancelling or any other value falls to the
     * default case and does nothing.
     */
    private void profileImagePopupMenuResult(int resultId) {
        switch (resultId) {
            case R.id.profile_image_popup_menu_take_photo:
                takePhoto();
                break;

            case R.id.profile_image_popup_menu_select_photo:
                selectProfileImageFromGallery();
                break;

            default:
                // Do nothing.
                break;
        }
    }

    private void selectProfileImageFromGallery() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "selectProfileImageFromGallery");

        Logger.d(logPrefix + "select contact photo from gallery.");

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(Intent.createChooser(i, getString(R.string.caption_complete_action_using)),
                    REQ_CODE_PICK_A_IMAGE_FROM_GALLERY);
        } catch (Exception ex) {
            Logger.e(logPrefix + "cannot start gallery for select a image.");
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_cannot_select_image_from_gallery), null);
        }
    }

    private void takePhoto() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "takePhoto");

        Logger.d(logPrefix + "take a photo.");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that a camera app exists before creating any file.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            final File takePhotoFile = DsmnUtility.createTakePhotoImageFile(this, true);
            if (takePhotoFile != null) {
                // The photo file is shared through the app's FileProvider, because a plain file
                // uri cannot be handed to another app.
                Uri takePhotoUri = FileProvider.getUriForFile(this,
                        DsmnUtility.getApplicationFileProvider("com.gartenex.dinsowmini"),
                        takePhotoFile);
                // Grants read and write on the uri to every activity that can handle the capture
                // intent, so whichever camera app the user picks can write the photo.
                List<ResolveInfo> resolvedIntentActivities = getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;

                    grantUriPermission(packageName, takePhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT set, the photo lands in takePhotoFile, which is why
                // onActivityResult reads that file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);

                startActivityForResult(takePictureIntent, REQ_CODE_TAKE_A_PHOTO);
            } else {
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        getString(R.string.error_cannot_take_photo), null);
            }
        } else {
            Logger.e(logPrefix + "resolve activity fail.");
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_cannot_take_photo), null);
        }
    }

    /**
     * Scales the picked or captured image into a new resized file within a landscape size limit,
     * then opens the crop screen with the resized file as source and a new cropped file as target.
     * File or resize failures show the upload-file error and open no crop screen.
     */
    private void cropImage(Uri sourceImageUri) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "cropImage");

        File resizedImageFile = DsmnUtility.createResizedImageFile(this, true);
        if (resizedImageFile != null) {
            Logger.d(logPrefix + "resized-image-path=" + resizedImageFile.getAbsolutePath());

            // Used when reading the DSMN_UPLOAD_IMAGE_DIMENSION config throws a DsmnException.
            int maxImageLandScapeWidth = 1280;
            int maxImageLandscapeHeight = 720;

            try {
                DsmnSystemConfig config = DsmnDbDataAccess
                        .getSystemConfig(this, "DSMN_UPLOAD_IMAGE_DIMENSION").getConfigList().get(0);
                // The configured dimension is given as "<width>x<height>".
                String[] dimension = config.getConfigValue().split("x");
                // For example, "1920x1080" gives a maximum width of 1920 and a maximum height of
                // 1080.
                maxImageLandScapeWidth = Integer.parseInt(dimension[0]);
                maxImageLandscapeHeight =  Integer.parseInt(dimension[1]);
            } catch (DsmnException dex) {
                // Keep the default dimension.
            }
            Logger.d(logPrefix + "max-image-landscape-width=" + maxImageLandScapeWidth);
            Logger.d(logPrefix + "max-image-landscape-height=" + maxImageLandscapeHeight);

            try {
                // The source can be a gallery content uri or the camera's file uri. The result is
                // written to resizedImageFile.
                DsmnUtility.createResizedImageFromFile(this, sourceImageUri,
                        resizedImageFile.getAbsolutePath(), maxImageLandScapeWidth, maxImageLandscapeHeight);

                File croppedImageFile = DsmnUtility.createCroppedImageFile(this, true);
                if (croppedImageFile != null) {
                    Intent intentCropImage = new Intent(this, DsmnCropImageActivity.class);
                    intentCropImage.putExtra("crop_mode", 3);
                    intentCropImage.putExtra("source_filepath",
                            Uri.fromFile(resizedImageFile));
                    intentCropImage.putExtra("target_filepath",
                            Uri.fromFile(croppedImageFile));
                    startActivityForResult(intentCropImage, REQ_CODE_CROP_IMAGE);
                } else {
                    Logger.e(logPrefix + "create cropped image file fail.");
                    DsmnResourcesUtility.displayErrorMessageDialog(this,
                            getString(R.string.error_create_file_for_upload_fail), null);
                }
            } catch (DsmnException dex) {
                Logger.e(logPrefix + "create resized image fail.", dex);

                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        getString(R.string.error_create_file_for_upload_fail), null);
            }
        } else {
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_create_file_for_upload_fail), null);
        }
    }

    /**
     * Checks the name and number, shows a loading animation and calls the add or update service.
     * The outcome arrives later in onContactAdded, onContactUpdated or onCallServiceFail.
     */
    private void saveContact() {
        if (!canSave) {
            return;
        }
        // Becomes true only for a non-empty name together with a valid number. An empty name is
        // reported first. An empty or invalid number gets the same message.
        boolean allowToContinue = false;
        EditText contactNameText = (EditText)findViewById(R.id.contact_detail_name_value_text);
        String contactName = contactNameText.getText().toString().trim();
        EditText phoneNoText = (EditText)findViewById(R.id.contact_detail_phone_value_text);
        String phoneNo = phoneNoText.getText().toString().trim();

        if (contactName.length() > 0) {
            if (phoneNo.length() == 0) {
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        getString(R.string.message_invalid_telephone), null);
            } else if (isValidPhoneno(phoneNo)) {
                allowToContinue = true;
            } else {
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        getString(R.string.message_invalid_telephone), null);
            }
        } else {
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.message_invalid_contact_name), null);
        }

        if (allowToContinue) {
            // Mode 2 updates an existing contact, otherwise a new contact is added.
            final int saveContactRequestCode;
            if (mode == 2) {
                saveContactRequestCode = DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_UPDATE_CONTACT;
            } else {
                saveContactRequestCode = DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_ADD_CONTACT;
            }

            // Every request carries the user's current external id, the token type and the service
            // server from the local database.
            DsmnServiceRequest request =
                    new DsmnServiceRequest(this, saveContactRequestCode, "3.1.10",
                            user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer());

            // Stays visible until a failure callback hides it. On success the screen closes
            // instead.
            displayLoading(true);

            // Add sends the next sequence number. Update identifies the contact by elderUserId and
            // contactId.
            if (mode == 1) {
                DsmnEldersServiceDataAccess.addContact(request, this, this, elderUserId,
                        contactName, phoneNo, lastSeq+1);
            } else {
                DsmnEldersServiceDataAccess.updateContact(request, this, this,
                        elderUserId, contactId, contactName, phoneNo);
            }
        }
    }

    /**
     * The change is posted to the main looper, so the service callbacks can call it. The save icon
     * is disabled while loading, so a second save cannot start. The loading view's drawable must
     * be an AnimationDrawable.
     */
    private void displayLoading(boolean showLoading) {
        final ImageView loadingImage = (ImageView)findViewById(R.id.contact_detail_loading);
        final boolean show = showLoading;

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                actionBarSaveImage.setEnabled(!show);
                if (show) {
                    loadingImage.setVisibility(View.VISIBLE);
                    AnimationDrawable logoImageAnimation = (AnimationDrawable)loadingImage.getDrawable();
                    logoImageAnimation.start();
                } else {
                    AnimationDrawable logoImageAnimation = (AnimationDrawable)loadingImage.getDrawable();
                    logoImageAnimation.stop();
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Handles every failed request here, whether add, update or photo upload. It logs every
     * detail, hides the loading animation and shows a message.
     */
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc,
                                  String errorDetail, String errorTrace, int statusCode,
                                  DsmnServiceError error) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") +
                "[request-code=" + requestCode + "] ";
        Logger.e(logPrefix + "error-code=" + errorCode);
        Logger.e(logPrefix + "error-desc=" + errorDesc);
        Logger.e(logPrefix + "error-source=" + errorDetail);
        Logger.e(logPrefix + "error-trace=" + errorTrace);
        Logger.e(logPrefix + "http-status-code=" + statusCode);
        Logger.e(logPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(error));

        displayLoading(false);

        String displayMessage;
        // Error code DSMNI0001 is refined by the server's ret code: DSMN9026 and DSMN9028 get
        // their own messages. Every other case uses the generic mapping for errorCode.
        if (errorCode.equals("DSMNI0001")) {
            if ((error != null) && (error.getRetCode().equals("DSMN9026"))) {
                displayMessage = getString(R.string.error_elder_is_not_member_of_user);
            } else if ((error != null) && (error.getRetCode().equals("DSMN9028"))) {
                displayMessage = getString(R.string.error_duplicated_contact_name);
            } else {
                displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
            }
        } else {
            displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        }

        DsmnResourcesUtility.displayErrorMessageDialog(this, displayMessage, error);
    }

    @Override
    public void onContactAdded(int requestCode, DsmnContactList contacts) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onContactAdded");

        Logger.d(logPrefix + "contact-id=" + contacts.getContactList().get(0).getContactId());

        // The server's first returned contact, with its new id, replaces the local state, so the
        // following database write and photo upload use that id.
        this.contactId = contacts.getContactList().get(0).getContactId();
        this.contact = contacts.getContactList().get(0);
        // The contact now exists on the server, so a later save updates it instead of adding it.
        this.mode = 2;

        addContactToDb();
    }

    @Override
    public void onUploadContactProfileImage(int requestCode, DsmnContactUploadProfileImage image) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onUploadContactProfileImage");

        Logger.d(logPrefix + "profile-image-path=" + image.getProfileImagePath());

        try {
            contact.setProfileImagePath(image.getProfileImagePath());
            DsmnDbDataAccess.addNewContact(this, elderUserId, contact);

            File sourceImageFile = new File(contactProfileImagePath);
            String targetImagePath = DsmnUtility.getLocalElderContactDirPath(this, elderUserId) +
                    File.separator + DsmnUtility.getFileNameNoExt(image.getProfileImagePath());

            // This re-read from the database is only used for the log lines below.
            DsmnContactList contactList = DsmnDbDataAccess.getContact(this, elderUserId, contact.getContactId());
            Logger.d(logPrefix + "db-contact-id=" + contactList.getContactList().get(0).getContactId());
            Logger.d(logPrefix + "db-contact-profile-image-path=" + contactList.getContactList().get(0).getProfileImagePath());
            Logger.d(logPrefix + "contact-profile-image-path=" + contact.getProfileImagePath());
            Logger.d(logPrefix + "source path=" + sourceImageFile.getAbsolutePath());
            Logger.d(logPrefix + "target path=" + targetImagePath);

            File targetImageFile = new File(targetImagePath);
            // An older file under the same name is deleted first, so the renamed cropped file
            // takes its place.
            if (targetImageFile.exists()) {
                Logger.d(logPrefix + "delete old target file.");
                targetImageFile.delete();
            }
            // The rename result is not checked. Only a successful move is logged.
            sourceImageFile.renameTo(targetImageFile);
            if (targetImageFile.exists()) {
                Logger.d(logPrefix + "move cropped file to target file success.");
            }

            // Other subscribers are told the photo changed, so they can reload it.
            notifyContactData(contact.getContactId(), true);

            finish();
        } catch (DsmnException dex) {
            Logger.e(logPrefix + "update contact profile image path to database fail.", dex);

            displayLoading(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    @Override
    public void onContactUpdated(int requestCode, DsmnContactList contacts) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onContactUpdated");

        contact.setContactName(contacts.getContactList().get(0).getContactName());
        contact.setTelephone(contacts.getContactList().get(0).getTelephone());
        try {
            DsmnDbDataAccess.addNewContact(this, elderUserId, contact);
            uploadContactProfileImage();
        } catch (DsmnException dex) {
            Logger.e(logPrefix + "add contact to database fail.", dex);

            displayLoading(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * Runs after a successful add. It stores the new contact locally, then uploads the photo or
     * finishes.
     */
    private void addContactToDb() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "addContactToDb");

        Logger.d(logPrefix + "add contact to database.");

        try {
            DsmnDbDataAccess.addNewContact(this, elderUserId, contact);
            uploadContactProfileImage();
        } catch (DsmnException dex) {
            Logger.e(logPrefix + "add contact to database fail.", dex);

            displayLoading(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * Last step of every successful save. With a cropped photo it starts the upload, and
     * onUploadContactProfileImage finishes the screen. Without one it posts the event right away,
     * with profileImageChanged false, and closes.
     */
    private void uploadContactProfileImage() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "uploadContactProfileImage");

        Logger.d(logPrefix + contactProfileImagePath);

        if (contactProfileImagePath.length() > 0) {
            Logger.d(logPrefix + "upload contact profile image to service.");

            DsmnServiceRequest request =
                    new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_UPLOAD_CONTACT_IMAGE,
                            "3.1.10", user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer());
            DsmnEldersServiceDataAccess.uploadContactProfileImage(request, this, this,
                    elderUserId, contact.getContactId(), contactProfileImagePath);
        } else {
            notifyContactData(contact.getContactId(), false);

            finish();
        }
    }

    /**
     * Posts the change on the default EventBus so that subscribed screens can update this contact.
     */
    private void notifyContactData(String contactId, boolean profileImageChanged) {
        PushElderContactData data = new PushElderContactData();
        data.setElderUserId(elderUserId);
        data.setContactId(contactId);
        data.setProfileImageChanged(profileImageChanged);

        EventBus.getDefault().post(data);
    }

    /**
     * Accepts an optional leading plus sign followed by 4 to 11 digits and nothing else. For
     * example, "+6621234567" passes, while "123", "02-123-4567" and a 12-digit number fail.
     */
    private boolean isValidPhoneno(String phoneno) {
        Pattern pattern = Pattern.compile("^(([+])?[0-9]{4,11})$");
        Matcher match = pattern.matcher(phoneno);
        return (match.find() && match.group().equals(phoneno));
    }
}
