/*
 * Lists ticket transactions in a RecyclerView using three row layouts for purchase, sale and gift.
 * getItemViewType returns each bean's own type, and onCreateViewHolder maps that code to a layout
 * and holder class. onBindViewHolder branches on the holder's class rather than on the type, so
 * the two agree only through that mapping. Purchase and sale rows show a fixed caption, the time,
 * the paid amount and the ticket count; sale rows add the payer, and gift rows show the time, the
 * count and the recipient.
 */
package com.elnero.cloud.activity.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.bean.MemberTicketRecordBean;
import com.elnero.commonality.utils.DateUtil;

import java.util.List;

public class MemberTicketRecordAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<MemberTicketRecordBean> list;
    /**
     * View-type codes compared with the value getItemViewType takes from each bean, so a bean must
     * carry 1 or 2 to get a purchase or sale row.
     */
    private int buyType=1;
    private int sellType=2;
    private int presentedType=3;

    public MemberTicketRecordAdapter(Context context, List<MemberTicketRecordBean> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 inflates the purchase layout and type 2 the sale layout; every other value, 3 or
        // anything else, falls through to the gift layout.
        if(viewType==buyType){
            View view= LayoutInflater.from(context).inflate(R.layout.member_ticket_record_buy,null);
            return new TicketBuyViewHolder(view);

        }else if(viewType==sellType){
            View view= LayoutInflater.from(context).inflate(R.layout.member_ticket_record_sell,null);
            return new TicketsellViewHolder(view);
        }else{
            View view= LayoutInflater.from(context).inflate(R.layout.member_ticket_record_presented,null);
            return new TicketPresentedViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MemberTicketRecordBean bean=list.get(position);
        // The instanceof checks mirror the viewType mapping, so whichever holder
        // onCreateViewHolder built for this type decides which fields get filled.
        if(viewHolder instanceof TicketBuyViewHolder){
            TicketBuyViewHolder ticketBuyViewHolder=(TicketBuyViewHolder)viewHolder;
            ticketBuyViewHolder.serialNum.setText("船票购买凭证");
            ticketBuyViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
            ticketBuyViewHolder.money.setText("￥"+bean.getPayMoney());
            ticketBuyViewHolder.ticketNum.setText(bean.getShipNum()+"张");
        }else  if(viewHolder instanceof TicketsellViewHolder){
            TicketsellViewHolder ticketsellViewHolder=(TicketsellViewHolder)viewHolder;
            ticketsellViewHolder.serialNum.setText("船票出售凭证");
            ticketsellViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
            ticketsellViewHolder.money.setText("￥"+bean.getPayMoney());
            ticketsellViewHolder.ticketNum.setText(bean.getShipNum()+"张");
            // The payer prefers the mark; an empty mark or the literal text "null" falls back to
            // the user info name, and when that is missing or empty only the caption is shown. For
            // example, mark "null" with a non-empty name prints the caption followed by the name.
            if(TextUtils.isEmpty(bean.getUserInfoMark())||"null".equals(bean.getUserInfoMark())){
                if(bean.getUserInfo()!=null && !TextUtils.isEmpty(bean.getUserInfo().getName())){
                    ticketsellViewHolder.person.setText("付款人："+bean.getUserInfo().getName());
                }else{
                    ticketsellViewHolder.person.setText("付款人：");
                }
            }else{
                ticketsellViewHolder.person.setText("付款人："+bean.getUserInfoMark());
            }
        }else{
            TicketPresentedViewHolder ticketPresentedViewHolder=(TicketPresentedViewHolder)viewHolder;
            ticketPresentedViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
            ticketPresentedViewHolder.ticketNum.setText(bean.getShipNum()+"张");
            // The recipient uses the mark when it is non-empty; otherwise whatever
            // getGivenUserInfo returns is concatenated as text.
            if(!TextUtils.isEmpty(bean.getMarkInfo())){
                ticketPresentedViewHolder.person.setText("赠予："+bean.getMarkInfo());
            }else{
                ticketPresentedViewHolder.person.setText("赠予："+bean.getGivenUserInfo());
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The bean's own type code becomes the view type, so RecyclerView pools holders per code
        // and onCreateViewHolder receives this value.
        return list.get(position).getType();
    }

    /**
     * Each holder class looks up its TextViews once per inflated view, and the ids differ per
     * layout, so a holder only works with the layout it is paired with in onCreateViewHolder.
     */
    private class TicketBuyViewHolder extends  RecyclerView.ViewHolder{
        TextView serialNum;
        TextView time;
        TextView money;
        TextView ticketNum;

        public TicketBuyViewHolder(View itemView) {
            super(itemView);
            serialNum=itemView.findViewById(R.id.ticket_record_buy_item_serialNum);
            time=itemView.findViewById(R.id.ticket_record_buy_item_time);
            money=itemView.findViewById(R.id.ticket_record_buy_item_money);
            ticketNum=itemView.findViewById(R.id.ticket_record_buy_item_ticketNum);
        }
    }

    private class TicketsellViewHolder extends  RecyclerView.ViewHolder{
        TextView serialNum;
        TextView time;
        TextView money;
        TextView ticketNum;
        TextView person;

        public TicketsellViewHolder(View itemView) {
            super(itemView);
            serialNum=itemView.findViewById(R.id.ticket_record_sell_item_serialNum);
            time=itemView.findViewById(R.id.ticket_record_sell_item_time);
            money=itemView.findViewById(R.id.ticket_record_sell_item_money);
            ticketNum=itemView.findViewById(R.id.ticket_record_sell_item_ticketNum);
            person=itemView.findViewById(R.id.ticket_record_sell_item_person);
        }
    }

    private class TicketPresentedViewHolder extends  RecyclerView.ViewHolder{
        TextView time;
        TextView ticketNum;
        TextView person;

        public TicketPresentedViewHolder(View itemView) {
            super(itemView);
            time=itemView.findViewById(R.id.ticket_record_presented_time);
            ticketNum=itemView.findViewById(R.id.ticket_record_presented_num);
            person=itemView.findViewById(R.id.ticket_record_presented_person);
        }
    }
}
