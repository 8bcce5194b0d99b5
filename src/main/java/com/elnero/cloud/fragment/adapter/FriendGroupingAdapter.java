/*
 * Binds a list of friend groups to a RecyclerView, one row per group showing its name, a member
 * count, an arrow and a grid of members. Each bind builds a fresh FriendGroupingItemAdapter for
 * the group's member list. That adapter's taps and long presses are relayed to the shared
 * OnFriendGroupingAdapterListener with the group's position added. Group-row events carry the code
 * 111, member long presses carry 222, and member taps pass on the codes the member adapter chose.
 * The group's fold flag decides, on every bind, whether the member grid is shown.
 */
package com.elnero.cloud.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.fragment.OnFriendGroupingAdapterListener;
import com.elnero.cloud.fragment.bean.FriendBean;
import com.elnero.cloud.fragment.bean.FriendListBean;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.MyGridView;

import java.util.List;

/**
 * 好友管理 界面List
 */

public class FriendGroupingAdapter extends RecyclerView.Adapter<FriendGroupingAdapter.FriendGroupViewHolder> {

    /**
     * Used to inflate rows and handed on to each member adapter.
     */
    private Context context;
    /**
     * Held by reference and never copied, so the row count and positions follow whatever the
     * caller stores in this list.
     */
    private List<FriendBean> list;
    private OnFriendGroupingAdapterListener returnListener;

    public FriendGroupingAdapter(Context context, List<FriendBean> list, OnFriendGroupingAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.returnListener = listener;
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root element's layout_ attributes from the XML are not
        // applied to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.one_friend_item, null);
        return new FriendGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FriendGroupViewHolder friendGroupViewHolder, final int position) {

        final FriendBean bean = list.get(position);
        // A null or empty member list shows 0; otherwise the stored groupNum is shown rather than
        // the list size, so a group with groupNum 5 and three loaded members shows 5.
        if (bean.getList() == null || bean.getList().size() == 0) {
            friendGroupViewHolder.onLine.setText("0");
        } else {
            friendGroupViewHolder.onLine.setText("" + bean.getGroupNum());
        }
        friendGroupViewHolder.groupName.setText("" + bean.getGroupName());
        if (returnListener != null) {
            friendGroupViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Whole-row tap: the member index is 0 and the function code 111 marks a
                    // group-level event.
                    returnListener.onItemClick(position, 0, 111, bean);
                }
            });
            friendGroupViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    returnListener.onItemLongClick(friendGroupViewHolder.itemView, 111, position, bean);
                    // Returning true consumes the press, so the single-click listener does not
                    // also fire on release.
                    return true;
                }
            });
        }

        //组 item ++++++
        if (bean.getList() != null) {
            // A new member adapter is created on every bind. Member taps arrive with the member
            // index and that adapter's function code and are forwarded with this group's position,
            // while member long presses are forwarded with code 222.
            FriendGroupingItemAdapter adapter = new FriendGroupingItemAdapter(context
                    , bean.getList(), new FriendGroupingItemAdapter.OnFriendGroupingItemAdapterListener() {
                @Override
                public void onCall(int item,int function,FriendListBean bean) {

                    returnListener.onItemClick(position,item,function,bean);
                }

                @Override
                public void onLongClick(View view, int itemPosition,FriendListBean bean) {

                    returnListener.onItemLongClick(view,222,position,bean);
                }

            });
            friendGroupViewHolder.myGridView.setAdapter(adapter);
        } else {
            // Clearing the adapter keeps a recycled row from showing the previous group's members.
            friendGroupViewHolder.myGridView.setAdapter(null);
        }

        //false 隐藏
        if (bean.isFold()) {
            friendGroupViewHolder.arrows.setImageResource(R.drawable.right_gray_sel);
            friendGroupViewHolder.myGridView.setVisibility(View.VISIBLE);
        } else {
            friendGroupViewHolder.arrows.setImageResource(R.drawable.right_gray_un);
            friendGroupViewHolder.myGridView.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the four views, looked up once per inflated row, so later binds reuse them.
     */
    class FriendGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView arrows;//箭头
        TextView groupName;//组名
        TextView onLine;//在线人数
        MyGridView myGridView;//人

        public FriendGroupViewHolder(View itemView) {
            super(itemView);

            arrows = itemView.findViewById(R.id.one_friend_item_image);
            groupName = itemView.findViewById(R.id.one_friend_item_name);
            onLine = itemView.findViewById(R.id.one_friend_item_num);

            myGridView = itemView.findViewById(R.id.one_friend_item_item);

        }
    }
}
