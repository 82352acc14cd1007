/*
 * Shows the picture from the source path and, when the button is pressed, cuts the largest square
 * centred in it and saves that square as a JPEG at quality 90 to the target path, then finishes
 * with the target uri as its result. onCreate decodes the picture once into sourceBitmap and
 * cropImage reads it at the press, so a picture that could not be decoded only shows up at the
 * press, where it ends the screen with RESULT_CANCELED.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the picture at "source_filepath" to its centred square (every caller shows the result as a
 * circle) and writes it as JPEG to "target_filepath". Returns RESULT_OK with the written file's
 * uri under "save_uri"; back cancels. "crop_mode" is read but every mode crops the same way.
 */
public class DsmnCropImageActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnCropImageActivity";

    public static final String BUNDLE_KEY_CROP_MODE = "crop_mode";
    public static final String BUNDLE_KEY_SOURCE_FILEPATH = "source_filepath";
    public static final String BUNDLE_KEY_TARGET_FILEPATH = "target_filepath";
    public static final String RESULT_KEY_SAVE_URI = "save_uri";

    /**
     * Decoded once in onCreate and null when the file at the source path cannot be decoded;
     * cropImage checks for null before measuring it.
     */
    private Bitmap sourceBitmap;

    /**
     * Both the source and target extras are read as uris whose getPath is used directly as a file
     * system path, so callers pass file uris.
     */
    private Uri targetUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Bundle bundle = getIntent().getExtras();
        Uri sourceUri = bundle.getParcelable(BUNDLE_KEY_SOURCE_FILEPATH);
        targetUri = bundle.getParcelable(BUNDLE_KEY_TARGET_FILEPATH);
        Logger.d(funcName + "crop-mode=" + bundle.getInt(BUNDLE_KEY_CROP_MODE) + ", source=" + sourceUri + ", target=" + targetUri);

        sourceBitmap = BitmapFactory.decodeFile(sourceUri.getPath());

        ImageView imageView = findViewById(R.id.crop_image_imageview);
        imageView.setImageBitmap(sourceBitmap);

        Button cropButton = findViewById(R.id.crop_image_button);
        cropButton.setOnClickListener(view -> cropImage());
    }

    private void cropImage() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "cropImage");

        if (sourceBitmap == null) {
            Logger.e(funcName + "cannot read the source picture.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Worked example: a 1280x720 picture gives size 720, x offset (1280 - 720) / 2 = 280 and y
        // offset 0, so the middle 720x720 block is kept; an odd difference loses its extra pixel
        // to integer division.
        int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(sourceBitmap,
                (sourceBitmap.getWidth() - size) / 2,
                (sourceBitmap.getHeight() - size) / 2,
                size, size);

        // try-with-resources closes the stream even when compress throws, and any exception ends
        // the screen with RESULT_CANCELED instead of reporting the target as saved.
        try (OutputStream out = new FileOutputStream(targetUri.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.e(funcName + "write cropped picture fail.", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The uri handed back is the same target the caller passed in, so a caller may also read
        // the file at its own target path.
        Intent result = new Intent();
        result.putExtra(RESULT_KEY_SAVE_URI, targetUri);
        setResult(RESULT_OK, result);
        finish();
    }
}
