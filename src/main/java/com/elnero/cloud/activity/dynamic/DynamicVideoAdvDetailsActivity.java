/*
 * Shows a video advertisement and its company details for the CommunityEntity passed in the launch
 * intent under "bean". onCreate hands the entity's model id to loadAdv. When the response
 * succeeds, loadAdv sets up the player with the first video URI, loads that video's thumbnail and
 * fills the five text views. Playback follows the activity lifecycle: onPause releases every
 * player, onDestroy releases this one, and the player gets the first chance to handle a back
 * press.
 */
package com.elnero.cloud.activity.dynamic;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.video.MySurfaceView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态——视频——详情
 */
public class DynamicVideoAdvDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private JCVideoPlayerStandard videoPlayer;
    private RelativeLayout top;

    private TextView companyTextView;
    private TextView contentTextView;
    private TextView personTextView;
    private TextView mobileTextView;
    private TextView addressTextView;

    private CommunityEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamin_adv_video_details);
        initView();

        bean = (CommunityEntity) getIntent().getSerializableExtra("bean");
        if (null != bean) {
            loadAdv(bean.getModelId());
        }
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_dynamic_video_advertising_details);
        top = (RelativeLayout) findViewById(R.id.dynamic_video_advertising_details_top);
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.dynamic_video_advertising_details_media_player);
        companyTextView = (TextView) findViewById(R.id.dynamic_video_company);
        contentTextView = (TextView) findViewById(R.id.dynamic_video_content);
        personTextView = (TextView) findViewById(R.id.dynamic_video_person);
        mobileTextView = (TextView) findViewById(R.id.dynamic_video_mobile);
        addressTextView = (TextView) findViewById(R.id.dynamic_video_address);


        close.setOnClickListener(this);
    }

    /**
     * Hides the top bar while the video is fullscreen and shows it again otherwise.
     */
    private MySurfaceView.SurfaceViewIsFullScreenListener screenListener = new MySurfaceView.SurfaceViewIsFullScreenListener() {
        @Override
        public void onIsFullScreen(boolean isFullScreen) {
            if (isFullScreen) {
                top.setVisibility(View.GONE);
            } else {
                top.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // When the player's static backPress reports that it handled the press, the activity stays
        // open.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases every player. This is why loadAdv checks the lifecycle state
        // before starting playback.
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dynamic_video_advertising_details:
                finish();
                break;
        }
    }

    /**
     * 获取广告数据
     */
    private void loadAdv(String modelId) {
        // The request sends the member token and the ad's model id as query parameters.
        String url = "http://203.0.113.10:9501/api/community/ads/detail?token=" + MemberProfileUtil.getInstance().getToken() + "&id=" + modelId;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty response is ignored; the player stays unset and the views keep their
                // layout text.
                if (TextUtils.isEmpty(data)) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only an outer code of 200 with result.statusCode 1 sets up the video and
                    // fills the views. Any other outer code is dropped silently. A statusCode
                    // other than 1 shows the result's data string as a toast.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            JSONObject json = object.getJSONObject("data");
                            JSONArray jsonArray = json.getJSONArray("uri");
                            // An empty uri array leaves the player unset, but the text fields
                            // below are still filled.
                            if (jsonArray.length() != 0) {
                                // Only the first URI is played; any other entries are ignored.
                                videoPlayer.setUp(jsonArray.get(0).toString(), 0, "");
                                //界面已离开（onPause 已释放播放器）时不再自动播放
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                    videoPlayer.startVideo();
                                }
                                // The thumbnail is loaded from the same first URI, into the
                                // player's own thumbnail view.
                                GlideUtils.loadVideo(jsonArray.get(0).toString(), videoPlayer.thumbImageView);
                            }

                            companyTextView.setText("公司：" + json.getString("company"));
                            contentTextView.setText("" + json.getString("content"));
                            personTextView.setText("联系人：" + json.getString("contact"));
                            mobileTextView.setText("联系电话：" + json.getString("mobile"));
                            addressTextView.setText("公司地址：" + json.getString("address"));
                        } else {
                            ToastUtil.toastShortMessage(object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing key such as "uri" or "company", or malformed JSON, ends up here.
                    // Any step already done before the failing key stays done.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // An error is only shown when isNetwork is false; other failures pass silently.
                if (!isNetwork) {
                    ToastUtil.toastLongMessage("网络已断开！");
                }
            }
        };

        getAsyncTask.execute(url);
    }
}
