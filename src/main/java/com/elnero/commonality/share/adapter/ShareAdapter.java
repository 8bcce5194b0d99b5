/*
 * Adapts a list of ShareBean targets for a grid. It inflates share_item cells and fills each with
 * the bean's drawable id as its icon and the bean's title as its text.
 */
package com.elnero.commonality.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.share.bean.ShareBean;

import java.util.List;

/** Grid cells of the share targets: icon over title. */
public class ShareAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShareBean> list;

    public ShareAdapter(Context context, List<ShareBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShareBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bean's own id is used rather than the position, so duplicate ids in the list give
        // duplicate item ids.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused and only their icon and text are overwritten, so every field a
        // cell shows must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        }
        ShareBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(bean.getUrl());
        ((TextView) convertView.findViewById(R.id.share_item_title)).setText(bean.getTitle());
        return convertView;
    }
}
