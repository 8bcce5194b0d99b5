// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.utils): files.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** Saves a PNG in the app's pictures folder; its path, or "" on failure. */
    public static String saveBitmap(Bitmap bitmap) {
        Context c = TUIKitImpl.getAppContext();
        File dir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(c.getFilesDir(), "pictures");
        if (!dir.exists() && !dir.mkdirs()) return "";
        File f = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return "";
        } catch (IOException e) {
            return "";
        }
        return f.getAbsolutePath();
    }
}
