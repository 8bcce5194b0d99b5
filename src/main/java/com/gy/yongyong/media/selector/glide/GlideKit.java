/*
 * Declares the image-loading calls the selector uses: still images and GIFs with or without a
 * forced size, square or view-sized thumbnails, and a GIF thumbnail with a caller-supplied
 * placeholder, each drawn into an ImageView.
 */
package com.gy.yongyong.media.selector.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface GlideKit {
    public void loaderImage(String imageUrl, int overrideWidth, int overrideHeight, ImageView imageView);

    public void loaderImage(String imageUrl, ImageView imageView);

    public void loadGif(String imageUrl, int overrideWidth, int overrideHeight, ImageView imageView);

    public void loaderThumbnail(String imageUrl, int overrideWidth, ImageView imageView);

    public void loaderThumbnail(String imageUrl, ImageView imageView);

    public void loaderGifThumbnail(String imageUrl, int overrideWidth, Drawable placeholder, ImageView imageView);
}
