// Stand-in for ShareSDK (cn.sharesdk.wechat.moments): WeChat moments.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, 23, "com.tencent.mm");
    }
}
