/*
 * Binds a list of SwitchUserBean entries to rows that show an avatar, a nickname, a mobile number
 * and a selection box. A tap on a row calls the supplied listener with the row position and the
 * value 10000. The adapter keeps the caller's list by reference and reads it on every bind.
 */
package com.elnero.cloud.activity.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.setting.bean.SwitchUserBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * @function 切换账号list
 */
public class SwitchUserAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<SwitchUserBean> list;
    private OnReturnListener onReturnListener;

    public SwitchUserAdapter(Context context, List<SwitchUserBean> list, OnReturnListener onReturnListener){
        this.context = context;
        this.list = list;
        this.onReturnListener = onReturnListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_switch_user_item, null);
        return new SwitchUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SwitchUserViewHolder userViewHolder = (SwitchUserViewHolder) viewHolder;
        SwitchUserBean bean = list.get(position);
        // A null or empty URL shows the default avatar; any other URL is loaded through GlideUtils
        // at size 60 by 60.
        if(bean.getUrl() != null && !"".equals(bean.getUrl())){
            GlideUtils.loaderSize(context,bean.getUrl(),60,60,userViewHolder.icon);
        }else{
            userViewHolder.icon.setImageResource(R.drawable.default_profile);
        }
        // Concatenating with "" turns the value into a String; a null nick shows as "null".
        userViewHolder.nick.setText(bean.getNick()+"");
        userViewHolder.mobile.setText(bean.getMobile()+"");
        // The box image is set in both branches, because recycled holders would otherwise keep
        // another row's image.
        if(bean.isSel()){
            userViewHolder.sel.setImageResource(R.drawable.check_box_roundness);
        }else{
            userViewHolder.sel.setImageResource(R.drawable.check_box_roun_not);
        }
        userViewHolder.background.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The position is captured when the row is bound, and the listener receives it
                // together with the unchanged constant 10000.
                onReturnListener.onPostDate(position,10000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never reaches list.get.
        return list != null ? list.size():0;
    }

    /**
     * Looks up each row's child views once, when the holder is created, so binding does not search
     * the row again.
     */
    private class SwitchUserViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout background;
        ImageView icon;
        ImageView sel;
        TextView nick;
        TextView mobile;

        public SwitchUserViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.setting_switch_user_item_background);
            icon = itemView.findViewById(R.id.setting_switch_user_item_icon);
            sel = itemView.findViewById(R.id.setting_switch_user_item_box);
            nick = itemView.findViewById(R.id.setting_switch_user_item_nick);
            mobile = itemView.findViewById(R.id.setting_switch_user_item_account);
        }
    }
}
