/*
 * Displays the praise total and ticket total passed in by AccountActivity under the extras praise
 * and ticket, and finishes when the close icon is tapped.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;

public class MemberPraiseActivity extends BaseActivity implements View.OnClickListener{
    private ImageView close;
    private TextView praiseText,ticketText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_praise);

        initView();

        Intent intent = getIntent();
        String p = intent.getStringExtra("praise");
        int t = intent.getIntExtra("ticket",0);
        // A missing extra or the text null leaves the layout's own text in place; a missing ticket
        // extra shows 0.
        if(p!=null && !"null".equals(p)){
            praiseText.setText(""+p);
        }
        ticketText.setText(""+t);
    }

    private void initView(){
        close = findViewById(R.id.close_member_praise);
        praiseText = findViewById(R.id.member_praise_total);
        ticketText = findViewById(R.id.member_praise_ticket_total);

        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_member_praise:
                finish();
                break;
        }
    }
}
