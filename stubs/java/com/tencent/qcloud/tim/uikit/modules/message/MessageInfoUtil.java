// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.message): builds messages. Custom messages carry a code
// in data and a JSON ext; the codes below are the ones the chat list's holders are chosen by.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static final String RED_PACKET = "256", TRANSFER = "272", TICKET = "288", VERIFY_OBITUARY = "368";
    public static final String GROUP_CREATE = "group_create";

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        return build(e);
    }

    /** An image by URL or file path. */
    public static MessageInfo buildNetworkMessage(String url) {
        TIMImageElem e = new TIMImageElem();
        e.setPath(url);
        return build(e);
    }

    public static MessageInfo buildCustomMessage(String data, String ext, String desc) {
        return build(TIMCustomElem.of(data, ext, desc));
    }

    /** An obituary review invitation; ext is the JSON the caller made. */
    public static MessageInfo buildVerifyObituaryMessage(String json) {
        return buildCustomMessage(VERIFY_OBITUARY, json, "[讣告]");
    }

    /** A group tip such as "group_create"; the text is shown in the chat. */
    public static MessageInfo buildGroupCustomMessage(String action, String text) {
        return buildCustomMessage(action, text, text);
    }

    /** Tickets given in a chat: ext {num, msg}. */
    public static TIMMessage buildTicketMessage(int num, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("num", num);
            o.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return buildCustomMessage(TICKET, o.toString(), "[船票]").getTIMMessage();
    }

    private static MessageInfo build(TIMElem e) {
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(m);
        info.setSelf(true);
        info.setFromUser(TIMManager.getInstance().getLoginUser());
        info.setMsgTime(System.currentTimeMillis());
        info.setExtra(summary(m));
        return info;
    }

    /** A stored message as the chat list shows it. */
    public static MessageInfo TIMMessage2MessageInfo(TIMMessage m) {
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(m);
        info.setFromUser(m.getSender());
        info.setSelf(m.isSelf());
        info.setMsgTime(m.timestamp() * 1000);
        info.setExtra(summary(m));
        if (m.getConversation() != null) {
            info.setPeer(m.getConversation().getPeer());
            info.setGroup(m.getConversation().getType() == TIMConversationType.Group);
        }
        return info;
    }

    /** Custom data code, or null when the first element is not custom. */
    public static String customCode(TIMMessage m) {
        TIMElem e = m.getElementCount() > 0 ? m.getElement(0) : null;
        return e instanceof TIMCustomElem ? new String(((TIMCustomElem) e).getData(), StandardCharsets.UTF_8) : null;
    }

    public static String summary(TIMMessage m) {
        TIMElem e = m.getElementCount() > 0 ? m.getElement(0) : null;
        if (e instanceof TIMTextElem) return ((TIMTextElem) e).getText();
        if (e instanceof TIMImageElem) return "[图片]";
        if (!(e instanceof TIMCustomElem)) return "";
        String code = customCode(m), desc = ((TIMCustomElem) e).getDesc();
        switch (code) {
            case RED_PACKET:
                return "[红包]";
            case TRANSFER:
                return "[转账]";
            case TICKET:
                return "[船票]";
            case "304":
            case "320":
            case "336":
            case "352":
                return "[分享]";
            case VERIFY_OBITUARY:
            case "400":
            case "401":
                return "[讣告]";
            default:
                return desc.isEmpty() ? "[自定义消息]" : desc;
        }
    }
}
