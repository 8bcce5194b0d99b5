/*
 * Creates a new photo album or edits an existing one. In create mode the user picks up to 20
 * images, which are uploaded in one batch. The string returned by the upload is posted with the
 * title, introduction and total size, and on success the user may be asked how to share the album
 * before the screen returns result 200. Edit mode is chosen when the "list" extra carries an
 * entity with an id: the screen is prefilled, only the text fields are posted, and then it sets
 * Vo.REFRESH and reopens the album list. A full-screen loader opened on save is closed in every
 * upload and save callback.
 */
package com.elnero.cloud.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.photo.adapter.PhotoCreateAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ContentShareUtil;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.FullyGridLayoutManager;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RecyclerViewItemDecoration;
import com.elnero.commonality.view.InputView;
import com.gy.yongyong.media.selector.config.MediaSelectorBuild;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCreateActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = PhotoCreateActivity.class.getName();

    private LinearLayout close, pictureBackground;
    private TextView confirm;
    private EditText photoName;
    private InputView inputView;
    private RecyclerView recyclerView;

    private PhotoCreateAdapter adapter;
    /**
     * Grid items: new picks are appended here, and the paths of an existing album are wrapped as
     * MediaEntity objects with only the path set. This same list is uploaded and measured on save.
     */
    private List<MediaEntity> list;

    /**
     * The entity passed in as "list"; a non-empty id switches the screen into edit mode, both here
     * and in the save handler.
     */
    private MultimediaEntity bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_create);
        initView();

        list = new ArrayList<>();

        // The adapter shares this list object, so every direct change to list must be followed by
        // a notify call.
        adapter = new PhotoCreateAdapter(this, list, returnListener);
        recyclerView.setAdapter(adapter);

        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        stringIntegerHashMap.put("bottom_decoration", 10);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(stringIntegerHashMap));

        bean = (MultimediaEntity) getIntent().getSerializableExtra("list");
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            // In edit mode the picker area is hidden, so no images can be added.
            adapter.setRemove(true);
            pictureBackground.setVisibility(View.GONE);
            photoName.setText(bean.getTitle());

            // A literal "null" string is treated the same as empty and leaves the introduction
            // blank.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())) {
                inputView.setInputText(bean.getContent());
            }

            // Each stored key becomes one grid item, with the key used as its path; three keys
            // give three items.
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                for (int i = 0; i < bean.getUriKey().size(); i++) {
                    MediaEntity listBean = new MediaEntity();
                    listBean.setPath(bean.getUriKey().get(i));
                    list.add(listBean);
                }

                adapter.notifyDataSetChanged();
            }

        }
    }

    private void initView() {
        close = findViewById(R.id.close_photo_crate);
        confirm = findViewById(R.id.confirm_photo_crate);
        pictureBackground = findViewById(R.id.photo_create_picture);
        recyclerView = findViewById(R.id.photo_create_recycler);
        photoName = findViewById(R.id.photo_create_photoName);
        inputView = findViewById(R.id.photo_create_inputView);

        // The introduction box is given a maximum of 300.
        inputView.setMaxNum(300);

        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
        pictureBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_photo_crate:
                finish();
                break;
            case R.id.confirm_photo_crate:

                String title = photoName.getText().toString();
                String intro = inputView.getInputText();

                // A blank title is checked before an empty image list, and either one stops the
                // save before the loader appears.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.toastShortMessage("还没有给相册起名字哦~~");
                    return;
                }

                if (list.size() == 0) {
                    ToastUtil.toastShortMessage("请选择图片");
                    return;
                }

                // The loader stays up until an upload or request callback closes it; edit mode
                // skips the upload because only the text fields are updated.
                LoaderUtils.loaderFull(this, "保存中...");
                if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                    updateImages(title, intro);
                } else {
                    uploader();
                }
                break;
            case R.id.photo_create_picture:
                // The picker allows images only, with camera, compression and GIFs enabled and a
                // maximum of 20; the current list size is passed as the selected count.
                MediaSelectorBuild.create(this)
                        .setMediaType(MediaType.ofImage())
                        .setCamera(true)
                        .setClipping(false)
                        .setCompress(true)
                        .setOnly(false)
                        .setSend(false)
                        .isGif(true)
                        .setMaxNum(20)
                        .setSelectorNum(list.size())
                        .setMaxDuration(15)
                        .setCompleteCallBack(new MediaSelectorCompleteCallBack() {
                            @Override
                            public void onComplete(List<MediaEntity> l) {
                                // A null result changes nothing; otherwise the picks are appended
                                // after any existing ones.
                                if (l == null) {
                                    return;
                                }
                                list.addAll(l);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .startActivity();
                break;
        }
    }

    private void uploader() {
        // The whole list is uploaded in one batch, and the success message is passed unchanged to
        // createPhoto as the image value.
        FileTool.getInstance().batchUpload(list, new FileTool.FileToolUploadingCallBank() {
            @Override
            public void onSuccess(String msg) {
                Log.e(TAG, "onSuccess: " + msg);
                // An empty success message ends the save with only the loader closed and no
                // message shown.
                if (TextUtils.isEmpty(msg)) {
                    LoaderUtils.closeLoader();
                    return;
                }

                // Title and introduction are read from the views again here, not taken from the
                // values validated in onClick.
                createPhoto(photoName.getText().toString(), inputView.getInputText(), msg);
            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "onFailed: " + msg);
                LoaderUtils.closeLoader();
            }

            @Override
            public void onProgress(int num) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter callback keyed by action code: 10000 removes the item at position, and 20000 opens a
     * full-screen viewer over all current paths, starting at that position.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int Action) {
            switch (Action) {
                case 10000:
                    list.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Removing index 1 from five items calls notifyItemRemoved(1) and then
                    // notifyItemRangeChanged(1, 4), so the items that shifted up are rebound.
                    adapter.notifyItemRangeChanged(position, list.size());
                    break;
                case 20000:
                    List<String> pictureList = new ArrayList<>();
                    // Only each item's original path is passed to the viewer.
                    for (int i = 0; i < list.size(); i++) {
                        pictureList.add(list.get(i).getPath());
                    }
                    Intent intent = new Intent(PhotoCreateActivity.this, PhotoViewerActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) pictureList);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Adds up storage for the selected files, using an item's compressed copy when it has one and
     * its original path otherwise; a null or empty list yields 0.
     */
    private double getSize() {
        double fs = 0;
        if (list != null && list.size() > 0) {
            List<String> stringList = new ArrayList<>();

            for (MediaEntity localMedia : list) {
                String path;
                if (localMedia.getCompressPath() == null) {
                    path = localMedia.getPath();
                } else {
                    path = localMedia.getCompressPath();
                }
                stringList.add(path);
            }

            fs = com.elnero.commonality.utils.FileUtil.getStorage(stringList);

        }
        return fs;
    }

    /**
     * Handles the create response: code 200 with statusCode 1 counts as success, and its data
     * field is the new album id used for sharing.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String s) {
            Log.e(TAG, "onPostData: " + s);
            LoaderUtils.closeLoader();

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {

                        // A Vo.SHARE_PERMISSION of 1 leads to the share prompt; any other value
                        // reports no share permission and returns result 200 at once.
                        if (Vo.SHARE_PERMISSION == 1) {
                            //分享
                            contentShare(json.getInt("data"));
                        } else {
                            ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                            setIntentResult();
                        }


                    } else {
                        // On a non-success status the server's data text is shown and the screen
                        // stays open, so the user can try again.
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }

                    // After success, compressed and cropped copies are deleted only when they
                    // differ from the original path, so the source images are kept. This step runs
                    // even if setIntentResult has already finished the activity.
                    if (json.getInt("statusCode") == 1) {
                        for (MediaEntity mediaEntity : list) {
                            if (!TextUtils.isEmpty(mediaEntity.getCompressPath())) {
                                if (!TextUtils.equals(mediaEntity.getPath(), mediaEntity.getCompressPath())) {
                                    FileUtil.deleteFile(mediaEntity.getCompressPath());
                                }
                            }

                            if (!TextUtils.isEmpty(mediaEntity.getCutPath())) {
                                if (!TextUtils.equals(mediaEntity.getPath(), mediaEntity.getCutPath())) {
                                    FileUtil.deleteFile(mediaEntity.getCutPath());
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.toastShortMessage("保存失败");
                }

            } catch (JSONException e) {
                // A response that is not valid JSON, or that lacks a field, is reported as a save
                // failure.
                e.printStackTrace();
                ToastUtil.toastShortMessage("保存失败");
            }
        }

        @Override
        public void onError(String s) {
            // A network error only closes the loader and shows no message.
            LoaderUtils.closeLoader();
        }
    };

    /**
     * Posts the new album. In title and introduction, "+" becomes "%2B" and angle brackets become
     * "%26lt;" and "%26gt;", so "a+b<c" is sent as "a%2Bb%26lt;c". An empty introduction is sent
     * as an empty string.
     */
    private void createPhoto(String title, String intro, String url) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();

        param.url = "http://203.0.113.10:9501/api/photo";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("title", title.replace("+", "%2B").
                replace("<", "%26lt;").
                replace(">", "%26gt;"));
        if (TextUtils.isEmpty(intro)) {
            param.param.add("introduction", "");
        } else {
            param.param.add("introduction", intro.replace("+", "%2B").
                    replace("<", "%26lt;").
                    replace(">", "%26gt;"));
        }
        param.param.add("image", url);
        // getSize walks the file list here and again for the log line below.
        param.param.add("storage", getSize());
        param.httpListener = httpListener;
        Log.e(TAG, "createPhoto: " + title + "intro:" + intro + "url:" + url + "getSize():" + getSize());
        asyncHttpConnect.execute(param);
    }

    /**
     * Edit response: success sets the shared Vo.REFRESH flag, opens PhotoActivity and finishes
     * this screen. A failed status shows a modify-failure toast, while a non-200 code or bad JSON
     * only closes the loader.
     */
    private HttpListener updateHttpListener = new HttpListener() {
        @Override
        public void onPostData(String s) {
            LoaderUtils.closeLoader();

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {

                        Vo.REFRESH = true;
                        Intent intent = new Intent(PhotoCreateActivity.this, PhotoActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage("修改失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String s) {
            LoaderUtils.closeLoader();
            ToastUtil.toastShortMessage("网络超时");
        }
    };

    /**
     * 修改图片合集
     */
    private void updateImages(String title, String content) {
        // Sends the album id, title, introduction and token; the image list is not part of this
        // request.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/update/photo";
        httpParam.param.add("photoId", bean.getId());
        httpParam.param.add("title", title);
        httpParam.param.add("introduction", content);
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = updateHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Share response: every outcome, including network errors and bad JSON, ends with
     * setIntentResult; only a status other than 1 adds a toast with the server's data text first.
     */
    private HttpListener shareHttpListener = new HttpListener() {
        @Override
        public void onPostData(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") != 1) {
                        ToastUtil.toastShortMessage(object.getString("data"));
                    }

                    setIntentResult();
                } else {
                    setIntentResult();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setIntentResult();
            }
        }

        @Override
        public void onError(String s) {
            setIntentResult();
        }
    };

    /**
     * Type 1 sets the shareFriends field and any other type sets sharePublic, always with value 1.
     */
    private void share(Integer id, int type) {

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/photo/share";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("photoId", id);
        if (type == 1) {
            httpParam.param.add("shareField", "shareFriends");
        } else {
            httpParam.param.add("shareField", "sharePublic");
        }

        httpParam.param.add("shareValue", 1);
        httpParam.httpListener = shareHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Asks the user how to share, then acts on the value chosen: 0 skips sharing, 1 shares to
     * friends, 2 shares publicly and 3 sends both requests. The completion callback is stored in
     * ContentShareUtil after shareInquiry is called, and it captures the album id.
     */
    private void contentShare(Integer id) {

        ContentShareUtil.shareInquiry(this);
        ContentShareUtil.shareComplete = new ContentShareUtil.ContentShareComplete() {
            @Override
            public void onComplete(int value) {
                switch (value) {
                    case 0:
                        setIntentResult();
                        break;
                    case 1:
                        share(id, 1);
                        break;
                    case 2:
                        share(id, 2);
                        break;
                    case 3:
                        share(id, 1);
                        // The two requests run independently, and each one's listener calls
                        // setIntentResult when its response arrives.
                        share(id, 2);
                        break;
                }
            }
        };

    }

    /**
     * Result 200 is the value PhotoActivity waits for under request 100 before refreshing its
     * list; finish closes this screen right after.
     */
    private void setIntentResult() {
        Intent intent = new Intent();
        setResult(200, intent);
        finish();
    }
}
