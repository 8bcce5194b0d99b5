/*
 * Supplies a spinner's rows from a list of TreeBean, with one text view per row showing the user
 * name or a question mark. A row click is reported through
 * OnInformCopyFamilySpinnerAdapterListener with the position and bean. The list starts empty and
 * is filled only through setDataSource, which also refreshes the spinner.
 */
package com.elnero.cloud.activity.inform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.commonality.bean.TreeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 复制家谱下拉列表适配器
 */
public class InformCopyFamilySpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created in the constructor; setDataSource copies elements into it instead of keeping the
     * caller's list.
     */
    private List<TreeBean> list;
    private OnInformCopyFamilySpinnerAdapterListener adapterListener;

    public InformCopyFamilySpinnerAdapter(Context context, OnInformCopyFamilySpinnerAdapterListener adapterListener) {
        list = new ArrayList<>();
        this.context = context;
        this.adapterListener = adapterListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformCopyFamilySpinnerViewHolder viewHolder;
        // Inflates only when no recycled view is given; the holder is stored as the tag, so reused
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.inform_copy_family_spinner_item, parent, false);
            viewHolder = new InformCopyFamilySpinnerViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.inform_copy_family_spinner_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InformCopyFamilySpinnerViewHolder) convertView.getTag();
        }

        TreeBean treeBean = (TreeBean) getItem(position);
        // Status 1 hides the name and shows ?; any other status shows the user name.
        if (treeBean.getStatus() == 1) {
            viewHolder.textView.setText("?");
        } else {
            viewHolder.textView.setText(treeBean.getUserName());
        }
        // The listener is set again on every call, so a reused row reports its current position
        // and bean.
        convertView.setOnClickListener(v ->
                adapterListener.onListener(position, treeBean));
        return convertView;
    }

    class InformCopyFamilySpinnerViewHolder {
        TextView textView;
    }

    /**
     * 适配器与外部的连接
     */
    public interface OnInformCopyFamilySpinnerAdapterListener {
        void onListener(int position, TreeBean treeBean);
    }

    public void setDataSource(List<TreeBean> list) {
        // Null input is ignored and keeps the current rows; any other list replaces the old
        // contents, and an empty one clears them.
        if (list == null) {
            return;
        }
        if (this.list.size() != 0) {
            this.list.clear();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
