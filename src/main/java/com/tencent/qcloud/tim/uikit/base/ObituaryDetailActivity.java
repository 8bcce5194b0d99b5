/*
 * Shows one obituary, loaded by the id passed in the launch intent, and offers a fade-in overlay
 * whose buttons confirm or cancel it on the server. onCreate reads the intent extras, initView
 * binds the views with the overlay transparent, and loaderInfo sends a GET whose reply goes to
 * getHttpListener. That listener fills the text views, sets state and shows the overlay only for
 * the right mix of flags. The confirm and cancel buttons read that state and call operation, which
 * posts the chosen action and fades the overlay out once the server accepts it.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ObituaryDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = ObituaryDetailActivity.class.getName();

    private TextView contentText;
    private TextView childrenText;
    private TextView addressText;
    private TextView personText;

    protected TextView timeText;   //时间

    private LinearLayout close;

    private Button confirm;
    private Button cancel;

    private LinearLayout background;

    /**
     * Taken from the loaded record and used as the peer id of the chat conversation in
     * sendMessage; it stays null until a load succeeds.
     */
    private Integer userId;

    private String obituaryId;
    /**
     * Set from the "self" extra; when true the overlay is never shown.
     */
    private boolean self;
    /**
     * Read from the "type" extra, not from a "show" key; when true the overlay stays hidden.
     */
    private boolean show;
    /**
     * Set from the "check" extra; the overlay appears only when this is true.
     */
    private boolean check;

    // 1 while the obituary can still be confirmed or cancelled; 4 once its date has passed
    private int state = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obituary_detail_activity);
        initView();

        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, R.color.theme_obituary);

        obituaryId = getIntent().getStringExtra("obituaryId");
        self = getIntent().getBooleanExtra("self",false);
        show = getIntent().getBooleanExtra("type",false);
        check = getIntent().getBooleanExtra("check",false);
        Log.e(TAG, "onCreate: obituaryId:" + obituaryId + "self:" + self + "show:" + show+ "check:" + check);
        // With no id, no request is sent and the views keep their layout defaults.
        if (!TextUtils.isEmpty(obituaryId)){
            loaderInfo();
        }
    }

    public void initView(){
        close = (LinearLayout) findViewById(R.id.obituary_detail_close);
        contentText  = (TextView) findViewById(R.id.obituary_detail_content);
        childrenText = (TextView) findViewById(R.id.obituary_detail_children);
        addressText = (TextView) findViewById(R.id.obituary_detail_address);
        personText = (TextView) findViewById(R.id.obituary_detail_person);
        timeText = (TextView) findViewById(R.id.obituary_detail_time);

        confirm = (Button) findViewById(R.id.obituary_detail_confirm);
        cancel = (Button) findViewById(R.id.obituary_detail_cancel);

        background = (LinearLayout) findViewById(R.id.obituary_detail_background);
        // The overlay starts fully transparent, and only the load callback fades it in.
        background.setAlpha(0);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.obituary_detail_close) {
            finish();
        } else if (id == R.id.obituary_detail_confirm) {
            // Until the load callback runs, state still holds its initial 1, so clicks are
            // allowed. Any other value, for example 4 after the date has passed, disables the
            // button and drops the click.
            if (state != 1){
                confirm.setEnabled(false);
                return;
            }
            // Action 2 confirms the obituary; the cancel branch below sends 3.
            operation(2);
        } else if (id == R.id.obituary_detail_cancel) {
            if (state != 1){
                cancel.setEnabled(false);
                return;
            }
            operation(3);
        }
    }

    private void loaderInfo(){
        // The token and the obituary id go in the query string, and the reply is handled by
        // getHttpListener.
        String url = "http://203.0.113.10:9501/api/user/announce/death?token="
                +MemberProfileUtil.getInstance().getToken()+"&id="+obituaryId;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        // The listener has to be set before execute, or the reply has nowhere to go.
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    private void operation(int action) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/announce";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("id",obituaryId);
        // The server tells confirm and cancel apart only by this action value.
        httpParam.param.add("action",action);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String result) {
                try {
                    JSONObject resultJsonObject = new JSONObject(result);
                    // The overlay closes only when code is 200 and statusCode is 1; any other
                    // reply leaves it open with no message.
                    if (resultJsonObject.getInt("code") == 200) {
                        JSONObject jsonObject = resultJsonObject.getJSONObject("result");
                        if (jsonObject.getInt("statusCode") == 1){
                            // Fades out over 500 ms and then becomes GONE, so the invisible
                            // overlay no longer catches touches.
                            background.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    background.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Only a failed request shows this toast; a refused action is silent.
                Toast.makeText(ObituaryDetailActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onError(String msg) {
            Toast.makeText(ObituaryDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostData(String result) {
            // An empty reply is ignored, so the views stay blank without any toast.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    if (jsonObject1.getInt("statusCode") == 1) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");

                        userId = jsonObject2.getInt("userId");

                        // The two full-width spaces indent the first line of the text.
                        contentText.setText("　　"+jsonObject2.getString("life"));
                        childrenText.setText("治丧委员会："+jsonObject2.getString("funeral"));
                        addressText.setText("治丧地点："+jsonObject2.getString("funeralAddress"));
                        personText.setText(""+jsonObject2.getString("userInfo"));
                        timeText.setText(DateUtil.longToDate(jsonObject2.getLong("date")));
                        // This is the server's state; the date check below may still override it.
                        state = jsonObject2.getInt("state");

                        // A date that has passed forces state 4. For example, the server sends
                        // state 1 with a past date, so the overlay stays hidden and any button
                        // click is refused.
                        if (!DateUtil.isTime(jsonObject2.getLong("date"))){
                            state = 4;
                        }
                        // All four conditions must hold. For example, self set to true keeps the
                        // overlay hidden even when state is 1.
                        if (state == 1 && !self && !show && check){
                            background.setVisibility(View.VISIBLE);
                            // The view's ViewPropertyAnimator keeps its last listener, so clearing
                            // it here stops a leftover fade-out listener from setting the view to
                            // GONE at the end of this fade-in.
                            background.animate().alpha(1).setDuration(500).setListener(null);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key stops parsing here, but text set earlier in the block stays on
                // screen.
                e.printStackTrace();
            }
        }
    };

    private void sendMessage() {

        // Without the author's user id there is no one to send the message to.
        if (userId == 0) {
            return;
        }
        JSONObject objectSon = new JSONObject();
        try {
            // The message payload is just {"status":1}.
            objectSon.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The built message is wrapped in MessageInfo, and a null result means nothing is sent.
        MessageInfo messageInfo = MessageInfoUtil.buildVerifyObituaryMessage(objectSon.toString());
        if (messageInfo == null) {
            return;
        }

        // A one-to-one conversation keyed by the loaded user id as a string.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(userId));
        conversation.sendMessage(messageInfo.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // A failed send is only logged, and the user is not told.
                Log.e(TAG, "onError: 发送失败"+i+"desc:"+s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.e(TAG, "onSuccess: 发送成功");
            }
        });
    }
}
