/*
 * Builds modal yes/no prompts for the multimedia screens, all on one layout with a title, a
 * description, a cancel area and a confirm area. Each method creates the dialog, shows it,
 * installs the layout, sizes and centers the window, and fills in texts chosen from its arguments.
 * It then wires both areas to dismiss the dialog and report the choice through
 * CustomInquiryCallBack. The preserve prompt also asks MultimediaManagerKit for storage figures
 * and writes them into an extra line when they arrive. No state is kept between calls, so each
 * call produces an independent dialog.
 */
package com.elnero.cloud.multimedia.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.view.MultimediaManagerKit;

public class CustomInquiryUtil {
    /**
     * Shows a prompt with a title and message from the caller. callBack may be null, in which case
     * a tap only closes the dialog. Only the two click listeners call callBack, so closing the
     * dialog any other way never reaches it.
     */
    public static void inquiry(Context context, String title, String msg, CustomInquiryCallBack callBack) {

        // The builder is used only to create the dialog with the style resource; content is
        // installed by hand below instead of through builder setters.
        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        // show() must come before setContentView because an AlertDialog builds its own layout when
        // first shown, which would replace content set earlier. The findViewById lookups work only
        // after this layout is installed, so they must stay after that call.
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        // MATCH_PARENT and WRAP_CONTENT: the dialog spans the full screen width, and
        // its height fits the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // These lookups return views of the inquiry layout; if the layout lacked one of these ids,
        // the setText or listener calls below would throw.
        TextView tv_title =  dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc =  dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm =  dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        tv_title.setText(title);
        tv_desc.setText(msg);

        tv_cancel.setOnClickListener(
                v -> {
                    // Dismissing first means the dialog is already closing when the callback runs,
                    // so a callback that opens another prompt does not stack it on this one.
                    dialog.dismiss();
                    if (callBack!=null)callBack.onCallBack(false);
                }
        );
        tv_confirm.setOnClickListener(
                v -> {
                    dialog.dismiss();
                    if (callBack!=null)callBack.onCallBack(true);

                }
        );

    }

    /**
     * Same prompt as the four-argument version, but the confirm area is relabelled with confirm;
     * the cancel label stays as the layout defines it.
     */
    public static void inquiry(Context context, String title, String msg,String confirm, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_title =  dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc =  dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm =  dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        // The label is a separate TextView; clicks are still taken on the LinearLayout area, not
        // on this text.
        TextView confirmTextView = dialog.findViewById(R.id.pop_up_window_inquiry_confirm_tv);

        tv_title.setText(title);
        tv_desc.setText(msg);
        confirmTextView.setText(confirm);
        tv_cancel.setOnClickListener(
                v -> {
                    dialog.dismiss();
                    if (callBack!=null)callBack.onCallBack(false);
                }
        );
        tv_confirm.setOnClickListener(
                v -> {
                    dialog.dismiss();
                    if (callBack!=null)callBack.onCallBack(true);

                }
        );

    }

    /**
     * Share-withdrawal prompt with a fixed title; only the description comes from the caller, and
     * it is optional.
     */
    public static void inquiryShare(Context context, String msg, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_title = dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc = dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm = dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        tv_title.setText("撤回分享");
        // A null or empty msg sets the description to GONE so it takes no space, instead of
        // leaving a blank line; for example, msg "" shows only the title and the two areas.
        if (!TextUtils.isEmpty(msg))tv_desc.setText(msg);
        else tv_desc.setVisibility(View.GONE);

        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(false);
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(true);

                    }
                }
        );
    }

    /**
     * Delete confirmation whose title and question are both fixed, so the caller supplies only the
     * callback.
     */
    public static void inquiryRemove(Context context, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_title = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        tv_title.setText("删除");
        tv_desc.setText("确认将此内容删除？");

        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack!=null)callBack.onCallBack(false);
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(true);

                    }
                }
        );

    }

    /**
     * storaged picks the wording: true asks to make the content permanently saved, false asks to
     * cancel that. type picks the content noun. No title is set here, so the title shown is
     * whatever the layout defines.
     */
    public static void inquiryPreserve(Context context, boolean storaged,int type, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        TextView space =  dialog.findViewById(R.id.pop_up_window_inquiry_space);
        LinearLayout tv_cancel = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        // Maps type to a noun: ESSAY_HOLDER gives article, PHOTO_HOLDER gives album, MUSIC_HOLDER
        // gives audio, and any other value falls back to video.
        String s = "视频";
        if (type==MultimediaEntity.ESSAY_HOLDER){
            s = "文章";
        }else if (type==MultimediaEntity.PHOTO_HOLDER){
            s = "相册";
        }else if (type==MultimediaEntity.MUSIC_HOLDER){
            s = "音频";
        }

        String ss = "";
        if (storaged){
             ss = "确认将"+ s +"永久保存？";
        }else{
             ss = "确认将"+ s +"取消永久保存？";
        }

        tv_desc.setText(ss);

        // This compares against the cancel wording built from the same noun, so it holds exactly
        // when storaged is true, and the storage line is requested only for a save request. For
        // example, type PHOTO_HOLDER with storaged false builds the cancel text, the strings are
        // equal, and no query is made.
        if (!TextUtils.equals("确认将"+ s +"取消永久保存？",ss)){

            // The figures come back through a callback, and until onResult runs the space view
            // keeps whatever visibility the layout gives it. result must hold at least two
            // numbers: result[0] goes before the slash and result[1] after, each with an M suffix,
            // so {120, 500} shows 120M/500M.
            MultimediaManagerKit.getInstance().getForever(new MultimediaManagerKit.MultimediaManagerKitPerpetualCallBack() {
                @Override
                public void onResult(int[] result) {
                    space.setVisibility(View.VISIBLE);
                    space.setText("永久空间："+result[0]+"M/"+result[1]+"M");
                }
            });
        }


        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack!=null)callBack.onCallBack(false);
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(true);

                    }
                }
        );

    }

    /**
     * General warning with a fixed title; the caller supplies the whole description through text.
     */
    public static void inquiryNoPreserve(Context context,String text, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_title = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        tv_title.setText("提示！");
        tv_desc.setText(text);

        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack!=null)callBack.onCallBack(false);
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(true);

                    }
                }
        );

    }


    /**
     * hide picks between a hide request, whose description explains when to hide the item from the
     * family tree, and a short confirmation to unhide it. type picks the noun that is inserted
     * into both texts.
     */
    public static void inquiryHide(Context context, boolean hide, int type, CustomInquiryCallBack callBack) {

        Dialog dialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        dialog.show();
        dialog.setContentView(R.layout.pop_up_window_inquiry);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tv_title = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.pop_up_window_inquiry_desc);
        LinearLayout tv_cancel = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_cancel);
        LinearLayout tv_confirm = (LinearLayout) dialog.findViewById(R.id.pop_up_window_inquiry_confirm);

        // Duplicates the mapping in inquiryPreserve, so the two prompts name a type the same way
        // only while both lists agree.
        String s = "视频";
        if (type==MultimediaEntity.ESSAY_HOLDER){
            s = "文章";
        }else if (type==MultimediaEntity.PHOTO_HOLDER){
            s = "相册";
        }else if (type==MultimediaEntity.MUSIC_HOLDER){
            s = "音频";
        }

        // In the hide case the noun appears three times (title and twice in the description); in
        // the unhide case it appears in the title and once in the question.
        if (hide){
            tv_title.setText("隐藏此"+s);
            tv_desc.setText("如果暂不想在家谱中展示该"+s+"，或者需在家谱中于亲人名下添加此"+s+"时，请使用该功能。");
        }else{
            tv_title.setText("取消隐藏此"+s);
            tv_desc.setText("确认取消隐藏此"+s+"？");
        }


        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack!=null)callBack.onCallBack(false);
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCallBack(true);
                    }
                }
        );

    }

    /**
     * Receives the user's choice: r is true for the confirm area and false for the cancel area.
     * Every method above calls it only after dismiss(), and only when it is non-null.
     */
    public interface CustomInquiryCallBack{
        void onCallBack(boolean r);
    }
}
