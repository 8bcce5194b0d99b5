/*
 * Builds one custom IM message per share and sends it to a single user's C2C conversation,
 * reporting the outcome with a toast. The type code goes into the element's data as decimal text,
 * and the item details go into ext as UTF-8 JSON.
 */
package com.elnero.cloud.share;

import android.util.Log;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 把动态分享给传联好友：以 IM 自定义消息发出，由 MessageShareHolder 显示。
 * data = 288 + 16 × 类型（1 文章 304，2 相册 320，3 音乐 336，4 视频 352），ext = {id, title, content, url}
 */
public class IMMessageManager {

    private static final String TAG = IMMessageManager.class.getSimpleName();
    private static final IMMessageManager instance = new IMMessageManager();

    public static IMMessageManager getInstance() {
        return instance;
    }

    /**
     * modelId is the shared item's id and article its type; a null title, content or url becomes
     * an empty string in ext, so a null url gives "url":"".
     */
    public void buildShareMessage(String userId, int modelId, int article, String title, String content, String url) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("id", modelId);
            ext.put("title", title == null ? "" : title);
            ext.put("content", content == null ? "" : content);
            ext.put("url", url == null ? "" : url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Charset utf8 = Charset.forName("UTF-8");
        TIMCustomElem elem = new TIMCustomElem();
        // The number is turned into text before encoding, so article 2 is sent as the three bytes
        // of "320", not as a binary int.
        elem.setData(String.valueOf(288 + 16 * article).getBytes(utf8));
        elem.setExt(ext.toString().getBytes(utf8));
        elem.setDesc(title);
        TIMMessage message = new TIMMessage();
        // A non-zero code means the element was not attached; the message is dropped unsent and no
        // toast appears.
        if (message.addElement(elem) != 0) {
            Log.e(TAG, "buildShareMessage: addElement failed");
            return;
        }
        // The IM SDK reports back through this callback, which toasts once on success or once on
        // failure.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "share failed: " + code + desc);
                ToastUtil.toastShortMessage("分享失败");
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                ToastUtil.toastShortMessage("分享成功");
            }
        });
    }
}
