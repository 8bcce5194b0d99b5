/*
 * Wraps the Universal Image Loader singleton behind a lazily built instance: the first getInstance
 * call configures and initialises the library, and later calls reuse it whatever context they
 * pass. The constructor sets thread count, caches, timeouts and default display options, and the
 * displayImage overloads then forward to the library, either binding a URI to an ImageView or,
 * with no view, loading it only for the listener.
 */
package com.elnero.commonality.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elnero.commonality.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader {
    /**
     * Set by the constructor after init; each displayImage method does nothing while it is null.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader mImageLoader = null;
    private static ImageLoader mInstance = null;

    /**
     * Four download and decode threads; PROPRITY is subtracted from Thread.NORM_PRIORITY (5),
     * giving thread priority 3.
     */
    private static final int THREAD_COUNT = 4;
    private static final int PROPRITY = 2;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of disk cache; both timeouts are in milliseconds, 5 s to
     * connect and 30 s to read.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int CONNECTION_TIME_OUT = 5 * 1000;
    private static final int READ_TIME_OUT = 30 * 1000;

    /**
     * The context is used only by the call that builds the instance; later callers get the
     * existing instance even if they pass a different context.
     */
    public static ImageLoader getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(context);
                }
            }
        }
        return mInstance;
    }

    private ImageLoader(Context context) {
        // LIFO handles the most recently queued images first, and
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per URI in the weak
        // memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_COUNT)
                .threadPriority(Thread.NORM_PRIORITY - PROPRITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(DISK_CACHE_SIZE)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDefaultOptions())
                .imageDownloader(new BaseImageDownloader(context,CONNECTION_TIME_OUT,READ_TIME_OUT))//connectTimeout (5s),readTimeout (30s) 超时时间
                .writeDebugLogs()
                .build();

        // The library singleton must be initialised with this configuration before its display
        // calls are used.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private DisplayImageOptions getDefaultOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; a corner radius of
        // 0 draws the bitmap with square corners.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.loader_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    /**
     * 显示图片
     */
    public void displayImage(ImageView imageView, String displayImageUri, DisplayImageOptions options, ImageLoadingListener listener){
        if (mImageLoader != null)
            mImageLoader.displayImage(displayImageUri, imageView, options, listener);
    }

    /**
     * 显示图片
     */
    public void displayImage(ImageView imageView, String displayImageUri, ImageLoadingListener listener){
        // Passing null options makes the library fall back to the default display options set in
        // the constructor.
        if (mImageLoader != null)
            mImageLoader.displayImage(displayImageUri, imageView, null, listener);
    }

    public void displayImage(String displayImageUri, ImageLoadingListener listener){
        // loadImage has no target view, so the decoded bitmap reaches the caller only through the
        // listener; target size and options are left null.
        if (mImageLoader != null)
            mImageLoader.loadImage(displayImageUri, null, null, listener);
    }

    public void displayImage(ImageView imageView, String displayImageUri){
        if (mImageLoader != null)
            mImageLoader.displayImage(displayImageUri, imageView, null, null);
    }
}
