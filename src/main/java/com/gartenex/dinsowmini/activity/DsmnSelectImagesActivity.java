/*
 * Lets the user pick images from the device's external image store in a three-column grid and
 * hands the picks back to the caller. onCreate reads the elder user id, category id and title from
 * the intent extras, sizes the grid, and then schedules LoadGalleryImagesTask. That task queries
 * MediaStore, fills the imageList that the grid adapter also holds, and finally tells the adapter
 * to refresh. Selection changes keep a running count that labels the send button, and pressing it
 * puts the selected URIs into the result intent and closes the screen. A factory-reset push for
 * the same elder user also closes the screen.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnGalleryGridViewAdapter;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGalleryImage;
import com.gartenex.dinsowmini.core.data.DsmnGalleryImageListener;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnSelectImagesActivity extends AppCompatActivity implements DsmnGalleryImageListener {

  /**
   * Extras keys the caller must set when starting this screen; all three are read in onCreate.
   */
  public final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
  public final static String BUNDLE_KEY_NAME_TITLE = "mode_title";
  public final static String BUNDLE_KEY_NAME_CATEGORY_ID = "category_id";

  /**
   * Keys of the result intent: the elder user, category id and title are echoed back, and the
   * selected URIs are stored under both list keys.
   */
  public final static String RESULT_KEY_ELDER_USER_ID = "elder_user_id";
  public final static String RESULT_KEY_CATEGORY_TITLE = "category_title";
  public final static String RESULT_KEY_CATEGORY_ID = "category_id";
  public final static String RESULT_KEY_SELECTED_GALLERY_IMAGES = "selected_gallery_images";
  public final static String RESULT_KEY_SELECTED_IMAGE_LIST = "selected_image_list";

  private final static String CLASSNAME = DsmnSelectImagesActivity.class.getSimpleName();

  private List<DsmnGalleryImage> imageList = new ArrayList<>();
  private GridView gridview = null;
  private View galleryListMainLayout = null;
  private int gridviewColWidth;
  private int gridViewColHeight;
  private DsmnGalleryGridViewAdapter gridviewAdapter = null;
  /**
   * Passed to the adapter both as a float and as a 0–255 alpha: 0.8 × 255 gives 204.
   */
  private float checkboxAlpha = 0.8f;
  /**
   * Count of checked images, kept by onGalleryImageSelectionChanged and never allowed below zero;
   * it enables the send button and bounds the scan in previewSelectedImages.
   */
  private int totalSelectedImage = 0;
  private Button gallerySendButton;
  private String modeTitle = "";
  private String categoryId = "";
  private String elderUserId = "";
  /**
   * Guards EventBus registration, because onStart runs again each time the screen returns to the
   * foreground while unregistering happens only in onDestroy.
   */
  private boolean busRegistered = false;
  private LoadGalleryImagesTask loadImagesTask = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_images);

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");
    // getExtras returns null when the intent carries no extras, so callers must supply the bundle
    // keys above.
    Bundle extras = getIntent().getExtras();
    modeTitle = extras.getString(BUNDLE_KEY_NAME_TITLE);
    categoryId = extras.getString(BUNDLE_KEY_NAME_CATEGORY_ID);
    elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID);

    Logger.d(strCurrFuncFullName + "elder-user-id=" + elderUserId);
    Logger.d(strCurrFuncFullName + "category-id=" + categoryId);
    Logger.d(strCurrFuncFullName + "category-title=" + modeTitle);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    // The custom title view is filled only when a support action bar exists; the built-in title is
    // hidden in favour of it.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);

      TextView textViewToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
      textViewToolbarTitle.setText(modeTitle);
    }

    gridview = (GridView) this.findViewById(R.id.select_images_gridview);
    galleryListMainLayout = (View) this.findViewById(R.id.select_images_container);
    gallerySendButton = (Button) this.findViewById(R.id.gallery_main_send_button);

    // Three columns share the screen width after four horizontal gaps are taken off; e.g. a 1080
    // px screen with an 8 px gap gives (1080 − 32) / 3 = 349 px per column, and cells are square.
    int gridviewHorizontalSpaceWidth = (int) this.getResources().getDimension(R.dimen.gallery_horizontal_space_width);
    gridviewHorizontalSpaceWidth *= 4;
    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    gridviewColWidth = (metrics.widthPixels - gridviewHorizontalSpaceWidth) / 3;
    gridViewColHeight = gridviewColWidth;
    gridview.setColumnWidth(gridviewColWidth);

    gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

      }
    });

    // The adapter gets the same imageList instance the loader task fills, so notifyDataSetChanged
    // after loading is enough to show the images.
    gridviewAdapter = new DsmnGalleryGridViewAdapter(
      this
      , R.layout.gallery_gridview_item
      , gridviewColWidth
      , gridViewColHeight
      , checkboxAlpha
      , (int) (255.0f * checkboxAlpha)
      , imageList
    );
    gridview.setAdapter(gridviewAdapter);

    gallerySendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Pressing send with nothing selected does nothing.
        if (totalSelectedImage > 0)
          previewSelectedImages();
      }
    });

    // Loading is posted to the main looper 100 ms after onCreate, so the MediaStore query and
    // progress dialog in onPreExecute run on the main thread after the layout is set.
    new Handler(Looper.getMainLooper()).postDelayed(()->{

      startLoadGalleryImages();
    }, 100L);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar's up arrow behaves like the back key.
    if (id == android.R.id.home) {

      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void startLoadGalleryImages() {

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "startLoadGalleryImages");
    Logger.d(strCurrFuncFullName + "start load images from gallery.");

    // Each call creates a new task, since an AsyncTask instance can run only once; the field is
    // kept so onDestroy can reach its dialog.
    loadImagesTask = new LoadGalleryImagesTask();
    loadImagesTask.setImageList(imageList);
    loadImagesTask.setProgressDialogText(this.getResources().getString(R.string.caption_loading_data));
    loadImagesTask.execute("");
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
  protected void onDestroy() {

    if (busRegistered) {
      EventBus.getDefault().unregister(this);
      busRegistered = false;
    }
    // A loading dialog still up goes with the window; the task's later dismiss then does nothing.
    if (loadImagesTask != null && loadImagesTask.dialog != null) {
      loadImagesTask.dialog.dismiss();
    }
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(Push event) {
    if (event instanceof PushRobotFactoryReset) {
      if (((PushRobotFactoryReset)event).getData().getElderUserId().equals(elderUserId)) {
        finish();
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////     Implements DsmnGalleryImageListener interface     ////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void onGalleryImageLoaded(int Index, Uri imageUri) {}

  @Override
  public void onGalleryImageLoadedComplete(int totalCount, int loadedCount) {

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "onGalleryImageLoadedComplete");
    Logger.d(strCurrFuncFullName + "load gallery images complete.");

    // The loaded images are already in the shared list, so refreshing the adapter is all that is
    // needed here.
    gridviewAdapter.notifyDataSetChanged();

  }

  @Override
  public void onGalleryImageSelectionChanged(int imagePosition, boolean checked) {

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "onGalleryImageSelectionChanged");
    Logger.d(strCurrFuncFullName + "position=" + imagePosition + ", selected=" + Boolean.toString(checked));

    // A deselect when the count is already zero leaves it at zero. The button shows the send
    // caption followed by " (3)" for three selections, and the bare caption at zero.
    if (checked)
      totalSelectedImage += 1;
    else if (totalSelectedImage > 0)
      totalSelectedImage -= 1;
    String strSendCaption = getString(R.string.caption_send);

    if (totalSelectedImage > 0)
      strSendCaption += " (" + Integer.toString(totalSelectedImage) + ")";
    gallerySendButton.setText(strSendCaption);
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////


  private void previewSelectedImages() {

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "previewSelectedImages");

    // Walks imageList in load order, newest first, and stops once totalSelectedImage URIs are
    // collected instead of scanning the rest of the list.
    ArrayList<Uri> selectedImages = new ArrayList<>();
    int iTmpImageCount = 0;
    for (int iLoop = 0; iLoop < imageList.size(); iLoop++) {

      DsmnGalleryImage tmpGalleryImage = imageList.get(iLoop);

      if (tmpGalleryImage.isSelected()) {

        selectedImages.add(tmpGalleryImage.getImageUri());
        iTmpImageCount++;
        Logger.d(strCurrFuncFullName + "image uri" + tmpGalleryImage.getFilePath());
        if (iTmpImageCount == totalSelectedImage)
          break;
      }
    }

    // The intent is not started here; it becomes this screen's result, and the caller receives the
    // URIs under both list keys.
    Intent intent = new Intent(this, DsmnPreviewImagesActivity.class);

    intent.putExtra(RESULT_KEY_ELDER_USER_ID, elderUserId);
    intent.putExtra(RESULT_KEY_CATEGORY_ID, categoryId);
    intent.putExtra(RESULT_KEY_CATEGORY_TITLE, modeTitle);
    intent.putExtra(RESULT_KEY_SELECTED_GALLERY_IMAGES, selectedImages);
    intent.putParcelableArrayListExtra(RESULT_KEY_SELECTED_IMAGE_LIST, selectedImages);

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private class LoadGalleryImagesTask extends AsyncTask<String, String, Integer> {

    private ProgressDialog dialog = null;
    private String progressDialogText = "";
    private List<String> cols = new ArrayList<String>();
    private Uri sourceUri = null;
    private Cursor imageCursor = null;
    private int totalImage = 0;
    private List<DsmnGalleryImage> imageList = null;

    public void setProgressDialogText(String text) {
      progressDialogText = text;
    }

    public void setImageList(List<DsmnGalleryImage> imgList) {
      imageList = imgList;
    }

    @Override
    protected void onPreExecute() {

      super.onPreExecute();

      cols.clear();
      cols.add(MediaStore.Images.Media._ID);
      cols.add(MediaStore.Images.Media.DATA);
      // Columns are added in a fixed order: doInBackground reads index 0 as the image id and index
      // 1 as the file path. Rows come newest first.
      sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      String[] colsArr = cols.toArray(new String[cols.size()]);
      imageCursor = MediaStore.Images.Media.query(
        getContentResolver(),
        sourceUri,
        colsArr,
        null,
        MediaStore.Images.Media.DATE_ADDED + " DESC"
      );

      // With no images the cursor is closed at once and no dialog is created; doInBackground and
      // onPostExecute both check totalImage before touching either.
      totalImage = imageCursor.getCount();
      if (totalImage == 0)
        imageCursor.close();

      if (totalImage > 0) {
        // The dialog's maximum is the row count, matching the row counter that doInBackground
        // publishes, and the user cannot cancel it.
        dialog = new ProgressDialog(DsmnSelectImagesActivity.this);
        dialog.setMessage(progressDialogText);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setMax(totalImage);
        dialog.show();
      }
    }

    @Override
    protected Integer doInBackground(String... uri) {

      String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "LoadGalleryImagesTask:doInBackground");

      // iCounter counts cursor rows for the progress, iLoadedCount the images actually added
      int iLoadedCount = 0;
      if (totalImage > 0) {
        int iCounter = 0;
        String strCounter = "";
        try {
          int columnIndexID = imageCursor.getColumnIndexOrThrow(cols.get(0));
          int columnIndexData = imageCursor.getColumnIndexOrThrow(cols.get(1));
          // A row that throws is logged and skipped without being added, but iCounter still counts
          // it, so the next published progress includes it. An error outside the loop ends the
          // scan, and the cursor is still closed afterwards.
          while (imageCursor.moveToNext()) {
            iCounter++;
            strCounter = Integer.toString(iCounter);

            try {
              int dataID = imageCursor.getInt(columnIndexID);
              String dataPath = imageCursor.getString(columnIndexData);

              DsmnGalleryImage tmpGalleryImage = new DsmnGalleryImage();
              tmpGalleryImage.setFilePath(dataPath);
              // The content URI is the store URI with the row id appended, e.g. id 42 gives the
              // store URI followed by "/42".
              tmpGalleryImage.setImageUri(Uri.withAppendedPath(sourceUri, Integer.toString(dataID)));

              imageList.add(tmpGalleryImage);
              iLoadedCount++;
              onGalleryImageLoaded(dataID, tmpGalleryImage.getImageUri());
              publishProgress(String.valueOf(iCounter));
            }
            catch (Exception ex) {
              Logger.e(strCurrFuncFullName + "load image fail.", ex);
            }
          }
        }
        catch (Exception ex) {
          Logger.e(strCurrFuncFullName + "exception occurs.", ex);
        }
        imageCursor.close();
      }
      Logger.d(strCurrFuncFullName + "total-image=" + iLoadedCount);
      return iLoadedCount;
    }

    @Override
    protected void onProgressUpdate(String... progress) {

      super.onProgressUpdate(progress);
      // Progress arrives as the row counter in text form and is parsed back to an int; it is
      // published only when rows exist, so the dialog is present.
      dialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Integer loadedCount) {

      super.onPostExecute(loadedCount);

      // Reports the cursor row count as the total and the number of images actually added as the
      // loaded count.
      if (totalImage > 0)
        dialog.dismiss();
      onGalleryImageLoadedComplete(totalImage, loadedCount);
    }
  }
}
