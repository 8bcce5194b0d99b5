/*
 * Shows one family multimedia item (essay, photo set, music or video) passed in through the
 * intent, then fetches its detail from the server to fill in the text and, when the intent brought
 * none, the media URIs. onCreate reads the entity, shows or hides the grid, music layout, video
 * player and the two content text views by model type, and then calls loadDetail; the response
 * listener later updates those same views. The entity field is shared by the first render, the
 * async listener and the grid click handlers, and onDestroy nulls it so that late responses are
 * dropped. Video playback is released on pause and on destroy, and the music layout on destroy.
 */
package com.elnero.cloud.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.CommunityKit;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;
import com.elnero.cloud.bbs.view.CommunityGridView;
import com.elnero.cloud.bbs.view.CommunityMusicLayout;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMultimediaDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller puts a serializable FamilyMultimediaEntity; when it
     * is absent, onCreate renders nothing from it and sends no request.
     */
    public static final String FAMILY_MULTIMEDIA_DETAIL_KEY="multimedia_detail_key";

    private StatusBarLayout barLayout;
    private TextView titleTextView,contentTextView,bottomContentTextView,bottomAuthorTextView;
    private LinearLayout bottomAuthorBackground;
    private CommunityGridView gridView;
    private CommunityMusicLayout musicLayout;
    private JCVideoPlayerStandard jcVideoPlayer;

    /**
     * Item being shown. It is set in onCreate, read by the response listener and the click
     * handlers, and nulled in onDestroy; the listener checks for that null to ignore responses
     * that arrive after the screen is gone.
     */
    private FamilyMultimediaEntity entity;
    /**
     * Set on the first retry in onError, so at most one retry is made per screen instance while
     * the network is reported as up.
     */
    private boolean detailRetried;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_multimedia_detail);

        // initView has to run before the entity is applied, because every branch below writes to
        // the views it looks up.
        initView();
        entity= (FamilyMultimediaEntity) getIntent().getSerializableExtra(FAMILY_MULTIMEDIA_DETAIL_KEY);
        if(entity!=null){
            // String concatenation hands setText a String even when the title is null.
            titleTextView.setText(entity.getTitle()+"");
            // The whole author row is hidden when there is no user info, instead of showing the
            // label with no name after it.
            if(!TextUtils.isEmpty(entity.getUserInfo()))
                bottomAuthorTextView.setText("添加者："+entity.getUserInfo());
            else{
                bottomAuthorBackground.setVisibility(View.GONE);
            }
            // Each model type shows one media view and hides the others. Essays put their text
            // above the media in contentTextView, and the other types use bottomContentTextView
            // below it. A type that matches no case keeps the layout's default visibility but
            // still triggers the detail request.
            switch (entity.getModelType()){
                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_ESSAY_CODE:
                    gridView.setVisibility(View.VISIBLE);
                    musicLayout.setVisibility(View.GONE);
                    jcVideoPlayer.setVisibility(View.GONE);

                    bottomContentTextView.setVisibility(View.GONE);
                    // Content that is the literal text null is treated as missing, the same as an
                    // empty string; this check recurs for every content value in this class.
                    if(!TextUtils.isEmpty(entity.getContent())&&!TextUtils.equals("null",entity.getContent())){
                        contentTextView.setVisibility(View.VISIBLE);
                        contentTextView.setText(entity.getContent()+"");
                    }
                    // The grid and its click handler are wired here only when URIs came with the
                    // intent; otherwise the detail response may supply them later.
                    if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                        gridView.setDataSource(entity.getUriKey());
                        gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                // The list is read from the entity at click time rather than
                                // captured, so it reflects any list set later by setUriKey.
                                if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                                    Intent intent=new Intent(FamilyMultimediaDetailActivity.this, PhotoViewerActivity.class);
                                    // The viewer receives the tapped position together with the
                                    // whole URI list.
                                    intent.putExtra("index",index);
                                    intent.putExtra("list", (Serializable) entity.getUriKey());
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    break;

                // Photo sets differ from essays only in where the text goes: below the grid
                // instead of above it.
                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_PHOTO_CODE:
                    gridView.setVisibility(View.VISIBLE);
                    musicLayout.setVisibility(View.GONE);
                    jcVideoPlayer.setVisibility(View.GONE);
                    contentTextView.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(entity.getContent())&&!TextUtils.equals("null",entity.getContent())){
                        bottomContentTextView.setVisibility(View.VISIBLE);
                        bottomContentTextView.setText(entity.getContent()+"");
                    }

                    if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                        gridView.setDataSource(entity.getUriKey());
                        gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                                    Intent intent=new Intent(FamilyMultimediaDetailActivity.this, PhotoViewerActivity.class);
                                    intent.putExtra("index",index);
                                    intent.putExtra("list", (Serializable) entity.getUriKey());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    break;

                              //询音
                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_MUSIC_CODE:
                      // Music items use only the first URI, which is handed to the music layout.
                      gridView.setVisibility(View.GONE);
                      musicLayout.setVisibility(View.VISIBLE);
                      jcVideoPlayer.setVisibility(View.GONE);
                      bottomContentTextView.setVisibility(View.VISIBLE);
                      if(!TextUtils.isEmpty(entity.getContent())&&!TextUtils.equals("null",entity.getContent())){
                           bottomContentTextView.setVisibility(View.VISIBLE);
                           bottomContentTextView.setText(entity.getContent()+"");
                      }
                    if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                        musicLayout.setDataSource(this,entity.getUriKey().get(0));
                    }
                     break;

                     //询像
                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_VIDEO_CODE:
                    contentTextView.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    musicLayout.setVisibility(View.GONE);
                    jcVideoPlayer.setVisibility(View.VISIBLE);
                    bottomContentTextView.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(entity.getContent())&&!TextUtils.equals("null",entity.getContent())){
                        bottomContentTextView.setVisibility(View.VISIBLE);
                        bottomContentTextView.setText(entity.getContent()+"");
                    }
                    if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                        // Only the first URI is used. Glide decodes a frame at 1,000,000
                        // microseconds (one second) into the video as the player's thumbnail.
                        // Loading through the application context keeps the request from being
                        // tied to this activity's lifecycle. The player is then set up on the same
                        // URI and started at once.
                        Glide.with(CommunityKit.getAppContext()).load(entity.getUriKey().get(0)).thumbnail(0.1f).error(R.drawable.loader_error).placeholder(R.drawable.loader_error).frame(1000000L).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(jcVideoPlayer.thumbImageView);
                        jcVideoPlayer.setUp(entity.getUriKey().get(0),0, "");
                        jcVideoPlayer.startVideo();
                    }
                    break;
            }

            // The request is sent after the intent data has been rendered, so the first display
            // does not wait on the network.
            loadDetail();
        }
    }

    /**
     * Looks up every view by id and wires the status bar so that any of its item clicks closes the
     * screen; the function code passed to onClick is ignored.
     */
    private void initView(){
        barLayout=findViewById(R.id.family_multimedia_detail_status);
        titleTextView=findViewById(R.id.family_multimedia_detail_title);
        contentTextView=findViewById(R.id.family_multimedia_detail_content);
        gridView=findViewById(R.id.family_multimedia_detail_grid);
        musicLayout=findViewById(R.id.family_multimedia_detail_music);
        jcVideoPlayer=findViewById(R.id.family_multimedia_detail_video);
        bottomContentTextView=findViewById(R.id.family_multimedia_detail_bottom_content);
        bottomAuthorTextView=findViewById(R.id.family_multimedia_detail_bottom_author);
        bottomAuthorBackground=findViewById(R.id.family_multimedia_detail_bottom_author_bg);
        gridView.setMaxNum(9);
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; the activity handles it normally only when
        // the player does not consume it.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the video statically and the music layout directly, then drops the entity so
        // that a response arriving afterwards is ignored by the listener.
        if(jcVideoPlayer!=null)
           JCVideoPlayerStandard.releaseAllVideos();

        if(musicLayout!=null)
           musicLayout.release();

        entity=null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video is released whenever the screen leaves the foreground, and onResume does nothing
        // to restart it.
        if(jcVideoPlayer!=null)
            JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a GET request for the item's detail from the current member token, model type and
     * model id, and hands the result to getHttpListener.
     */
    private void loadDetail(){
        String self;
        // self=1 marks an item whose user id equals the logged-in member's id, and self=0 marks
        // any other item. The member id is concatenated into a string so that it compares with the
        // entity's string user id.
        if(entity.getUserId().equals(""+ MemberProfileUtil.getInstance().getUsid())){
            self="&self=1";
        }else{
            self="&self=0";
        }
        String url="http://203.0.113.10:9501/api/community/detail?token="+ MemberProfileUtil.getInstance().getToken()+"&modelType="+entity.getModelType()+"&modelId="+entity.getModelId()+self;

        GetAsyncTask getAsyncTask=new GetAsyncTask();
        getAsyncTask.httpListener=getHttpListener;
        getAsyncTask.execute(url);

    }

    /**
     * Handles the detail response. When code is 200 and result.statusCode is 1, it shows
     * data.content in the view that matches the model type and, if the entity still has no URIs,
     * takes them from data.uriKey. Any missing key or malformed JSON throws JSONException, which
     * is logged; the screen then stays as rendered from the intent.
     */
    private HttpListener getHttpListener=new HttpListener() {
        @Override
        public void onPostData(String result) {
            // The entity is null once onDestroy has run, so a late response does not touch a
            // finished screen.
            if(entity==null)
                return;
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                if(code==200){
                        JSONObject json=jsonObject.getJSONObject("result");
                        int statusCode=json.getInt("statusCode");
                        if(statusCode==1){
                             JSONObject object=json.getJSONObject("data");
                            // getString throws when content is absent, which also skips the uriKey
                            // step. A JSON null comes back as the text null and is filtered below
                            // like the intent content.
                            String content=object.getString("content");

                            switch (entity.getModelType()){
                                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_ESSAY_CODE:
                                    if(!TextUtils.isEmpty(content)&&!TextUtils.equals("null",content)){
                                        contentTextView.setVisibility(View.VISIBLE);
                                        contentTextView.setText(""+content);
                                    }
                                    break;

                                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_PHOTO_CODE:
                                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_MUSIC_CODE:
                                case FamilyMultimediaActivity.FAMILY_MULTIMEDIA_VIDEO_CODE:
                                    if(!TextUtils.isEmpty(content)&&!TextUtils.equals("null",content)){
                                        bottomContentTextView.setVisibility(View.VISIBLE);
                                        bottomContentTextView.setText(""+content);
                                    }
                                    break;
                            }
                             // URIs from the response are used only when the intent brought none,
                             // so media already rendered is not loaded again.
                             if(entity.getUriKey()==null||entity.getUriKey().size()==0){
                                 JSONArray uriKeyArray=object.getJSONArray("uriKey");
                                 if(uriKeyArray.length()!=0){
                                     List<String> uriKeyList=new ArrayList<>();
                                     for(int i=0;i<uriKeyArray.length();i++){
                                         // Empty entries are dropped; for example ["a","","b"]
                                         // gives a list of two.
                                         if(!TextUtils.isEmpty(uriKeyArray.get(i).toString()))
                                             uriKeyList.add(uriKeyArray.get(i).toString());
                                     }
                                     // The entity's list is replaced only when at least one entry
                                     // remains, and later grid clicks then read this new list.
                                     if(uriKeyList.size()!=0){
                                         entity.setUriKey(uriKeyList);
                                         // Music and video start from the first URI, just as in
                                         // onCreate. The grid below is filled for every type,
                                         // including those whose grid is hidden.
                                         if(entity.getModelType()==FamilyMultimediaActivity.FAMILY_MULTIMEDIA_MUSIC_CODE)
                                             musicLayout.setDataSource(FamilyMultimediaDetailActivity.this,entity.getUriKey().get(0));
                                         if(entity.getModelType()==FamilyMultimediaActivity.FAMILY_MULTIMEDIA_VIDEO_CODE){
                                             jcVideoPlayer.setUp(entity.getUriKey().get(0),0, "");
                                             jcVideoPlayer.startVideo();
                                         }
                                         gridView.setDataSource(entity.getUriKey());
                                         gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
                                             @Override
                                             public void onItemClick(int index) {
                                                 if(entity.getUriKey()!=null&&entity.getUriKey().size()!=0){
                                                     Intent intent=new Intent(FamilyMultimediaDetailActivity.this, PhotoViewerActivity.class);
                                                     intent.putExtra("index",index);
                                                     intent.putExtra("list", (Serializable) entity.getUriKey());
                                                     startActivity(intent);
                                                 }
                                             }
                                         });
                                     }
                                 }
                             }

                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            if(entity==null)
                return;
            if(isNetwork){
                if(!detailRetried){
                    detailRetried=true;
                    loadDetail();
                }
            }else{
                ToastUtil.toastLongMessage("网络已断开！");
            }
        }
    };
}
