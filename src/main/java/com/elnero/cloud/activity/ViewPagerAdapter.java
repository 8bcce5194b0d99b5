/*
 * Gives each image URL its own zoomable page, built when the pager asks for it and loaded through
 * GlideUtils. Each page view is also its own page key, so destroyItem only has to detach it.
 */
package com.elnero.cloud.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.view.EnlargementImageView;

import java.util.List;

/**
 * 大图浏览的分页：每页一张可缩放的图片，长按回调 onPostDate(位置, 2222)
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> list;
    private OnReturnListener onReturnListener;

    public ViewPagerAdapter(Context context, List<String> list, OnReturnListener onReturnListener) {
        this.context = context;
        this.list = list;
        this.onReturnListener = onReturnListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check is enough to match a page
        // to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        EnlargementImageView image = new EnlargementImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GlideUtils.loaderScale(context, list.get(position), image);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is captured per page, so the listener learns which image was pressed;
                // 2222 is the fixed second argument for this event.
                if (onReturnListener != null) onReturnListener.onPostDate(position, 2222);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
