/*
 * A Builder collects the pictures and settings, and launch gives its copied list to RxUtils.io. On
 * one worker thread, compress runs for each entity in list order. It first reads only the bounds
 * to choose a power-of-two sample size, then decodes, rotates and writes. Results land in the
 * caller's own MediaEntity objects, because the copy holds the same references.
 */
package com.gy.yongyong.media.selector.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.rxbus.RxUtils;
import com.gy.yongyong.media.selector.tool.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩: each picture of the list is decoded with a sample size that brings its long side near
 * 1280 px, turned upright by its EXIF orientation and written as a JPEG into the target folder; its
 * compressPath points at the result. Small files (ignoreBy), GIFs and videos keep their own path.
 * The work runs off the main thread; the listener hears back on the main thread.
 */
public class Luban {
    /**
     * Used whenever putGear is outside 10..100, which includes the default gear of 0.
     */
    private static final int DEFAULT_QUALITY = 60;

    /**
     * Each call gives a fresh Builder with a 100 KB threshold and gear 0 (quality 60), and with no
     * target folder, filter or listeners.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final List<MediaEntity> mediaList = new ArrayList<>();
        private int ignoreKb = 100;
        private int gear;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnRenameListener renameListener;
        private OnCompressListener listener;

        /**
         * Keeps its own copy of the list: callers may clear theirs while compression runs.
         */
        public Builder loadMediaList(List<MediaEntity> list) {
            if (list != null) mediaList.addAll(list);
            return this;
        }

        /**
         * Files of at most this many KB are left as they are.
         */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        /**
         * Compression level: a JPEG quality from 10 to 100; any other value (0, 1, 3) means 60.
         */
        public Builder putGear(int gear) {
            this.gear = gear;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setRenameListener(OnRenameListener renameListener) {
            this.renameListener = renameListener;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            // onStart fires on the caller's thread before the work is queued.
            if (listener != null) listener.onStart();
            RxUtils.io(new RxUtils.RxSimpleTask<List<MediaEntity>>() {
                @Override
                public List<MediaEntity> doSth(Object... objects) {
                    // Each setCompressPath changes the entity the caller passed in, since the
                    // copied list holds the same objects.
                    for (MediaEntity media : mediaList) {
                        media.setCompressPath(compress(media));
                    }
                    return mediaList;
                }

                @Override
                public void onNext(List<MediaEntity> result) {
                    // If doSth throws, RxUtils falls back to getDefault, which is null here, so
                    // onSuccess can receive null instead of the list.
                    if (listener != null) listener.onSuccess(result);
                }
            });
        }

        /**
         * Returns the compressed file's path, or the picture's own path when it is left alone or
         * cannot be read.
         */
        private String compress(MediaEntity media) {
            String path = media.getPath();
            // A null or empty path comes back unchanged, so compressPath equals path.
            if (TextUtils.isEmpty(path)) return path;
            File source = new File(path);
            // A blank pictureType falls back to the file extension, and an unknown extension
            // counts as JPEG.
            String type = TextUtils.isEmpty(media.getPictureType()) ? MediaType.fileToType(path) : media.getPictureType();
            // The size test uses a long: with ignoreKb 100, files up to 102400 bytes keep their
            // path. A predicate returning false also leaves the file alone.
            if (!source.isFile() || source.length() <= ignoreKb * 1024L || MediaType.isGif(type)
                    || MediaType.isVideo(type) || (predicate != null && !predicate.apply(path))) {
                return path;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth/outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(path, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (longSide / (sample * 2) >= 1280) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(path, options);
            // A picture that cannot be decoded keeps its own path.
            if (bitmap == null) return path;
            bitmap = rotate(bitmap, path);

            String dir = TextUtils.isEmpty(targetDir) ? FileUtil.MEDIA_CACHE : targetDir;
            // If the folder cannot be made, the FileOutputStream below throws, and the catch
            // returns the source path.
            new File(dir).mkdirs();
            // The rename result is used as the file name inside dir, and the content is JPEG
            // either way. The default name is the current millis followed by a number from 0 to
            // 999.
            String name = renameListener != null ? renameListener.rename(path)
                    : System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg";
            File out = new File(dir, name);
            // gear 80 gives quality 80, while gear 0 or 3 gives 60.
            int quality = gear >= 10 && gear <= 100 ? gear : DEFAULT_QUALITY;
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(out);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                return out.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            } finally {
                // The bitmap is recycled whether or not the write succeeded; it is the rotated
                // copy when rotate made one.
                bitmap.recycle();
                try {
                    if (stream != null) stream.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Each pass opens a fresh stream because the previous one is consumed. With
         * inJustDecodeBounds set the call returns null but fills the options. Any failure gives
         * null.
         */
        private Bitmap decode(String path, BitmapFactory.Options options) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(path));
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception ignored) {
                }
            }
        }

        private Bitmap rotate(Bitmap bitmap, String path) {
            int degree = 0;
            try {
                // Only 90, 180 and 270 are handled. Flips, other values and a failing EXIF read
                // leave degree at 0.
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                }
            } catch (Exception ignored) {
            }
            // Without rotation the same bitmap is returned, and compress recycles it.
            if (degree == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return its input, so the old bitmap is freed only when a new one
            // was made.
            if (rotated != bitmap) bitmap.recycle();
            return rotated;
        }
    }
}
