/*
 * Feeds a list of ComplaintBean items to an AdapterView, inflating the row layout given by the
 * caller and binding each item's text and selection color. Row views are reused through a
 * ViewHolder kept in the view tag. A tap on a row's background reports that row's position to the
 * OnReturnListener. The adapter never changes selection itself, so the caller must update the bean
 * and refresh the list before a new color shows.
 */
package com.elnero.commonality.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.report.bean.ComplaintBean;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class ComplaintArticleAdapter extends BaseAdapter {
    Context context;
    int layoutId;
    /**
     * View ids inside the row layout: index 0 must be a LinearLayout used as the tap target and
     * index 1 the TextView for the text, so the array needs at least two entries.
     */
    int[] to;
    private List<?> listData;
    private OnReturnListener onReturnListner;

    public ComplaintArticleAdapter(Context context, OnReturnListener onReturnListner, List<?> listData, int layoutId, int[] to) {
        this.context = context;
        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
        this.onReturnListner = onReturnListner;
    }

    @Override
    public int getCount() {
        // Both branches give listData.size(), so an empty list yields 0; listData must be
        // non-null.
        return listData.size() == 0 ? 0 : listData.size();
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.background = (LinearLayout) convertView.findViewById(to[0]);
            viewHolder.title = (TextView) convertView.findViewById(to[1]);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every element must be a ComplaintBean, otherwise this cast throws ClassCastException.
        ComplaintBean complaintBean = (ComplaintBean) listData.get(pos);
        viewHolder.title.setText(complaintBean.getComplaint());
        if (complaintBean.isSel()) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme));
        }else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_text));
        }
        // A new listener is set on each bind so that a recycled row reports the position it shows
        // now, not the one it was first built for; 2222 is passed on unchanged as the code.
        viewHolder.background.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListner.onPostDate(pos, 2222);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout background;
        TextView title;
    }
}
