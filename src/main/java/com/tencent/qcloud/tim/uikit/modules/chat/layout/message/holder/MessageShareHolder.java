/*
 * Renders a shared-content chat bubble from a custom IM element and sends taps to a detail page.
 * layoutVariableViews reads the numeric kind from the element's data bytes and the id, title,
 * content and image url from its JSON ext. It fills the views and picks the thumbnail treatment by
 * kind, then installs a click listener that navigates through ARouter using the same kind. The
 * parsed id is kept in a field that the listener reads at tap time, not at bind time.
 * addMessageItemView and addMessageContentView rebuild the row and the bubble body when custom
 * views are supplied.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnero.commonality.Vo;
import com.elnero.commonality.glide.GlideUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageShareHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    private TextView titleText;
    private TextView contentText;
    private ImageView icon;
    private ImageView play;
    private String TAG = MessageCustomHolder.class.getName();

    /**
     * Id parsed on the latest bind. It keeps its previous value when parsing fails, and the click
     * listener reads it when tapped, so it carries the id of the message most recently bound to
     * this holder.
     */
    private int mId = 0;

    public MessageShareHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share;
    }

    @Override
    public void initVariableViews() {
        titleText = rootView.findViewById(R.id.message_adapter_content_share_title);
        contentText = rootView.findViewById(R.id.message_adapter_content_share_content);
        icon = rootView.findViewById(R.id.message_adapter_content_share_icon);
        play = rootView.findViewById(R.id.message_adapter_content_share_play);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {


        // Only the first element is read, and it is cast without a type check, so the message must
        // carry a TIMCustomElem at index 0.
        TIMCustomElem elem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        // The data bytes carry the kind as decimal text, e.g. "352" becomes 352; non-numeric text
        // makes parseInt throw NumberFormatException out of this method.
        final int type = Integer.parseInt(new String(elem.getData()));
        // Clears the default bubble background so the share layout draws its own card.
        msgContentFrame.setBackground(null);

        String url = null;
        try {
            JSONObject jsonObject = new JSONObject(new String(elem.getExt()));
            mId = jsonObject.getInt("id");
            titleText.setText("" + jsonObject.getString("title"));
            // An empty content or the literal text "null" falls back to a fixed "view details"
            // label.
            if (TextUtils.isEmpty(jsonObject.getString("content")) || TextUtils.equals("null", jsonObject.getString("content")))
                contentText.setText("查看详情");
            else
                contentText.setText("" + jsonObject.getString("content"));

            url = jsonObject.getString("url");
            // The Java literal "\\\\" is two backslash characters, so each adjacent pair of
            // backslashes in the url is removed before loading.
            if (!TextUtils.isEmpty(url)) url = url.replace("\\\\", "");
        } catch (JSONException e) {
            // On a JSON error the steps below still run: url stays null if the failure comes
            // before it is read, which hides the icon for articles and photos, and mId keeps its
            // earlier value.
            e.printStackTrace();
        }

        // 304: article, 320: photo, 336: music, 352: video
        icon.setVisibility(View.VISIBLE);
        // Both views are reset first because holders are reused; each case below then changes only
        // what its kind needs.
        play.setVisibility(View.GONE);
        switch (type) {
            case 304:
            case 320:
                // An empty url or the single character "@" counts as no image, so the icon is
                // hidden.
                if (!TextUtils.isEmpty(url) && !TextUtils.equals("@", url)) {
                    icon.setVisibility(View.VISIBLE);
                    // Loads the thumbnail at 50 by 50 through the shared Glide helper.
                    GlideUtils.loaderSize(TUIKitImpl.getAppContext(), url, 50, 50, icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
                break;
            case 336:
                icon.setImageResource(R.drawable.message_adapter_content_music);
                break;
            case 352:
                // For video, the frame option asks Glide for the still at 1,000,000 microseconds,
                // one second in. The listener swaps in the article drawable on failure or shows
                // the play overlay once a frame arrives.
                Glide.with(Vo.getAppContext())
                        .load(url)
                        .apply(new RequestOptions().frame(1000000L))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                icon.setImageResource(R.drawable.message_adapter_content_article);
                                // Returning false in both callbacks lets Glide carry on with its
                                // normal handling of the result.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                play.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(icon);
                break;
        }

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Article and photo pages also get the sender id parsed as an int, so those kinds
                // need a numeric sender id; kinds other than the four do nothing on tap.
                switch (type) {
                    case 304:
                        ARouter.getInstance().build("/app/article/detail")
                                .withInt("id", mId)
                                .withInt("usid", Integer.parseInt(msg.getTIMMessage().getSender()))
                                .navigation();
                        break;
                    case 336:
                        ARouter.getInstance().build("/app/music/detail")
                                .withInt("id", mId)
                                .navigation();
                        break;
                    case 320:
                        ARouter.getInstance().build("/app/photo/detail")
                                .withInt("id", mId)
                                .withInt("usid", Integer.parseInt(msg.getTIMMessage().getSender()))
                                .navigation();
                        break;
                    case 352:
                        ARouter.getInstance().build("/app/video/detail")
                                .withInt("id", mId)
                                .navigation();
                        break;
                }
            }
        });
    }

    /**
     * Empties the row and rebuilds it with the time label at index 0 and the given view, if any,
     * at index 1.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null)
            ((RelativeLayout) rootView).addView(view, 1);
    }

    /**
     * Replaces the bubble body only when a view is given; null leaves the current content in
     * place.
     */
    @Override
    public void addMessageContentView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

    /**
     * Starts the given activity from the application context with an id extra;
     * FLAG_ACTIVITY_NEW_TASK is needed because that context is not an activity.
     */
    private void toDetail(Class c, int id) {
        Intent intent = new Intent(TUIKitImpl.getAppContext(), c);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        TUIKitImpl.getAppContext().startActivity(intent);
    }
}
