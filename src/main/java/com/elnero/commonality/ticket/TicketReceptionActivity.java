/*
 * A result screen for a ticket gift. It shows the count and description passed in the intent. When
 * the "self" extra is false, the status line becomes a link to the account route; when it is true,
 * the line shows a plain note that the tickets went to the other user and has no click listener.
 */
package com.elnero.commonality.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnero.commonality.R;
import com.elnero.commonality.base.BaseActivity;

public class TicketReceptionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private TextView numText;
    private TextView selfText;
    private TextView descText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_more_ticket_reception);
        initView();
        // Missing extras fall back to 0 tickets and self = false, so an intent without them shows
        // "0" and the clickable link.
        int num=getIntent().getIntExtra("num",0);
        String desc=getIntent().getStringExtra("desc");
        boolean self=getIntent().getBooleanExtra("self",false);
        numText.setText(num+"张");
        descText.setText(desc);

        if (self){
            selfText.setText("已存入对方账户");
        }else{
            selfText.setText("前往船票查看");
            // Only the non-self case registers this view, so the ticket_reception_self branch in
            // onClick fires only then.
            selfText.setOnClickListener(this);
        }
    }

    @Override
    public void initView() {
        close=findViewById(R.id.close_ticket_reception);
        numText=findViewById(R.id.ticket_reception_num);
        selfText=findViewById(R.id.ticket_reception_self);
        descText=findViewById(R.id.ticket_reception_desc);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.close_ticket_reception){
            finish();
        }else if (id==R.id.ticket_reception_self){
            ARouter.getInstance().build("/app/account").navigation();
        }
    }
}
