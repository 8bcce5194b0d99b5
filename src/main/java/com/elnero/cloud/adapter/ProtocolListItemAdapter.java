/*
 * Feeds a list view with the clause strings of one chapter, one text row per string, reusing
 * recycled rows.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;

import java.util.List;

/**
 * 协议第三层：一章里的各条款
 */
public class ProtocolListItemAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public ProtocolListItemAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of reaching list.get.
        return list != null ? list.size() : 0;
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
        // Inflates only when no recycled row is offered; the text is set on every call so that a
        // reused row never keeps an old clause.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.protocol_clause_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.protocol_clause_text)).setText(list.get(position));
        return convertView;
    }
}
