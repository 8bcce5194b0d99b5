/*
 * A RecyclerView adapter over the record fragment's list. Each row shows a display name, the
 * amount and the time the packet was sent or received. Because holders are reused, the name colour
 * is set on every bind, either red or the colour captured from the layout.
 */
package com.elnero.commonality.packet.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.packet.bean.RedPacketRecordBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class RedPacketRecordAdapter extends RecyclerView.Adapter<RedPacketRecordAdapter.RedPacketRecordViewHolder> {

    private Context context;
    private List<RedPacketRecordBean> list;

    /**
     * Formats as month.day hour:minute, with one formatter shared by all binds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd HH:mm");

    public RedPacketRecordAdapter(Context context, List<RedPacketRecordBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RedPacketRecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.red_packet_record_item, viewGroup, false);
        return new RedPacketRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RedPacketRecordViewHolder viewHolder, int i) {
        RedPacketRecordBean bean = list.get(i);

        // Prefers userInfoNick. It falls back to the profile nick when userInfoNick is empty or
        // the literal text "null".
        if (TextUtils.isEmpty(bean.getUserInfoNick()) || TextUtils.equals("null", bean.getUserInfoNick())) {
            viewHolder.nickText.setText(bean.getNick());
        } else {
            viewHolder.nickText.setText(bean.getUserInfoNick());
        }

        // Rows whose nick equals this exact label are drawn in red.
        if (TextUtils.equals("系统退回", bean.getNick())) {
            viewHolder.nickText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            // 复用的条目恢复默认颜色
            viewHolder.nickText.setTextColor(viewHolder.defaultNickColors);
        }

        viewHolder.moneyText.setText(bean.getMoney() + "元");
        // The bean's date is in seconds and is multiplied by 1000 to get the milliseconds the
        // formatter takes.
        viewHolder.dateText.setText(simpleDateFormat.format(bean.getDate() * 1000L));
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size; an empty list gives 0.
        return list.size() == 0 ? 0 : list.size();
    }

    public class RedPacketRecordViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView nickText;
        TextView moneyText;
        ColorStateList defaultNickColors;

        public RedPacketRecordViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.red_packet_record_item_time);
            nickText = (TextView) itemView.findViewById(R.id.red_packet_record_item_nick);
            moneyText = (TextView) itemView.findViewById(R.id.red_packet_record_item_money);
            // Captures the layout's original nick colours before any bind can turn them red, so a
            // reused holder can be reset.
            defaultNickColors = nickText.getTextColors();

        }
    }
}
