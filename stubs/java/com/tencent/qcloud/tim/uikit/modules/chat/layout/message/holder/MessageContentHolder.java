// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a message row: time, avatars, and a content frame that holds
// the subclass's own layout. The constructor inflates getVariableLayout() and calls initVariableViews().
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import java.util.Date;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView chatTimeText;
    public FrameLayout msgContentFrame;
    protected ImageView leftUserIcon, rightUserIcon;
    private LinearLayout row;
    private MessageLayout layout;
    private long prevMsgTime;

    public MessageContentHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        chatTimeText = itemView.findViewById(R.id.chat_time_tv);
        msgContentFrame = itemView.findViewById(R.id.msg_content_fl);
        leftUserIcon = itemView.findViewById(R.id.left_user_icon_view);
        rightUserIcon = itemView.findViewById(R.id.right_user_icon_view);
        row = itemView.findViewById(R.id.msg_row_ll);
        if (getVariableLayout() != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame);
        }
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    /** Set by the list before each bind: its layout and the previous message's time (ms, 0 if none). */
    public void setup(MessageLayout layout, long prevMsgTime) {
        this.layout = layout;
        this.prevMsgTime = prevMsgTime;
    }

    public void layoutViews(final MessageInfo msg, final int position) {
        if (prevMsgTime == 0 || msg.getMsgTime() - prevMsgTime > 5 * 60 * 1000) {
            chatTimeText.setVisibility(View.VISIBLE);
            chatTimeText.setText(DateTimeUtil.getTimeFormatText(new Date(msg.getMsgTime())));
        } else {
            chatTimeText.setVisibility(View.GONE);
        }
        ImageView icon = msg.isSelf() ? rightUserIcon : leftUserIcon;
        (msg.isSelf() ? leftUserIcon : rightUserIcon).setVisibility(View.INVISIBLE);
        icon.setVisibility(View.VISIBLE);
        TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
        if (p != null && !TextUtils.isEmpty(p.getFaceUrl())) {
            Glide.with(icon.getContext()).load(p.getFaceUrl()).into(icon);
        } else {
            icon.setImageResource(layout != null && layout.getAvatar() != 0 ? layout.getAvatar() : R.drawable.default_profile);
        }
        row.setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        // In this stub the content frame gets flat fixed colours, while TUIKit draws chat bubble
        // backgrounds behind the message content.
        msgContentFrame.setBackgroundColor(msg.isSelf() ? 0xFFA8E07A : 0xFFFFFFFF);
        msgContentFrame.setOnClickListener(null);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (layout != null && layout.getOnItemClickListener() != null) {
                    layout.getOnItemClickListener().onUserIconClick(v, position, msg);
                }
            }
        });
        msgContentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (layout != null && layout.getOnItemClickListener() != null) {
                    layout.getOnItemClickListener().onMessageLongClick(v, position, msg);
                }
                return true;
            }
        });
        layoutVariableViews(msg, position);
    }
}
