/*
 * Shares an item through ShareSDK: the two web methods build a link from the share base address
 * plus type and id, the Weibo method passes an image url instead, and all three go through share.
 * share looks up the platform by name, stops with a toast when it or its client is missing, and
 * otherwise fills ShareParams and hands the caller's listener to the platform.
 */
package com.elnero.cloud.share;

import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 通过 ShareSDK 分享到微信、朋友圈、微博。客户端未安装时只提示。
 */
public class MobShareUtil {

    private static final String WECHAT = "Wechat";
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String SINA_WEIBO = "SinaWeibo";
    /** 动态的网页地址，type: 1 文章 2 相册 3 音乐 4 视频 */
    private static final String SHARE_URL = "http://203.0.113.10:9501/share?type=";

    private static final MobShareUtil instance = new MobShareUtil();

    public static MobShareUtil getInstance() {
        return instance;
    }

    /**
     * The link is SHARE_URL + article + "&id=" + modelId, so article 3 with modelId 12 ends in
     * "type=3&id=12"; the Moments variant takes modelId as a String but builds the same shape.
     */
    public void shareWehatWeb(int modelId, int article, String title, String content, PlatformActionListener listener) {
        share(WECHAT, "微信", title, content, SHARE_URL + article + "&id=" + modelId, null, listener);
    }

    public void shareWehatMomentsWeb(String modelId, int article, String title, String content, PlatformActionListener listener) {
        share(WECHAT_MOMENTS, "微信", title, content, SHARE_URL + article + "&id=" + modelId, null, listener);
    }

    public void shareSinaWeibo(String title, String content, String imageUrl, PlatformActionListener listener) {
        share(SINA_WEIBO, "微博", title, content, null, imageUrl, listener);
    }

    /**
     * When the platform check fails the listener is never called; only the toast shows.
     */
    private void share(String name, String app, String title, String text, String url, String imageUrl, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(name);
        if (platform == null || !platform.isClientValid()) {
            ToastUtil.toastShortMessage("未安装" + app + "客户端");
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // A non-null url selects a webpage share; the Weibo path passes null and so becomes an
        // image share.
        params.setShareType(url != null ? Platform.SHARE_WEBPAGE : Platform.SHARE_IMAGE);
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        // A null or empty imageUrl is left unset rather than passed through as blank.
        if (imageUrl != null && imageUrl.length() > 0) params.setImageUrl(imageUrl);
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}
