/*
 * Fills the member grid inside a group row, binding each member to a layout and three view ids
 * chosen by the caller. The list is typed List<?>, but every item is cast to
 * FriendSelectedListBean, so only lists of that type can be bound. A tap reports (position, 10000)
 * to the OnReturnListener, which the group adapter wraps with the group index.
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

import java.util.List;

public class SelectorItemItemAdapter extends BaseAdapter {
    /**
     * 定义上下文对象
     */
    Context context;
    private List<?> listData;
    int layoutId;
    /**
     * View ids in a fixed order: to[0] is the image, to[1] the name text and to[2] the check box
     * image, so at least three entries are needed when a row is first built.
     */
    int[] to;
    private OnReturnListener onReturnListener;

    public SelectorItemItemAdapter(Context context, OnReturnListener returnListener, List<?> listData, int layoutId, int[] to) {
        this.context = context;
        this.listData = listData;
        this.layoutId = layoutId;
        this.to = to;
        onReturnListener=returnListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        if (listData != null) {
            return listData.size();
        }
        return 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(to[0]);
            holder.name = (TextView) convertView.findViewById(to[1]);
            holder.checkBox = (ImageView) convertView.findViewById(to[2]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendSelectedListBean bean = (FriendSelectedListBean) listData.get(position);
        // An empty head image URL falls back to the default picture, which also clears an avatar
        // left on a recycled cell.
        if (!TextUtils.isEmpty(bean.getHeadImgUrl())) {
            GlideUtils.loaderHead(bean.getHeadImgUrl(), holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.default_profile);
        }
        // A non-empty mark from markInfo takes the place of the name.
        if(bean.getMarkInfo()!=null&&!TextUtils.isEmpty(bean.getMarkInfo().getMark())){
            holder.name.setText("" + bean.getMarkInfo().getMark());
        }else {
            holder.name.setText("" + bean.getName());
        }
        if (bean.isSel()) {
            holder.checkBox.setImageResource(R.drawable.check_box_roundness);
        } else {
            holder.checkBox.setImageResource(R.drawable.check_box_roun_not);
        }
        // Set on every bind so that a recycled cell reports its current position.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onReturnListener.onPostDate(position,10000);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView checkBox;
    }
}
