/*
 * Supplies ListView rows for wallet transactions, each with a type label, a signed amount and a
 * minute-precision time. getView recycles convertView through a tagged ViewHolder. It then picks
 * the label and the sign from the bean's type code and, for some codes, from the sign of the
 * amount. The time is set after the switch, so every row gets it whatever the type.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.bean.MemberWalletTradingRecordBean;
import com.elnero.commonality.utils.DateUtil;

import java.util.List;

public class MemberWalletTradingRecordAdapter extends BaseAdapter {
    private Context context;
    private List<MemberWalletTradingRecordBean> list;
    public MemberWalletTradingRecordAdapter(Context context, List<MemberWalletTradingRecordBean> list){
        this.context=context;
        this.list=list;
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
        ViewHolder viewHolder=null;
        // A view is inflated only when none is offered for reuse; otherwise the holder stored in
        // the tag gives the existing TextViews.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.member_wallet_trading_record_item,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.typeText=convertView.findViewById(R.id.member_wallet_trading_record_item_type);
            viewHolder.timeText=convertView.findViewById(R.id.member_wallet_trading_record_item_time);
            viewHolder.moneyText=convertView.findViewById(R.id.member_wallet_trading_record_item_money);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        MemberWalletTradingRecordBean bean=list.get(position);
        // Types 1 and 3 prepend + only to positive amounts and leave negative ones with their own
        // minus sign, so zero prints with no sign. Types 2, 5 and 6 always prepend +.
        switch (bean.getType()){
            case 1:
                viewHolder.typeText.setText("红包");
                if(bean.getMoney()>0){
                    viewHolder.moneyText.setText("+"+bean.getMoney());
                }else{
                    viewHolder.moneyText.setText(""+bean.getMoney());
                }
                break;
            case 2:
                viewHolder.typeText.setText("红包退款");
                viewHolder.moneyText.setText("+"+bean.getMoney());
                break;
            case 3:
                viewHolder.typeText.setText("转账");
                if(bean.getMoney()>0){
                    viewHolder.moneyText.setText("+"+bean.getMoney());
                }else{
                    viewHolder.moneyText.setText(""+bean.getMoney());
                }
                break;
            case 4:
                // For type 4 the sign also decides the label: a positive amount is a sale and zero
                // or negative a purchase. For example, -30 shows the purchase label with -30,
                // while 30 shows the sale label with +30.
                if(bean.getMoney()>0){
                    viewHolder.typeText.setText("出售船票");
                    viewHolder.moneyText.setText("+"+bean.getMoney());
                }else{
                    viewHolder.typeText.setText("购买船票");
                    viewHolder.moneyText.setText(""+bean.getMoney());
                }
                break;
            case 5:
                viewHolder.typeText.setText("充值");
                viewHolder.moneyText.setText("+"+bean.getMoney());
                break;
            case 6:
                viewHolder.typeText.setText("转账退款");
                viewHolder.moneyText.setText("+"+bean.getMoney());
                break;
        }
        // Set outside the switch, so a recycled row gets a fresh time even when its type matches
        // no case.
        viewHolder.timeText.setText(DateUtil.longToMinute(bean.getCreated_at()));
        return convertView;
    }

    /**
     * Holds the three TextViews found at inflation, so getView can refill a recycled row without
     * looking them up again.
     */
    public class ViewHolder{
        TextView typeText;
        TextView timeText;
        TextView moneyText;
    }
}
