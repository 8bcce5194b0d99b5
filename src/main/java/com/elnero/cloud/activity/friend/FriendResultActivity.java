/*
 * Shows a paged list of users found by a friend search whose criteria arrive in the intent.
 * getUserInfo requests 20 results per page with the current page number. httpListener appends each
 * returned user, except the signed-in one, to the list the adapter shows and then advances the
 * page. Pulling to load more calls getUserInfo again, so pages are fetched one after another until
 * an empty page marks the end. Tapping a row opens the friend profile if the server marks that
 * user as a friend; otherwise it opens a stranger profile that also receives the search source.
 */
package com.elnero.cloud.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.adapter.FriendResultAdapter;
import com.elnero.cloud.activity.friend.bean.FriendResultBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.CommonalityPullLayout;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendResultActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = FriendResultActivity.class.getName();
    private LinearLayout close;
    private CommonalityPullLayout pullLayout;

    private String identifier;
    /**
     * 1-based page number sent as "start". It advances only after a page with at least one item,
     * so a failed load retries the same page.
     */
    private int pager = 1;
    private int type;
    private int sex;
    private String age;
    private int pro;
    private int city;
    private int area;
    /**
     * Backing list shared with the adapter. Rows are only ever appended, and onReturnListner looks
     * them up by position.
     */
    private List<FriendResultBean> list = new ArrayList<>();
    private FriendResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_result);
        initView();

        Intent intent =getIntent();
        identifier = intent.getStringExtra("identifier");
        type = intent.getIntExtra("type",0);
        // Missing filters default to -1. pro, city and area are left out of the request when they
        // are -1, while sex and age are always sent.
        sex = intent.getIntExtra("sex", -1);
        pro = intent.getIntExtra("pro", -1);
        city = intent.getIntExtra("city", -1);
        area = intent.getIntExtra("area", -1);
        source = (ImFriendSource) intent.getSerializableExtra("source");
        // A sex of 0 is treated the same as no filter.
        if (sex == 0) {
            sex = -1;
        }
        age = intent.getStringExtra("age");
        // An absent or empty age becomes the string "-1", matching the numeric defaults.
        if (TextUtils.isEmpty(age)) {
            age = "-1";
        }

        // Loads page 1 as soon as the criteria are read.
        getUserInfo();
    }

    private void initView(){
        close = (LinearLayout) findViewById(R.id.close_friend_result);
        pullLayout = (CommonalityPullLayout) findViewById(R.id.friend_search_item);

        close.setOnClickListener(this);
        // Each load-more gesture fetches the next page with the same criteria.
        pullLayout.setMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getUserInfo();
            }
        });
        adapter = new FriendResultAdapter(this,onReturnListner,list,R.layout.friend_result_item,
                new int[]{R.id.friend_result_item_image,R.id.friend_result_item_nick,R.id.friend_result_item_sex,R.id.friend_result_item_id});
        pullLayout.setDataSource(adapter);
    }

    /**
     * Builds a fresh request from the current fields each time. name is added only when identifier
     * is non-empty.
     */
    private void getUserInfo(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/search/friends";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("type",type);
        param.param.add("start",pager);
        param.param.add("count",20);
        if (!TextUtils.isEmpty(identifier)) {
            param.param.add("name", identifier);
        }
        param.param.add("sex",sex);
        param.param.add("age",age);
        if (pro != -1) {
            param.param.add("birthPlaceProvinceId",pro);
        }
        if (city != -1) {
            param.param.add("birthPlaceCityId",city);
        }
        if (area != -1) {
            param.param.add("birthPlaceCountryId",area);
        }
        param.httpListener = httpListener;
        asyncHttpConnect.execute(param);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_friend_result) {
            finish();
        }
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    if (jsonObject1.getInt("statusCode") == 1) {
                        JSONArray array = jsonObject1.getJSONArray("data");
                        // A non-empty page is appended and the page counter moves on. An empty
                        // page means the results are used up.
                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                FriendResultBean bean = new Gson().fromJson(object.toString(), FriendResultBean.class);
                                // Skips the signed-in user so they never appear in their own
                                // results. If 20 rows come back and one is the user, 19 are added,
                                // but the page still counts.
                                if (bean != null && bean.getUserId().intValue() != MemberProfileUtil.getInstance().getUsid()) {
                                    list.add(bean);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pullLayout.finishLoadMore(true);
                            // Only the first successful page calls startUsing on the pull layout.
                            if (pager == 1) {
                                pullLayout.startUsing();
                            }
                            pager++;
                        } else {
                            pullLayout.setNoMoreData();
                        }
                        if (list.size() != 0) {
                            pullLayout.isNull(true);
                        }
                    } else {
                        // A statusCode other than 1 ends paging. With rows already shown it marks
                        // no more data; with none it turns load-more off.
                        if (list.size() != 0) {
                            pullLayout.setNoMoreData();
                        } else {
                            pullLayout.disableLoadMore();
                        }
                    }
                } else {
                    // Non-200 codes and parse errors end the load as failed without changing
                    // pager, so the next pull asks for the same page.
                    pullLayout.finishLoadMore(false);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                pullLayout.finishLoadMore(false);
            }
        }

        @Override
        public void onError(String error) {
            Toast.makeText(FriendResultActivity.this, "加载失败...", Toast.LENGTH_SHORT).show();
            pullLayout.finishLoadMore(false);
        }
    };

    /**
     * Search source read from the intent and passed unchanged to FriendLookInfo.
     */
    private ImFriendSource source;
    private OnReturnListener onReturnListner = new OnReturnListener() {
        @Override
        public void onPostDate(int pos, int status) {
            // Only status 111 is acted on. pos must be a valid index into list.
            FriendResultBean bean = list.get(pos);
            if (status == 111) {
                // An isFriend of 1 opens FriendInformation with a C2C ChatInfo keyed by the user
                // id. Any other value opens FriendLookInfo with the id as a string.
                if (bean.getIsFriend() == 1) {
                    ChatInfo info = new ChatInfo();
                    info.setId(String.valueOf(bean.getUserId()));
                    info.setChatName(bean.getName());
                    info.setType(TIMConversationType.C2C);

                    Intent intent = new Intent(FriendResultActivity.this, FriendInformation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("content", info);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FriendResultActivity.this, FriendLookInfo.class);
                    intent.putExtra("id", String.valueOf(bean.getUserId()));
                    intent.putExtra("source", source);
                    startActivity(intent);
                }
            }
        }
    };
}
