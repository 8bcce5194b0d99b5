// Stand-in for the Tencent IM SDK (com.tencent.imsdk): custom element (data, desc, ext as bytes).
package com.tencent.imsdk;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private byte[] ext = new byte[0];
    private String desc = "";

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext == null ? new byte[0] : ext;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }

    /** data and ext from strings (UTF-8). */
    public static TIMCustomElem of(String data, String ext, String desc) {
        TIMCustomElem e = new TIMCustomElem();
        e.setData(data == null ? null : data.getBytes(StandardCharsets.UTF_8));
        e.setExt(ext == null ? null : ext.getBytes(StandardCharsets.UTF_8));
        e.setDesc(desc);
        return e;
    }
}
