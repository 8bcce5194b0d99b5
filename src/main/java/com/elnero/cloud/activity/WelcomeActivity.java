/*
 * Decides where the app goes at startup: a first-run guide, an update prompt, an automatic
 * sign-in, or the login screen. onCreate reads a stored first-open flag and always sends a
 * settings request. On a first run it opens the guide and finishes; otherwise it asks the server
 * for the newest Android version. The version reply either shows an update dialog, whose choice
 * may pass through a storage permission request to a download, or falls through to initSkip.
 * initSkip replays the saved mobile and password against the login API and then signs in to the
 * chat kit with the returned user sign. Failures on the sign-in path end in toLogin, which wipes
 * the saved profile, while failures in the version check close the activity.
 */
package com.elnero.cloud.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.Vo;
import com.elnero.commonality.bean.AppSettingBean;
import com.elnero.commonality.bean.MemberProfileBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.AppSettingManager;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PackageManagement;
import com.elnero.commonality.version.VersionKit;
import com.elnero.commonality.version.bean.VersionRenewalBean;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private String TAG = WelcomeActivity.class.getName();
    /**
     * installUri keeps the path from the download callback so the install can run later, once
     * request code 1000 is granted; versionName comes from the version reply and is passed to the
     * download.
     */
    private String installUri,versionName;
    /**
     * Copied from the version reply. The value 1 means declining the dialog closes the app and
     * accepting downloads the update; any other value lets the user continue to sign-in either
     * way. It is read again in onRequestPermissionsResult after the dialog has closed.
     */
    private int upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        // A preference that was never written reads as 0, which is treated as the first launch.
        int isOpen = getSharedPreferences("FIRST_OPEN", MODE_PRIVATE)
                .getInt("isOpen", 0);

        //加载参数设置
        loadSetting();

        // The settings request above was already sent, so settings load on a first run too, even
        // though this activity finishes right away in that case.
        if (isOpen == 0) {
            //第一次启动
            Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            //检查版本更新
            loaderRenewal();
        }
    }

    /**
     * Tries automatic sign-in only when a positive user id and a non-empty mobile and password are
     * all stored. For example, usid 0, or usid 12 with an empty password, both go to the login
     * screen.
     */
    private void initSkip() {
        if(MemberProfileUtil.getInstance().getUsid()>0){
            if(!TextUtils.isEmpty(MemberProfileUtil.getInstance().getMobile()) && !TextUtils.isEmpty(MemberProfileUtil.getInstance().getPassword())){
                login(MemberProfileUtil.getInstance().getMobile(),MemberProfileUtil.getInstance().getPassword());
            }else{
                toLogin();
            }
        }else{
            toLogin();
        }
    }

    /**
     * Handles the login reply. It goes on only when result.statusCode is 1 and data.isIm is
     * greater than 0; any other value goes to the login screen.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject json = jsonObject.getJSONObject("result");
                if(json.getInt("statusCode") == 1){
                    JSONObject js = json.getJSONObject("data");
                    if(js.getInt("isIm")>0){
                        MemberProfileBean sharedPreferencesBean =new Gson().fromJson(js.toString(), MemberProfileBean.class);
                        if(sharedPreferencesBean !=null){
                            // The stored password is copied into the parsed profile before it
                            // replaces the saved one, so the next automatic login can still read
                            // it.
                            sharedPreferencesBean.setPassword(MemberProfileUtil.getInstance().getPassword());
                            MemberProfileUtil.getInstance().insertUserInfo(sharedPreferencesBean);
                        }

                       // Uses the usid and user sign just saved from the reply.
                       loginIM(String.valueOf(MemberProfileUtil.getInstance().getUsid()),MemberProfileUtil.getInstance().getUserSign());
                    }else {
                       toLogin();
                    }
                }else{
                    toLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply or a missing key also ends at the login screen, so the user is
                // not left on this screen.
                toLogin();
            }
        }

        @Override
        public void onError(String msg) {
            toLogin();
        }
    };


    /**
     * Sends the stored credentials as the account and password parameters; the reply is handled by
     * httpListener.
     */
    private void login(String account, String password) {

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url  = "http://203.0.113.10:9501/api/user/login";
        param.param.add("account",account);
        param.param.add("password",password);
        param.httpListener = httpListener;

        asyncHttpConnect.execute(param);
    }

    private void loginIM(String account, String usersig) {
        // Only on success is the push manager marked as logged in and the main screen opened; any
        // error shows a toast and returns to login.
        TUIKit.login(account, usersig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int code, String desc) {
                ToastUtil.toastLongMessage("自动登陆失败，请重新登录");
                toLogin();
            }

            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "loginIM--onSuccess");
                ThirdPushTokenMgr.getInstance().setIsLogin(true);
                goMain();
            }
        });

    }

    /**
     * Nothing waits on this request, and its only effect is what spaceHttpListener writes into
     * AppSettingManager.
     */
    private void loadSetting() {
        String url = "http://203.0.113.10:9501/api/system/setting";
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = spaceHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * Saves settings only when code is 200 and result.statusCode is 1. An empty reply, any other
     * status, a parse error or a network error never call insertSetting.
     */
    private HttpListener spaceHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            if(!"".equals(data) && null!=data){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code") == 200){
                        JSONObject json = jsonObject.getJSONObject("result");
                        if(json.getInt("statusCode") == 1){
                            JSONObject object = json.getJSONObject("data");
                            AppSettingBean bean =new Gson().fromJson(object.toString(), AppSettingBean.class);
                            if(bean!=null){
                                AppSettingManager.getInstance().insertSetting(bean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * Every failed sign-in path lands here. The saved profile is cleared, and this activity
     * finishes so Back does not return to it.
     */
    private void toLogin() {
        MemberProfileUtil.getInstance().clearUserInfo();
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goMain() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 comes from download, asking to install packages; code 101 comes from the
        // update dialog, asking for storage access.
        if (requestCode == 1000) {
            // An empty result array, as after a cancelled request, counts as denied.
            int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;//权限返回结果
            if (result == PackageManager.PERMISSION_DENIED) {
                com.gy.yongyong.media.selector.tool.ToastUtil.shortToast("权限获取失败");
            } else {
                VersionKit.installApk(installUri);
            }
        }else if(requestCode==101){

            // Counts denials among all requested permissions. For example, results of granted and
            // denied give num 1.
            int num=0;

            for (int i=0;i<grantResults.length;i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    num++;

                }

            }

            // With upgrade 1, any denial stops the update. With other values, a denial is ignored
            // and sign-in goes on.
            if (num>0 && upgrade==1) {
                com.gy.yongyong.media.selector.tool.ToastUtil.longToas("权限获取失败，停止更新!");
            }else {
                if(upgrade==1){
                    download(upgrade);
                }else{
                    initSkip();
                }
            }

        }

    }

    /**
     * 版本更新
     */
    private void loaderRenewal() {
        // The reply goes to renewalHttpListener, which drives all further navigation for a
        // returning user.
        String url = "http://203.0.113.10:9501/api/app/uptodate";
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = renewalHttpListener;
        getAsyncTask.execute(url);
    }

    private HttpListener renewalHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // An empty reply, a code other than 200, a statusCode other than 1, a parse error or a
            // network error all close the activity instead of falling back to login.
            if(TextUtils.isEmpty(data)){
                finish();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        PackageInfo info = PackageManagement.getInstance().getPackage(WelcomeActivity.this);
                        JSONObject versionJson = object.getJSONObject("data");
                        // The Android entry is first read as a string, so an empty value or a JSON
                        // null, which getString renders as the text null, skips the update check
                        // and continues to sign-in.
                        if(!TextUtils.isEmpty(versionJson.getString("Android")) && !TextUtils.equals("null",versionJson.getString("Android"))){
                            JSONObject Android = versionJson.getJSONObject("Android");
                            // Stored in the shared Vo.APP_DOWNLOAD field, which download reads
                            // later.
                            Vo.APP_DOWNLOAD = Android.getString("uri");
                             int version = Android.getInt("version");
                             versionName = Android.getString("versionName");
                             upgrade =Android.getInt("upgrade");

                             // Only a strictly higher server code shows the dialog. For example,
                             // server 12 against installed 11 prompts, while 11 against 11 goes
                             // straight to initSkip.
                             if(version>info.versionCode) {
                                 List<VersionRenewalBean> l = VersionKit.stringToList(Android.getString("description"));
                                 VersionKit.versionDialog(WelcomeActivity.this, upgrade, l, new VersionKit.VersionKitWindowCallback() {
                                     @Override
                                     public void onCall(boolean click) {
                                         // click is true when the user accepts. If storage access
                                         // must still be asked for, handling resumes in
                                         // onRequestPermissionsResult with code 101; otherwise
                                         // upgrade 1 downloads at once and other values go to
                                         // sign-in without downloading.
                                         if (click) {
                                             if (checkWrite()) {
                                                 ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                         101);
                                             } else {
                                                 if (upgrade == 1) {
                                                     download(upgrade);
                                                 } else {
                                                     initSkip();
                                                 }
                                             }
                                         } else {
                                             //强制退出
                                             if (upgrade == 1) {
                                                 finish();
                                             } else {
                                                 initSkip();
                                             }
                                         }
                                     }
                                 });

                             }else{
                                 initSkip();
                             }
                        }else {
                            initSkip();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onError(String msg) {
            Log.e(WelcomeActivity.class.getSimpleName(), "onError: " + msg);
            finish();
        }
    };

    /**
     * True only on API 23 and later when write or read storage access is denied. Before API 23 it
     * is always false, so the dialog choice is acted on at once.
     */
    private boolean checkWrite() {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED));

    }

    /**
     * Downloads from Vo.APP_DOWNLOAD; an empty path from the callback does nothing.
     */
    private void download(int upgrade) {
        VersionKit.downloadApk(this, Vo.APP_DOWNLOAD,versionName,upgrade, new VersionKit.VersionKitDownloadCallback() {
            @Override
            public void onCall(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // Kept in a field because, without install permission, the install happens
                    // later in onRequestPermissionsResult.
                    installUri = data;
                    if (VersionKit.checkPermission()) {
                        VersionKit.installApk(installUri);
                    } else {
                        // Below API 23 there is no runtime request here, so only a toast asks the
                        // user to allow installs by hand.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);
                        } else {
                            com.gy.yongyong.media.selector.tool.ToastUtil.longToas("系统版本过低，请手动打开安装权限！");
                        }
                    }
                }
            }
        });
    }
}
