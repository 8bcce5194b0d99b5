/*
 * Feeds a ListView with ticket ledger entries, one row per MemberTicketDetailBean showing a
 * description, a minute-precision timestamp and a signed ticket count. getView inflates
 * member_ticket_detail_item only when no recycled view is offered. It caches the three TextViews
 * in a ViewHolder stored as the view's tag and reuses that holder on later calls. The bean's type
 * code picks both the description and whether the count gets a + or - prefix.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.bean.MemberTicketDetailBean;
import com.elnero.commonality.utils.DateUtil;

import java.util.List;

public class MemberTicketDetailAdapter extends BaseAdapter {
    private Context context;
    private List<MemberTicketDetailBean> list;
    public MemberTicketDetailAdapter(Context context, List<MemberTicketDetailBean> list){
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
        // The position doubles as the item id, so an id names a slot in the list rather than a
        // particular bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            // Passing parent with false gives the row the parent's layout params without attaching
            // it, since the ListView adds the returned view itself.
            convertView= LayoutInflater.from(context).inflate(R.layout.member_ticket_detail_item,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.desc=convertView.findViewById(R.id.member_ticket_detail_item_desc);
            viewHolder.data=convertView.findViewById(R.id.member_ticket_detail_item_data);
            viewHolder.num=convertView.findViewById(R.id.member_ticket_detail_item_num);
            // Storing the holder as the tag lets a recycled view skip findViewById on later calls.
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        MemberTicketDetailBean bean=list.get(position);
        viewHolder.data.setText(DateUtil.longToMinute(bean.getCreated_at()));
        // Types 1, 2, 5 and 6 are credits shown with +, and 3, 4 and 7 are debits shown with -;
        // e.g. type 3 with ship number 2 shows -2 plus the unit. Any other value sets neither desc
        // nor num.
        switch (bean.getType()){
            case 1:
                viewHolder.desc.setText("推广奖励");
                viewHolder.num.setText("+"+bean.getShipNumber()+"张");
                break;
            case 2:
                viewHolder.desc.setText("赞点转换");
                viewHolder.num.setText("+"+bean.getShipNumber()+"张");
                break;
            case 3:
                viewHolder.desc.setText("升级");
                viewHolder.num.setText("-"+bean.getShipNumber()+"张");
                break;
            case 4:
                viewHolder.desc.setText("赠送船票");
                viewHolder.num.setText("-"+bean.getShipNumber()+"张");
                break;
            case 5:
                viewHolder.desc.setText("获赠船票");
                viewHolder.num.setText("+"+bean.getShipNumber()+"张");
                break;
            case 6:
                viewHolder.desc.setText("购买船票");
                viewHolder.num.setText("+"+bean.getShipNumber()+"张");
                break;
            case 7:
                viewHolder.desc.setText("出售船票");
                viewHolder.num.setText("-"+bean.getShipNumber()+"张");
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        TextView desc;
        TextView data;
        TextView num;
    }
}
