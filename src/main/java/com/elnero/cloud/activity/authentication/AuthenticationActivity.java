/*
 * Shows three account items (real-name verification, payment password, authorization removal)
 * whose labels and enabled state come from the user profile that loaderProfile fetches when the
 * screen is created. A click on an item opens the matching screen and passes the current
 * isValiated or payPassword flag as an intent extra. The verification and removal screens report
 * back through onActivityResult with request codes 1000 and 3000. The password screen reports back
 * through a static callback that is set just before it is launched.
 */
package com.elnero.cloud.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InfoItemView;
import com.elnero.commonality.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
  private String TAG = AuthenticationActivity.class.getName();
  private TitleBarView titleBarView;
  private InfoItemView infoItemView;
  private InfoItemView password;
  private InfoItemView relieve;
  /**
   * Verification flag read from the profile: 0 disables the password and removal items, and any
   * other value enables them and loads the name and ID number.
   */
  private int isValiated;
  private String name;
  private String idcard;
  /**
   * 1 when a payment password exists; it picks the password item's label and is passed to the
   * password screen.
   */
  private int payPassword;
  
  public interface AuthenticationCompleteListener{
    public void onComplete();
  }
  
  /**
   * Static, so a caller can register before this screen exists; it is invoked only when the
   * verification screen returns RESULT_OK.
   */
  public static AuthenticationCompleteListener listener;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authentication_activity);
    initView();
    titleBarView.setLeftIcon(R.drawable.goback);
    titleBarView.setOnLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          finish();
      }
    });
    loaderProfile();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
    
  /**
   * Must run before loaderProfile, whose callback writes to these views.
   */
  private void initView(){
    titleBarView = findViewById(R.id.authentication_title);
    infoItemView = findViewById(R.id.authentication_info_auth);
    password = findViewById(R.id.authentication_info_password);
    relieve = findViewById(R.id.authentication_info_relieve);
    
    infoItemView.setOnClickListener(this);
    password.setOnClickListener(this);
    relieve.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = null;
    switch (v.getId()){
      case R.id.authentication_info_auth://实名
        intent = new Intent(this, AuthenticationIdentityActivity.class);
        intent.putExtra("isValiated",isValiated);
        // Name and ID number are sent only when verified, because only then were they read from
        // the profile.
        if(isValiated == 1){
          intent.putExtra("name",name);
          intent.putExtra("card",idcard);
        }
        startActivityForResult(intent,1000);
      break;
      case R.id.authentication_info_password: //支付密码
        intent = new Intent(this, AuthenticationPasswordActivity.class);
        // Assigned on the target class before startActivity so the password screen can call back
        // here. With payPassword 0, the first call sets the modify label and flips the flag to 1.
        // Any later call then shows the success text.
        AuthenticationPasswordActivity.listener = new AuthenticationPasswordActivity.AuthenticationPasswordHttpListener() {
          @Override
          public void call() {
            if(payPassword == 1){
              password.setRightText("修改成功");
            }else{
              password.setRightText("修改支付密码");
              payPassword = 1;
            }
          }
        };
        intent.putExtra("payPassword",payPassword);
        startActivity(intent);
      break;
      case R.id.authentication_info_relieve: //解除授权
        intent = new Intent(this, AuthenticationRelieveActivity.class);
        intent.putExtra("isValiated",isValiated);
        startActivityForResult(intent,3000);
      break;
    }
  }
  
  /**
   * Fetches the profile with the stored token. Views change only when the outer code is 200 and
   * result.statusCode is 1. On any other reply, a JSON error or onError, the labels keep their
   * layout values.
   */
  private void loaderProfile(){
    LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
      @Override
      public void onPostData(String data) {
        try {
          JSONObject jsonObject = new JSONObject(data);
          if(jsonObject.getInt("code") == 200){
            JSONObject json = jsonObject.getJSONObject("result");
            if(json.getInt("statusCode") == 1){
              JSONObject object = json.getJSONObject("data");
              isValiated = object.getInt("isValiated");
              payPassword = object.getInt("payPassword");
              if(isValiated == 0){
                infoItemView.setRightText("点我认证");
                password.setRightText("请完成实名认证");
                relieve.setRightText("请完成实名认证");
                relieve.setEnabled(false);
                password.setEnabled(false);
              }else{
                infoItemView.setRightText("已认证");
                relieve.setEnabled(true);
                password.setEnabled(true);
                name = object.getString("realName");
                idcard = object.getString("idCard");
              }
              
              // Runs after the verification branch, so an unverified user who has a password set
              // gets this label instead of the one set above.
              if(payPassword == 1){
                password.setRightText("修改支付密码");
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
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Verification submitted, so the item shows pending and both it and removal are disabled until
    // the profile is reloaded.
    if (requestCode == 1000){
      if(resultCode == RESULT_OK){
        infoItemView.setRightText("审核中");
        relieve.setEnabled(false);
        infoItemView.setEnabled(false);
        if(listener != null){
          listener.onComplete();
        }
      }
    }else if(requestCode == 3000){
      // The removal screen signals success with 200 rather than RESULT_OK. The profile is then
      // reloaded so the labels match the new state.
      if(resultCode == 200){
        infoItemView.setEnabled(true);
        relieve.setEnabled(false);
        loaderProfile();
      }
    }
  }
}
