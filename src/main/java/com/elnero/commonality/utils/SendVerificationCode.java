/*
 * Shows a two-button dialog asking whether to send a verification code to a phone number, and
 * reports the choice to a listener as a boolean. The prompt text is followed by the number, which
 * is highlighted in a fixed colour through a span covering only the number's characters.
 * sendDialog takes the prompt and number from the caller, while sendCode uses a fixed prompt and
 * the mobile stored in MemberProfileUtil.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elnero.commonality.R;

/**
 * description   发送验证码的工具类
 */
public class SendVerificationCode {

    /**
     * 获取新实例
     *
     * @return
     */
    public static SendVerificationCode getInstance() {
        return new SendVerificationCode();
    }

    /**
     * 发送验证码确定框,需要认证的手机号
     *
     * @param context  上下文
     * @param str      文本
     * @param phone    手机号
     * @param listener 业务回调
     */
    public void sendDialog(Context context, String str, String phone, SendDialogConfirmListener listener) {
        // With no number there is nothing to confirm, so the listener gets false at once and no
        // dialog is shown; tapping cancel delivers the same false.
        if (TextUtils.isEmpty(phone)) {
            if (listener != null) {
                listener.onConfirm(false);
            }
            return;
        }


        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.send_verification_code);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView title_ = alertDialog.findViewById(R.id.send_verification_code_title);
        TextView cancel_ = alertDialog.findViewById(R.id.send_verification_code_cancel);
        TextView confirm_ = alertDialog.findViewById(R.id.send_verification_code_confirm);

        String title = str + phone;

        SpannableString span = new SpannableString(title);

        // The span runs from the end of the prompt to the end of the combined text, so only the
        // phone part is coloured; for example, a 10-character prompt with an 11-digit number
        // colours offsets 10 to 21.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1a70db")), str.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        title_.setText(span);

        // Cancel reports false and confirm reports true, each before dismissing; closing with the
        // back key gives no callback at all.
        cancel_.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (listener != null) {
                    listener.onConfirm(false);
                }
                alertDialog.dismiss();
            }
        });

        confirm_.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
                alertDialog.dismiss();
            }
        });

    }


    /**
     * 发送验证码确定框,需要认证绑定的手机号
     *
     * @param context
     * @param listener
     */
    public void sendCode(Context context, SendDialogConfirmListener listener) {
        // Reads the bound mobile from the profile singleton; an empty value ends early with false,
        // matching the check in sendDialog.
        if (TextUtils.isEmpty(MemberProfileUtil.getInstance().getMobile())) {
            if (listener != null) {
                listener.onConfirm(false);
            }
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.send_verification_code);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView title_ = alertDialog.findViewById(R.id.send_verification_code_title);
        TextView cancel_ = alertDialog.findViewById(R.id.send_verification_code_cancel);
        TextView confirm_ = alertDialog.findViewById(R.id.send_verification_code_confirm);

        String str = "该操作有风险，需进行身份认证，是否发送验证码到已绑定的手机号";

        // The mobile is read a second time here, so the text shows whatever the profile holds at
        // this moment.
        String title = str + MemberProfileUtil.getInstance().getMobile();

        SpannableString span = new SpannableString(title);

        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1a70db")), str.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        title_.setText(span);

        cancel_.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (listener != null) {
                    listener.onConfirm(false);
                }
                alertDialog.dismiss();
            }
        });

        confirm_.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
                alertDialog.dismiss();
            }
        });

    }


    /**
     * 发送确定框回调
     */
    public interface SendDialogConfirmListener {
        void onConfirm(boolean isConfirm);
    }
}
