// Stand-in for the Tencent IM SDK (com.tencent.imsdk): image element; the path (a file or a URL) is
// what the receiver gets back, there being no upload.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;

public class TIMImageElem extends TIMElem {
    private String path = "";

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public ArrayList<TIMImage> getImageList() {
        return new ArrayList<>(Collections.singletonList(new TIMImage(path)));
    }
}
