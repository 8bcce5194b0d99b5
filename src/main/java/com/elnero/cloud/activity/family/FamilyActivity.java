/*
 * Loads the current user's father-side or mother-side family tree from the server and hands the
 * raw JSON to FamilyLayout for drawing. It also keeps a Gson-parsed TreeBean copy, and every
 * lookup in this class walks that copy breadth-first through each node's partner list and its
 * per-partner child groups. onCreate starts the precept request and the father-tree request. Each
 * successful tree response rebuilds, in this order, the ancestor ids, the current user's labelled
 * relatives, the copy-flagged node and per-node serials, and it may then send change
 * notifications. Taps from FamilyLayout are routed by node status to detail or add screens, and an
 * OK result from those screens reloads the same tree type; canRefresh keeps tree requests to one
 * at a time.
 */
package com.elnero.cloud.activity.family;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.family.bean.KinsfolkBean;
import com.elnero.cloud.activity.family.widget.FamilyLayout;
import com.elnero.cloud.activity.inform.InformCopyFamilyActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bean.TreeBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.FriendOnLineUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.UUIDUtil;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the debug output in the tree listeners, initTree and the notification code.
     */
    private String TAG = FamilyActivity.class.getName();
    private LinearLayout close;
    private FamilyLayout familyLayout;
    /**
     * Content type for the okhttp request body built in the three-argument sendMsg.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set to 1 when the precept request returned a data object and to 0 when its statusCode was
     * not 1. It is forwarded unchanged as the isUpdate extra to FamilyUpdatePreachActivity.
     */
    private int isUpdate = 0;
    /**
     * User ids copied from the "ancestors" array of the last successful tree response. The list is
     * cleared and refilled on every load, and it is read by isAncestor, getUserInfo and the
     * isAncestors extras.
     */
    private List<String> ancestors = new ArrayList<>();
    /**
     * Static, so it is shared by every instance. getMap sets it to the requested tree type (0
     * father side, 1 mother side) as soon as a request starts, and the add, upgrade and
     * relation-building paths return early while it is 1.
     */
    public static int IS_FATHER_FAMILY = 0;
    /**
     * Read once from the launching intent's "authentication" extra, defaulting to false. It
     * decides whether the add action opens the kinsfolk picker or the authentication prompt.
     */
    private boolean authentication;
    /**
     * The current user's relatives, each paired with a relation word, rebuilt by getRelation from
     * the father-side tree. isDirect searches it to find the relation shown on detail screens.
     */
    private List<KinsfolkBean> relationList = new ArrayList<>();
    /**
     * Static refresh request. Nothing in this class sets it to true; onResume clears it and
     * reloads the current tree type when it finds it set.
     */
    public static boolean IS_REFRESH = false;
    /**
     * False while a tree request is in flight. getMap refuses to start another request until
     * getMapHttpListener resets it on success, parse failure or network error.
     */
    private boolean canRefresh = true;
    /**
     * 谱图视图当前操作
     */
    private int currentFunction;
    /**
     * 防止重复点击
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time of the last accepted father or mother switch, from Calendar in epoch milliseconds.
     * Other functions never update it.
     */
    private long lastClickTime = 0;

    /**
     * Root of the tree parsed from the last successful response. Every search and labelling method
     * starts from here and returns early or null while it is null.
     */
    private TreeBean treeBean;
    /**
     * Set by isCopy to the copy-flagged node it reaches last in breadth-first order. isCopy never
     * clears it, so onActivityResult nulls it before a reload to keep a stale node from surviving.
     * It is passed to detail and add screens as the "copy" and "kinsfolk_father" extras.
     */
    private TreeBean copyFlag;
    /**
     * Name returned by an add or detail screen, used in the notification text. It is nulled after
     * every tree load so that a later reload sends nothing.
     */
    private String resultName;
    /**
     * Relation returned with resultName, or "父亲" when the result carried none. It decides whether
     * the next tree load sends notifications.
     */
    private String resultRelation;
    /**
     * Request code for FamilySelectKinsfolk. onActivityResult handles it exactly like the literal
     * 10000 used by the node screens.
     */
    private static final int REQUEST_ADD_KINSFOLK_CODE = 100;
    /**
     * Request code for the precept editor, whose OK result only re-fetches the precept.
     */
    private static final int REQUEST_UPDATE_PRECEPT = 1000;

    /**
     * Handles the precept response. Only a top-level code of 200 has any effect: a result
     * statusCode of 1 puts the data object's JSON text into the layout and sets isUpdate to 1, and
     * any other statusCode clears the content and sets isUpdate to 0.
     */
    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            // An empty body leaves the current content and isUpdate untouched.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                // Any other top-level code falls through without changing anything.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONObject dataObject = json.getJSONObject("data");
                        isUpdate = 1;
                        familyLayout.setPreceptItemContent(dataObject.toString());
                    } else {
                        isUpdate = 0;
                        familyLayout.setPreceptItemContent(null);
                    }
                }
            } catch (JSONException e) {
                // A missing key or malformed body is only printed, so the layout keeps its
                // previous precept.
                e.printStackTrace();
            }
        }

        // Network errors are ignored, so nothing on screen changes for a failed precept request.
        @Override
        public void onError(String msg) {

        }
    };

    /**
     * Handles each tree response and reopens the request gate first, whatever the outcome.
     */
    private HttpListener getMapHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            canRefresh = true;
            if (TextUtils.isEmpty(data)) {
                // An empty body clears the drawn tree but keeps treeBean, ancestors and
                // relationList from the previous load.
                familyLayout.setJson(null);
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // The layout receives the raw string, while treeBean below is a separate
                        // Gson parse of the same string. Spouse flags and serials written by
                        // initTree therefore reach the intents built here, not the layout's copy.
                        familyLayout.setJson(json.getString("data"));
                        treeBean = new Gson().fromJson(json.getString("data"), TreeBean.class);
                        /**
                         * 获取家谱祖先信息
                         */
                        ancestors.clear();
                        // getJSONArray throws when "ancestors" is absent. The catch then skips the
                        // ancestors rebuild and all the derivation below, even though the layout
                        // and treeBean were already replaced.
                        JSONArray ancestorsArray = json.getJSONArray("ancestors");
                        for (int i = 0; i < ancestorsArray.length(); i++) {
                            ancestors.add(ancestorsArray.get(i).toString());
                        }
                        // These three derive relatives, the copy node, and fatherIds with serials
                        // from the new treeBean, so each must run after it is assigned.
                        getRelation();
                        isCopy();
                        initTree();
                        // Notifications are skipped for the relations wife, husband, son and
                        // daughter, and also for "父亲" paired with the user's own real name. They
                        // are skipped as well when no name came back. Example: a result with a
                        // name and no relation defaults to "父亲"; if that name differs from the
                        // real name, sendMsg runs.
                        if (!(TextUtils.equals(resultRelation, "妻子") || TextUtils.equals(resultRelation, "丈夫") || TextUtils.equals(resultRelation, "儿子") || TextUtils.equals(resultRelation, "女儿"))) {
                            if (!(TextUtils.equals(resultRelation, "父亲") && TextUtils.equals(resultName, MemberProfileUtil.getInstance().getRealName())) && !TextUtils.isEmpty(resultName)) {
                                sendMsg();
                            }
                        }
                        // Clearing here means a later reload, such as switching tabs, cannot
                        // notify again for the same change.
                        resultName = null;
                    } else {
                        // A non-1 statusCode clears the drawing but leaves treeBean and the
                        // derived lists from before.
                        familyLayout.setJson(null);
                    }
                }
            } catch (JSONException e) {
                canRefresh = true;
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // The gate must reopen on failure too, or every later getMap call would be dropped.
            canRefresh = true;
            ToastUtil.toastLongMessage("网络连接失败！");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity);
        initView();
        authentication = getIntent().getBooleanExtra("authentication", false);
        // The precept and father-tree requests run asynchronously, and their results arrive
        // through the two listeners above.
        getPresep();
        getMap(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so that one request causes one reload. The reload
        // uses whichever tree type was last requested.
        if (IS_REFRESH) {
            IS_REFRESH = false;
            getMap(IS_FATHER_FAMILY);
            familyLayout.getTree();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_family);
        familyLayout = findViewById(R.id.family_layout);
        close.setOnClickListener(this);

        // Receives tab switches and node taps from FamilyLayout. The node handlers open follow-up
        // screens with request code 10000, whose OK result reloads the tree.
        familyLayout.setLayoutListener(new FamilyLayout.OnFamilyLayoutListener() {
            @Override
            public void onSwitch(int function) {
                switch (function) {
                    case FamilyLayout.FAMILY_LAYOUT_FATHER:
                        // Debounce. Example: a father tap at 0 ms, a second at 800 ms, a third at
                        // 1200 ms; the second is dropped because 800 <= 1000 and the function is
                        // the same, while the third reloads. Switching to mother at 800 ms would
                        // pass, because currentFunction differs.
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        if (currentTime - lastClickTime <= MIN_CLICK_DELAY_TIME && currentFunction == function) {
                            return;
                        }
                        lastClickTime = currentTime;
                        // getMap still drops this call if a tree request is already in flight.
                        getMap(0);
                        break;
                    case FamilyLayout.FAMILY_LAYOUT_MOTHER:
                        long currentTime2 = Calendar.getInstance().getTimeInMillis();
                        if (currentTime2 - lastClickTime <= MIN_CLICK_DELAY_TIME && currentFunction == function) {
                            return;
                        }
                        lastClickTime = currentTime2;
                        getMap(1);
                        break;
                    case FamilyLayout.FAMILY_LAYOUT_REGULATION:
                        // The editor receives the current precept text and isUpdate. Its OK result
                        // is handled under REQUEST_UPDATE_PRECEPT, which re-fetches the precept.
                        Intent intent = new Intent(FamilyActivity.this, FamilyUpdatePreachActivity.class);
                        intent.putExtra("isUpdate", isUpdate);
                        intent.putExtra("content", familyLayout.getPreceptItemContent());
                        startActivityForResult(intent, REQUEST_UPDATE_PRECEPT);
                        break;
                    /**
                     *
                     * 选择与你最亲近的亲戚
                     */
                    case FamilyLayout.FAMILY_LAYOUT_ADD:
                        // Adding kinsfolk works only on the father-side tree.
                        if (IS_FATHER_FAMILY == 1) {
                            return;
                        }
                        if (!authentication) {
                            // Unauthenticated users get a dialog instead, and only a confirm press
                            // opens AuthenticationActivity.
                            ErrorDialog.getInstance().showError(FamilyActivity.this, getResources().getString(R.string.friend_relation_dialog), "去认证", new ErrorDialog.ErrorDialogConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {
                                    if (confirm) {
                                        Intent intent = new Intent(FamilyActivity.this, AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                            return;
                        }
                        List<KinsfolkBean> infoList = getUserInfo();
                        // getUserInfo never returns null and falls back to the user alone when
                        // there is no tree, so this toast shows only when a loaded tree yields no
                        // eligible member.
                        if (infoList == null || infoList.size() == 0) {
                            ToastUtil.toastShortMessage("数据错误！");
                            return;
                        }
                        Intent kinsfolk = new Intent(FamilyActivity.this, FamilySelectKinsfolk.class);
                        // The cast is needed because List is not Serializable as a type;
                        // getUserInfo builds an ArrayList, which is.
                        kinsfolk.putExtra("list", (Serializable) infoList);
                        startActivityForResult(kinsfolk, REQUEST_ADD_KINSFOLK_CODE);
                        break;
                }
                // Early returns above skip this, so a debounced switch or a refused add leaves the
                // previous function recorded.
                currentFunction = function;
            }

            // Node tap without a serial. The status picks the screen: 0 opens the member detail, 1
            // the upgrade form and 2 the add-to-deceased form, and all three use request code
            // 10000.
            @Override
            public void onTreeListener(String userId, String userName, int status) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // Used only for the spouse and serial extras. For an unknown id it is null and
                // those extras are omitted.
                TreeBean treeBean = getTreeBean(userId);
                Log.e("ancestors", ancestors.toString());
                final boolean isAncestors = ancestors.contains(userId);
                switch (status) {
                    // 用户账号
                    case 0:
                        // Relation lookup: when the tapped node has a labelled entry, that entry
                        // is used, except for the user's own node, which takes the father's entry.
                        // Otherwise the father's entry is used. When the tree is rooted at the
                        // user, getFather returns null, isDirect(null) returns null and the extras
                        // become "" and 1.
                        final String father = getFather(userId);
                        KinsfolkBean bean = isDirect(userId);
                        if (bean != null && !TextUtils.isEmpty(bean.getUserName())) {
                            if (TextUtils.equals(userId, "" + MemberProfileUtil.getInstance().getUsid())) {
                                bean = isDirect(father);
                            }
                        } else {
                            bean = isDirect(father);
                        }
                        Intent intent = new Intent(FamilyActivity.this, FamilyPersonInfoActivity.class);
                        intent.putExtra("nodeId", userId);
                        intent.putExtra("copy", copyFlag);
                        intent.putExtra("father", father);
                        intent.putExtra("isAncestors", isAncestors);
                        intent.putExtra("relation", bean == null ? "" : bean.getUserName());
                        intent.putExtra("status", bean == null ? 1 : bean.getStatus());
                        // The id of the tree member the node is partnered to, or the node itself
                        // if it is the root. A child node that is neither yields null.
                        intent.putExtra("directid", getParallelDirectId(userId));
                        if (treeBean != null) {
                            intent.putExtra("spouse", treeBean.isSpouse());
                            intent.putExtra("serial", treeBean.getSerial());
                        }
                        startActivityForResult(intent, 10000);
                        break;
                    // 在世玩家默认用户
                    case 1:
                        /**
                         * 将指定的用户升级成用户账号
                         */
                        if (!isAncestor(userId)) {
                            return;
                        }
                        if (IS_FATHER_FAMILY == 1) {
                            return;
                        }
                        Intent intentInterim = new Intent(FamilyActivity.this, FamilyAddKinsfolkActivity.class);
                        intentInterim.putExtra("kinsfolk_user", userId);
                        intentInterim.putExtra("kinsfolk_type", FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_UPDATE);
                        // Falls back to 1 when no status-1 node with this id is found.
                        intentInterim.putExtra("kinsfolk_sex", getTemporaryGender(userId));
                        if (treeBean != null) {
                            intentInterim.putExtra("kinsfolk_spouse", treeBean.isSpouse());
                            intentInterim.putExtra("kinsfolk_serial", treeBean.getSerial());
                        }
                        startActivityForResult(intentInterim, 10000);
                        break;
                    // 已故用户
                    case 2:
                        Log.e(TAG, "status=" + status + "---userId==" + userId);
                        /**
                         * 往已故用户中添加成员信息
                         */
                        KinsfolkBean kinsfolkBean = isDirect(userId);
                        Intent departedIntent = new Intent(FamilyActivity.this, FamilyAddKinsfolkActivity.class);
                        departedIntent.putExtra("kinsfolk_father", copyFlag);
                        departedIntent.putExtra("kinsfolk_user", userId);
                        departedIntent.putExtra("kinsfolk_type", FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_SHOW);
                        departedIntent.putExtra("isAncestors", isAncestors);
                        departedIntent.putExtra("kinsfolk_relation", kinsfolkBean == null ? "" : kinsfolkBean.getUserName());
                        departedIntent.putExtra("status", kinsfolkBean == null ? 1 : kinsfolkBean.getStatus());
                        departedIntent.putExtra("father", getFather(userId));
                        departedIntent.putExtra("directid", getParallelDirectId(userId));
                        if (treeBean != null) {
                            departedIntent.putExtra("kinsfolk_spouse", treeBean.isSpouse());
                            departedIntent.putExtra("kinsfolk_serial", treeBean.getSerial());
                        }
                        startActivityForResult(departedIntent, 10000);
                        break;

                }
            }

            // Node tap that carries its serial as a string. It parses that serial with
            // Integer.parseInt whenever the node exists in treeBean, and forwards the tapped
            // status itself instead of the relationList status.
            @Override
            public void onTreeListener(String userId, String userName, int status, String serial) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                Log.e(TAG, "onTreeListener--serial==" + serial + "--userId=" + userId + "--userName=" + userName + "--status==" + status);
                TreeBean treeBean = getTreeBean(userId);
                boolean isAncestors = ancestors.contains(userId);
                switch (status) {
                    // 用户账号
                    case 0:
                        Intent intent = new Intent(FamilyActivity.this, FamilyPersonInfoActivity.class);
                        intent.putExtra("nodeId", userId);
                        intent.putExtra("copy", copyFlag);
                        String father = getFather(userId);
                        // Unlike the other handler, there is no fallback to the father's entry, so
                        // an unlabelled node gets relation "".
                        KinsfolkBean bean = isDirect(userId);
                        intent.putExtra("father", father);
                        intent.putExtra("isAncestors", isAncestors);
                        intent.putExtra("relation", bean == null ? "" : bean.getUserName());
                        intent.putExtra("status", status);
                        intent.putExtra("directid", getParallelDirectId(userId));
                        if (treeBean != null) {
                            intent.putExtra("spouse", treeBean.isSpouse());
                            // Integer.parseInt throws NumberFormatException for a null or
                            // non-numeric serial.
                            intent.putExtra("serial", Integer.parseInt(serial));
                        }
                        startActivityForResult(intent, 10000);
                        break;
                    // 在世玩家默认用户
                    case 1:
                        /**
                         * 将指定的用户升级成用户账号
                         */
                        if (IS_FATHER_FAMILY == 1) {
                            return;
                        }
                        Intent intentInterim = new Intent(FamilyActivity.this, FamilyAddKinsfolkActivity.class);
                        intentInterim.putExtra("kinsfolk_user", userId);
                        intentInterim.putExtra("kinsfolk_type", FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_UPDATE);
                        intentInterim.putExtra("kinsfolk_sex", getTemporaryGender(userId));
                        if (treeBean != null) {
                            intentInterim.putExtra("kinsfolk_spouse", treeBean.isSpouse());
                            intentInterim.putExtra("kinsfolk_serial", Integer.parseInt(serial));
                        }
                        startActivityForResult(intentInterim, 10000);
                        break;
                    // 已故用户
                    case 2:
                        Log.e(TAG, "status=" + status + "---userId==" + userId);
                        /**
                         * 往已故用户中添加成员信息
                         */
                        KinsfolkBean kinsfolkBean = isDirect(userId);
                        Intent departedIntent = new Intent(FamilyActivity.this, FamilyAddKinsfolkActivity.class);
                        departedIntent.putExtra("kinsfolk_father", copyFlag);
                        departedIntent.putExtra("kinsfolk_user", userId);
                        departedIntent.putExtra("kinsfolk_type", FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_SHOW);
                        departedIntent.putExtra("kinsfolk_relation", kinsfolkBean == null ? "" : kinsfolkBean.getUserName());
                        departedIntent.putExtra("status", status);
                        departedIntent.putExtra("father", getFather(userId));
                        departedIntent.putExtra("isAncestors", isAncestors);
                        departedIntent.putExtra("directid", getParallelDirectId(userId));
                        if (treeBean != null) {
                            departedIntent.putExtra("kinsfolk_spouse", treeBean.isSpouse());
                            departedIntent.putExtra("kinsfolk_serial", Integer.parseInt(serial));
                        }
                        startActivityForResult(departedIntent, 10000);

                        break;

                }


            }

        });
    }


    @Override
    public void onClick(View v) {
        // The close view is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.close_family:
                finish();
                break;
        }
    }

    /**
     * 用户id是否在祖先id中
     */
    private boolean isAncestor(String usid) {
        for (int i = 0; i < ancestors.size(); i++) {
            if (TextUtils.equals(usid, ancestors.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first relationList entry with this id, or null for an empty id or no match. The
     * entry's userName holds the relation word, not a person's name.
     */
    private KinsfolkBean isDirect(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (relationList != null) {
            for (int i = 0; i < relationList.size(); i++) {
                if (TextUtils.equals(userId, relationList.get(i).getUserId())) {
                    return relationList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取status为1的指定用户的性别，找不到时返回1
     */
    public int getTemporaryGender(String usid) {
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartners() != null) {
                for (int i = 0; i < tempNode.getPartners().size(); i++) {
                    TreeBean wife = tempNode.getPartners().get(i);
                    if (wife.getStatus() == 1) {
                        if (TextUtils.equals(wife.getUserId(), usid)) {
                            return wife.getSex();
                        }
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (bean.getStatus() == 1) {
                            if (TextUtils.equals(bean.getUserId(), usid)) {
                                return bean.getSex();
                            }
                        }
                        tmpQueue.add(queueItemList.get(k));
                    }
                }
            }
        }
        return 1;
    }


    /**
     * 获取父本家谱宣言信息
     */
    private void getPresep() {
        String url = "http://203.0.113.10:9501/api/user/father/intro?";
        url = url + "token=" + MemberProfileUtil.getInstance().getToken() + "&";
        url = url + "count=1&";
        url = url + "type=1";
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        getAsyncTask.execute(url);
    }

    /**
     * @param type 0 是父本家谱 1 是母本家谱
     */
    private void getMap(int type) {
        // A call made while another tree request is pending is dropped whole, type included.
        // Example: tapping mother during a pending father load changes nothing, and
        // IS_FATHER_FAMILY stays 0.
        if (!canRefresh) {
            return;
        }
        canRefresh = false;
        // Set when the request starts, not when it succeeds, so a failed load still leaves the new
        // type recorded.
        IS_FATHER_FAMILY = type;
        String url;
        if (type == 0) {
            //父本
            url = "http://203.0.113.10:9501/api/user/father/tree?";
            url = url + "token=" + MemberProfileUtil.getInstance().getToken();
        } else {
            //母本
            url = "http://203.0.113.10:9501/api/user/mother/tree?";
            url = url + "token=" + MemberProfileUtil.getInstance().getToken();
        }
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getMapHttpListener;
        getAsyncTask.execute(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_KINSFOLK_CODE:
                case 10000:
                    // A result without data keeps the previous name and relation, and after a load
                    // the name is already null. A relation that is absent or empty becomes "父亲".
                    if (data != null) {
                        resultName = data.getStringExtra("name");
                        resultRelation = data.getStringExtra("relation");
                        if (TextUtils.isEmpty(resultRelation))
                            resultRelation = "父亲";
                    }
                    // Needed because isCopy only ever assigns copyFlag, so a copy node that
                    // disappeared would otherwise persist.
                    if (copyFlag != null) copyFlag = null;
                    /**
                     * 刷新家谱信息
                     */
                    getMap(FamilyActivity.IS_FATHER_FAMILY);
                    familyLayout.getTree();
                    return;
                case REQUEST_UPDATE_PRECEPT:
                    getPresep();
                    return;
            }


        }
    }

    /**
     * Shows a dialog with a person spinner filled from list and a relation spinner filled from the
     * family_relation_boy string array.
     */
    private void addDialog(Context context, List<KinsfolkBean> list) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before setContentView, because an AlertDialog sets up its own
        // content when first shown and would replace a layout set earlier.
        alertDialog.show();
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setContentView(R.layout.family_dialog);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.family_dialog_cancel);
        TextView confirm = alertDialog.findViewById(R.id.family_dialog_confirm);
        Spinner personS = alertDialog.findViewById(R.id.family_dialog_person);
        Spinner relationS = alertDialog.findViewById(R.id.family_dialog_relation);
        String userName = null;
        int selectedIndex = 0;
        if (list != null) {

            String[] personStr = new String[list.size()];
            String str;
            for (int index = 0; index < list.size(); index++) {
                // Names longer than three characters are cut for the spinner. Example: "ABCDE"
                // becomes "ABC...", while "ABC" and null stay as they are.
                if (!TextUtils.isEmpty(list.get(index).getUserName()) && list.get(index).getUserName().length() > 3) {
                    str = list.get(index).getUserName().substring(0, 3) + "...";
                    personStr[index] = str;
                } else {
                    personStr[index] = list.get(index).getUserName();
                }
            }
            ArrayAdapter personAdapter = new ArrayAdapter<>(FamilyActivity.this, android.R.layout.simple_spinner_item, personStr);
            personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            personS.setAdapter(personAdapter);

            if (selectedIndex != 0) {
                for (int index = 0; index < list.size(); index++) {
                    if (TextUtils.equals(userName, list.get(index).getUserName())) {
                        personS.setSelection(index);
                    }
                }
            }

            personS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        // The relation choices do not depend on list.
        String[] relationStr = getResources().getStringArray(R.array.family_relation_boy);
        ArrayAdapter personAdapter = new ArrayAdapter<>(FamilyActivity.this, android.R.layout.simple_spinner_item, relationStr);
        personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationS.setAdapter(personAdapter);
        relationS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

    }

    /**
     * Builds the picker's candidates: ancestors whose status is not 1, found breadth-first from
     * the root. With no tree, the result is just the user, named by real name or else nickname,
     * with status 0.
     */
    private List<KinsfolkBean> getUserInfo() {
        List<KinsfolkBean> nameList = new ArrayList<>();
        if (treeBean == null) {
            KinsfolkBean bean = new KinsfolkBean(String.valueOf(MemberProfileUtil.getInstance().getUsid()), MemberProfileUtil.getInstance().getRealName() == null ? MemberProfileUtil.getInstance().getNick() : MemberProfileUtil.getInstance().getRealName(), MemberProfileUtil.getInstance().getSex(), 0);
            nameList.add(bean);
            return nameList;
        }
        // The root is checked separately because the loop below only tests children.
        if (isAncestor(treeBean.getUserId()) && treeBean.getStatus() != 1) {
            nameList.add(new KinsfolkBean(treeBean.getUserId(), treeBean.getUserName(), treeBean.getSex(), treeBean.getStatus()));
        }
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        boolean isReturn = false;
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            // Nodes with no non-empty child group are skipped, but they stay dequeued.
            if (isChidrenNull(tempNode.getPartnerPublicChildren())) {
                continue;
            }
            for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                List<TreeBean> list = tempNode.getPartnerPublicChildren().get(j);
                for (int k = 0; k < list.size(); k++) {
                    tmpQueue.add(list.get(k));
                    if (isAncestor(list.get(k).getUserId()) && list.get(k).getStatus() != 1) {
                        nameList.add(new KinsfolkBean(list.get(k).getUserId(), list.get(k).getUserName(), list.get(k).getSex(), list.get(k).getStatus()));
                    }
                    // The scan stops after the node whose children include the user, once all of
                    // that node's children have been processed. Example: root R with child A, and
                    // A with children U (the user) and S; the scan returns after A, having tested
                    // R, A, U and S, so nodes queued after A are never tested.
                    if (list.get(k).getUserId().equals(String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
                        isReturn = true;
                    }
                }
            }
            if (isReturn) {
                return nameList;
            }

        }


        return nameList;
    }

    /**
     * Labels the user's relatives on the father-side tree. When the root is the user, only the
     * user's partners and children are added. Otherwise the user's parent node is added as "父亲",
     * then getMother and saveRelation add more. On the mother tree or with no tree it returns
     * without clearing, so the old entries stay.
     */
    private void getRelation() {
        if (treeBean == null || IS_FATHER_FAMILY == 1) return;
        if (relationList != null && relationList.size() != 0) {
            relationList.clear();
        }
        if (TextUtils.equals(treeBean.getUserId(), String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
            saveRelation(treeBean);
            return;
        }
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        // The user's node is not queued, so the search never descends into the
                        // user's own descendants. It does keep going through the rest of the tree.
                        if (TextUtils.equals(bean.getUserId(), String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
                            relationList.add(new KinsfolkBean(tempNode.getUserId(), "父亲", tempNode.getSex(), tempNode.getStatus()));
                            getMother(tempNode);
                            saveRelation(bean);
                        } else {
                            tmpQueue.add(queueItemList.get(k));
                        }
                    }
                }
            }
        }
    }

    /**
     * Records copy-flagged children breadth-first and does not descend into them. The root is
     * never tested, and when several nodes are flagged the last one reached wins.
     */
    private void isCopy() {
        if (treeBean == null || IS_FATHER_FAMILY == 1) return;
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (bean.isCopyFlag()) {
                            copyFlag = bean;
                        } else {
                            tmpQueue.add(bean);
                        }
                    }
                }
            }
        }
    }


    /**
     * Numbers tree members with serials: the root gets 1, and each dequeued node can raise the
     * counter once, on its first child whose fatherId differs from old. old holds the previous
     * parent's own fatherId. Example: root R has children A and B, A has child C and B has child
     * D; this gives R 1, A and B 2, C 3 and D 4.
     */
    private void initTree() {
        if (treeBean == null) return;
        // The serial loop compares fatherIds, so they must be filled in first.
        initFather();
        int num = 1;
        String old = "";
        boolean isAdd = true;
        treeBean.setSerial(num);

        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        TreeBean lastNode = treeBean;
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartners() != null) {
                if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                    for (int i = 0; i < tempNode.getPartners().size(); i++) {
                        // Partners are flagged as spouses so that getTreeBean on a partner yields
                        // a node whose isSpouse feeds the intent extras.
                        tempNode.getPartners().get(i).setSpouse(true);
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        Log.e(TAG, "getFatherId==" + bean.getFatherId() + "--old==" + old);
                        if (isAdd && !TextUtils.equals(bean.getFatherId(), old)) {
                            if (num > 2 && !TextUtils.equals(tempNode.getFatherId(), lastNode.getFatherId())) {
                                num = num + 1;
                                isAdd = false;
                            } else {
                                num = num + 1;
                                isAdd = false;
                            }
                        }
                        bean.setSerial(num);
                        tmpQueue.add(bean);
                    }
                }
                // A node whose child list is present but empty still updates old and lastNode,
                // though it raises nothing.
                old = tempNode.getFatherId();
                lastNode = tempNode;
            }
            // Reset per dequeued node, which caps the increase at one per node.
            isAdd = true;
        }
    }

    /**
     * 给下一代的fatherId赋值为当前节点的id
     */
    private void initFather() {
        if (treeBean == null) return;
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            String id = tempNode.getUserId();
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        bean.setFatherId(tempNode.getUserId());
                        tmpQueue.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Collects the ids of status-0 members, meaning the root and all breadth-first descendants but
     * not partners, and passes them to notification.
     */
    private void sendMsg() {
        if (treeBean == null) return;
        List<String> idList = new ArrayList<>();
        if (treeBean.getStatus() == 0) {
            idList.add(treeBean.getUserId());
        }
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (bean.getStatus() == 0) {
                            idList.add(bean.getUserId());
                        }
                        tmpQueue.add(bean);
                    }
                }
            }
        }
        notification(idList);


    }

    /**
     * 获取当前父级id
     */
    private String getFather(String userId) {

        if (treeBean == null || TextUtils.isEmpty(userId)) return null;
        if (TextUtils.equals(treeBean.getUserId(), userId)) return null;
        /**
         * 判断账户是否是主账号
         */
        if (TextUtils.equals(treeBean.getUserId(), "" + MemberProfileUtil.getInstance().getUsid()))
            return null;

        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (TextUtils.equals(bean.getUserId(), userId)) {
                            return tempNode.getUserId();
                        } else {
                            tmpQueue.add(queueItemList.get(k));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取配偶所属直系成员的id，根节点返回自身id
     */
    private String getParallelDirectId(String userId) {
        if (treeBean == null || TextUtils.isEmpty(userId)) return null;
        if (TextUtils.equals(treeBean.getUserId(), userId)) return userId;

        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                for (int i = 0; i < tempNode.getPartners().size(); i++) {
                    if (TextUtils.equals(tempNode.getPartners().get(i).getUserId(), userId)) {
                        return tempNode.getUserId();
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        tmpQueue.add(bean);
                    }
                }
            }
        }
        return null;
    }


    /**
     * 根据userId获取treeBean
     */
    public TreeBean getTreeBean(String id) {
        if (TextUtils.isEmpty(id) || treeBean == null) {
            return null;
        }
        if (TextUtils.equals(id, treeBean.getUserId())) {
            return treeBean;
        }
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                for (int i = 0; i < tempNode.getPartners().size(); i++) {
                    if (TextUtils.equals(tempNode.getPartners().get(i).getUserId(), id)) {
                        return tempNode.getPartners().get(i);
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (TextUtils.equals(bean.getUserId(), id)) {
                            return bean;
                        }
                        tmpQueue.add(bean);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the copy flag of the node with this id. The single | evaluates both tests, which is
     * harmless since TextUtils.isEmpty accepts null. It returns false for the root, for a tree
     * rooted at the user, for a status-1 root, and for unknown ids.
     */
    private boolean getCopyFlag(String userId) {
        if (treeBean == null | TextUtils.isEmpty(userId)) return false;
        if (TextUtils.equals(treeBean.getUserId(), userId)) return false;
        /**
         * 判断账户是否是主账号
         */
        if (TextUtils.equals(treeBean.getUserId(), "" + MemberProfileUtil.getInstance().getUsid()))
            return false;
        if (treeBean.getStatus() == 1) {
            return false;
        }
        Queue<TreeBean> tmpQueue = new ArrayDeque<>();
        tmpQueue.add(treeBean);
        while (tmpQueue.size() != 0) {
            TreeBean tempNode = tmpQueue.poll();
            //配偶节点
            if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                for (TreeBean bean : tempNode.getPartners()) {
                    if (TextUtils.equals(bean.getUserId(), userId)) {
                        return bean.isCopyFlag();
                    }
                }
            }
            if (tempNode.getPartnerPublicChildren() != null) {
                for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                    List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                    for (int k = 0; k < queueItemList.size(); k++) {
                        TreeBean bean = queueItemList.get(k);
                        if (TextUtils.equals(bean.getUserId(), userId)) {
                            return bean.isCopyFlag();
                        } else {
                            tmpQueue.add(queueItemList.get(k));
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * 判断列表中是否有该id且status不为1的成员
     * */
    private boolean isWife(List<TreeBean> list, String id) {
        // A null or empty list can contain no match.
        if (list == null || list.size() == 0) return false;

        for (TreeBean treeBean : list) {
            if (treeBean.getStatus() != 1) {
                if (TextUtils.equals(id, treeBean.getUserId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for a null list, for an empty list (count 0 equals size 0), or when every group is null
     * or empty. Example: [[], [X]] returns false.
     */
    private boolean isChidrenNull(List<List<TreeBean>> list) {
        if (list == null) {
            return true;
        }
        int count = 0;
        for (List<TreeBean> beanList : list) {
            if (beanList == null || beanList.size() == 0) {
                count++;
            }
        }
        return count == list.size();
    }

    /**
     * Labels the user's siblings under this node by comparing birthdays with
     * DateUtil.getDifference. It skips the user, any node whose status is not 0, and any node with
     * no birthday; a true result gives 弟弟 or 妹妹 and false gives 哥哥 or 姐姐, by isBoy.
     */
    private void getChidren(TreeBean bean) {
        if (bean == null || isChidrenNull(bean.getPartnerPublicChildren())) {
            return;
        }
        String me = String.valueOf(MemberProfileUtil.getInstance().getUsid());
        for (List<TreeBean> beanList : bean.getPartnerPublicChildren()) {
            for (TreeBean treeBean : beanList) {
                if (TextUtils.equals(me, treeBean.getUserId()) || treeBean.getStatus() != 0 || TextUtils.isEmpty(treeBean.getBirthday())) {
                    continue;
                }
                // The birthday string must parse as a long, or Long.parseLong throws
                // NumberFormatException.
                boolean older = DateUtil.getDifference(Long.parseLong(treeBean.getBirthday()), MemberProfileUtil.getInstance().getBirthday());
                String str;
                if (older) {
                    if (treeBean.isBoy()) {
                        str = "弟弟";
                    } else {
                        str = "妹妹";
                    }
                } else {
                    if (treeBean.isBoy()) {
                        str = "哥哥";
                    } else {
                        str = "姐姐";
                    }
                }
                relationList.add(new KinsfolkBean(treeBean.getUserId(), str, treeBean.getSex(), treeBean.getStatus()));
            }
        }
    }

    private void getMother(TreeBean bean) {
        if (bean.getPartners() != null && bean.getPartnerPublicChildren() != null) {
            // Finds which child group holds the user, defaulting to 0. The break only leaves the
            // inner loop, so if the user appears in several groups, the last one wins.
            int index = 0;
            for (int i = 0; i < bean.getPartnerPublicChildren().size(); i++) {
                List<TreeBean> list = bean.getPartnerPublicChildren().get(i);
                for (int j = 0; j < list.size(); j++) {
                    TreeBean treeBean = list.get(j);
                    if (TextUtils.equals(treeBean.getUserId(), String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
                        index = i;
                        break;
                    }
                }
            }
            // The group index is used as a partner index, and a missing partner at that index adds
            // nothing. Only a partner whose sex is 1 is added, and it is labelled "父亲".
            if (index < bean.getPartners().size()) {
                TreeBean partner = bean.getPartners().get(index);
                if (partner.getSex() == 1) {
                    relationList.add(new KinsfolkBean(partner.getUserId(), "父亲", partner.getSex(), partner.getStatus()));
                }
            }
        }

    }

    /**
     * Adds the node's partners as 丈夫 or 妻子 and all its children as 儿子 or 女儿, choosing by isBoy.
     * The labels describe each entry relative to the given node.
     */
    private void saveRelation(TreeBean bean) {
        if (bean.getPartners() != null) {
            for (int i = 0; i < bean.getPartners().size(); i++) {
                relationList.add(new KinsfolkBean(bean.getPartners().get(i).getUserId(), bean.getPartners().get(i).isBoy() ? "丈夫" : "妻子", bean.getPartners().get(i).getSex(), bean.getPartners().get(i).getStatus()));
            }
        }
        if (!isChidrenNull(bean.getPartnerPublicChildren())) {
            for (int i = 0; i < bean.getPartnerPublicChildren().size(); i++) {
                List<TreeBean> beanList = bean.getPartnerPublicChildren().get(i);
                for (int j = 0; j < beanList.size(); j++) {
                    relationList.add(new KinsfolkBean(beanList.get(j).getUserId(), beanList.get(j).isBoy() ? "儿子" : "女儿", beanList.get(j).getSex(), beanList.get(j).getStatus()));
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (familyLayout != null) {
            // Lets the layout release whatever it holds once the activity ends.
            familyLayout.destroy();
        }
    }

    /**
     * Sends one batch message through the backend. The user's own id is added, duplicates are
     * dropped through a map, and that resets the id order to the map's iteration order. The ids
     * are joined with commas into a single To_Account string, and resultName and resultRelation
     * are inserted into the JSON text as they are.
     */
    private void notificationDisposable(List<String> id) {
        if (id == null || id.size() == 0) return;
        if (!id.contains("" + MemberProfileUtil.getInstance().getUsid())) {
            id.add("" + MemberProfileUtil.getInstance().getUsid());
        }
        Log.e(TAG, "所有ids==" + id.toString());
        Map<String, String> map = new HashMap<>();
        for (String str : id) {
            // Example: ["7","9","7"] with own id "9" leaves "7" and "9", each once.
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
        String msgContent = name + "（操作人）" + "已经成功断开" + resultName + "和他的" + resultRelation + "关系，家谱已经发生了变化，前去查看吧。";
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
                "        \t\"Ext\": \""+msgContent+"\"\n" +
                "   \t }\n" +
                "        }\n" +
                "    ],\n" +
                "    \"OfflinePushInfo\": {\n" +
                "        \"PushFlag\": 0,\n" +
                "        \"Desc\": \"您有一条新消息\",\n" +
                "        \"Ext\": \""+msgContent+"\",\n" +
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
        httpParam.param.add("data", requestJson);
        // Responses and errors are both ignored, so a send that fails stays silent.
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
     * Joins with commas and no trailing comma. Example: ["a","b","c"] gives "a,b,c", and null or
     * empty gives "".
     */
    private String listToString(List<String> lists) {
        String stringTem = "";
        if (lists == null || lists.size() == 0) {
            return stringTem;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (i == lists.size() - 1) {
                stringTem += lists.get(i);
            } else {
                stringTem += lists.get(i) + ",";
            }
        }

        return stringTem;
    }

    // bean转JSON
    public static String beanToJson(Object bean) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bean);
        System.out.println(jsonStr);
        return jsonStr;
    }

    /**
     * Sends one request per distinct id, always including the user's own, with msgType 504 and a
     * text built from resultName and resultRelation. Those fields are read while the parameters
     * are built, before getMapHttpListener nulls resultName.
     */
    private void notification(List<String> id) {
        if (id == null || id.size() == 0) return;
        if (!id.contains("" + MemberProfileUtil.getInstance().getUsid())) {
            id.add("" + MemberProfileUtil.getInstance().getUsid());
        }
        // Example: ids ["3","5","3"] with own id "8" become "3", "5" and "8", so three requests go
        // out.
        Map<String, String> map = new HashMap<>();
        for (String str : id) {
            if (!map.containsKey(str)) {
                map.put(str, str);
            }
        }
        id.clear();
        id.addAll(map.values());
        for (String str : id) {
            AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
            HttpParam httpParam = new HttpParam();
            String name = MemberProfileUtil.getInstance().getRealName();
            if (TextUtils.isEmpty(name)) {
                name = MemberProfileUtil.getInstance().getNick();
            }
            httpParam.url = "http://203.0.113.10:9501/api/im/sendMsg";
            httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
            httpParam.param.add("userId", str);
            httpParam.param.add("title", "您有一条新消息");
            httpParam.param.add("content", name + "(操作人)" + "已经成功断开" + resultName + "和他(她)" + resultRelation + "的关系，家谱已经发生了变化，前去查看吧。");
            // Responses are ignored, so a failed delivery for one id does not stop the others.
            httpParam.param.add("msgType", 504);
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
    }

    /**
     * Builds the batch-message JSON with JSONObject, using a fresh random UUID as MsgRandom, and
     * posts it with okhttp. The call blocks until the server answers, which is why it runs on its
     * own thread. Returns at once for a null or empty id list.
     */
    private void sendMsg(final String iname, final String relation, final List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = MemberProfileUtil.getInstance().getRealName();
                if (TextUtils.isEmpty(name)) {
                    name = MemberProfileUtil.getInstance().getNick();
                }
                JSONObject jsonObject = new JSONObject();
                JSONArray To_Account = new JSONArray();
                JSONArray MsgBody = new JSONArray();
                JSONObject MsgContent = new JSONObject();
                JSONObject msg = new JSONObject();
                try {
                    jsonObject.put("SyncOtherMachine", 1);
                    for (String id : list) {
                        To_Account.put(id);
                    }
                    jsonObject.put("To_Account", To_Account);
                    jsonObject.put("MsgRandom", UUID.randomUUID().toString());
                    MsgContent.put("MsgType", "TIMCustomElem");
                    msg.put("Data", 504);
                    msg.put("Desc", "家谱变更通知");
                    msg.put("Ext", name + "（操作人）已经成功断开" + iname + "和他(她)" + relation + "的关系，家谱已经发生了变化，前去查看吧。");
                    MsgContent.put("MsgContent", msg);
                    MsgBody.put(MsgContent);
                    jsonObject.put("MsgBody", MsgBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "run: " + UUID.randomUUID().toString());
                String url = "https://console.tim.qq.com/v4/openim/batchsendmsg?sdkappid="
                        + "YOUR_SDK_APP_ID" + "&identifier=" + "admin"
                        + "&usersig=" + FriendOnLineUtil.getInstance().getSin() + "&random=" + UUIDUtil.getInstance().getUUIDReplace() + "&contenttype=json";

                RequestBody requestBody = RequestBody.create(JSON, String.valueOf(jsonObject));
                OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();


                try {

                    Response response = client.newCall(request).execute();
                    // The response body is only logged, under InformCopyFamilyActivity's simple
                    // name as the tag, whether or not the code is 200.
                    if (response.code() == 200) {
                        Log.e(InformCopyFamilyActivity.class.getSimpleName(), "sendMsg: " + response.body().string());
                    } else {
                        Log.e(InformCopyFamilyActivity.class.getSimpleName(), "sendMsg: 发送失败" + response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
