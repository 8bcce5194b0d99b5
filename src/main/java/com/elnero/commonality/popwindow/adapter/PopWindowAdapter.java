/*
 * Binds a list of PopWindowBean rows, each an optional icon and a title, into a popup's list and
 * reports row taps to a caller-supplied listener. The constructor fixes the row layout and an
 * array of view ids. getView inflates a row only when no recycled view is given, caches its four
 * views in a ViewHolder kept as the view tag, and rebinds them on reuse. Taps go back through
 * OnReturnListener.onPostDate with the row position and the code 111.
 */
package com.elnero.commonality.popwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.popwindow.bean.PopWindowBean;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class PopWindowAdapter extends BaseAdapter {
    Context context;
    int layoutId;
    /**
     * View ids in a fixed order: a view hidden on the first row, the clickable container, the icon
     * and the title. An array with fewer than four entries throws ArrayIndexOutOfBoundsException
     * the first time a row is inflated.
     */
    int[] to;
    private List<?> listData;
    private OnReturnListener onReturnListner;

    public PopWindowAdapter(Context context, OnReturnListener listner, List<?> listData, int layoutId,
                            int[] to) {
        this.context = context;
        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
        onReturnListner = listner;
    }

    @Override
    public int getCount() {
        return this.listData.size();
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
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutId, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.view = view.findViewById(to[0]);
            viewHolder.menu = view.findViewById(to[1]);
            viewHolder.imageView = view.findViewById(to[2]);
            viewHolder.textView = view.findViewById(to[3]);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The list is typed List<?>, but every item must be a PopWindowBean or this cast throws
        // ClassCastException.
        PopWindowBean bean = (PopWindowBean) listData.get(pos);

        // getUrl holds a drawable resource id. A value of 0 hides the icon instead of loading it.
        if (bean.getUrl() == 0) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(bean.getUrl());
        }
        viewHolder.textView.setText(bean.getTitle());
        // Only row 0 hides the first view; every other row shows it. The else branch is needed
        // because a recycled view may still carry the GONE state from row 0.
        if (pos == 0) {
            viewHolder.view.setVisibility(View.GONE);
        } else {
            viewHolder.view.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind so the captured pos matches the row now shown, not
        // the row the recycled view first held.
        viewHolder.menu.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (onReturnListner != null) {
                    onReturnListner.onPostDate(pos,111);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        View view;
        LinearLayout menu;
        ImageView imageView;
        TextView textView;
    }


}
