/*
 * Renders SelectedGroupBean rows, each with a name and a checkbox image chosen by isSelected, and
 * forwards a tap on a row's background to the OnReturnListener together with the row's position.
 * It keeps the caller's list by reference, so the row count and contents follow whatever the owner
 * has put in that list by the time notifyDataSetChanged is called.
 */
package com.elnero.cloud.activity.group.selected;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class SelectedGroupAdapter extends RecyclerView.Adapter<SelectedGroupAdapter.SelectedGroupViewHolder> {
    private Context context;
    private List<SelectedGroupBean> list;
    private OnReturnListener returnListener;

    public SelectedGroupAdapter(Context context, List<SelectedGroupBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener=returnListener;
    }

    @NonNull
    @Override
    public SelectedGroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the RecyclerView is not used to resolve the item
        // root's layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.group_selected_activity_item, null);
        return new SelectedGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedGroupViewHolder selectedGroupViewHolder, final int i) {
        SelectedGroupBean selectedGroupBean = list.get(i);
        selectedGroupViewHolder.groupName.setText(selectedGroupBean.getGroupName());
        if (selectedGroupBean.isSelected()){
            selectedGroupViewHolder.checkBox.setImageResource(R.drawable.checkbox_sel);
        }else{
            selectedGroupViewHolder.checkBox.setImageResource(R.drawable.checkbox_not);
        }
        // Each bind sets a new listener, which replaces the one a recycled holder kept from its
        // previous item. The position i is fixed at bind time. The 10000 goes in the function
        // argument, which GroupSelectedActivity's listener does not read.
        selectedGroupViewHolder.background.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                returnListener.onPostDate(i,10000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both branches give list.size(), so an empty list yields 0 rows.
        return list.size()==0?0:list.size();
    }

    /**
     * Holds the three child views of a row, looked up once when the row is inflated and reused on
     * every later bind.
     */
    public class SelectedGroupViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout background;
        TextView groupName;
        ImageView checkBox;
        public SelectedGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            background=itemView.findViewById(R.id.selected_group_item_background);
            groupName=itemView.findViewById(R.id.selected_group_item_name);
            checkBox=itemView.findViewById(R.id.selected_group_item_checkbox);
        }
    }
}
