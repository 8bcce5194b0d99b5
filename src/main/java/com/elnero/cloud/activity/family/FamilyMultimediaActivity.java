/*
 * Shows one family member's articles, photo albums, audio or video, chosen by an integer type from
 * the launching intent, and lets the user attach one of their own items to that member. Two modes
 * share the list, the adapter and the page counter: the node view filled by loadNodeMultimedia,
 * and an add mode filled by loadMultimedia, where the user's own items appear as single-select
 * rows. The right title-bar text toggles into add mode and, once there, sends the chosen item
 * through addMultimedia; a successful add resets the page to 1 and reloads the node view. A back
 * press leaves add mode the same way. Paging runs through the refresh layout's load-more callback,
 * which calls whichever loader matches the current mode.
 */
package com.elnero.cloud.activity.family;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.adapter.FamilyMultimediaAdapter;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the load-more listener in initView; load more starts disabled and is
 * switched on only after a page whose count exceeds 10.
 */
public class FamilyMultimediaActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Intent extra names read in onCreate: the type code, the family member's user id, and a flag
     * that makes the screen read-only.
     */
    public static final String FAMILY_MULTIMEDIA_KEY = "multimedia_key";
    public static final String FAMILY_MULTIMEDIA_USER_KEY = "multimedia_user";
    public static final String FAMILY_MULTIMEDIA_SHOW = "multimedia_show";

    /**
     * Type codes sent to the server as modelType, copied onto each entity as model and view type,
     * and used by checkText and loadMultimedia to pick the empty-state art and the endpoint;
     * loadMultimedia treats any code other than 1 to 3 as video.
     */
    public static final int FAMILY_MULTIMEDIA_ESSAY_CODE = 1;
    public static final int FAMILY_MULTIMEDIA_PHOTO_CODE = 2;
    public static final int FAMILY_MULTIMEDIA_MUSIC_CODE = 3;
    public static final int FAMILY_MULTIMEDIA_VIDEO_CODE = 4;

    private StatusBarLayout barLayout;
    private ImageView nullImageView;
    private TextView nullTextView;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout nullBackground;
    private FamilyMultimediaAdapter adapter;
    /**
     * One of the four codes above, defaulting to 1 when the extra is absent.
     */
    private int multimediaType;
    private String userId;
    /**
     * When true, the right text stays hidden and onCreate loads with loadMultimedia in its non-add
     * form instead of the node endpoint.
     */
    private boolean isShow;
    /**
     * Set after a successful add or a back press from add mode so the next loadNodeMultimedia
     * clears old rows; it is reset only when there were rows to clear.
     */
    private boolean change = false;
    /**
     * True while the list holds the user's own items for selection; decides which loader, request
     * type, view type and sort rule apply.
     */
    private boolean isAdd = false;
    /**
     * Next page number sent as start; reset to 1 on every mode switch and incremented only after a
     * page whose count exceeds 10, so pager == 1 inside the callbacks marks the first page, where
     * the empty view is decided.
     */
    private int pager = 1;

    /**
     * Rows shown by the adapter; both loaders append to it and re-sort it in place, and every
     * change here is followed by notifyDataSetChanged.
     */
    private List<FamilyMultimediaEntity> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_multimedia_activity);

        // Views must exist before checkText and the loaders run, since both touch them.
        initView();

//        函数功能为获得发送过来值，点击进入每个项目都会传入一个值来确定每个项目的标志，其中1.2.3.4各为文章，相册，音频和视频
        multimediaType = getIntent().getIntExtra(FAMILY_MULTIMEDIA_KEY, FAMILY_MULTIMEDIA_ESSAY_CODE);
//        获得家人的用户id
        userId = getIntent().getStringExtra(FAMILY_MULTIMEDIA_USER_KEY);
//        记录是否属于回忆录中的隐藏内容，如果为真，则是回忆录中的内容
        isShow = getIntent().getBooleanExtra(FAMILY_MULTIMEDIA_SHOW, false);

        // Runs after the type is known; isAdd is still false here, so the per-type empty text is
        // used.
        checkText();

        // Read-only view: the right text that enters add mode is hidden, and loadMultimedia with
        // isAdd false requests type 4 for userId.
        if (isShow) {
            barLayout.setRightGroupTvHind(View.GONE);
            loadMultimedia();
        } else {
//            决定右方是否显示，即添加的按钮
            if (FamilyActivity.IS_FATHER_FAMILY != 1)
                barLayout.setRightGroupTvHind(View.VISIBLE);
            // Default path: items already attached to this member's node.
            loadNodeMultimedia();
        }

        // 设置选项按钮的点击事件
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int type) {
                // The right text acts as a toggle: outside add mode it enters it, inside add mode
                // it saves the selection.
                if (type == StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_RIGHT_TEXT) {
//                    如果是添加状态，则保存选中项

                    if (isAdd) {
//                        理论上不存在这种情况,如果出现该现象，直接返回即可
                        if (list.size() == 0 || TextUtils.isEmpty(userId))
                            return;
//                        判断是否一项都未选
                        boolean flag = true;
                        // Scans for any selected row; flag stays true only when nothing is
                        // selected.
                        for (FamilyMultimediaEntity object : list) {
                            if (object.isFlag()) {
                                flag = false;
                                break;
                            }
                        }
//                        如果是，弹出提示
                        if (flag) {
                            ToastUtil.shortToast("至少选择一项");
                            return;
                        }
//                        否则进行添加
                        String modelId = "";
//                        循环拿到被选中内容的id
                        for (int i = 0; i < list.size(); i++) {
                            // Takes the first selected row; the item click handler keeps at most
                            // one row selected, so this is the selection.
                            if (list.get(i).isFlag()) {
                                modelId = list.get(i).getModelId();
                                break;
                            }
                        }
//                        也存在不拿到存在问题的地方，则直接进行提示，并且返回
                        if (TextUtils.isEmpty(modelId)) {
                            ToastUtil.shortToast("请重新选择！");
                            return;
                        }
//                        传入服务器添加数据
                        addMultimedia(modelId);
                    } else {
//                        进入添加状态
                        pager = 1;
                        // Entering add mode starts from page 1 with an emptied list so the user's
                        // own items do not mix with node items.
                        isAdd = true;
                        barLayout.setRightText("保存");
                        if (list.size() != 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Loads the user's own items as selectable rows with view type 0.
                        loadMultimedia();
                    }
                } else if (type == StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_LEFT_ICON) {
//                    返回界面
                    finish();
                }
            }
        });
    }

    /**
     * Sets the empty-state image and text for the current type; an unknown type leaves them
     * unchanged. In add mode the text is replaced by a hint that items must be saved permanently
     * and then hidden before they can be added for a relative, so isNull calls this first to keep
     * the text in step with the mode.
     */
    private void checkText() {
        switch (multimediaType) {
            case FAMILY_MULTIMEDIA_ESSAY_CODE:
                nullImageView.setImageResource(R.drawable.mlt_article_null);
                nullTextView.setText("暂无文章");
                break;
            case FAMILY_MULTIMEDIA_PHOTO_CODE:
                nullImageView.setImageResource(R.drawable.mlt_photo_null);
                nullTextView.setText("暂无相册");
                break;
            case FAMILY_MULTIMEDIA_MUSIC_CODE:
                nullImageView.setImageResource(R.drawable.mlt_music_null);
                nullTextView.setText("暂无音频");
                break;
            case FAMILY_MULTIMEDIA_VIDEO_CODE:
                nullImageView.setImageResource(R.drawable.mlt_video_null);
                nullTextView.setText("暂无视频");
                break;
        }
        if (isAdd) {
            nullTextView.setText("请先将文章、相册、视频、音频永久保存，然后隐藏，就可以为亲人添加了！");
        }
    }

    /**
     * Finds views and configures the list; pull-to-refresh and load more start disabled, and load
     * more is enabled later only by the loaders.
     */
    private void initView() {
        smartRefreshLayout = findViewById(R.id.family_multimedia_smart);
        barLayout = findViewById(R.id.family_multimedia_status);
        barLayout.setRightGroupTvHind(View.GONE);
        nullBackground = findViewById(R.id.family_multimedia_null);
        nullImageView = findViewById(R.id.family_multimedia_null_iv);
        nullTextView = findViewById(R.id.family_multimedia_null_tv);
        recyclerView = findViewById(R.id.family_multimedia_item);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setOnLoadMoreListener(this);

//        设置每个文章，相册，视频和音频元素的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10 pixels above and below each row, so adjacent rows sit 20 pixels apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 10;
                outRect.bottom = 10;
            }
        });
        adapter = new FamilyMultimediaAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // Rows with view type 0 are selection rows from add mode; any other view type opens the
        // detail screen.
        adapter.setClickListener(new FamilyMultimediaAdapter.FamilyMultimediaAdapterOnClickListener() {
            @Override
            public void onItemClick(int position, FamilyMultimediaEntity entity) {
                if (entity.getViewType() == 0) {
//                    添加

                    if (!entity.isAdd()) {
                        return;
                    }
                    // Single selection: tapping the selected row clears it; tapping another clears
                    // every flag first, then sets this one. Example: with A selected, tapping B
                    // leaves only B selected.
                    if (entity.isFlag()) {//被选中
                        entity.setFlag(false);
                    } else {
                        for (FamilyMultimediaEntity object : list) {//循环遍历
                            object.setFlag(false);
                        }
                        entity.setFlag(true);
                    }
                    adapter.notifyDataSetChanged();

                } else {
//                    显示
                    Intent intent = new Intent(FamilyMultimediaActivity.this, FamilyMultimediaDetailActivity.class);
                    // Passes the entity itself as an extra, which requires the entity type to be
                    // Serializable or Parcelable.
                    intent.putExtra("multimedia_detail_key", entity);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 判断是否为空
     */
    public void isNull(boolean is) {
        // Cross-fades between the list and the empty view over 500 ms; false shows the empty view,
        // true shows the list. Each side returns early if its target is already visible, so
        // repeated calls do not restart the fade-in.
        checkText();
//        false，如果没有数据，显示为空时的界面，有数据的会，显示为实际数据
        if (!is) {
            // The list is set GONE only when its fade-out ends, so it stays visible during those
            // 500 ms.
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView.setVisibility(View.GONE);
                    }
                });
            }
            if (nullBackground.getVisibility() == View.VISIBLE)
                return;
            nullBackground.setVisibility(View.VISIBLE);
            // The listener is cleared so a GONE-setting listener left from an earlier fade-out
            // does not hide the view when this fade-in ends.
            nullBackground.animate().alpha(1).setDuration(500).setListener(null);
        } else {
            if (nullBackground.getVisibility() == View.VISIBLE) {
                nullBackground.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nullBackground.setVisibility(View.GONE);
                    }
                });
            }

            if (recyclerView.getVisibility() == View.VISIBLE) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().alpha(1).setDuration(500).setListener(null);
        }

    }

    /**
     * 获取当前用户的文章/相册/音乐/视频信息
     */
    public void loadMultimedia() {
        // Picks the endpoint from the type; anything other than 1, 2 or 3 falls through to video.
        String url = "";
//        获取网络请求地址
        if (multimediaType == FAMILY_MULTIMEDIA_ESSAY_CODE) {
            url = "http://203.0.113.1:9501/api/article";
        } else if (multimediaType == FAMILY_MULTIMEDIA_PHOTO_CODE) {
            url = "http://203.0.113.1:9501/api/photo";
        } else if (multimediaType == FAMILY_MULTIMEDIA_MUSIC_CODE) {
            url = "http://203.0.113.1:9501/api/music";
        } else {
            url = "http://203.0.113.1:9501/api/video";
        }
        int type;
        String f_userId;
        // Outside add mode the request is type 4 for the family member's id; in add mode it is
        // type 2 for the logged-in user's own id.
        if (!isAdd) {
//            类型为4，用户id为要访问用户的id
            type = 4;
            f_userId = "&userId=" + userId;
        } else {
//            类型为2，用户id为自己的用户id
            type = 2;
            f_userId = "&userId=" + MemberProfileUtil.getInstance().getUsid();
        }

        GetAsyncTask getAsyncTask = new GetAsyncTask();
        // Requests 10 items per page starting at pager, oldest first by creation time. Example:
        // the second page of the user's own photos sends start=2, count=10, type=2.
        url = url + "?token=" + MemberProfileUtil.getInstance().getToken() + "&start=" + pager + "&count=10&orderField=created_at" +
                "&order=asc&type=" + type + f_userId;
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // Only code 200 with statusCode 1 touches the list; any other code changes
                // nothing, and a parse error is only printed.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FamilyMultimediaEntity entity = new Gson().fromJson(jsonArray.get(i).toString(), FamilyMultimediaEntity.class);
                                    if (entity != null) {
//                                      内容中为可用图片的类型地址，不可用的图片都为未加载成功的图片，或者返回的地址本身就有问题，这里需要都移除掉，才能作为有效信息
                                        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                                            for (int index = 0; index < entity.getUriKey().size(); index++) {
                                                String uriKey = entity.getUriKey().get(index);
                                                if (TextUtils.isEmpty(uriKey) || TextUtils.equals("", uriKey) || TextUtils.equals("null", uriKey)) {
                                                    entity.getUriKey().remove(index);
                                                    index--;
                                                }
                                            }
                                        }
                                        entity.setModelType(multimediaType);
//                                      非添加状态使用类型对应的视图，添加状态使用选择视图
                                        if (!isAdd)
                                            entity.setViewType(multimediaType);
                                        else
//                                            添加
                                            entity.setViewType(0);
                                        list.add(entity);
                                    }
                                }
                                // Only the first page decides between list and empty view; later
                                // pages leave it alone.
                                if (pager == 1) {
                                    isNull(true);
                                }
                                // The whole list, earlier pages included, is re-sorted by the
                                // entity's natural ordering after each page.
                                if (!isAdd)
//                                 非添加状态直接排序
                                    Collections.sort(list);
//                                 添加状态下可添加与不可添加的内容分开排序，不可添加的放在后面
                                else {
                                    // Add mode splits out rows that cannot be added, sorts each
                                    // part, and appends the non-addable part. Example: [A addable,
                                    // B not, C addable] becomes the sorted A and C followed by B.
                                    List<FamilyMultimediaEntity> fList = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (!list.get(i).isAdd()) {
                                            fList.add(list.get(i));
                                            list.remove(i);
                                            i--;
                                        }
                                    }
                                    Collections.sort(list);
                                    if (fList.size() != 0) {
                                        Collections.sort(fList);
                                        list.addAll(fList);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                int count = result.getInt("count");
                                // More pages are assumed when count exceeds 10; pager then
                                // advances and load more stays on, otherwise it is switched off.
                                // Example: count 25 on page 1 moves pager to 2.
                                if (count > 10) {
                                    pager++;
                                    smartRefreshLayout.finishLoadMore(true);
                                    smartRefreshLayout.setEnableLoadMore(true);
                                } else {
                                    smartRefreshLayout.setEnableLoadMore(false);
                                }
                            } else {
                                // An empty page ends paging, and on page 1 shows the empty view.
                                smartRefreshLayout.setEnableLoadMore(false);
                                if (pager == 1) {
                                    isNull(false);
                                }
                            }
                        } else {
                            // A non-success status ends the pending load as failed and disables
                            // further loading.
                            smartRefreshLayout.finishLoadMore(false);
                            smartRefreshLayout.setEnableLoadMore(false);
                            if (pager == 1) {
                                isNull(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The failure is reported to the refresh layout on the UI thread; pager is
                // unchanged, so a later load requests the same page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smartRefreshLayout.finishLoadMore(false);
                    }
                });
            }
        };
        getAsyncTask.execute(url);
    }

    public void loadNodeMultimedia() {
//      清理之前的数据
        if (change) {
            if (list.size() != 0) {
                change = false;
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }
//        访问网络,Get请求
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        // whoId selects the family member and modelType the content type; pages of 10 start at
        // pager.
        String url = "http://203.0.113.1:9501/api/user/tree/node/model" +
                "?token=" + MemberProfileUtil.getInstance().getToken() +
                "&start=" + pager + "&count=" + 10 +
                "&whoId=" + userId + "&modelType=" + multimediaType;
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty response is ignored without changing paging state.
                if(TextUtils.isEmpty(data))
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
//                            data的请求结果，是一个JSON数组
                            JSONArray jsonArray = result.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
//                                    输出为实体类，添加到全局数据集合中
                                    FamilyMultimediaEntity entity = new Gson().fromJson(jsonArray.get(i).toString(), FamilyMultimediaEntity.class);
                                    if (entity != null) {
                                        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
                                            for (int index = 0; index < entity.getUriKey().size(); index++) {
                                                String uriKey = entity.getUriKey().get(index);
                                                if (TextUtils.isEmpty(uriKey) || TextUtils.equals("", uriKey) || TextUtils.equals("null", uriKey)) {
                                                    entity.getUriKey().remove(index);
                                                    index--;
                                                }
                                            }
                                        }
                                        entity.setModelType(multimediaType);
                                        // Node rows always use the type as view type, so taps on
                                        // them open the detail screen.
                                        entity.setViewType(multimediaType);
                                        list.add(entity);
                                    }
                                }

                                if (pager == 1) {
                                    isNull(true);
                                }

                                // Re-sorts the whole list after each page, as loadMultimedia does
                                // outside add mode.
                                Collections.sort(list);
                                adapter.notifyDataSetChanged();
                                int count = result.getInt("count");
                                // Same paging rule as loadMultimedia: count above 10 advances
                                // pager and keeps load more on.
                                if (count > 10) {
//                                    数据加载成功时，需要调整当前页面，便于之后的请求
                                    pager++;
                                    smartRefreshLayout.finishLoadMore(true);
                                    smartRefreshLayout.setEnableLoadMore(true);
                                } else {
//                                    当数据加载完成以后，需要关闭智能刷新控件的加载功能
                                    smartRefreshLayout.setEnableLoadMore(false);
                                }
                            } else {
//                                当数据加载完成以后，需要关闭智能刷新控件的加载功能
                                smartRefreshLayout.setEnableLoadMore(false);
                                if (pager == 1) {
                                    isNull(false);
                                }
                            }
                        } else {
//                            当数据加载完成以后，需要关闭智能刷新控件的加载功能
                            smartRefreshLayout.setEnableLoadMore(false);
                            if (pager == 1) {
                                isNull(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
//                        当加载失败时，需要将加载状态取消
                        smartRefreshLayout.finishLoadMore(false);
                    }
                });
            }
        };
//              异步请求，结果通过回调返回
        getAsyncTask.execute(url);
    }

    /**
     * 在亲人节点上添加文章相册等信息展示
     */
    private void addMultimedia(String modelId) {
        // Attaches the chosen item, identified by modelId, to the node of userId for the current
        // type.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/tree/node/model";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("modelId", modelId);
        httpParam.param.add("whoId", userId);
        httpParam.param.add("modelType", multimediaType);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
//                            添加成功，刷新数据
                            isAdd = false;
                            change = true;
                            pager = 1;
                            barLayout.setRightText("添加");
                            loadNodeMultimedia();
                        } else {
                            // On a non-success status the server's data text is shown as the
                            // message.
                            ToastUtil.shortToast(result.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A network failure only shows a message; add mode and the selection stay as they
                // were.
                com.tencent.qcloud.tim.uikit.utils.ToastUtil.toastShortMessage("文章相册等添加失败！");
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Continues whichever list is showing; pager was already advanced by the previous page's
        // callback.
        if (isAdd) {
            loadMultimedia();
        } else {
            loadNodeMultimedia();
        }
    }

    @Override
    public void onBackPressed() {
        // In add mode, back returns to the node list as a successful save would, without sending
        // the selection; otherwise the screen closes.
        if (isAdd) {
            isAdd = false;
            change = true;
            pager = 1;
            barLayout.setRightText("添加");
            loadNodeMultimedia();
        } else {
            super.onBackPressed();
        }
    }

}
