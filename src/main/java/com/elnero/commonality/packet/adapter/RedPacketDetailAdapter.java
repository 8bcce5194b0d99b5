/*
 * A ListView adapter that shows the recipients of one red packet, each with an avatar, a display
 * name and the amount received. Rows are recycled through a ViewHolder kept in the view's tag. For
 * the current user the row shows their profile name; for anyone else it shows their remark when
 * set, or their profile name otherwise.
 */
package com.elnero.commonality.packet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.packet.bean.RedPacketDetailBean;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.RoundedImageView;

import java.util.List;

public class RedPacketDetailAdapter extends BaseAdapter {

    private Context context;
    private List<RedPacketDetailBean> list;

    public RedPacketDetailAdapter(Context context, List<RedPacketDetailBean> list) {
        this.context = context;
        this.list = list;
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
        // Uses the position as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up child views only when no recycled view is offered; later binds
        // reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.red_packet_detail_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.picture = (RoundedImageView) convertView.findViewById(R.id.red_packet_detail_item_picture);
            viewHolder.nickText = (TextView) convertView.findViewById(R.id.red_packet_detail_item_nick);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.red_packet_detail_item_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RedPacketDetailBean bean = list.get(position);

        // Compares the bean's boxed userId with the logged-in user's id, so userId must be
        // non-null.
        if (bean.getUserId().intValue() == MemberProfileUtil.getInstance().getUsid()) {
            viewHolder.nickText.setText(bean.getUserInfo().getName());
        } else {
            // 非本人
            if (!TextUtils.isEmpty(bean.getUserInfoMark()) && !TextUtils.equals("null", bean.getUserInfoMark())) {
                viewHolder.nickText.setText(bean.getUserInfoMark());
            } else {
                viewHolder.nickText.setText(bean.getUserInfo().getName());
            }
        }

        // Uses the double's default string form, so 1.5 shows as "1.5元" rather than with two fixed
        // decimals.
        viewHolder.moneyText.setText(bean.getMoney() + "元");

        // Every bind passes a URL, or an empty string when there is no thumbnail, so the recycled
        // image view is always handed to loaderHead again.
        if (!TextUtils.isEmpty(bean.getUserInfo().getThumbHeadImg())) {
            GlideUtils.loaderHead(bean.getUserInfo().getThumbHeadImg(), viewHolder.picture);
        } else {
            GlideUtils.loaderHead("", viewHolder.picture);
        }

        return convertView;
    }

    public class ViewHolder {
        RoundedImageView picture;
        TextView nickText;
        TextView moneyText;
    }
}
