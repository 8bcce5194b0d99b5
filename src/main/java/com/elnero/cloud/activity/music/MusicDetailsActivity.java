/*
 * Shows one music item passed in under "bean" and lets the user play it, vote on it and comment on
 * it. The title, intro and first audio key are first filled from the passed entity. The comment
 * view and bottom bar are keyed by the item id with type 3, and each is wired to drive the other.
 * A detail request then refreshes counts, the user's own vote state and the intro, and reloads
 * comments. Without a bean or id, nothing is filled and no request is sent. Playback stops on
 * pause and the player is released on destroy.
 */
package com.elnero.cloud.activity.music;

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
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.DynamicBottomView;
import com.elnero.commonality.view.MusicPlayView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private LinearLayout editBg;
    private TextView musicName;
    private TextView musicIntro;
    private MusicPlayView musicPlayView;
    private CommentView commentView;
    private DynamicBottomView bottomView;
    private MultimediaEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_details);

        // Must run before the bean branch below, because that branch writes into the views it
        // looks up.
        initView();
        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");

        if (bean != null && !TextUtils.isEmpty(bean.getId())){
            if (!TextUtils.isEmpty(bean.getTitle())){
                musicName.setText(bean.getTitle()+"");
            }
            // The literal text "null" is treated like an empty intro and is not shown.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())){
                musicIntro.setText(bean.getContent());
            }
            // Only the first key is played; a null or empty list leaves the player without a
            // source.
            if (bean.getUriKey() != null && bean.getUriKey().size() > 0){
                musicPlayView.setDataSource(MusicDetailsActivity.this,bean.getUriKey().get(0));
            }
            commentView.setData(bean.getId(),3);
            bottomView.initKey(bean.getId(),3);
            // Counts from the passed entity show at once; the detail response overwrites them when
            // it arrives.
            bottomView.setParam(bean.getUpCount(),bean.getDownCount());
            // After the bottom bar reports a successful comment, the comment list is reloaded to
            // include it.
            bottomView.commentListener = new DynamicBottomView.DynamicBottomCommentListener() {
                @Override
                public void onSuccess() {
                    commentView.loadComment();
                }
            };
            // Replying to a comment opens the bottom bar's keyboard, addressed to that comment's
            // author and id.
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
        close = findViewById(R.id.close_music_details);
        editBg = findViewById(R.id.music_details_edit);
        musicName = findViewById(R.id.music_details_musicName);
        musicIntro = findViewById(R.id.music_details_musicIntro);
        musicPlayView = findViewById(R.id.music_details_music_play);
        commentView = findViewById(R.id.music_details_comment_view);
        bottomView = findViewById(R.id.music_details_bottom_view);
        close.setOnClickListener(this);
        editBg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_music_details:
                finish();
                break;
            case R.id.music_details_edit:
                Intent intent = new Intent(this, MusicUploadActivity.class);
                // The same entity is passed on, so the upload screen opens on this item rather
                // than on a blank one.
                intent.putExtra("bean",bean);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicPlayView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback halts whenever the screen leaves the foreground; the player is released only in
        // onDestroy.
        musicPlayView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadDetail() {
        String url;
        String self;
        // The self flag is 1 only when the item's userId string equals the current member id, e.g.
        // usid 42 against userId "42".
        if (bean.getUserId().equals(MemberProfileUtil.getInstance().getUsid()+"")){
            self = "&self=1";
        }else {
            self = "&self=0";
        }
        url = "http://203.0.113.10:9501/api/community/detail?token=" + MemberProfileUtil.getInstance().getToken()+"&modelType="+bean.getType()+"&modelId="+bean.getId()+self;

        GetAsyncTask getAsyncTask = new GetAsyncTask();
        // The response is handled by the single getHttpListener field, so its retry flag is shared
        // by every call.
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    private HttpListener getHttpListener = new HttpListener() {
        // Allows one automatic retry per activity instance; after that, further errors are dropped
        // silently.
        private boolean detailRetried;

        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                // Data is used only when the top-level code is 200 and result.statusCode is 1; any
                // other reply is ignored.
                if (code == 200){
                    JSONObject datas = jsonObject.getJSONObject("result");
                    int statusCode = datas.getInt("statusCode");
                    if (statusCode == 1){
                        JSONObject object = datas.getJSONObject("data");

                        //更新点赞和踩的数据
                        bottomView.setParam(object.optInt("upCount",bean.getUpCount()),object.optInt("downCount",bean.getDownCount()));
                        // Counts fall back to the entity's values via optInt, but support and
                        // thread use getInt. If either is missing, the exception skips the intro
                        // update and the comment reload.
                        bottomView.setPraiseAndTrample(object.getInt("support"),object.getInt("thread"));

                        String content;

                        content = object.getString("content");

                        // Applies the same rule as onCreate, so empty or "null" content keeps the
                        // intro already shown.
                        if (!TextUtils.isEmpty(content) && !TextUtils.equals("null",content)){

                            musicIntro.setText(""+content);
                        }

                        commentView.loadComment();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the screen keeps the values from the passed
                // entity.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // isNetwork is inherited from BaseActivity. When connected, one retry is made; when
            // offline, a long toast reports the lost connection instead.
            if (isNetwork){
                if (!detailRetried){
                    detailRetried = true;
                    loadDetail();
                }
            }else {
                ToastUtil.toastLongMessage("网络已断开！");
            }
        }
    };
}
