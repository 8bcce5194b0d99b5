/*
 * Header row for a community post, showing the author's avatar, display name, posting time and a
 * follow button. setDataSource fills all of these and decides whether the follow button shows and
 * in which state. setCommunityType and setCommunityCare can only hide the button, and
 * setCareBackgroundOnClick passes its clicks to the caller. setDataSource can make the button
 * visible again, so the hiding methods only hold when they are called after it.
 */
package com.elnero.cloud.bbs.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.CircleImageView;

public class CommunityTopLayout extends LinearLayout {
    private CircleImageView circleImageView;
    private TextView nickText;
    private TextView dateText;
    private LinearLayout careBackground;
    private TextView careText;
    private ImageView careImage;


    public CommunityTopLayout(Context context) {
        super(context);
        initView();
    }

    public CommunityTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_top_layout, this);
        circleImageView = (CircleImageView) findViewById(R.id.community_top_layout_ci);
        nickText = (TextView) findViewById(R.id.community_top_layout_nick);
        dateText = (TextView) findViewById(R.id.community_top_layout_data);
        careImage = (ImageView) findViewById(R.id.community_top_layout_care_iv);
        careText = (TextView) findViewById(R.id.community_top_layout_care_tv);
        careBackground = (LinearLayout) findViewById(R.id.community_top_layout_care);
    }

    public void setCommunityType(int type) {
        // Friend-circle and both search types hide the follow button; any other type leaves its
        // visibility unchanged.
        if (type == CommunityParameter.COMMUNITY_FRIEND_CIRCLE || type == CommunityParameter.COMMUNITY_SEARCH_HOT || type == CommunityParameter.COMMUNITY_SEARCH_RECOMMEND) {
            careBackground.setVisibility(GONE);
        }
    }

    public void setCommunityCare() {
        careBackground.setVisibility(GONE);
    }

    public void setDataSource(int type, CommunityEntity communityEntity) {
        // Without user info nothing is updated, so the row keeps whatever it showed before.
        if (communityEntity.getUserInfo() == null) {
            return;
        }
        // An empty thumbnail URL shows the default avatar directly. Otherwise Glide loads it as a
        // bitmap, with the default image as placeholder and error image and no fade animation.
        if (!TextUtils.isEmpty(communityEntity.getUserInfo().getThumbHeadImg())) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(communityEntity.getUserInfo().getThumbHeadImg())
                    .error(R.drawable.default_profile)
                    .placeholder(R.drawable.default_profile)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(circleImageView);
        } else {
            circleImageView.setImageResource(R.drawable.default_profile);
        }

        dateText.setText(DateUtil.getTime(communityEntity.getCreated_at()));

        // A blank extended name, or one stored as the literal text null, falls back to the name in
        // the user info.
        if (TextUtils.isEmpty(communityEntity.getUserInfoExtend()) || TextUtils.equals("null", communityEntity.getUserInfoExtend())) {
            nickText.setText(communityEntity.getUserInfo().getName());
        } else {
            nickText.setText("" + communityEntity.getUserInfoExtend());
        }

        // The follow button shows only on someone else's post outside the friend circle; the
        // current member's id is turned into a string to compare with the entity's user id.
        if (!TextUtils.equals(communityEntity.getUserId(), "" + MemberProfileUtil.getInstance().getUsid()) && type != CommunityParameter.COMMUNITY_FRIEND_CIRCLE) {
            careBackground.setVisibility(VISIBLE);
            // Already following: hide the icon and use the followed label with the blue text and
            // background; otherwise show the icon with the follow label in red.
            if (communityEntity.isCare()) {
                careImage.setVisibility(GONE);
                careText.setText("已关注");
                careText.setTextColor(getContext().getResources().getColor(R.color.community_top_layout_care_blue));
                careBackground.setBackground(getContext().getResources().getDrawable(R.drawable.community_care_background_blue));
            } else {
                careImage.setVisibility(VISIBLE);
                careText.setText("关注");
                careText.setTextColor(getContext().getResources().getColor(R.color.community_top_layout_care_red));
                careBackground.setBackground(getContext().getResources().getDrawable(R.drawable.community_care_background));
            }
        } else {
            careBackground.setVisibility(GONE);
        }
    }

    public void setCareBackgroundOnClick(View.OnClickListener onClickListener) {
        careBackground.setOnClickListener(onClickListener);
    }
}
