package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image at "source_filepath" to its centred square and writes it to "target_filepath";
 * the result holds the written file's Uri as "save_uri".
 */
public class DsmnCropImageActivity extends Activity {
    private static final String CLASSNAME = "DsmnCropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Uri source = getIntent().getParcelableExtra("source_filepath");
        Uri target = getIntent().getParcelableExtra("target_filepath");
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target.getPath())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("save_uri", target));
        } catch (Exception ex) {
            Logger.e(funcName + "crop fail.", ex);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
