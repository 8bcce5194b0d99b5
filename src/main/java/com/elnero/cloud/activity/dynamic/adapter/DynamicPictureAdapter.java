/*
 * Fills grid cells from image URLs: the cell layout is inflated once per view and its two views
 * are cached. Each bind loads the image with Glide, placeholder and error drawables, shows the
 * overlay only on the last cell when isMax is set, and attaches a click listener that reports the
 * current position with code 1006.
 */
package com.elnero.cloud.activity.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnero.cloud.R;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * 动态图片九宫格。to[0] 为图片 ImageView，to[1] 为“更多”遮罩（isMax 时显示在最后一张上）。
 * 点击回调 onPostDate(图片下标, 1006)。
 */
public class DynamicPictureAdapter extends BaseAdapter {
    private Context context;
    private OnReturnListener onReturnListener;
    private boolean isMax;
    private List<String> listData;
    private int layoutId;
    private int[] to;

    public DynamicPictureAdapter(Context context, OnReturnListener listener, boolean isMax, List<String> listData,
                                 int layoutId, int[] to) {
        this.context = context;
        this.onReturnListener = listener;
        this.isMax = isMax;
        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
    }

    @Override
    public int getCount() {
        // listData must not be null.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating with the parent but attachToRoot false keeps the grid's layout params and
            // leaves adding the view to the grid.
            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            viewHolder = new ViewHolder();
            // to needs at least two ids, image first and overlay second.
            viewHolder.imageView = view.findViewById(to[0]);
            viewHolder.more = view.findViewById(to[1]);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String url = listData.get(pos);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.loader_error))
                    .into(viewHolder.imageView);
        }
        // Example: with isMax true and 9 URLs, only position 8 shows the overlay; with isMax false
        // no cell does.
        viewHolder.more.setVisibility(isMax && pos == listData.size() - 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so a recycled cell reports its new position, not
        // the one it was built for.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (onReturnListener != null) {
                    onReturnListener.onPostDate(pos, 1006);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView imageView;
        View more;
    }
}
