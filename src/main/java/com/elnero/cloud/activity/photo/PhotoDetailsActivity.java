/*
 * Shows one photo album received as the "bean" extra: its title, introduction, images, comments
 * and a bottom bar of counts. The screen is first filled from the passed entity. A detail request
 * then fetches fresh counts, support and thread values and content, and reloads the comments. The
 * bottom bar and the comment view are linked, so tapping a comment opens the keyboard for a reply
 * and a posted comment reloads the list.
 */
package com.elnero.cloud.activity.photo;

import android.content.Context;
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

/**
 * 电子相册详细页
 */
public class PhotoDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private LinearLayout close, editBg;
    private TextView titleText, introText;
    private PictureToView pictureToView;

    private CommentView commentView;

    private DynamicBottomView bottomView;

    private MultimediaEntity bean;

    /**
     * Set on the first failed detail request, so loadDetail is retried at most once for each
     * screen.
     */
    private boolean detailRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_details);
        context = this;

        initView();

        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");
        // Nothing is shown or requested when the entity or its id is missing; loadDetail depends
        // on this check because it reads the entity's fields.
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            titleText.setText(bean.getTitle());

            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())) {
                introText.setVisibility(View.VISIBLE);
                introText.setText(bean.getContent());
            }

            if (bean.getUriKey() != null && bean.getUriKey().size() > 0) {
                pictureToView.setDataSource(bean.getUriKey());
            }

            commentView.setData(bean.getId(), 2);
            bottomView.initKey(bean.getId(), 2);
            bottomView.setParam(bean.getUpCount(), bean.getDownCount());
            // After the bottom bar posts a comment, the comment list is reloaded.
            bottomView.commentListener = new DynamicBottomView.DynamicBottomCommentListener() {
                @Override
                public void onSuccess() {
                    commentView.loadComment();
                }
            };
            // Tapping a comment passes its author id, comment id and nickname to the bottom bar,
            // which opens the keyboard for a reply.
            commentView.setCallBackListener(new CommentView.CommentViewCallBackListener() {
                @Override
                public void call(String userId, String commentId, String nick) {
                    bottomView.OpenKeyboard(nick, userId, commentId);
                }
            });

            loadDetail();

        }

    }

    private void initView() {
        close = findViewById(R.id.close_photo_details);
        editBg = findViewById(R.id.photo_details_edit);
        titleText = findViewById(R.id.photo_details_title);
        introText = findViewById(R.id.photo_details_intro);
        pictureToView = findViewById(R.id.photo_details_recycler);
        commentView = findViewById(R.id.photo_details_comment_view);
        bottomView = findViewById(R.id.photo_details_bottom_view);

        close.setOnClickListener(this);
        editBg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_photo_details:
                finish();
                break;
            case R.id.photo_details_edit:
                // The album goes to PhotoCreateActivity under "list", and its non-empty id puts
                // that screen into edit mode. No result is requested, because a successful edit
                // sets Vo.REFRESH and reopens the album list itself.
                Intent intent = new Intent(context, PhotoCreateActivity.class);
                intent.putExtra("list", bean);
                startActivity(intent);
                break;
        }
    }

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONObject object = json.getJSONObject("data");

                        // Counts missing from the response fall back to those of the passed
                        // entity. support and thread are read with getInt, so a missing one throws
                        // and skips both the content update and the comment reload.
                        bottomView.setParam(object.optInt("upCount", bean.getUpCount()), object.optInt("downCount", bean.getDownCount()));
                        bottomView.setPraiseAndTrample(object.getInt("support"), object.getInt("thread"));
                        String str = object.getString("content");
                        // The content replaces the introduction only when it is present and is not
                        // the text "null"; the view's visibility is not changed here.
                        if (!TextUtils.isEmpty(str) && !TextUtils.equals("null", str)) {
                            introText.setText("" + str);
                        }
                        commentView.loadComment();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String s) {
            // When the inherited isNetwork flag is true the request is repeated once; otherwise a
            // long toast reports that the network is down.
            if (isNetwork) {
                if (!detailRetried) {
                    detailRetried = true;
                    loadDetail();
                }
            } else {
                ToastUtil.toastLongMessage("网络已断开！");
            }
        }
    };

    /**
     * self is 1 when the album's user id equals the current user id converted to text, and 0
     * otherwise; with usid 42 and userId "42" the query ends with &self=1.
     */
    private void loadDetail() {
        String self;
        if (bean.getUserId().equals("" + MemberProfileUtil.getInstance().getUsid())) {
            self = "&self=" + 1;
        } else {
            self = "&self=" + 0;
        }
        String url = "http://203.0.113.10:9501/api/community/detail?token=" + MemberProfileUtil.getInstance().getToken() +
                "&modelType=" + bean.getType() + "&modelId=" + bean.getId() + self;

        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }
}
