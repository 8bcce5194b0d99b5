/*
 * Span for clickable text runs: a tap shows a short toast carrying the span's flag, and the run is
 * drawn in the theme colour with no underline.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.elnero.commonality.R;

public class FontUtils extends ClickableSpan {
    private Context context;
    private int flag;

    public FontUtils(Context context, int flag){
        this.context = context;
        this.flag = flag;
    }

    @Override
    public void onClick(View widget) {

        // Only flags 1 and 2 react; any other flag ignores the click.
        switch (flag){
            case 1:
                Toast.makeText(context,"点击..."+flag,Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context,"点击..."+flag,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //根据需求进行修改局部样式
    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first, so the colour and underline settings below override the defaults it
        // applies.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.theme));       //设置文字颜色
        ds.setUnderlineText(false);      //设置下划线，false不要

    }
}
