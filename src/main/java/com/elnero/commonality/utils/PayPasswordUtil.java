/*
 * Shows modal payment-password dialogs. Each public method builds an AlertDialog with the
 * commonality dialog style, shows it, swaps in a layout and sets up the window so the soft
 * keyboard appears. It then fills in the title and amount text and hooks up a PayPasswordView;
 * when that view completes, the entered password goes to the caller's listener and the dialog is
 * dismissed. No state is kept between calls: each method creates and owns its own dialog, and the
 * caller learns the password only through the listener. Closing by the close icon or the back key
 * ends the dialog with no callback.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.view.PayPasswordView;

/**
 * description PayPasswordUtil 支付窗口的workUtil
 */
public class PayPasswordUtil {

    /**
     * 获取新实例
     *
     * @return
     */
    public static PayPasswordUtil getInstance() {
        // Returns a fresh object on every call; the class holds no fields, so instances are
        // interchangeable and nothing is shared between them.
        return new PayPasswordUtil();
    }

    /**
     * 余额支付
     *
     * @param context  上下文
     * @param title    标题文本
     * @param money    支付的钱
     * @param listener 业务回调
     */
    public void payWallet(Context context, String title, double money, PayPasswordView.OnPasswordCompleteListener listener) {
        // The dialog is created but not yet shown, and the style resource decides its look. The
        // final reference lets the anonymous listeners below dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // show() runs first because AlertDialog builds its own content on first show; setting the
        // custom layout afterwards keeps it from being replaced. The findViewById calls below only
        // find views once this layout is set.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.wallet_pay);
        Window window = alertDialog.getWindow();
        // AlertDialog sets this flag when it finds no text-input view at creation, which would
        // keep the keyboard from attaching to the password field; clearing it lets the input
        // method connect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the keyboard to open as the dialog appears, and pans the window instead of
        // resizing it so the password boxes stay visible above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Stretches the dialog to the screen width with a height that fits its content; the next
        // line centres it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView title_ = alertDialog.findViewById(R.id.wallet_pay_title);
        TextView money_ = alertDialog.findViewById(R.id.wallet_pay_money);

        PayPasswordView password_ = alertDialog.findViewById(R.id.wallet_pay_password);
        ImageView iv_close = alertDialog.findViewById(R.id.iv_close);
        // The close icon only dismisses the dialog; the listener is not told, so callers get no
        // callback when the user backs out this way.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        title_.setText(title);
        // The amount is appended using Java's double-to-string form, so 10 shows as "￥ 10.0" and
        // 12.5 as "￥ 12.5"; there is no rounding to two decimals.
        money_.setText("￥ " + money);
        // When PayPasswordView reports a full password, the caller is notified first and the
        // dialog is closed after, so the listener runs while the dialog is still showing; a null
        // listener just closes it.
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 红包支付
     *
     * @param context  上下文
     * @param money    支付的钱
     * @param listener 业务回调
     */
    public void payRedPacket(Context context, double money, PayPasswordView.OnPasswordCompleteListener listener) {
        // Same window setup as payWallet but with the red-packet layout, a fixed title and no
        // close icon, so only finishing the password or pressing the back key ends it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.red_packet_pay);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView title_ = alertDialog.findViewById(R.id.red_packet_pay_title);
        TextView money_ = alertDialog.findViewById(R.id.red_packet_pay_money);
        PayPasswordView password_ = alertDialog.findViewById(R.id.red_packet_pay_password);
        title_.setText("红包");
        money_.setText("￥ " + money);
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Reuses the red-packet layout and its view ids, changing only the title text to the transfer
     * label; the amount is formatted as in payRedPacket.
     */
    public void payTransfer(Context context, double money, PayPasswordView.OnPasswordCompleteListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.red_packet_pay);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView title_ = alertDialog.findViewById(R.id.red_packet_pay_title);
        TextView money_ = alertDialog.findViewById(R.id.red_packet_pay_money);
        PayPasswordView password_ = alertDialog.findViewById(R.id.red_packet_pay_password);
        title_.setText("转账");
        money_.setText("￥ " + money);
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Ticket variant: money is an int count, shown as the number followed by a space and the unit
     * character (3 gives "3 张") rather than as a currency amount.
     */
    public void payTicket(Context context, String title, int money, PayPasswordView.OnPasswordCompleteListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.ticket_pay);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView title_ = alertDialog.findViewById(R.id.ticket_pay_title);
        TextView money_ = alertDialog.findViewById(R.id.ticket_pay_money);
        PayPasswordView password_ = alertDialog.findViewById(R.id.ticket_pay_password);
        ImageView iv_close = alertDialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        title_.setText(title);
        money_.setText(money+" 张");
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }
    /**
     * 验证支付
     *
     * @param context  上下文
     * @param listener 业务回调
     */
    public void verifyPay(Context context, PayPasswordView.OnPasswordCompleteListener listener) {
        // Password-only confirmation: the layout has no title or amount fields to fill, just the
        // input and a close icon wired the same way as in payWallet.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.verify_password);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        PayPasswordView password_ = alertDialog.findViewById(R.id.ver_password_input);

        ImageView iv_close = alertDialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 支付空间
     *
     * @param context  上下文
     * @param listener 业务回调
     */
    public void paySpace(Context context, int money, PayPasswordView.OnPasswordCompleteListener listener) {
        // Uses the red-packet layout again, titled for buying temporary space. The int money gets
        // a ticket-count suffix, so 2 displays as "2张船票" with no separating space.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.red_packet_pay);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView title_ = alertDialog.findViewById(R.id.red_packet_pay_title);
        TextView money_ = alertDialog.findViewById(R.id.red_packet_pay_money);
        PayPasswordView password_ = alertDialog.findViewById(R.id.red_packet_pay_password);
        title_.setText("购买临时空间");
        money_.setText( money+ "张船票");
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 解绑银行卡
     *
     * @param context  上下文
     * @param listener 业务回调
     */
    public void untieBank(Context context, PayPasswordView.OnPasswordCompleteListener listener) {
        // Uses ALWAYS_VISIBLE without ADJUST_PAN, so the keyboard is forced open whenever the
        // window gains focus and the adjust mode is left unspecified. No close icon is wired here.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.pay_password_unbind);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        PayPasswordView password_ = alertDialog.findViewById(R.id.pay_password_unbind);
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Generic pay-password prompt on its own layout. The input is looked up under the
     * pay_password_unbind id, so that layout must contain a view with this id, or the next call
     * fails on a null reference.
     */
    public void payPassword(Context context, PayPasswordView.OnPasswordCompleteListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.pay_password);
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        PayPasswordView password_ = alertDialog.findViewById(R.id.pay_password_unbind);
        password_.setOnCompleteListener(new PayPasswordView.OnPasswordCompleteListener() {
            @Override
            public void onComplete(String password) {
                if (listener != null) {
                    listener.onComplete(password);
                }
                alertDialog.dismiss();
            }
        });
    }
}
