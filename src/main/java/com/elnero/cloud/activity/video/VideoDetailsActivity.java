/*
 * Shows one video from the MultimediaEntity passed as "bean": its title, its description, a player
 * that starts on the first URI, a comment list, and a bottom bar for up and down votes and
 * replies. After the views are filled from the entity, loadDetail fetches fresh details.
 * getHttpListener then updates the counts, the praise and trample state and the description, and
 * loads the comments. The bottom bar and the comment view are wired to each other: a posted
 * comment reloads the list, and tapping a comment opens the keyboard to reply. Playback is
 * released on pause and on destroy.
 */
package com.elnero.cloud.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.commonality.comment.CommentView;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.DynamicBottomView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close, editBackground;
    private TextView videoName, introText;
    private DynamicBottomView bottomView;
    private MultimediaEntity bean;
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    private CommentView commentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details);
        initView();
        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");
        // Everything below needs an entity with a non-empty id. Without one the screen stays
        // unfilled and no request is sent.
        if(bean!=null && !TextUtils.isEmpty(bean.getId())) {
            videoName.setText("" + bean.getTitle());
            // The literal text "null" is treated like an empty description, and the layout text is
            // kept.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())) {
                introText.setText(bean.getContent());
            }
            // Only the first URI is used, both for the thumbnail and for playback, and playback
            // starts at once.
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                GlideUtils.loadVideo(bean.getUriKey().get(0), jcVideoPlayerStandard.thumbImageView);
                //单个视频
                jcVideoPlayerStandard.setUp(bean.getUriKey().get(0), 0, "");
                jcVideoPlayerStandard.startVideo();
            }
            // Both views are keyed by the video id with content type 4.
            commentView.setData(bean.getId(), 4);
            bottomView.initKey(bean.getId(), 4);
            // The entity's counts are shown first and are replaced when loadDetail's reply
            // arrives.
            bottomView.setParam(bean.getUpCount(), bean.getDownCount());
            bottomView.commentListener = new DynamicBottomView.DynamicBottomCommentListener() {
                @Override
                public void onSuccess() {
                    commentView.loadComment();
                }
            };
            commentView.setCallBackListener(new CommentView.CommentViewCallBackListener() {
                @Override
                public void call(String userId, String commentId, String nick) {
                    bottomView.OpenKeyboard(nick, userId, commentId);
                }
            });
            loadDetail();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity is not closed.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jcVideoPlayerStandard != null) {
            // Stops and releases playback whenever the screen leaves the foreground.
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayerStandard.releaseAllVideos();
    }

    private void initView() {
        close = findViewById(R.id.close_video_details);
        videoName = findViewById(R.id.video_detail_name);
        introText = findViewById(R.id.video_detail_intro);
        bottomView = findViewById(R.id.video_details_insert);
        jcVideoPlayerStandard = findViewById(R.id.videoplayer);
        editBackground = findViewById(R.id.video_details_edit);
        commentView = findViewById(R.id.video_details_comment_view);
        close.setOnClickListener(this);
        editBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_video_details:
                finish();
                break;
            case R.id.video_details_edit:
                Intent intent = new Intent(this, VideoUploadActivity.class);
                // Passes the current entity so the upload screen opens on this video.
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取信息
     */
    private void loadDetail() {
        String selfText;
        String userIid = MemberProfileUtil.getInstance().getUsid() + "";
        // Sends self=1 when the video belongs to the logged-in user. The profile usid is turned
        // into a string for the comparison, so usid 42 matches a userId of "42". getUserId must
        // not be null.
        if (bean.getUserId().equals(userIid)) {
            selfText = "&self=1";
        } else {
            selfText = "&self=0";
        }

        // The query is built by concatenation from the token, the entity's type as modelType, its
        // id as modelId, and the self flag.
        String url = "http://203.0.113.10:9501/api/community/detail?" +
                "token=" +
                MemberProfileUtil.getInstance().getToken() +
                "&modelType=" +
                bean.getType() +
                "&modelId=" +
                bean.getId() +
                selfText;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * Limits retries after network errors to one per run of failures. It is set on the first error
     * and cleared by any delivered response.
     */
    private boolean detailRetried = false;

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // Any delivered response resets the retry allowance, so a later failure may retry once
            // again.
            detailRetried = false;
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        JSONObject detail = result.getJSONObject("data");
                        // optInt falls back to the entity's counts when the reply lacks them.
                        // support, thread and content are required, and a missing one jumps to the
                        // catch before the comments load.
                        bottomView.setParam(detail.optInt("upCount", bean.getUpCount()), detail.optInt("downCount", bean.getDownCount()));
                        bottomView.setPraiseAndTrample(detail.getInt("support"), detail.getInt("thread"));
                        String contentStr = detail.getString("content");
                        if (!TextUtils.isEmpty(contentStr) && !TextUtils.equals("null", contentStr)) {
                            introText.setText("" + contentStr);
                        }
                        // Comments reload only after a successful detail reply.
                        commentView.loadComment();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String s) {
            // isNetwork comes from BaseActivity. With a connection, one retry of loadDetail is
            // made and a second consecutive error is dropped. Without a connection, a long toast
            // says the network is disconnected.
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
}
