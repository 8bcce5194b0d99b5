/*
 * Shows a user's profile and lets the viewer add them as a friend or open their posts. onCreate
 * reads the "id" and "source" extras and requests the profile. A successful response fills the
 * header and counters and, unless the profile status is 2, runs the IM SDK friendship check. The
 * add button starts disabled and is enabled only when that check reports result type 0. Tapping it
 * opens the add-friend screen for result, whose reply relabels and disables the button, while the
 * posts area opens FriendDynamicActivity with the same user id.
 */
package com.elnero.cloud.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.chat.ImChatFragment;
import com.elnero.cloud.activity.friend.bean.FriendInfoEntity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看好友的信息
 */
public class FriendLookInfo extends BaseActivity implements View.OnClickListener {
    private String TAG = FriendLookInfo.class.getName();
    //标题栏
    private StatusBarLayout barLayout;
    //添加好友的按钮
    private Button addBtn;
    //个人信息
    private ImageView icon;
    private ImageView gender;
    private TextView nick;
    private TextView idCart;
    //行为
    private TextView star;
    private TextView care;
    private TextView fans;
    private TextView praise;
    private LinearLayout dynamicBackground;
    //获取用户id
    private String userId;
    //获取用户来源
    private ImFriendSource source;
    //得到好友的信息
    private FriendInfoEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定界面
        setContentView(R.layout.friend_look_info);
        //初始化界面
        initView();
        //获取上一个界面Intent传递的数据
        Intent intent = getIntent();
        userId = intent.getStringExtra("id");
        // source is only forwarded to the add-friend screen; nothing else in this class reads it.
        source = (ImFriendSource) intent.getSerializableExtra("source");
        //请求好友信息
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), String.valueOf(userId), new HttpListener() {
            @Override
            public void onPostData(String jsonData) {
                // Only code 200 with statusCode 1 and parsable data updates the screen. Any other
                // reply, a JSON error or onError leaves the views as laid out and the add button
                // disabled.
                try {
                    JSONObject object = new JSONObject(jsonData);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject result = object.getJSONObject("result");
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 1) {
                            JSONObject data = result.getJSONObject("data");
                            Gson gson = new Gson();
                            // The avatar tap also reads bean, and it does nothing until this
                            // assignment has produced a non-null value.
                            bean = gson.fromJson(data.toString(), FriendInfoEntity.class);
                            if (bean != null) {
                                //获取头像
                                GlideUtils.loaderHead(bean.getThumbHeadImg(), 80, icon);
                                nick.setText(bean.getName());
                                idCart.setText("传联号: " + bean.getHandNum());
                                star.setText(bean.getStar() + "");
                                care.setText(bean.getSubscribeNum() + "");
                                fans.setText(bean.getFollowerNum() + "");
                                praise.setText(bean.getTotalPraiseNum() + "");
                                // Only the exact value 男 selects the boy icon; any other value,
                                // including null, shows the girl icon.
                                if ("男".equals(bean.getSex())) {
                                    gender.setImageResource(R.mipmap.boy_icon);
                                } else {
                                    gender.setImageResource(R.mipmap.girl_icon);
                                }

                                // When status is 2 the friendship check is skipped, so the add
                                // button stays disabled, because that check is the only place that
                                // enables it.
                                if (bean.getStatus() != 2) {
                                    checkFriends(String.valueOf(userId));
                                }
                            } else {
                                ToastUtil.toastShortMessage("数据错误！");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 初始化界面的方法
     */
    private void initView() {
        barLayout = (StatusBarLayout) findViewById(R.id.friend_look_info_bar);
        addBtn = (Button) findViewById(R.id.friend_look_info_addbtn);
        icon = (ImageView) findViewById(R.id.friend_look_info_icon);
        gender = (ImageView) findViewById(R.id.friend_look_info_gender);
        nick = (TextView) findViewById(R.id.friend_look_info_nick);
        idCart = (TextView) findViewById(R.id.friend_look_info_id);
        star = (TextView) findViewById(R.id.friend_look_info_star);
        care = (TextView) findViewById(R.id.friend_look_info_care);
        fans = (TextView) findViewById(R.id.friend_look_info_fans);
        praise = (TextView) findViewById(R.id.friend_look_info_praise);
        dynamicBackground = (LinearLayout) findViewById(R.id.friend_look_info_dynamic);
        //设置返回监听
        barLayout.setOnItemClickListener(function -> {
            finish();
        });
        //其他按钮
        icon.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        dynamicBackground.setOnClickListener(this);
        //默认不可用
        addBtn.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.friend_look_info_icon:
                //放大好友的图片
                if (bean == null) {
                    return;
                }

                if (TextUtils.isEmpty(bean.getThumbHeadImg())) {
                    return;
                }

                // The thumbnail URL is wrapped in a one-item list because the photo viewer takes a
                // list.
                List<String> list = new ArrayList<>();
                list.add(bean.getThumbHeadImg());
                //查看大图
                Intent intent = new Intent(FriendLookInfo.this, PhotoViewerActivity.class);
                intent.putExtra("index", 1);
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);
                break;
            case R.id.friend_look_info_addbtn:
                //跳转到加好友界面
                Intent addFriendIntent = new Intent(FriendLookInfo.this, FriendAddFriendActivity.class);
                addFriendIntent.putExtra("source", source);
                addFriendIntent.putExtra("usid", userId);
                // onActivityResult matches request code 1000 to pick up the add result.
                startActivityForResult(addFriendIntent, 1000);
                break;
            case R.id.friend_look_info_dynamic:
                //跳转到朋友动态界面
                Intent dyIntent = new Intent(FriendLookInfo.this, FriendDynamicActivity.class);
                dyIntent.putExtra("usid", userId);
                startActivity(dyIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 for request 1000 is handled, and the add-friend screen puts its
        // outcome in the "code" extra.
        if (requestCode == 1000 && resultCode == 200) {
            //得到加好友的返回值
            int code = data.getIntExtra("code", 0);
            // Code 0 and code 30539 each set their own label. Any other code keeps the old label,
            // but the lines below still switch the background and disable the button.
            switch (code) {
                case 0:
                    //添加好友成功
                    addBtn.setText("添加成功");
                    break;
                case 30539:
                    //等待好友验证
                    addBtn.setText("等待好友验证");
                    break;
            }
            addBtn.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
            addBtn.setEnabled(false);
        }
    }

    /**
     * 查看好友的关系
     */
    private void checkFriends(String usid) {
        // The check covers the single user passed in.
        List<String> users = new ArrayList<>();
        users.add(usid);
        TIMFriendCheckInfo checkInfo = new TIMFriendCheckInfo();
        checkInfo.setUsers(users);
        checkInfo.setCheckType(2);

        TIMFriendshipManager.getInstance().checkFriends(checkInfo, new TIMValueCallBack<List<TIMCheckFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                // A failed check is only logged, so the button stays disabled.
                Log.e(ImChatFragment.class.getName(), "onError: " + i + s);
            }

            @Override
            public void onSuccess(List<TIMCheckFriendResult> timCheckFriendResults) {
                // One result comes back per checked user, so with one user this loop runs once.
                // Types 1 to 3 all mark the user as already a friend and keep the button disabled,
                // and type 0 enables it with the active background. Any other type leaves the
                // disabled default set in initView.
                for (TIMCheckFriendResult timCheckFriendResult : timCheckFriendResults) {
                    //判断情况
                    switch (timCheckFriendResult.getResultType()) {
                        case 1:
                        case 2:
                        case 3:
                            //是好友
                            addBtn.setText("已是好友");
                            addBtn.setEnabled(false);
                            addBtn.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                            break;
                        case 0:
                            //不是好友
                            addBtn.setEnabled(true);
                            addBtn.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
