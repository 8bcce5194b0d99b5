/*
 * Lets a member view and edit their profile: portrait, nickname, child's name, gender, birthday,
 * birth place, residence and introduction. The profile either arrives as a MineBean in the
 * launching intent or is fetched from the server, and setDataSource copies it into the views.
 * Until then the mineBean field is null and every click except close is ignored. Saving runs a
 * fixed chain: an optional upload of the picked portrait and its processed copy, then the IM
 * profile update through TIMFriendshipManager, then the server profile edit in amendInfo. The
 * loader opened on save is closed at each failure point and after the server replies.
 */
package com.elnero.cloud.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.LoginPopWindowBean;
import com.elnero.cloud.fragment.bean.MineBean;
import com.elnero.commonality.Vo;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.packer.PickTimeView;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.AddressPickerView;
import com.elnero.commonality.view.CustomEditTextView;
import com.elnero.commonality.view.GenderView;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.config.MediaSelectorBuild;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员个人信息界面
 */
public class MemberInformationActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MemberInformationActivity.class.getName();
    private LinearLayout close; //关闭按钮
    private TextView commit; //提交
    private ImageView picture;//图像
    private CustomEditTextView nickInput; //昵称
    private CustomEditTextView infantInput; //宝贝的名字
    private TextView genderText; //性别
    private TextView birthday; //生日
    private TextView authentication; //实名认证
    private EditText inputView; //输入个人介绍
    private CustomEditTextView bitAddress; //出生地
    private CustomEditTextView plaAddress; //现居住地
    private MineBean mineBean; //用户信息
    /**
     * Index 0 holds the path of the picked image as selected. Index 1 holds its compressed path
     * or, failing that, its cut path. Both must be set for the save step to upload anything.
     */
    private String[] filePath = new String[2];//本地文件路径
    /**
     * Holds the names returned by the uploader, with the cut image at index 0 and the original at
     * index 1. Both upload callbacks write to this list, which is why it is accessed inside
     * synchronized blocks.
     */
    private List<String> networkUrl = new ArrayList<>();//  网络文件路径
    /**
     * Holds the substrings a nickname may not contain; isMask checks each entry.
     */
    private String[] maskWork = {"传联"}; //屏蔽词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_infoormation);
        initView();
        // The caller may pass an already loaded profile. Without one, the profile is fetched and
        // the form stays locked until profileHttpListener fills mineBean.
        mineBean = (MineBean) getIntent().getSerializableExtra("mineBean");
        if (mineBean != null) {
            setDataSource();
        } else {
            loaderProfile();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_member_info);
        commit = findViewById(R.id.member_info_commit);
        picture = findViewById(R.id.member_info_portrait);
        nickInput = findViewById(R.id.member_info_nick_input);
        infantInput = findViewById(R.id.member_info_infant_input);
        genderText = findViewById(R.id.member_info_gender_text);
        birthday = findViewById(R.id.member_info_age);
        authentication = findViewById(R.id.member_info_authentication);
        inputView = findViewById(R.id.member_info_inputView);
        bitAddress = findViewById(R.id.member_info_birth);
        plaAddress = findViewById(R.id.member_info_address);

        // The authentication label gets its own listener later, in setDataSource, and only when
        // the member is not verified.
        close.setOnClickListener(this);
        picture.setOnClickListener(this);
        birthday.setOnClickListener(this);
        commit.setOnClickListener(this);
        genderText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every action except closing reads mineBean, so clicks are dropped while the profile is
        // still loading or if it failed to load.
        if (mineBean == null && v.getId() != R.id.close_member_info) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_member_info://关闭
                finish();
                break;
            case R.id.member_info_address://居住地
                addressDialog();
                break;
            case R.id.member_info_portrait://图像
                // checkWrite returns true when a permission is still missing. The request result
                // is handled in onRequestPermissionsResult, which opens the same selector once
                // both permissions are granted.
                if (checkWrite()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
                } else {
                    // Stale upload names are cleared before a new pick, so the next save starts
                    // from an empty list.
                    networkUrl.clear();
                    // Configures a single image pick with the camera allowed and cropping on; the
                    // result arrives in onComplete below.
                    MediaSelectorBuild.create(this).setMediaType(MediaType.ofImage())
                            .setCamera(true)
                            .setClipping(true)
                            .setCompress(false)
                            .setCompressLevel(50)
                            .setOnly(true)
                            .setCompleteCallBack(new MediaSelectorCompleteCallBack() {
                                @Override
                                public void onComplete(List<MediaEntity> entities) {
                                    // Cancelling the selector yields no entities, which leaves the
                                    // previous paths unchanged.
                                    if (entities == null || entities.size() == 0) {
                                        return;
                                    }
                                    try {
                                        MediaEntity mediaEntity = entities.get(0);
                                        filePath[0] = mediaEntity.getPath();
                                        // The preview and the thumbnail upload use the compressed
                                        // copy when one exists, otherwise the cut copy.
                                        // filePath[0] always takes the unprocessed path.
                                        if (!TextUtils.isEmpty(mediaEntity.getCompressPath())) {
                                            filePath[1] = mediaEntity.getCompressPath();
                                        } else {
                                            if (!TextUtils.isEmpty(mediaEntity.getCutPath())) {
                                                filePath[1] = mediaEntity.getCutPath();
                                            }
                                        }
                                        if (!TextUtils.isEmpty(filePath[1])) {
                                            GlideKitImpl.getInstance().loaderImage(filePath[1], picture);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .startActivity();
                }
                break;
            case R.id.member_info_commit://保存
                // Every field is read into a local before validation; the upload callbacks below
                // capture these locals, so each must stay effectively final.
                String nick = nickInput.getText().toString();//昵称
                String infa = infantInput.getText().toString();//宝宝昵称
                String intro = inputView.getText().toString();//介绍
                String bit = bitAddress.getText().toString();//出生地
                String pla = plaAddress.getText().toString();//居住地
                if(TextUtils.isEmpty(nick)) {
                    ToastUtil.toastLongMessage("昵称不可为空！");
                    return;
                }
                if(isMask(nick)) {
                    ToastUtil.toastLongMessage("昵称不可包含传联等关键字");
                    return;
                }
                // The loader stays open across the upload, IM and server steps.
                LoaderUtils.loader(this,"保存中...");
                // Only a pick that filled both slots triggers uploads. Otherwise the profile is
                // saved with empty image URLs, and saveTIM and amendInfo then leave the image keys
                // out.
                if (!TextUtils.isEmpty(filePath[0]) && !TextUtils.isEmpty(filePath[1])) {
                    synchronized (networkUrl) {
                        networkUrl.clear();
                    }
                    // Both uploads are started in this loop without waiting for each other: x = 0
                    // sends the original and x = 1 the processed copy. index is copied to a final
                    // local so each callback knows which file it belongs to.
                    for (int x = 0; x < filePath.length; x++) {
                     final int index = x;
                     FileTool.getInstance().upload(filePath[x], new FileTool.FileToolUploadingCallBank() {
                         @Override
                         public void onSuccess(String name) {
                             if(TextUtils.isEmpty(name)) {
                                 return;
                             }
                             synchronized (networkUrl) {
                                 // uploads end in any order: the original (index 0) goes last, the cut picture first
                                 networkUrl.add(index == 0 ? networkUrl.size() : 0, name);
                                 // The first callback to finish only stores its name; the second
                                 // finds size 2 and carries on. For example, if the cut image
                                 // finishes first it goes in at 0, and the original is then
                                 // appended at 1.
                                 if (networkUrl.size() != 2) {
                                     return;
                                 }
                             }
                             // get(1), the original, becomes the profile picture URL. get(0), the
                             // cut image, becomes the thumbnail and IM avatar.
                             saveTIM(nick,networkUrl.get(1),networkUrl.get(0),infa,bit,pla,intro);
                         }
                         @Override
                         public void onFailed(String error) {
                             LoaderUtils.closeLoader();
                         }
                         @Override
                         public void onProgress(int progress) { }
                      });
                    }
                } else {
                    // With no new picture, both URL arguments are empty strings.
                    saveTIM(nick,"","",infa,bit,pla,intro);
                }
                break;
            case R.id.member_info_gender_text://选择性别
                // A verified member's gender and birthday are locked. amendInfo likewise omits
                // them for verified members.
                if (mineBean.getIsValiated()) {
                    ToastUtil.toastShortMessage("已实名认证，性别不支持修改");
                } else {
                    genderDialog();
                }
                break;
            case R.id.member_info_age://年龄
                if (mineBean.getIsValiated()) {
                    ToastUtil.toastShortMessage("已实名认证，生日不支持修改");
                } else {
                    ageDialog();
                }
                break;
        }
    }

    /**
     * 检查权限
     */
    private boolean checkWrite() {
        // Runtime permissions exist only from API 23; below that they are granted at install, so
        // false means there is nothing to request. The result is true when either storage writing
        // or the camera is denied, so true means a request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code passed in onClick.
        if (requestCode == 101) {
            // A single denial among the results blocks the selector; num stays 0 only when every
            // returned permission was granted.
            int num = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    num++;
                }
            }
            if (num > 0) {
                com.gy.yongyong.media.selector.tool.ToastUtil.longToas("此功能需打开相关权限！");
            } else {
                // Uses the same selector setup and completion handling as the portrait case in
                // onClick.
                networkUrl.clear();
                MediaSelectorBuild.create(this).setMediaType(MediaType.ofImage())
                        .setCamera(true)
                        .setClipping(true)
                        .setCompress(false)
                        .setCompressLevel(50)
                        .setOnly(true)
                        .setCompleteCallBack(new MediaSelectorCompleteCallBack() {
                            @Override
                            public void onComplete(List<MediaEntity> entities) {
                                if (entities == null || entities.size() == 0) {
                                    return;
                                }
                                try {
                                    MediaEntity mediaEntity = entities.get(0);
                                    filePath[0] = mediaEntity.getPath();
                                    if (!TextUtils.isEmpty(mediaEntity.getCompressPath())) {
                                        filePath[1] = mediaEntity.getCompressPath();
                                    } else {
                                        if (!TextUtils.isEmpty(mediaEntity.getCutPath())) {
                                            filePath[1] = mediaEntity.getCutPath();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(filePath[1])) {
                                        GlideKitImpl.getInstance().loaderImage(filePath[1], picture);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        })
                        .startActivity();
            }
        }
    }

    /**
     * 屏蔽词
     */
    private boolean isMask(String text) {
        // Runs a plain substring test, so a nickname containing an entry anywhere, even inside a
        // longer word, is rejected.
        for (int x = 0; x < maskWork.length; x++) {
            if (text.contains(maskWork[x])) {
                return true;
            }
        }
        return false;
    }

    /**
     * path is the original image URL and thumbnail the cut one. Only the thumbnail goes to the IM
     * profile; both are passed on to amendInfo.
     */
    private void saveTIM(String nick,String path,String thumbnail,String infa,String address,String pla,String intro) {
        HashMap<String, Object> profileMap = new HashMap<>();
        // Empty values are not put in the map, so those fields are not part of the IM modification
        // request.
        if (!TextUtils.isEmpty(nick)) {
            profileMap.put("Tag_Profile_IM_Nick", nick);
        }
        if (!TextUtils.isEmpty(thumbnail)) {
            profileMap.put("Tag_Profile_IM_Image", thumbnail);
        }
        // The IM gender field takes 1 for 男 and 2 for anything else. It follows mineBean, which
        // genderDialog updates.
        if (mineBean.getSex().equals("男")) {
            profileMap.put("Tag_Profile_IM_Gender", 1);
        } else {
            profileMap.put("Tag_Profile_IM_Gender", 2);
        }
        if (!TextUtils.isEmpty(pla)) {
            profileMap.put("Tag_Profile_IM_Location", pla);
        }
        // The server edit runs only after the IM update succeeds. An IM error logs and closes the
        // loader without contacting the server.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "onError: "+code+desc );
                LoaderUtils.closeLoader();
            }

            @Override
            public void onSuccess() {
                amendInfo(path,thumbnail,nick,infa,address,pla,intro);
            }
        });
    }

    /**
     * 保存个人信息
     *
     * @param url 头像
     */
    private void amendInfo(final String url, final String thumb, final String nick, final String petName, final String bitrthAddress, final String placeAddress, final String introduction) {
        // Sends the edited profile with the session token. Name, addresses and introduction are
        // always sent, even when empty; the image fields are sent only when set.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/profile/edit";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("name", nick);
        param.param.add("petName", petName);
        param.param.add("placeAddress", placeAddress);
        param.param.add("introduction", introduction);
        param.param.add("birthAddress", bitrthAddress);
        if (!TextUtils.isEmpty(url)) {
            param.param.add("headImgUrl", url);
        }
        if (!TextUtils.isEmpty(thumb)) {
            param.param.add("thumbHeadImg", thumb);
        }
        // Birthday and sex are sent only for unverified members. The birthday is read from the
        // label text, which ageDialog sets as yyyy-MM-dd, and an empty value or 未填写 is skipped.
        // sex uses the same 1/2 coding as saveTIM.
        if (!mineBean.getIsValiated()) {
            String bit = birthday.getText().toString();
            if (!TextUtils.isEmpty(bit) && (!"未填写".equals(bit))) {
                param.param.add("birthday", bit);
            }
            param.param.add("sex", mineBean.getSex().equals("男") ? 1 : 2);
        }
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    // The reply wraps everything in a result object. statusCode 1 means success;
                    // any other value shows the data string as the message.
                    JSONObject json = new JSONObject(data).getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // The stored portrait is updated only when a new image was uploaded.
                        if (!TextUtils.isEmpty(url)) {
                            updatePicture(url);
                        }
                        // These are static flags in Vo, set only on a successful save.
                        Vo.TWO_FRAGMENT_REFRESH = true;
                        Vo.HOT_FRAGMENT_REFRESH = true;
                        Vo.RECOMMEND_FRAGMENT_REFRESH = true;
                        ToastUtil.toastShortMessage("保存成功");
                        // RESULT_OK tells a caller that started this activity for a result that
                        // the profile changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                    // Runs after both a success and a server-side rejection. A path is deleted
                    // only when its first slash-separated segment equals FileUtil.MEDIA_CACHE. For
                    // example, "X/a.jpg" gives fp[0] = "X", while a path starting with "/" gives
                    // an empty first segment.
                    for (int x = 0; x < filePath.length; x++) {
                        if (!TextUtils.isEmpty(filePath[x])) {
                            String[] fp = filePath[x].split("/");
                            if (TextUtils.equals(fp[0], FileUtil.MEDIA_CACHE)) {
                                FileUtil.deleteFile(filePath[x]);
                            }
                        }
                    }
                    LoaderUtils.closeLoader();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtils.closeLoader();
                    ToastUtil.toastShortMessage("保存失败");
                }
            }

            @Override
            public void onError(String error) {
                LoaderUtils.closeLoader();
                ToastUtil.toastShortMessage("网络超时...");
            }
        };
        asyncHttpConnect.execute(param);
    }

    private void updatePicture(String path) {
        // Updates the portrait URL in the in-memory profile, then in the saved account list.
        MemberProfileUtil.getInstance().putPicture(path);
        SharedPreferences shared = getSharedPreferences("userAccount", MODE_PRIVATE);
        // The list is read, edited and written back whole under the same key. Only the first entry
        // whose account equals getChuanLian() is changed, and nothing is written if no entry
        // matches or the list is empty.
        LinkedList<LoginPopWindowBean> linkedList = SharedPreferenceUtils.getListData(shared, "userAccount", LoginPopWindowBean.class);
        if (linkedList.size() != 0) {
            for (LoginPopWindowBean bean : linkedList) {
                if (TextUtils.equals(bean.getAccount(), MemberProfileUtil.getInstance().getChuanLian())) {
                    bean.setUrl(path);
                    SharedPreferenceUtils.putData(shared, "userAccount", linkedList);
                    break;
                }
            }
        }
    }

    private void setDataSource() {
        // Fills the form from mineBean. Each optional field treats the text "null" like an empty
        // value and shows the 未填写 hint instead.
        if (!TextUtils.isEmpty(mineBean.getThumbHeadImg())) {
            GlideUtils.loaderHead(mineBean.getThumbHeadImg(), picture); //加载头像
        }
        if (mineBean.getIsValiated()) {//是否实名认证
            authentication.setText("已认证");
        } else {
            authentication.setText("未认证");
            authentication.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Intent intent = new Intent(MemberInformationActivity.this, AuthenticationActivity.class);
                    startActivity(intent);
                }
            });
        }
        genderText.setText(mineBean.getSex()); //性别
        nickInput.setText(mineBean.getName());//名称
        // The birthday is stored as seconds since the epoch; multiplying by 1000 gives the
        // milliseconds Date expects, so 86400 becomes 86400000. Formatting uses the device's
        // default time zone, and a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(mineBean.getBirthday()) && (!"null".equals(mineBean.getBirthday()))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            birthday.setText(sdf.format(new Date(Long.parseLong(mineBean.getBirthday()) * 1000)));//生日
        } else {
            birthday.setHint("未填写");
        }
        if (!TextUtils.isEmpty(mineBean.getPetName()) && (!"null".equals(mineBean.getPetName()))) {
            infantInput.setText(mineBean.getPetName()); //宝贝昵称
        } else {
            infantInput.setHint("未填写");
        }
        // The birth place falls back from birthAddress to birthPlace when the first is missing.
        if (!TextUtils.isEmpty(mineBean.getBirthAddress()) && !TextUtils.equals("null", mineBean.getBirthAddress())) {
            bitAddress.setText(mineBean.getBirthAddress()); //出生地点
        } else if (!TextUtils.isEmpty(mineBean.getBirthPlace()) && !TextUtils.equals("null", mineBean.getBirthPlace())) {
            bitAddress.setText(mineBean.getBirthPlace()); //出生地点
        } else {
            bitAddress.setHint("未填写");
        }
        if (!TextUtils.isEmpty(mineBean.getPlaceAddress()) && !"null".equals(mineBean.getPlaceAddress())) {
            plaAddress.setText(mineBean.getPlaceAddress()); //现居住地点
        } else {
            plaAddress.setHint("未填写");
        }
        if (!TextUtils.isEmpty(mineBean.getIntroduction()) && !"null".equals(mineBean.getIntroduction())) {
            inputView.setText(mineBean.getIntroduction()); //介绍
        }
    }

    /**
     * Handles the fetch started by loaderProfile. The data object inside result is mapped onto
     * MineBean with Gson and, if non-null, shown; assigning mineBean here also unlocks the click
     * actions.
     */
    private HttpListener profileHttpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            try {
                JSONObject json = new JSONObject(data).getJSONObject("result");
                Gson gson = new Gson();
                mineBean = gson.fromJson(json.getJSONObject("data").toString(), MineBean.class);
                if (mineBean != null) {
                    setDataSource();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShortMessage("加载失败");
            }
        }

        @Override
        public void onError(String error) {
            ToastUtil.toastShortMessage("网络超时...");
        }
    };


    /**
     * Requests the current member's profile with the stored token; the reply goes to
     * profileHttpListener.
     */
    private void loaderProfile() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/profile";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.httpListener = profileHttpListener;
        asyncHttpConnect.execute(param);
    }

    /**
     * 性别弹框
     */
    private void genderDialog() {
        // The dialog is shown before setContentView and findViewById, so its window exists when
        // the custom layout is installed and looked up.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.member_info_gender);
        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        GenderView genderView = alertDialog.findViewById(R.id.member_info_genderView);
        // GenderView uses 1 for 男 and 2 for 女 and starts from the current value.
        genderView.setGender(mineBean.getSex().equals("男") ? 1 : 2);
        genderView.viewCall = new GenderView.GenderViewCall() {
            @Override
            public void onSuccess(int gender) {
                // Only mineBean and the label change here; the new value reaches the servers on
                // the next save.
                if (gender == 1) {
                    mineBean.setSex("男");
                    genderText.setText("男");
                } else {
                    mineBean.setSex("女");
                    genderText.setText("女");
                }
                alertDialog.dismiss();
            }
        };
    }

    /**
     * 生日弹框
     */
    private void ageDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.member_info_age);
        TextView confirm = alertDialog.findViewById(R.id.member_info_age_confirm);
        PickTimeView pickTimeView = alertDialog.findViewById(R.id.member_info_age_picker);
        pickTimeView.setViewType(PickTimeView.TYPE_PICK_DATE);
        // Every change of the picker immediately writes the birthday label, formatted as
        // yyyy-MM-dd from the millisecond time. The confirm button only closes the dialog, so
        // closing it any other way still keeps the last picked date.
        pickTimeView.setOnSelectedChangeListener(new PickTimeView.onSelectedChangeListener() {
            @Override
            public void onSelected(PickTimeView pickTimeView, long time) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                birthday.setText(sdf.format(new Date(time)));
            }
        });
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 选择地址
     */
    private void addressDialog() {
        // Builds a full-width dialog anchored to the bottom, using the mystyle window animation.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.address);
        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        AddressPickerView addressView = alertDialog.findViewById(R.id.address_picker);
        // The sure callback receives names and codes but only dismisses the dialog.
        addressView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String province, String city, String area, String provinceCode, String cityCode, String districtCode) {
                alertDialog.dismiss();
            }
        });
    }
}
