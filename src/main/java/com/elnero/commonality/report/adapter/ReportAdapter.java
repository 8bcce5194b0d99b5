/*
 * Shows a list of ReportBean items in a fixed row layout, each row a text label plus a check icon
 * that reflects the bean's selection flag. Rows are recycled through a ViewHolder kept in the view
 * tag. A tap anywhere on a row sends its position with code 1000 to the OnReturnListener. The
 * adapter never changes the flag itself, so a new icon only shows after the caller updates the
 * bean and refreshes the list.
 */
package com.elnero.commonality.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.report.bean.ReportBean;

import java.util.List;

public class ReportAdapter extends BaseAdapter{
    private Context context;
    private List<ReportBean> list;

    private OnReturnListener returnListener;

    public ReportAdapter(Context context, List<ReportBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public int getCount() {
        // Returns list.size() in both cases; the list must be non-null.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.report_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.report_item_tv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.report_item_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReportBean reportBean = list.get(position);
        viewHolder.textView.setText(reportBean.getExplation());
        // Both branches set an image, so a recycled row never keeps the icon of the item it showed
        // before.
        if (reportBean.isSelector()) {
            viewHolder.imageView.setImageResource(R.drawable.check_box_roundness);
        }else {
            viewHolder.imageView.setImageResource(R.drawable.check_box_roun_not);
        }
        // The listener is replaced on each bind so the click reports the position this view
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnListener.onPostDate(position, 1000);
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView textView;
        ImageView imageView;
    }
}
