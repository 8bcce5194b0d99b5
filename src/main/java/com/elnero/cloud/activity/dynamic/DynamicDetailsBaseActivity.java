/*
 * Base screen for viewing a square post. onCreate lets the subclass inflate its layout and fill
 * the shared view fields, reads id and usid from the extras, and wires the comment list and bottom
 * bar together. loadDetail then fetches the post. The response handler fills the title, text, vote
 * counts and media through showMedia, decides whether to show the report button, and only then
 * loads the comments. A failed request is retried once while the network is up.
 */
package com.elnero.cloud.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.comment.CommentView;
import com.elnero.commonality.report.ComplaintArticleActivity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.DynamicBottomView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场帖子详情（他人的文章/相册/音乐/视频）：凭 id（及 usid）从 /api/community/detail 读取条目，
 * 用自己条目详情页的布局显示（编辑位改作举报），评论、点赞同其详情页。
 */
public abstract class DynamicDetailsBaseActivity extends BaseActivity {

    /**
     * Defaults to 0 when the intent has no id extra.
     */
    protected int id;
    /**
     * Read with extras.get and String.valueOf, so a usid extra stored as either int or String
     * works; it stays null when absent.
     */
    private String usid;
    protected TextView titleText;
    protected TextView contentText;
    protected CommentView commentView;
    protected DynamicBottomView bottomView;
    private View reportView;
    /**
     * Never reset, so at most one automatic retry happens for the life of the activity.
     */
    private boolean detailRetried;

    /**
     * @return 1文章 2相册 3音乐 4视频
     */
    protected abstract int getModelType();

    /**
     * 设置布局并找到控件（titleText、contentText、commentView、bottomView）
     */
    protected abstract void initView();

    /**
     * 显示图片/音频/视频
     */
    protected abstract void showMedia(List<String> uriKey);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lines below, which use commentView and bottomView as the subclass
        // assigned them.
        initView();
        id = getIntent().getIntExtra("id", 0);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("usid") != null) {
            usid = String.valueOf(extras.get("usid"));
        }
        // Both widgets are keyed by the post id as text plus the model type.
        commentView.setData("" + id, getModelType());
        bottomView.initKey("" + id, getModelType());
        // After a comment is posted from the bottom bar, the comment list is loaded again.
        bottomView.commentListener = new DynamicBottomView.DynamicBottomCommentListener() {
            @Override
            public void onSuccess() {
                commentView.loadComment();
            }
        };
        // Tapping a comment opens the bottom bar's keyboard as a reply to that commenter.
        commentView.setCallBackListener(new CommentView.CommentViewCallBackListener() {
            @Override
            public void call(String userId, String commentId, String nick) {
                bottomView.OpenKeyboard(nick, userId, commentId);
            }
        });
        loadDetail();
    }

    /**
     * 隐藏编辑按钮，返回按钮关闭页面
     */
    protected void initBar(View close, View edit) {
        // Kept hidden until the detail has loaded and showReport has decided whether to reveal it.
        edit.setVisibility(View.GONE);
        reportView = edit;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 他人的帖子：编辑位改作"举报"，打开 ComplaintArticleActivity（id、type）
     */
    private void showReport(String ownerId) {
        // The viewer's own post keeps the button hidden.
        if (TextUtils.equals(ownerId, "" + MemberProfileUtil.getInstance().getUsid())) return;
        // The label changes only when the view is a group whose first child is a TextView;
        // otherwise only its visibility and click handler change.
        if (reportView instanceof ViewGroup && ((ViewGroup) reportView).getChildAt(0) instanceof TextView) {
            ((TextView) ((ViewGroup) reportView).getChildAt(0)).setText("举报");
        }
        reportView.setVisibility(View.VISIBLE);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicDetailsBaseActivity.this, ComplaintArticleActivity.class);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", getModelType());
                startActivity(intent);
            }
        });
    }

    private void loadDetail() {
        // self=1 only when the usid extra equals the logged-in usid; a missing usid is null, which
        // never equals it, so the request sends self=0.
        String self = TextUtils.equals(usid, "" + MemberProfileUtil.getInstance().getUsid()) ? "&self=1" : "&self=0";
        String url = "http://203.0.113.10:9501/api/community/detail?token=" + MemberProfileUtil.getInstance().getToken()
                + "&modelType=" + getModelType() + "&modelId=" + id + self;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Responses whose code is not 200 are ignored without any message.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    // A statusCode other than 1 shows result.data as a toast.
                    if (json.getInt("statusCode") == 1) {
                        JSONObject object = json.getJSONObject("data");
                        String title = object.optString("title");
                        // optString gives "" for a missing key, and the literal text "null" is
                        // skipped too; in both cases the title keeps its layout default.
                        if (!TextUtils.isEmpty(title) && !TextUtils.equals("null", title)) {
                            titleText.setText(title);
                        }
                        // getString and the getInt calls for support and thread throw when the key
                        // is absent. The catch below then stops filling, so media, the report
                        // button and comments stay unset.
                        String content = object.getString("content");
                        if (!TextUtils.isEmpty(content) && !TextUtils.equals("null", content)) {
                            contentText.setVisibility(View.VISIBLE);
                            contentText.setText(content);
                        }
                        bottomView.setParam(object.optInt("upCount"), object.optInt("downCount"));
                        bottomView.setPraiseAndTrample(object.getInt("support"), object.getInt("thread"));
                        List<String> uriKey = new ArrayList<>();
                        JSONArray array = object.optJSONArray("uriKey");
                        // A missing array gives an empty list, and empty entries are dropped:
                        // ["a","","b"] becomes [a, b].
                        for (int i = 0; array != null && i < array.length(); i++) {
                            if (!TextUtils.isEmpty(array.optString(i))) {
                                uriKey.add(array.optString(i));
                            }
                        }
                        showMedia(uriKey);
                        showReport(object.optString("userId"));
                        commentView.loadComment();
                    } else {
                        ToastUtil.toastShortMessage("" + json.opt("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String message) {
            // isNetwork is inherited. The first failure while online retries silently, a later one
            // shows the message, and offline failures show a long toast.
            if (isNetwork && !detailRetried) {
                detailRetried = true;
                loadDetail();
            } else if (isNetwork) {
                ToastUtil.toastShortMessage("" + message);
            } else {
                ToastUtil.toastLongMessage("网络已断开！");
            }
        }
    };
}
