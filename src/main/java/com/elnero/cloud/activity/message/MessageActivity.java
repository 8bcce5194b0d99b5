/*
 * Shows a paged list of comment and like notifications fetched from a server, supports pull to
 * refresh and load more, and opens the related content when a row is tapped. loaderMessage
 * requests the current page; httpListener appends the parsed DynamicMessageBean items to the
 * shared list, and isNull then sorts it, refreshes the adapter and toggles the empty view. The
 * fields pager and isRefresh carry state from a gesture to its response: pager is the next page to
 * request, and isRefresh decides whether the header or the footer animation is finished. Each
 * received item flagged by isReadState triggers a separate read request whose reply is ignored.
 */
package com.elnero.cloud.activity.message;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;
import com.elnero.cloud.activity.message.adapter.MessageAdapter;
import com.elnero.cloud.activity.message.bean.DynamicMessageBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private StatusBarLayout barLayout;
    private SmartRefreshLayout smartRefreshLayout;

    private RecyclerView recyclerView;
    private LinearLayout nullBackground;

    private MessageAdapter adapter;
    /**
     * Passed to the adapter by reference, so adding to it and then notifying is how rows appear.
     */
    private List<DynamicMessageBean> list = new ArrayList<>();

    /**
     * Next page to request, starting at 1; it advances only after a page with data arrives.
     */
    private int pager = 1;
    //定义一个标志是上拉加载还是下拉刷新
    private boolean isRefresh = false;

    private OnReturnListener onReturnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            // Only function 1111 is handled; the model type chooses the detail screen, and every
            // target gets the model id.
            if (function == 1111) {
                // The article and photo screens also receive the commenting or liking user's id as
                // usid, while music and video do not; unknown types do nothing.
                switch (list.get(position).getModelType()) {
                    case 1:
                        //文章
                        Intent article = new Intent(MessageActivity.this, DynamicArticleDetailsActivity.class);
                        article.putExtra("id", list.get(position).getModelId());
                        article.putExtra("usid", list.get(position).getCommentPraiseUserInfo().getUserId());
                        startActivity(article);
                        break;
                    case 2:
                        //照片
                        Intent photo = new Intent(MessageActivity.this, DynamicPhotoActivity.class);
                        photo.putExtra("id", list.get(position).getModelId());
                        photo.putExtra("usid", list.get(position).getCommentPraiseUserInfo().getUserId());
                        startActivity(photo);
                        break;
                    case 3:
                        //音乐
                        Intent music = new Intent(MessageActivity.this, DynamicMusicActivity.class);
                        music.putExtra("id", list.get(position).getModelId());
                        startActivity(music);
                        break;
                    case 4:
                        //视频
                        Intent video = new Intent(MessageActivity.this, DynamicVideoActivity.class);
                        video.putExtra("id", list.get(position).getModelId());
                        startActivity(video);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        initView();

        adapter = new MessageAdapter(this, list, onReturnListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 pixels below each row as spacing.
                outRect.bottom = 10;
            }
        });
        // The first load runs with isRefresh false, so its response finishes through the load-more
        // path.
        loaderMessage();
    }

    private void initView() {
        barLayout = findViewById(R.id.message_status_bar);
        recyclerView = findViewById(R.id.message_item);
        nullBackground = findViewById(R.id.message_null);

        smartRefreshLayout = findViewById(R.id.message_smart);
        //设置头部
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //设置底部
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //禁止所有的刷新
        smartRefreshLayout.setEnableRefresh(false);
        // Both gestures stay off until the first non-empty page arrives, so an empty first
        // response leaves no pull actions available.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        // The status bar's item click closes the screen.
        barLayout.setOnItemClickListener(function -> finish());
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //页码在加载成功后已递增
        isRefresh = false;
        loaderMessage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets to page 1 and empties the list first, so the reloaded first page replaces the
        // rows instead of being appended after them.
        pager = 1;
        isRefresh = true;
        if (list.size() != 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        loaderMessage();
    }

    /**
     * 加载消息列表
     */
    private void loaderMessage() {
        //查询消息列表
        AsyncHttpConnect async = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/community/news";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        // The page counter is sent as start, with a fixed count of 10 per request.
        param.param.add("start", pager);
        param.param.add("count", 10);
        // Every page request shares httpListener, which reads pager and isRefresh when the reply
        // comes, so those fields must still describe this request.
        param.httpListener = httpListener;
        async.execute(param);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // Success needs both outer code 200 and result.statusCode 1; every other case ends
                // the running header or footer animation as failed or finished.
                if (object.getInt("code") == 200) {
                    JSONObject js = object.getJSONObject("result");
                    if (js.getInt("statusCode") == 1) {
                        JSONArray array = js.getJSONArray("data");
                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Each array element is converted to a bean through its JSON
                                // string; a null result is skipped.
                                DynamicMessageBean bean = new Gson().fromJson(item.toString(), DynamicMessageBean.class);
                                if (bean != null) {
                                    //发送标记准备已读
                                    if (bean.isReadState()) {
                                        bean.setReadState(1);
                                        readMessage(bean.getModelId(), bean.getModelType(), bean.getCommentPraiseUserInfo().getUserId());
                                    }
                                    list.add(bean);
                                }
                            }
                            // Sorts the whole list, including earlier pages, and refreshes the
                            // adapter before the animation ends.
                            isNull();
                            // Only a non-empty first page turns on refresh and load more.
                            if (pager == 1) {
                                smartRefreshLayout.setEnableRefresh(true);
                                smartRefreshLayout.setEnableLoadMore(true);
                            }
                            if (isRefresh) {
                                smartRefreshLayout.finishRefresh(true);
                            } else {
                                smartRefreshLayout.finishLoadMore(true);
                            }
                            // For example, page 1 with 10 items moves pager to 2, so the next load
                            // more asks for start 2; an empty page keeps the same number for the
                            // next try.
                            pager++;
                        } else {
                            // An empty data array counts as a failure for the animation but still
                            // updates the empty view.
                            isNull();
                            if (isRefresh) {
                                smartRefreshLayout.finishRefresh(false);
                            } else {
                                smartRefreshLayout.finishLoadMore(false);
                            }
                        }
                    } else {
                        isNull();
                        if (isRefresh) {
                            smartRefreshLayout.finishRefresh(false);
                        } else {
                            // During load more, this exact server text marks the end, so the
                            // footer switches to its no-more-data state instead of failing.
                            if (TextUtils.equals(js.getString("data"), "没有任何通知记录")) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                smartRefreshLayout.finishLoadMore(false);
                            }
                        }
                    }
                } else {
                    // A non-200 code skips isNull, leaving the list and views unchanged.
                    if (isRefresh) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        smartRefreshLayout.finishLoadMore(false);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply, or a missing key read by getInt, getJSONObject, getJSONArray
                // or getString, lands here and ends the animation as failed.
                e.printStackTrace();
                if (isRefresh) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
            }
        }

        @Override
        public void onError(String error) {
            // A network error ends whichever animation is running as failed and keeps pager
            // unchanged.
            if (isRefresh) {
                smartRefreshLayout.finishRefresh(false);
            } else {
                smartRefreshLayout.finishLoadMore(false);
            }
        }
    };

    /**
     * 判断当前是否有消息，同时刷新适配器
     */
    private void isNull() {
        // With no rows the list is hidden behind the empty view; otherwise the views are swapped
        // back only while the empty view is showing.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            nullBackground.setVisibility(View.VISIBLE);
        } else {
            if (nullBackground.getVisibility() == View.VISIBLE) {
                nullBackground.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Collections.sort uses DynamicMessageBean's natural ordering, so the order across
            // pages comes from that class, not from arrival.
            Collections.sort(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 异步已读
     *
     * @param modelId   模型id
     * @param modelType 模型类型
     * @param whoId     评论/点赞用户id
     */
    private void readMessage(Integer modelId, Integer modelType, Integer whoId) {
        // Sends the read request without waiting; the activity does not use its outcome.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/community/read/news";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("modelId", modelId);
        httpParam.param.add("modelType", modelType);
        httpParam.param.add("whoId", whoId);
        httpParam.httpListener = readHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Parses the reply but acts on neither success nor failure, and errors are ignored.
     */
    private HttpListener readHttpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.getInt("code") == 200) {
                    JSONObject js = object.getJSONObject("result");
                    //结果不做处理
                    js.getInt("statusCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {

        }
    };
}
