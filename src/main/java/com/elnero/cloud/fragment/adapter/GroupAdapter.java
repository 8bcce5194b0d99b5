/*
 * Adapts a list of group records to a list view, with the row layout and the ids of its icon, name
 * and count views supplied by the caller. Each row shows the group name and member count. A tap
 * reports the row position with the code 10000 through onPostDate.
 */
package com.elnero.cloud.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.fragment.bean.GroupInfo;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * 群组管理
 *
 */

public class GroupAdapter extends BaseAdapter {

    Context context;

    int layoutId;
    /**
     * Must hold at least three ids in the order icon, name, member count; fewer throws
     * ArrayIndexOutOfBoundsException when a row is inflated.
     */
    int[] to;//控件 id 数组
    /**
     * Typed loosely, but every element must be a GroupInfo or getView throws ClassCastException.
     */
    private List<?> listData;
    private OnReturnListener returnListner;//item 监听

    public GroupAdapter(Context context, OnReturnListener returnListner, List<?> listData, int layoutId
            , int[] to) {
        this.context = context;

        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
        this.returnListner = returnListner;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Views are looked up only for a newly inflated row and cached in its tag.
        if (convertView == null) {

            LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalter.inflate(layoutId, parent, false);
            holder = new ViewHolder();

            holder.imageView = convertView.findViewById(to[0]);
            holder.name = convertView.findViewById(to[1]);
            holder.num = convertView.findViewById(to[2]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //set data
        final GroupInfo bean = (GroupInfo) listData.get(position);

        // The empty-string prefix turns the value into text, so a null name shows as the word
        // null.
        holder.name.setText(""+bean.getGroupName());
        holder.num.setText(""+bean.getMemberNum());

        //item 点击
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {

                // 10000 is the fixed code for a row tap, sent with the row position.
                returnListner.onPostDate(position, 10000);
            }
        });

        return convertView;
    }

    private  class  ViewHolder{

        ImageView imageView;//图标

        TextView name;//名字

        TextView num;//成员数

    }
}
