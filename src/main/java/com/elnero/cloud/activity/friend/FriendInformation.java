/*
 * Shows another user's profile and lets the current user follow, report, delete, message, remark,
 * buy tickets, link family relations, file an obituary or apply to copy a family tree. onCreate
 * reads the ChatInfo extra, then starts independent requests: the current user's tree (getMap),
 * the profile twice with family flags 0 and 1 (loaderProfile), the friend's tree (getFriendTree)
 * and the current user's own validation state. Each response fills shared fields such as
 * infoEntity, authentication, inFatherFamilyTree, familyTreeNotNull and friendTreeNotNull, which
 * onClick reads later to pick a dialog or a target screen. Nothing orders these responses, so a
 * tap that comes before a response sees that field's initial value. Buy and remark screens return
 * through request code 100, which reloads the profile, and closing the screen hands back a "title"
 * for the caller.
 */
package com.elnero.cloud.activity.friend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.friend.bean.FriendInfoEntity;
import com.elnero.cloud.activity.obituary.ObituaryActivity;
import com.elnero.cloud.activity.obituary.ObituaryHintActivity;
import com.elnero.cloud.activity.ticket.BuyTicket;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.dialog.ProgressDialogUtils;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.cloud.multimedia.tool.CustomInquiryUtil;
import com.elnero.cloud.multimedia.tool.CustomToastUtil;
import com.elnero.commonality.bean.MarkInfo;
import com.elnero.commonality.bean.TreeBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.popwindow.adapter.PopWindowAdapter;
import com.elnero.commonality.popwindow.bean.PopWindowBean;
import com.elnero.commonality.report.ReportActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.MyGridView;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友界面
 */
public class FriendInformation extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag built from the class name; it is also used for the IM SDK error logs in
     * loadUserProfile.
     */
    private String TAG = FriendInformation.class.getName();
    private LinearLayout close;
    private ImageView moreIcon;
    private LinearLayout more;
    private RelativeLayout relationship;
    private RelativeLayout dynamic;
    private LinearLayout obituary;
    private TextView obituaryHint;
    private LinearLayout sendMessage;
    private RelativeLayout remarkBackground;
    private RelativeLayout copyBackground;
    private TextView relationshipText;
    private ImageView headImage;
    private ImageView Icon;
    private TextView nick;
    private TextView identifying;
    private TextView level;
    private TextView careNum;
    private TextView fansNum;
    private Button buy;
    private TextView ticketNum;
    private TextView praiseNum;
    private ChatInfo chatInfo;
    /**
     * Stays null until the family-flag-0 profile response parses. Every handler that reads it
     * checks for null first, or is reached only after such a check.
     */
    private FriendInfoEntity infoEntity;
    /**
     * Set when either profile request fails on the network, or answers code 200 with a statusCode
     * other than 1. The relationship button then shows dialog(3). A non-200 code leaves it false.
     */
    private boolean isError;
    private ProgressDialog mUploadDialog;
    private PopWindowAdapter popWindowAdapter;
    /**
     * Created on each tap of the more button. onReturnListner dismisses it, which is only
     * reachable after a tap has created it.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Rebuilt on every more tap, so the positions the popup adapter reports always index the list
     * it was given.
     */
    private List<PopWindowBean> popList;
    /**
     * The current user's own isValiated value from the profile call in onCreate. Zero, which is
     * also its value before that response arrives, blocks the relationship action, and blocks the
     * copy action when familyTreeNotNull is also 0.
     */
    private int authentication;
    /**
     * True only when getMap finds a non-empty fatherNode in currentUserParent. It is forwarded as
     * the "myself" extra to FriendRelationshipActivity.
     */
    private boolean mySelfHaveParent;
    /**
     * The same check as mySelfHaveParent, but made on the friend's tree response; it is forwarded
     * as the "other" extra.
     */
    private boolean otherHaveParent;
    /**
     * Filled only by the family-flag-1 profile request. A value of 1 makes the copy button show
     * dialog(4).
     */
    private int inFatherFamilyTree = 0;
    /**
     * Stays 0 when getMap has not answered, fails, or finds the current user at the tree root. It
     * becomes 3 when the root has status 1, 1 or 2 when the walk finds the user under a node with
     * status 1 or 0, and 4 when the walk finishes without finding the user.
     */
    private int familyTreeNotNull = 0;
    /**
     * Set true only when the friend's tree has a root, and neither that root nor any of its direct
     * partners is the friend. If it stays false, the copy button shows dialog(7).
     */
    private boolean friendTreeNotNull = false;
    /**
     * Name of the tree node whose partner or child is the current user, recorded when that node
     * has status 0. It is shown in the dialog(8) text.
     */
    private String familyTopName;
    /**
     * Follow state as loaded with the profile. The subscription handler subtracts it so the fan
     * count it shows never counts the current user twice.
     */
    private int loadedSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and the views must exist before
        // any response callback writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_infomation);
        initView();
        Intent intent = getIntent();
        // The caller must pass a Serializable ChatInfo under "content". Every request and action
        // below uses its id as the friend's user id.
        chatInfo = (ChatInfo) intent.getSerializableExtra("content");
        // The ids are compared as strings, so the numeric usid is converted first. On the current
        // user's own profile, the actions that target another person are hidden.
        if (TextUtils.equals(chatInfo.getId(), String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
            more.setVisibility(View.GONE);
            remarkBackground.setVisibility(View.GONE);
            relationship.setVisibility(View.GONE);
            buy.setVisibility(View.GONE);
            sendMessage.setVisibility(View.GONE);
            copyBackground.setVisibility(View.GONE);
        }
        // These four requests run in parallel, and their callbacks can arrive in any order. The
        // copy button stays disabled until getFriendTree answers.
        getMap();
        loaderProfile(0);
        loaderProfile(1);
        getFriendTree();
        // The progress dialog only waits for this own-profile request. Both its callbacks dismiss
        // it, whether or not the other requests have finished.
        showProgressDialog();
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // A code of 200 alone is not enough; the nested statusCode must also be 1
                        // before authentication is read. Any other shape leaves authentication at
                        // 0.
                        if (result.getInt("statusCode") == 1) {
                            JSONObject data1 = result.getJSONObject("data");
                            authentication = data1.getInt("isValiated");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                dismiss();
            }
        });
    }

    /**
     * Creates the dialog once, lazily, and reuses it on later calls. Showing is skipped when it is
     * already visible, so repeated calls do not stack dialogs.
     */
    protected void showProgressDialog() {
        if (mUploadDialog == null) {
            mUploadDialog = ProgressDialogUtils.creatProgressDialog(this,
                    "获取好友资料中...", true);
        }
        if (mUploadDialog != null && !mUploadDialog.isShowing())
            mUploadDialog.show();
    }

    /**
     * Safe to call before showProgressDialog, because a null or hidden dialog is simply left
     * alone.
     */
    protected void dismiss() {
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    private void initView() {
        close = findViewById(R.id.close_friend_info);
        moreIcon = findViewById(R.id.friend_info_more_icon);
        more = findViewById(R.id.friend_info_more);
        relationship = findViewById(R.id.friend_info_relationship);
        buy = findViewById(R.id.friend_info_buy);
        dynamic = findViewById(R.id.friend_info_dynamic);
        obituary = findViewById(R.id.friend_info_obituary);
        obituaryHint = findViewById(R.id.friend_info_obituary_hint);
        sendMessage = findViewById(R.id.friend_info_send_message);
        remarkBackground = findViewById(R.id.friend_info_remark_background);
        relationshipText = findViewById(R.id.friend_info_relationship_text);
        copyBackground = findViewById(R.id.friend_info_copy);
        headImage = findViewById(R.id.friend_info_url);
        Icon = findViewById(R.id.friend_info_gender);
        nick = findViewById(R.id.friend_info_nick);
        identifying = findViewById(R.id.friend_info_identifying);
        level = findViewById(R.id.friend_info_level);
        careNum = findViewById(R.id.friend_info_care_num);
        fansNum = findViewById(R.id.friend_info_fans_num);
        praiseNum = findViewById(R.id.friend_info_praiseNum);
        ticketNum = findViewById(R.id.friend_info_sell_ticket);
        // Disabled until getFriendTree responds, so the copy checks never run while
        // friendTreeNotNull still holds its initial false.
        copyBackground.setEnabled(false);
        close.setOnClickListener(this);
        more.setOnClickListener(this);
        relationship.setOnClickListener(this);
        buy.setOnClickListener(this);
        dynamic.setOnClickListener(this);
        obituary.setOnClickListener(this);
        obituaryHint.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        remarkBackground.setOnClickListener(this);
        headImage.setOnClickListener(this);
        copyBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.close_friend_info:
                Intent intent_friend_info = new Intent();
                // The remark, when one is loaded, wins over the chat name. loaderProfile has
                // already set the chat name to the remark or the plain name, so both branches
                // usually return the same text.
                if (infoEntity != null && infoEntity.getInfo() != null && !TextUtils.isEmpty(infoEntity.getInfo().getMark())) {
                    Log.e(TAG, "title==" + infoEntity.getInfo().getMark());
                    intent_friend_info.putExtra("title", infoEntity.getInfo().getMark());
                    setResult(RESULT_OK, intent_friend_info);
                } else {
                    intent_friend_info.putExtra("title", chatInfo.getChatName());
                    setResult(RESULT_OK, intent_friend_info);
                }
                finish();
                break;
            case R.id.friend_info_more:
                // No popup without the loaded profile, because its first item depends on
                // ifSubscribe.
                if (infoEntity == null) {
                    ToastUtil.toastShortMessage("数据出错！");
                    return;
                }
                View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
                MyGridView myGridView = contentView.findViewById(R.id.pop_window_item);
                popList = new ArrayList<>();
                // Both variants carry id 1, so a single handler case serves follow and unfollow.
                // Only the title and icon tell the user which way the toggle will go.
                if (infoEntity.getIfSubscribe() == 0) {
                    PopWindowBean popWindowBean = new PopWindowBean();
                    popWindowBean.setId(1);
                    popWindowBean.setUrl(R.mipmap.like_not_icon);
                    popWindowBean.setTitle("关注TA");
                    popList.add(popWindowBean);
                } else {
                    PopWindowBean popWindowBean = new PopWindowBean();
                    popWindowBean.setId(1);
                    popWindowBean.setUrl(R.mipmap.like_sel_icon);
                    popWindowBean.setTitle("取消关注");
                    popList.add(popWindowBean);
                }
                PopWindowBean popWindowBean = new PopWindowBean();
                popWindowBean.setId(2);
                popWindowBean.setUrl(R.mipmap.complaint_icon);
                popWindowBean.setTitle("举报TA");
                popList.add(popWindowBean);
                popWindowBean = new PopWindowBean();
                popWindowBean.setId(3);
                popWindowBean.setUrl(R.mipmap.del_icon);
                popWindowBean.setTitle("删除好友");
                popList.add(popWindowBean);
                // The id array names the item layout's views for the adapter. onReturnListner
                // receives the tapped position and looks it up in popList.
                popWindowAdapter = new PopWindowAdapter(this, onReturnListner, popList, R.layout.popwindow_more_item, new int[]
                        {R.id.pop_window_more_view, R.id.pop_window_more_menu, R.id.pop_window_more_image, R.id.pop_window_more_title});
                myGridView.setAdapter(popWindowAdapter);
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .setView(contentView)
                        .create()
                        .showAsDropDown(moreIcon, 0, 10);
                break;
            case R.id.friend_info_relationship:
                // The checks run in priority order: missing data first, then the friend not
                // validated, then already in the father tree. Only after those does the current
                // user's own authentication matter.
                if (isError || infoEntity == null) {
                    dialog(3);
                    return;
                } else if (infoEntity.getIsValiated() == 0) {
                    dialog(1);
                    return;
                } else if (infoEntity.getInFatherFamilyTree() == 1) {
                    dialog(0);
                    return;
                } else if (infoEntity.getInMotherFamilyTree() == 1 || infoEntity.getInFatherFamilyTree() == 1) {
                    ErrorDialog.getInstance().showErrorKnow(this, "该亲人已经在你的家谱中，如果错了，请先与相关人断连后，重新传连", new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                        }
                    });
                    return;
                }
                if (authentication == 0) {
                    ErrorDialog.getInstance().showError(this, "为确保信息的准确性，避免混乱，请先完成身份认证。", "去认证", new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(FriendInformation.this, AuthenticationActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    return;
                }
                intent = new Intent(this, FriendRelationshipActivity.class);
                intent.putExtra("userName", infoEntity.getRealName());
                intent.putExtra("userId", chatInfo.getId());
                // 1是男，2是女
                int gender = TextUtils.equals("男", infoEntity.getSex()) ? 1 : 2;
                intent.putExtra("gender", gender);
                intent.putExtra("birthday", infoEntity.getBirthday());
                intent.putExtra("myself", mySelfHaveParent);
                intent.putExtra("other", otherHaveParent);
                startActivity(intent);
                break;
            case R.id.friend_info_buy:
                // Without a parsed ticket offer there is nothing to buy. Request code 100 brings
                // the result back to onActivityResult, which reloads the profile.
                if (infoEntity == null || infoEntity.getShip() == null)
                    return;
                intent = new Intent(this, BuyTicket.class);
                intent.putExtra("sellingShip", infoEntity.getShip());
                intent.putExtra("usid", chatInfo.getId());
                startActivityForResult(intent, 100);
                break;
            case R.id.friend_info_dynamic:
                intent = new Intent(this, FriendDynamicActivity.class);
                intent.putExtra("usid", chatInfo.getId());
                startActivity(intent);
                break;
            case R.id.friend_info_obituary:
                // Taps are ignored silently until the profile loads, and for friends who are not
                // validated. The obituary row itself only becomes visible when getMap finds the
                // friend in the current user's tree.
                if (infoEntity == null || infoEntity.getIsValiated() == 0) {
                    return;
                }
                // A non-zero death date blocks a second obituary and shows a notice instead.
                if (infoEntity.getDeathDate() != 0) {
                    ErrorDialog.getInstance().showErrorKnow(this, "该账号已发布讣告！", new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                        }
                    });
                    return;
                }
                intent = new Intent(this, ObituaryActivity.class);
                intent.putExtra("usid", chatInfo.getId());
                intent.putExtra("name", infoEntity.getRealName());
                intent.putExtra("birthday", infoEntity.getBirthday());
                startActivity(intent);
                break;
            case R.id.friend_info_obituary_hint:
                intent = new Intent(this, ObituaryHintActivity.class);
                startActivity(intent);
                break;
            case R.id.friend_info_send_message:
                if (chatInfo != null) {
                    intent = new Intent(this, IMChatActivity.class);
                    intent.putExtra("chatInfo", chatInfo);
                    // After starting the chat, this screen finishes, so going back from the chat
                    // does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.friend_info_remark_background:
                if (infoEntity == null) {
                    return;
                }
                intent = new Intent(this, FriendRemarkActivity.class);
                // The existing MarkInfo object inside infoEntity is stamped with the user id
                // before it is sent. With no remark yet, a fresh MarkInfo that carries only the
                // user id is sent instead.
                if (infoEntity.getInfo() != null) {
                    infoEntity.getInfo().setUserId(infoEntity.getUserId());
                    intent.putExtra("bean", infoEntity.getInfo());
                } else {
                    MarkInfo bean = new MarkInfo();
                    bean.setUserId(infoEntity.getUserId());
                    intent.putExtra("bean", bean);
                }
                startActivityForResult(intent, 100);
                break;
            case R.id.friend_info_copy:
                // Blocks the action only when both values are 0. For example, authentication 0
                // with familyTreeNotNull 4 falls through to the checks below.
                if (authentication == 0 && familyTreeNotNull == 0) {
                    ErrorDialog.getInstance().showError(this, "为确保信息的准确性，避免混乱，请先完成身份认证。", "去认证", new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(FriendInformation.this, AuthenticationActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    return;
                }
                // The first matching condition wins. For example, a validated friend with
                // familyTreeNotNull 4, inFatherFamilyTree 0 and friendTreeNotNull true passes
                // every check, reaches the confirmation prompt, and calls applyCopy only when the
                // user accepts.
                if (infoEntity == null) {
                    dialog(3);
                } else if (infoEntity.getIsValiated() == 0) {
                    dialog(5);
                } else if (familyTreeNotNull == 3) {
                    dialog(9);
                } else if (familyTreeNotNull == 2) {
                    dialog(8);
                } else if (inFatherFamilyTree == 1) {
                    dialog(4);
                } else if (!friendTreeNotNull) {
                    dialog(7);
                } else {
                    CustomInquiryUtil.inquiry(this, "申请复制家谱", "你们有共同祖先，且对方已经添加完成，请用该功能。", is -> {
                        if (is) {
                            applyCopy();
                        }
                    });
                }
                break;
            case R.id.friend_info_url:
                // Only the thumbnail URL is offered to the viewer, even when a full head image URL
                // exists. The list has one entry and is passed as Serializable with index 1.
                if (infoEntity == null || TextUtils.isEmpty(infoEntity.getThumbHeadImg())) {
                    return;
                }
                List<String> urlList = new ArrayList<>();
                urlList.add(infoEntity.getThumbHeadImg());
                intent = new Intent(this, PhotoViewerActivity.class);
                intent.putExtra("index", 1);
                intent.putExtra("list", (Serializable) urlList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the current user's own tree. It sets mySelfHaveParent, shows the obituary row when the
     * friend is in that tree, and fixes familyTreeNotNull, which the copy button reads.
     */
    private void getMap() {
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            JSONObject currentUserParent = result.optJSONObject("currentUserParent");
                            // optString returns an empty string for an absent key, so both a
                            // missing and an empty fatherNode leave the flag false.
                            if (currentUserParent != null && currentUserParent.optString("fatherNode") != null && !"".equals(currentUserParent.optString("fatherNode"))) {
                                mySelfHaveParent = true;
                            }

                            String data1 = result.getString("data");
                            Gson gson = new Gson();
                            // Gson maps the data string onto TreeBean. A null result skips every
                            // tree check and leaves familyTreeNotNull at 0.
                            TreeBean bean = gson.fromJson(data1, TreeBean.class);
                            if (bean != null) {
                                // When the friend appears as a partner or child anywhere below the
                                // root, the obituary row is shown and the relationship text colour
                                // changes.
                                if (isUserIDInMyFatherTree(bean, chatInfo.getId())) {
                                    obituary.setVisibility(View.VISIBLE);
                                    relationshipText.setTextColor(getResources().getColor(R.color.black8));
                                }
                                // When the current user is the root, familyTreeNotNull is left at
                                // 0. That keeps the authentication prompt on the copy button
                                // possible.
                                if (TextUtils.equals(bean.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                                    // 不作处理
                                } else if (bean.getStatus() == 1) {
                                    // 处于悬挂
                                    familyTreeNotNull = 3;
                                } else {
                                    // Breadth-first walk from the root. Each node's partners are
                                    // checked but never queued, while each child is checked and
                                    // then queued, so descent only follows child lists.
                                    Queue<TreeBean> tmpQueue = new ArrayDeque<TreeBean>();
                                    tmpQueue.add(bean);
                                    while (tmpQueue.size() != 0) {
                                        TreeBean tempNode = tmpQueue.poll();
                                        if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                                            for (TreeBean wife : tempNode.getPartners()) {
                                                if (TextUtils.equals(wife.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                                                    // The outcome depends on the status of the node that
                                                    // holds the current user, not on the root's status.
                                                    // For any status other than 0 or 1, the walk goes
                                                    // on.
                                                    if (tempNode.getStatus() == 1) {
                                                        familyTreeNotNull = 1;
                                                        // These returns leave the whole callback, so the
                                                        // final assignment of 4 is skipped.
                                                        return;
                                                    } else if (tempNode.getStatus() == 0) {
                                                        familyTreeNotNull = 2;
                                                        familyTopName = tempNode.getUserName();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        if (tempNode.getPartnerPublicChildren() != null) {
                                            for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                                                List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                                                for (int k = 0; k < queueItemList.size(); k++) {
                                                    TreeBean listBean = queueItemList.get(k);
                                                    if (TextUtils.equals(listBean.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                                                        if (tempNode.getStatus() == 1) {
                                                            familyTreeNotNull = 1;
                                                            return;
                                                        } else if (tempNode.getStatus() == 0) {
                                                            // For example, if the root A has status 0 and lists
                                                            // the current user as a child, familyTreeNotNull
                                                            // becomes 2 and familyTopName becomes A's name. A
                                                            // copy tap then shows dialog(8) naming A.
                                                            familyTreeNotNull = 2;
                                                            familyTopName = tempNode.getUserName();
                                                            return;
                                                        }
                                                    }
                                                    tmpQueue.add(listBean);
                                                }
                                            }
                                        }
                                    }
                                    // Reached only when the walk ends without finding the current
                                    // user as a partner or child of any node.
                                    familyTreeNotNull = 4;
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

            }
        };
        getAsyncTask.execute("http://203.0.113.10:9501/api/user/father/tree?token=" + MemberProfileUtil.getInstance().getToken());
    }

    /**
     * Returns true when userId appears as a partner or child of any node reached from the root. It
     * returns false when the tree is null, the id is empty, the root itself is the target, or the
     * root is the current user. Partners are checked but not walked into, and children are queued,
     * in the same way as in getMap.
     */
    private boolean isUserIDInMyFatherTree(TreeBean treeBean, String userId) {
        if (treeBean != null && !TextUtils.isEmpty(userId)) {
            if (TextUtils.equals(treeBean.getUserId(), userId)) {
                return false;
            } else if (TextUtils.equals(treeBean.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                return false;
            } else {
                Queue<TreeBean> tmpQueue = new ArrayDeque<TreeBean>();
                tmpQueue.add(treeBean);
                while (tmpQueue.size() != 0) {
                    TreeBean tempNode = tmpQueue.poll();
                    if (tempNode.getPartners() != null && tempNode.getPartners().size() != 0) {
                        for (int i = 0; i < tempNode.getPartners().size(); i++) {
                            TreeBean bean = tempNode.getPartners().get(i);
                            if (TextUtils.equals(bean.getUserId(), userId)) {
                                return true;
                            }
                        }
                    }
                    if (tempNode.getPartnerPublicChildren() != null) {
                        for (int j = 0; j < tempNode.getPartnerPublicChildren().size(); j++) {
                            List<TreeBean> queueItemList = tempNode.getPartnerPublicChildren().get(j);
                            for (int k = 0; k < queueItemList.size(); k++) {
                                TreeBean bean = queueItemList.get(k);
                                if (TextUtils.equals(bean.getUserId(), userId)) {
                                    return true;
                                }
                                tmpQueue.add(bean);
                            }
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Loads the tree tied to the friend by sending the friend's id as death_user_family. Only the
     * root and its direct partners are checked here.
     */
    private void getFriendTree() {
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // Any response re-enables the copy button, including a malformed one that lands in
                // the catch.
                copyBackground.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            JSONObject currentUserParent = result.optJSONObject("currentUserParent");
                            if (currentUserParent != null && currentUserParent.optString("fatherNode") != null && !"".equals(currentUserParent.optString("fatherNode"))) {
                                otherHaveParent = true;
                            }
                            String data1 = result.getString("data");
                            Gson gson = new Gson();
                            TreeBean treeBean = gson.fromJson(data1, TreeBean.class);
                            if (treeBean != null) {
                                // When the friend is the root, or one of the root's direct
                                // partners, friendTreeNotNull stays false, and the copy button
                                // shows dialog(7).
                                if (TextUtils.equals(treeBean.getUserId(), chatInfo.getId())) {
                                    return;
                                }
                                if (treeBean.getPartners() != null && treeBean.getPartners().size() != 0) {
                                    for (TreeBean bean : treeBean.getPartners()) {
                                        if (TextUtils.equals(bean.getUserId(), chatInfo.getId())) {
                                            return;
                                        }
                                    }
                                }
                                friendTreeNotNull = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The shared loader is also closed on parse failure, so an overlay opened
                    // elsewhere does not hang.
                    LoaderUtils.closeLoader();
                }
            }

            @Override
            public void onError(String msg) {
                copyBackground.setEnabled(true);
                LoaderUtils.closeLoader();
                ToastUtil.toastLongMessage("网络连接失败！");
            }
        };
        String url = "http://203.0.113.10:9501/api/user/father/tree?token=" + MemberProfileUtil.getInstance().getToken() + "&death_user_family=" + chatInfo.getId();
        getAsyncTask.execute(url);
    }

    /**
     * The same endpoint is used for two purposes. With family 0, it fills infoEntity and the
     * visible profile views; with family 1, it only reads inFatherFamilyTree. A statusCode other
     * than 1 marks isError for either kind.
     */
    private void loaderProfile(final int type) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/profile";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("type", 1);
        param.param.add("userId", chatInfo.getId());
        param.param.add("family", type);
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            JSONObject data1 = result.getJSONObject("data");
                            if (type == 1) {
                                inFatherFamilyTree = data1.getInt("inFatherFamilyTree");
                            } else {
                                Gson gson = new Gson();
                                // infoEntity is replaced as a whole here, so a reload from
                                // onActivityResult discards any remark or ship set by the previous
                                // load.
                                infoEntity = gson.fromJson(data1.toString(), FriendInfoEntity.class);
                                if (infoEntity != null) {
                                    // Snapshots the follow state that the fan count was computed
                                    // with, before any toggling by subscription.
                                    loadedSubscribe = infoEntity.getIfSubscribe();
                                    // sellingShip and markInfo are parsed again from their raw
                                    // text. getString yields "null" for a JSON null, which this
                                    // check skips. It throws for an absent key, which jumps to the
                                    // catch after infoEntity has been assigned but before the
                                    // views are filled.
                                    if (!TextUtils.isEmpty(data1.getString("sellingShip")) && !TextUtils.equals("null", data1.getString("sellingShip"))) {
                                        FriendInfoEntity.SellingShip sellingShip = gson.fromJson(data1.getString("sellingShip"), FriendInfoEntity.SellingShip.class);
                                        if (sellingShip != null) {
                                            infoEntity.setShip(sellingShip);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(data1.getString("markInfo")) && !TextUtils.equals("null", data1.getString("markInfo"))) {
                                        MarkInfo markInfo = gson.fromJson(data1.getString("markInfo"), MarkInfo.class);
                                        if (markInfo != null) {
                                            infoEntity.setInfo(markInfo);
                                        }
                                    }
                                    identifying.setText("传联号: " + infoEntity.getHandNum());
                                    level.setText("" + infoEntity.getStar());
                                    careNum.setText("" + infoEntity.getSubscribeNum());
                                    fansNum.setText("" + infoEntity.getFollowerNum());
                                    // With a remark, the nick shows "name(remark)" and the chat
                                    // name becomes the remark. Without one, both show the plain
                                    // name, and close or back returns that name.
                                    if (infoEntity.getInfo() != null && !TextUtils.isEmpty(infoEntity.getInfo().getMark())) {
                                        nick.setText(infoEntity.getName() + "(" + infoEntity.getInfo().getMark() + ")");
                                        chatInfo.setChatName(infoEntity.getInfo().getMark());
                                    } else {
                                        chatInfo.setChatName(infoEntity.getName());
                                        nick.setText(chatInfo.getChatName());
                                    }
                                    // The thumbnail is preferred over the full head image. When
                                    // both are empty, the head view keeps whatever it showed
                                    // before.
                                    if (!TextUtils.isEmpty(infoEntity.getThumbHeadImg()))
                                        GlideUtils.loaderHead(infoEntity.getThumbHeadImg(), headImage);
                                    else if (!TextUtils.isEmpty(infoEntity.getHeadImgUrl()))
                                        GlideUtils.loaderHead(infoEntity.getHeadImgUrl(), headImage);
                                    // As with the gender extra, anything other than "男" gets the
                                    // girl icon.
                                    if (TextUtils.equals("男", infoEntity.getSex())) {
                                        Icon.setImageResource(R.mipmap.boy_icon);
                                    } else {
                                        Icon.setImageResource(R.mipmap.girl_icon);
                                    }
                                    praiseNum.setText("" + infoEntity.getTotalPraiseNum());
                                    // A missing offer shows "0 张", and a zero count disables
                                    // buying.
                                    if (infoEntity.getShip() != null) {
                                        ticketNum.setText(infoEntity.getShip().getShipNum() + " 张");
                                        if (infoEntity.getShip().getShipNum() == 0) {
                                            buy.setEnabled(false);
                                        }
                                    } else {
                                        ticketNum.setText("0 张");
                                        buy.setEnabled(false);
                                    }
                                } else {
                                    ToastUtil.toastShortMessage("数据解析错误");
                                }
                            }
                        } else {
                            isError = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                isError = true;
            }
        };
        asyncHttpConnect.execute(param);
    }

    /**
     * Asks the IM SDK for the user's full info and for the current friend list, and copies the
     * nickname, id and friend remark into a local ContactItemBean. The two callbacks run
     * independently, and each reports an error as a short toast showing the code and description.
     */
    private void loadUserProfile(String mId) {
        List<String> list = new ArrayList<>();
        list.add(mId);
        ContactItemBean bean = new ContactItemBean();
        bean.setFriend(true);
        V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "loadUserProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos != null) {
                    // Only a single-entry result is copied; any other size leaves the bean's
                    // nickname and id unset.
                    if (v2TIMUserFullInfos.size() == 1) {
                        Log.e(TAG, "onSuccess--" + v2TIMUserFullInfos.get(0).getNickName());
                        V2TIMUserFullInfo timUserFullInfo = v2TIMUserFullInfos.get(0);
                        bean.setNickname(timUserFullInfo.getNickName());
                        bean.setId(timUserFullInfo.getUserID());
                    }
                }
            }
        });
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getFriendList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                if (v2TIMFriendInfos != null && v2TIMFriendInfos.size() > 0) {
                    for (V2TIMFriendInfo friendInfo : v2TIMFriendInfos) {
                        String userID = friendInfo.getUserID();
                        // Stops at the first friend whose id matches.
                        if (TextUtils.equals(userID, mId)) {
                            bean.setFriend(true);
                            bean.setRemark(friendInfo.getFriendRemark());
                            break;
                        }
                    }
                }
            }
        });
    }

    private void deleteFriend() {
        List<String> friend = new ArrayList<>();
        friend.add(chatInfo.getId());
        // The single-element list holds the friend's id. The 2 is passed through to the IM SDK
        // unchanged.
        TIMFriendshipManager.getInstance().deleteFriends(friend, 2, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                ToastUtil.toastShortMessage("Error code = " + i + ", desc = " + s);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                // After the friend is deleted, the local conversation is removed and the friend
                // data refresh is triggered. MainActivity is then restarted with a cleared task,
                // so no screen about the removed friend stays on the back stack.
                ConversationManagerKit.getInstance().deleteConversation(chatInfo.getId(), false);
                MemberProfileUtil.getInstance().setUpdate(true);
                Intent intent = new Intent(FriendInformation.this, MainActivity.class);
                ConversationManagerKit.getInstance().getAllFriendInfo();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private HttpListener removeRelationHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    jsonResult.getInt("statusCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    private void removeRelation() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/remove/friends/info";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("whoId", chatInfo.getId());
        param.param.add("relationName", "");
        param.httpListener = removeRelationHttpListener;
        asyncHttpConnect.execute(param);
    }

    /**
     * Handles the follow toggle response. Local state changes only when statusCode is 1, and any
     * other status shows the server's data text.
     */
    private HttpListener subscriptionListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    int statusCode = result.getInt("statusCode");
                    if (statusCode == 1) {
                        FourFragment.FOUR_FRAGMENT_REFRESH = true;
                        // The flag is flipped locally rather than reloaded. FourFragment's static
                        // refresh flag is raised so that screen reloads its own data.
                        infoEntity.setIfSubscribe(infoEntity.getIfSubscribe() == 1 ? 0 : 1);
                        if (infoEntity.getIfSubscribe() == 1) {
                            // followerNum keeps its loaded value, so the display is rebuilt from
                            // it. For example, with 10 loaded and loadedSubscribe 1, unfollowing
                            // shows 10 - 1 = 9 and following again shows 10 + 1 - 1 = 10. With
                            // loadedSubscribe 0, it goes 11 and then back to 10.
                            fansNum.setText("" + (infoEntity.getFollowerNum() + 1 - loadedSubscribe));
                        } else {
                            fansNum.setText("" + (infoEntity.getFollowerNum() - loadedSubscribe));
                        }
                    } else {
                        ToastUtil.toastShortMessage(result.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            Log.e(TAG, "onError: ");
        }
    };

    /**
     * The same request is sent for both the follow and unfollow menu titles. Which way the local
     * flag flips depends only on its current value.
     */
    private void subscription() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/subscribe";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("followerId", chatInfo.getId());
        httpParam.httpListener = subscriptionListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Sends a family tree copy application to the friend. It is only reached after the copy checks
     * pass and the user confirms the prompt.
     */
    private void applyCopy() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/family/application";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("toUserId", chatInfo.getId());
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            // Success shows a custom toast. A non-1 status toasts the server's
                            // data text, and a network error toasts the error message.
                            CustomToastUtil.customUi("发送成功！");
                        } else {
                            ToastUtil.toastShortMessage(result.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.toastShortMessage(msg);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    private OnReturnListener onReturnListner = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            // The popup is dismissed first, so it is gone whether the chosen action opens a screen
            // or only sends a request.
            mCustomPopWindow.dissmiss();
            PopWindowBean bean = popList.get(position);
            // Actions are chosen by the item's id, not by its position, so reordering popList in
            // onClick would not change what each item does.
            int id = bean.getId();
            switch (id) {
                case 1:
                    //1关注
                    subscription();
                    break;
                case 2:
                    //2举报
                    Intent intent = new Intent(FriendInformation.this, ReportActivity.class);
                    intent.putExtra("id", "" + chatInfo.getId());
                    // The report screen gets the friend's id as a string, with type 0.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case 3:
                    //3删除
                    ErrorDialog.getInstance().showError(FriendInformation.this, "确定删除此人?", null, new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                            if (confirm)
                                deleteFriend();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * @param type 0无法修改  1对方未认证  3网络异常  4不用复制家谱 5 对方未认证不支持复制 6 完善父亲节点后复制 7对方无祖先 8 询问他 9 男完善后复制
     */
    private void dialog(int type) {
        // The dialog is shown first, and its content is replaced with the notice layout
        // afterwards. Its window is then sized to wrap that content and centred.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.know);
        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView content1 = (TextView) alertDialog.findViewById(R.id.know_content);
        TextView know = (TextView) alertDialog.findViewById(R.id.know_button);
        // Types without a case here, such as 6, leave the layout's own text in place. Type 8
        // relies on familyTopName, which only getMap sets.
        switch (type) {
            case 0:
                content1.setText("对方已存在自己的家谱中或已传连、传联关系暂不支持修改，如有需要，请到家谱中与相应的人断连关系，然后重新传连。");
                break;
            case 1:
                content1.setText("对方未实名认证，不支持传连");
                break;
            case 3:
                content1.setText("网络延时，无法获取对方信息");
                break;
            case 4:
                content1.setText("你们已经在一个族谱中，无需复制！");
                break;
            case 5:
                content1.setText("对方未实名认证，不支持复制");
                break;
            case 6:
                content1.setText("为了使家谱信息更准确，至少需完善自己的父亲节点才可以复制家谱!");
                break;
            case 7:
                content1.setText("对方无祖先可复制，请尝试与他（她）传连吧！");
                break;
            case 8:
                content1.setText(familyTopName + "健在，为减少错误率，他才有权复制家谱！");
                break;
            case 9:
                content1.setText("请完善家谱中最顶上男性的资料后再申请复制！");
                break;
        }
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used by both the buy and the remark screens. Only the full profile
        // and IM data reload here; inFatherFamilyTree and the tree results are not fetched again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loaderProfile(0);
            loadUserProfile(chatInfo.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does what the close button does: it returns the remark or the chat name as "title"
        // with RESULT_OK and finishes. The event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent_friend_info = new Intent();
            if (infoEntity != null && infoEntity.getInfo() != null && !TextUtils.isEmpty(infoEntity.getInfo().getMark())) {
                Log.e(TAG, "title==" + infoEntity.getInfo().getMark());
                intent_friend_info.putExtra("title", infoEntity.getInfo().getMark());
                setResult(RESULT_OK, intent_friend_info);
            } else {
                intent_friend_info.putExtra("title", chatInfo.getChatName());
                setResult(RESULT_OK, intent_friend_info);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
