// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a text or image message (others show their summary).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageTextHolder extends MessageContentHolder {
    private TextView body;
    private ImageView image;

    public MessageTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tuikit_message_text;
    }

    @Override
    public void initVariableViews() {
        body = rootView.findViewById(R.id.msg_body_tv);
        image = rootView.findViewById(R.id.msg_body_iv);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        // In this stub, text and image elements both land in this one holder, while TUIKit gives
        // image messages their own MessageImageHolder.
        TIMElem e = msg.getTIMMessage().getElement(0);
        boolean isImage = e instanceof TIMImageElem;
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        body.setVisibility(isImage ? View.GONE : View.VISIBLE);
        if (isImage) {
            Glide.with(image.getContext()).load(((TIMImageElem) e).getPath()).into(image);
        } else {
            body.setText(String.valueOf(msg.getExtra()));
        }
    }
}
