/*
 * Turns a list of release-note sections into list rows: each row shows the section heading and,
 * below it, the section's lines joined into one numbered block, hiding that block when the section
 * has no lines. getCount treats a null list as empty, while getItem and getView index the list
 * directly.
 */
package com.elnero.commonality.version.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.version.bean.VersionRenewalBean;

import java.util.List;

/** Release notes: each section's heading followed by its numbered lines. */
public class VersionRenewalAdapter extends BaseAdapter {
    private final Context context;
    private final List<VersionRenewalBean> list;

    public VersionRenewalAdapter(Context context, List<VersionRenewalBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView asks for no row views.
        return list == null ? 0 : list.size();
    }

    @Override
    public VersionRenewalBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated, and both texts are set each time below, so a reused
            // row does not keep the previous section's text.
            convertView = LayoutInflater.from(context).inflate(R.layout.version_renewal_item, parent, false);
        }
        VersionRenewalBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.version_renewal_item_title)).setText(bean.getTitle());
        StringBuilder lines = new StringBuilder();
        // Numbers start at 1 and lines are separated by newlines, e.g. lines [a, b] give "1. a\n2.
        // b".
        for (int i = 0; i < bean.getList().size(); i++) {
            if (i > 0) lines.append('\n');
            lines.append(i + 1).append(". ").append(bean.getList().get(i));
        }
        TextView content = convertView.findViewById(R.id.version_renewal_item_content);
        content.setText(lines);
        // An empty section hides the content view so the row has no blank gap, and a non-empty one
        // must set VISIBLE again because the row may be a reused one that was hidden.
        content.setVisibility(lines.length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
