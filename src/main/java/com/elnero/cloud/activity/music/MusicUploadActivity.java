/*
 * Adds a new music entry or edits an existing one. Without an id-bearing "bean" extra, the user
 * picks audio on a scan screen. The first picked file is uploaded through FileTool behind a
 * progress dialog, and the returned key is posted to the create endpoint together with the title
 * and introduction. With such an extra, the form is prefilled, picking is hidden and the list is
 * locked, and confirm posts only the title and introduction to the update endpoint. The fields
 * list and bean are shared state read by the click handler, the adapter callback and the activity
 * result.
 */
package com.elnero.cloud.activity.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.music.adapter.MusicScanAdapter;
import com.elnero.cloud.activity.music.bean.MusicBean;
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
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InputView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close, confirm and pick buttons, which are wired in
 * initView.
 */
public class MusicUploadActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MusicUploadActivity.class.getName();

    private LinearLayout close;
    private TextView confirm;
    private LinearLayout scanBtn;
    private RecyclerView recyclerView;
    /**
     * Holds the picked audio; only the element at index 0 is ever uploaded or size-checked on
     * confirm.
     */
    private List<MusicBean> list;
    private MusicScanAdapter adapter;
    private InputView inputView;
    private EditText editText;
    /**
     * A non-null entity with a non-empty id puts the screen into edit mode, a test repeated in
     * onCreate, onClick and returnListener.
     */
    private MultimediaEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_upload);
        initView();
        list = new ArrayList<>();
        // The adapter reports taps through returnListener, which removes items from this same
        // list, so the list must exist before the adapter is built.
        adapter = new MusicScanAdapter(this, list, returnListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        bean = (MultimediaEntity) getIntent().getSerializableExtra("bean");
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            scanBtn.setVisibility(View.GONE);
            editText.setText(bean.getTitle());
            // A literal "null" string is treated like an empty introduction, so the box is not
            // filled with the word.
            if (!TextUtils.isEmpty(bean.getContent()) && !TextUtils.equals("null", bean.getContent())) {
                inputView.setInputText(bean.getContent());
            }
            confirm.setText("确定");

            // Builds one already-selected entry from the entity so the list is non-empty in edit
            // mode and the empty-list check on confirm passes; the path comes from the first
            // uriKey when there is one.
            MusicBean musicBean = new MusicBean();
            musicBean.setMusicName(bean.getTitle());
            musicBean.setMusicSelect(true);
            if (bean.getUriKey() != null && bean.getUriKey().size() > 0) {
                musicBean.setMusicPath(bean.getUriKey().get(0));
            }
            list.add(musicBean);
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_music_upload);
        confirm = findViewById(R.id.music_upload_upload_btn);
        scanBtn = findViewById(R.id.music_upload_sel_btn);
        recyclerView = findViewById(R.id.music_upload_recycler);
        inputView = findViewById(R.id.music_upload_inputView);
        // The introduction input is capped at 300.
        inputView.setMaxNum(300);
        editText = findViewById(R.id.music_upload_title);

        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_music_upload) {
            finish();
        } else if (id == R.id.music_upload_sel_btn) {
            Intent intent = new Intent(this, MusicScanActivity.class);
            // Request code 100 is matched in onActivityResult to take the picked list back.
            startActivityForResult(intent, 100);
        } else if (id == R.id.music_upload_upload_btn) {
            String title = editText.getText().toString();
            String intro = inputView.getInputText();

            if (TextUtils.isEmpty(title)) {
                ToastUtil.toastShortMessage("请输入歌曲标题");
                return;
            }

            // Reached only after the title check, so an empty title is reported before a missing
            // audio file.
            if (list.size() == 0) {
                ToastUtil.toastShortMessage("请选择音频");
                return;
            }

            MusicBean musicBean = list.get(0);

            // Rejects the file when its size, as formatted by FileUtil.FormetFileSize with unit
            // code 3, is above 5; the toast states the limit as 5M.
            if (FileUtil.FormetFileSize(FileUtil.getFileSize(musicBean.getMusicPath()), 3) > 5) {
                ToastUtil.toastLongMessage("暂不支持上传超过5M的音乐！");
                return;
            }

            // Edit mode skips the file upload entirely and sends only the text fields.
            if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                LoaderUtils.loaderFull(MusicUploadActivity.this, "正在保存...");
                updateMusic(title, intro);
            } else {
                // The dialog must exist before upload starts, because the callbacks below read
                // alertDialog, progressBar and progressTextView.
                progressWindow(MusicUploadActivity.this);
                FileTool.getInstance().upload(musicBean.getMusicPath(), new FileTool.FileToolUploadingCallBank() {
                    @Override
                    public void onSuccess(String key) {
                        // Title and introduction are read again from the views rather than taken
                        // from the values checked above; the singer is sent empty, and the size
                        // comes from the picked bean.
                        insertMusic(editText.getText().toString(), "", inputView.getInputText(), key, musicBean.getMusicSize());
                    }

                    @Override
                    public void onFailed(String err) {
                        LoaderUtils.closeLoader();
                        // View work is posted to the UI thread because the shown code does not
                        // establish which thread the upload callbacks run on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                progressTextView.setText("已上传:" + progress + "%");
                                // The dialog is closed once progress reaches 100, while
                                // insertMusic runs only from onSuccess.
                                if (progress == 100) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * These three are assigned by progressWindow and used only by the upload callbacks in onClick.
     */
    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private TextView progressTextView;

    private void progressWindow(Context context) {
        alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // The content view is set after show(), and the lookups below resolve against this layout;
        // the bar's maximum of 100 matches the percentage text.
        alertDialog.setContentView(R.layout.version_renewal_progress);

        Window window = alertDialog.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView textView = (TextView) alertDialog.findViewById(R.id.version_renewal_progress_tv);
        progressBar = (ProgressBar) alertDialog.findViewById(R.id.version_renewal_progress_pro);
        progressTextView = (TextView) alertDialog.findViewById(R.id.version_renewal_progress_pro_tv);
        progressBar.setMax(100);
        textView.setText("上传进度");
    }

    /**
     * Handles the create response. Only when the outer code is 200 and result.statusCode is 1 does
     * the screen return result code 200 and finish. A different statusCode shows the server's
     * "data" text instead.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.getInt("code") == 200) {
                    JSONObject resultjsonObject = jsonObject.getJSONObject("result");
                    // The loader is closed only inside the code 200 branch; other outer codes
                    // leave it as is.
                    LoaderUtils.closeLoader();
                    if (resultjsonObject.getInt("statusCode") == 1) {
                        setIntentResult();
                    } else {
                        ToastUtil.toastShortMessage(resultjsonObject.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            LoaderUtils.closeLoader();
        }
    };

    /**
     * Posts the new entry. The uploaded file key is sent under the field "image", and the size is
     * sent formatted by FormetFileSize with unit code 2.
     */
    private void insertMusic(String title, String singer, String introduction, String key, long musicSize) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();

        httpParam.url = "http://203.0.113.10:9501/api/music";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // Escapes plus signs and angle brackets; for example "a+b<c>" becomes
        // "a%2Bb%26lt;c%26gt;". The replacements add no '+', so doing '+' first does not
        // double-escape.
        httpParam.param.add("title", title.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        if (TextUtils.isEmpty(introduction)) {
            httpParam.param.add("introduction", "");
        } else {
            httpParam.param.add("introduction", introduction.replace("+", "%2B").replace("<", "%26lt;").replace(">", "%26gt;"));
        }
        httpParam.param.add("singer", singer);
        httpParam.param.add("image", key);
        httpParam.param.add("storage", FileUtil.FormetFileSize(musicSize, 2));
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request 100 when the scan screen answered with result code 200 and a
        // serializable "list" extra.
        if (requestCode == 100 && resultCode == 200) {
            List<MusicBean> beanList = (List<MusicBean>) data.getSerializableExtra("list");
            // Clears the old list only when the new one has items, so a fresh pick replaces the
            // earlier one instead of being appended after it.
            if (beanList != null && beanList.size() > 0 && list.size() > 0) {
                list.clear();
            }
            for (int i = 0; i < beanList.size(); i++) {
                MusicBean bean = beanList.get(i);
                list.add(bean);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the entity's id with the raw title and introduction; no file key or size is sent
     * because the audio is not replaced in edit mode.
     */
    private void updateMusic(String title, String introduction) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();

        httpParam.url = "http://203.0.113.10:9501/api/update/music";
        httpParam.param.add("musicId", bean.getId());
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("title", title);
        httpParam.param.add("introduction", introduction);
        httpParam.httpListener = updateHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Closes the loader before parsing, so it is dismissed even when the JSON is malformed.
     */
    private HttpListener updateHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                LoaderUtils.closeLoader();
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.getInt("code") == 200) {
                    JSONObject resultjsonObject = jsonObject.getJSONObject("result");

                    if (resultjsonObject.getInt("statusCode") == 1) {
                        // Sets the shared Vo.REFRESH flag and opens MusicActivity instead of
                        // returning a result to the caller.
                        Vo.REFRESH = true;

                        Intent intent = new Intent(MusicUploadActivity.this, MusicActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(resultjsonObject.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            LoaderUtils.closeLoader();
            ToastUtil.toastShortMessage(msg);
        }
    };

    /**
     * Marks one entry as shared: type 1 sets the field "shareFriends", and any other type sets
     * "sharePublic", each with the value 1.
     */
    private void share(Integer id, int type) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/music/share";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("musicId", id);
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
     * Every outcome ends in setIntentResult: success, a non-1 statusCode (after a toast), a JSON
     * parse failure and a network error.
     */
    private HttpListener shareHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.getInt("code") == 200) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");

                    if (resultObject.getInt("statusCode") != 1) {
                        ToastUtil.toastShortMessage(resultObject.getString("data"));
                    }
                }
                setIntentResult();
            } catch (JSONException e) {
                e.printStackTrace();
                setIntentResult();
            }
        }

        @Override
        public void onError(String msg) {
            setIntentResult();
        }
    };

    /**
     * Opens the share prompt and installs a static completion callback that maps the user's choice
     * to share requests.
     */
    private void contentShare(Integer id) {
        ContentShareUtil.shareInquiry(this);

        ContentShareUtil.shareComplete = new ContentShareUtil.ContentShareComplete() {
            @Override
            public void onComplete(int share) {
                // 0 finishes with no request, 1 shares to friends, 2 shares publicly, and 3 sends
                // both requests; any other value does nothing.
                switch (share) {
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
                        share(id, 2);
                        break;
                }
            }
        };
    }

    /**
     * Result code 200 with an empty intent is the success signal this screen gives its caller.
     */
    private void setIntentResult() {
        Intent intent = new Intent();
        setResult(200, intent);
        finish();
    }

    /**
     * Adapter tap callback. In edit mode taps are ignored, so the single prefilled entry cannot be
     * removed. Otherwise a tapped entry that is selected is removed; the code argument is not
     * read.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int index, int code) {
            if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                return;
            }
            MusicBean musicBean = list.get(index);

            // An unselected entry stays in the list, and the adapter is still refreshed.
            if (musicBean.isMusicSelect()) {
                list.remove(index);
            }
            adapter.notifyDataSetChanged();
        }
    };
}
