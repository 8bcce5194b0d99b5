/*
 * Binds a list of CareBean records to list rows, each showing a head image, a display name, a
 * number label and a star label. Rows are inflated once and then recycled through a ViewHolder
 * kept in the row's tag. Tapping a row hands its position back through the OnReturnListener given
 * to the constructor. The adapter keeps the caller's list reference rather than a copy.
 */
package com.elnero.cloud.activity.care.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.care.bean.CareBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class CareAdapter extends BaseAdapter {

    private List<CareBean> list;
    private Context context;
    private OnReturnListener returnListener;

    public CareAdapter(Context context, List<CareBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.care_activity_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.care_item_photo);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.care_item_nick);
            viewHolder.intro = (TextView) convertView.findViewById(R.id.care_item_intro);
            viewHolder.star = convertView.findViewById(R.id.care_item_star);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CareBean bean = list.get(position);
        // userInfoExtend is preferred as the shown name, and an empty value or the literal text
        // "null" falls back to name.
        if (!TextUtils.isEmpty(bean.getUserInfoExtend()) && !"null".equals(bean.getUserInfoExtend()))
            viewHolder.nick.setText(bean.getUserInfoExtend());
        else
            viewHolder.nick.setText(bean.getName());
        viewHolder.intro.setText("传联号:" + bean.getHandNum());
        viewHolder.star.setText("星级: " + bean.getStar());

        // The head image is loaded only when a thumbnail address is present and is not the literal
        // text "null".
        if (!TextUtils.isEmpty(bean.getThumbHeadImg())&&!TextUtils.equals("null",bean.getThumbHeadImg()))
            GlideUtils.loaderHead(bean.getThumbHeadImg(), viewHolder.photo);
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for; the second argument is always 0.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position, 0);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView photo;
        TextView nick;
        TextView intro;
        TextView star;
    }
}
