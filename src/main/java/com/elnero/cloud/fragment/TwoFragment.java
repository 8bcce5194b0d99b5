/*
 * Shows friends' posts in a CommunityLayout and turns item callbacks into screens: ad posts open
 * their ad detail page, and other taps open the post detail, author profile, a share dialog or the
 * image viewer. Sharing to a friend takes two steps. share() keeps the post in communityEntity and
 * opens the friend picker, and then onActivityResult sends it as a chat message. The static flag
 * Vo.TWO_FRAGMENT_REFRESH, read in onResume, asks for a reload.
 */
package com.elnero.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicImageAdvDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoAdvDetailsActivity;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.bbs.CommunityLayout;
import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.share.IMMessageManager;
import com.elnero.cloud.share.MobShareUtil;
import com.elnero.commonality.Vo;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.share.widget.ShareManager;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 小区：好友的动态（CommunityLayout 类型 101）
 */
public class TwoFragment extends BaseFragment {

    private View view;
    private CommunityLayout communityLayout;
    /**
     * Set only in share() target 0 and read in onActivityResult; it is never cleared, so it keeps
     * the last post shared this way.
     */
    private CommunityEntity communityEntity;//分享给好友的动态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.two_fragment, container, false);
        communityLayout = view.findViewById(R.id.two_community_layout);
        // Only plain clicks are handled; long clicks do nothing.
        communityLayout.setOnItemClickListener(new CommunityRecyclerAdapterListener() {
            @Override
            public void onItemClick(int function, CommunityEntity entity, int position) {
                onItem(function, entity, position);
            }

            @Override
            public void onItemLongClick(int type, CommunityEntity entity, int position) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Vo.TWO_FRAGMENT_REFRESH) {
            // The flag is cleared before refreshing, so one request causes at most one reload, and
            // none if communityLayout is still null.
            Vo.TWO_FRAGMENT_REFRESH = false;
            if (communityLayout != null) communityLayout.refresh();
        }
    }

    private void onItem(int function, final CommunityEntity entity, int position) {
        Intent intent = null;
        // Ad posts are checked before function, so any tap on an ad, whatever part was hit, opens
        // its ad detail page with the whole entity as the bean extra.
        if (entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING || entity.getArticle() == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING) {
            intent = new Intent(getContext(), entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING ? DynamicImageAdvDetailsActivity.class : DynamicVideoAdvDetailsActivity.class);
            intent.putExtra("bean", entity);
            startActivity(intent);
            return;
        }
        switch (function) {
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK://详情
                Class[] pages = {DynamicArticleDetailsActivity.class, DynamicPhotoActivity.class, DynamicMusicActivity.class, DynamicVideoActivity.class};
                // Articles outside COMMUNITY_ESSAY..COMMUNITY_VIDEO open nothing. pages is indexed
                // by article - 1, so its order must follow the article values: an article of 2
                // opens pages[1], DynamicPhotoActivity.
                if (entity.getArticle() < CommunityParameter.COMMUNITY_ESSAY || entity.getArticle() > CommunityParameter.COMMUNITY_VIDEO) return;
                intent = new Intent(getContext(), pages[entity.getArticle() - 1]);
                // modelId and userId must be numeric strings, or Integer.parseInt throws
                // NumberFormatException.
                intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                // usid is added only for article values up to COMMUNITY_PHOTO, and userType only
                // for essays.
                if (entity.getArticle() <= CommunityParameter.COMMUNITY_PHOTO) intent.putExtra("usid", Integer.parseInt(entity.getUserId()));
                if (entity.getArticle() == CommunityParameter.COMMUNITY_ESSAY) intent.putExtra("userType", entity.getUserType());
                startActivity(intent);
                break;
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_HEAD://作者资料
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(entity.getUserId());
                // userInfoExtend is used when non-empty; otherwise the publisher name from
                // userInfo is used.
                chatInfo.setChatName(!TextUtils.isEmpty(entity.getUserInfoExtend()) ? entity.getUserInfoExtend() : entity.getUserInfo().getName());
                chatInfo.setType(TIMConversationType.C2C);
                intent = new Intent(getContext(), FriendInformation.class);
                intent.putExtra("content", chatInfo);
                startActivity(intent);
                break;
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE://分享
                // The dialog reports the chosen target as an int, which share() maps to a channel.
                ShareManager.getInstance().shareDialog(getContext(), new ShareManager.OnShareCompleteListener() {
                    @Override
                    public void onPostDate(int i) {
                        share(i, entity);
                    }
                });
                break;
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE://看大图
                // Posts without images ignore the tap; the callback's position is passed to the
                // viewer as the start index.
                if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                    intent = new Intent(getContext(), PhotoViewerActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) entity.getUriKey());
                    startActivity(intent);
                }
                break;
        }
    }

    private void share(int target, CommunityEntity entity) {
        // Targets 0 to 3 and NO_PERMISSION are handled, and any other value does nothing. Target 1
        // passes modelId as an int, target 2 passes the raw string.
        switch (target) {
            case 0:
                communityEntity = entity;
                Intent intent = new Intent(getContext(), FriendSelectedActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("only", 1);
                // The picked friends come back in onActivityResult, which relies on
                // communityEntity being set just above.
                startActivityForResult(intent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                break;
            case 1:
                MobShareUtil.getInstance().shareWehatWeb(Integer.parseInt(entity.getModelId()), entity.getArticle(), entity.getTitle(), entity.getContent(), shareListener);
                break;
            case 2:
                MobShareUtil.getInstance().shareWehatMomentsWeb(entity.getModelId(), entity.getArticle(), entity.getTitle(), entity.getContent(), shareListener);
                break;
            case 3:
                MobShareUtil.getInstance().shareSinaWeibo(entity.getTitle(), entity.getContent(), firstImage(entity), shareListener);
                break;
            case ShareManager.NO_PERMISSION:
                ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                break;
        }
    }

    private String firstImage(CommunityEntity entity) {
        // Returns an empty string instead of null when the post has no images.
        return entity.getUriKey() != null && entity.getUriKey().size() != 0 ? entity.getUriKey().get(0) : "";
    }

    /**
     * Completion is silent; only errors and cancellations produce a toast.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtil.toastShortMessage("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.toastShortMessage("分享已取消");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so a cancelled picker or a result with no stored post is
        // ignored.
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE && communityEntity != null) {
            List<FriendSelectedListBean> list = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            if (list == null || list.size() == 0) return;
            // Only the first selected friend receives the message, even if several were returned.
            IMMessageManager.getInstance().buildShareMessage(list.get(0).getUserId(), Integer.parseInt(communityEntity.getModelId()),
                    communityEntity.getArticle(), communityEntity.getTitle(), communityEntity.getContent(), firstImage(communityEntity));
        }
    }
}
