/*
 * Supplies the grid cells for the members of one friend group. A cell is inflated only when no
 * recycled view is offered, and its views are cached in a tag-stored holder. Each cell shows the
 * member's avatar and a display name that adds the remark when one is set. A cell tap reports code
 * 222, an avatar tap reports 333 and a long press passes the cell view itself, all through the
 * listener given at construction.
 */
package com.elnero.cloud.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.fragment.bean.FriendListBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.CircleImageView;

import java.util.List;

/**
 * 好友管理 item  界面item
 */

public class FriendGroupingItemAdapter extends BaseAdapter {

    private Context  context;
    private List<FriendListBean> list;

    /**
     * The listener is invoked on every tap without a null check, so a non-null one is required.
     */
    public FriendGroupingItemAdapter(Context context, List<FriendListBean> list, OnFriendGroupingItemAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;

    }

    private OnFriendGroupingItemAdapterListener listener;

    public interface OnFriendGroupingItemAdapterListener{

        /**
         * item is the member's position in this grid and function is the code of the tapped area.
         */
        void onCall(int item, int function,FriendListBean bean);

        void onLongClick(View view, int position,FriendListBean bean);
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A view is inflated only when none is recycled; the holder goes into the tag so later
        // calls skip the findViewById lookups.
        if (convertView == null) {

            LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalter.inflate(R.layout.one_friend_item_item,
                    parent, false);

            holder = new ViewHolder();

            holder.circleImageView = convertView
                    .findViewById(R.id.one_friend_item_item_image);
            holder.userNick = convertView
                    .findViewById(R.id.one_friend_item_item_nick);

            holder.onLine = convertView
                    .findViewById(R.id.one_friend_item_item_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //set data
        final  FriendListBean bean = list.get(position);

        //item 点击
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {

                // Code 222 marks a tap on the cell outside the avatar.
                listener.onCall(position,222,bean);
            }
        });
        // A final copy is needed because convertView is reassigned above and so cannot be captured
        // by the anonymous listener.
        final View finalConvertView = convertView;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                listener.onLongClick(finalConvertView,position,bean);
                // Consumed, so the row click (the chat) does not run too when the finger lifts.
                return true;
            }
        });
        //头像 点击
        holder.circleImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {

                // The avatar has its own listener, so a tap on it reports 333 instead of the
                // cell's 222.
                listener.onCall(position,333,bean);
            }
        });

        //头像
        if (!TextUtils.isEmpty(bean.getThumbHeadImg()))GlideUtils.loaderHead(bean.getThumbHeadImg(),50,holder.circleImageView);else holder.circleImageView.setImageResource(R.drawable.default_profile);

        //名字  是否有备注 第一 有备注用 第二 没备注用 用户昵称
        if (bean.getMarkInfo() != null && !TextUtils.isEmpty(bean.getMarkInfo().getMark()) && !TextUtils.equals("null",bean.getMarkInfo().getMark())){
            // A remark counts only when it is non-empty and not the literal text "null"; it then
            // follows the name in parentheses, so name Li with remark Bob shows Li(Bob).
            holder.userNick.setText(bean.getName() + "(" + bean.getMarkInfo().getMark() + ")");
        }else if (!TextUtils.isEmpty(bean.getName()) && !"null".equals(bean.getName())){
            // Without a usable remark, the name is shown alone unless it is empty or the literal
            // "null".
            holder.userNick.setText("" + bean.getName());
        }else {
            // Set explicitly so a recycled cell does not keep the previous member's name.
            holder.userNick.setText("");
        }

        return convertView;
    }

    private  class  ViewHolder{

        private CircleImageView circleImageView;//头像

        private TextView userNick;//名字

        private TextView onLine;//是否在线

    }




}
