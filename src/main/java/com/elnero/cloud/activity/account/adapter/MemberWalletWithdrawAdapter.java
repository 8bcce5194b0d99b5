/*
 * Backs a ListView of bank cards for a withdrawal choice, each row labelled with the bank name and
 * the last four characters of the card number. getView inflates member_wallet_withdraw_dialog_item
 * only when no recycled view is given. It keeps the looked-up views in a holder set as the view's
 * tag. getItem returns the BankCardBean at a position, and the adapter itself attaches no click
 * handling.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.bean.BankCardBean;

import java.util.List;

public class MemberWalletWithdrawAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardBean> list;

    public MemberWalletWithdrawAdapter(Context context, List<BankCardBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Calls size() directly, so the list must be non-null when the ListView asks for the
        // count.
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
        MemberWalletWithdrawViewHolder viewHolder=null;
        if(convertView==null){
            // The row is inflated against parent without attaching it, so it takes the parent's
            // layout params; the ListView adds it itself.
            convertView= LayoutInflater.from(context).inflate(R.layout.member_wallet_withdraw_dialog_item,parent,false);
            viewHolder=new MemberWalletWithdrawViewHolder();
            viewHolder.imageView=convertView.findViewById(R.id.member_wallet_withdraw_item_iv);
            viewHolder.textView=convertView.findViewById(R.id.member_wallet_withdraw_item_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(MemberWalletWithdrawViewHolder)convertView.getTag();
        }
        BankCardBean bankCardBean=list.get(position);
        // substring(length - 4) keeps the last four characters, so the card number needs at least
        // four; for example, bank X with a number ending 6789 shows X(6789).
        viewHolder.textView.setText(bankCardBean.getBankName()+"("+bankCardBean.getBankNo().substring(bankCardBean.getBankNo().length()-4)+")");
        return convertView;
    }

    public class MemberWalletWithdrawViewHolder{
        ImageView imageView;
        TextView textView;
    }
}
