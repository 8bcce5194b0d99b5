/*
 * Renders contact search results in a RecyclerView, each row with an avatar, a nickname and the
 * group the contact came from. Binding loads the avatar through GlideUtils.loaderHead when a URL
 * is present and otherwise shows the default profile drawable. An empty group falls back to a
 * fixed default group label. Taps on the delete area and on the row background both go to the
 * single OnReturnListener with the bound position and codes 1000 and 2000, which leaves removal
 * and opening to the caller.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.bean.SeekBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.CircleImageView;

import java.util.List;

public class SeekAdapter extends RecyclerView.Adapter<SeekAdapter.SeekViewHolder> {
    
    private List<SeekBean> list;
    private Context context;
    private OnReturnListener returnListener;
    
    public SeekAdapter(Context context, List<SeekBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }
    
    @Override
    public SeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.seek_search_item, null);
        return new SeekViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(SeekViewHolder seekViewHolder, final int position) {
        SeekBean bean = list.get(position);

        if (!TextUtils.isEmpty(bean.getUrl())) {
            GlideUtils.loaderHead(bean.getUrl(), seekViewHolder.circleImageView);
        }else {
            // Rows are recycled, so setting the default image here replaces an avatar left from
            // the row's previous item.
            seekViewHolder.circleImageView.setImageResource(R.drawable.default_profile);
        }
        seekViewHolder.nick.setText(bean.getNickName());
        // Both a null and an empty group pick the default label, since TextUtils.isEmpty treats
        // null as empty.
        if (TextUtils.isEmpty(bean.getGroup())) {
            seekViewHolder.group.setText("来自分组：朋友");
        }else {
            seekViewHolder.group.setText("来自分组：" + bean.getGroup());
        }
        
        seekViewHolder.delIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Code 1000 marks a delete tap and 2000 below marks a row tap; the position is the
                // one captured when this row was last bound.
                returnListener.onPostDate(position, 1000);
            }
        });
        
        seekViewHolder.background.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position, 2000);
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        // Returns 0 for an empty list and the size otherwise; a null list throws here.
        return list.size() == 0 ? 0 : list.size();
    }
    
    public class SeekViewHolder extends RecyclerView.ViewHolder{
        CircleImageView circleImageView;
        TextView nick, group;
        LinearLayout delIcon;
        RelativeLayout background;
        
        public SeekViewHolder(View itemView) {
            super(itemView);
            
            // The ids come from seek_search_item, and each field's type must match the view that
            // id holds in that layout.
            circleImageView = itemView.findViewById(R.id.seek_search_item_image);
            nick = itemView.findViewById(R.id.seek_search_item_nick);
            group = itemView.findViewById(R.id.seek_search_item_group);
            delIcon = itemView.findViewById(R.id.seek_search_item_del);
            background = itemView.findViewById(R.id.seek_search_item_background);
        }
    }
}
