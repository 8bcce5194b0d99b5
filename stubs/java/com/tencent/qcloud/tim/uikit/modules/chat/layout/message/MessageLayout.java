// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.message): the chat's message list. Row 0 is
// an empty header, as in TUIKit, so message i is at position i + 1. Custom messages are drawn by the
// app's holders in the holder package, chosen by the custom data code (a plain row if one is absent).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageLayout extends RecyclerView {
    private static final String HOLDERS = "com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.";
    /** View type 2 + i uses CUSTOM_HOLDERS[i]; type 1 is a text/image/other row. */
    private static final List<String> CUSTOM_HOLDERS = Arrays.asList("MessagePacketHolder", "MessageTransferHolder",
            "MessageTicketHolder", "MessageShareHolder", "MessageObituaryHolder");

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int avatar;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ListAdapter());
    }

    public void setAvatar(int resId) {
        avatar = resId;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public List<MessageInfo> getMessages() {
        return data;
    }

    public void setMessages(List<MessageInfo> messages) {
        data.clear();
        data.addAll(messages);
        getAdapter().notifyDataSetChanged();
        scrollToEnd();
    }

    public void addMessage(MessageInfo msg) {
        data.add(msg);
        getAdapter().notifyItemInserted(data.size());
        scrollToEnd();
    }

    public void scrollToEnd() {
        if (!data.isEmpty()) scrollToPosition(data.size());
    }

    /** Copy (text) or delete (from this account's copy of the chat) the message at index. */
    public void showItemPopMenu(final int index, final MessageInfo msg, View view) {
        if (index < 0 || index >= data.size()) return;
        final boolean text = msg.getTIMMessage().getElement(0) instanceof TIMTextElem;
        // Only copy and delete are offered, while TUIKit's menu also lets the sender revoke a
        // recent message of their own.
        String[] items = text ? new String[]{"复制", "删除"} : new String[]{"删除"};
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (text && which == 0) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("message", ((TIMTextElem) msg.getTIMMessage().getElement(0)).getText()));
                } else {
                    msg.getTIMMessage().remove();
                    data.remove(msg);
                    getAdapter().notifyDataSetChanged();
                }
            }
        }).show();
    }

    private class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            String code = MessageInfoUtil.customCode(data.get(position - 1).getTIMMessage());
            if (code == null) return 1;
            switch (code) {
                case MessageInfoUtil.RED_PACKET:
                    return 2;
                case MessageInfoUtil.TRANSFER:
                    return 3;
                case MessageInfoUtil.TICKET:
                    return 4;
                case "304":
                case "320":
                case "336":
                case "352":
                    return 5;
                case MessageInfoUtil.VERIFY_OBITUARY:
                case "400":
                case "401":
                    return 6;
                default:
                    return 7;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Row 0 is a blank view here, while TUIKit's header also shows a loading indicator
            // while older messages load.
            if (viewType == 0) return new ViewHolder(new View(parent.getContext())) {
            };
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.tuikit_message_item, parent, false);
            if (viewType == 1) return new MessageTextHolder(item);
            if (viewType >= 2 && viewType < 2 + CUSTOM_HOLDERS.size()) {
                try {
                    return (ViewHolder) Class.forName(HOLDERS + CUSTOM_HOLDERS.get(viewType - 2)).getConstructor(View.class).newInstance(item);
                } catch (ReflectiveOperationException ignored) {
                    // that holder is not in the build: a plain row
                }
            }
            return new MessageCustomHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0) return;
            MessageContentHolder h = (MessageContentHolder) holder;
            h.setup(MessageLayout.this, position > 1 ? data.get(position - 2).getMsgTime() : 0);
            h.layoutViews(data.get(position - 1), position);
        }
    }
}
