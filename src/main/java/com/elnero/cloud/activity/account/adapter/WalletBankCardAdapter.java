/*
 * Fills recycled ListView rows from BankCardBean entries. A row view is inflated once, its views
 * are cached in a ViewHolder taken from the to id array, and every bind then refreshes the bank
 * name, the masked card number and an unbind listener that is tied to the current position.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.activity.account.bean.BankCardBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

/**
 * ListView adapter for the bound bank cards. to = {icon, bank name, card number, unbind button};
 * the unbind button reports the row through onPostDate(position, 100).
 */
public class WalletBankCardAdapter extends BaseAdapter {
    private Context context;
    private OnReturnListener onReturnListener;
    private List<BankCardBean> list;
    private int layoutId;
    private int[] to;

    public WalletBankCardAdapter(Context context, OnReturnListener returnListener, List<BankCardBean> list, int layoutId, int[] to) {
        this.context = context;
        this.onReturnListener = returnListener;
        this.list = list;
        this.layoutId = layoutId;
        this.to = to;
    }

    @Override
    public int getCount() {
        // list must not be null; getCount would throw.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            // to must hold at least four ids in the order icon, name, card number, unbind, or
            // ArrayIndexOutOfBoundsException is thrown.
            holder.icon = convertView.findViewById(to[0]);
            holder.name = convertView.findViewById(to[1]);
            holder.cardNo = convertView.findViewById(to[2]);
            holder.unbind = convertView.findViewById(to[3]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankCardBean bean = list.get(position);
        holder.name.setText(bean.getBankName());
        // 只显示卡号后四位
        String no = bean.getBankNo() == null ? "" : bean.getBankNo();
        // Examples: "6222021234567890" shows as "**** **** **** 7890", "123" shows as "**** ****
        // **** 123", and a null number shows only the mask.
        holder.cardNo.setText("**** **** **** " + (no.length() > 4 ? no.substring(no.length() - 4) : no));
        // A new listener is set on each bind because a recycled row would otherwise report the
        // position it was first built for.
        holder.unbind.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (onReturnListener != null) {
                    onReturnListener.onPostDate(position, 100);
                }
            }
        });
        return convertView;
    }

    /**
     * Non-static inner class; it only caches the row views so that findViewById runs once for each
     * inflated row.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView cardNo;
        View unbind;
    }
}
