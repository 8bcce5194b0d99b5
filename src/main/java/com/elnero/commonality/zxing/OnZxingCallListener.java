package com.elnero.commonality.zxing;

/**
 * Receives a scan's outcome: either cancellation or the decoded text.
 */
public interface OnZxingCallListener {
    /**
     * 点击取消二维码的回调方法
     */
    void onCancel();

    /**
     * 二维码扫描完成的回调方法
     * @param content 扫描得到的内容
     */
    void onComplete(String content);
}
