/*
 * Lets the user report another user or a group, chosen by the intent's "type" extra: 0 for a user
 * and any other value for a group, with the target id in the "id" extra. The reason list is built
 * locally from five fixed entries, and returnListener keeps at most one of them selected. Confirm
 * sends the chosen reason's text with the token to the user or group report endpoint. On success
 * httpListener shows a confirmation dialog and closes the screen one second later.
 */
package com.elnero.commonality.report;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnero.commonality.R;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.report.adapter.ReportAdapter;
import com.elnero.commonality.report.bean.ReportBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout close;
    private LinearLayout confirm;
    private ListView listView;
    private ReportAdapter adapter;
    private List<ReportBean> list;
    //群ID或用户账号ID
    private String reportId;
    private int type;

    /**
     * Every tap toggles, whatever the function value. A selected row is cleared; otherwise all
     * rows are cleared and the tapped one is selected, so at most one stays selected.
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            ReportBean bean = list.get(position);
            if(bean.isSelector()){
                bean.setSelector(false);
            }else{
                for (ReportBean reportBean:list){
                    reportBean.setSelector(false);
                }
                bean.setSelector(true);
            }
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        initView();
        reportId = getIntent().getStringExtra("id");
        // A missing type extra defaults to 0, which loads the user reasons.
        type = getIntent().getIntExtra("type",0);
        //type 0 是用户举报 1是 群举报
        list = new ArrayList<>();
        if(type == 0 ){
            initData();
        }else {
            initGroup();
        }
        // The adapter is built after the list is filled, so the fixed rows show without a
        // notifyDataSetChanged call.
        adapter = new ReportAdapter(this,list,returnListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        close = findViewById(R.id.report_close);
        confirm = findViewById(R.id.report_confirm);
        listView = findViewById(R.id.report_item);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * The ids 1 to 5 stay local. insertReport sends the explanation text, not the id.
     */
    private void initData(){
        ReportBean bean = new ReportBean(1,"该账号发布色情/违法等不良信息",false);
        list.add(bean);
        ReportBean bean1 = new ReportBean(2,"该账号可能被盗用",false);
        list.add(bean1);
        bean = new ReportBean(3,"发布不适当内容对我造成骚扰",false);
        list.add(bean);
        bean = new ReportBean(4,"该账号存在欺诈骗钱",false);
        list.add(bean);
        bean = new ReportBean(5,"该账号存在其他违规行为",false);
        list.add(bean);
    }

    private void initGroup(){
        ReportBean bean;
        bean = new ReportBean(1,"群内存在赌博行为",false);
        list.add(bean);
        bean = new ReportBean(2,"群内存在欺诈行为",false);
        list.add(bean);
        bean = new ReportBean(3,"群内存在传播谣言行为",false);
        list.add(bean);
        bean = new ReportBean(4,"群内存在散播淫秽行为",false);
        list.add(bean);
        bean = new ReportBean(5,"群内发布骚扰（我）的信息",false);
        list.add(bean);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.report_close) {
            finish();
        } else if (viewId == R.id.report_confirm) {
            // Stays null when nothing is selected, and TextUtils.isEmpty below turns that into the
            // prompt toast.
            String reason = null;
            for (ReportBean bean: list){
                if(bean.isSelector()){
                    reason = bean.getExplation();
                }
            }
            if(TextUtils.isEmpty(reason)){
                ToastUtil.shortToast("请选择举报原因");
                return;
            }
            // A missing target id ends the click silently, with no toast.
            if(TextUtils.isEmpty(this.reportId)){
                return;
            }
            insertReport(reason);
        }
    }

    private void insertReport(String reason){
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("reason",reason);

        // Any non-zero type, for example 1 or 2, goes to the group endpoint with groupId. Only 0
        // uses the user endpoint with reportedUserId.
        if(type!=0){
            param.url = "http://203.0.113.10:9501/api/im/group/report";
            param.param.add("groupId",reportId);
        }else{
            param.url = "http://203.0.113.10:9501/api/user/report";
            param.param.add("reportedUserId",reportId);
        }
        param.httpListener = httpListener;
        connect.execute(param);
    }

    /**
     * Success needs code 200 and result.statusCode 1. Any other statusCode shows the server's data
     * text; other code values and JSON errors show nothing to the user.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
            JSONObject object = new JSONObject(data);
            if(object.getInt("code") == 200){
                object = object.getJSONObject("result");
                if(object.getInt("statusCode") == 1){
                    AlertDialog alertDialog = new AlertDialog.Builder(ReportActivity.this, R.style.commonalityDialog).create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setContentView(R.layout.complaints_toast_ui);
                    Window window = alertDialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    window.setGravity(Gravity.CENTER);
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.dismiss();
                            // The screen finishes without setResult, so a caller gets no result
                            // code from here.
                            finish();
                        }
                    };
                    handler.postDelayed(runnable,1000);
                }else{
                    ToastUtil.shortToast(object.getString("data"));
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String exception) {

        }
    };
}
