/*
 * Plain ListView adapter that shows one age range string per row. A row's text view is looked up
 * by the id in to[0], and any tap on a row is reported to the listener with the row's position and
 * the fixed code 111.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * Age ranges of the fuzzy friend search; a tap reports (position, 111). to[0] is the text view id.
 */
public class FriendAddVagueAgeAdapter extends BaseAdapter {
    private Context context;
    private OnReturnListener onReturnListener;
    private List<String> listData;
    private int layoutId;
    /**
     * Only to[0] is read, so the array needs at least one entry that is a TextView id inside
     * layoutId.
     */
    private int[] to;

    public FriendAddVagueAgeAdapter(Context context, OnReturnListener onReturnListener, List<String> listData, int layoutId, int[] to) {
        this.context = context;
        this.onReturnListener = onReturnListener;
        this.listData = listData;
        this.layoutId = layoutId;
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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to recycle; a recycled view keeps its
        // layout and gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(to[0]);
        text.setText(listData.get(pos));
        // The click listener is set again on every call, so a recycled row reports its current
        // position rather than the position it was first built for.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListener.onPostDate(pos, 111);
            }
        });
        return convertView;
    }
}
