/*
 * Shows a community feed and turns each tap on a feed item into navigation or sharing. Adverts
 * always open an advert detail page, whichever part was tapped; other items are routed by the
 * tapped part to a detail page, photo viewer, author profile or share dialog. Sharing to a friend
 * spans two steps: the share callback stores the item in communityEntity and opens a friend
 * picker, and onActivityResult later builds the message from that stored item. onResume refreshes
 * the feed once each time the static flag Vo.RECOMMEND_FRAGMENT_REFRESH is found true, clearing it
 * first.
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

/**
 * 推荐界面
 **/
public class RecommendFragment extends BaseFragment {
    /**
     * Log tag for the share callbacks, holding the fully qualified class name.
     */
    private String TAG = RecommendFragment.class.getName();
    /**
     * Root view from onCreateView; initView looks up the feed layout through it, so it must be set
     * before initView runs.
     */
    private View view = null;
    private CommunityLayout communityLayout;
    /**
     * Item waiting to be sent to a friend, set when that share option is chosen and read in
     * onActivityResult. It is never cleared, so it always holds the last item chosen for a friend
     * share.
     */
    private CommunityEntity communityEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the returned view is attached by the fragment machinery, not
        // here.
        view = inflater.inflate(R.layout.recom_fragment, null);
        // Must follow inflation, because initView finds the community layout inside view.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed: it is cleared before refreshing, so one raise of the flag gives
        // one refresh here, and later resumes do nothing until it is set true again.
        if (Vo.RECOMMEND_FRAGMENT_REFRESH) {
            Vo.RECOMMEND_FRAGMENT_REFRESH = false;
            // Guards against a resume before initView has found the layout.
            if (communityLayout != null)
                communityLayout.refresh();
        }
    }

    private void initView() {
        communityLayout = view.findViewById(R.id.three_recommend_community_layout);
        // function tells which part of the item was tapped; position is used only in the image
        // case, as the index of the tapped picture.
        communityLayout.setOnItemClickListener(new CommunityRecyclerAdapterListener() {
            @Override
            public void onItemClick(int function, CommunityEntity entity, int position) {
                // Articles 5 and 6 are image and video adverts
                if (entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING || entity.getArticle() == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING) {
                    // Both advert pages receive the whole entity under the "bean" extra, not
                    // separate ids.
                    if (entity.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING) {
                        Intent intent = new Intent(getContext(), DynamicImageAdvDetailsActivity.class);
                        intent.putExtra("bean", entity);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), DynamicVideoAdvDetailsActivity.class);
                        intent.putExtra("bean", entity);
                        startActivity(intent);
                    }
                    // Returning here means adverts never reach the function switch, so a share,
                    // image or avatar tap on an advert also opens its detail page.
                    return;
                }
                switch (function) {
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK:
                        // Open the detail page matching the article type
                        switch (entity.getArticle()) {
                            case CommunityParameter.COMMUNITY_ESSAY:
                                Intent intent = new Intent(getContext(), DynamicArticleDetailsActivity.class);
                                // Ids arrive as strings and are parsed here; a null or non-numeric
                                // model or user id throws NumberFormatException and the page is
                                // not opened.
                                intent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                intent.putExtra("usid", Integer.parseInt(entity.getUserId()));
                                // Only articles pass userType; photos pass id and usid, music and
                                // video pass only id, and any other article type falls through the
                                // switch and does nothing.
                                intent.putExtra("userType", entity.getUserType());
                                startActivity(intent);
                                break;
                            case CommunityParameter.COMMUNITY_PHOTO:
                                Intent intent1 = new Intent(getContext(), DynamicPhotoActivity.class);
                                intent1.putExtra("id", Integer.parseInt(entity.getModelId()));
                                intent1.putExtra("usid", Integer.parseInt(entity.getUserId()));
                                startActivity(intent1);
                                break;
                            case CommunityParameter.COMMUNITY_MUSIC:
                                Intent intent2 = new Intent(getContext(), DynamicMusicActivity.class);
                                intent2.putExtra("id", Integer.parseInt(entity.getModelId()));
                                startActivity(intent2);
                                break;
                            case CommunityParameter.COMMUNITY_VIDEO:
                                Intent intent3 = new Intent(getContext(), DynamicVideoActivity.class);
                                intent3.putExtra("id", Integer.parseInt(entity.getModelId()));
                                startActivity(intent3);
                                break;
                        }
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE:
                        // Share dialog
                        ShareManager.getInstance().shareDialog(getContext(), new ShareManager.OnShareCompleteListener() {
                            @Override
                            public void onPostDate(int i) {
                                // i is the option picked in the dialog: 0 sends to a friend inside
                                // the app, 1 to 3 go through MobShareUtil, and NO_PERMISSION shows
                                // a toast; any other value is ignored.
                                switch (i) {
                                    case 0:
                                        // Kept in the field because the picked friend only arrives
                                        // later in onActivityResult, where this callback's entity
                                        // is no longer in reach.
                                        communityEntity = entity;
                                        Intent intent1 = new Intent(getContext(), FriendSelectedActivity.class);
                                        intent1.putExtra("type", 1);
                                        intent1.putExtra("only", 1);
                                        // The request code must stay equal to the one checked in
                                        // onActivityResult, or the picked friend is ignored.
                                        startActivityForResult(intent1, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                                        break;
                                    case 1:
                                        // This call takes the model id parsed to an int, while the
                                        // call in case 2 takes the raw string.
                                        MobShareUtil.getInstance().shareWehatWeb(Integer.parseInt(entity.getModelId()), entity.getArticle(), entity.getTitle(), entity.getContent(), new PlatformActionListener() {
                                            @Override
                                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                // The share callbacks only log or show a toast; none
                                                // of them changes the feed or the stored entity.
                                                Log.e(TAG, "onComplete: 分享完成");
                                            }

                                            @Override
                                            public void onError(Platform platform, int i, Throwable throwable) {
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
                                        // Defaults to an empty string, so shareSinaWeibo gets no
                                        // image when the item has none; otherwise only the first
                                        // image is passed.
                                        String imageUri = "";
                                        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                                            imageUri = entity.getUriKey().get(0);
                                        }

                                        MobShareUtil.getInstance().shareSinaWeibo(entity.getTitle(), entity.getContent(), imageUri, new PlatformActionListener() {
                                            @Override
                                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                Log.e(TAG, "onComplete: 完成" + i);
                                            }

                                            @Override
                                            public void onError(Platform platform, int i, Throwable throwable) {
                                                ToastUtil.toastShortMessage("内部错误");
                                            }

                                            @Override
                                            public void onCancel(Platform platform, int i) {
                                                ToastUtil.toastShortMessage("分享已取消");
                                            }
                                        });
                                        break;
                                    // Shown when the dialog reports NO_PERMISSION instead of a
                                    // chosen option.
                                    case ShareManager.NO_PERMISSION:
                                        ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                                        break;
                                }
                            }
                        });
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE:
                        // Open the photo viewer at the clicked image
                        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                            Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
                            intent.putExtra("index", position);
                            intent.putExtra("list", (Serializable) entity.getUriKey());
                            startActivity(intent);
                        }
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_HEAD:
                        // Open the author's profile
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setId(entity.getUserId());
                        // TextUtils.isEmpty treats both null and "" as empty, so the extended name
                        // is used when it has text, otherwise the name from getUserInfo, which
                        // must then be non-null.
                        if (!TextUtils.isEmpty(entity.getUserInfoExtend())) {
                            chatInfo.setChatName(entity.getUserInfoExtend());
                        } else {
                            chatInfo.setChatName(entity.getUserInfo().getName());
                        }
                        // Marks the profile as a one-to-one conversation partner, not a group.
                        chatInfo.setType(TIMConversationType.C2C);
                        Intent intent = new Intent(getContext(), FriendInformation.class);
                        // Starts the profile page as a new task, the same as the other launches
                        // apart from this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("content", chatInfo);
                        startActivity(intent);
                        break;
                }
            }

            // Long presses are accepted but do nothing.
            @Override
            public void onItemLongClick(int function, CommunityEntity entity, int position) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the base class first, for requests this fragment does not handle itself.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE) {
            // Only result code FRIEND_SELECTED_RESULT_CODE counts as a confirmed pick. data is then
            // assumed non-null and to carry a non-null "list" extra.
            if (resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE) {
                // The picker returns a serializable list of selected friends under "list"; the
                // cast is unchecked.
                List<FriendSelectedListBean> listBeans = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
                // Only the first friend is used, matching the "only" extra sent to the picker;
                // nothing is sent if the list is empty or no item was stored.
                if (listBeans.size() != 0 && communityEntity != null) {
                    FriendSelectedListBean entity = listBeans.get(0);
                    // Same first-image rule as the Weibo share: empty string when the item has no
                    // images.
                    String imageUri = "";
                    if (communityEntity.getUriKey() != null && communityEntity.getUriKey().size() != 0) {
                        imageUri = communityEntity.getUriKey().get(0);
                    }
                    // Sends the stored item to the chosen friend's user id; the model id is parsed
                    // again here and throws if it is not numeric.
                    IMMessageManager.getInstance().buildShareMessage(entity.getUserId(), Integer.parseInt(communityEntity.getModelId()), communityEntity.getArticle(), communityEntity.getTitle(), communityEntity.getContent(), imageUri);
                }
            }
        }
    }
}
