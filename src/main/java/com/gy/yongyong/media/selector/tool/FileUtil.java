package com.gy.yongyong.media.selector.tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gy.yongyong.media.selector.MediaKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 描述：文件工具类 - the library's folders on external storage (each ends with "/") and the
 * conversions between file paths and URIs.
 */
public class FileUtil {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YongYong/";
    /* 缓存: crops, compressed pictures, downloaded packages */
    public static final String MEDIA_CACHE = ROOT + "cache/";
    /* 相机拍照、保存的图片 */
    public static final String MEDIA_CAMERA = ROOT + "camera/";
    /* 下载 */
    public static final String MEDIA_DOWNLOAD = ROOT + "download/";

    /**
     * A file that the media store knows is handed out as its content URI
     * (content://media/external/file/ID, which getRealFilePath turns back); any other as a file URI.
     */
    public static Uri getUriFromPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Context context = MediaKit.getAppContext();
        if (context != null) {
            Uri files = MediaStore.Files.getContentUri("external");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return files.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * File path of a URI: a file URI (or a bare path) gives its path, a content URI the _data column
     * its provider holds; null when nothing can be found.
     */
    public static String getRealFilePath(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) return uri.getPath();
        if (!"content".equals(scheme) || MediaKit.getAppContext() == null) return null;
        Cursor cursor = null;
        try {
            cursor = MediaKit.getAppContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    /**
     * Saves the bitmap as a JPEG named after the current time in dir; returns its path, or null.
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        if (TextUtils.isEmpty(dir) || bitmap == null) return null;
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) return null;
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return null;
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
