/*
 * Renders a ticket-count chat bubble from the JSON ext of a custom IM element and opens a ticket
 * reception screen on tap. layoutVariableViews parses a count and a description. It shows the
 * count with a unit suffix and at most ten characters of the description. The count is stored in a
 * field that the click listener sends along with the shown description and whether the message is
 * the user's own.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.Vo;
import com.elnero.commonality.ticket.TicketReceptionActivity;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTicketHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    private TextView ticketNum,ticketDesc;
    private String TAG = MessageCustomHolder.class.getName();

    /**
     * Last parsed count. It keeps its old value when the message has no elements or parsing fails,
     * and the tap handler sends whatever it holds at that moment.
     */
    private int num = 0;

    public MessageTicketHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_ticket;
    }

    @Override
    public void initVariableViews() {
        ticketNum = rootView.findViewById(R.id.message_adapter_content_ticket_num);
        ticketDesc = rootView.findViewById(R.id.message_adapter_content_ticket_desc);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

        msgContentFrame.setBackground(null);

        // Messages without elements skip parsing and keep whatever text the reused views already
        // show.
        if(msg.getTIMMessage().getElementCount() > 0) {
            TIMCustomElem elem = (TIMCustomElem) msg.getTIMMessage().getElement(0);

            try {
                JSONObject jsonObject = new JSONObject(new String(elem.getExt()));
                num = jsonObject.getInt("num");
                ticketNum.setText(num + "张");
                String str = jsonObject.getString("msg");
                // Descriptions longer than ten UTF-16 units are cut, e.g. a 15-character message
                // shows only its first 10.
                if(str.length() > 10){
                    ticketDesc.setText(str.substring(0,10));
                }else{
                    ticketDesc.setText(str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        msgContentFrame.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                Intent intent = new Intent(Vo.getAppContext(), TicketReceptionActivity.class);
                intent.putExtra("num", num);
                intent.putExtra("self",msg.isSelf());
                // The description is read back from the view, so the reception screen gets the
                // truncated text, not the full message.
                intent.putExtra("desc",ticketDesc.getText().toString());
                // NEW_TASK is required because the activity is started from the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Vo.getAppContext().startActivity(intent);
            }
        });
    }

    /**
     * Empties the row and re-adds the time label at index 0 and the given view, if any, at index
     * 1.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null)
            ((RelativeLayout) rootView).addView(view, 1);
    }

    /**
     * A null view leaves the current bubble body untouched.
     */
    @Override
    public void addMessageContentView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }
}
