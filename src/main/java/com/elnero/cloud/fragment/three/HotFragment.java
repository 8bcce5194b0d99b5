/*
 * Hosts a community feed and sends each item callback to another screen or action. Picture-ad
 * entries open an ad detail screen. For all other entries, the callback type chooses among a
 * detail screen picked by article kind, a share dialog, the author's profile, and a photo viewer.
 * Sharing to an in-app friend spans two calls. The tapped entity is kept in communityEntity, a
 * friend picker runs for a result, and onActivityResult sends the share message to the first
 * friend picked. On resume the feed reloads only when a shared refresh flag is set, and the flag
 * is cleared first.
 */
package com.elnero.cloud.fragment.three;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicImageAdvDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;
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

public class HotFragment extends BaseFragment {

    private String TAG = HotFragment.class.getName();

    /**
     * 布局
     */
    private View view = null;
    /**
     * Feed view found in initView; every item interaction arrives through its click listener.
     */
    private CommunityLayout communityLayout;
    /**
     * Holds the entity between the share choice and the picker result. It is overwritten by each
     * in-app share and never cleared, so it always refers to the latest one.
     */
    private CommunityEntity communityEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.hot_fragment,null);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before refreshing means each time the flag is set causes exactly one
        // refresh. The null check skips the refresh when no layout has been found yet.
        if(Vo.HOT_FRAGMENT_REFRESH){
            Vo.HOT_FRAGMENT_REFRESH = false;
            if(communityLayout != null){
                communityLayout.refresh();
            }
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        communityLayout = (CommunityLayout)view.findViewById(R.id.three_hot_community_layout);
        // Each callback carries the kind of tap (type), the feed entry and its position.
        communityLayout.setOnItemClickListener(new CommunityRecyclerAdapterListener() {
            @Override
            public void onItemClick(int type, CommunityEntity entity, int position) {
                // Ad entries are checked before the tap type, so any tap on an ad ends here.
                // Video-ad entries match the check but open nothing.
                if(entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING || entity.getArticle() == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING){
                    //跳转到广告界面
                    if (entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING) {
                        Intent intent = new Intent(getContext(), DynamicImageAdvDetailsActivity.class);

                        // The whole entity travels as the "bean" extra instead of separate fields.
                        intent.putExtra("bean", entity);
                        startActivity(intent);
                    }
                }else {
                    // Handles four tap types; any other type does nothing.
                    switch (type) {
                        case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK:
                            //跳转到详情页面
                            switch (entity.getArticle()) {
                                case CommunityParameter.COMMUNITY_ESSAY:
                                    Intent intent = new Intent(getContext(), DynamicArticleDetailsActivity.class);
                                    // modelId must be a decimal integer string, because
                                    // Integer.parseInt throws NumberFormatException otherwise.
                                    intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                    // usid is sent here as the raw String, while the photo case
                                    // parses it to an int, so the two receivers get different
                                    // extra types.
                                    intent.putExtra("usid", entity.getUserId());
                                    startActivity(intent);
                                    break;
                                case CommunityParameter.COMMUNITY_PHOTO:
                                    intent = new Intent(getContext(), DynamicPhotoActivity.class);
                                    intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                    intent.putExtra("usid", Integer.parseInt(entity.getUserId()));
                                    startActivity(intent);
                                    break;
                                case CommunityParameter.COMMUNITY_MUSIC:
                                    // Music and video screens receive only the id, with no user
                                    // extra.
                                    intent = new Intent(getContext(), DynamicMusicActivity.class);
                                    intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                    startActivity(intent);
                                    break;
                                case CommunityParameter.COMMUNITY_VIDEO:
                                    intent = new Intent(getContext(), DynamicVideoActivity.class);
                                    intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                    startActivity(intent);
                                    break;

                            }
                            break;

                        case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE:
                            // The dialog reports the chosen channel as a position: 0 is an in-app
                            // friend, 1 to 3 are external platforms, and NO_PERMISSION means
                            // sharing is refused.
                            ShareManager.getInstance().shareDialog(getContext(), new ShareManager.OnShareCompleteListener() {
                                @Override
                                public void onPostDate(int position) {
                                    switch (position) {
                                        case 0:
                                            // Stored before the picker opens so that
                                            // onActivityResult can tell which entry is being
                                            // shared.
                                            communityEntity = entity;
                                            Intent intent = new Intent(getContext(), FriendSelectedActivity.class);
                                            intent.putExtra("type", 1);
                                            intent.putExtra("only", 1);
                                            // The choice returns through onActivityResult under
                                            // FRIEND_SELECTED_REQUEST_CODE.
                                            startActivityForResult(intent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);

                                            break;
                                        case 1:
                                            // This call parses modelId to an int, while the
                                            // moments share in case 2 passes the raw String.
                                            MobShareUtil.getInstance().shareWehatWeb(Integer.parseInt(entity.getModelId()), entity.getArticle(), entity.getTitle(), entity.getContent(), new PlatformActionListener() {
                                                @Override
                                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                    Log.e(TAG, "onComplete: 分享完成");
                                                }

                                                @Override
                                                public void onError(Platform platform, int i, Throwable throwable) {
                                                    // Only logs the failure; the user sees no message,
                                                    // unlike the Weibo case.
                                                    Log.e(TAG, "onError: " + platform.getName() + platform.getId() + i + throwable);
                                                }

                                                @Override
                                                public void onCancel(Platform platform, int i) {
                                                    ToastUtil.toastShortMessage("分享已取消");

                                                }
                                            });

                                            break;
                                        case 2:
                                            MobShareUtil.getInstance().shareWehatMomentsWeb(entity.getModelId(), entity.getArticle(), entity.getTitle(), entity.getContent(), new PlatformActionListener() {
                                                @Override
                                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                    Log.e(TAG, "onComplete: 完成");
                                                }

                                                @Override
                                                public void onError(Platform platform, int i, Throwable throwable) {
                                                    Log.e(TAG, "onError: " + i);
                                                }

                                                @Override
                                                public void onCancel(Platform platform, int i) {
                                                    ToastUtil.toastShortMessage("分享已取消");

                                                }
                                            });
                                            break;
                                        case 3:
                                            // The first image key is used as the share image, or
                                            // an empty string when there are none.
                                            String url = "";
                                            if(entity.getUriKey() != null && entity.getUriKey().size() != 0){
                                                url = entity.getUriKey().get(0);
                                            }
                                            MobShareUtil.getInstance().shareSinaWeibo(entity.getTitle(), entity.getContent(), url, new PlatformActionListener() {
                                                @Override
                                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                    Log.e(TAG, "onComplete: 完成" + i);
                                                }

                                                @Override
                                                public void onError(Platform platform, int i, Throwable throwable) {
                                                    // Any share error shows one generic toast, with no
                                                    // details.
                                                    ToastUtil.toastShortMessage("内部错误");
                                                }

                                                @Override
                                                public void onCancel(Platform platform, int i) {
                                                    ToastUtil.toastShortMessage("分享已取消");

                                                }
                                            });
                                            break;
                                        case ShareManager.NO_PERMISSION:
                                            ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                                            break;
                                    }
                                }
                            });
                            break;
                        case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_HEAD:
                            // Builds a one-to-one ChatInfo for the entry's author, which is what
                            // FriendInformation reads from the "content" extra.
                            ChatInfo chatInfo = new ChatInfo();
                            chatInfo.setId(entity.getUserId());
                            // A non-empty extended user text takes precedence as the display name;
                            // otherwise the name from the user info is used.
                            if(!TextUtils.isEmpty(entity.getUserInfoExtend())){
                                chatInfo.setChatName(entity.getUserInfoExtend());
                            }else{
                                chatInfo.setChatName(entity.getUserInfo().getName());
                            }
                            chatInfo.setType(TIMConversationType.C2C);

                            Intent intent = new Intent(getContext(), FriendInformation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("content",chatInfo);
                            startActivity(intent);
                            break;

                        case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE:

                            // With no images the whole callback returns at once, so the viewer
                            // never opens.
                            if (entity.getUriKey() == null || entity.getUriKey().size() == 0) {
                                return;
                            }
                            intent = new Intent(getContext(), PhotoViewerActivity.class);
                            // The callback's position is passed as the viewer's starting index.
                            intent.putExtra("index", position);
                            // The cast needs the runtime list to implement Serializable, or it
                            // throws ClassCastException.
                            intent.putExtra("list", (Serializable) entity.getUriKey());
                            startActivity(intent);
                            break;
                    }

                }
            }
            @Override
            public void onItemLongClick(int type, CommunityEntity entity, int position) {

            }
        });
    }

    /**
     * 数据回调加载
     *
     * @param requestCode 请求编号
     * @param resultCode  返回编号
     * @param data        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed friend pick for this request code continues; cancellations fall
        // through.
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE) {

            List<FriendSelectedListBean> list = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            // An empty selection ends the share with nothing sent.
            if (list.size() == 0) {
                return;
            }
            // Without an entity stored by the share dialog there is nothing to send.
            if (communityEntity == null) {
                return;
            }
            // Only the first picked friend receives the share, even if more were returned.
            FriendSelectedListBean friendSelected = list.get(0);
            String img = "";
            // Uses the entry's first image key, or an empty string when it has none.
            if(communityEntity.getUriKey() != null && communityEntity.getUriKey().size() != 0){
                img = communityEntity.getUriKey().get(0);
            }
            // modelId is parsed to an int here as well, so the same decimal-string rule applies.
            IMMessageManager.getInstance().buildShareMessage(friendSelected.getUserId(), Integer.parseInt(communityEntity.getModelId()), communityEntity.getArticle(), communityEntity.getTitle(), communityEntity.getContent(), img);

        }
    }
}
