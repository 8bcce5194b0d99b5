/*
 * Screen for writing a new article or editing an existing one: a title, body text of up to 10000
 * characters, one tag from a server-loaded list, and up to nine images. When the "bean" extra
 * carries an article with an id, onCreate fills the form, locks the image picker, and commit sends
 * an update instead of an insert. For a new article with images, commit batch-uploads them through
 * FileTool first and posts the article only from the upload success callback, with the returned
 * path and the total file size. After a successful insert the user may be asked to share through
 * ContentShareUtil, and the share and no-permission routes close the screen through
 * setIntentResult. The labeList field is shared by the tag adapter, the tag-loading listener, the
 * tap listener and getTag.
 */
package com.elnero.cloud.activity.article;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.report.adapter.ComplaintArticleAdapter;
import com.elnero.commonality.report.bean.ComplaintBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ContentShareUtil;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InputView;
import com.elnero.commonality.view.MyGridView;
import com.gy.yongyong.media.selector.adapter.MediaSelectorAddAdapter;
import com.gy.yongyong.media.selector.config.MediaSelectorBuild;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.gy.yongyong.media.selector.view.MediaSelectorView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishArticleActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = PublishArticleActivity.class.getName();

    private ImageView close;
    private EditText titleInput;
    private InputView contentInput;
    private MediaSelectorView selectorView;
    private Button commitButton;
    private MyGridView gridView;
    /**
     * Tag options shown in the grid. The tap listener keeps at most one of them selected, and
     * getTag reads the selected id from here.
     */
    private List<ComplaintBean> labeList;
    private ComplaintArticleAdapter labeAdapter;
    /**
     * Article passed in for editing. Null, or an empty id, means the screen creates a new article;
     * otherwise commit updates it and the tag loader preselects its tag.
     */
    private MultimediaEntity bean;

    /**
     * Makes the tag grid single-choice, acting only when function is 2222. Tapping an unselected
     * tag clears every flag and then sets it; tapping the selected one leaves it selected. With A
     * selected, tapping B gives A=false, B=true; tapping B again changes nothing.
     */
    private OnReturnListener lableReturnListenner = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            ComplaintBean bean = labeList.get(position);
            if (function == 2222) {
                if (!bean.isSel()) {
                    for (int i = 0; i < labeList.size(); i++) {
                        labeList.get(i).setSel(false);
                    }
                    bean.setSel(true);
                }
                labeAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_article);
        // Created before the adapter and never replaced, so the adapter, httpListener and getTag
        // all work on the same list instance.
        this.labeList = new ArrayList<>();
        initView();
        labeAdapter = new ComplaintArticleAdapter(this, lableReturnListenner, labeList,
                R.layout.complaint_article_item, new int[]{R.id.complaint_article_item_back,
                R.id.complaint_article_item_title});

        gridView.setAdapter(labeAdapter);

        bean = (MultimediaEntity) this.getIntent().getSerializableExtra("bean");
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            // In edit mode images cannot be added, and updateArticle sends no image data, so the
            // pictures shown are read-only.
            this.selectorView.disableAdd();
            this.titleInput.setText(bean.getTitle());
            // Skips empty content and the literal text "null", so the editor does not show the
            // word null for an article without a body.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())) {
                this.contentInput.setInputText(bean.getContent());
            }
            if (bean.getUriKey() != null && bean.getUriKey().size() > 0) {
                List<MediaEntity> list = new ArrayList<>();
                // Each non-empty key becomes a MediaEntity with only its path set; empty entries
                // are dropped rather than shown as blank tiles.
                for (int i = 0; i < bean.getUriKey().size(); i++) {
                    if (!TextUtils.isEmpty(bean.getUriKey().get(i))) {
                        MediaEntity localMedia = new MediaEntity();
                        localMedia.setPath(bean.getUriKey().get(i));
                        list.add(localMedia);
                    }
                }
                this.selectorView.disableRemove();
                this.selectorView.setList(list);
            }
            this.commitButton.setText("保存");
        }
        // Runs after bean is assigned, because httpListener compares each loaded tag id with
        // bean.getTagId() to preselect the article's current tag.
        loadArticleTags();

        selectorView.setCallBack(new MediaSelectorAddAdapter.MediaSelectorAdapterCallBack() {
            @Override
            public void onCall(MediaEntity entity, int function) {
                // Only the add-tile callback opens the picker; other functions reported by the
                // adapter are ignored.
                if (function == MediaSelectorAddAdapter.ADD_CALL_BANK) {
                    // Opens an image-only picker with camera and compression enabled. It passes
                    // the count already chosen, selectorView.getSize(), alongside the maximum of 9
                    // toward the cap.
                    MediaSelectorBuild.create(PublishArticleActivity.this)
                            .setMediaType(MediaType.ofImage())
                            .setCamera(true)// 是否需要相机
                            .setClipping(false)// 是否需要裁剪
                            .setCompress(true)//是否需要压缩
                            .setOnly(false)// 仅一个文件
                            .setSend(false)
                            .isGif(true)//是否显示gif
                            .setMaxNum(9)// 最大选择数
                            .setSelectorNum(selectorView.getSize())//已选择数量
                            .setMaxDuration(15)// 限制可选取短视频时长
                            .setCompleteCallBack(new MediaSelectorCompleteCallBack() {
                                @Override
                                public void onComplete(List<MediaEntity> list) {
                                    // A null list means nothing came back, so the selector view is
                                    // left as it was.
                                    if (list == null) {
                                        return;
                                    }
                                    selectorView.setList(list);
                                }
                            }).startActivity();
                }
            }
        });
    }

    private void initView() {
        this.close = (ImageView) findViewById(R.id.close_article_publish);
        this.gridView = (MyGridView) findViewById(R.id.publish_article_label_item);
        this.selectorView = (MediaSelectorView) findViewById(R.id.publish_article_recycler);
        this.titleInput = (EditText) findViewById(R.id.article_publish_title_input);
        this.contentInput = (InputView) findViewById(R.id.article_publish_content_input);
        this.commitButton = (Button) findViewById(R.id.article_publish_commit);
        // Caps the body at 10000 characters in the input view itself.
        this.contentInput.setMaxNum(10000);
        this.contentInput.setEditBackground();
        this.close.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_article_publish://关闭
                finish();
                break;
            case R.id.article_publish_commit://提交发布文章
                // Checks run in the order title, content, tag. Each failure shows a toast and
                // returns before the loader appears, so no loader is left open.
                String title = titleInput.getText().toString();
                String content = contentInput.getInputText();
                Integer tag = getTag();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.toastShortMessage("请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.toastShortMessage("请输入内容");
                    return;
                }
                // getTag returns 0 when no tag is selected, so this blocks submitting without a
                // tag.
                if (tag == 0) {
                    ToastUtil.toastShortMessage("请选择文章标签");
                    return;
                }

                // Full-screen loader; it is closed by the insert or update listeners, or by the
                // upload failure callback.
                LoaderUtils.loaderFull(this, "保存中...");
                // Edit mode goes straight to the update request and skips uploading.
                if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                    updateArticle(title, content, tag);
                    return;
                }

                // With images, the insert waits for the batch upload's success callback; without
                // images it is posted at once with an empty image path and storage 0.
                if (selectorView.getList() != null && selectorView.getSize() > 0) {
                    uploader(selectorView.getList());
                } else {//不带文件的同样保证有数据
                    insertArticle(title, content, tag, "", 0d);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Total storage of the chosen images, measured on the compressed file where one exists and on
     * the original otherwise. It returns 0 for a null or empty argument; otherwise it walks the
     * selector view's current list and lets FileUtil.getStorage sum the paths.
     */
    private double getSize(List<MediaEntity> list) {

        if (list == null || list.size() == 0) {
            return 0d;
        }
        List<String> stringList = new ArrayList<>();
        for (MediaEntity localMedia : selectorView.getList()) {
            String path = localMedia.getCompressPath() == null ? localMedia.getPath() : localMedia.getCompressPath();
            stringList.add(path);
        }


        return com.elnero.commonality.utils.FileUtil.getStorage(stringList);
    }

    /**
     * Returns the id of the first selected tag, or 0 when none is selected or the list is still
     * empty.
     */
    private int getTag() {
        int tag = 0;
        for (int i = 0; i < labeList.size(); i++) {
            if (labeList.get(i).isSel()) {
                tag = labeList.get(i).getId();
                break;
            }
        }
        return tag;
    }

    /**
     * 上传文件
     */
    private void uploader(List<MediaEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Uploads all chosen media in one batch; the single path string given to onSuccess is
        // stored as the article's image field.
        FileTool.getInstance().batchUpload(list, new FileTool.FileToolUploadingCallBank() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // Form values are read again here, not carried over from onClick, so the post uses
                // what the inputs hold when the upload finishes.
                String title = titleInput.getText().toString();
                String content = contentInput.getInputText();
                Integer tag = getTag();
                insertArticle(title, content, tag, path, getSize(list));
            }

            @Override
            public void onFailed(String msg) {
                // Closes the loader opened in onClick and reports failure; no article request is
                // sent.
                LoaderUtils.closeLoader();
                ToastUtil.toastShortMessage("发布失败");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void selDialog() {
        // Bottom-anchored dialog that is full width and as tall as its content. Its content view
        // is set after show().
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.camera_photo);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 把 dialog 的位置设在底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);  // 添加定义的动画效果


        ImageView camera = alertDialog.findViewById(R.id.camera);
        ImageView photo = alertDialog.findViewById(R.id.photo);
        ImageView cancel = alertDialog.findViewById(R.id.cancel);

        // Each of the three buttons (camera, photo, cancel) only dismisses the dialog.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 加载文章发布标签
     */
    private void loadArticleTags() {
        // Asynchronous GET for the tag list; its result or error reaches httpListener.
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = httpListener;
        getAsyncTask.execute("http://203.0.113.10:9501/api/article/tags");
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                // The tags count only when the envelope has code 200 and result.statusCode 1.
                // Other codes are dropped without a message, while statusCode other than 1 shows a
                // toast. Each element of result.data supplies tagId and name.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ComplaintBean complaintBean = new ComplaintBean();
                            complaintBean.setId(object.getInt("tagId"));
                            complaintBean.setComplaint(object.getString("name"));

                            // Preselects the tag that matches the edited article's tagId; in
                            // create mode every tag starts unselected.
                            if (bean != null && bean.getTagId() == complaintBean.getId()) {
                                complaintBean.setSel(true);
                            } else {
                                complaintBean.setSel(false);
                            }
                            // Tags are appended, so each successful response adds its entries to
                            // whatever labeList already holds.
                            labeList.add(complaintBean);
                        }
                        // The adapter is refreshed once, after all tags from the response have
                        // been added.
                        labeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShortMessage("暂时还未发布标签");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("标签加载失败");
            }
        }

        @Override
        public void onError(String msg) {
            ToastUtil.toastShortMessage("标签加载失败");
        }
    };

    /**
     * 新增文章
     */
    private void insertArticle(String title, String content, Integer tag, String path, double storage) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/article";
        // Title and content get the same substitutions: "+" becomes "%2B", "<" becomes "%26lt;",
        // ">" becomes "%26gt;". For example, "a+b<c" is sent as "a%2Bb%26lt;c".
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("title", title.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        httpParam.param.add("content", content.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        httpParam.param.add("tagId", tag);
        // The upload's returned path, or "" and 0 when the article has no images.
        httpParam.param.add("image", path);
        httpParam.param.add("storage", storage);
        httpParam.httpListener = insertHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener insertHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // Closes the loader before parsing, so it is gone for any response, including ones
            // that fail to parse.
            LoaderUtils.closeLoader();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {

                        // The id of the new article comes from result.data. With share permission
                        // equal to 1 the share prompt is shown; otherwise a toast appears and the
                        // screen closes with the result.
                        if (Vo.SHARE_PERMISSION == 1) {
                            contentShare(json.getInt("data"));
                        } else {
                            ToastUtil.toastShortMessage("抱歉，您没有分享权限");
                            setIntentResult();
                        }

                    } else {
                        // A non-success status shows the server's data string and keeps the screen
                        // open so the user can retry.
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }


                    //删除缓存图片
                    if (json.getInt("statusCode") == 1) {
                        for (MediaEntity mediaEntity : selectorView.getList()) {
                            if (!TextUtils.isEmpty(mediaEntity.getCompressPath()) &&
                                    !TextUtils.equals(mediaEntity.getPath(), mediaEntity.getCompressPath())) {
                                FileUtil.deleteFile(mediaEntity.getCompressPath());
                            }
                            if (!TextUtils.isEmpty(mediaEntity.getCutPath()) &&
                                    !TextUtils.equals(mediaEntity.getPath(), mediaEntity.getCutPath())) {
                                FileUtil.deleteFile(mediaEntity.getCutPath());
                            }
                        }
                    }
                } else {
                    // A non-200 code shows a generic failure toast and leaves the form as it is.
                    ToastUtil.toastShortMessage("发布失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("发布失败");
            }
        }

        @Override
        public void onError(String msg) {
            // Network errors only close the loader; no message is shown and the screen stays open.
            LoaderUtils.closeLoader();
        }
    };

    /**
     * 文章分享
     */
    private void shareArticle(Integer articleId, int type) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/article/share";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("articleId", articleId);

        if (type == 1) {
            httpParam.param.add("shareField", "shareFriends");
        } else

        {
            httpParam.param.add("shareField", "sharePublic");
        }


        httpParam.param.add("shareValue", 1);
        httpParam.httpListener = shareHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener shareHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    // A failed status shows the server's message but still closes the screen. A
                    // non-200 code or a parse error leaves it open, while a network error closes
                    // it through onError.
                    if (json.getInt("statusCode") != 1) {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                    setIntentResult();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            setIntentResult();
        }
    };

    /**
     * Asks the server to remove one image, always sending articleId 0. The response is parsed, but
     * its status is not acted on.
     */
    private void removePicture(String image) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/remove/article/image";
        httpParam.param.add("articleId", 0);
        httpParam.param.add("image", image);
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = removeHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener removeHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    json.getInt("statusCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * 修改文章
     */
    private void updateArticle(String title, String content, int tag) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/update/article";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // The update sends only id, title, content and tag, so images and storage stay as they are
        // on the server.
        httpParam.param.add("articleId", bean.getId());
        httpParam.param.add("title", title.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        httpParam.param.add("content", content.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        httpParam.param.add("tagId", tag);
        httpParam.httpListener = updateHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener updateHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            LoaderUtils.closeLoader();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // On success it sets the shared refresh flag, opens ArticleActivity and
                        // finishes without calling setResult, unlike the insert route.
                        Vo.REFRESH = true;
                        Intent intent = new Intent(PublishArticleActivity.this, ArticleActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("发布失败");
            }
        }

        @Override
        public void onError(String msg) {
            LoaderUtils.closeLoader();
        }
    };

    private void contentShare(Integer article) {
        // Shows the share prompt and installs the callback in the static shareComplete field. The
        // choice maps as 0 to finish without sharing, 1 to friends, 2 to public and 3 to both.
        ContentShareUtil.shareInquiry(this);
        ContentShareUtil.shareComplete = new ContentShareUtil.ContentShareComplete() {
            @Override
            public void onComplete(int value) {

                switch (value) {
                    case 0:
                        setIntentResult();
                        break;
                    case 1:
                        shareArticle(article, 1);
                        break;
                    case 2:
                        shareArticle(article, 2);
                        break;
                    case 3:
                        shareArticle(article, 1);
                        // Choice 3 sends two independent share requests; each response goes to
                        // shareHttpListener, which calls setIntentResult.
                        shareArticle(article, 2);
                        break;
                }
            }
        };

    }

    /**
     * Sets result code 2000 with an empty intent and then finishes, so the caller receives the
     * result as this screen closes.
     */
    private void setIntentResult() {
        // 返回数据
        Intent intent = new Intent();
        // 设置返回数据
        setResult(2000, intent);
        finish();
    }
}
