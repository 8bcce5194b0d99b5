/*
 * A BaseAdapter that draws the group rows on the manager screen. It reuses row views through a
 * holder stored in each view's tag, and marks default groups with a label and no delete area. For
 * other groups it forwards taps to OnGroupManagerListener, with action 100 for the row and 101 for
 * the delete area, along with the position and bean. The list is held by reference, so the owner's
 * edits appear after notifyDataSetChanged.
 */
package com.elnero.cloud.activity.groupManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.fragment.bean.FriendBean;

import java.util.List;

public class GroupManagerAdapter extends BaseAdapter {

    private Context context;
    private List<FriendBean> list;
    private OnGroupManagerListener listener;

    public GroupManagerAdapter(Context context, List<FriendBean> list, OnGroupManagerListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever an earlier item is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GroupManagerViewHolder groupManagerViewHolder;
        // A row is inflated only when no recycled view is supplied. The holder stored in the tag
        // saves the three findViewById lookups on reuse.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.group_manager_item,viewGroup,false);
            groupManagerViewHolder=new GroupManagerViewHolder();
            groupManagerViewHolder.textView=view.findViewById(R.id.group_manager_item_tv);
            groupManagerViewHolder.defaultTextView=view.findViewById(R.id.group_manager_item_default);
            groupManagerViewHolder.deleteBackground=view.findViewById(R.id.group_manager_item_delete);
            view.setTag(groupManagerViewHolder);
        }else{
            groupManagerViewHolder=(GroupManagerViewHolder)view.getTag();
        }
        final FriendBean bean = (FriendBean) getItem(position);
        groupManagerViewHolder.textView.setText(bean.getGroupName());
        // isDefault decides both whether the label is shown and whether the delete area is
        // visible.
        if (bean.isDefault()){
            groupManagerViewHolder.defaultTextView.setVisibility(View.VISIBLE);
            groupManagerViewHolder.deleteBackground.setVisibility(View.GONE);
        }else{
            groupManagerViewHolder.defaultTextView.setVisibility(View.GONE);
            groupManagerViewHolder.deleteBackground.setVisibility(View.VISIBLE);
        }
        // 100: rename, 101: delete; the default group can't be edited
        if (listener!=null&&!bean.isDefault()){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListener(100,position,bean);
                }
            });
            groupManagerViewHolder.deleteBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListener(101,position,bean);
                }
            });
        }else{
            view.setOnClickListener(null);
        }
        return view;
    }

    public class GroupManagerViewHolder{
        TextView textView;
        TextView defaultTextView;
        LinearLayout deleteBackground;
    }

    /**
     * Receives 100 for a row tap (rename) or 101 for a delete tap, with the row position and its
     * bean.
     */
    public interface OnGroupManagerListener{
        void onListener(int action,int position,FriendBean friendBean);
    }
}
