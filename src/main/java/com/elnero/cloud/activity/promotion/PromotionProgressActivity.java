/*
 * Shows one booking record, passed in as a serialized PromotionRecordBean, and lets the user
 * cancel it. onCreate fills in the name, masked mobile and address, and highlights the step that
 * matches the record's state; only state 0 leaves the cancel button enabled. Cancelling posts the
 * record id with the member token. On a success reply the screen sets result code 2000 and
 * finishes, and PromotionRecordActivity, which started it with request code 1000, takes that as
 * the signal to reload its list.
 */
package com.elnero.cloud.activity.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.promotion.bean.PromotionRecordBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionProgressActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = PromotionProgressActivity.class.getName();

    private LinearLayout close;

    private TextView nameText, mobileText, addressText, progressOne, progressTwo, progressThree;

    private PromotionRecordBean bean;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_progress);

        initView();

        // Read after initView so the views exist; the key "bean" matches the one
        // PromotionRecordActivity puts. The fields below are filled only for an id above zero;
        // otherwise the layout keeps its default text.
        bean = (PromotionRecordBean) getIntent().getSerializableExtra("bean");

        if (bean.getId() > 0) {
            nameText.setText(bean.getName());
            mobileText.setText(bean.getMobile());
            addressText.setText(bean.getAddress());

            if (!TextUtils.isEmpty(bean.getMobile())) {
                // Masks the middle of the number: characters 0–2, then four asterisks, then
                // characters 7–10, so "01234567890" shows as "012****7890". substring needs at
                // least 11 characters here.
                mobileText.setText(bean.getMobile().substring(0, 3) +
                "****" + bean.getMobile().substring(7, 11));
            }

            // State picks which step label turns black. State 0 marks the first step and enables
            // cancel with the red background; 1 marks the second step and 2 the third, both with
            // cancel disabled. Any other value changes neither the labels nor the button.
            switch (bean.getState()) {
                case 0 :
                    progressOne.setTextColor(getResources().getColor(R.color.black));
                    button.setBackground(getResources().getDrawable(R.drawable.red_boder));
                    button.setEnabled(true);
                    break;

                case 1 :
                    button.setEnabled(false);
                    progressTwo.setTextColor(getResources().getColor(R.color.black));
                    break;

                case 2 :
                    button.setEnabled(false);
                    progressThree.setTextColor(getResources().getColor(R.color.black));
                    break;

            }
        }
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_promotion_progress);
        nameText = (TextView) findViewById(R.id.promotion_progress_name);
        mobileText = (TextView) findViewById(R.id.promotion_progress_mobile);
        addressText = (TextView) findViewById(R.id.promotion_progress_address);
        progressOne = (TextView) findViewById(R.id.promotion_progress_one);
        progressTwo = (TextView) findViewById(R.id.promotion_progress_two);
        progressThree = (TextView) findViewById(R.id.promotion_progress_three);
        button = (Button) findViewById(R.id.promotion_progress_cancel);

        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_promotion_progress :
                finish();
                break;

            case R.id.promotion_progress_cancel :
                // 取消预约
                if (bean.getId() == 0) {
                    ToastUtil.toastShortMessage("内部错误");
                } else {
                    cancelService(bean.getId());
                }
                break;
        }
    }

    /**
     * Sends the request on an AsyncHttpConnect task; the reply arrives in httpListener.
     */
    private void cancelService(int id) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/business";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("id", id);
        param.httpListener = httpListener;
        asyncHttpConnect.execute(new HttpParam[]{param});
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                // Replies with a code other than 200 are dropped without a message. Within a 200
                // reply, statusCode 1 means the cancel went through, and any other value shows the
                // server's data string as a toast.
                if (code == 200) {
                    JSONObject jsonResult = object.getJSONObject("result");
                    int statusCode = jsonResult.getInt("statusCode");
                    if (statusCode == 1) {
                        // 取消成功
                        Intent intent = new Intent();
                        // Result code 2000 is what PromotionRecordActivity checks before it calls
                        // loaderRecord again; the empty intent carries no data.
                        setResult(2000, intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(jsonResult.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String url) {

        }
    };
}
