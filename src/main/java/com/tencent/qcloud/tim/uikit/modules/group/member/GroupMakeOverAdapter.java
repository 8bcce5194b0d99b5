/*
 * Lists every group member except the logged-in user, with a single-choice checkbox for picking
 * who receives group ownership. setList copies the members in and drops the current user. getView
 * binds each avatar, name and checkbox. A row click records its position, tells the selection
 * listener and redraws, so only that row shows checked. The selection is kept as a row position,
 * not as a member.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.glide.GlideUtils;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.List;

public class GroupMakeOverAdapter extends BaseAdapter {

    private List<GroupMemberInfo> list;

    /**
     * Index of the checked row; -1 means nothing is chosen yet. setList leaves it unchanged.
     */
    private int selectPosition = -1;

    private GroupMakeOverSelectedListener selectedListener;

    public GroupMakeOverAdapter() {
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupMemberInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder viewHolder;
        // A recycled row keeps its holder in the view tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(TUIKit.getAppContext()).inflate(R.layout.group_member_make_adpater, parent, false);
            viewHolder = new viewHolder();
            viewHolder.memberIcon = (ImageView) convertView.findViewById(R.id.group_member_icon);
            viewHolder.memberName = (TextView) convertView.findViewById(R.id.group_member_name);
            viewHolder.delCheck = (ImageView) convertView.findViewById(R.id.group_member_del_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) convertView.getTag();
        }
        final GroupMemberInfo info = getItem(position);

        if (!TextUtils.isEmpty(info.getIconUrl())) {
            GlideUtils.loaderHead(info.getIconUrl(), viewHolder.memberIcon);
        } else {
            GlideUtils.loaderHead("", viewHolder.memberIcon);
        }
        // A null nickname falls back to the account id; an empty nickname is shown as it is.
        viewHolder.memberName.setText(info.getUserNick() == null ? info.getAccount() : info.getUserNick());
        if (position == selectPosition) {
            viewHolder.delCheck.setImageResource(R.drawable.check_box_selected);
        } else {
            viewHolder.delCheck.setImageResource(R.drawable.check_box_unselected);
        }

        // The click listener is set again on every bind and captures this call's position and
        // member, so a recycled row always reports the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("GroupMake","position=="+position);
                // Example: with rows 0 to 2 and row 1 checked, tapping row 2 sets the index to 2
                // and hands row 2's member to the listener. The redraw then shows only row 2
                // checked.
                selectPosition = position;
                if (selectedListener != null) {
                    selectedListener.onSelected(info);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class viewHolder {
        private ImageView memberIcon;
        private TextView memberName;
        private ImageView delCheck;
    }

    public interface GroupMakeOverSelectedListener {
        void onSelected(GroupMemberInfo info);
    }

    /**
     * Empties the held list first. It then removes at most the first entry whose account equals
     * the login user, and it removes it from the caller's list itself before copying. Example:
     * members [a, me, b] leave [a, b], both here and in the passed list.
     */
    public void setList(List<GroupMemberInfo> list) {
        if (this.list.size() > 0) {
            this.list.clear();
        }
        /** 将自己移除 **/
        for (int i = 0; i < list.size(); i++) {
            String loginUser = TIMManager.getInstance().getLoginUser();
            if (TextUtils.equals(loginUser, list.get(i).getAccount())) {
                list.remove(i);
                break;
            }
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedListener(GroupMakeOverSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

}
