/*
 * Backs a list widget with KinsfolkBean items, showing each user name in a single TextView and
 * reporting row clicks through a callback with the position and bean. setDataSource copies the
 * given items into the adapter's own list and notifies observers, so later changes to the caller's
 * list only appear after another setDataSource call. Rows are recycled by storing a small holder
 * as the view tag.
 */
package com.elnero.cloud.activity.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.bean.KinsfolkBean;

import java.util.ArrayList;
import java.util.List;

public class FamilySelectKinsfolkAdapter extends BaseAdapter {

    private Context context;

    private FamilySelectKinsfolkAdapterCallBackListener callBackListener;

    /**
     * Owned by the adapter and never replaced, only cleared and refilled; it starts empty, so
     * getCount is 0 until setDataSource is called.
     */
    private List<KinsfolkBean> dataSource = new ArrayList<>();

    public FamilySelectKinsfolkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FamilySelectKinsfolkViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.family_select_kinsfolk_item, parent, false);
            holder = new FamilySelectKinsfolkViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.family_select_kinsfolk_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (FamilySelectKinsfolkViewHolder) convertView.getTag();
        }

        final KinsfolkBean bean = dataSource.get(position);

        holder.textView.setText(bean.getUserName());

        // The handler captures this position and bean, so a recycled row is rebound to its new
        // item on every call.
        if (callBackListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBackListener.onCall(position, bean);
                }
            });
        }

        return convertView;
    }

    public void setDataSource(List<KinsfolkBean> dataSource) {

        if (dataSource == null) {
            return;
        }

        if (this.dataSource.size() != 0) {
            this.dataSource.clear();
        }

        this.dataSource.addAll(dataSource);
        notifyDataSetChanged();
    }

    public void setCallBackListener(FamilySelectKinsfolkAdapterCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public interface FamilySelectKinsfolkAdapterCallBackListener {
        void onCall(int position, KinsfolkBean bean);
    }

    private class FamilySelectKinsfolkViewHolder {
        TextView textView;
    }
}
