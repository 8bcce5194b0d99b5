/*
 * Shows one family-tree member's profile and lets the viewer cut that member's link from the tree.
 * onCreate reads the node id, relation label, generation number and flags from the launching
 * Intent, decides whether the right-hand menu offers its single disconnect entry, then requests
 * the profile and fills the text views when the reply arrives. Choosing the menu entry opens a
 * confirmation dialog; confirming calls unBingRelation, whose reply handler returns RESULT_OK with
 * the relation and shown name and finishes. The avatar and the four media labels open other
 * screens keyed by the same userId.
 */
package com.elnero.cloud.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.commonality.bean.TreeBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.popwindow.adapter.PopWindowAdapter;
import com.elnero.commonality.popwindow.bean.PopWindowBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = FamilyPersonInfoActivity.class.getName();

    private StatusBarLayout statusBarLayout;
    private PopWindowAdapter popWindowAdapter;
    private ImageView picture;
    private TextView nameTextView;
    private TextView chuanLianTextView;
    private TextView nickTextView;
    private TextView sexTextView;
    private TextView birthdayTextView;
    private TextView loacalTextView;
    private TextView introTextView;
    private TextView multimediaTextView;
    private TextView petNameTextView;
    private TextView birthdayAddress;
    private TextView serialTextView;
    private RelativeLayout serialBackground;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Menu entries for the right status-bar icon; onCreate adds at most one entry, and every
     * adapter built on a menu tap reads this same list.
     */
    private List<PopWindowBean> popList = new ArrayList<>();
    private String userId;
    /**
     * Intent extra "status", defaulting to 1; a value of 1 keeps the disconnect menu hidden.
     */
    private int status;
    private String relationName;
    private TreeBean copyFlag;
    private boolean isAncestors = false;//是否直系祖先
    /**
     * Id sent as relationUserId whenever the link being cut is a father link.
     */
    private String father;//父亲
    /**
     * Set only when the profile reply has a non-empty thumbnail; while it is empty, avatar taps do
     * nothing.
     */
    private String pictureUrl;
    private String paralleldirectid;//平级族谱Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_person_info);
        // initView must run before the Intent handling below, which already uses serialBackground,
        // serialTextView and statusBarLayout.
        initView();
        userId = getIntent().getStringExtra("nodeId");
        relationName = getIntent().getStringExtra("relation");
        copyFlag = (TreeBean) getIntent().getSerializableExtra("copy");
        isAncestors = getIntent().getBooleanExtra("isAncestors", false);
        father = getIntent().getStringExtra("father");
        // A missing "serial" extra defaults to 0, so the badge would read "第0代".
        int serialNum = getIntent().getIntExtra("serial", 0);
        boolean spouse = getIntent().getBooleanExtra("spouse", false);
        status = getIntent().getIntExtra("status", 1);
        paralleldirectid = getIntent().getStringExtra("directid");
        // Non-spouse members show the generation badge, e.g. serial 3 shows "第3代"; spouses leave
        // it as laid out and instead set the nickname row's top margin to 5 pixels. That cast
        // requires the nickname row's parent to be a LinearLayout.
        if (!spouse) {
            serialBackground.setVisibility(View.VISIBLE);
            serialTextView.setText("第" + serialNum + "代");
        } else {
            RelativeLayout relativeLayout = findViewById(R.id.family_map_info_nick_bg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.topMargin = 5;
            relativeLayout.setLayoutParams(params);
        }
        // Disconnect is offered only when FamilyActivity.IS_FATHER_FAMILY is not 1, status is not
        // 1, and the member is either a direct ancestor with a non-empty father id or is labelled
        // 妻子, 丈夫, 儿子 or 女儿. The entry gets fixed id 1 and url 0; returnListener ignores both
        // arguments, so any tap in the menu leads to the same dialog.
        if (FamilyActivity.IS_FATHER_FAMILY != 1 && status != 1 && ((isAncestors && !TextUtils.isEmpty(father)) || TextUtils.equals(relationName, "妻子") || TextUtils.equals(relationName, "丈夫") || TextUtils.equals(relationName, "儿子") || TextUtils.equals(relationName, "女儿"))) {
            statusBarLayout.setRightGroupIconHind(View.VISIBLE);
            PopWindowBean popWindowBean = new PopWindowBean();
            popWindowBean.setId(1);
            popWindowBean.setUrl(0);
            popWindowBean.setTitle("断连");
            popList.add(popWindowBean);
        } else {
            statusBarLayout.setRightGroupIconHind(View.GONE);
        }

        if (FamilyActivity.IS_FATHER_FAMILY == 1) {
            statusBarLayout.setRightGroupIconHind(View.GONE);
        }

        // Every view update happens inside onPostData, so until the reply arrives the views keep
        // their layout defaults; onError has no body, so a failed request leaves them that way.
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), userId, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Fields are applied only when code is 200 and result.statusCode is 1; other
                    // replies change nothing. A missing key throws JSONException, which stops at
                    // that field and shows the failure toast, so views filled before it keep their
                    // new text.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("result");
                        if (json.getInt("statusCode") == 1) {
                            JSONObject object = json.getJSONObject("data");
                            chuanLianTextView.setText("传联号: " + object.getString("handNum"));
                            sexTextView.setText(object.getString("sex"));
                            // Compares against the text just set, so "男" picks "他的资料" and any
                            // other value, empty included, picks "她的资料".
                            if (TextUtils.equals("男", sexTextView.getText())) {
                                multimediaTextView.setText("他的资料");
                            } else {
                                multimediaTextView.setText("她的资料");
                            }
                            if (!TextUtils.isEmpty(object.getString("thumbHeadImg"))) {
                                pictureUrl = object.getString("thumbHeadImg");
                                GlideUtils.loaderHead(pictureUrl, picture);
                            }
                            // Each optional field counts as absent when it is empty or the literal
                            // text "null"; an absent nickname or introduction keeps the layout
                            // text, the other fields show "未填写".
                            if (!TextUtils.isEmpty(object.getString("name")) && !"null".equals(object.getString("name"))) {
                                nickTextView.setText(object.getString("name"));
                            }
                            String str = object.getString("birthday");
                            // birthday is in seconds and is multiplied by 1000 for Date, e.g.
                            // 946684800 becomes 946684800000 ms and prints as 2000.01.01 in a UTC
                            // zone; the pattern uses the device's default time zone.
                            if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                                long timeStr = object.getLong("birthday");
                                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                                birthdayTextView.setText(format.format(new Date(timeStr * 1000)));
                            } else {
                                birthdayTextView.setText("未填写");
                            }
                            if (!TextUtils.isEmpty(object.getString("birthAddress")) && !"null".equals(object.getString("birthAddress"))) {
                                birthdayAddress.setText((object.getString("birthAddress")));
                            } else {
                                birthdayAddress.setText("未填写");
                            }
                            if (!TextUtils.isEmpty(object.getString("placeAddress")) && !"null".equals(object.getString("placeAddress"))) {
                                loacalTextView.setText(object.getString("placeAddress"));
                            } else {
                                loacalTextView.setText("未填写");
                            }
                            if (!TextUtils.isEmpty(object.getString("petName")) && !"null".equals(object.getString("petName"))) {
                                petNameTextView.setText(object.getString("petName"));
                            } else {
                                petNameTextView.setText("未填写");
                            }
                            String introText = object.getString("introduction");
                            if (!TextUtils.isEmpty(introText) && !"null".equals(introText)) {
                                // Two full-width spaces indent the first line of the introduction.
                                introTextView.setText("　　" + introText);
                            }
                            // Read from the profile reply and separate from the status field taken
                            // from the Intent; only this local value drives the branch below.
                            int status = object.getInt("status");
                            if ("null".equals(object.getString("realName")) || TextUtils.isEmpty(object.getString("realName"))) {
                                nameTextView.setText("未认证");
                                nameTextView.setTextColor(getResources().getColor(R.color.red));
                            } else {
                                nameTextView.setText(object.getString("realName"));
                            }
                            // With status 2 the name is greyed and the 传联号 line hidden, whether or
                            // not the dates are present.
                            if (status == 2) {
                                if (!object.isNull("deathDate") && !object.isNull("birthday")) {
                                    String nameText = nameTextView.getText().toString();
                                    String geYear = DateUtil.geYear(object.getLong("deathDate"));
                                    String year = DateUtil.geYear(object.getLong("birthday"));
                                    // Appends a full-width space and "( birthYear - deathYear )"
                                    // using DateUtil.geYear on both timestamps, so later dialogs
                                    // and the returned "name" extra include this range.
                                    nameTextView.setText(nameText + "　( " + year + " - " + geYear + " )");
                                }
                                nameTextView.setTextColor(getResources().getColor(R.color.black8));
                                chuanLianTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastShortMessage("资料加载失败");
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 弹出窗口点击事件回调
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        // Dismisses the pop-up first, then builds the warning: for 妻子 or 丈夫 only that person
        // leaves the tree; for anyone else the text covers everyone 以上 the member, or 以下 for a son
        // or daughter. Only a positive answer calls unBingRelation, and the name inserted is
        // whatever nameTextView currently shows.
        @Override
        public void onPostDate(int position, int function) {
            mCustomPopWindow.dissmiss();
            if (TextUtils.equals(relationName, "妻子") || TextUtils.equals(relationName, "丈夫")) {
                String msg = "断连后，" + nameTextView.getText().toString() + "将不再出现在家谱中！且不可恢复！确认断连吗？";
                ErrorDialog.getInstance().showError(FamilyPersonInfoActivity.this, msg, null, b -> {
                    if (b) {
                        unBingRelation();
                    }
                });
            } else {
                String msg;
                String direction = "以上";
                if (isChildren(relationName)) {
                    direction = "以下";
                }
                msg = "断连后，" + nameTextView.getText().toString() + direction + "的人将不再出现在家谱中！且不可恢复！确认断连吗？";
                ErrorDialog.getInstance().showError(FamilyPersonInfoActivity.this, msg, null, b -> {
                    if (b) {
                        unBingRelation();
                    }
                });
            }
        }
    };

    /**
     * On code 200 with statusCode 1, sets the static FriendFragment.IS_REFRESH flag, hands the
     * relation label and shown name back to the caller with RESULT_OK, and closes; another
     * statusCode shows result.data as a toast. Other codes, parse errors and onError produce no
     * visible response.
     */
    private HttpListener unBingListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        FriendFragment.IS_REFRESH = true;
                        Intent intent = new Intent();
                        intent.putExtra("relation", relationName);
                        intent.putExtra("name", nameTextView.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(json.getString("data"));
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

    /**
     * Looks up the views from the layout set in onCreate; the four media labels stay local because
     * onClick routes their taps by view id.
     */
    private void initView() {
        statusBarLayout = findViewById(R.id.family_person_info_status);
        picture = findViewById(R.id.family_map_info_picture);
        nameTextView = findViewById(R.id.family_map_info_name);
        chuanLianTextView = findViewById(R.id.family_map_info_chuanLain);
        nickTextView = findViewById(R.id.family_map_info_nick);
        sexTextView = findViewById(R.id.family_map_info_sex);
        birthdayTextView = findViewById(R.id.family_map_info_birthday);
        birthdayAddress = findViewById(R.id.family_map_info_birthday_address);
        loacalTextView = findViewById(R.id.family_map_info_local);
        introTextView = findViewById(R.id.family_map_info_intro);
        petNameTextView = findViewById(R.id.family_map_info_petName);
        multimediaTextView = findViewById(R.id.family_map_info_multimedia);
        TextView essayTextView = findViewById(R.id.family_map_info_essay);
        TextView photoTextView = findViewById(R.id.family_map_info_photo);
        TextView musicTextView = findViewById(R.id.family_map_info_music);
        TextView videoTextView = findViewById(R.id.family_map_info_video);
        serialTextView = findViewById(R.id.family_map_info_serial);
        serialBackground = findViewById(R.id.family_map_info_serial_bg);
        picture.setOnClickListener(this);
        essayTextView.setOnClickListener(this);
        photoTextView.setOnClickListener(this);
        musicTextView.setOnClickListener(this);
        videoTextView.setOnClickListener(this);
        statusBarLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                switch (function) {
                    case StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_LEFT_ICON://-------------退出
                        finish();
                        break;
                    case StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_RIGHT_ICON: //--------------菜单
                        // Each tap inflates a new pop-up and adapter over popList and anchors it
                        // 10 pixels below the right icon, replacing mCustomPopWindow so
                        // returnListener dismisses the latest one.
                        View contentView = LayoutInflater.from(FamilyPersonInfoActivity.this).inflate(R.layout.popwindow, null);
                        MyGridView myGridView = contentView.findViewById(R.id.pop_window_item);
                        popWindowAdapter = new PopWindowAdapter(FamilyPersonInfoActivity.this, returnListener, popList, R.layout.popwindow_xq_item, new int[]{R.id.pop_window_xq_view, R.id.pop_window_xq_menu, R.id.pop_window_xq_image, R.id.pop_window_xq_title});
                        myGridView.setAdapter(popWindowAdapter);
                        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(FamilyPersonInfoActivity.this)
                                .setView(contentView)
                                .create()
                                .showAsDropDown(statusBarLayout.getRightGroupIconIv(),
                                        0, 10);
                        break;
                }
            }
        });
    }

    /**
     * Each media label opens FamilyMultimediaActivity with its own type code, this member's userId
     * and multimedia_show true; the avatar opens PhotoViewerActivity with a one-element URL list
     * and index 1.
     */
    @Override
    public void onClick(View view) {
        //点击事件（图片放大和 资料查看）
        switch (view.getId()) {
            case R.id.family_map_info_essay:
                Intent essayIntent = new Intent(this, FamilyMultimediaActivity.class);
                essayIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_ESSAY_CODE);
                essayIntent.putExtra("multimedia_user", userId);
                essayIntent.putExtra("multimedia_show", true);
                startActivity(essayIntent);
                break;
            case R.id.family_map_info_photo:
                Intent photoIntent = new Intent(this, FamilyMultimediaActivity.class);
                photoIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_PHOTO_CODE);
                photoIntent.putExtra("multimedia_user", userId);
                photoIntent.putExtra("multimedia_show", true);
                startActivity(photoIntent);
                break;
            case R.id.family_map_info_music:
                Intent musicIntent = new Intent(this, FamilyMultimediaActivity.class);
                musicIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_MUSIC_CODE);
                musicIntent.putExtra("multimedia_user", userId);
                musicIntent.putExtra("multimedia_show", true);
                startActivity(musicIntent);
                break;
            case R.id.family_map_info_video:
                Intent videoIntent = new Intent(this, FamilyMultimediaActivity.class);
                videoIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_VIDEO_CODE);
                videoIntent.putExtra("multimedia_user", userId);
                videoIntent.putExtra("multimedia_show", true);
                startActivity(videoIntent);
                break;
            case R.id.family_map_info_picture:
                if (TextUtils.isEmpty(pictureUrl)) {
                    return;
                }
                List<String> urlList = new ArrayList<>();
                urlList.add(pictureUrl);
                Intent intent = new Intent(this, PhotoViewerActivity.class);
                intent.putExtra("index", 1);
                intent.putExtra("list", (Serializable) urlList);
                startActivity(intent);
                break;
        }
    }

    /**
     * True only for 女儿 or 儿子; null or any other label gives false, which picks 以上 in the dialog
     * text.
     */
    private boolean isChildren(String relation) {
        boolean result = false;
        if (relation == null) {
            return result;
        }
        switch (relation) {
            case "女儿":
            case "儿子":
                result = true;
                break;
        }
        return result;
    }

    /**
     * Chooses the request fields from who is shown and posts them with the stored token; the reply
     * goes to unBingListener.
     */
    private void unBingRelation() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/unbind/relation";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // Viewing oneself, i.e. userId equals the logged-in usid, cuts one's own father link:
        // relationName 父亲 and relationUserId father, with no userId field.
        if (userId.equals(MemberProfileUtil.getInstance().getUsid())) {//直接点击自己的情况
            httpParam.param.add("relationName","父亲");
            httpParam.param.add("relationUserId",father);
        } else {//点击非自己的情况，分俩种情况
            // && binds before ||, so this reads as (label is 父亲) or (label empty or null): the
            // father fields are sent with userId naming this member. Any other label is sent as-is
            // with this member as relationUserId, e.g. 妻子 with the wife's id.
            if (!TextUtils.isEmpty(relationName) && relationName.equals("父亲") || TextUtils.isEmpty(relationName)) {
                httpParam.param.add("userId", userId);
                httpParam.param.add("relationName", "父亲");
                httpParam.param.add("relationUserId", father);
            } else {
                httpParam.param.add("relationName", relationName);
                httpParam.param.add("relationUserId", userId);
            }
        }
        httpParam.httpListener = unBingListener;
        asyncHttpConnect.execute(httpParam);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
    }
}
