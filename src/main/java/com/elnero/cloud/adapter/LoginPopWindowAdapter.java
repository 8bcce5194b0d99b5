/*
 * Lists saved login accounts for a popup, each row showing an avatar and the account text. getView
 * recycles rows through a holder stored in the view tag. An empty URL shows the default profile
 * drawable, and a Glide load uses the same drawable as placeholder and on error. A tap on the row
 * calls onSelected and a tap on the right-hand area calls onRemove, each with the account string.
 * Until setSelectedListener has given a listener, both taps do nothing.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnero.cloud.R;
import com.elnero.cloud.bean.LoginPopWindowBean;
import com.elnero.commonality.view.CircleImageView;

import java.util.List;

public class LoginPopWindowAdapter extends BaseAdapter {
    private Context context;
    private List<LoginPopWindowBean> list;
    /**
     * Given after construction through setSelectedListener and may be null; each click handler
     * checks it before calling.
     */
    private OnSelectedListener selectedListener;
    
    public LoginPopWindowAdapter(Context context, List<LoginPopWindowBean> list) {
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
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WindowViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_popwindow_item, parent, false);
            viewHolder = new WindowViewHolder();
            viewHolder.circleImageView = convertView.findViewById(R.id.login_window_icon);
            viewHolder.textView = convertView.findViewById(R.id.login_window_tv);
            viewHolder.right = convertView.findViewById(R.id.login_window_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WindowViewHolder) convertView.getTag();
        }
        final LoginPopWindowBean bean = list.get(position);

        if (!TextUtils.isEmpty(bean.getUrl())) {
            Glide.with(context).load(bean.getUrl())
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile).into(viewHolder.circleImageView);
        }else {
            // Setting the default image here also replaces any avatar a recycled row still shows
            // from its previous account.
            viewHolder.circleImageView.setImageResource(R.drawable.default_profile);
        }
        // Concatenating with "" shows a null account as the text "null" instead of throwing.
        viewHolder.textView.setText("" + bean.getAccount());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListener != null) {
                    selectedListener.onSelected(bean.getAccount());
                }
            }
        });
        // The right-hand view has its own listener, so a tap there is handled by it and reports a
        // removal instead of a selection.
        viewHolder.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListener != null) {
                    selectedListener.onRemove(bean.getAccount());
                }
            }
        });
        return convertView;
    }
    
    public void setSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }
    
    /**
     * Callbacks for the two row actions; each receives the account string of the tapped row.
     */
    public interface OnSelectedListener {
        void onSelected(String text);
        void onRemove(String account);
    }
    
    private class WindowViewHolder {
        CircleImageView circleImageView;
        TextView textView;
        LinearLayout right;
    }
}
