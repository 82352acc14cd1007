/*
 * Collects size and orientation for each image picked for one elder and category, then lets the
 * user rename or delete the images and upload them. A loading list shows while getImageInfo
 * requests information for one pending image at a time, and onAsyncTaskResult stores each result
 * and starts the next request. Once no image is pending, the preview adapter replaces the loading
 * one. The save icon builds the upload list and opens an upload progress dialog. Upload callbacks
 * update row status, and closing the dialog after a finished upload closes the screen. A
 * factory-reset push for the same elder also closes it.
 */
package com.gartenex.dinsowmini.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnLoadingListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnPreviewImageListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnPreviewImageListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskResult;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnPreviewImageInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.task.DsmnGetImageInfoAsyncTask;
import com.gartenex.dinsowmini.core.task.DsmnGetImageInfoRequest;
import com.gartenex.dinsowmini.core.task.DsmnGetImageInfoResult;
import com.gartenex.dinsowmini.core.upload.DsmnUploadFileInfo;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own listener for preview row edits, upload progress, async task results and dialog
 * dismissal, so all of them share selectedImageList and the flags below.
 */
public class DsmnPreviewImagesActivity extends AppCompatActivity
    implements DsmnPreviewImageListAdapterListener, DsmnUploadProgressListener, DsmnAsyncTaskListener, DialogInterface.OnDismissListener {

    /**
     * The Uri list for this key is read in onCreate and must be present, because the loop there
     * iterates it without a null check.
     */
    public static final String BUNDLE_KEY_SELECTED_IMAGE_LIST = "selected_image_list";
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_CATEGORY_ID = "category_id";
    public static final String BUNDLE_KEY_CATEGORY_TITLE = "category_title";
    public static final String BUNDLE_KEY_SELECTED_GALLERY_IMAGES = "selected_gallery_images";

    private static final String CLASSNAME = "DsmnPreviewImagesActivity";

    // Server information
    private DsmnServer server;
    // User information
    private DsmnUser user;

    // The elderly person
    private String elderUserId;
    // The category
    private String categoryId;

    // Selected image list
    private ArrayList<DsmnPreviewImageInfo> selectedImageList = new ArrayList<DsmnPreviewImageInfo>();

    // Landscape image upload size
    private int maxLandscapeImageWidth = 0;
    /**
     * Zero in both dimensions means the upload limits are not loaded yet; uploadImages fills them
     * once and then reuses them.
     */
    private int maxLandscapeImageHeight = 0;

    // Number of get image information results received. When the total is equal to
    // the selected image size, all the images have been processed.
    private int totalGetImageInfo = 0;
    // Loading flag
    private boolean loading = false;
    // Flag to indicate the upload is completed
    private boolean uploadCompleted = false;
    // Flag to indicate the bus is registered
    private boolean busRegistered = false;

    /**
     * Only set when the support action bar exists, so without one there is no way to start an
     * upload.
     */
    private ImageView actionBarSaveImage = null;

    // Controls
    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_images);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");
        Bundle extras = getIntent().getExtras();

        // Assumes the launching intent always carries extras; a missing bundle would throw here.
        elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID);
        categoryId = extras.getString(BUNDLE_KEY_CATEGORY_ID);

        Logger.d(functionName + "elder-user-id=" + elderUserId);
        Logger.d(functionName + "category-id=" + categoryId);

        // Each Uri becomes a row with no size yet, which is what marks it as pending for
        // getImageInfo.
        ArrayList<Uri> imageUriList = extras.getParcelableArrayList(BUNDLE_KEY_SELECTED_IMAGE_LIST);
        for (Uri imageUri : imageUriList) {
            Logger.d(functionName + "image uri=" + imageUri.getPath());
            DsmnPreviewImageInfo info = new DsmnPreviewImageInfo(imageUri);
            this.selectedImageList.add(info);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            TextView toolbarTitleTextView = (TextView)toolbar.findViewById(R.id.toolbar_title_textview);
            toolbarTitleTextView.setText(extras.getString(BUNDLE_KEY_CATEGORY_TITLE));

            // The toolbar save icon is the only entry point to uploadImages in this activity.
            this.actionBarSaveImage = (ImageView)toolbar.findViewById(R.id.toolbar_save_image);
            this.actionBarSaveImage.setOnClickListener(v -> {
                uploadImages();
            });
        }

        // Hide the soft keyboard when user click on screen
        View rootView = findViewById(android.R.id.content);
        // Returning false lets the touch continue to the child views after the keyboard is hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DsmnUtility.hideSoftKeyboard(DsmnPreviewImagesActivity.this, DsmnPreviewImagesActivity.this);
                return false;
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Initialize list view
        this.listView = (RecyclerView) findViewById(R.id.preview_images_listview);
        this.listView.setLayoutManager(new LinearLayoutManager(this));

        // The loading adapter stays in place until getImageInfo finds no pending image and swaps
        // in the preview adapter.
        DsmnLoadingListAdapter adapter = new DsmnLoadingListAdapter(this);
        this.listView.setAdapter(adapter);

        // Starts the chain of image information requests; each result calls getImageInfo again.
        getImageInfo();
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

    @Override
    protected void onStart() {
        super.onStart();

        // onStart can run many times per instance but onDestroy only once, so the flag keeps the
        // activity from registering twice, which EventBus rejects.
        if (!this.busRegistered) {
            EventBus.getDefault().register(this);
            this.busRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when registered avoids an EventBus error if the activity is destroyed
        // before onStart ever ran.
        if (this.busRegistered) {
            EventBus.getDefault().unregister(this);
            this.busRegistered = false;
        }

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset factoryResetPush = ((PushRobotFactoryReset) push);
            // Only a reset for the elder this screen uploads to closes it; pushes for other elders
            // are ignored.
            if (factoryResetPush.getData().getElderUserId().equals(this.elderUserId)) {
                finish();
            }
        }
    }

    /**
     * Only results with request code 41001 are handled; anything else is ignored.
     */
    @Override
    public void onAsyncTaskResult(DsmnAsyncTaskResult taskResult) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onAsyncTaskResult");

        // Get image information async task request callback
        if (taskResult.getRequestCode() == 41001) {
            // Counted before the cancel and error checks, so cancelled and failed results also
            // count. Because requests run one at a time in list order, this count is also the
            // first index not yet requested: after results for rows 0 and 1, getImageInfo starts
            // its scan at 2.
            this.totalGetImageInfo++;

            DsmnGetImageInfoResult getImageInfoResult = (DsmnGetImageInfoResult) taskResult;
            // A cancelled result is counted but starts no further request, so the chain stops
            // there and the loading list stays.
            if (!getImageInfoResult.isCancelled()) {
                if (getImageInfoResult.getException() != null) {
                    Logger.e(functionName + "get image information fail.");
                    Logger.e(functionName + DsmnUtility.createExceptionLog(getImageInfoResult.getException()));

                    String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, getImageInfoResult.getException().getErrorCode());
                    DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, null);

                    // If all image information requests have returned and some of them failed,
                    // clear the list.
                    if (this.totalGetImageInfo == this.selectedImageList.size()) {
                        // When the last outstanding result is a failure, the list is emptied by
                        // removing its adapter instead of showing the preview. Example: with 3
                        // images, a failure on the third result sets the count to 3, which equals
                        // the size, so the list is cleared.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(null);
                                listView.invalidate();
                            }
                        });
                    }
                    else {
                        // Otherwise the chain moves past the failed image to the next pending one.
                        getImageInfo();
                    }
                }
                else {
                    Logger.d(functionName + "position=" + getImageInfoResult.getIndex());
                    Logger.d(functionName + "image-width=" + getImageInfoResult.getImageWidth());
                    Logger.d(functionName + "image-height=" + getImageInfoResult.getImageHeight());
                    Logger.d(functionName + "orientation=" + getImageInfoResult.getOrientation());
                    Logger.d(functionName + "landscape=" + getImageInfoResult.isLandscape());

                    // The index carried by the result is the position that getImageInfo passed in
                    // the request, so the values land on the row that was asked about.
                    this.selectedImageList.get(getImageInfoResult.getIndex()).setImageWidth(getImageInfoResult.getImageWidth());
                    this.selectedImageList.get(getImageInfoResult.getIndex()).setImageHeight(getImageInfoResult.getImageHeight());
                    this.selectedImageList.get(getImageInfoResult.getIndex()).setOrientation(getImageInfoResult.getOrientation());
                    this.selectedImageList.get(getImageInfoResult.getIndex()).setLandscape(getImageInfoResult.isLandscape());

                    // Chains the request for the next pending image. A failed result chains past
                    // its image, which stays at 0x0.
                    getImageInfo();
                }
            }
        }
    }

    /**
     * Called by the preview adapter when the user removes a row.
     */
    @Override
    public void onPreviewImageDeleted(final int position) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onPreviewImageDeleted");
        Logger.d(functionName + "position=" + position + ", image deleted.");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removal runs on the main looper, and the adapter is rebuilt from the updated
                // list so that positions match the rows again.
                selectedImageList.remove(position);
                DsmnPreviewImageListAdapter adapter = new DsmnPreviewImageListAdapter(DsmnPreviewImagesActivity.this, selectedImageList, DsmnPreviewImagesActivity.this);
                listView.setAdapter(adapter);
                listView.computeVerticalScrollRange();
            }
        });
    }

    /**
     * Only logs the new name; upload reads each row's name from selectedImageList when it builds
     * the file list.
     */
    @Override
    public void onPreviewImageNameChanged(int position, String newName) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onPreviewImageNameChanged");
        Logger.d(functionName + "position=" + position + ", name=" + newName);
    }

    @Override
    public void onFileUploaded(int rowIdx, String fileId) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onFileUploaded");
        Logger.d(functionName + "position=" + rowIdx + ", file-id=" + fileId);

        // rowIdx is an index into the list that was sent to the upload dialog, which is built in
        // the same order as selectedImageList. Status 2 is stored on the row, and a later
        // uploadImages call copies it into the new file list.
        this.selectedImageList.get(rowIdx).setStatus(2);
    }

    @Override
    public void onAllFilesUploaded() {
        // Read by onDismiss to decide whether closing the dialog should also close this screen.
        this.uploadCompleted = true;
    }

    /**
     * Fetches image information one image at a time. An image counts as pending while both its
     * width and height are 0 and it has not been requested yet. Each result calls this again, so
     * requests run strictly in list order. When none are pending, the preview adapter replaces the
     * loading adapter.
     */
    private void getImageInfo() {
        // -1 stays when every row from the current count onward already has a size, which means
        // nothing is pending.
        int job = -1;
        Uri imageUri = null;
        // Starting at the result count skips rows that were already requested, including failed
        // ones that still show 0x0.
        for (int i = this.totalGetImageInfo; i < this.selectedImageList.size(); i++) {
            // A row is pending only when both its width and height are 0.
            if ((this.selectedImageList.get(i).getImageWidth() == 0) && (this.selectedImageList.get(i).getImageHeight() == 0)) {
                job = i;
                imageUri = this.selectedImageList.get(i).getImageUri();
                break;
            }
        }

        if (job != -1) {
            // The request carries this activity twice, and also the row index that comes back
            // through onAsyncTaskResult.
            DsmnGetImageInfoRequest request = new DsmnGetImageInfoRequest(this, this, job, imageUri);

            DsmnGetImageInfoAsyncTask task = new DsmnGetImageInfoAsyncTask();
            task.execute(request);
        }
        else {
            // The adapter is built here but attached through the main looper, the same path the
            // other adapter changes use.
            final DsmnPreviewImageListAdapter adapter = new DsmnPreviewImageListAdapter(this, this.selectedImageList, this);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Set the adapter to display the image
                    listView.setAdapter(adapter);
                }
            });
        }
    }

    private void uploadImages() {
        // While the upload dialog is open, loading is true and a second tap on save does nothing.
        if (!this.loading) {
            String functionName = DsmnUtility.createFunctionName(CLASSNAME, "uploadImages");

            if (this.selectedImageList.size() > 0) {
                try {
                    // Server and user come from the local database on the first upload and are
                    // cached for later ones.
                    if (this.server == null) {
                        DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
                        this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
                    }

                    if (this.user == null) {
                        this.user = DsmnDbDataAccess.getUser(this);
                    }

                    // The configuration value is split on "x", so "1920x1080" gives a width of
                    // 1920 and a height of 1080.
                    if ((this.maxLandscapeImageWidth == 0) && (this.maxLandscapeImageHeight == 0)) {
                        try {
                            String[] imageSize = DsmnDbDataAccess.getSystemConfig(this, "DSMN_UPLOAD_IMAGE_DIMENSION")
                                .getConfigList().get(0).getConfigValue().split("x");
                            this.maxLandscapeImageWidth = Integer.parseInt(imageSize[0]);
                            this.maxLandscapeImageHeight = Integer.parseInt(imageSize[1]);
                        }
                        catch (DsmnException e) {
                            // If reading the configuration throws DsmnException, the limits fall
                            // back to 1280 by 720.
                            this.maxLandscapeImageWidth = 1280;
                            this.maxLandscapeImageHeight = 720;
                        }
                    }

                    // One upload entry is created per row, in list order, so row indices match the
                    // rowIdx values in upload callbacks.
                    ArrayList<DsmnUploadFileInfo> uploadFileList = new ArrayList<DsmnUploadFileInfo>();
                    for (int i = 0; i < this.selectedImageList.size(); i++) {
                        DsmnUploadFileInfo fileInfo = new DsmnUploadFileInfo();
                        fileInfo.setFileUri(this.selectedImageList.get(i).getImageUri());
                        Logger.d(functionName + "row=" + i + ", file uri=" + fileInfo.getFileUri().getPath());
                        // getName must not be null here, because trim is called on it directly.
                        fileInfo.setFileDesc(this.selectedImageList.get(i).getName().trim());
                        Logger.d(functionName + "row=" + i + ", file desc=" + fileInfo.getFileDesc());
                        // Every entry has file type 1. Size and orientation come from the image
                        // information step, so a row whose request failed is sent as 0x0.
                        fileInfo.setFileType(1);
                        fileInfo.setStatus(this.selectedImageList.get(i).getStatus());
                        fileInfo.setImageWidth(this.selectedImageList.get(i).getImageWidth());
                        fileInfo.setImageHeight(this.selectedImageList.get(i).getImageHeight());
                        fileInfo.setImageOrientation(this.selectedImageList.get(i).getOrientation());

                        uploadFileList.add(fileInfo);
                    }

                    // Cleared before each upload so that a dismissal only closes the screen after
                    // this run reports that every file was uploaded.
                    this.uploadCompleted = false;

                    // Any server, user or database failure thrown as DsmnException while
                    // collecting these arguments lands in the catch below and shows an error. The
                    // final argument, 2097152, equals 2 × 1024 × 1024.
                    DsmnUploadProgressActivity dlg = new DsmnUploadProgressActivity(this, this,
                        this.server.getServiceServer(),
                        this.user.getUserId(),
                        this.user.getUserType(),
                        this.user.getUserDetail().getName(),
                        this.user.getCurrentProfileImageUrl(),
                        this.user.getCurrentExtUserId(),
                        this.user.getUserDetail().getCurrentUserTokenType(),
                        this.elderUserId,
                        this.categoryId,
                        uploadFileList,
                        this.maxLandscapeImageWidth, this.maxLandscapeImageHeight,
                        this.user.getEjabberd().getEjbUserId(),
                        this.server.getEjabberdServerNode(),
                        2097152L);

                    // This activity is both the progress listener and the dismiss listener, so the
                    // upload callbacks above and onDismiss receive this dialog's events.
                    dlg.setOnDismissListener(this);
                    // Block further uploads until the dialog is dismissed
                    this.loading = true;
                    dlg.show();
                }
                catch (DsmnException e) {
                    // Resetting the flag after a failure lets the user tap save again.
                    this.loading = false;
                    Logger.e(functionName + DsmnUtility.createExceptionLog(e));
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                }
            }
            else {
                // With every row deleted, the user gets a message instead of an empty upload.
                this.loading = false;
                DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.message_no_selected_image_for_upload), null);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the dialog always allows another upload attempt, unless the screen is about to
        // finish below.
        this.loading = false;

        // If user had completed all file uploaded, close this page,
        // so that user cannot reinitialize the upload function again.
        if (this.uploadCompleted) {
            finish();
        }
    }
}
