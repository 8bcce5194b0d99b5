/*
 * Lets the signed-in user choose where another user's family tree attaches to their own. A father
 * node, and optionally a mother node, is picked from the other tree, either in a web view or in
 * two dropdowns, and then sent in a copy request. onCreate reads the userId and userName extras.
 * getTree then loads the user's own tree to decide whether copying is allowed and to set the
 * prompt, while getMap loads the tree for userId, hands it to the web view as JSON and fills
 * fatherList. Both selection paths write the shared fields fatherBean and motherBean, which the
 * confirm button checks before copy() runs; a successful copy leads to getPerson() and then
 * notification(), which messages members and closes the activity.
 */
package com.elnero.cloud.activity.inform;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.inform.adapter.InformCopyFamilySpinnerAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bean.TreeBean;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.CustomWebView;
import com.elnero.commonality.view.StatusBarLayout;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.LoaderUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:通知相关
 */
public class InformCopyFamilyActivity extends BaseActivity implements View.OnClickListener {
    private StatusBarLayout barLayout;
    private String TAG = InformCopyFamilyActivity.class.getName();
    private CustomWebView customWebView;
    private TextView nameTextView;
    private TextView fatherTextView;
    private TextView motherTextView;
    /**
     * Father dropdown. It is built on the first tap of the father field and only re-shown on later
     * taps.
     */
    private CustomPopWindow customPopWindow;

    /**
     * Holds treeBean and every node reached through partnerPublicChildren, in breadth-first order
     * with the root first. It is filled by getFather and serves both as the father dropdown's data
     * and as the search space of getHubby.
     */
    private List<TreeBean> fatherList = new ArrayList<>();
    private InformCopyFamilySpinnerAdapter fatherAdapter;
    /**
     * The chosen father node. It stays null until a selection is made, and the confirm button and
     * the mother dropdown both refuse to go on while it is null.
     */
    private TreeBean fatherBean;

    /**
     * Mother dropdown. It is built on its first opening and reused afterwards.
     */
    private CustomPopWindow motherPopWindow;
    private InformCopyFamilySpinnerAdapter motherAdapter;
    /**
     * The chosen mother node. It is reset to the father's first partner, or to null, whenever the
     * father changes, and copy() sends motherNodeId 0 while it is null.
     */
    private TreeBean motherBean;
    /**
     * Root of the tree that getMap loads for userId. getInfo and getFather both walk it, so they
     * depend on getMap having succeeded.
     */
    private TreeBean treeBean;

    //需要被复制家谱的用户
    private String userId;
    private Button button;
    /**
     * True when the root of the current user's own tree has status 1. It is set by getTree and
     * stops the copy at the confirm button.
     */
    private boolean isTemporary;
    /**
     * Name of that root, stored only in the same case that sets isTemporary.
     */
    private String familyTopName;
    private final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");
    /**
     * Name belonging to userId. It is used in the text of the notifications sent after a copy.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_copy_family);
        // Both extras must be read before the requests start, because getMap builds its query from
        // userId and the notification text uses userName.
        userId = getIntent().getStringExtra("userId");
        userName=getIntent().getStringExtra("userName");
        initView();
        // getTree and getMap are independent requests, so their answers may arrive in either
        // order. Only getMap shows the full-screen loader.
        getTree();
        getMap();
    }

    /**
     * Highlights the name inside the prompt. The span starts at 3 because the fixed prefix before
     * the name is three characters long, so for a two-character name it covers indices 3 to 5.
     */
    private void initName(String name) {
        //颜色高亮
        String textStr = "请选择" + name + "的父(母)";
        SpannableString spannableString = new SpannableString(textStr);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1a70db")),
                3, name.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTextView.setText(spannableString);
    }

    private void initView() {
        barLayout = findViewById(R.id.inform_copy_family_status);
        customWebView = findViewById(R.id.inform_copy_family_web);
        nameTextView = findViewById(R.id.inform_copy_family_name);
        fatherTextView = findViewById(R.id.inform_copy_family_father);
        motherTextView = findViewById(R.id.inform_copy_family_mother);
        button = findViewById(R.id.inform_copy_family_confirm);
        button.setOnClickListener(this);
        fatherTextView.setOnClickListener(this);
        motherTextView.setOnClickListener(this);

        // The lambda ignores which item was pressed and closes the activity.
        barLayout.setOnItemClickListener(function -> {
            finish();
        });
        // Both click overloads from the web view run the same selection logic.
        customWebView.setClickListener(new CustomWebView.onCustomWebViewOnClickListener() {
            @Override
            public void onClick(String userId, String userName, int status) {
                // The selection updates text views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the clicked id in treeBean, partners included, so a tapped
                        // spouse is found as well. Null means the id is not in the loaded tree.
                        TreeBean bean = getInfo(userId);
                        if (bean != null) {
                            // Sex 1 takes the male branch. A male with status 1 is refused as an
                            // incomplete profile, and any other male becomes the father.
                            if (bean.getSex() == 1) {
                                if (bean.getStatus() == 1) {
                                    ToastUtil.toastShortMessage("这个亲人资料未完善，不能选择！");
                                    return;
                                }
                                //男性
                                fatherBean = bean;
                                if (fatherBean.getStatus() == 1) {
                                    fatherTextView.setText("?");
                                } else {
                                    fatherTextView.setText(fatherBean.getUserName());
                                }
                                // Changing the father resets the mother to his first partner, or
                                // to null with a "?" placeholder when he has none, so a mother
                                // chosen under an earlier father is never kept.
                                if (fatherBean.getPartners() == null || fatherBean.getPartners().size() == 0) {
                                    motherBean = null;
                                    motherTextView.setText("?");
                                } else {
                                    motherBean = fatherBean.getPartners().get(0);
                                    if (motherBean.getStatus() == 1) {
                                        motherTextView.setText("?");
                                    } else {
                                        motherTextView.setText(motherBean.getUserName());
                                    }
                                }
                            } else if (fatherBean != null && getHubby(userId)) {
                                //女性
                                motherBean = bean;
                                if (motherBean.getStatus() == 1) {
                                    motherTextView.setText("?");
                                } else {
                                    motherTextView.setText(motherBean.getUserName());
                                }
                            } else {
                                ToastUtil.toastShortMessage("请选择男性先祖！");
                            }
                        } else {
                            ToastUtil.toastShortMessage("请重新选择！");
                        }
                    }
                });
            }

            @Override
            public void onClick(String userId, String userName, int status, String serial) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same steps as the first overload; the serial argument is not read.
                        TreeBean bean = getInfo(userId);
                        if (bean != null) {
                            if (bean.getSex() == 1) {
                                if (bean.getStatus() == 1) {
                                    ToastUtil.toastShortMessage("这个亲人资料未完善，不能选择！");
                                    return;
                                }
                                //男性
                                fatherBean = bean;
                                if (fatherBean.getStatus() == 1) {
                                    fatherTextView.setText("?");
                                } else {
                                    fatherTextView.setText(fatherBean.getUserName());
                                }
                                if (fatherBean.getPartners() == null || fatherBean.getPartners().size() == 0) {
                                    motherBean = null;
                                    motherTextView.setText("?");
                                } else {
                                    motherBean = fatherBean.getPartners().get(0);
                                    if (motherBean.getStatus() == 1) {
                                        motherTextView.setText("?");
                                    } else {
                                        motherTextView.setText(motherBean.getUserName());
                                    }
                                }
                            } else if (fatherBean != null && getHubby(userId)) {
                                //女性
                                motherBean = bean;
                                if (motherBean.getStatus() == 1) {
                                    motherTextView.setText("?");
                                } else {
                                    motherTextView.setText(motherBean.getUserName());
                                }
                            } else {
                                ToastUtil.toastShortMessage("请选择男性先祖！");
                            }
                        } else {
                            ToastUtil.toastShortMessage("请重新选择！");
                        }
                    }
                });
            }

            @Override
            public void onPageFinished() {
                // Closes the loader that getMap opened, once the tree page has rendered.
                LoaderUtils.closeLoader();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inform_copy_family_confirm:
                // Confirm runs its checks in order: a father must be chosen, then the own tree's
                // root must not be temporary. Only after both pass is the copy request sent.
                if (fatherBean == null) {
                    ToastUtil.toastShortMessage("请先选择男性先祖");
                    return;
                }
                // isTemporary comes from getTree's answer. Until that answer arrives it is false
                // and does not block the copy.
                if (isTemporary) {
                    ErrorDialog.getInstance()
                            .showError(InformCopyFamilyActivity.this, "请完善你家谱中最顶上的男性的资料后再申请复制！", null,
                                    confirm -> {

                                    });
                    return;
                }
                if (!TextUtils.isEmpty(familyTopName)) {
                    ErrorDialog.getInstance()
                            .showError(InformCopyFamilyActivity.this, familyTopName + "健在，为减少错误率，他才有权复制家谱！", null,
                                    confirm -> {

                                    });
                    return;
                }
                copy();
                break;
            case R.id.inform_copy_family_father:
                View contentView = LayoutInflater.from(this).inflate(R.layout.inform_copy_family_spinner, null);
                ListView listView = contentView.findViewById(R.id.inform_copy_family_item);
                // The adapter is created once. Its callback closes the popup and applies the same
                // father and mother reset as a web view selection.
                if (fatherAdapter == null) {
                    fatherAdapter = new InformCopyFamilySpinnerAdapter(this, (position, treeBean) -> {
                        customPopWindow.dissmiss();
                        fatherBean = treeBean;
                        if (fatherBean.getStatus() == 1) {
                            fatherTextView.setText("?");
                        } else {
                            fatherTextView.setText(fatherBean.getUserName());
                        }
                        if (fatherBean.getPartners() == null || fatherBean.getPartners().size() == 0) {
                            motherBean = null;
                            motherTextView.setText("?");
                        } else {
                            motherBean = fatherBean.getPartners().get(0);
                            if (motherBean.getStatus() == 1) {
                                motherTextView.setText("?");
                            } else {
                                motherTextView.setText(motherBean.getUserName());
                            }
                        }
                    });
                }
                // The data is rebound on every opening, so the list shows fatherList as getFather
                // filled it.
                fatherAdapter.setDataSource(fatherList);
                listView.setAdapter(fatherAdapter);
                // The popup is built on the first opening and only re-shown after that.
                if (customPopWindow == null) {
                    customPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(contentView)
                            .create()
                            .showAsDropDown(fatherTextView, 0, 0);
                } else {
                    customPopWindow.showAsDropDown(fatherTextView, 0, 0);
                }
                break;
            case R.id.inform_copy_family_mother:
                // The mother dropdown needs a father first. A null partner list is refused, while
                // an empty list still opens an empty dropdown.
                if (fatherBean == null) {
                    ToastUtil.toastShortMessage("请先选择男性先祖！");
                    return;
                }
                if (fatherBean.getPartners() == null) {
                    ToastUtil.toastShortMessage("该先祖妻子列表为空！");
                    return;
                }
                View view = LayoutInflater.from(this).inflate(R.layout.inform_copy_family_spinner, null);
                ListView motherListView = view.findViewById(R.id.inform_copy_family_item);
                if (motherAdapter == null) {
                    // Picking a mother here replaces only motherBean; the chosen father stays as
                    // it is.
                    motherAdapter = new InformCopyFamilySpinnerAdapter(this, ((position, treeBean) -> {
                        motherPopWindow.dissmiss();
                        motherBean = treeBean;
                        if (motherBean.getStatus() == 1) {
                            motherTextView.setText("?");
                        } else {
                            motherTextView.setText(motherBean.getUserName());
                        }
                    }));
                }
                // The data is rebound on every opening, because the partner list depends on
                // whichever father is current.
                motherAdapter.setDataSource(fatherBean.getPartners());
                motherListView.setAdapter(motherAdapter);
                if (motherPopWindow == null) {
                    motherPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(view)
                            .create()
                            .showAsDropDown(motherTextView, 0, 0);
                } else {
                    motherPopWindow.showAsDropDown(motherTextView, 0, 0);
                }
                break;
        }
    }

    /**
     * Loads the tree for userId into treeBean and searches it breadth-first for the node whose id
     * is userId. It empties that node's partnerPublicChildren, so its descendants are dropped,
     * then passes the trimmed tree to the web view as JSON and builds fatherList.
     */
    private void getMap() {
        // This loader is closed by the web view's onPageFinished, by onError, or when the response
        // fails to parse.
        LoaderUtils.loaderFull(this, "加载中...");
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Two status levels are checked: code 200 on the outer envelope, then
                    // statusCode 1 inside result. Any other statusCode shows result.data as a
                    // toast.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            treeBean = new Gson().fromJson(json.getString("data"), TreeBean.class);
                            if (treeBean != null) {
                                Queue<TreeBean> tmpQueue = new ArrayDeque<>();
                                tmpQueue.add(treeBean);
                                while (tmpQueue.size() != 0) {
                                    TreeBean tempNode = tmpQueue.poll();
                                    // The root itself may be the target user, so it is tested
                                    // before any children are queued.
                                    if (TextUtils.equals(tempNode.getUserId(), userId)) {
                                        if (tempNode.getPartnerPublicChildren() != null) {
                                            // The children are cleared on the shared treeBean
                                            // object, so getInfo and getFather later see the
                                            // trimmed tree as well.
                                            tempNode.getPartnerPublicChildren().clear();
                                        }
                                        customWebView.setJson(new Gson().toJson(treeBean));
                                        getFather();
                                        // Returning ends the walk at the first match, and
                                        // getFather runs only after a match has been found.
                                        return;
                                    }
                                    if (tempNode.getPartnerPublicChildren() != null) {
                                        // Children are grouped in one list per partner. Each child
                                        // is tested as it is read, so a match returns before that
                                        // child is queued.
                                        for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                                            List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                                            for (int k = 0; k < queueItemList.size(); k++) {
                                                TreeBean bean = queueItemList.get(k);
                                                if (TextUtils.equals(bean.getUserId(), userId)) {
                                                    if (bean.getPartnerPublicChildren() != null) {
                                                        bean.getPartnerPublicChildren().clear();
                                                    }
                                                    customWebView.setJson(new Gson().toJson(treeBean));
                                                    getFather();
                                                    return;
                                                }
                                                tmpQueue.add(queueItemList.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ToastUtil.toastShortMessage(json.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoaderUtils.closeLoader();
                }
            }

            @Override
            public void onError(String msg) {
                LoaderUtils.closeLoader();
                ToastUtil.toastLongMessage("网络连接失败！");
            }
        };
        // The token goes in the query string, and userId is passed as death_user_family together
        // with family=1.
        String url = "http://203.0.113.10:9501/api/user/father/tree?token=" + MemberProfileUtil.getInstance().getToken() + "&death_user_family=" +
                userId + "&family=1";
        getAsyncTask.execute(url);
    }

    /**
     * Breadth-first search of treeBean: each queued node is checked, then its partners, then its
     * children. Partners are tested but never queued, so their own partners and children are never
     * searched; the first match is returned, or null. Example: root R has partner W, and children
     * A and B sit under W. Clicking W returns W from R's partner check before A or B are looked
     * at.
     */
    private TreeBean getInfo(String userId) {
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (TextUtils.equals(tempNode.getUserId(), userId)) {
                return tempNode;
            }
            if (tempNode.getPartners() != null) {
                for (TreeBean bean : tempNode.getPartners()) {
                    if (TextUtils.equals(bean.getUserId(), userId)) {
                        return bean;
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (TextUtils.equals(bean.getUserId(), userId)) {
                            return bean;
                        }
                        tmpQueue.add(queueItemList.get(k));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Appends treeBean and every node reached through partnerPublicChildren to fatherList, in
     * breadth-first order; partners are not added. fatherList is not cleared first, so each call
     * adds to whatever it already holds.
     */
    private void getFather() {
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        fatherList.add(treeBean);
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartnerPublicChildren() == null || tempNode.getPartnerPublicChildren().size() == 0) {
                continue;
            }
            for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                for (TreeBean bean : queueItemList) {
                    fatherList.add(bean);
                    tmpQueue.add(bean);
                }
            }
        }
    }

    /**
     * Returns true when id is a partner of a fatherList node whose userId equals fatherBean's.
     * fatherBean must be non-null here, and the web view callback checks this before calling. The
     * inner break only leaves that node's partner loop, and no later node resets the flag to
     * false.
     */
    private boolean getHubby(String id) {
        boolean flag = false;
        for (TreeBean bean : fatherList) {
            if (bean == null || bean.getPartners() == null || bean.getPartners().size() == 0) {
                continue;
            }
            for (TreeBean wife : bean.getPartners()) {
                if (TextUtils.equals(wife.getUserId(), id)) {
                    if (TextUtils.equals(bean.getUserId(), fatherBean.getUserId())) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Loads the current user's own tree, without death_user_family, and looks only at its root.
     * Status 1 sets isTemporary, stores the root's name, changes the confirm button's background
     * and asks the user to complete the top male's profile. Any other status shows the highlighted
     * prompt with the root's name instead.
     */
    private void getTree() {
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            TreeBean tree = new Gson().fromJson(json.getString("data"),
                                    TreeBean.class);
                            if (tree != null) {
                                isTemporary = tree.getStatus() == 1;
                                if (isTemporary) {
                                    familyTopName = tree.getUserName();
                                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                                    nameTextView.setText("请完善自己家谱中最顶上男性的资料！");
                                } else {
                                    initName(tree.getUserName());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Closes the loader that getMap opened, since both requests run at the same time.
                LoaderUtils.closeLoader();
            }
        };
        String url = "http://203.0.113.10:9501/api/user/father/tree?token=" + MemberProfileUtil.getInstance().getToken();
        getAsyncTask.execute(url);
    }

    /**
     * Posts the copy request: toUserId is userId, and fatherNodeId and motherNodeId come from the
     * chosen nodes. A statusCode of 1 moves on to getPerson; any other statusCode shows
     * result.data.
     */
    private void copy() {
        // This loader comes from LoaderUtil rather than LoaderUtils, and both callbacks close it
        // with closeFull.
        LoaderUtil.loaderFull(this, "请稍后...");
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/copy/family";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("toUserId", userId);
        httpParam.param.add("fatherNodeId", fatherBean.getUserId());
        if (motherBean == null) {
            httpParam.param.add("motherNodeId", 0);
        } else {
            httpParam.param.add("motherNodeId", motherBean.getUserId());
        }
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                //复制成功通知共有人
                LoaderUtil.closeFull();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            getPerson();
                        } else {
                            ToastUtil.toastShortMessage(object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                LoaderUtil.closeFull();
                ToastUtil.toastShortMessage("网络连接失败！");
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Fetches the current user's own tree with family=1 and gathers the ids of the root and of
     * every node reached through partnerPublicChildren whose status is 0; partners are not
     * included. The list is passed to notification, which finishes the activity. Null data,
     * another statusCode, a parse error or a network error finish with RESULT_OK and send no
     * messages.
     */
    private void getPerson() {
        //获取所有合并人id
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            TreeBean bean = new Gson().fromJson(json.getString("data"),
                                    TreeBean.class);
                            if (bean != null) {
                                List<String> list = new ArrayList<>();
                                // Only status 0 is collected. Example: a root with status 0 whose
                                // children have status 0 and 1 yields the root and the first
                                // child.
                                if (bean.getStatus() == 0) {
                                    list.add(bean.getUserId());
                                }
                                Queue<TreeBean> tmpQueue = new ArrayDeque<>();
                                tmpQueue.add(bean);
                                while (tmpQueue.size() != 0) {
                                    TreeBean tempNode = tmpQueue.poll();
                                    // Only a null child list is skipped; an empty one just runs
                                    // the loops zero times.
                                    if (tempNode.getPartnerPublicChildren() == null) {
                                        continue;
                                    }
                                    for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                                        List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                                        for (int k = 0; k < queueItemList.size(); k++) {
                                            TreeBean listBean = queueItemList.get(k);
                                            if (listBean.getStatus() == 0) {
                                                list.add(listBean.getUserId());
                                            }
                                            tmpQueue.add(listBean);
                                        }
                                    }
                                }

                                notification(list);
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            ToastUtil.toastShortMessage(json.getString("data"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.toastLongMessage("网络连接失败！");
                setResult(RESULT_OK);
                finish();
            }
        };
        String url = "http://203.0.113.10:9501/api/user/father/tree?token=" + MemberProfileUtil.getInstance().getToken() + "&family=1";
        getAsyncTask.execute(url);
    }

    /**
     * description 批量发送消息通知
     */
    private void notificationDisposable(List<String> id) {
        // A null or empty list sends nothing.
        if (id == null || id.size() == 0) {
            return;
        }
        // The sender's own id is added as text, then duplicates are removed through a HashMap
        // keyed by id, so the final order follows the map rather than the input. Example:
        // ["7","9","7"] with own id 9 becomes the two ids 7 and 9, in map order.
        if (!id.contains("" + MemberProfileUtil.getInstance().getUsid())) {
            id.add("" + MemberProfileUtil.getInstance().getUsid());
        }
        Log.e("", "所有ids==" + id.toString());
        Map<String, String> map = new HashMap();
        for (String str : id) {
            if (!map.containsKey(str)) {
                map.put(str, str);
            }
        }
        id.clear();
        id.addAll(map.values());

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        String name = MemberProfileUtil.getInstance().getRealName();
        if (TextUtils.isEmpty(name)) {
            name = MemberProfileUtil.getInstance().getNick();
        }
        String msgContent=name + "（申请人）" + "已经成功复制" + userName + "（同意人）" + "的家谱，家谱已经有变化，前去查看吧！";
        // 转义后再拼入 JSON 字符串
        String quotedContent = JSONObject.quote(msgContent);
        msgContent = quotedContent.substring(1, quotedContent.length() - 1);
        // listToString joins the ids with commas, and the joined text is placed inside a single
        // quoted entry of To_Account.
        String requestJson = "{\n" +
                "    \"SyncOtherMachine\": 1, \n" +
                "    \"From_Account\": \"admin\",\n" +
                "    \"To_Account\": [\n" +
                "        \"" + listToString(id) + "\"\n" +
                "    ],\n" +
                "    \"MsgRandom\": 19901224,\n" +
                "    \"MsgBody\": [\n" +
                "        {\n" +
                "            \"MsgType\": \"TIMCustomElem\",\n" +
                "             \"MsgContent\": {\n" +
                "        \t\"Data\": \"504\", \n" +
                "        \t\"Desc\": \"您有一条新消息\", \n" +
                "        \t\"Ext\": \"" + msgContent + "\"\n" +
                "   \t }\n" +
                "        }\n" +
                "    ],\n" +
                "    \"OfflinePushInfo\": {\n" +
                "        \"PushFlag\": 0,\n" +
                "        \"Desc\": \"您有一条新消息\",\n" +
                "        \"Ext\": \"" + msgContent + "\",\n" +
                "        \"AndroidInfo\": {\n" +
                "            \"Sound\": \"android.mp3\"\n" +
                "        },\n" +
                "        \"ApnsInfo\": {\n" +
                "            \"Sound\": \"apns.mp3\",\n" +
                "            \"BadgeMode\": 1, \n" +
                "            \"Title\":\"apns title\",\n" +
                "            \"SubTitle\":\"apns subtitle\", \n" +
                "            \"Image\":\"www.image.com\" \n" +
                "        }\n" +
                "    }\n" +
                "}";
        httpParam.url = "http://203.0.113.10:9501/api/user/batch/sendmsg";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // The whole payload is sent as one form field named data, next to the token. Both
        // callbacks are empty, so the result is never checked.
        httpParam.param.add("data", requestJson);

        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
            }

            @Override
            public void onError(String msg) {
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Joins the list with commas and no trailing comma; for example, ["a","b","c"] becomes
     * "a,b,c", and null or empty gives an empty string. The break on the last element is what
     * leaves out the final comma.
     */
    private String listToString(List<String> lists) {
        String stringTem = "";
        if (lists == null || lists.size() == 0) {
            return stringTem;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (i == lists.size() - 1) {
                stringTem += lists.get(i);
                break;
            }
            stringTem += lists.get(i) + ",";
        }
        return stringTem;
    }

    /**
     * Sends one message request per recipient, after adding the sender's own id and removing
     * duplicates the same way the batch method does. A null or empty list returns before setResult
     * and finish, which leaves the activity open.
     */
    private void notification(List<String> id) {
        if (id == null || id.size() == 0) {
            return;
        }
        if (!id.contains("" + MemberProfileUtil.getInstance().getUsid())) {
            id.add("" + MemberProfileUtil.getInstance().getUsid());
        }
        Map<String, String> map = new HashMap();
        for (String str : id) {
            if (!map.containsKey(str)) {
                map.put(str, str);
            }
        }
        id.clear();
        id.addAll(map.values());
        // Each request is started in the loop without waiting for it. The listeners are empty, so
        // failures go unreported.
        for (int i = 0; i < id.size(); i++) {
            AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
            HttpParam httpParam = new HttpParam();

            // The real name is used when set, and the nickname otherwise.
            String name = MemberProfileUtil.getInstance().getRealName();
            if (TextUtils.isEmpty(name)) {
                name = MemberProfileUtil.getInstance().getNick();
            }
            httpParam.url = "http://203.0.113.10:9501/api/im/sendMsg";
            httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
            httpParam.param.add("userId", id.get(i));

            httpParam.param.add("title", "您有一条新消息");
            // The text matches the batch payload, but it goes out as a plain form field, so no
            // JSON escaping is applied.
            httpParam.param.add("content", name + "（申请人）" + "已经成功复制" + userName + "（同意人）" + "的家谱，家谱已经有变化，前去查看吧！");
            httpParam.param.add("msgType", 503);

            httpParam.httpListener = new HttpListener() {
                @Override
                public void onPostData(String data) {
                }

                @Override
                public void onError(String msg) {
                }
            };
            asyncHttpConnect.execute(httpParam);
        }
        // The activity closes as soon as every request has been started and returns RESULT_OK to
        // its caller.
        setResult(RESULT_OK);
        finish();
    }
}
