// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.input): the chat's input bar: text and send,
// and under "+" the red packet, transfer and ticket entries. Each entry opens the app's screen
// (RedPacketActivity, TransferAccountActivity, TicketActivity of com.elnero.commonality, found by name
// so that this bar builds without them), after telling Vo the partner (setUserId, setIsGroup) and
// setting the screen's static callListener, whose answer is sent here as the custom message.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * TUIKit's bar also offers voice, emoji, photo, camera, video and file input, while this stub has
 * only text and the three app entries under the more button.
 */
public class InputLayout extends LinearLayout {
    private static final String APP = "com.elnero.commonality.";
    private EditText input;
    private View moreGroups, transferAction, ticketAction;
    private ChatLayout chatLayout;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF7F7F7);
        LayoutInflater.from(context).inflate(R.layout.tuikit_input_layout, this);
        input = findViewById(R.id.chat_message_input);
        moreGroups = findViewById(R.id.chat_more_groups);
        transferAction = findViewById(R.id.chat_action_transfer);
        ticketAction = findViewById(R.id.chat_action_ticket);
        findViewById(R.id.chat_send_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim()) || chatLayout == null) return;
                chatLayout.sendMessage(MessageInfoUtil.buildTextMessage(text), false);
                input.setText("");
            }
        });
        findViewById(R.id.chat_more_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                moreGroups.setVisibility(moreGroups.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        findViewById(R.id.chat_action_red_packet).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                open(APP + "packet.RedPacketActivity", MessageInfoUtil.RED_PACKET, "[红包]");
            }
        });
        transferAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                open(APP + "transfer.TransferAccountActivity", MessageInfoUtil.TRANSFER, "[转账]");
            }
        });
        ticketAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                open(APP + "ticket.TicketActivity", MessageInfoUtil.TICKET, "[船票]");
            }
        });
    }

    public void setChatLayout(ChatLayout chatLayout) {
        this.chatLayout = chatLayout;
    }

    public EditText getInputText() {
        return input;
    }

    public void disableSendTicketAction(boolean disable) {
        ticketAction.setVisibility(disable ? GONE : VISIBLE);
    }

    public void disableSendTransferAction(boolean disable) {
        transferAction.setVisibility(disable ? GONE : VISIBLE);
    }

    private void open(String activity, final String code, final String desc) {
        final ChatInfo chat = chatLayout == null ? null : chatLayout.getChatInfo();
        if (chat == null) return;
        Context ctx = getContext();
        try {
            Class<?> screen = Class.forName(activity);
            Field field = screen.getField("callListener");
            final Class<?> type = field.getType();
            field.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getDeclaringClass() == Object.class) {
                        return "equals".equals(m.getName()) ? proxy == args[0] : "hashCode".equals(m.getName()) ? System.identityHashCode(proxy) : type.getName();
                    }
                    String ext = String.valueOf(args[0]);
                    if (args.length == 2) { // ticket: (num, message)
                        try {
                            ext = new JSONObject().put("num", Integer.parseInt(String.valueOf(args[0]).trim())).put("msg", args[1]).toString();
                        } catch (JSONException | NumberFormatException e) {
                            return null;
                        }
                    }
                    chatLayout.sendMessage(MessageInfoUtil.buildCustomMessage(code, ext, desc), false);
                    return null;
                }
            }));
            Class<?> vo = Class.forName(APP + "Vo");
            setStatic(vo, "setUserId", chat.getId());
            setStatic(vo, "setIsGroup", chat.getType() == TIMConversationType.Group);
            Intent intent = new Intent(ctx, screen);
            if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ReflectiveOperationException | RuntimeException e) {
            ToastUtil.toastShortMessage("暂不可用");
        }
    }

    private static void setStatic(Class<?> c, String setter, Object value) throws ReflectiveOperationException {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                Class<?> p = m.getParameterTypes()[0];
                m.invoke(null, p == int.class || p == Integer.class ? Integer.valueOf(String.valueOf(value)) : value);
                return;
            }
        }
        throw new NoSuchMethodException(setter);
    }
}
