/*
 * Collects a real name and an ID number, confirms them in a dialog, and submits them for
 * verification. Each text watcher updates isName or isCard and then calls isConfirm, so the button
 * is enabled only while the name has more than one character and the ID exactly 18. A click
 * re-validates the input, the dialog's confirm button calls insertAuth, and httpListener handles
 * the reply, returning RESULT_OK to the caller on success. When opened with isValiated 1, the form
 * is read-only, shows a masked ID number and has no submit button.
 */
package com.elnero.cloud.activity.authentication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.modle.titleBar.ITitleBarView;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.RegularUtil;
import com.elnero.commonality.view.CustomEditTextView;
import com.elnero.commonality.view.TitleBarView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationIdentityActivity extends BaseActivity implements View.OnClickListener {
  private String TAG = AuthenticationIdentityActivity.class.getName();
  private TitleBarView titleBarView;
  private CustomEditTextView nameInput;
  private CustomEditTextView idCardInput;
  private Button button;
  private EditText editText;
  private int isValiated; //用以判断是否实名认证
  /**
   * Set by the name watcher; isConfirm needs both this and isCard to be true.
   */
  private boolean isName = false;
  /**
   * Set by the ID watcher when the length is exactly 18.
   */
  private boolean isCard = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authentication_identity);
    initView();
    titleBarView.setLeftIcon(R.drawable.goback);
    titleBarView.setTitle("实名认证",ITitleBarView.POSITION.MIDDLE);
    titleBarView.setOnLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Defaults to 0 when the extra is absent, which leaves the form editable.
    isValiated = getIntent().getIntExtra("isValiated",0);
    if(isValiated == 1){
      String name = getIntent().getStringExtra("name");
      String card = getIntent().getStringExtra("card");
      // Keeps the first six and last four characters with eight asterisks between them. For an
      // 18-character ID this keeps indexes 0-5 and 14-17, so the masked text is also 18 long.
      String str = card.substring(0,6) +"********"+card.substring(card.length() - 4,card.length());
      // The editable ID field and the button are replaced by a disabled EditText that shows the
      // masked value.
      button.setVisibility(View.GONE);
      idCardInput.setVisibility(View.GONE);
      editText.setVisibility(View.VISIBLE);
      nameInput.setText(name);
      nameInput.setTextColor(this.getResources().getColor(R.color.black3));
      editText.setText(str);
      editText.setTextColor(this.getResources().getColor(R.color.black3));
      nameInput.setEnabled(false);
      editText.setEnabled(false);
    }
  }
  
  private void initView(){
    titleBarView = findViewById(R.id.authentication_identity_title);
    nameInput = findViewById(R.id.authentication_identity_name);
    idCardInput = findViewById(R.id.authentication_identity_card);
    button = findViewById(R.id.authentication_identity_confirm);
    editText = findViewById(R.id.authentication_identity_card_hint);
    button.setOnClickListener(this);
    // Starts disabled; only isConfirm turns it on.
    button.setEnabled(false);
    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
      }
    
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
    
      }
    
      @Override
      public void afterTextChanged(Editable s) {
        String name = s.toString();
        // More than one character is needed: "A" leaves isName false, while "AB" sets it true.
        if(name.length() > 1){
          isName = true;
        }else{
          isName = false;
        }
        isConfirm();
      }
    });
    
    idCardInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
      }
    
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
    
      }
    
      @Override
      public void afterTextChanged(Editable s) {
        String id = s.toString();
        // Only the length is checked here; the name's content is checked when the button is
        // clicked.
        if(id.length() == 18){
          isCard = true;
        }else{
          isCard = false;
        }
        isConfirm();
      }
    });
  }
  
  /**
   * Keeps the button's background and enabled state in step with both flags, using the filled
   * drawable when enabled and the transparent one when disabled.
   */
  private void isConfirm(){
    if(isName&&isCard){
      button.setBackground(this.getResources().getDrawable(R.drawable.blue_boder));
      button.setEnabled(true);
    }else{
      button.setBackground(this.getResources().getDrawable(R.drawable.blue_boder_tran));
      button.setEnabled(false);
    }
  }
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.authentication_identity_confirm){
      //首先检测真实姓名与身份证号
      if(isValiated == 1){
        return;
      }
      
      String name = nameInput.getText().toString();
      String id = idCardInput.getText().toString();
      // The name must also pass RegularUtil's isUserName, which the watcher does not apply, so an
      // enabled button can still stop here with a toast.
      if(TextUtils.isEmpty(name) || !RegularUtil.getInstance().isUserName(name)){
        ToastUtil.toastShortMessage("请输入姓名");
        return;
      }
      
      if(TextUtils.isEmpty(id) || id.length() != 18){
        ToastUtil.toastShortMessage("请输入身份证号码");
        return;
      }
      
      initDialog(name,id);
    }
  }
  
  private void initDialog(String name, String idCard){
    final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
    // setContentView follows show because an AlertDialog installs its own layout when first shown,
    // which would replace one set earlier. The findViewById calls below depend on this custom
    // layout being in place.
    alertDialog.show();
    alertDialog.setContentView(R.layout.authentication_identity_dialog);
    Window window = alertDialog.getWindow();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); //宽度铺满，高度自适应
    window.setGravity(Gravity.CENTER);  //居中
    TextView nameText=(TextView)alertDialog.findViewById(R.id.authentication_identity_dialog_name);
    TextView cardText=(TextView)alertDialog.findViewById(R.id.authentication_identity_dialog_card);
    LinearLayout cancel=(LinearLayout)alertDialog.findViewById(R.id.authentication_identity_dialog_cancel);
    LinearLayout confirm=(LinearLayout)alertDialog.findViewById(R.id.authentication_identity_dialog_confirm);
    
    nameText.setText("真实姓名："+name);
    cardText.setText("身份证号："+idCard);
    
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
    
    confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog closes before the request starts; the reply arrives in httpListener.
        alertDialog.dismiss();
        insertAuth(name,idCard);
      }
    });
  }
  
  /**
   * Sends the token, realName and idcard fields through AsyncHttpConnect, with the httpListener
   * field receiving the reply.
   */
  private void insertAuth(String name, String id){
    AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
    HttpParam httpParam = new HttpParam();
    httpParam.url = "http://203.0.113.10:9501/api/user/idcard/verify";
    httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
    httpParam.param.add("realName", name);
    httpParam.param.add("idcard", id);
    httpParam.httpListener = httpListener;
    asyncHttpConnect.execute(httpParam);
  }
  
  private HttpListener httpListener = new HttpListener() {
    @Override
    public void onPostData(String data) {
      // The loader is closed on both success and error.
      LoaderUtils.closeLoader();
      try {
        JSONObject jsonObject = new JSONObject(data);
        // Success needs code 200 and result.statusCode 1. Any other statusCode shows result.data
        // as a toast, and a code other than 200 is ignored.
        if(jsonObject.getInt("code") == 200){
          JSONObject json = jsonObject.getJSONObject("result");
          if(json.getInt("statusCode") == 1){
            ToastUtil.toastShortMessage("提交成功请等待系统审核");
            // Marks the profile fragment and member profile for refresh, then opens MainActivity.
            // RESULT_OK lets AuthenticationActivity show the item as pending and notify its static
            // listener.
            FourFragment.FOUR_FRAGMENT_REFRESH = true;
            MemberProfileUtil.getInstance().setUpdate(true);
            Intent intent = new Intent(AuthenticationIdentityActivity.this, MainActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
          }else {
            ToastUtil.toastShortMessage(json.getString("data"));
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
}
