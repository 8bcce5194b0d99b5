/*
 * Renders a custom chat message as an obituary card and opens a detail screen when it is tapped.
 * layoutVariableViews reads the first message element as a custom element and branches on its data
 * string: "401" shows content and an id from the JSON extension, "400" shows a rejection notice
 * with the raw extension text, and any other value is parsed as an invitation to review. The id is
 * kept in a field that the click listener reads at tap time. The listener then starts
 * ObituaryDetailActivity with extras that select which mode the screen opens in.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.Vo;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ObituaryDetailActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageObituaryHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    private TextView titleText;     //标题
    private TextView contentText;   //内容
    private String TAG = MessageCustomHolder.class.getName();
    /**
     * Reset to null on every bind and set only when the JSON yields an id; the tap handler does
     * nothing while it is null or empty.
     */
    private String obituaryId;
    private int obituaryType;

    public MessageObituaryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_obituary;
    }

    @Override
    public void initVariableViews() {
        titleText = rootView.findViewById(R.id.message_adapter_content_obituary_title);
        contentText = rootView.findViewById(R.id.message_adapter_content_obituary_content);
    }

    @Override
    public void layoutViews(MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, final int position) {

        // Assumes element 0 is a TIMCustomElem; any other element type makes this cast throw.
        TIMCustomElem customElem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        // Clears the standard bubble background so only the card layout shows.
        msgContentFrame.setBackground(null);
        obituaryId = null;
        // The data bytes are turned into a string and compared with the text "401".
        if (TextUtils.equals(new String(customElem.getData()), String.valueOf(401))) {
            titleText.setText("讣告");
            try {
                // If "content" or "deathId" is missing the exception is only printed, obituaryId
                // stays null and the card does not respond to taps.
                JSONObject jsonObject = new JSONObject(new String(customElem.getExt()));
                contentText.setText(jsonObject.getString("content"));
                obituaryId = jsonObject.getString("deathId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (TextUtils.equals(new String(customElem.getData()), String.valueOf(400))) {
            titleText.setText("讣告审阅驳回");
            contentText.setText(new String(customElem.getExt()));
        } else {
            titleText.setText("讣告");
            // Text is cleared first, so only an invitation with status 0 shows any content; any
            // other status leaves an empty card with no id.
            contentText.setText("");
            try {
                JSONObject jsonObject = new JSONObject(new String(customElem.getExt()));
                String name = jsonObject.getString("name");
                int status = jsonObject.getInt("status");
                if (status == 0) {

                    obituaryId = jsonObject.getString("obituaryId");
                    String obituaryName = jsonObject.getString("obituaryName");
                    contentText.setText(name + "邀请你审阅" + obituaryName + "的讣告信息。");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // Messages whose data is "400" get no click listener in this bind.
        if (!TextUtils.equals(new String(customElem.getData()), String.valueOf(400))) {
            // The lambda captures this bind's element and message but reads the obituaryId field
            // when the tap happens.
            msgContentFrame.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(obituaryId)) {
                    if (!TextUtils.equals(new String(customElem.getData()), String.valueOf(400))) {
                        Intent intent = new Intent(Vo.getAppContext(), ObituaryDetailActivity.class);
                        intent.putExtra("obituaryId", obituaryId);
                        intent.putExtra("self", msg.isSelf());
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // "401" opens with type true and check false, the VERIFY_OBITUARY value
                        // opens with type false and check true, and any other data value starts
                        // nothing.
                        switch (new String(customElem.getData())) {
                            case "401":
                                intent.putExtra("type", true);
                                intent.putExtra("check", false);
                                Vo.getAppContext().startActivity(intent);
                                break;
                            case MessageInfoUtil.VERIFY_OBITUARY:
                                intent.putExtra("type", false);
                                intent.putExtra("check", true);
                                Vo.getAppContext().startActivity(intent);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the root with the time text at index 0 and the given view at index 1; requires
     * rootView to be a RelativeLayout.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null) {
            ((RelativeLayout) rootView).addView(view, 1);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        // A null view leaves the current content in place.
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }
}
