// Stand-in for the Tencent IM SDK (com.tencent.imsdk): one size of an image element.
package com.tencent.imsdk;

import java.io.Serializable;

public class TIMImage implements Serializable {
    private final String url;

    public TIMImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
