/*
 * A BaseAdapter for a grid of image URLs loaded with Glide, with an overlay view that can be shown
 * on one cell to mark a capped list. setDataSource replaces the list and refreshes. getView reuses
 * cells through a holder stored in the view tag and wires both the cell and the overlay to report
 * the cell position to CommunityGridOnItemClickListener. setNum and setMaxNum take effect on the
 * next getView call.
 */
package com.elnero.cloud.bbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> list = new ArrayList<>();
    /**
     * While isMaxNum is true, the cell at index num - 1 shows the overlay; the default 9 marks
     * index 8, the ninth cell.
     */
    private boolean isMaxNum = false;
    private int num = 9;
    private CommunityGridOnItemClickListener listener;

    public CommunityGridAdapter(Context context) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MultimediaGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.community_image_item, parent, false);
            holder = new MultimediaGridViewHolder();
            holder.imageView = convertView.findViewById(R.id.multimedia_image_item_iv);
            holder.right = convertView.findViewById(R.id.multimedia_image_item_right);
            convertView.setTag(holder);
        } else {
            holder = (MultimediaGridViewHolder) convertView.getTag();
        }
        // An empty or null URL skips the Glide load, so a reused cell keeps whatever image it
        // showed before.
        if (!TextUtils.isEmpty(list.get(position))) {
            Glide.with(context)
                    .asBitmap()
                    .load(list.get(position))
                    .apply(new RequestOptions()
                            .placeholder(com.elnero.commonality.R.drawable.default_image).error(com.elnero.commonality.R.drawable.loader_error))
                    .into(holder.imageView);
        }
        // Both branches set visibility because cells are reused. For example, with num 9 and
        // isMaxNum true, position 8 shows the overlay and positions 0 to 7 hide it.
        if (isMaxNum && (num - 1) == position) {
            holder.right.setVisibility(View.VISIBLE);
        } else {
            holder.right.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind so that a reused cell reports its current position,
        // not the one it was first created for.
        if (listener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            holder.right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

        }
        return convertView;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setMaxNum(boolean maxNum) {
        isMaxNum = maxNum;
    }

    /**
     * A null argument is ignored and the old contents stay. Otherwise the list is replaced, not
     * appended.
     */
    public void setDataSource(List<String> data) {
        if (data == null) {
            return;
        }
        if (list.size() > 0) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }


    public void setListener(CommunityGridOnItemClickListener listener) {
        this.listener = listener;
    }

    private class MultimediaGridViewHolder {
        ImageView imageView;
        RelativeLayout right;
    }
}
