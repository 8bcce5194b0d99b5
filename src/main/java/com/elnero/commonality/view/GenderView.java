/*
 * Two-option selector that stores a numeric gender, marks the chosen option's checkbox and reports
 * each tap to viewCall half a second later.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnero.commonality.R;

public class GenderView extends LinearLayout implements View.OnClickListener {

    private LinearLayout boyBackground;
    private LinearLayout girlBackground;

    private ImageView boyCheckBox;
    private ImageView girlCheckBox;

    //1：男人；2：女人；
    private int gender;

    public GenderView(Context context) {
        super(context);
        initView();
    }

    public GenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        this.inflate(getContext(), R.layout.gender_view,this);

        boyBackground=findViewById(R.id.gender_view_boy);
        girlBackground=findViewById(R.id.gender_view_girl);
        boyCheckBox=findViewById(R.id.gender_view_boy_check);
        girlCheckBox=findViewById(R.id.gender_view_girl_check);

        boyBackground.setOnClickListener(this);
        girlBackground.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Tapping the option that is already chosen skips the image changes but still reports
        // through call().
        if (id==R.id.gender_view_boy) {
            if (gender!=1) {
                gender=1;
                boyCheckBox.setImageResource(R.drawable.checkbox_sel);
                girlCheckBox.setImageResource(R.drawable.checkbox_not);
            }
            call();
        }else if (id==R.id.gender_view_girl) {
            if (gender!=2) {
                gender=2;
                boyCheckBox.setImageResource(R.drawable.checkbox_not);
                girlCheckBox.setImageResource(R.drawable.checkbox_sel);
            }
            call();
        }
    }

    /**
     * Stores any value, but only 1 selects the first box; every other value, including 0, selects
     * the second.
     */
    public void setGender(int gender) {
        this.gender = gender;
        if (gender==1) {
            boyCheckBox.setImageResource(R.drawable.checkbox_sel);
            girlCheckBox.setImageResource(R.drawable.checkbox_not);
        }else {
            boyCheckBox.setImageResource(R.drawable.checkbox_not);
            girlCheckBox.setImageResource(R.drawable.checkbox_sel);
        }
    }

    public int getGender() {
        return gender;
    }

    public GenderViewCall viewCall;

    /**
     * Does nothing without viewCall. Otherwise it posts on a Handler tied to the calling thread's
     * looper and reads gender only when the 500 ms delay ends, so two quick taps each deliver the
     * latest value.
     */
    public void call(){
        if (viewCall!=null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewCall.onSuccess(gender);
                }
            },500);
        }
    }

    public interface GenderViewCall {
        void onSuccess(int gender);
    }

}
