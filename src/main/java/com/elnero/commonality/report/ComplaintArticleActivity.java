/*
 * Lets the user file a complaint about an item named by the intent's "id" and "type" extras. On
 * create it builds an empty reason list and adapter, then fetches the reasons from the server, and
 * getHttpListener fills the list from the reply. Row taps come back through onReturnListener,
 * which keeps at most one reason selected. Confirm sends the selected reason id, the typed text,
 * the type, the id and the member's token and mobile number. On success httpListener shows a
 * confirmation dialog, then after one second returns result code 200 and closes the screen.
 */
package com.elnero.commonality.report;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.report.adapter.ComplaintArticleAdapter;
import com.elnero.commonality.report.bean.ComplaintBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.InputView;
import com.elnero.commonality.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintArticleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView close;
    private InputView inputView;
    private MyGridView myGridView;
    private ComplaintArticleAdapter adapter;
    private List<ComplaintBean> list;
    private TextView confirm;
    private String reportId;
    private int reportType;
    private String TAG = ComplaintArticleActivity.class.getName();
    /**
     * Only function 2222 acts. Tapping the selected row clears it; tapping any other row clears
     * all rows first and then selects that row, so at most one row stays selected.
     */
    private OnReturnListener onReturnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            ComplaintBean bean = list.get(position);
            if (function == 2222) {
                if (bean.isSel()) {
                    bean.setSel(false);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSel(false);
                    }
                    bean.setSel(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Reads result.statusCode and the result.data array, where each element gives an id and a
     * reason text, and appends one row per element to the shared list. An empty reply is ignored,
     * the top-level code field is not read, and a malformed reply only prints a stack trace.
     */
    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(data);
                object = object.getJSONObject("result");
                if (object.getInt("statusCode") == 1) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        ComplaintBean bean = new ComplaintBean();
                        bean.setId(object.getInt("id"));
                        bean.setComplaint(object.getString("reason"));
                        bean.setSel(false);
                        list.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "run: " + object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String exception) {

        }
    };
    /**
     * Handles the submit reply. Only code 200 with result.statusCode 1 counts as success. Any
     * other statusCode shows the server's data text as a toast, while other code values show
     * nothing.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.getInt("code") == 200) {
                    object = object.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ComplaintArticleActivity.this,R.style.commonalityDialog).create();
                        // The dialog is shown before setContentView, so the custom layout replaces
                        // the content AlertDialog builds when it is shown.
                        alertDialog.show();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setContentView(R.layout.complaints_toast_ui);
                        Window window = alertDialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        window.setGravity(Gravity.CENTER);
                        // After 1000 ms the dialog closes and the screen finishes with result code
                        // 200 and an empty intent. A caller that used startActivityForResult
                        // receives these in onActivityResult.
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                                Intent intent = new Intent();
                                setResult(200,intent);
                                finish();
                            }
                        };
                        handler.postDelayed(runnable,1000);
                    } else {
                        Toast.makeText(ComplaintArticleActivity.this, object.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String exception) {
            // Any failure of the submit request shows this long timeout toast, whatever the
            // exception text says.
            Toast.makeText(ComplaintArticleActivity.this, "网络超时...", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_article);
        initView();
        reportId = getIntent().getStringExtra("id");
        // Without a type extra, the complaint is sent with modelType 1.
        reportType = getIntent().getIntExtra("type",1);
        list = new ArrayList<>();
        // The adapter gets the same list instance, so rows added later by the fetch appear once
        // notifyDataSetChanged runs.
        adapter = new ComplaintArticleAdapter(this, onReturnListener, list,R.layout.complaint_article_item,
                new int[]{R.id.complaint_article_item_back, R.id.complaint_article_item_title });
        myGridView.setAdapter(adapter);
        // The fetch starts only after the list and adapter exist, because its listener writes to
        // both.
        doGet();
    }

    @Override
    public void initView() {
        close = findViewById(R.id.close_complaint_article);
        myGridView = findViewById(R.id.complaint_item);
        inputView = findViewById(R.id.complaint_input);
        confirm = findViewById(R.id.complaint_confirm);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void doGet() {
        // The token is sent in the query string of this GET request.
        String paht = "http://203.0.113.10:9501/api/community/report/reasons?token=" + MemberProfileUtil.getInstance().getToken();
        GetAsyncTask asyncTask = new GetAsyncTask();
        asyncTask.httpListener = getHttpListener;
        asyncTask.execute(paht);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.close_complaint_article) {
            finish();
        } else if (viewId == R.id.complaint_confirm) {
            String str = inputView.getInputText();
            // 0 means no reason was chosen. The loop keeps the id of the last selected row, which
            // with single selection is the only one.
            int reasonId = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSel()) {
                    reasonId = list.get(i).getId();
                }
            }
            // The toast appears only when no reason is selected and the text is null. So a reason
            // alone or a text alone is enough, and a non-null text with no reason submits with
            // reasonId 0. A missing report id stops here silently, with no message.
            if (reasonId == 0 && str == null) {
                Toast.makeText(this, "请选择其中一项", Toast.LENGTH_SHORT).show();
                return;
            } else if(TextUtils.isEmpty(this.reportId)){
                return;
            }
            insertComplaintion(reasonId, str);
        }
    }

    /**
     * Posts the complaint with reasonId possibly 0 and reason possibly null, as onClick allows
     * either; the member's mobile number goes in the contact field.
     */
    private void insertComplaintion(int reasonId, String otReason) {
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/community/report";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("reason", otReason);
        param.param.add("reasonId", reasonId);
        param.param.add("modelType",reportType);
        param.param.add("modelId", this.reportId);
        param.param.add("contact", MemberProfileUtil.getInstance().getMobile());
        param.httpListener = httpListener;
        connect.execute(param);
    }
}
