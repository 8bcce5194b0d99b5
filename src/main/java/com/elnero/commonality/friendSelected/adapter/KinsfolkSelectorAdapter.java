/*
 * Lists relatives with a thumbnail avatar, a name and a check mark that mirrors each bean's
 * selected flag. Rows are recycled through a holder kept in the view tag. A tap reports (position,
 * 10000) to the OnReturnListener and does not change the selection itself. The list given to the
 * constructor is used directly, so the caller must refresh the view after changing it.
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

public class KinsfolkSelectorAdapter extends BaseAdapter {
    /**定义上下文对象*/
    Context context;
    private List<FriendSelectedListBean> listData;
    private OnReturnListener onReturnListener;
    /**构造器*/
    public KinsfolkSelectorAdapter(Context context,List<FriendSelectedListBean> listData,OnReturnListener returnListener){
        this.context = context;
        this.listData = listData;
        onReturnListener = returnListener;
    }

    @Override
    public int getCount() {
        return listData.size();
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
            convertView =  inflater.inflate(R.layout.kinsfo_selected_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.kinsfolk_selected_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.kinsfolk_selected_item_nick);
            holder.checkBox=(ImageView)convertView.findViewById(R.id.kinsfolk_selected_item_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendSelectedListBean listBean= listData.get(position);
        // Uses the thumbnail URL rather than the full head image and otherwise sets the default
        // picture, so a recycled row does not keep an earlier avatar.
        if(!TextUtils.isEmpty(listBean.getThumbHeadImg())){
            GlideUtils.loaderHead(listBean.getThumbHeadImg(),holder.icon);
        }else {
            holder.icon.setImageResource(R.drawable.default_profile);
        }
        // Shows the plain name only; a mark from markInfo is not used here, unlike the other
        // member adapters.
        holder.name.setText(""+listBean.getName());
        if(listBean.isSel()){
            holder.checkBox.setImageResource(R.drawable.check_box_roundness);
        }else {
            holder.checkBox.setImageResource(R.drawable.check_box_roun_not);
        }
        // Set again on each bind so that the click carries this row's current position.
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
