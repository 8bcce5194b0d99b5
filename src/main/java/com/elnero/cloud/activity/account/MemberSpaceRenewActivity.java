/*
 * Lets the user buy new storage space or renew a space they already hold, paying in tickets.
 * onCreate reads the ticket count and the isBuy flag from the intent. It binds an adapter to the
 * shared list and fetches the user's spaces, which httpListener rebuilds and sorts. Spinner
 * choices set space and year and recompute the total. The button buys a new space (type 1) and an
 * adapter row callback renews that space for one year (type 2); both confirm a pay password first
 * and then call buySpace. A successful purchase deducts tickets locally and reloads the list. A
 * low-balance reply can open the ticket screen, whose result 2000 triggers loadNum to re-read the
 * count.
 */
package com.elnero.cloud.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.account.adapter.MemberSpaceItemAdapter;
import com.elnero.cloud.activity.account.bean.SpaceBean;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.AppSettingManager;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.PayPasswordUtil;
import com.elnero.commonality.view.PayPasswordView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 空间续费页面
public class MemberSpaceRenewActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = MemberSpaceRenewActivity.class.getName();
    private LinearLayout close;
    private TextView textView;
    private RecyclerView recyclerView;
    private TextView record;
    private Button button;
    private Spinner spaceSpinner;
    private Spinner yearSpinner;
    private TextView moneyTotal;
    private TextView titleTextView;

    // 最终确定的空间
    private String space = "1";
    // 购买的年份
    private String year = "1";
    // 总价
    private int total;
    // 船票数量
    private int ticketNum;

    // 用于展示的list列表
    private List<SpaceBean> list;

    /**
     * Holds the same list instance that httpListener clears and refills, so every change to list
     * must be followed by a notify call on this adapter.
     */
    private MemberSpaceItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_space_renew);
        initView();
        // Defaults to 0 when the extra is absent. From then on the count changes only through
        // loadNum or the local deduction after a purchase.
        ticketNum = getIntent().getIntExtra("ticket", 0);
        // The flag only changes the title text; the buy and renew flows are the same in both
        // modes.
        boolean isBuy = getIntent().getBooleanExtra("isBuy", false);
        if (isBuy) {
            titleTextView.setText("购买");
        }
        // The list must exist before the adapter is built and before loadSpace, because the
        // adapter and httpListener both work on this one instance.
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberSpaceItemAdapter(this, list, onReturnListner);
        recyclerView.setAdapter(adapter);
        textView.setText("我的船票数量：" + ticketNum);
        // Runs as a GET; its JSON arrives in httpListener.
        loadSpace();
    }

    /**
     * Re-reads the ticket balance from the profile. It only updates the count when code is 200 and
     * statusCode is 1; errors and other replies leave the old value on screen.
     */
    private void loadNum() {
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
                            textView.setText("我的船票数量：" + ticketNum);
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

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_member_space_renew);
        textView = (TextView) findViewById(R.id.member_space_renew_num);
        recyclerView = (RecyclerView) findViewById(R.id.member_space_renew_item);
        record = (TextView) findViewById(R.id.member_space_renew_record);
        button = (Button) findViewById(R.id.member_space_renew_button);
        spaceSpinner = (Spinner) findViewById(R.id.member_space_renew_space);
        yearSpinner = (Spinner) findViewById(R.id.member_space_renew_year);
        moneyTotal = (TextView) findViewById(R.id.member_space_renew_total);
        titleTextView=(TextView)findViewById(R.id.member_space_renew_title);

        close.setOnClickListener(this);
        record.setOnClickListener(this);
        button.setOnClickListener(this);

        // Each selection strips the G suffix from the item text and recomputes the total, e.g.
        // "5G" becomes space "5".
        spaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                space = parent.getSelectedItem().toString().replace("G", "");
                initMoney();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Strips the year suffix, e.g. "3年" becomes year "3", then recomputes the total.
                year = parent.getSelectedItem().toString().replace("年", "");
                initMoney();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    // 初始化总计的方法
    private void initMoney() {
        // Both fields start as "1" and are only reassigned from spinner text, so these guards just
        // stop the calculation without touching the label.
        if (space == null)
            return;
        if (year == null)
            return;
        // The total is space × year × unit price; with space "2", year "3" and price 10 it is 2 ×
        // 30 = 60 tickets. Integer.parseInt throws if the stripped text is not a plain integer.
        int price = AppSettingManager.getInstance().getStorageMoney();
        int perPrice = Integer.parseInt(year) * price;
        total = Integer.parseInt(space) * perPrice;
        moneyTotal.setText("合计:" + total + "张船票");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_member_space_renew:
                finish();
                break;
            case R.id.member_space_renew_button:
                // Asks for the pay password and shows the current total. The purchase only
                // proceeds if a non-empty password comes back.
                PayPasswordUtil.getInstance().payTicket(this, "购买空间", total, new PayPasswordView.OnPasswordCompleteListener() {
                    @Override
                    public void onComplete(String pass) {
                        if (!TextUtils.isEmpty(pass)) {
                            // Type 1 is a new purchase, so no existing space id is sent and id is
                            // 0.
                            buySpace(1, Integer.parseInt(space), year, pass, 0);
                        }
                    }
                });
                break;
            case R.id.member_space_renew_record:
                Intent intent = new Intent(this, SpaceRenewRecordActivity.class);
                // Passes the list as it stood after the last load; list is the ArrayList created
                // in onCreate, which is Serializable.
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);
                break;
        }
    }

    // 获取用户购买空间记录的方法
    private void loadSpace() {
        // The token goes in the query string. The httpListener field is initialised when the
        // object is constructed, so it is already set when onCreate reaches this call.
        String url = "http://203.0.113.10:9501/api/user/spaces?token=" + MemberProfileUtil.getInstance().getToken();
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = httpListener;
        getAsyncTask.execute(url);
    }

    // 购买空间方法
    private void buySpace(int type, int capacity, String time, String pass, Integer id) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/buy/space";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("storageSize", capacity);
        httpParam.param.add("expireTime", time);
        httpParam.param.add("type", type);
        httpParam.param.add("id", id);
        httpParam.param.add("payPassword", pass);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            // Deducts capacity × years × unit price locally instead of re-reading
                            // the balance. For a 2-unit space over 3 years at price 10, the count
                            // drops by 60, which matches the total that was shown before payment.
                            ticketNum = ticketNum - capacity * Integer.parseInt(time) * AppSettingManager.getInstance().getStorageMoney();
                            textView.setText("我的船票数量：" + ticketNum);
                            // Reloads the list so a new or extended space appears with its new
                            // expiry.
                            loadSpace();
                            // Sets the shared update flag; MemberStarActivity reloads the profile
                            // in onResume when it sees this flag.
                            MemberProfileUtil.getInstance().setUpdate(true);
                            // Only renewals (type 2) show this toast dialog.
                            if (type == 2) {
                                LoaderUtils.toastDialog(MemberSpaceRenewActivity.this, 3);
                            }
                        } else {
                            // On failure the server's message is in data. Only the two messages
                            // below get a dialog; any other message is ignored.
                            String data = result.getString("data");
                            switch (data) {
                                case "您的船票余额不足！":
                                    ErrorDialog.getInstance().showError(MemberSpaceRenewActivity.this, "船票余额不足", "购买", new ErrorDialog.ErrorDialogConfirmListener() {
                                        @Override
                                        public void onConfirm(boolean is) {
                                            if (is) {
                                                Intent intent = new Intent(MemberSpaceRenewActivity.this, MemberTicketActivity.class);
                                                // Request code 100 is matched in onActivityResult to
                                                // refresh the ticket count.
                                                startActivityForResult(intent, 100);
                                            }
                                        }
                                    });
                                    break;
                                case "未设置支付密码":
                                    ErrorDialog.getInstance().showError(MemberSpaceRenewActivity.this, "未设置支付密码无法购买！", "去设置", new ErrorDialog.ErrorDialogConfirmListener() {
                                        @Override
                                        public void onConfirm(boolean is) {
                                            if (is) {
                                                Intent intent = new Intent(MemberSpaceRenewActivity.this, AuthenticationActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                    break;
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
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Rebuilds the list from the spaces response. An empty body returns before the list is
     * cleared, so the old rows stay on screen.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Clears before parsing so stale rows are dropped even if the new reply fails to parse
            // or has a non-success status.
            if (list.size() > 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        JSONArray data = result.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            SpaceBean spaceBean = new SpaceBean();
                            spaceBean.setSpaceId(object.getInt("id"));
                            spaceBean.setUserId(object.getInt("userId"));
                            spaceBean.setCapacity(object.getInt("storageSize"));
                            // buyTime and expireTime are read as longs; the renew callback treats
                            // them as seconds.
                            spaceBean.setBuyTime(object.getLong("buyTime"));
                            spaceBean.setExpireTime(object.getLong("expireTime"));
                            spaceBean.setShipNum(object.getInt("shipNum"));
                            list.add(spaceBean);
                        }
                        if (list.size() > 0) {
                            // Orders rows using SpaceBean's own comparison, then refreshes once
                            // for the whole batch.
                            Collections.sort(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                // The list may hold only the rows parsed before the error, so the adapter is told
                // to show that state.
                adapter.notifyDataSetChanged();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * Called by the adapter with a row position, which indexes straight into list. It prices and
     * starts a one-year renewal of that row.
     */
    private OnReturnListener onReturnListner = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            final SpaceBean spaceBean = list.get(position);
            SimpleDateFormat s1 = new SimpleDateFormat("yyyy");
            // The stored times are seconds; multiplying by 1000L gives milliseconds for Date while
            // keeping the arithmetic in long.
            int buyTime = Integer.parseInt(s1.format(new Date(spaceBean.getBuyTime() * 1000L)));
            int expireTime = Integer.parseInt(s1.format(new Date(spaceBean.getExpireTime() * 1000L)));
            int years = 1;
            int price = AppSettingManager.getInstance().getStorageMoney();
            int perPrice = years * price;
            // The cost uses integer division of the capacity by 1024, e.g. capacity 2048 at price
            // 10 gives 2 × 10 = 20 tickets. A capacity below 1024 gives 0.
            int cost = (spaceBean.getCapacity() / 1024) * perPrice;
            PayPasswordUtil.getInstance().payTicket(MemberSpaceRenewActivity.this,
                    "空间续费", cost, new PayPasswordView.OnPasswordCompleteListener() {
                        @Override
                        public void onComplete(String pass) {
                            if (!TextUtils.isEmpty(pass)) {
                                // Sends the same divided capacity and "1" year that priced the
                                // cost above, so the local deduction in buySpace matches that
                                // cost.
                                buySpace(2, spaceBean.getCapacity() / 1024, "1", pass, spaceBean.getSpaceId());
                            }
                        }
                    });

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the ticket-screen request started on low balance, and 2000 is the result code
        // that triggers a fresh balance read.
        if (requestCode == 100) {
            if (resultCode == 2000) {
                loadNum();
            }
        }
    }
}
