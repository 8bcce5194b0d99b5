/*
 * Lets the user pick one relative from their friends, arranged in the groups of Vo.groupingList,
 * and returns that pick to the caller as an activity result. onCreate copies each group name into
 * a fresh, folded bean with no members, moves the "朋友" group to the front and hands the list to
 * the FriendSelectedView before the network load starts. The response callback fills each group's
 * member list in place and refreshes the view's adapter. The confirm button then scans the same
 * list for a selected member.
 */
package com.elnero.commonality.friendSelected;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.friendSelected.view.FriendSelectedView;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KinsfolkSelectorActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for callers; only the confirm path below calls setResult, pairing the chosen
     * member with KINSFOLK_RESULT_CODE, while the close button finishes without setting a result.
     */
    public static final int KINSFOLK_REQUEST_CODE = 6351;
    public static final int KINSFOLK_RESULT_CODE = 6352;
    public static final String KINSFOLK_RESULT_KEY = "kinsfolkResult";
    private  String TAG=KinsfolkSelectorActivity.class.getName();
    private LinearLayout close;
    private LinearLayout button;
    private FriendSelectedView selectedView;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate replaces the
     * initial "@" with the "userId" extra, which is null when absent, and the response filter
     * drops the member whose userId equals it.
     */
    public static String userId="@";

    /**
     * The response callback fills these group beans in place and then notifies the view's adapter,
     * so no new list is passed to the view.
     */
    private List<FriendSelectedBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kinsfolk_selector_activity);
        StatusBarUtil.setRootViewFitsSystemWindows(KinsfolkSelectorActivity.this, true);
        StatusBarUtil.setStatusBarColor(KinsfolkSelectorActivity.this, R.color.theme_obituary);
        initView();
        userId = getIntent().getStringExtra("userId");
        // Each copy carries only the group name and the folded state, so every group's member list
        // is null until a response arrives.
        for (FriendSelectedBean bean : Vo.groupingList) {
            FriendSelectedBean selectedBean = new FriendSelectedBean();
            selectedBean.setFold(false);
            selectedBean.setGruopName(bean.getGruopName());
            list.add(selectedBean);
        }
        // Moves the first group named "朋友" to index 0, e.g. [A, 朋友, B] becomes [朋友, A, B]; the
        // break right after the move stops the loop from visiting the shifted indexes, and without
        // such a group the order stays the same.
        if(list.size()!=0){
            for(int i=0;i<list.size();i++){
                FriendSelectedBean bean=list.get(i);
                if(TextUtils.equals("朋友",bean.getGruopName())){
                    list.remove(i);
                    list.add(0,bean);
                    break;
                }
            }
        }
        selectedView.setDataSource(list);
        loadFriendList();
    }
    @Override
    public void initView(){
        close=findViewById(R.id.kinsfolk_selector_close);
        button=findViewById(R.id.kinsfolk_selector_confirm);
        selectedView=findViewById(R.id.kinsfolk_selector_item);
        selectedView.setSeekVisibility(true);
        selectedView.setOnly(true);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kinsfolk_selector_close) {
            finish();
        } else if (id == R.id.kinsfolk_selector_confirm) {
            // The inner break only leaves the current group, so a selection in a later group
            // replaces an earlier one; the result is the first selected member of the last group
            // that has one.
            FriendSelectedListBean listBean=null;
            for(FriendSelectedBean bean:list){
                if(bean.getList()!=null){
                    for(int i=0;i<bean.getList().size();i++){
                        FriendSelectedListBean selectedListBean=bean.getList().get(i);
                        if(selectedListBean.isSel()){
                            listBean=selectedListBean;
                            break;
                        }
                    }
                }
            }
            // With no selected member in any group, a toast asks for at least one and the screen
            // stays open.
            if(listBean==null){
                ToastUtil.longToas("至少选择一位亲友");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(KINSFOLK_RESULT_KEY, listBean);
            setResult(KINSFOLK_RESULT_CODE, intent);
            finish();
        }
    }
    private void loadFriendList(){
        // Sends the session token from MemberProfileUtil, and the reply arrives through
        // httpListener.
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/friends/info";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }
    private HttpListener httpListener=new HttpListener() {
        @Override
        public void onPostData(String data) {
            if (TextUtils.isEmpty(data)) {

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Members are read only when the outer code is 200 and result.statusCode is 1;
                    // a missing key or malformed JSON throws JSONException, which leaves the
                    // groups empty. An empty response is ignored in the same way.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            if (object.getInt("statusCode") == 1) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                List<FriendSelectedListBean> listBeanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // Skips the signed-in user, compared as an int, and keeps only
                                    // beans that differ from the userId extra and have
                                    // inFatherFamilyTree equal to 1.
                                    if (MemberProfileUtil.getInstance().getUsid() != json.getInt("userId")) {
                                        FriendSelectedListBean bean = new Gson().fromJson(json.toString(), FriendSelectedListBean.class);
                                        if (bean != null&&!TextUtils.equals(userId,bean.getUserId())&&bean.getInFatherFamilyTree()==1) {
                                            // A member with no group, or with the text "null" as
                                            // its group, goes into the "朋友" group.
                                            if(TextUtils.isEmpty(bean.getGroup())||TextUtils.equals("null",bean.getGroup())){
                                                bean.setGroup("朋友");
                                            }
                                            listBeanList.add(bean);
                                        }
                                    }
                                }
                                // Buckets the kept members by exact group-name match and replaces
                                // each group's list; a member whose group matches no group is not
                                // shown. For example, groups [朋友, B] and members with groups 朋友,
                                // C, 朋友 give 朋友 two members and B none.
                                for (int i = 0; i < list.size(); i++) {
                                    List<FriendSelectedListBean> beanList = new ArrayList<>();
                                    for (int j = 0; j < listBeanList.size(); j++) {
                                        if (list.get(i).getGruopName().equals(listBeanList.get(j).getGroup())) {
                                            beanList.add(listBeanList.get(j));
                                        }
                                    }
                                    list.get(i).setList(beanList);
                                }
                                selectedView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String msg) {
            // Failures are only logged, and the groups stay without members.
            Log.e(TAG, "onError: "+msg );
        }
    };
}
