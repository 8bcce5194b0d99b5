/*
 * Shows a full-screen pager over image URLs passed in the "list" extra, opening at the "index"
 * extra, with a one-based page counter. When the adapter reports function code 2222 for a page, a
 * bottom sheet offers to forward that image to a friend or to save it. Forwarding stores the URL
 * in imageUrl and opens the friend picker for a result. onActivityResult then sends the URL as a
 * network-image IM message to the first friend chosen. Saving hands the URL to
 * NetworkResourceToBitmapTool, which reports back through onComplete with a toast.
 */
package com.elnero.cloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.NetworkResourceToBitmapTool;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, NetworkResourceToBitmapTool.NetworkResourceToBitmapToolCall {

    private LinearLayout close;
    private ViewPager mViewPager;
    private ViewPagerAdapter adapter;
    private TextView index;
    private List<String> list;
    private String TAG = PhotoViewerActivity.class.getName();
    /**
     * Set by the forward action just before the friend picker opens, and read when the picker
     * returns; an empty value makes onActivityResult send nothing.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer_activity);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // This empty list is replaced by the intent extra a few lines below; it only keeps the
        // field non-null while initView runs.
        list = new ArrayList<>();
        initView();
        Intent intent = getIntent();
        int pos = intent.getIntExtra("index", 0);
        list = (List<String>) intent.getSerializableExtra("list");
        adapter = new ViewPagerAdapter(this, list, onReturnListner);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);
        // An index larger than the list size is ignored, so the pager stays on its first page.
        if (pos <= list.size()){
            mViewPager.setCurrentItem(pos);
        }

        // Keeps one page built on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        if (list != null && list.size() > 0){
            // The counter is one-based: page index 0 of 5 images shows "1/5".
            index.setText((mViewPager.getCurrentItem() + 1) + "/" +
                    list.size());
        }
    }

    private OnReturnListener onReturnListner = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            // The position from the adapter picks the URL; only function 2222 is handled, and it
            // opens the action sheet for that image.
            String url = list.get(position);
            if(function==2222){
                imageOnLongListener(url);
            }
        }
    };

    @Override
    public void initView() {
        close = findViewById(R.id.close_dynamic_picture_details_look);
        mViewPager = findViewById(R.id.dynamic_picture_details_look_viewPage);
        index = findViewById(R.id.dynamic_picture_details_index);
        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_dynamic_picture_details_look) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the picker's own result code must match, so Back or any other
        // result is ignored.
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE) {
            List<FriendSelectedListBean> selectedListBeans = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            if (selectedListBeans.size() == 0)
                return;
            if (TextUtils.isEmpty(imageUrl)){
                return;
            }
          // Only the first selected friend receives the image, matching the picker being opened
          // with "only" set to 1.
          sendImageViewMessage(selectedListBeans.get(0).getUserId());
        }
    }

    private void sendImageViewMessage(String userId){
        // The message refers to the image by its URL; if it cannot be built, nothing is sent, and
        // a send result is only logged, so the user sees no feedback.
        MessageInfo messageInfo = MessageInfoUtil.buildNetworkMessage(imageUrl);
        if (messageInfo == null) {
            return;
        }
        // A one-to-one (C2C) conversation is opened with the chosen friend's id.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId);
        conversation.sendMessage(messageInfo.getTIMMessage(),new TIMValueCallBack<TIMMessage>(){

            @Override
            public void onError(int code, String desc) {
                Log.d(TAG,"send message failed. code: "+ code+" errmsg: "+desc);
            }

            @Override
            public void onSuccess(TIMMessage message) {
                Log.e(TAG,"SendMsg ok");
            }
        });
    }

    /**
     * Downloads the image first, then sends it as an image element read from the local file path,
     * instead of a URL message.
     */
    private void sendMessage(String userId){
        FileTool.getInstance().download(imageUrl, new FileTool.FileToolDownloadCallBank() {
            @Override
            public void onProgress(int progress) {
                Log.e(TAG, "onProgress: " +progress );
            }

            @Override
            public void onSuccess(String path) {
                if (TextUtils.isEmpty(path)){
                    return;
                }
                Log.e(TAG, "onSuccess: " +path );
                TIMMessage msg = new TIMMessage();
                //添加图片
                TIMImageElem elem = new TIMImageElem();
                elem.setPath(path);
                // A non-zero return from addElement means the image was not attached, so the
                // message is not sent.
                if(msg.addElement(elem) != 0) {
                    Log.d(TAG, "addElement failed");
                    return;
                }

                TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId);

                conversation.sendMessage(msg,new TIMValueCallBack<TIMMessage>(){
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG, "onError: "+code+desc );
                    }

                    @Override
                    public void onSuccess(TIMMessage msg) {
                        //发送消息成功
                        Log.e(TAG, "onSuccess: "+msg.toString() );
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "onFailed: "+msg );
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes the one-based counter each time a page is selected, e.g. selecting index 2 of
        // 5 shows "3/5".
        index.setText((mViewPager.getCurrentItem() + 1) + "/" +
                list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void imageOnLongListener(final String url) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.commonalityDialog).create();

        // show() comes before setContentView because an AlertDialog builds its default content the
        // first time it is shown, which would replace a layout set earlier.
        alertDialog.show();
        alertDialog.setContentView(R.layout.photo_viewer_activity_dialog);
        Window window = alertDialog.getWindow();
        // Makes the dialog full width and as tall as its content, anchored at the bottom of the
        // screen with the slide animation style.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        LinearLayout send = alertDialog.findViewById(R.id.dynamic_picture_details_dialog_friend);
        LinearLayout down = alertDialog.findViewById(R.id.dynamic_picture_details_dialog_download);

        send.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                // Records the long-pressed page's URL so that onActivityResult knows which image
                // to forward once a friend is chosen.
                imageUrl = url;
                Intent intent = new Intent(PhotoViewerActivity.this, FriendSelectedActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("only", 1);
                startActivityForResult(intent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
            }
        });
        down.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                // Passes this activity as the callback, so the outcome of the save arrives in
                // onComplete.
                NetworkResourceToBitmapTool.getInstance().getBitmap(url,PhotoViewerActivity.this);
            }
        });
    }

    @Override
    public void onComplete(boolean is) {
        if (is){
            ToastUtil.toastLongMessage("保存成功");
        }else {
            ToastUtil.toastLongMessage("保存失败");
        }
    }
}
