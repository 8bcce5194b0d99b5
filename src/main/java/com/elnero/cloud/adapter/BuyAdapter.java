/*
 * Fills an AdapterView with BuyBean rows using a layout and view ids the caller passes in, so one
 * adapter can serve different row layouts. getView reuses recycled row views through a ViewHolder
 * kept in the view tag, loads the icon with Glide and sets the name text. A tap on the row's
 * background reports the position and the bean's id to the OnReturnListener.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnero.cloud.bean.BuyBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class BuyAdapter extends BaseAdapter {
    Context context;
    private List<?> listData;
    /**
     * View ids in a fixed order: index 0 is the clickable LinearLayout, 1 the icon ImageView and 2
     * the name TextView, so the array needs at least three entries.
     */
    int[] to;
    int layoutId;
    private OnReturnListener onReturnListner;

    public BuyAdapter(Context context, OnReturnListener listner, List<?> list, int layoutID, int[] from) {
        this.context = context;
        listData = list;
        layoutId = layoutID;
        this.to = from;
        onReturnListner = listner;
    }

    @Override
    public int getCount() {
        return listData.size() == 0 ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.back = view.findViewById(to[0]);
            viewHolder.icon = view.findViewById(to[1]);
            viewHolder.name = view.findViewById(to[2]);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The list is typed List<?>, so each element must be a BuyBean or this cast throws
        // ClassCastException.
        final BuyBean buyBean = (BuyBean) listData.get(i);
        
        Glide.with(context).load(buyBean.getIcon()).into(viewHolder.icon);
        viewHolder.name.setText(buyBean.getName());
        
        // A new listener is set on every call and replaces the one from the row's previous item,
        // so a recycled view reports its current position and id.
        viewHolder.back.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListner.onPostDate(i, buyBean.getId());
            }
        });
        return view;  
    }
    
    private class ViewHolder{
        LinearLayout back;
        ImageView icon;
        TextView name;
    }

}
