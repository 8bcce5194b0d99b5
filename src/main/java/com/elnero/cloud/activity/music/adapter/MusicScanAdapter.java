/*
 * RecyclerView adapter that draws each MusicBean as a name, an optional size and a checkbox
 * picture. The adapter does not change any selection itself: it only forwards the tapped position
 * with code 100. The listener, in MusicScanView, changes the beans and calls notifyDataSetChanged,
 * which redraws the checkboxes.
 */
package com.elnero.cloud.activity.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.music.bean.MusicBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.FileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * 音乐列表：名称、大小、选中状态。点击回调 onPostDate(下标, 100)。
 */
public class MusicScanAdapter extends RecyclerView.Adapter<MusicScanAdapter.MusicHolder> {

    private Context context;
    private List<MusicBean> list;
    private OnReturnListener returnListener;

    public MusicScanAdapter(Context context, List<MusicBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.music_scan_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, final int position) {
        // The list is the caller's own list, not a copy, so changes made by the listener show up
        // on the next bind.
        MusicBean bean = list.get(position);
        holder.name.setText(bean.getMusicName());
        // A size of 0 or less, for example when the media store gave none, hides the size view
        // instead of showing 0M. The view is set back to VISIBLE in the other branch because
        // holders are reused.
        if (bean.getMusicSize() > 0) {
            holder.size.setVisibility(View.VISIBLE);
            // The byte count is converted by FileUtil.FormetFileSize with the argument 3, and the
            // result gets an M suffix.
            holder.size.setText(FileUtil.FormetFileSize(bean.getMusicSize(), 3) + "M");
        } else {
            holder.size.setVisibility(View.GONE);
        }
        holder.select.setImageResource(bean.isMusicSelect() ? R.drawable.checkbox_sel : R.drawable.checkbox_not);
        // position is the value at bind time. It stays correct because every change to the list is
        // followed by notifyDataSetChanged, which binds the rows again.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // With a null listener, taps are ignored.
                if (returnListener != null) {
                    returnListener.onPostDate(position, 100);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    class MusicHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        ImageView select;

        MusicHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.music_scan_item_name);
            size = itemView.findViewById(R.id.music_scan_item_size);
            select = itemView.findViewById(R.id.music_scan_item_select);
        }
    }
}
