/*
 * Backs a flat list of friend members, one row per member showing avatar, display name and a check
 * mark drawn from the member's selected flag. Rows are recycled through a holder stored in the
 * view tag. Each row tap reports (position, 10000) to the OnReturnListener and leaves any change
 * of selection to that listener. The adapter works on the list it was given, so clearData empties
 * the caller's list as well.
 */
package com.elnero.commonality.friendSelected.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.CircleImageView;

import java.util.List;

public class FriendSelectedSeekAdapter extends BaseAdapter {
    private Context context;
    private OnReturnListener returnListener;
    private List<FriendSelectedListBean> list;

    public FriendSelectedSeekAdapter(Context context, List<FriendSelectedListBean> list,OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener=returnListener;
    }

    /**
     * Returns before notifying when there is nothing to clear.
     */
    public void clearData(){
        if(list==null||list.size()==0){
            return;
        }
        list.clear();
        notifyDataSetChanged();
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
        FriendSelectedItemViewHolder viewHolder;
        // Inflates the row and caches its three views only for a new row; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_selected_seek,parent,false);
            viewHolder = new FriendSelectedItemViewHolder();
            viewHolder.photo = (CircleImageView) convertView.findViewById(R.id.friend_selected_seek_image);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.friend_selected_seek_nick);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.friend_selected_seek_box);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (FriendSelectedItemViewHolder) convertView.getTag();
        }
        FriendSelectedListBean bean=list.get(position);
        // A non-empty mark from markInfo is shown in place of the name.
        if(bean.getMarkInfo()!=null&&!TextUtils.isEmpty(bean.getMarkInfo().getMark())){
            viewHolder.nick.setText(""+bean.getMarkInfo().getMark());
        }else {
            viewHolder.nick.setText(""+bean.getName());
        }
        if(bean.isSel()){
            viewHolder.checkBox.setImageResource(R.drawable.check_box_roundness);
        }else {
            viewHolder.checkBox.setImageResource(R.drawable.check_box_roun_not);
        }
        // Without a head image URL the default profile picture is set, which also replaces any
        // avatar left on a recycled row.
        if (!TextUtils.isEmpty(bean.getHeadImgUrl())) {
            GlideUtils.loaderHead(bean.getHeadImgUrl(), viewHolder.photo);
        } else {
            viewHolder.photo.setImageResource(R.drawable.default_profile);
        }
        // The listener is set again on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position,10000);
            }
        });
        return convertView;
    }

    private class FriendSelectedItemViewHolder {
        CircleImageView photo;
        TextView nick;
        ImageView checkBox;
    }
}
