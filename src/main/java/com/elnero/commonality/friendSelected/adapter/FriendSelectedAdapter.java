/*
 * Shows one RecyclerView row per friend group: a header with the group name, member count and fold
 * arrow, and below it a grid of the group's members. Member taps from the grid arrive as (member
 * position, function) and are forwarded with the row's position, so the listener receives (group,
 * member, function). A tap on the row itself sends (group, 0, 1000). The row list is the one given
 * to setDataSource.
 */
package com.elnero.commonality.friendSelected.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemReturnListener itemReturnListener;
    private List<FriendSelectedBean> list = new ArrayList<>();

    public FriendSelectedAdapter(Context context, OnItemReturnListener listener) {
        this.context = context;
        itemReturnListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_selected_item, null);
        return new FriendSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FriendSelectedViewHolder itemViewGolder = (FriendSelectedViewHolder) viewHolder;
        // Captures the row index i so that a member tap reports its group; e.g. member 2 in group
        // 1 arrives as onPostData(1, 2, function).
        OnReturnListener returnListener = new OnReturnListener() {
            @Override
            public void onPostDate(int p, int function) {
                itemReturnListener.onPostData(i, p, function);
            }
        };
        FriendSelectedBean bean = list.get(i);
        itemViewGolder.groupName.setText("" + bean.getGruopName());
        // A group whose member list is null or empty shows 0 and gets no new grid adapter.
        if (bean.getList() != null && bean.getList().size() > 0) {
            itemViewGolder.numText.setText("" + bean.getList().size());
            // A new grid adapter is built on every bind over the group's own member list; the int
            // array holds the image, nickname and check box ids in that order.
            SelectorItemItemAdapter itemItemAdapter = new SelectorItemItemAdapter(context, returnListener, bean.getList(), R.layout.friend_selected_item_item, new int[]{R.id.friend_selected_item_item_image, R.id.friend_selected_item_item_nick, R.id.friend_selected_item_item_box});
            itemViewGolder.myGridView.setAdapter(itemItemAdapter);
        } else {
            itemViewGolder.numText.setText("0");
        }
        // isFold true means expanded, with the selected arrow and a visible grid; false hides the
        // grid.
        if (bean.isFold()) {
            itemViewGolder.arrows.setImageResource(R.drawable.right_gray_sel);
            itemViewGolder.myGridView.setVisibility(View.VISIBLE);
        } else {
            itemViewGolder.arrows.setImageResource(R.drawable.right_gray_un);
            itemViewGolder.myGridView.setVisibility(View.GONE);
        }
        itemViewGolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Function 1000 marks a header tap, and the member position is 0 because no member
                // was tapped.
                itemReturnListener.onPostData(i, 0, 1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class FriendSelectedViewHolder extends RecyclerView.ViewHolder {
        ImageView arrows;
        TextView groupName;
        MyGridView myGridView;
        TextView numText;

        public FriendSelectedViewHolder(View itemView) {
            super(itemView);
            arrows = itemView.findViewById(R.id.friend_selected_item_image);
            groupName = itemView.findViewById(R.id.friend_selected_item_name);
            myGridView = itemView.findViewById(R.id.friend_selected_item_item);
            numText = itemView.findViewById(R.id.friend_selected_item_num);
        }
    }

    /**
     * Clears the previous list object, which empties it for any other holder, then keeps a
     * reference to l rather than a copy, so later changes to l show after a notify.
     */
    public void setDataSource(List<FriendSelectedBean> l) {
        if (list != null) {
            list.clear();
        }
        list = l;
        notifyDataSetChanged();
    }
}
