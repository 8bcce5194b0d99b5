/*
 * Fills list rows from PreachBean items, writing the preach text, the person and a formatted date
 * into three TextViews whose ids the caller supplies along with the row layout. Every element of
 * the list must be a PreachBean, since getView casts it, and the id array must hold the three ids
 * in the order preach, person, date. Rows are recycled through a tag holder that keeps the three
 * looked-up views.
 */
package com.elnero.cloud.activity.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.activity.family.bean.PreachBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    String TAG = RecordAdapter.class.getName();
    Context context;
    private List<?> listData;
    int layoutId;
    /**
     * Index 0 is preach, 1 person and 2 date; an array shorter than three throws when the first
     * row is inflated.
     */
    int[] to;
    /**
     * Formats in the device's default time zone, so one timestamp can show as different days in
     * different zones.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RecordAdapter(Context context, List<?> data,
                         int resource, int[] to) {
        this.context = context;
        listData = data;
        layoutId = resource;
        this.to = to;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId,parent,false);
            holder = new ViewHolder();
            holder.preach = (TextView)convertView.findViewById(to[0]);
            holder.person = (TextView)convertView.findViewById(to[1]);
            holder.date = (TextView)convertView.findViewById(to[2]);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        PreachBean item = (PreachBean)listData.get(position);
        holder.preach.setText(item.getPreach());
        holder.person.setText(item.getPerson());
        // the date is stored in seconds
        holder.date.setText(simpleDateFormat.format(item.getDate()*1000L));
        return convertView;
    }

    private class ViewHolder {
        public TextView preach;
        public TextView person;
        public TextView date;
    }
}
