// Stand-in for ShareSDK (cn.sharesdk.sina.weibo): Sina Weibo.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, 1, "com.sina.weibo");
    }
}
