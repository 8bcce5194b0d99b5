// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): the conversation rows: rows the app adds
// (addConversationInfo) first, then the IM conversations.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only item clicks are reported here. TUIKit's list also has setOnItemLongClickListener, which it
 * uses for its pin and delete menu.
 */
public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo info);
    }

    private final List<ConversationInfo> added = new ArrayList<>();
    private final List<ConversationInfo> rows = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int topSize = 16, bottomSize = 13, dateSize = 11;
    private boolean roundIcon = true, hideUnread;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        setAdapter(new RowAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setItemTopTextSize(int sp) {
        topSize = sp;
    }

    public void setItemBottomTextSize(int sp) {
        bottomSize = sp;
    }

    public void setItemDateTextSize(int sp) {
        dateSize = sp;
    }

    public void enableItemRoundIcon(boolean round) {
        roundIcon = round;
    }

    public void disableItemUnreadDot(boolean disable) {
        hideUnread = disable;
    }

    public List<ConversationInfo> getRows() {
        return rows;
    }

    /** Shows the IM conversations after the added rows. */
    public void setConversations(List<ConversationInfo> conversations) {
        rows.clear();
        rows.addAll(added);
        rows.addAll(conversations);
        getAdapter().notifyDataSetChanged();
    }

    public void addConversationInfo(int index, ConversationInfo info) {
        added.add(Math.max(0, Math.min(index, added.size())), info);
        rows.add(Math.max(0, Math.min(index, rows.size())), info);
        getAdapter().notifyDataSetChanged();
    }

    /** Removes a row (an IM conversation comes back with its next message). */
    public void removeConversationInfo(int index) {
        if (index < 0 || index >= rows.size()) return;
        added.remove(rows.remove(index));
        getAdapter().notifyDataSetChanged();
    }

    private class RowAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tuikit_conversation_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ConversationInfo info = rows.get(position);
            View v = holder.itemView;
            TextView title = v.findViewById(R.id.conversation_title), last = v.findViewById(R.id.conversation_last_msg),
                    time = v.findViewById(R.id.conversation_time), unread = v.findViewById(R.id.conversation_unread);
            ImageView icon = v.findViewById(R.id.conversation_icon);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, topSize);
            last.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomSize);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateSize);
            title.setText(info.getTitle());
            Object text = info.getLastMessage() == null ? null : info.getLastMessage().getExtra();
            last.setText(text == null ? "" : text.toString());
            time.setText(info.getLastMessageTime() == 0 ? "" : DateTimeUtil.getTimeFormatText(new Date(info.getLastMessageTime())));
            unread.setVisibility(hideUnread || info.getUnRead() == 0 ? GONE : VISIBLE);
            unread.setText(String.valueOf(info.getUnRead()));
            if (TextUtils.isEmpty(info.getIconUrl())) {
                icon.setImageResource(R.drawable.default_profile);
            } else {
                Glide.with(icon.getContext()).load(info.getIconUrl())
                        .apply(roundIcon ? RequestOptions.circleCropTransform() : new RequestOptions()).into(icon);
            }
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (onItemClickListener != null && pos >= 0) onItemClickListener.onItemClick(view, pos, rows.get(pos));
                }
            });
        }
    }
}
