/*
 * A custom LinearLayout with three collapsible sections (precept, genealogy and pedigree) that
 * behave as an accordion: opening one closes the other two, and tapping an open header closes it.
 * The genealogy section draws a family tree in a CustomWebView. The tree comes from JSON pushed in
 * through setJson, or from a one-node tree built from the signed-in member when no JSON is set.
 * The pedigree section fetches its tree over HTTP once, keeps it in pedigreeJson and reuses it on
 * later opens. Taps on headers, tabs and tree nodes go out to an optional OnFamilyLayoutListener,
 * and destroy should be called to release both web views.
 */
package com.elnero.cloud.activity.family.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.FamilyPedigreeActivity;
import com.elnero.cloud.activity.family.FamilyPreachActivity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.CustomWebView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own View click handler and also the node-click handler for the genealogy web
 * view; the pedigree web view gets a separate listener.
 */
public class FamilyLayout extends LinearLayout implements View.OnClickListener, CustomWebView.onCustomWebViewOnClickListener {

    private RelativeLayout precept;
    private TextView preceptRecord;
    private ImageView preceptIcon;
    private TextView preceptText;
    private LinearLayout preceptItem;
    private TextView preceptItemContent;
    private TextView preceptItemPerson;
    private TextView preceptItemTime;
    private RelativeLayout precepItemBackground;
    private LinearLayout genealogy;
    private ImageView genealogyIcon;
    private TextView genealogyText;
    private LinearLayout genealogyItem;
    private RelativeLayout genealogyItemFather;
    private RelativeLayout genealogyItemMother;
    private TextView genealogyItemFatherText;
    private TextView genealogyItemMotherText;
    private View genealogyItemFatherLine;
    private View genealogyItemMotherLine;
    private ImageView genealogyItemAdd;
    private LinearLayout explaBackground;
    private TextView explaText;
    private LinearLayout pedigreeBackground;
    private ImageView pedigreeIcon;
    private LinearLayout pedigreeItem;
    private CustomWebView pedigreeWeb;

    /**
     * This may be null, so every place that forwards an event checks it first.
     */
    private OnFamilyLayoutListener layoutListener;
    /**
     * Set only after setPreceptItemContent parses a record; until then getPreceptItemContent
     * returns null.
     */
    private String preceptContent;
    /**
     * Raw tree JSON for the genealogy section; null or empty makes initJson draw the one-node
     * placeholder tree.
     */
    private String familyTree;
    private CustomWebView webView;
    /**
     * Debounce window in milliseconds for the pedigree header.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    /**
     * Cached pedigree tree text; it stays null until getTree succeeds, and it decides both whether
     * tapping the header fetches again and whether the pedigree screen can open.
     */
    private String pedigreeJson;
    /**
     * 0 while the father tab is selected and 1 for the mother tab; it is passed as the "type"
     * extra to FamilyPreachActivity.
     */
    private int isFather=0;
    /**
     * Cleared when getTree starts and set back to true as soon as either network callback runs.
     */
    private boolean canRefresh = true;

    /**
     * Codes passed to OnFamilyLayoutListener.onSwitch to say which control was tapped.
     */
    public static final int FAMILY_LAYOUT_FATHER = 101;
    public static final int FAMILY_LAYOUT_MOTHER = 102;
    public static final int FAMILY_LAYOUT_REGULATION = 103;
    public static final int FAMILY_LAYOUT_ADD = 104;
    public static final int FAMILY_LAYOUT_CLOSE = 105;

    public FamilyLayout(Context context) {
        super(context);
        initView();
    }

    public FamilyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FamilyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors run this. Views must be looked up before the listeners below are
     * attached, and every lookup expects the matching id in R.layout.family_layout.
     */
    private void initView() {
        inflate(getContext(), R.layout.family_layout, this);
        precept = (RelativeLayout) findViewById(R.id.family_layout_precept);
        preceptRecord = (TextView) findViewById(R.id.family_layout_precept_record);
        preceptIcon = (ImageView) findViewById(R.id.family_layout_precept_icon);
        preceptText = (TextView) findViewById(R.id.family_layout_precept_title);
        preceptItem = (LinearLayout) findViewById(R.id.family_layout_precept_item);
        preceptItemContent = (TextView) findViewById(R.id.family_layout_precept_item_text);
        preceptItemPerson = (TextView) findViewById(R.id.family_layout_precept_item_person);
        preceptItemTime = (TextView) findViewById(R.id.family_layout_precept_item_time);
        precepItemBackground = (RelativeLayout) findViewById(R.id.family_layout_precept_item_background);
        genealogy = (LinearLayout) findViewById(R.id.family_layout_genealogy);
        genealogyIcon = (ImageView) findViewById(R.id.family_layout_genealogy_icon);
        genealogyText = (TextView) findViewById(R.id.family_layout_genealogy_text);
        genealogyItem = (LinearLayout) findViewById(R.id.family_layout_genealogy_item);
        genealogyItemFather = (RelativeLayout) findViewById(R.id.family_layout_genealogy_item_father);
        genealogyItemMother = (RelativeLayout) findViewById(R.id.family_layout_genealogy_item_mother);
        genealogyItemFatherText = (TextView) findViewById(R.id.family_layout_genealogy_item_father_text);
        genealogyItemMotherText = (TextView) findViewById(R.id.family_layout_genealogy_item_mother_text);
        genealogyItemFatherLine = findViewById(R.id.family_layout_genealogy_item_father_line);
        genealogyItemMotherLine = findViewById(R.id.family_layout_genealogy_item_mother_line);
        genealogyItemAdd = (ImageView) findViewById(R.id.family_layout_genealogy_item_add);
        explaBackground = (LinearLayout) findViewById(R.id.family_layout_genealogy_item_expla);
        explaText = (TextView) findViewById(R.id.family_layout_genealogy_item_expla_text);
        webView = (CustomWebView) findViewById(R.id.family_layout_genealogy_item_web);
        pedigreeBackground = (LinearLayout) findViewById(R.id.family_layout_pedigree);
        pedigreeIcon = (ImageView) findViewById(R.id.family_layout_pedigree_icon);
        pedigreeWeb = (CustomWebView) findViewById(R.id.family_layout_pedigree_web);
        pedigreeItem = (LinearLayout) findViewById(R.id.family_layout_pedigree_item);
        // The pedigree web view gets empty callbacks, so taps on its nodes reach no listener,
        // unlike the genealogy web view wired below.
        pedigreeWeb.setClickListener(new CustomWebView.onCustomWebViewOnClickListener() {
            @Override
            public void onPageFinished() {

            }

            @Override
            public void onClick(String usid, String realName, int status) {

            }

            @Override
            public void onClick(String usid, String realName, int status, String serial) {

            }
        });
        precept.setOnClickListener(this);
        pedigreeBackground.setOnClickListener(this);
        pedigreeItem.setOnClickListener(this);
        genealogy.setOnClickListener(this);
        genealogyItemFather.setOnClickListener(this);
        genealogyItemMother.setOnClickListener(this);
        preceptRecord.setOnClickListener(this);
        preceptItemContent.setOnClickListener(this);
        genealogyItemAdd.setOnClickListener(this);
        // Node taps in the genealogy tree come back through the onClick(String, ...) overloads
        // below.
        webView.setClickListener(this);
    }

    /**
     * Routes each tap by view id; ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.family_layout_precept:
                setLayoutVisibility(0);
                break;
            case R.id.family_layout_genealogy:
                setLayoutVisibility(1);
                break;
            case R.id.family_layout_pedigree:
                setLayoutVisibility(2);
                // The section toggles before this check, so rapid taps still open and close it;
                // only the fetch is debounced. With taps at 5000 ms and 5600 ms, the gap of 600 is
                // not above 1000, so the second tap returns here. The first tap always passes
                // because lastClickTime starts at 0.
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                // Ignore repeated taps within MIN_CLICK_DELAY_TIME
                if (timeInMillis - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = timeInMillis;
                } else {
                    return;
                }
                // Fetches when no tree is cached; otherwise the cached JSON is drawn again with no
                // request.
                if (TextUtils.isEmpty(pedigreeJson)) {
                    getTree();
                }else {
                    pedigreeWeb.setJson(pedigreeJson);
                }
                break;
            case R.id.family_layout_pedigree_item:
                // Without a fetched tree there is nothing to pass, so a short toast is shown and
                // no screen opens.
                if(TextUtils.isEmpty(pedigreeJson)){
                    ToastUtil.toastShortMessage("你还没有家谱！");
                    return;
                }
                Intent intent = new Intent(getContext(), FamilyPedigreeActivity.class);
                intent.putExtra("pedigree_json",pedigreeJson);
                getContext().startActivity(intent);
                break;
            case R.id.family_layout_precept_record:
                // Opens the precept record screen for whichever parent tab is selected.
                Intent fi = new Intent(getContext(), FamilyPreachActivity.class);
                fi.putExtra("type",isFather);
                getContext().startActivity(fi);
                break;
            case R.id.family_layout_genealogy_item_father:
                // Father tab: highlight its label and underline, and show the add button, which
                // only this tab offers.
                genealogyItemFatherText.setTextColor(getResources().getColor(R.color.family));
                genealogyItemMotherText.setTextColor(getResources().getColor(R.color.black));
                genealogyItemFatherLine.setVisibility(VISIBLE);
                genealogyItemMotherLine.setVisibility(GONE);
                genealogyItemAdd.setVisibility(VISIBLE);
                // isFather changes only while a listener is attached, so without one the extra
                // sent at the record screen stays at its last value.
                if (layoutListener != null) {
                    isFather=0;
                    layoutListener.onSwitch(FAMILY_LAYOUT_FATHER);
                }
                break;
            case R.id.family_layout_genealogy_item_mother:
                // Mother tab: the same switch in reverse, and the add button is hidden.
                genealogyItemFatherText.setTextColor(getResources().getColor(R.color.black));
                genealogyItemMotherText.setTextColor(getResources().getColor(R.color.family));
                genealogyItemFatherLine.setVisibility(GONE);
                genealogyItemMotherLine.setVisibility(VISIBLE);
                genealogyItemAdd.setVisibility(GONE);
                if (layoutListener != null) {
                    isFather=1;
                    layoutListener.onSwitch(FAMILY_LAYOUT_MOTHER);
                }
                break;
            // Taps on the precept text are left entirely to the listener.
            case R.id.family_layout_precept_item_text:
                if (layoutListener != null) {
                    layoutListener.onSwitch(FAMILY_LAYOUT_REGULATION);
                }
                break;
            case R.id.family_layout_genealogy_item_add:
                if (layoutListener != null) {
                    layoutListener.onSwitch(FAMILY_LAYOUT_ADD);
                }
                break;

        }
    }

    /**
     * i is 0 for precept, 1 for genealogy and 2 for pedigree; any other value does nothing.
     * Opening a closed section collapses the others and swaps its arrow to the selected image,
     * while tapping an open section only closes it. For example, with genealogy open,
     * setLayoutVisibility(0) hides genealogy and pedigree and shows precept.
     */
    private void setLayoutVisibility(int i) {
        switch (i) {
            case 0:

                if (preceptItem.getVisibility() == GONE) {
                    pedigreeIcon.setImageResource(R.drawable.right_gray_un);
                    pedigreeItem.setVisibility(GONE);

                    genealogyItem.setVisibility(GONE);
                    genealogyIcon.setImageResource(R.drawable.right_gray_un);
                    pedigreeItem.setVisibility(GONE);

                    preceptIcon.setImageResource(R.drawable.right_gray_sel);
                    preceptItem.setVisibility(VISIBLE);
                } else {
                    preceptIcon.setImageResource(R.drawable.right_gray_un);
                    preceptItem.setVisibility(GONE);
                }
                break;
            case 1:
                if (genealogyItem.getVisibility() == GONE) {
                    preceptItem.setVisibility(GONE);
                    preceptIcon.setImageResource(R.drawable.right_gray_un);

                    pedigreeIcon.setImageResource(R.drawable.right_gray_un);
                    pedigreeItem.setVisibility(GONE);

                    genealogyItem.setVisibility(VISIBLE);
                    genealogyIcon.setImageResource(R.drawable.right_gray_sel);
                    // Runs on every open, so the tree is drawn again from the current familyTree
                    // each time the section expands.
                    initJson();
                } else {
                    genealogyIcon.setImageResource(R.drawable.right_gray_un);
                    genealogyItem.setVisibility(GONE);
                }
                break;
            case 2:
                if (pedigreeItem.getVisibility() == GONE) {
                    preceptItem.setVisibility(GONE);
                    preceptIcon.setImageResource(R.drawable.right_gray_un);
                    genealogyItem.setVisibility(GONE);
                    genealogyIcon.setImageResource(R.drawable.right_gray_un);
                    pedigreeIcon.setImageResource(R.drawable.right_gray_sel);
                    pedigreeItem.setVisibility(VISIBLE);
                } else {
                    pedigreeIcon.setImageResource(R.drawable.right_gray_un);
                    pedigreeItem.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * Pass null to stop forwarding; all forwarding calls check for null.
     */
    public void setLayoutListener(OnFamilyLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Receives onSwitch with one of the FAMILY_LAYOUT_ codes, and onTreeListener for node taps in
     * the genealogy tree, with or without a serial.
     */
    public interface OnFamilyLayoutListener {
        void onSwitch(int type);

        void onTreeListener(String usid, String realName, int status);

        void onTreeListener(String usid, String realName, int status, String serial);
    }

    /**
     * Opens the precept section first. Because that call toggles, calling this while the section
     * is already open collapses it. Expected shape: {"text":..., "addTime":<long>,
     * "userInfo":{"realName":..., "name":...}}. Every key is read before any view is touched, so a
     * missing key throws JSONException and leaves the views and preceptContent unchanged.
     */
    public void setPreceptItemContent(String content) {
        setLayoutVisibility(0);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject user = new JSONObject(content);
                JSONObject userInfo = user.getJSONObject("userInfo");
                String text = user.getString("text");
                String realName = userInfo.getString("realName");
                // Falls back to userInfo.name when realName is empty or is the literal string
                // "null".
                if (TextUtils.isEmpty(realName) || TextUtils.equals("null", realName)) {
                    realName = userInfo.getString("name");
                }
                long addTime = user.getLong("addTime");
                preceptContent = text;
                preceptItemContent.setText(preceptContent + "");
                preceptItemPerson.setText(realName);
                preceptItemTime.setText(DateUtil.longToDate(addTime));
                // The record's background only shows once a record has parsed fully, so an empty
                // or failed content leaves it as the layout defines it.
                precepItemBackground.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getPreceptItemContent() {
        return preceptContent;
    }

    /**
     * Page-load events from the genealogy web view are not used here.
     */
    @Override
    public void onPageFinished() {

    }

    /**
     * Forwards a tap on a genealogy tree node; dropped when no listener is set.
     */
    @Override
    public void onClick(String usid, String userName, int status) {
        if (layoutListener != null) {
            layoutListener.onTreeListener(usid, userName, status);
        }
    }

    @Override
    public void onClick(String usid, String userName, int status, String serial) {
        if (layoutListener != null) {
            layoutListener.onTreeListener(usid, userName, status,serial);
        }
    }

    /**
     * Always stores the JSON, but draws it at once only if the genealogy section is open;
     * otherwise it is drawn on the next open through setLayoutVisibility(1).
     */
    public void setJson(String json) {
        familyTree = json;
        if (genealogyItem.getVisibility() == VISIBLE) {
            initJson();
        }
    }

    /**
     * With no tree JSON, this builds one node for the current member: id and real name, empty
     * partner, children and relation arrays, and zero for status, addTime, birthday and sex. It
     * also shows the explanation panel. With tree JSON, the panel is hidden and the JSON is passed
     * to the web view as given.
     */
    private void initJson() {
        if (TextUtils.isEmpty(familyTree)) {
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("userId", MemberProfileUtil.getInstance().getUsid());
                userInfo.put("userName", MemberProfileUtil.getInstance().getRealName());
                userInfo.put("partnerPublicChildren", new JSONArray());
                userInfo.put("partners", new JSONArray());
                userInfo.put("status", 0);
                userInfo.put("addTime", 0);
                userInfo.put("birthday", 0);
                userInfo.put("sex", 0);
                userInfo.put("relation", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.setJson(userInfo.toString());
            explaBackground.setVisibility(VISIBLE);
            // Fixed help text shown only beside the placeholder tree.
            explaText.setText("　　向亲人申请传连后，可以自动生成家谱网。步骤：联系→好友→点击相应亲人→申请传连，已经过世或没有手机的亲人，也可以手动添加。为了使家谱图真实无误，双方必须先完成身份认证，才能进行传连。此图能自动向后代共享，千古流传。");

        } else {
            explaBackground.setVisibility(GONE);
            webView.setJson(familyTree);
        }
    }

    /**
     * Releases both web views; call it when the host screen is torn down, since this class never
     * does so itself.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
        if (pedigreeWeb != null) {
            pedigreeWeb.destroy();
        }
    }

    /**
     * Starts an asynchronous GET for the pedigree tree. The reply must look like
     * {"code":200,"result":{"statusCode":1,"data":"..."}}, and data is read as a string and cached
     * in pedigreeJson. A statusCode other than 1, or a parse failure, shows a failure toast; a
     * code other than 200 does nothing more.
     */
    public void getTree() {
        canRefresh = false;
        pedigreeItem.getVisibility();
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener=new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    canRefresh = true;
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            pedigreeJson=result.getString("data");
                            // The section may have closed during the request; the result is cached
                            // either way and drawn on the next open.
                            if (pedigreeItem.getVisibility() == VISIBLE) {
                                pedigreeWeb.setJson(pedigreeJson);
                            }
                        } else {
                            ToastUtil.toastShortMessage("族谱获取失败");
                        }
                    }
                } catch (JSONException e) {
                    canRefresh = true;
                    e.printStackTrace();
                    ToastUtil.toastShortMessage("族谱获取失败");
                }
            }

            @Override
            public void onError(String msg) {
                canRefresh = true;
                ToastUtil.toastLongMessage("网络连接失败！");
            }
        };
        // The member's token and family=1 go in the query string; the token is appended as is,
        // without encoding.
        getAsyncTask.execute("http://203.0.113.10:9501/api/user/father/tree?token="+ MemberProfileUtil.getInstance().getToken()+"&family=1");
    }
}
