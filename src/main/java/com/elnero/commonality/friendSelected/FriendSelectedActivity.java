/*
 * Lets the user pick friends from named groups and returns the picks to the caller. On creation it
 * takes the shared groups from Vo.groupingList, resets their fold and selection flags, moves "朋友"
 * to the front and passes the list to FriendSelectedView. The confirm button collects every member
 * whose sel flag is set across all groups and, if there is at least one, returns them with
 * FRIEND_SELECTED_RESULT_CODE. The HTTP listener parses a friend response, drops the current user
 * and any member whose id equals userId, places members that have no group into "朋友", then
 * replaces each group's members by matching group name and refreshes the view's adapter.
 */
package com.elnero.commonality.friendSelected;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.friendSelected.view.FriendSelectedView;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSelectedActivity extends BaseActivity implements View.OnClickListener {
    public static final int       FRIEND_SELECTED_REQUEST_CODE = 10001;
    /**
     * Set only when confirm finds at least one pick. Closing with the close button finishes
     * without a result, which the platform reports to the caller as RESULT_CANCELED.
     */
    public static final int       FRIEND_SELECTED_RESULT_CODE = 1002;
    private LinearLayout          close,confirm;
    private TextView              titleText,confirmText;
    private List<FriendSelectedBean>       list;
    private FriendSelectedView    selectedView;
    private String                TAG = FriendSelectedActivity.class.getName();
    /**
     * Static, so it is shared across instances. Loaded members whose user id equals it (compared
     * with TextUtils.equals) are skipped.
     */
    public static String userId = "@";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_selected);
        initView();
        list = new ArrayList<>();
        Intent intent = getIntent();
        // A non-zero "type" replaces the title and confirm labels, and a positive "only" calls
        // setOnly(true) on the selection view. A missing extra counts as 0.
        int type = intent.getIntExtra("type",0);
        int only = intent.getIntExtra("only",0);

        if(type != 0){
            titleText.setText("选择好友");
            confirmText.setText("确定");
        }
        if(only > 0){
            selectedView.setOnly(true);
        }

        // Only references are copied. Reordering this list leaves Vo.groupingList's order
        // unchanged, but the flag resets below act on the same group and member objects it holds.
        list.addAll(Vo.groupingList);

        // Every group's fold and selection flags are reset (an earlier pick must not carry over),
        // and "朋友" moves to the front.
        if(list.size() > 0){
            for(int i=0;i< list.size();i++){
                FriendSelectedBean bean = list.get(i);
                bean.setFold(false);
                if(bean.getList() != null && bean.getList().size() != 0){
                    for(FriendSelectedListBean listBean : bean.getList()){
                        listBean.setSel(false);
                    }
                }
                // Removing at i and reinserting at 0 shifts only the earlier groups, so the loop
                // goes on with the next one.
                if(TextUtils.equals("朋友",bean.getGruopName())){
                    list.remove(i);
                    list.add(0,bean);
                }
            }
        }
        selectedView.setDataSource(list);
    }

    @Override
    public void initView() {
        close = findViewById(R.id.close_friend_select);
        titleText = findViewById(R.id.friend_select_title);
        confirm = findViewById(R.id.friend_select_confirm);
        confirmText = findViewById(R.id.friend_select_confirm_tv);
        selectedView = findViewById(R.id.friend_select_view);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * Builds four groups whose member lists are null. onClick's null check skips groups like
     * these.
     */
    private void iniGroup() {
        FriendSelectedBean friendSelectedBean = new FriendSelectedBean();
        friendSelectedBean.setFold(false);
        friendSelectedBean.setGruopName("朋友");
        friendSelectedBean.setList(null);
        list.add(friendSelectedBean);

        FriendSelectedBean selectedBean = new FriendSelectedBean();
        selectedBean.setFold(false);
        selectedBean.setGruopName("亲人");
        selectedBean.setList(null);
        list.add(selectedBean);

        FriendSelectedBean selectedBean1 = new FriendSelectedBean();
        selectedBean1.setFold(false);
        selectedBean1.setGruopName("同事");
        selectedBean1.setList(null);
        list.add(selectedBean1);

        FriendSelectedBean selectedBean2 = new FriendSelectedBean();
        selectedBean2.setFold(false);
        selectedBean2.setGruopName("同学");
        selectedBean2.setList(null);
        list.add(selectedBean2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_friend_select) {
            finish();
        } else if (id == R.id.friend_select_confirm) {
            // Walks the groups in display order and gathers members whose sel flag is set. Groups
            // with a null member list are skipped.
            List<FriendSelectedListBean> selectedBeans = new ArrayList<>();
            for(int i=0;i<list.size();i++){
                FriendSelectedBean selectedBean = list.get(i);
                if(selectedBean.getList() == null){
                    continue;
                }
                for(int j=0;j<selectedBean.getList().size();j++){
                    FriendSelectedListBean bean = selectedBean.getList().get(j);
                    if(bean.isSel()){
                        selectedBeans.add(bean);
                    }
                }
            }
            // With nothing picked, a toast is shown and the screen stays open.
            if(selectedBeans.size() == 0){
                ToastUtil.longToas("至少选择一位好友");
            }else {
                Intent intent = new Intent();
                // The extra is stored as a Serializable, so every FriendSelectedListBean in the
                // list must itself be serializable when the intent is marshalled.
                intent.putExtra("list", (Serializable) selectedBeans);
                setResult(FRIEND_SELECTED_RESULT_CODE,intent);
                finish();
            }
        }
    }

    private void loadFriendList(){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/friends/info";
        // The session token comes from MemberProfileUtil. The reply is handled by httpListener
        // below.
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            LoaderUtils.closeLoader();
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                // Processing continues only when code is 200 and statusCode is 1. Any other
                // response returns after the loader has been closed, with nothing changed.
                if(code == 200){
                    JSONObject object = jsonObject.getJSONObject("result");
                    int statusCode = object.getInt("statusCode");
                    if(statusCode == 1){
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<FriendSelectedListBean> listBeanList = new ArrayList<>();

                        for (int i = 0; i<jsonArray.length(); i++){
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            // getInt throws if an entry lacks a numeric userId, which ends the
                            // whole parse in the catch below.
                            if(MemberProfileUtil.getInstance().getUsid() == object1.getInt("userId")){
                                continue;
                            }
                            FriendSelectedListBean bean =new Gson().fromJson(object1.toString(),FriendSelectedListBean.class);
                            if(bean == null || TextUtils.equals(userId,bean.getUserId())){
                                continue;
                            }
                            // A group sent as the literal text "null" is treated the same as a
                            // missing group.
                            if(TextUtils.isEmpty(bean.getGroup()) || TextUtils.equals("null",bean.getGroup())){
                                bean.setGroup("朋友");
                            }
                            listBeanList.add(bean);
                        }
                        // Each group's member list is replaced, not merged. For example, with
                        // groups [朋友, 同事] and members in 朋友 and 同学, 朋友 gets one member, 同事 gets an
                        // empty list and the 同学 member appears nowhere.
                        for(int i=0;i<list.size();i++){
                            List<FriendSelectedListBean> beans = new ArrayList<>();
                            for(int j=0;j<listBeanList.size();j++){
                                // Calling equals on the group name requires every group to have a
                                // non-null name.
                                if(list.get(i).getGruopName().equals(listBeanList.get(j).getGroup())){
                                    beans.add(listBeanList.get(j));
                                }
                            }
                            list.get(i).setList(beans);
                        }
                        selectedView.getAdapter().notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged, so the lists keep their previous contents and no
                // message is shown.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // runOnUiThread makes sure the loader is closed and the toast is shown on the main
            // thread, whichever thread reports the error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoaderUtils.closeLoader();
                    ToastUtil.shortToast("网络超时");
                }
            });
        }
    };
}
