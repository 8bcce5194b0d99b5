/*
 * Lets the user pick one video, give it a title and an introduction, and either upload it as a new
 * video or save new text for an existing one. onCreate reads an optional serialized entity from
 * the launching intent, and one with a non-empty id puts the screen into edit mode, preloading its
 * text and first media key and hiding the picker. On confirm, a new video goes through FileTool's
 * upload with a progress dialog, and insertVideo then posts the returned key and the storage size,
 * while edit mode calls update directly. The shared list feeds both the grid adapter and the
 * confirm step, which uses its first entry. Server replies are JSON, checked for code 200 and
 * result.statusCode 1 before the screen reports success.
 */
package com.elnero.cloud.activity.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.video.adapter.VideoUploadAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ContentShareUtil;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.FileUtil;
import com.elnero.commonality.utils.FullyGridLayoutManager;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InputView;
import com.gy.yongyong.media.selector.config.MediaSelectorBuild;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own close, picker and confirm views, which initView registers.
 */
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = VideoUploadActivity.class.getName();

    private LinearLayout close;

    private LinearLayout selBtn;

    private RecyclerView recyclerView;

    private TextView confirm;

    private EditText titleInput;

    private InputView inputView;

    private VideoUploadAdapter adapter;

    /**
     * Handed to the adapter in onCreate and changed in place (clear, addAll, remove) rather than
     * replaced, so the adapter keeps seeing the same object. Index 0 is the entry uploaded and
     * size-checked, while getSize walks every entry.
     */
    private List<MediaEntity> list;



    /**
     * Created by progressWindow and null until the first upload starts; onProgress writes to them
     * on the UI thread.
     */
    private ProgressBar progressBar;
    private  TextView progressTextView;

    /**
     * Progress dialog for the current upload, rebuilt by progressWindow for each new upload.
     */
    private AlertDialog alertDialog;

    /**
     * Entity passed in under the "bean" extra; with a non-empty id, the screen edits it instead of
     * uploading a new video.
     */
    private MultimediaEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_upload);
        initView();
        list = new ArrayList<>();
        adapter = new VideoUploadAdapter(this,list,returnListener);
        recyclerView.setAdapter(adapter);
        // Three-column vertical grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");
        if (bean != null && !TextUtils.isEmpty(bean.getId())){
            adapter.setRemove(true);
            selBtn.setVisibility(View.GONE);
            confirm.setText("确定");
            titleInput.setText(bean.getTitle());
            // The literal text "null" is treated like an empty value, so it never reaches the
            // input.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())){
                inputView.setInputText(bean.getContent());
            }
            // Only the first key is shown, wrapped as a MediaEntity path. This also makes the list
            // non-empty, so confirm's empty check passes without picking a file.
            if (bean.getUriKey() != null && bean.getUriKey().size() > 0){
                MediaEntity listBean = new MediaEntity();
                listBean.setPath(bean.getUriKey().get(0));
                list.add(listBean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(){
        close = findViewById(R.id.close_video_upload);
        selBtn = findViewById(R.id.video_upload_sel_video);
        recyclerView = findViewById(R.id.video_upload_recycler);
        confirm = findViewById(R.id.video_upload_config);
        titleInput = findViewById(R.id.video_upload_title_input);
        inputView = findViewById(R.id.video_upload_intro_input);
        // Caps the introduction input with setMaxNum(300).
        inputView.setMaxNum(300);
        confirm.setOnClickListener(this);
        close.setOnClickListener(this);
        selBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.close_video_upload:
                finish();
                break;
            case R.id.video_upload_sel_video:
                // Opens the media selector for videos with the camera off. The current list size
                // is passed as the selector number, and 15 as the max duration.
                MediaSelectorBuild.create(this)
                        .setMediaType(MediaType.ofVideo())
                        .setOnly(true)
                        .setSelectorNum(list.size())
                        .setMaxDuration(15)
                        .setCamera(false)
                        .setCompleteCallBack(new MediaSelectorCompleteCallBack() {
                @Override
                public void onComplete(List<MediaEntity> selectedList) {
                    // A null result leaves the current selection untouched; otherwise the
                    // selection replaces the list contents in place.
                    if (selectedList == null) return;
                    list.clear();
                    list.addAll(selectedList);
                    adapter.notifyDataSetChanged();
                }
            }).startActivity();
                break;
            case R.id.video_upload_config:
                // Checks run in order (title, non-empty list, file size), and each failure toasts
                // and returns before any network work.
                final String title = titleInput.getText().toString();
                final String intro = inputView.getInputText();
                if (TextUtils.isEmpty(title)){
                    ToastUtil.toastShortMessage("请输入标题");
                    return;
                }
                if (list.size() == 0){
                    ToastUtil.toastShortMessage("请选择要上传的视频");
                    return;
                }
                final MediaEntity mediaEntity = list.get(0);
                // The first entry's file size, formatted with unit argument 3, must not exceed 45;
                // a larger file is refused with a long toast and nothing is sent.
                if (FileUtil.FormetFileSize(FileUtil.getFileSize(mediaEntity.getPath()),3) > 45){
                    ToastUtil.toastLongMessage("暂不支持大视频上传，请到电脑端尝试吧！");
                    return;
                }
                // Edit mode saves the text only; the file is not uploaded again.
                if (bean != null && !TextUtils.isEmpty(bean.getId())){
                    LoaderUtils.loaderFull(this,"正在保存...");
                    update(title,intro);
                }else {
                    // The dialog is built before the upload starts, because onProgress writes to
                    // its bar and label.
                    progressWindow(this);
                    FileTool.getInstance().upload(mediaEntity.getPath(), new FileTool.FileToolUploadingCallBank() {
                        @Override
                        public void onSuccess(String key) {
                            // An empty key ends the flow without calling insertVideo.
                            if (TextUtils.isEmpty(key)){
                                LoaderUtils.closeLoader();
                                return;
                            }
                            insertVideo(title,intro,key);
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            LoaderUtils.closeLoader();
                            // the progress dialog cannot be cancelled by the user
                            if (alertDialog != null){
                                alertDialog.dismiss();
                            }
                            Log.i(TAG, "onFailed: " + errorMessage);
                        }

                        @Override
                        public void onProgress(final int progress) {
                            // View updates are posted with runOnUiThread. At 100 the dialog closes
                            // while insertVideo has yet to be sent.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                    progressTextView.setText("已上传:"+progress+"%");
                                    if (progress == 100){
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
        }
    }


    /**
     * Callback handed to the adapter. Function code 10000 removes the item at position from the
     * shared list and redraws the grid, and other codes are ignored.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            switch (function){
                case 10000:
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Builds a dialog that cannot be cancelled and binds the progress views into fields. The
     * content is set after show(), and then the heading, bar and label are found through the
     * dialog itself.
     */
    private void progressWindow(Context context){
        alertDialog = new android.app.AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.version_renewal_progress);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView versionTextView = alertDialog.findViewById(R.id.version_renewal_progress_tv);
        progressBar = alertDialog.findViewById(R.id.version_renewal_progress_pro);
        progressTextView = alertDialog.findViewById(R.id.version_renewal_progress_pro_tv);
        // A max of 100 matches the percent values that onProgress passes straight to setProgress.
        progressBar.setMax(100);
        versionTextView.setText("上传进度");
    }

    /**
     * Only delegates to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Collects each entry's compressed path, falling back to its original path when compressPath
     * is null, and hands the strings to FileUtil.getStorage. A null or empty list gives 0. For one
     * picked video with no compressed copy, the list is just that video's path.
     */
    private double getSize(){
        if (list != null && list.size() > 0){
            List<String> stringList = new ArrayList<>();
            for (MediaEntity localMedia : list) {
                String s;
                if (localMedia.getCompressPath() == null){
                    s =localMedia.getPath();
                } else {
                    s = localMedia.getCompressPath();
                }
                stringList.add(s);
            }
            return FileUtil.getStorage(stringList);
        }
        return 0;
    }

    /**
     * Registers the uploaded file's key under "image", together with the token, title,
     * introduction and storage size; httpListener handles the reply.
     */
    private void insertVideo(String title, String introduction, String imgUrls){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/video";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        // Before sending, + becomes %2B and angle brackets become %26lt; and %26gt;, so a title of
        // a+b<c> is sent as a%2Bb%26lt;c%26gt;. An empty introduction is sent as an empty string.
        httpParam.param.add("title",title.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        if (TextUtils.isEmpty(introduction)){
            httpParam.param.add("introduction","");
        }else {
            httpParam.param.add("introduction",introduction.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        }
        httpParam.param.add("image",imgUrls);
        httpParam.param.add("storage",getSize());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }


    /**
     * Sends only the id, token, title and introduction, without the character replacements that
     * insertVideo applies; updateHttpListener handles the reply.
     */
    private void update(String title, String intro){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/update/video";
        httpParam.param.add("videoId",bean.getId());
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("title",title);
        httpParam.param.add("introduction",intro);
        httpParam.httpListener = updateHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    //分享内容
    private void share(Integer videoId, int shareType){
        // Sets one share flag to 1 for the video: type 1 selects shareFriends, and any other value
        // selects sharePublic.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/video/share";
        httpParam.param.add("token",MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("videoId",videoId);
        if (shareType == 1){
            httpParam.param.add("shareField","shareFriends");
        }else {
            httpParam.param.add("shareField","sharePublic");
        }
        httpParam.param.add("shareValue",1);
        httpParam.httpListener = shareHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    //调用分享
    private void contentShare(final Integer id){
        // Shows the share prompt, then assigns a completion handler to ContentShareUtil's static
        // field, replacing any earlier handler.
        ContentShareUtil.shareInquiry(VideoUploadActivity.this);
        ContentShareUtil.shareComplete = new ContentShareUtil.ContentShareComplete() {
            @Override
            public void onComplete(int type) {
                // Type 0 only returns the result, and types 1 and 2 share once. Type 3 sends both
                // requests, and each reply calls setIntentResult. Other types do nothing.
                switch (type){
                    case 0:
                        setIntentResult();
                        break;
                    case 1:
                        share(id,1);
                        break;
                    case 2:
                        share(id,2);
                        break;
                    case 3:
                        share(id,1);
                        share(id,2);
                        break;
                }
            }
        };
    }

    /**
     * Reports result code 200 with an empty intent and closes the screen.
     */
    private void setIntentResult(){
        Intent intent = new Intent();
        setResult(200,intent);
        finish();
    }

    private HttpListener updateHttpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            // The loader is closed before parsing, so it goes away on every path, including
            // malformed JSON.
            LoaderUtils.closeLoader();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1){
                        // Sets the global refresh flag, then opens VideoActivity and finishes
                        // instead of returning a result.
                        Vo.REFRESH = true;
                        ToastUtil.toastShortMessage("修改成功");
                        Intent intent = new Intent(VideoUploadActivity.this, VideoActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        ToastUtil.toastShortMessage("保存失败");
                    }
                }else {
                    ToastUtil.toastShortMessage("保存失败");
                }
            }catch (JSONException e){
                e.printStackTrace();
                ToastUtil.toastShortMessage("保存失败");
            }
        }

        @Override
        public void onError(String error) {
            LoaderUtils.closeLoader();
            ToastUtil.toastShortMessage("保存失败");
        }
    };



    /**
     * Reply to insertVideo. The loader closes in onPostData only when the code is 200. Success
     * returns through setIntentResult, and a status other than 1 toasts the server's data text.
     * Any other code does nothing, and a parse error is only printed.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    LoaderUtils.closeLoader();
                    if (json.getInt("statusCode") == 1){
                        setIntentResult();
                    }else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            LoaderUtils.closeLoader();
        }
    };


    /**
     * Reply to share. A status other than 1 toasts the server's data text, but setIntentResult
     * runs on every path, including parse errors and network errors.
     */
    private HttpListener shareHttpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            try{
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 200){
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") != 1){
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
                setIntentResult();
            }catch (JSONException e){
                e.printStackTrace();
                setIntentResult();
            }
        }

        @Override
        public void onError(String error) {
            setIntentResult();
        }
    };
}
