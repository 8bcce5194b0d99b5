/*
 * Shows the person and group named by the InformBean passed in the launching intent under "bean",
 * and lets the viewer accept it. onCreate binds the views, fills in the name and avatar, fetches
 * the user's profile to add number, star rating and gender icon, and colors the group name. The
 * confirm button calls accept on the bean's item and returns RESULT_OK only when that callback
 * succeeds.
 */
package com.elnero.cloud.activity.inform;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.inform.bean.InformBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InformConsentGroupActivity extends BaseActivity implements View.OnClickListener {

    private  String TAG = InformConsentGroupActivity.class.getName();
    private LinearLayout close;
    private ImageView pictuire,sex;
    private TextView nick,chaunlian,star,desc;
    private Button button;
    /**
     * Read once in onCreate and used again by the confirm button, which does nothing while it is
     * null.
     */
    private InformBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_consent_group);
        // Must run before the bean is read, because every later step writes into these views.
        initView();
         bean = (InformBean) getIntent().getSerializableExtra("bean");
         // With no bean, the screen keeps its layout defaults and no profile request is made.
         if(bean!=null){
             nick.setText(bean.getNick());
             if(!TextUtils.isEmpty(bean.getUrl())){
                 GlideUtils.loaderHead(bean.getUrl(),pictuire);
             }

        //获取用户简介
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), bean.getUserId(), new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The profile fields are filled only when both the outer code is 200 and the
                    // inner statusCode is 1; any other answer leaves those views unchanged.
                    if(jsonObject.getInt("code")==200){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        if(jsonObject1.getInt("statusCode")==1){
                            JSONObject object = jsonObject1.getJSONObject("data");
                            chaunlian.setText("传联号: "+object.getString("handNum"));
                            star.setText("星级:"+object.getInt("star"));
                            // Any sex value other than "男" (male), including an empty one, shows
                            // the girl icon.
                            if("男".equals(object.getString("sex"))){
                                sex.setImageResource(R.mipmap.boy_icon);
                            }else{
                                sex.setImageResource(R.mipmap.girl_icon);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String data) {
            }
        });

        String str ="申请加入 "+bean.getGroupName();
        SpannableString spannableString = new SpannableString(str);
        //设置颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#1a70db"));
        // The prefix "申请加入 " is five characters, four Chinese plus a space, so the span covers
        // only the group name. For a group "Team", str has length 9 and the span runs from 5 to 9.
        spannableString.setSpan(foregroundColorSpan,5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(spannableString);
         }
    }

    private void initView() {
        close = findViewById(R.id.close_inform_consent_group);
        pictuire = findViewById(R.id.inform_consent_group_picture);
        nick =findViewById(R.id.inform_consent_group_nick);
        sex =findViewById(R.id.inform_consent_group_gender);
        chaunlian =findViewById(R.id.inform_consent_group_num);
        star =findViewById(R.id.inform_consent_group_star);
        desc =findViewById(R.id.inform_consent_group_desc);
        button =findViewById(R.id.inform_consent_group_confirm);
        close.setOnClickListener(this);
        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.close_inform_consent_group:
                finish();
                break;
            case R.id.inform_consent_group_confirm:
                if (bean == null) {
                    break;
                }
                //同意
                bean.getItem().accept("", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        // On failure the code is only logged and the screen stays open, so the
                        // user can try again.
                        Log.e(TAG, "onError: "+i+s );

                    }

                    @Override
                    public void onSuccess() {
                        // Tells the launching screen the accept went through before closing.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
        }
    }
}
