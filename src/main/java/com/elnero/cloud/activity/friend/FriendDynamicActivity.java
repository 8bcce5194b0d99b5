/*
 * Shows one friend's community posts as a paged list and sends taps on each post to detail, image,
 * share or profile screens. onCreate builds the views and listeners in initView, then reads the
 * friend id from the "usid" extra and calls loadSearch for the first page only when that id is
 * non-empty. Each response is filtered, appended to entityList and handed to the adapter. mPager
 * advances while the server's total count is greater than the pages already fetched, and later
 * pages come only from the pull-up load-more gesture through onLoadMore. Sharing to an in-app
 * friend takes two steps: the tapped post is kept in communityEntity and a friend picker is
 * started for result, then onActivityResult turns the pick into an IM share message.
 */
package com.elnero.cloud.activity.friend;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.adapter.CommunityRecyclerAdapter;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.bbs.view.CommunityNullLayout;
import com.elnero.cloud.share.IMMessageManager;
import com.elnero.cloud.share.MobShareUtil;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.share.widget.ShareManager;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看好友动态
 */
public class FriendDynamicActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {
    private String TAG = FriendDynamicActivity.class.getName();
    private LinearLayout close;
    private SmartRefreshLayout smartRefreshLayout;
    private CommunityNullLayout communityLayout;
    private RecyclerView recyclerView;
    private CommunityRecyclerAdapter adapter;
    //数据源
    private List<CommunityEntity> entityList = new ArrayList<>();
    //请求的索引
    private int mPager = 1;
    /**
     * Friend id from the launching intent's "usid" extra, sent as friendUserId on every page
     * request.
     */
    private String usid;
    /**
     * Post picked for in-app friend sharing. It is set in the share dialog's case 0 and read in
     * onActivityResult when the friend picker returns, so it must stay set across that round trip.
     */
    private CommunityEntity communityEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定界面
        setContentView(R.layout.friend_dynamic);
        //初始化界面
        initView();
        //获取好友id
        usid = getIntent().getStringExtra("usid");
        //判断是否为空
        if (TextUtils.isEmpty(usid)) {
            // With no friend id nothing is requested, so the list stays empty and load-more stays
            // disabled, because only a first page with data enables it.
            return;
        }
        //发起数据请求
        loadSearch();
    }

    /**
     * 初始化界面的方法
     */
    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_friend_dynamic);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.friend_dynamic_smart);
        recyclerView = (RecyclerView) findViewById(R.id.friend_dynamic_item);
        communityLayout = (CommunityNullLayout) findViewById(R.id.friend_dynamic_null);

        smartRefreshLayout.setHeaderHeight(50);
        smartRefreshLayout.setFooterHeight(50);

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        smartRefreshLayout.setOnLoadMoreListener(this);

        // Refresh, auto load-more and load-more all start off. loadSearch turns load-more on only
        // after the first page arrives with data, so the pull-up footer cannot fire before the
        // first request has filled the list.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);

        adapter = new CommunityRecyclerAdapter(this);
        adapter.setCommunityType(CommunityParameter.COMMUNITY_FRIEND_CIRCLE);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10-pixel gap under every item; outRect values are in pixels, not dp.
                outRect.bottom = 10;
            }
        });

        // All per-post taps arrive here: function says which part of the item was tapped and
        // entity is the post under it.
        adapter.setAdapterListener(new CommunityRecyclerAdapterListener() {
            @Override
            public void onItemClick(int function, CommunityEntity entity, int position) {
                switch (function) {
                    //跳转到帖子详情界面
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK:
                        // Picks the detail screen by the post's article type, and any type not
                        // listed does nothing on tap. Every branch parses getModelId with
                        // Integer.parseInt, so a non-numeric id throws NumberFormatException.
                        switch (entity.getArticle()) {
                            case CommunityParameter.COMMUNITY_ESSAY:
                                //跳转到文章详情
                                Intent articleIntent = new Intent(FriendDynamicActivity.this, DynamicArticleDetailsActivity.class);
                                //文章ID
                                articleIntent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                articleIntent.putExtra("usid", entity.getUserId());
                                startActivity(articleIntent);
                                break;
                            case CommunityParameter.COMMUNITY_PHOTO:
                                //跳转到相册
                                Intent albumIntent = new Intent(FriendDynamicActivity.this, DynamicPhotoActivity.class);
                                albumIntent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                // The photo screen receives usid as an int, while the article
                                // screen receives the raw string, so each receiver must read it
                                // with the matching getter.
                                albumIntent.putExtra("usid", Integer.parseInt(entity.getUserId()));
                                startActivity(albumIntent);
                                break;
                            case CommunityParameter.COMMUNITY_MUSIC:
                                //跳转到音乐页面
                                Intent musicIntent = new Intent(FriendDynamicActivity.this, DynamicMusicActivity.class);
                                musicIntent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                startActivity(musicIntent);
                                break;
                            case CommunityParameter.COMMUNITY_VIDEO:
                                //跳转到视频页面
                                Intent blessingIntent = new Intent(FriendDynamicActivity.this, DynamicVideoActivity.class);
                                blessingIntent.putExtra("id", Integer.parseInt(entity.getModelId()));
                                startActivity(blessingIntent);
                                break;
                        }
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE:
                        // Posts without images have nothing to enlarge, so the tap is ignored.
                        if (entity.getUriKey() == null || entity.getUriKey().size() == 0) {
                            return;
                        }
                        //查看大图
                        Intent intent = new Intent(FriendDynamicActivity.this, PhotoViewerActivity.class);
                        // The viewer opens at the adapter-supplied position, and the post's whole
                        // image list is passed as a Serializable.
                        intent.putExtra("index", position);
                        intent.putExtra("list", (Serializable) entity.getUriKey());
                        startActivity(intent);
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE:
                        //分享
                        ShareManager.getInstance().shareDialog(FriendDynamicActivity.this, new ShareManager.OnShareCompleteListener() {
                            @Override
                            public void onPostDate(int clickType) {
                                switch (clickType) {
                                    case 1:
                                        //分享到微信
                                        MobShareUtil.getInstance().shareWehatWeb(Integer.parseInt(entity.getModelId()), entity.getArticle(), entity.getTitle(),
                                                entity.getContent(), new PlatformActionListener() {
                                                    @Override
                                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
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
                                        //分享到微信朋友圈
                                        MobShareUtil.getInstance().shareWehatMomentsWeb(entity.getModelId(), entity.getArticle(), entity.getTitle(),
                                                entity.getContent(), new PlatformActionListener() {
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
                                        //分享到微博
                                        String uri = "";
                                        // The first image, if there is one, becomes the shared
                                        // picture; otherwise an empty string is passed.
                                        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                                            uri = entity.getUriKey().get(0);
                                        }
                                        MobShareUtil.getInstance().shareSinaWeibo(entity.getTitle(), entity.getContent(), uri, new PlatformActionListener() {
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
                                    //分享到传联好友
                                    case 0:
                                        // Kept in the field because the chosen friend only comes
                                        // back later through onActivityResult, after this callback
                                        // has returned.
                                        communityEntity = entity;
                                        Intent sharInttent = new Intent(FriendDynamicActivity.this, FriendSelectedActivity.class);
                                        sharInttent.putExtra("type", 1);
                                        sharInttent.putExtra("only", 1);
                                        // onActivityResult matches FRIEND_SELECTED_REQUEST_CODE to
                                        // recognise this picker's reply.
                                        startActivityForResult(sharInttent, FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE);
                                        break;
                                    case ShareManager.NO_PERMISSION:
                                        ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                                        break;

                                }
                            }
                        });
                        break;
                    case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_HEAD:
                        //点击了头像
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setId(entity.getUserId());
                        // The extended user info, when non-empty, is used as the chat name in
                        // place of the profile name.
                        if (!TextUtils.isEmpty(entity.getUserInfoExtend())) {
                            chatInfo.setChatName(entity.getUserInfoExtend());
                        } else {
                            chatInfo.setChatName(entity.getUserInfo().getName());
                        }
                        chatInfo.setType(TIMConversationType.C2C);
                        Intent intent1 = new Intent(FriendDynamicActivity.this, FriendInformation.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("content", chatInfo);
                        startActivity(intent1);
                        break;
                }
            }

            @Override
            public void onItemLongClick(int function, CommunityEntity entity, int position) {

            }
        });
        //设置关闭按钮的监听
        close.setOnClickListener(this);
    }

    /**
     * 加载数据的方法
     */
    public void loadSearch() {
        // Each call fetches one page of up to 10 posts for usid. mPager only advances inside the
        // response callback, so a second call made before the first returns would ask for the same
        // page again.
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/community/friends";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        // start carries the page number, not an item offset: 1 for the first page, 2 for the next,
        // and so on.
        param.param.add("start", mPager);
        param.param.add("count", 10);
        //传递id
        param.param.add("friendUserId", usid);
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String jsonData) {
                // An empty body counts as a failed load so the footer stops spinning.
                if (TextUtils.isEmpty(jsonData)) {
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(jsonData);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject result = object.getJSONObject("result");
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 1) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    Gson gson = new Gson();
                                    CommunityEntity entity = gson.fromJson(jo.toString(), CommunityEntity.class);
                                    // Keeps only posts whose isShow is 1 and whose type is neither
                                    // picture nor video advertising. Rejected entries are dropped
                                    // without notice, so a page can add fewer than 10 items.
                                    if (entity != null && entity.getIsShow() == 1 && (entity.getArticle() != CommunityParameter.COMMUNITY_PICTURE_ADVERTISING && entity.getArticle() != CommunityParameter.COMMUNITY_VIDEO_ADVERTISING)) {
                                        entityList.add(entity);
                                    }
                                }
                                // The adapter gets the full accumulated list, not just this page,
                                // because entityList keeps growing across calls.
                                adapter.setDataSource(entityList);
                                // On the first page the empty-state layout is swapped for the list
                                // and load-more is switched on. Later pages only close the running
                                // load-more as successful.
                                if (mPager == 1) {
                                    communityLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    smartRefreshLayout.setEnableLoadMore(true);
                                } else {
                                    smartRefreshLayout.finishLoadMore(true);
                                }
                            } else {
                                // An empty data array on the first page leaves load-more disabled
                                // and keeps the list views as the layout set them.
                                smartRefreshLayout.finishLoadMore(false);
                            }
                        } else {
                            smartRefreshLayout.finishLoadMore(false);
                        }
                        // Runs whenever code is 200, even if statusCode was not 1 or the page was
                        // empty. Example with a count of 25: after page 1, 25 > 10 so mPager
                        // becomes 2; after page 2, 25 > 20 so it becomes 3; after page 3, 25 > 30
                        // fails and the footer switches to no-more-data.
                        if (result.getInt("count") > mPager * 10) {
                            mPager += 1;
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing field, including a missing count, still closes
                    // the footer as failed.
                    smartRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                smartRefreshLayout.finishLoadMore(false);
            }
        };
        connect.execute(param);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_friend_dynamic) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the friend picker's success result. Any other result leaves communityEntity
        // set but unused.
        if (requestCode == FriendSelectedActivity.FRIEND_SELECTED_REQUEST_CODE && resultCode == FriendSelectedActivity.FRIEND_SELECTED_RESULT_CODE) {
            List<FriendSelectedListBean> list = (List<FriendSelectedListBean>) data.getSerializableExtra("list");
            // An empty selection sends nothing.
            if (list.size() == 0) {
                return;
            }

            if (communityEntity == null) {
                return;
            }

            // Only the first selected friend receives the share, even if more are returned. The
            // post's first image, or an empty string, is sent along with its id, type, title and
            // content.
            FriendSelectedListBean bean = list.get(0);
            String uri = "";
            if (communityEntity.getUriKey() != null && communityEntity.getUriKey().size() != 0) {
                uri = communityEntity.getUriKey().get(0);
            }
            //调用IM消息管理器对内容进行分享
            IMMessageManager.getInstance().buildShareMessage(bean.getUserId(), Integer.parseInt(communityEntity.getModelId()), communityEntity.getArticle()
                    , communityEntity.getTitle(), communityEntity.getContent(), uri);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Triggered by the pull-up footer once loadSearch has enabled load-more; by then mPager
        // already points at the next page.
        loadSearch();
    }
}
