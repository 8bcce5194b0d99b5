/*
 * Implements GlideKit with Glide, starting every request from MediaKit's application context, so
 * loads are not tied to an Activity or Fragment lifecycle. Each method builds one request and
 * draws it into the given ImageView. The request sets a decode mode (default, bitmap or GIF), an
 * optional override size and a scaling mode. Most methods also use the shared default_image
 * drawable as both placeholder and error image.
 */
package com.gy.yongyong.media.selector.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gy.yongyong.media.selector.MediaKit;
import com.gy.yongyong.media.selector.R;

public class GlideKitImpl implements GlideKit {

    public GlideKitImpl() {
    }

    /**
     * Returns a fresh instance on each call; the class holds no state, so instances are
     * interchangeable.
     */
    public static GlideKitImpl getInstance() {

        return new GlideKitImpl();
    }


    /**
     * 加载图片并指定大小
     *
     * @param imageUrl       图片地址
     * @param overrideWidth  宽度
     * @param overrideHeight 高度
     * @param imageView
     */
    @Override
    public void loaderImage(String imageUrl, int overrideWidth, int overrideHeight, ImageView imageView) {
        // Decodes to exactly the given width and height, then fitCenter scales the result inside
        // the view, keeping its aspect ratio.
        Glide.with(MediaKit.getAppContext())
                .load(imageUrl).apply(new RequestOptions()
                .override(overrideWidth, overrideHeight)//强制调整图片的宽高
                .priority(Priority.HIGH)//优先级
                .placeholder(R.drawable.default_image)//占位符
                .error(R.drawable.default_image)//错误
                .fitCenter() //等比缩放居中显示
        ).into(imageView);
    }

    @Override
    public void loaderImage(String imageUrl, ImageView imageView) {
        // asBitmap shows a GIF as a still first frame; with no override, the decode size follows
        // the ImageView's measured size.
        Glide.with(MediaKit.getAppContext()).asBitmap()
                .load(imageUrl).apply(new RequestOptions()
                .priority(Priority.HIGH)//优先级
                .placeholder(R.drawable.default_image)//占位符
                .error(R.drawable.default_image)//错误
                .fitCenter() //等比缩放居中显示
        ).into(imageView);
    }

    @Override
    public void loadGif(String imageUrl, int overrideWidth, int overrideHeight, ImageView imageView) {
        // asGif keeps the animation, decoded at the override size.
        Glide.with(MediaKit.getAppContext()).asGif()
                .load(imageUrl).apply(new RequestOptions()
                .override(overrideWidth, overrideHeight)//强制调整图片的宽高
                .priority(Priority.HIGH)//优先级
                .placeholder(R.drawable.default_image)//占位符
                .error(R.drawable.default_image)//错误
                .fitCenter() //等比缩放居中显示
        ).into(imageView);
    }

    @Override
    public void loaderThumbnail(String url, int thumbnailSize, ImageView imageView) {
        // The square override with centerCrop fills a grid cell. thumbnail(0.1f) first shows a
        // copy at a tenth of that size, e.g. 20x20 for a size of 200, until the full image
        // arrives.
        Glide.with(MediaKit.getAppContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .override(thumbnailSize, thumbnailSize).placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image) // 设置错误图片
                        .centerCrop())
                .thumbnail(0.1f)
                .into(imageView);
    }

    @Override
    public void loaderThumbnail(String url, ImageView imageView) {
        // Same as the sized variant but without override, so both the full image and the
        // tenth-size preview follow the ImageView's size.
        Glide.with(MediaKit.getAppContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image) // 设置错误图片
                        .centerCrop())
                .thumbnail(0.1f)
                .into(imageView);
    }

    @Override
    public void loaderGifThumbnail(String imageUrl, int overrideWidth, Drawable placeholder, ImageView imageView) {
        // asBitmap shows only the first frame of a GIF; the caller supplies the placeholder, and
        // no error drawable is set, unlike the other methods.
        Glide.with(MediaKit.getAppContext())
                .asBitmap()
                .load(imageUrl)
                .apply(new RequestOptions()
                        .override(overrideWidth, overrideWidth)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }
}
