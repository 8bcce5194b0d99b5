/*
 * Lists groups by name only, one GroupInfoBean per row of the group_item layout, and sends the
 * clicked row's position to the supplied OnReturnListener with the code 1000.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.GroupInfoBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * 群组列表适配器
 */
public class GroupAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read directly on every call, so changes to this list show once notifyDataSetChanged is
     * called.
     */
    private List<GroupInfoBean> list;
    private OnReturnListener returnListener;

    public GroupAdapter(Context context, List<GroupInfoBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public int getCount() {
        // Both branches yield list.size(), so an empty list gives zero rows.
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
        ViewHolder holder;
        // Inflates the row and looks up the name view only for a new row; a recycled row brings
        // its holder in the tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.group_item, parent, false);
            holder = new ViewHolder();
            holder.nick = (TextView) convertView.findViewById(R.id.friend_result_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupInfoBean bean = list.get(position);
        holder.nick.setText(bean.getName());
        // Replaced on each bind so the listener always carries the row's current position;
        // position is captured as an effectively final parameter.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position, 1000);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView nick;
    }
}
