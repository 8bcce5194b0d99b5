/*
 * Runs the account settings screen: shows the masked mobile number, opens a sub-screen for each
 * settings row, and checks the server for a newer app build. onCreate binds views, fills the
 * profile, then starts the update request, whose reply is kept in renewal for the version screen
 * and may show an update hint. Logout goes through a bottom dialog that logs out of the IM SDK and
 * then, whatever the logout result, clears local user state and restarts at the login screen.
 * Returning from any started-for-result screen re-reads the profile so a changed number appears.
 */
package com.elnero.cloud.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.UserProtocolActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.CommunityManagerKit;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.Vo;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.utils.PackageManagement;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close; //返回键
    private LinearLayout exit; //退出登录
    private RelativeLayout switchover; //切换账号
    private RelativeLayout chang; //更换手机号码
    private RelativeLayout up_pwd; //更新密码
    private RelativeLayout msg; //消息设置
    private TextView nickText; //昵称
    private TextView mobileText; //手机号码
    private TextView versionHint; //更新
    private RelativeLayout version;
    private RelativeLayout protocol;
    private RelativeLayout privacy;
    private RelativeLayout suggest;
    private RelativeLayout writeOff;
    /**
     * Raw JSON text of the update reply, passed as-is to the version screen; it stays null until a
     * non-empty reply arrives.
     */
    private String renewal; //更新数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initView();
        initProfile();
        // Runs last so the hint view it may show is already bound.
        loaderRenewal();
    }

    private void initView() {
        close = findViewById(R.id.close_setting);
        exit = findViewById(R.id.setting_exit);
        switchover = findViewById(R.id.setting_to_switchover);
        chang = findViewById(R.id.setting_to_chang_mobile);
        up_pwd = findViewById(R.id.setting_to_update_pwd);
        msg = findViewById(R.id.setting_to_message);
        nickText = findViewById(R.id.setting_nick_text);
        mobileText = findViewById(R.id.setting_mobile_text);
        versionHint = findViewById(R.id.setting_version_hint);
        version = findViewById(R.id.setting_version_renewal);
        protocol = findViewById(R.id.setting_version_protocol);
        privacy = findViewById(R.id.setting_version_privacy);
        suggest = findViewById(R.id.setting_version_suggest);
        writeOff = findViewById(R.id.setting_write_off);

        close.setOnClickListener(this);
        exit.setOnClickListener(this);
        switchover.setOnClickListener(this);
        chang.setOnClickListener(this);
        up_pwd.setOnClickListener(this);
        msg.setOnClickListener(this);
        version.setOnClickListener(this);
        protocol.setOnClickListener(this);
        privacy.setOnClickListener(this);
        suggest.setOnClickListener(this);
        writeOff.setOnClickListener(this);
    }

    private void initProfile() {
        String mobile = MemberProfileUtil.getInstance().getMobile();
        // An empty or null number leaves the label unchanged; otherwise only the first three
        // digits are shown, for example "12345678901" becomes "123********".
        if (!TextUtils.isEmpty(mobile)) {
            mobileText.setText(mobile.substring(0, 3) + "********");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.close_setting:
                finish();
                break;
            case R.id.setting_exit:
                exitDialog();
                break;
            case R.id.setting_to_switchover: {
                Intent intent = new Intent(this, SwitchoverUserActivity.class);
                // The request codes 100 and 200 are not read in onActivityResult, which refreshes
                // the profile for either one.
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.setting_to_chang_mobile: {
                Intent intent = new Intent(this, ChangeMobileActivity.class);
                startActivityForResult(intent, 200);
            }
            break;
            case R.id.setting_to_update_pwd: {
                Intent intent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_to_message: {
                Intent intent = new Intent(this, SettingMessageActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_version_renewal: {
                Intent intent = new Intent(this, SettingVersionActivity.class);
                // If the update request has not finished yet, this extra is null.
                intent.putExtra("renewal", renewal);
                startActivity(intent);
            }
            break;
            case R.id.setting_version_protocol: {
                Intent intent = new Intent(this, UserProtocolActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.setting_version_privacy: {
                Intent intent = new Intent(this, UserProtocolActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
            break;
            case R.id.setting_version_suggest: {
                Intent intent = new Intent(this, SettingSuggestActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_write_off: {
                Intent intent = new Intent(this, WriteOffActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    private void clearUser() {
        // Marks the profile tab for refresh and resets community and conversation flags before the
        // stored user info is cleared.
        FourFragment.FOUR_FRAGMENT_REFRESH = true;
        CommunityManagerKit.getInstance().clear();
        Vo.setIsAddConversation(true);
        MemberProfileUtil.getInstance().clearUserInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
        // screen cannot return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //退出弹窗
    private void exitDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // The layout and window settings are applied after show(), because the dialog sets up its
        // default content when it is first shown and would otherwise replace them.
        alertDialog.show();
        alertDialog.setContentView(R.layout.setting_exit);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        LinearLayout account = alertDialog.findViewById(R.id.setting_exit_dialog_exit_account);
        LinearLayout app = alertDialog.findViewById(R.id.setting_exit_dialog_exit_app);

        account.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                // Both callbacks end in clearUser, so local logout happens even when the IM logout
                // fails; TUIKit is uninitialised only on success.
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        clearUser();
                    }

                    @Override
                    public void onSuccess() {
                        TUIKit.unInit();
                        clearUser();
                    }
                });
            }
        });

        app.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                // Sends the user to the home screen; the app is not finished, only moved to the
                // background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores requestCode, resultCode and data and simply re-reads the number from the shared
        // profile, which the change screen has already updated.
        initProfile();
    }

    //获取更新信息
    private void loaderRenewal() {
        // GET request with no parameters; the reply goes to renewalHttpListener.
        String url = "http://203.0.113.10:9501/api/app/uptodate";
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = renewalHttpListener;
        getAsyncTask.execute(url);
    }

    //更新
    private HttpListener renewalHttpListener = new HttpListener() {

        @Override
        public void onPostData(String data) {
            // An empty reply is dropped before renewal is set, so the version screen then gets
            // null.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // Stored before parsing, so the version screen still gets the text even if it later
            // fails to parse.
            renewal = data;
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        PackageInfo packageInfo = PackageManagement.getInstance().getPackage(SettingActivity.this);
                        JSONObject versionJson = object.getJSONObject("data");
                        // getString returns "null" for a JSON null, so both checks keep
                        // getJSONObject from failing on a missing Android entry; a missing key
                        // throws and is caught below.
                        if(!TextUtils.isEmpty(versionJson.getString("Android")) && !TextUtils.equals("null", versionJson.getString("Android"))){
                            int version = versionJson.getJSONObject("Android").getInt("version");
                            // Shows the hint only for a strictly higher server build, for example
                            // server version 12 against installed versionCode 11.
                            if (version > packageInfo.versionCode) {
                                versionHint.setVisibility(View.VISIBLE);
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

        }
    };
}
