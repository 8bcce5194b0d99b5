/*
 * Shows friend search results in a list, one FriendResultBean per row, and reuses child views
 * through a holder kept in each row's tag. The caller gives the row layout and four child view
 * IDs. getView fills in the avatar, name, sex icon and number, and reports a row click to the
 * OnReturnListener with the row's position.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.bean.FriendResultBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class FriendResultAdapter extends BaseAdapter {
    Context context;
    int layoutId;
    /**
     * Four view IDs in this order: avatar image, name text, sex image, number text.
     */
    int[] to;
    /**
     * Each element must be a FriendResultBean, or the cast in getView fails.
     */
    private List<?> listData;
    private OnReturnListener onReturnListner;

    public FriendResultAdapter(Context context, OnReturnListener onReturnListner, List<?> listData, int layoutId, int[] to) {
        super();
        this.context = context;
        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
        this.onReturnListner = onReturnListner;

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
        ViewHolder holder = null;
        // Inflates only when no recycled view is offered; otherwise the holder in the tag gives
        // the child views.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(to[0]);
            holder.nick = (TextView) convertView.findViewById(to[1]);
            holder.sex = (ImageView) convertView.findViewById(to[2]);
            holder.usid = (TextView) convertView.findViewById(to[3]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FriendResultBean mData = (FriendResultBean) listData.get(pos);
        if (!TextUtils.isEmpty(mData.getThumbHeadImg())) {
            GlideUtils.loaderHead(mData.getThumbHeadImg(), 50, holder.imageView);
        } else {
            // Set explicitly because a recycled row may still show another item's avatar.
            holder.imageView.setImageResource(R.drawable.default_profile);
        }
        // Appending an empty string turns a null name into the text null.
        holder.nick.setText(mData.getName() + "");
        // Sex 1 shows the boy icon; any other value, such as 0 or 2, shows the girl icon.
        if (mData.getSex() == 1) {
            holder.sex.setImageResource(R.mipmap.boy_icon);
        } else {
            holder.sex.setImageResource(R.mipmap.girl_icon);
        }
        holder.usid.setText(mData.getHandNum() + "");

        // Set anew on each bind so that a recycled row reports its current position, along with
        // the fixed code 111.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListner.onPostDate(pos, 111);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView nick;
        ImageView sex;
        TextView usid;
    }

}
