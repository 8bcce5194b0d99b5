package com.gy.yongyong.media.selector.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera device (there is no camera hardware on this host): focusing succeeds at
 * once and a capture is a generated frame - a colour gradient stamped with the capture time.
 */
public class CameraInterface {

    public interface FocusCallback {
        void focusSuccess();
    }

    public static void handleFocus(float x, float y, FocusCallback callback) {
        if (callback != null) callback.focusSuccess();
    }

    public static Bitmap takePicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int y = 0; y < height; y += 8) {
            paint.setColor(Color.rgb(40 + 150 * y / height, 110, 200 - 120 * y / height));
            canvas.drawRect(0, y, width, y + 8, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                width / 16f, height / 2f, paint);
        return bitmap;
    }
}
