/*
 * Static helpers that start Glide requests loading a URL into an ImageView, each with its own
 * placeholder, error drawable, disk cache strategy, crop or size. Ordinary images decode as
 * bitmaps with the crossfade turned off, while the video helpers decode the frame one second in
 * and show a one-tenth-size thumbnail first. The circle helpers apply CircleCrop, and two of the
 * request listeners call stopAnimator when a load ends, which cancels the shared static animator
 * if getAnimator has started one. Each call returns at once while Glide loads asynchronously.
 */
package com.elnero.commonality.glide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.view.CircleImageView;

public class GlideUtils {

    /**
     * Shared by all calls, so stopAnimator can cancel from any request listener whatever animator
     * getAnimator last stored here.
     */
    private static ObjectAnimator animator;
    /**
     * Returns without starting a request when the view is null; AUTOMATIC lets Glide choose per
     * source whether to keep the downloaded data or the decoded result on disk.
     */
    public static void loader(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.loader_error)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }
    /**
     * Unlike the context overload, the view is not null-checked, and DiskCacheStrategy.ALL stores
     * both the downloaded source and the decoded result on disk.
     */
    public static void loader(String url, ImageView imageView) {
        Glide.with(Vo.getAppContext())
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.loader_error)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same request as the ImageView overload but with no null check; no circle transform is
     * applied here, so the CircleImageView receives the bitmap as decoded.
     */
    public static void loader(Context context, String url, CircleImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.loader_error)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }


    /**
     * Decodes the frame at 1,000,000 microseconds (one second) while a 0.1-scale thumbnail request
     * fills in first; both listener methods return false, so Glide still sets the frame or the
     * error drawable on the view itself.
     */
    public static void loadVideo(Context context, String url, ImageView imageView, RelativeLayout llVideoImage) {
        Glide.with(context)
                .load(url)
                .thumbnail(0.1f)
                .placeholder(R.drawable.loader_error)
                .error(R.drawable.loader_error)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(new RequestOptions().frame(1000000))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        stopAnimator();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        stopAnimator();
                        // The container becomes visible only after a frame arrives, so on failure
                        // it keeps whatever visibility it had; a null container is skipped.
                        if (llVideoImage != null)
                            llVideoImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * Has no listener, so nothing is stopped or revealed when the load finishes, and disk caching
     * uses ALL instead of AUTOMATIC.
     */
    public static void loadVideo(String url, ImageView imageView) {
        //显示视频第1秒的画面
        Glide.with(Vo.getAppContext())
                .load(url)
                .thumbnail(0.1f)
                .apply(new RequestOptions().frame(1000000))
                .placeholder(R.drawable.loader_error)
                .error(R.drawable.loader_error)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * default_profile covers both loading and failure, and centerCrop fills the view by cropping
     * the longer side of the image.
     */
    public static void loaderHead(String url, ImageView imageView) {
        Glide.with(Vo.getAppContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.default_profile).error(R.drawable.default_profile).centerCrop())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * Decodes to a square of size by size pixels before center-cropping, e.g. size 120 gives a
     * 120x120 bitmap whatever the source dimensions.
     */
    public static void loaderHead(String url, int size, ImageView imageView) {
        Glide.with(Vo.getAppContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().override(size, size).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).centerCrop())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }



    /**
     * No crop transform or size override is set; loader_error serves as both placeholder and error
     * image.
     */
    public static void loaderScale(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .dontAnimate()
                .placeholder(R.drawable.loader_error)
                .error(R.drawable.loader_error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * override fixes the decoded bitmap at width by height pixels instead of the view's measured
     * size.
     */
    public static void loaderSize(Context context, String url,int width,int height, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.loader_error).error(R.drawable.loader_error).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(width,height))
                .into(imageView);
    }



    public static void loaderCircle(Context context, String url, ImageView imageView) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(url);
        // NONE keeps this request off the disk cache, so each load goes back to the source unless
        // a memory-cached copy exists.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.loader_error).error(R.drawable.loader_error).diskCacheStrategy(DiskCacheStrategy.NONE);
        // The second apply merges CircleCrop into the earlier placeholder and cache options
        // instead of replacing them.
        requestBuilder.apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void loaderCircle(Context context, String url, ImageView imageView,int width,int height) {
        RequestBuilder<Drawable> rn = Glide.with(context).load(url);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.g_loading).error(R.drawable.loader_error).diskCacheStrategy(DiskCacheStrategy.NONE);
        // Unlike the bitmap overload, this loads a Drawable, shows g_loading while waiting, and
        // crops to a circle at width by height pixels.
        rn.apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop()).override(width,height)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                stopAnimator();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                stopAnimator();
                // Switches to FIT_XY only once the circular result is ready, so the placeholder is
                // drawn with the view's previous scale type.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return false;
            }
        }).into(imageView);
    }


    /**
     * override(size) sets both width and height to size, so the circle is decoded size pixels
     * across; default_profile covers loading and failure.
     */
    public static void loaderCircle(Context context, String url,int size, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.default_profile).error(R.drawable.default_profile))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).override(size)).into(imageView);
    }


    private static void getAnimator(ImageView view) {
       // Moves the view's drawable level from 0 to 10000, the full range of Drawable levels, every
       // 1000 ms and repeats until cancelled.
       animator = ObjectAnimator.ofInt(view,"ImageLevel",new int[]{0,10000});
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }
    private static void stopAnimator(){
        // Handles the case where no animator has been started yet.
        if (animator!=null)
        {
            animator.cancel();
        }
    }
}
