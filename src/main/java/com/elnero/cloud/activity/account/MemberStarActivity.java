/*
 * Shows the membership level screen: the ticket balance, whether an upgrade is affordable, and the
 * usage bars for permanent and temporary space. onCreate starts two independent requests. The
 * profile request fills the counters and bars and then calls initUI. The spaces request decides
 * between a buy and a renew label and sets isBuy. The renew link passes the current ticket count
 * and isBuy to MemberSpaceRenewActivity. A successful upgrade sets shared refresh flags, deducts
 * the upgrade cost locally and enlarges the permanent maximum. onResume reloads the profile
 * whenever the shared update flag is set.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.AppSettingManager;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 会员等级页面
public class MemberStarActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close;
    private Button upgradeBtn;
    private TextView upgradeNum;
    private TextView explain;
    private TextView renew;
    private String TAG = MemberStarActivity.class.getName();
    private ProgressBar perpetualSpace;
    private TextView perpetualSpaceText;
    private ProgressBar temporarySpace;
    private TextView temporarySpaceText;
    // 船票数量
    private int ticketNum;
    // 永久空间最大值
    private int foreverMax;
    // 永久空间已使用大小
    private int foreverValue;
    // 是否购买
    private boolean isBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_star);
        initView();
        // The two requests run independently, so either reply may arrive first; each one only
        // touches its own views and fields.
        loadUserProfile();
        loadSpace();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close_member_star);
        upgradeBtn = (Button) findViewById(R.id.member_star_upgrade_btn);
        upgradeNum = (TextView) findViewById(R.id.member_star_upgrade_num);
        explain = (TextView) findViewById(R.id.member_star_space_explain);
        renew = (TextView) findViewById(R.id.member_star_space_renew);
        perpetualSpace = (ProgressBar) findViewById(R.id.member_star_perpetual_space);
        perpetualSpaceText = (TextView) findViewById(R.id.member_star_perpetual_space_text);
        temporarySpace = (ProgressBar) findViewById(R.id.member_star_temporary_space);
        temporarySpaceText = (TextView) findViewById(R.id.member_star_temporary_space_text);

        close.setOnClickListener(this);
        upgradeBtn.setOnClickListener(this);
        explain.setOnClickListener(this);
        renew.setOnClickListener(this);
    }


    private void loadUserProfile() {
        // Ignores any reply whose code is not 200 or whose statusCode is not 1, and ignores
        // transport errors.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            JSONObject data = result.getJSONObject("data");
                            ticketNum = data.getInt("shipNumber");
                            // 永久空间最大值
                            foreverMax = (int) Math.round(data.getDouble("totalForeverSpaceMbNum"));
                            // 永久空间使用：
                            double foreverValueD = data.getDouble("usedForeverSpaceMbNum");
                            // The used value is rounded up and the maximum is rounded to the
                            // nearest integer, e.g. 12.3 MB used of 99.6 MB gives progress 13 of
                            // 100. The label still prints the raw used double.
                            foreverValue = (int) Math.ceil(foreverValueD);
                            // The maximum is set before the progress because ProgressBar clamps
                            // progress to the current maximum.
                            perpetualSpace.setMax(foreverMax);
                            perpetualSpace.setProgress(foreverValue);
                            perpetualSpaceText.setText(foreverValueD + "M/" + foreverMax + "M");
                            // Must run after ticketNum is assigned above, because initUI compares
                            // that count with the upgrade cost.
                            initUI();
                            // 临时空间最大值
                            int temporarySpaceMax = (int) Math.round(data.getDouble("tempSpaceSizeMbNum"));
                            // 临时空间使用
                            double temporarySpaceValueD = data.getDouble("tempUsedSpaceMBNum");
                            // Rounded up like the permanent value so that any partial megabyte
                            // shows on the bar.
                            int temporarySpaceValue = (int) Math.ceil(temporarySpaceValueD);
                            temporarySpace.setMax(temporarySpaceMax);
                            temporarySpace.setProgress(temporarySpaceValue);
                            temporarySpaceText.setText(temporarySpaceValueD + "M/" + temporarySpaceMax + "M");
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
    protected void onResume() {
        super.onResume();
        // The flag is set after purchases and upgrades, so returning from those screens re-reads
        // the balance and the bars.
        if (MemberProfileUtil.getInstance().isUpdate()) {
            loadUserProfile();
        }
    }

    private void initUI() {
        // With an upgrade cost of 50 and 30 tickets, the button is disabled and the owned count is
        // drawn in red.
        if (ticketNum < AppSettingManager.getInstance().getUpgrade()) {
            upgradeBtn.setEnabled(false);
            String ticketNumStr = ticketNum + "张";
            String text = "升1级需" + AppSettingManager.getInstance().getUpgrade() + "张船票,我共有";
            text = text + ticketNumStr;
            SpannableString spannableString = new SpannableString(text);
            // The red span covers just the trailing count text, e.g. the last three characters of
            // "…30张".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")),
                    text.length() - ticketNumStr.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            upgradeNum.setText(spannableString);
        } else {
            upgradeBtn.setEnabled(true);
            upgradeNum.setText("升1级需" + AppSettingManager.getInstance().getUpgrade() + "张船票，我共有" + ticketNum + "张");
            upgradeBtn.setBackground(getResources().getDrawable(R.drawable.blue_boder));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_star:
                finish();
                break;
            case R.id.member_star_upgrade_btn:
                upStar();
                break;
            case R.id.member_star_space_explain:
                Intent star = new Intent(this, MemberSpaceExplainActivity.class);
                startActivity(star);
                break;
            case R.id.member_star_space_renew:
                // Until the spaces reply arrives, isBuy keeps its default of false.
                Intent renewSpace = new Intent(this, MemberSpaceRenewActivity.class);
                renewSpace.putExtra("ticket", ticketNum);
                renewSpace.putExtra("isBuy", isBuy);
                startActivity(renewSpace);
                break;
        }
    }

    // 升级等级方法
    private void upStar() {
        // Sends only the token; the reply is handled by httpListener.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/upgrade";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private void loadSpace() {
        String url = "http://203.0.113.10:9501/api/user/spaces?token=" + MemberProfileUtil.getInstance().getToken();
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = spaceHttpListener;
        getAsyncTask.execute(url);
    }

    private HttpListener spaceHttpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            // Comparing against "" first is null-tolerant, because equals returns false for a null
            // argument.
            if ("".equals(json) || json == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        JSONArray jsonArray = result.getJSONArray("data");
                        // An empty space list means the user owns no space yet, so the link offers
                        // buying and the renew screen opens in buy mode.
                        if (jsonArray.length() == 0) {
                            renew.setText("立即购买");
                            isBuy = true;
                        } else {
                            renew.setText("立即续费");
                            isBuy = false;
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



    // 升级成功更新永久空间的值
    private void upSpace() {
        // Adds the configured storage size to the local maximum without re-reading the profile.
        // The label shows the rounded-up used value, not the raw double.
        foreverMax = foreverMax + AppSettingManager.getInstance().getStorageSize();
        perpetualSpace.setMax(foreverMax);
        perpetualSpaceText.setText(foreverValue + "M/" + foreverMax + "M");
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        // Marks the profile and FourFragment's static refresh flag as stale so
                        // that other screens reload.
                        MemberProfileUtil.getInstance().setUpdate(true);
                        FourFragment.FOUR_FRAGMENT_REFRESH = true;
                        LoaderUtils.toastDialog(MemberStarActivity.this, 0);
                        // The balance is reduced before initUI so the button state and message
                        // reflect what remains after paying for the upgrade.
                        ticketNum = ticketNum - AppSettingManager.getInstance().getUpgrade();
                        initUI();
                        upSpace();
                    } else {
                        String data = result.getString("data");
                        // On failure the server's message in data is shown as a short toast.
                        ToastUtil.toastShortMessage(data);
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

}
