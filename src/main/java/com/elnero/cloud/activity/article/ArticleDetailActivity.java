/*
 * Detail screen for one article, fed by a MultimediaEntity passed in the "bean" extra. onCreate
 * first shows the entity's own title, content and pictures, wires the like bar and the comment
 * list together, then requests fresh detail from the server. The response updates counts, the
 * like/dislike state and the content, and then triggers the comment load. The bottom bar reloads
 * comments after posting, and the comment list opens the keyboard on the bottom bar to reply. The
 * edit button reopens the same entity in the publish screen.
 */
package com.elnero.cloud.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.view.PictureToView;
import com.elnero.commonality.comment.CommentView;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.DynamicBottomView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = ArticleDetailActivity.class.getName();

    private LinearLayout close;
    private LinearLayout editBackground;
    private TextView titleText;
    private TextView contentText;
    private DynamicBottomView bottomView;
    private PictureToView pictureToView;
    private CommentView commentView;
    private MultimediaEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);
        initView();
        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");
        // Returning here skips the listeners and loadDetail, so loadDetail can assume bean and its
        // id are present.
        if (bean == null || TextUtils.isEmpty(bean.getId())) return;
        // The "" + prefix turns a null title or content into the text "null" instead of passing
        // null to setText.
        titleText.setText("" + bean.getTitle());
        contentText.setText("" + bean.getContent());
        if (bean.getUriKey() == null || bean.getUriKey().size() <= 0) {
            pictureToView.setVisibility(View.GONE);
        } else {
            pictureToView.setDataSource(bean.getUriKey());
        }

        // The comment list and the bottom bar are keyed by the same id and the same second
        // argument, 1, so comments posted from the bar match the list being reloaded.
        commentView.setData(bean.getId(), 1);
        bottomView.initKey(bean.getId(), 1);
        bottomView.setParam(bean.getUpCount(), bean.getDownCount());
        bottomView.commentListener = new DynamicBottomView.DynamicBottomCommentListener() {
            @Override
            public void onSuccess() {
                commentView.loadComment();
            }
        };
        // A tap on a comment passes that comment's author, id and nick to the bottom bar so the
        // keyboard opens as a reply to it.
        commentView.setCallBackListener(new CommentView.CommentViewCallBackListener() {
            @Override
            public void call(String userId, String commentId, String nick) {
                bottomView.OpenKeyboard(nick, userId, commentId);
            }
        });
        loadDetail();
    }

    private void initView() {
        close = findViewById(R.id.close_article_detail);
        editBackground = findViewById(R.id.article_detail_edit);
        titleText = findViewById(R.id.article_details_title);
        contentText = findViewById(R.id.article_details_content);
        bottomView = findViewById(R.id.article_details_bottom_view);
        pictureToView = findViewById(R.id.article_details_picture_view);
        commentView = findViewById(R.id.article_details_comment_view);
        close.setOnClickListener(this);
        editBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_article_detail:
                finish();
                break;
            case R.id.article_detail_edit:
                Intent intent = new Intent(ArticleDetailActivity.this, PublishArticleActivity.class);
                // The edit flow uses startActivity, not startActivityForResult, so this screen
                // does not reload when editing finishes.
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;

        }
    }

    private void loadDetail() {
        String self;
        // The current user id is turned into a string so it can be compared with the bean's string
        // user id. For example, usid 42 and userId "42" give "&self=1", and any other owner gives
        // "&self=0".
        if (bean.getUserId().equals("" + MemberProfileUtil.getInstance().getUsid())) {
            self = "&self=1";
        } else {
            self = "&self=0";
        }
        String url = "http://203.0.113.10:9501/api/community/detail?token="
                + MemberProfileUtil.getInstance().getToken() + "&modelType=" + bean.getType()
                + "&modelId=" + bean.getId() + self;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    /*
     * 获取详情
     * */
    private HttpListener getHttpListener = new HttpListener() {
        // Belongs to the single listener field, so it is never reset, and the detail request is
        // retried at most once for the life of this activity.
        private boolean retried;

        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONObject object = json.getJSONObject("data");
                        // optInt falls back to the counts already shown from the bean when the
                        // response omits a field, so missing keys keep the current values.
                        bottomView.setParam(object.optInt("upCount", bean.getUpCount()), object.optInt("downCount", bean.getDownCount()));
                        bottomView.setPraiseAndTrample(object.getInt("support"), object.getInt("thread"));
                        String str = object.getString("content");
                        // The server may send the literal string "null", so the content from the
                        // intent is kept both in that case and when the string is empty.
                        if (!TextUtils.isEmpty(str) && !TextUtils.equals("null", str)) {
                            contentText.setText("" + str);
                        }

                        // Comments load only after a successful detail (code 200 and statusCode 1)
                        // or after a parse exception, so any other code or status leaves the
                        // comment list unloaded.
                        commentView.loadComment();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commentView.loadComment();
                ToastUtil.toastLongMessage("加载失败");
            }
        }

        @Override
        public void onError(String message) {
            // isNetwork is not declared in this class. When it is true the first failure retries
            // once and a second failure shows "加载失败"; when it is false the disconnected-network
            // message is shown.
            if (isNetwork) {
                if (!retried) {
                    retried = true;
                    loadDetail();
                } else {
                    ToastUtil.toastLongMessage("加载失败");
                }
            } else {
                ToastUtil.toastLongMessage("网络已断开！");
            }
        }
    };
}
