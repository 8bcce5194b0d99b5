/*
 * Lets the user pick an image and returns the text of the code found in it to the calling activity
 * under the extra "_data", or cancels on back. The album button starts a GET_CONTENT pick for
 * images, and onActivityResult loads the chosen picture. The static decode then runs zxing's
 * MultiFormatReader on it, first with HybridBinarizer and, if nothing is found, again with
 * GlobalHistogramBinarizer. A successful decode goes through handleDecode, which sets RESULT_OK
 * and finishes, while a failed one shows a toast and keeps the activity open so another image can
 * be picked.
 */
package com.elnero.commonality.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Scans a QR code and returns its text as RESULT_OK with the extra "_data".
 * Stand-in for the camera scanner: this host has no camera, so the code is read from a picture
 * the user picks ("相册"), decoded with zxing. Back cancels.
 */
public class CaptureActivity extends Activity {
    public static final String RESULT_KEY = "_data";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sets RESULT_CANCELED and returns no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, a cancelled pick and a result without a URI are ignored, and
        // the screen stays open.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        String text = decode(loadBitmap(data.getData()));
        // A null text covers both a picture that could not be loaded and a picture with no code in
        // it.
        if (text == null) {
            Toast.makeText(getApplicationContext(), "未发现二维码", Toast.LENGTH_SHORT).show();
        } else {
            handleDecode(text);
        }
    }

    /** Returns the decoded text to the caller. */
    public void handleDecode(String text) {
        Intent result = new Intent();
        result.putExtra(RESULT_KEY, text);
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap loadBitmap(Uri uri) {
        // try-with-resources closes the stream. Any failure while opening or reading yields null,
        // which decode treats as finding no code.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the QR (or other) code in the picture, or null. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // All pixels are copied as ARGB ints into one array of width x height entries, which is
        // the form RGBLuminanceSource takes.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        // TRY_HARDER makes zxing search more thoroughly, and the same hints serve both attempts.
        Map<DecodeHintType, Object> hints = Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            try {
                // The second attempt uses a different binarizer on the same source, and null is
                // returned only if both attempts find nothing.
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (NotFoundException e2) {
                return null;
            }
        }
    }
}
