/*
 * Shows the current user's profile page: it inflates four_fragment, wires each entry to open
 * another activity, and fills the header from a profile request. onResume calls loaderProfile when
 * a refresh flag is set or no profile has loaded yet. The HTTP listener then parses the reply into
 * mineBean and writes the name, counts, gender, photo and verification state into the views.
 * Several clicks do nothing until mineBean exists. Scanning a QR code first needs the camera
 * permission, and onActivityResult then sends the scanned text to a friend page, a friend check or
 * a PC login screen.
 */
package com.elnero.cloud.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.MemberInformationActivity;
import com.elnero.cloud.activity.PcLogin;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.account.AccountActivity;
import com.elnero.cloud.activity.account.MemberStarActivity;
import com.elnero.cloud.activity.account.MineQrActivity;
import com.elnero.cloud.activity.article.ArticleActivity;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.care.CareActivity;
import com.elnero.cloud.activity.chat.ImChatFragment;
import com.elnero.cloud.activity.family.FamilyActivity;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.activity.music.MusicActivity;
import com.elnero.cloud.activity.photo.PhotoActivity;
import com.elnero.cloud.activity.promotion.PromotionActivity;
import com.elnero.cloud.activity.setting.SettingActivity;
import com.elnero.cloud.activity.video.VideoActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.fragment.bean.MineBean;
import com.elnero.commonality.Vo;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FourFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static flag that other code can set to force a profile reload on the next onResume. It
     * starts true so the first resume loads, and onResume clears it.
     */
    public static boolean FOUR_FRAGMENT_REFRESH = true;

    /**
     * These request codes match the permission reply and the scanner result back to this fragment.
     * The literal 1000 is used separately for the member information and friend lookup pages.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1013;
    private static final int ZXING_REQUEST_CODE = 1014;
    private LinearLayout setting,infoBackground,careBackground,fansBackground,infoQR,accountAuthBackground,starBackground
            ,zxingBackground;
    private ImageView infoPhoto , infoGender;
    private TextView infoNick , infoAccount , infoGrade , careText , fansText,accountAuth;
    /**
     * Root view returned by onCreateView; initView looks up every child from it.
     */
    private View view = null;
    private RelativeLayout accountBackground,familyBackground,promotionBackground,articleBackground,photoBackground,musicBackground
        ,videoBackground;
    /**
     * Last parsed profile. It stays null until the first successful response, and clicks that need
     * it return early while null.
     */
    private MineBean mineBean;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the container's layout params are not applied to the root.
        view = inflater.inflate(R.layout.four_fragment, null);
        // initView reads the view field, so it must run after inflation.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the shared profile store reports an update, when either refresh flag is
        // set, or when nothing has loaded yet. All three flags are cleared before the request, so
        // later resumes reload only after something sets a flag again or while mineBean is still
        // null.
        if (MemberProfileUtil.getInstance().isUpdate() || FOUR_FRAGMENT_REFRESH || mineBean == null || Vo.FOUR_FRAGMENT_REFRESH){
            MemberProfileUtil.getInstance().setUpdate(false);
            FOUR_FRAGMENT_REFRESH = false;
            Vo.FOUR_FRAGMENT_REFRESH = false;
            loaderProfile();
        }
    }

    /**
     * Looks up every view by id and makes this fragment the click listener for the entries in
     * onClick. accountAuthBackground is not wired here; it gets a listener only when a profile
     * reply shows the account is unverified.
     */
    private void initView() {
        setting = (LinearLayout) view.findViewById(R.id.four_setting);
        infoBackground = (LinearLayout) view.findViewById(R.id.four_info_background);
        infoPhoto = (ImageView) view.findViewById(R.id.four_info_photo);
        infoGender = (ImageView) view.findViewById(R.id.four_info_sex);
        infoNick = (TextView) view.findViewById(R.id.four_info_nick);
        infoAccount = (TextView) view.findViewById(R.id.four_info_account);
        infoGrade = (TextView) view.findViewById(R.id.four_info_grade);
        careBackground = (LinearLayout) view.findViewById(R.id.four_care);
        fansBackground = (LinearLayout) view.findViewById(R.id.four_fans);
        careText = (TextView) view.findViewById(R.id.four_care_num);
        fansText = (TextView) view.findViewById(R.id.four_fans_num);
        infoQR = (LinearLayout) view.findViewById(R.id.four_info_qr);
        accountBackground = (RelativeLayout) view.findViewById(R.id.four_account_background);
        accountAuth = (TextView) view.findViewById(R.id.four_account_authentication);
        accountAuthBackground = (LinearLayout) view.findViewById(R.id.four_account_auth_background);
        familyBackground = (RelativeLayout) view.findViewById(R.id.four_family_background);
        promotionBackground = (RelativeLayout) view.findViewById(R.id.four_promotion_background);
        articleBackground = (RelativeLayout) view.findViewById(R.id.four_article_background);
        photoBackground = (RelativeLayout) view.findViewById(R.id.four_photo_background);
        musicBackground  = (RelativeLayout) view.findViewById(R.id.four_music_background);
        videoBackground = (RelativeLayout) view.findViewById(R.id.four_video_background);
        starBackground = (LinearLayout) view.findViewById(R.id.four_star_background);
        zxingBackground = (LinearLayout) view.findViewById(R.id.four_zxing);
        setting.setOnClickListener(this);
        infoBackground.setOnClickListener(this);
        careBackground.setOnClickListener(this);
        fansBackground.setOnClickListener(this);
        accountBackground.setOnClickListener(this);
        familyBackground.setOnClickListener(this);
        promotionBackground.setOnClickListener(this);
        articleBackground.setOnClickListener(this);
        photoBackground.setOnClickListener(this);
        musicBackground.setOnClickListener(this);
        videoBackground.setOnClickListener(this);
        starBackground.setOnClickListener(this);
        infoPhoto.setOnClickListener(this);
        infoQR.setOnClickListener(this);
        zxingBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The same CareActivity opens with the care extra set
        // to 1 for the care entry and 2 for the fans entry.
        switch (view.getId()){
            case R.id.four_music_background:
                Intent musicIntent = new Intent(getActivity(), MusicActivity.class);
                startActivity(musicIntent);
                break;
            case R.id.four_care:
                Intent careIntent = new Intent(getContext(), CareActivity.class);
                careIntent.putExtra("care",1);
                startActivity(careIntent);
                break;
            case R.id.four_fans:
                Intent fansIntent = new Intent(getContext(), CareActivity.class);
                fansIntent.putExtra("care",2);
                startActivity(fansIntent);
                break;
            case R.id.four_account_background:
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.four_star_background:
                Intent starIntent = new Intent(getContext(), MemberStarActivity.class);
                startActivity(starIntent);
                break;
            case R.id.four_info_background:
                // Opened for result 1000, so a RESULT_OK return reloads the profile in
                // onActivityResult.
                if (mineBean == null){
                    return;
                }
                Intent memberIntent = new Intent(getContext(), MemberInformationActivity.class);
                memberIntent.putExtra("mineBean", mineBean);
                startActivityForResult(memberIntent, 1000);
                break;
            case R.id.four_info_photo:
                // Opens the viewer with a one-item list holding the thumbnail URL and index 1;
                // nothing happens until a thumbnail has loaded.
                if (mineBean == null || TextUtils.isEmpty(mineBean.getThumbHeadImg())){
                    return;
                }
                List<String> imageList = new ArrayList<>();
                imageList.add(mineBean.getThumbHeadImg());
                Intent photoIntent = new Intent(getContext(), PhotoViewerActivity.class);
                photoIntent.putExtra("index",1);
                photoIntent.putExtra("list", (Serializable) imageList);
                startActivity(photoIntent);
                break;
            case R.id.four_setting:
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.four_info_qr:
                if (mineBean == null){
                    return;
                }
                Intent qrIntent = new Intent(getContext(), MineQrActivity.class);
                // The QR page receives the head image URL and the name from the loaded profile.
                qrIntent.putExtra("url", mineBean.getHeadImgUrl());
                qrIntent.putExtra("nick", mineBean.getName());
                startActivity(qrIntent);
                break;
            case R.id.four_family_background:
                if (mineBean == null){
                    return;
                }
                Intent familyIntent = new Intent(getActivity(), FamilyActivity.class);
                // Needs mineBean because the family page receives its verification flag as the
                // authentication extra.
                familyIntent.putExtra("authentication",mineBean.getIsValiated());
                startActivity(familyIntent);
                break;
            case R.id.four_promotion_background:
                Intent promotionIntent = new Intent(getContext(), PromotionActivity.class);
                startActivity(promotionIntent);
                break;
            case R.id.four_article_background:
                Intent articleIntent = new Intent(getContext(), ArticleActivity.class);
                startActivity(articleIntent);
                break;
            case R.id.four_video_background:
                Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
                startActivity(videoIntent);
                break;
            case R.id.four_photo_background:
                Intent smartIntent = new Intent(getContext(), PhotoActivity.class);
                startActivity(smartIntent);
                break;
            case R.id.four_zxing:
                // Starts the scanner at once when the camera permission is held; otherwise it asks
                // for it through the activity, with CAMERA_PERMISSION_REQUEST_CODE.
                if (checkPermission()){
                    Intent zxIntent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(zxIntent, ZXING_REQUEST_CODE);
                }else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                }
                break;
        }
    }


    /**
     * Below Android M, permissions are granted at install, so this returns true; from M on it
     * checks CAMERA at runtime.
     */
    private boolean checkPermission(){
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }else {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scanner unless the first result is denied. An empty grantResults array, as
        // when the request is interrupted, is treated as refused and shows a toast.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED){
                Intent zxIntent = new Intent(getContext(), CaptureActivity.class);
                startActivityForResult(zxIntent, ZXING_REQUEST_CODE);
            }else {
                ToastUtil.toastShortMessage("权限未授予，无法使用！");
            }
        }
    }

    /**
     * Handles the profile reply. It needs code 200 and result.statusCode 1 before Gson maps
     * result.data to MineBean. Any other statusCode shows result.data as a toast, and any other
     * top-level code is ignored.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int statusCode = result.getInt("statusCode");
                    if (statusCode == 1){
                        JSONObject data = result.getJSONObject("data");
                        Gson gson = new Gson();
                        mineBean = gson.fromJson(data.toString(), MineBean.class);
                        if (mineBean != null) {
                            // Returns before touching views if they were never looked up; mineBean
                            // is kept anyway.
                            if (infoNick == null) {
                                return;
                            }
                            infoNick.setText(mineBean.getName());
                            // The numbers are joined to text before setText, so they are shown as
                            // values instead of being read as resource ids.
                            infoAccount.setText("传联号: " + mineBean.getHandNum());
                            infoGrade.setText("星级:" + mineBean.getStar());
                            careText.setText("" + mineBean.getSubscribeNum());
                            fansText.setText("" + mineBean.getFollowerNum());
                            // Any sex value other than the male string is stored as 2 and shown
                            // with the girl icon, and that includes a missing value.
                            if ("男".equals(mineBean.getSex())){
                                infoGender.setImageResource(R.mipmap.boy_icon);
                                MemberProfileUtil.getInstance().putSex(1);
                            }else {
                                MemberProfileUtil.getInstance().putSex(2);
                                infoGender.setImageResource(R.mipmap.girl_icon);
                            }
                            if (!TextUtils.isEmpty(mineBean.getThumbHeadImg())){
                                GlideUtils.loader(mineBean.getThumbHeadImg(),infoPhoto);
                            }
                            // A verified account stores its real name and disables the auth row.
                            // An unverified one gets a single-click listener that opens
                            // AuthenticationActivity, and each such reply sets a new listener.
                            if (mineBean.getIsValiated()){
                                accountAuth.setText("已认证");
                                MemberProfileUtil.getInstance().setRealName(mineBean.getRealName());
                                accountAuthBackground.setEnabled(false);
                            }else {
                                accountAuth.setText("未认证");
                                accountAuthBackground.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    protected void onSingleClick(View view) {
                                        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }else {
                        ToastUtil.toastShortMessage(result.getString("data"));
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String message) {
            // Shows a toast and calls loaderProfile again at once, so each later failure repeats
            // the request.
            ToastUtil.toastShortMessage("网络连接失败，正在重试...");
            loaderProfile();
        }
    };

    /**
     * Sends the stored token to the profile endpoint through AsyncHttpConnect; the reply arrives
     * in httpListener.
     */
    private void loaderProfile(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/profile";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled scans and pages change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ZXING_REQUEST_CODE:
                    // The scanner returns its text in the _data extra; empty or missing text shows
                    // an error toast.
                    String qrData = data.getStringExtra("_data");
                    if (TextUtils.isEmpty(qrData)) {
                        ToastUtil.toastShortMessage("数据错误！");
                        return;
                    }
                    // userId:123 splits into userId and 123, so split[1] is the scanned id.
                    // userId: alone splits into one part, because trailing empty strings are
                    // dropped, and is refused.
                    if (qrData.startsWith("userId:")) {
                        String[] split = qrData.split(":");
                        if (split.length < 2) {
                            ToastUtil.toastShortMessage("数据错误！");
                            return;
                        }
                        String friendId = split[1];
                        // The ids are compared as text, so the numeric usid from the profile store
                        // is turned into a String first.
                        String usid = String.valueOf(MemberProfileUtil.getInstance().getUsid());
                        // Scanning your own code opens FriendInformation directly; any other id
                        // goes through checkFriends.
                        if (TextUtils.equals(friendId, usid)) {
                            ChatInfo chatInfo = new ChatInfo();
                            chatInfo.setId(friendId);
                            chatInfo.setChatName("");
                            chatInfo.setType(TIMConversationType.C2C);
                            Intent chatIntent = new Intent(getContext(), FriendInformation.class);
                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            chatIntent.putExtra("content", chatInfo);
                            startActivity(chatIntent);
                        } else {
                            checkFriends(friendId);
                        }
                    } else if (qrData.startsWith("randstr=") || qrData.contains("randstr=")) {
                        // The whole scanned text is passed to PcLogin, not only the randstr part.
                        Intent loginIntent = new Intent(getContext(), PcLogin.class);
                        loginIntent.putExtra("_data", qrData);
                        startActivity(loginIntent);
                    } else {
                        ToastUtil.toastShortMessage("抱歉，识别错误！");
                    }
                    break;
                case 1000:
                    // Result 1000 comes from the member information page or the non-friend profile
                    // page, and reloads the profile.
                    loaderProfile();
                    break;
            }
        }
    }

    /**
     * Asks the IM friendship manager about one user id with check type 1, then opens a page chosen
     * by the relation type of the first result.
     */
    private void checkFriends(String usid){
        List<String> list = new ArrayList<>();
        list.add(usid);
        TIMFriendCheckInfo checkInfo = new TIMFriendCheckInfo();
        checkInfo.setUsers(list);
        checkInfo.setCheckType(1);
        TIMFriendshipManager.getInstance().checkFriends(checkInfo, new TIMValueCallBack<List<TIMCheckFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                // A failure is only logged, tagged with ImChatFragment's class name; the user sees
                // nothing.
                Log.e(ImChatFragment.class.getName(), "onError: " + i + s);
            }

            @Override
            public void onSuccess(List<TIMCheckFriendResult> timCheckFriendResults) {
                // An empty result list does nothing. Types 1 to 3 share the friend information
                // page, type 0 opens FriendLookInfo for result 1000, and any other type is
                // ignored.
                if (timCheckFriendResults.size() == 0) {
                    return;
                }
                TIMCheckFriendResult timCheckFriendResult = timCheckFriendResults.get(0);
                int resultType = timCheckFriendResult.getResultType();
                switch (resultType) {
                    case 3:
                    case 2:
                    case 1:
                        //单向好友，双向好友等
                        ChatInfo chatInfo = new ChatInfo();
                        // usid here is the scanned id, not the current user's.
                        chatInfo.setId(usid);
                        chatInfo.setChatName("");
                        chatInfo.setType(TIMConversationType.C2C);
                        Intent chatIntent = new Intent(getContext(), FriendInformation.class);
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chatIntent.putExtra("content", chatInfo);
                        startActivity(chatIntent);
                        break;
                    case 0:
                        //非好友，跳转资料页
                        Intent informationIntent = new Intent(getContext(), FriendLookInfo.class);
                        informationIntent.putExtra("source", ImFriendSource.SCAN);
                        informationIntent.putExtra("id", usid);
                        startActivityForResult(informationIntent, 1000);
                        break;
                }
            }
        });
    }
}
