/*
 * Forwards a title and message to CustomInquiryUtil.inquiry and passes its boolean answer
 * unchanged to the caller's callback, dropping the answer when the callback is null.
 */
package com.elnero.commonality.utils;

import android.content.Context;

import com.elnero.cloud.multimedia.tool.CustomInquiryUtil;

/** A yes/no question in a dialog; the same dialog as the multimedia module's inquiry. */
public class CommonalityInquiryWindow {
    /**
     * Created eagerly and holds no state of its own.
     */
    private static final CommonalityInquiryWindow instance = new CommonalityInquiryWindow();

    public interface InquiryCallBack {
        void onCallBack(boolean confirmed);
    }

    public static CommonalityInquiryWindow getInstance() {
        return instance;
    }

    public void inquiry(Context context, String title, String msg, final InquiryCallBack callBack) {
        CustomInquiryUtil.inquiry(context, title, msg, new CustomInquiryUtil.CustomInquiryCallBack() {
            @Override
            public void onCallBack(boolean r) {
                if (callBack != null) callBack.onCallBack(r);
            }
        });
    }
}
