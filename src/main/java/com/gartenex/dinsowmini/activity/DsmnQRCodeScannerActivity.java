/*
 * Scanning starts as soon as the screen opens. scanQRCode first makes sure the camera permission
 * is granted, and onRequestPermissionsResult brings control back to it after the permission
 * prompt. The camera app's answer arrives in onActivityResult, where its bitmap is turned into
 * ARGB pixels and decoded with ZXing. A decoded text is posted and the screen closes. A picture
 * without a readable code only shows a message, so the scan button can retry the same path, while
 * a cancelled capture closes the screen without posting anything.
 */
package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnQRCodeResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads a QR code from the picture the camera returns and posts its text as a DsmnQRCodeResult on
 * EventBus, then closes. The screen title comes from the "title" extra.
 */
public class DsmnQRCodeScannerActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnQRCodeScannerActivity";

    public static final String BUNDLE_KEY_TITLE = "title";

    /**
     * Request code that onActivityResult uses to recognise the camera's answer.
     */
    private static final int REQ_CODE_TAKE_A_PHOTO = 2101;

    /**
     * Request code that onRequestPermissionsResult uses to recognise the camera permission prompt.
     */
    private static final int REQ_CODE_CAMERA_PERMISSION = 2102;

    /**
     * Shows why a scan failed. It is set both from the permission callback and from the camera
     * result.
     */
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);

        TextView titleText = findViewById(R.id.qrcode_scanner_title);
        titleText.setText(getIntent().getStringExtra(BUNDLE_KEY_TITLE));

        messageText = findViewById(R.id.qrcode_scanner_message);

        Button scanButton = findViewById(R.id.qrcode_scanner_button);
        scanButton.setOnClickListener(view -> scanQRCode());

        // Starts the first scan at once without waiting for a click. The button only re-runs this
        // same path after a failure.
        scanQRCode();
    }

    private void scanQRCode() {
        // Without the permission, this asks for it and returns. onRequestPermissionsResult calls
        // scanQRCode again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CODE_CAMERA_PERMISSION);
            return;
        }

        try {
            // No EXTRA_OUTPUT is given, so the camera app sends back a small bitmap in the result
            // extras rather than writing a file. If no app can take the picture, the catch below
            // shows the message and the screen stays open.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CODE_TAKE_A_PHOTO);
        } catch (Exception e) {
            Logger.e(DsmnUtility.createFunctionName(CLASSNAME, "scanQRCode") + "cannot start camera.", e);
            messageText.setText(R.string.error_cannot_take_photo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_CODE_CAMERA_PERMISSION) {
            // An empty grantResults array, as from an interrupted prompt, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                messageText.setText(R.string.error_cannot_take_photo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        if (requestCode == REQ_CODE_TAKE_A_PHOTO) {
            // A cancelled capture or a result without extras closes the screen with no event
            // posted, so subscribers receive nothing.
            if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
                finish();
                return;
            }

            // Without EXTRA_OUTPUT the camera returns its picture as a bitmap under "data".
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            if (picture == null) {
                messageText.setText(R.string.error_qrcode_not_found);
                return;
            }

            int width = picture.getWidth();
            int height = picture.getHeight();
            // One ARGB int per pixel, read row by row with a stride of width. A 160x120 bitmap
            // gives 19,200 ints.
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);

            try {
                // RGBLuminanceSource turns the ARGB values into luminance, HybridBinarizer turns
                // that into a black-and-white matrix, and QRCodeReader decodes the matrix.
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                Logger.d(funcName + "qrcode-text=" + result.getText());

                // The text goes on the default EventBus before finish(), so only subscribers
                // registered there receive it.
                EventBus.getDefault().post(new DsmnQRCodeResult(result.getText()));
                finish();
            } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
                Logger.e(funcName + "no qrcode in the picture.");
                messageText.setText(R.string.error_qrcode_not_found);
            }
        }
    }
}
