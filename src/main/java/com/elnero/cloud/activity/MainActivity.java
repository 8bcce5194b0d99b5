/*
 * Hosts the home screen: four tab views switch between four fragments that are created on first
 * use, and every tab is reset and every fragment hidden before the chosen one is shown. On
 * creation it loads the user's profile into shared settings and asks a remote endpoint for the
 * newest build. It repeats that check whenever a connectivity broadcast reports an available
 * network, and it downloads and installs the APK when the server's version code is higher than the
 * installed one. On each resume it logs in to the IM SDK if the login status is not 1, and a login
 * failure sends the user to the login screen. Two back presses within two seconds end the process.
 */
package com.elnero.cloud.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.cloud.fragment.OneFragment;
import com.elnero.cloud.fragment.ThreeFragment;
import com.elnero.cloud.fragment.TwoFragment;
import com.elnero.cloud.push.ThirdPushTokenMgr;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PackageManagement;
import com.elnero.commonality.version.VersionKit;
import com.gy.yongyong.media.selector.tool.ToastUtil;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on all four tab views and watches the unread count; the watcher is added in
 * onCreate and removed in onDestroy, so the shared conversation manager holds this activity only
 * while it lives.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ConversationManagerKit.MessageUnreadWatcher {

    private String TAG = MainActivity.class.getName();

    private RelativeLayout menu1;
    private LinearLayout menu2;
    private LinearLayout menu3;
    private LinearLayout menu4;

    private TextView menu1_t;
    private TextView menu2_t;
    private TextView menu3_t;
    private TextView menu4_t;

    private ImageView menu1_i;
    private ImageView menu2_i;
    private ImageView menu3_i;
    private ImageView menu4_i;

    private FragmentManager fragmentManager;
    /**
     * Set by the first back press and cleared by handler two seconds later; a back press while it
     * is true exits.
     */
    private boolean isExit = false;
    /**
     * Each tab fragment stays null until its tab is first chosen; it is then added once and
     * afterwards only hidden and shown, so its state survives tab switches.
     */
    private Fragment mFragment_1 = null;
    private Fragment mFragment_2 = null;
    private Fragment mFragment_3 = null;
    private Fragment mFragment_4 = null;

    private View mMsgUnread;

    /**
     * Registered in onCreate and unregistered in onDestroy; both steps must stay paired.
     */
    private NetworkChang networkChang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        initView();
        // Selects the first tab so OneFragment is added at startup; clean() runs first but has
        // nothing to hide yet.
        setTabActivity(1);
        // The version check runs here and again each time the network receiver sees an available
        // network.
        loaderRenewal();

        //注册网络改变事件的广播过滤
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChang = new NetworkChang();
        registerReceiver(networkChang, filter);
        ConversationManagerKit.getInstance().addUnreadWatcher(this);

        GroupChatManagerKit.getInstance();
        // Fetches the profile with the stored token. A response is read only when code is 200 and
        // statusCode is 1. realName is stored only when isValiated is 1, while sharePermission is
        // always copied into Vo.SHARE_PERMISSION. A parse error or onError leaves the stored
        // values unchanged.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            JSONObject object = json.getJSONObject("data");
                            //是否是认证用户
                            if (object.getInt("isValiated") == 1) {
                                MemberProfileUtil.getInstance().setRealName(object.getString("realName"));
                            }
                            Vo.SHARE_PERMISSION = object.getInt("sharePermission");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 获取最新版本号
     */
    private void loaderRenewal() {
        // Endpoint that returns the newest published build; renewalHttpListener parses its reply.
        String APP_UPGRADE = "http://203.0.113.10:9501/api/app/uptodate";
        GetAsyncTask asyncTask = new GetAsyncTask();
        // The listener must be attached before execute so the response is handed to
        // renewalHttpListener.
        asyncTask.httpListener = renewalHttpListener;
        asyncTask.execute(APP_UPGRADE);
    }

    /**
     * versionName and upgrade are filled from the update response before download runs. installUri
     * keeps the downloaded file's location so the install can continue after a permission screen
     * or prompt returns.
     */
    private String versionName = "";
    private String installUri = "";
    private int upgrade;

    /**
     * Downloads the APK from Vo.APP_DOWNLOAD. Once the callback gives a non-empty local uri, it
     * installs at once if install permission is held, or else asks for it. In the second case the
     * install happens later in onActivityResult or onRequestPermissionsResult.
     */
    private void download(int upgrade) {

        VersionKit.downloadApk(this, Vo.APP_DOWNLOAD, versionName, 0, new VersionKit.VersionKitDownloadCallback() {
            @Override
            public void onCall(String uri) {

                if(!TextUtils.isEmpty(uri)) {
                    installUri = uri;
                    //8.0及以上需要安装未知来源应用的权限
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        boolean b=getPackageManager().canRequestPackageInstalls();
                        if(b){
                            //有安装未知来源应用的权限
                            VersionKit.installApk(installUri);

                        }else{
                            //申请安装未知来源应用权限
                            Uri packageURI = Uri.parse("package:"+getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                            startActivityForResult(intent,INSTALL_PERMISS_CODE);
                        }
                    }else{
                        // Below 8.0, VersionKit decides. From 6.0 a runtime request with code 1000
                        // is made, and below 6.0 the user is only told by toast to enable installs
                        // by hand.
                        if(VersionKit.checkPermission()){
                            VersionKit.installApk(installUri);
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                        1000);
                            } else {
                                ToastUtil.longToas("系统版本过低，请手动打开安装权限！");
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the settings screen returns RESULT_OK for INSTALL_PERMISS_CODE; any
        // other result leaves the downloaded file uninstalled.
        if(resultCode== Activity.RESULT_OK &&requestCode==INSTALL_PERMISS_CODE){
            VersionKit.installApk(installUri);
        }
    }

    /**
     * Must match the request code passed to startActivityForResult in download and checked in
     * onActivityResult.
     */
    private int INSTALL_PERMISS_CODE = 22;
    /**
     * Parses the version response. An empty body, a code other than 200, a statusCode other than
     * 1, or an empty or "null" Android entry ends without action. Example: a server version of 12
     * against an installed versionCode of 10 starts download, while 10 or lower does nothing.
     */
    private HttpListener renewalHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            if (TextUtils.isEmpty(data))
                return;

            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        PackageInfo info = PackageManagement.getInstance().getPackage(MainActivity.this);
                        JSONObject dataJson = object.getJSONObject("data");
                        // The Android entry is first read as a string, so both an empty value and
                        // the literal text null are skipped before it is parsed as an object.
                        if (!TextUtils.isEmpty(dataJson.getString("Android")) && !TextUtils.equals("null", dataJson.getString("Android"))) {
                            JSONObject Android = dataJson.getJSONObject("Android");
                            // Stored in the shared Vo.APP_DOWNLOAD because download reads the APK
                            // address from there.
                            Vo.APP_DOWNLOAD = Android.getString("uri");
                            int version = Android.getInt("version");
                            versionName = Android.getString("versionName");
                            upgrade = Android.getInt("upgrade");
                            if (version > info.versionCode) {
                                download(upgrade);
                            }
                        }
                    }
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
     * 初始化组件
     */
    private void initView() {

        menu1 = findViewById(R.id.main_menu1);
        menu2 = findViewById(R.id.main_menu2);
        menu3 = findViewById(R.id.main_menu3);
        menu4 = findViewById(R.id.main_menu4);

        menu1_t = findViewById(R.id.main_menu1_t);
        menu2_t = findViewById(R.id.main_menu2_t);
        menu3_t = findViewById(R.id.main_menu3_t);
        menu4_t = findViewById(R.id.main_menu4_t);

        menu1_i = findViewById(R.id.main_menu1_i);
        menu2_i = findViewById(R.id.main_menu2_i);
        menu3_i = findViewById(R.id.main_menu3_i);
        menu4_i = findViewById(R.id.main_menu4_i);

        mMsgUnread = findViewById(R.id.msg_total_unread);

        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
    }

    /**
     * 切换fragment
     *
     * @param type 菜单序号（1-4）
     */
    private void setTabActivity(int type) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        clean();
        switch (type) {
            case 1:
                menu1_t.setTextColor(getResources().getColor(R.color.theme));
                menu1_i.setImageResource(R.drawable.one_sel);
                if (mFragment_1 == null) {
                    mFragment_1 = new OneFragment();
                    // commitAllowingStateLoss lets the switch go ahead even after state has been
                    // saved, but the change can be lost if the activity is later restored.
                    fragmentManager.beginTransaction().add(R.id.main_content, mFragment_1).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(mFragment_1).commitAllowingStateLoss();
                }

                break;
            case 2:
                menu2_t.setTextColor(getResources().getColor(R.color.theme));
                menu2_i.setImageResource(R.drawable.two_sel);
                if (mFragment_2 == null) {
                    mFragment_2 = new TwoFragment();
                    fragmentManager.beginTransaction().add(R.id.main_content, mFragment_2).commitAllowingStateLoss();
                } else {
                    mFragment_2.onResume();
                    fragmentManager.beginTransaction().show(mFragment_2).commitAllowingStateLoss();
                }
                break;
            case 3:
                menu3_t.setTextColor(getResources().getColor(R.color.theme));
                menu3_i.setImageResource(R.drawable.three_sel);

                if (mFragment_3 == null) {
                    mFragment_3 = new ThreeFragment();
                    fragmentManager.beginTransaction().add(R.id.main_content, mFragment_3).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(mFragment_3).commitAllowingStateLoss();
                }
                break;
            case 4:
                menu4_t.setTextColor(getResources().getColor(R.color.theme));
                menu4_i.setImageResource(R.drawable.four_sel);
                if (mFragment_4 == null) {
                    mFragment_4 = new FourFragment();
                    fragmentManager.beginTransaction().add(R.id.main_content, mFragment_4).commitAllowingStateLoss();
                } else {
                    mFragment_4.onResume();
                    fragmentManager.beginTransaction().show(mFragment_4).commitAllowingStateLoss();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 重置底部菜单并隐藏所有fragment
     */
    private void clean() {
        menu1_t.setTextColor(getResources().getColor(R.color.black));
        menu2_t.setTextColor(getResources().getColor(R.color.black));
        menu3_t.setTextColor(getResources().getColor(R.color.black));
        menu4_t.setTextColor(getResources().getColor(R.color.black));

        menu1_i.setImageResource(R.drawable.one_not);
        menu2_i.setImageResource(R.drawable.two_not);
        menu3_i.setImageResource(R.drawable.three_not);
        menu4_i.setImageResource(R.drawable.four_not);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (mFragment_1 != null) {
            fragmentManager.beginTransaction().hide(mFragment_1).commitAllowingStateLoss();
        }
        if (mFragment_2 != null) {
            fragmentManager.beginTransaction().hide(mFragment_2).commitAllowingStateLoss();
        }
        if (mFragment_3 != null) {
            fragmentManager.beginTransaction().hide(mFragment_3).commitAllowingStateLoss();
        }
        if (mFragment_4 != null) {
            fragmentManager.beginTransaction().hide(mFragment_4).commitAllowingStateLoss();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any message clears isExit; onExit posts one after 2000 ms, which sets the window for the
     * second press.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public void onExit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The second press within the window ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each tab view id to its tab number for setTabActivity; any other id is ignored.
        switch (v.getId()) {
            case R.id.main_menu1:
                setTabActivity(1);
                break;
            case R.id.main_menu2:
                setTabActivity(2);
                break;
            case R.id.main_menu3:
                setTabActivity(3);
                break;
            case R.id.main_menu4:
                setTabActivity(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUnread(int count) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1013 goes to the fourth tab's fragment, but only if that fragment has been
        // created. Request 1000 is the install permission asked for in download, and the install
        // runs once a downloaded file path is known.
        if (requestCode == 1013) {
            if (mFragment_4 != null) {
                mFragment_4.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 1000 && !TextUtils.isEmpty(installUri)) {
            VersionKit.installApk(installUri);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "sss==" + TIMManager.getInstance().getLoginStatus());

        // Logs in to the IM SDK with the stored user id and signature whenever the reported status
        // is anything but 1, checked on every resume.
        if (TIMManager.getInstance().getLoginStatus() != 1) {
            loginIM(String.valueOf(MemberProfileUtil.getInstance().getUsid()), MemberProfileUtil.getInstance().getUserSign());
        }
    }

    private void loginIM(String userId, String sig) {
        // On failure a toast is shown, the stored user data is cleared and the login screen opens.
        // On success the push token manager is told the user is logged in.
        TUIKit.login(userId, sig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int errCode, String errMsg) {
                com.tencent.qcloud.tim.uikit.utils.ToastUtil.toastLongMessage("账号登录失效，请重新登录");
                toLogin();
            }

            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "loginIM--onSuccess");
                ThirdPushTokenMgr.getInstance().setIsLogin(true);
            }
        });
    }

    /**
     * Clears the saved user info before opening LoginActivity; this activity is not finished and
     * stays on the back stack.
     */
    private void toLogin() {
        MemberProfileUtil.getInstance().clearUserInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public class NetworkChang extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Uses the activity's context, not the broadcast's. The version check runs again only
            // when an active network exists and is available; a null network, as on disconnect, is
            // ignored.
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.isAvailable()) {
                    //网络可用
                    Log.e(TAG, "NetworkChang--onReceive");
                    loaderRenewal();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate; without them the receiver and the shared
        // conversation manager would keep referring to a destroyed activity.
        unregisterReceiver(networkChang);
        ConversationManagerKit.getInstance().removeUnreadWatcher(this);
    }
}
