/*
 * Shows a group's introduction in a text box and lets only the group owner edit and save it
 * through the IM SDK. onCreate reads the group id, the current intro and an owner flag from the
 * launching intent. Non-owners get a read-only box and no save button. The save click sends the
 * text to the SDK, and only on success passes it to the static listener and closes the screen.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnero.commonality.base.BaseActivity;
import com.elnero.commonality.modle.GroupInfoListener;
import com.elnero.commonality.view.InputView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.qcloud.tim.uikit.R;

public class GroupIntroActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = GroupIntroActivity.class.getName();

    private String groupId;

    /**
     * Static, so a caller sets it before launching this screen and it is shared by every instance.
     * It is read only in the save success callback.
     */
    public static GroupInfoListener listener;

    private ImageView close;

    private Button button;

    private InputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_intro_activity);
        initView();
        groupId = getIntent().getStringExtra("groupId");
        String intro = getIntent().getStringExtra("intro");
        boolean isOwner = getIntent().getBooleanExtra("isOwner", false);
        // The placeholder appears only for a non-owner with an empty intro, so an owner with no
        // intro starts from an empty, editable box.
        if (TextUtils.isEmpty(intro) && !isOwner) {
            inputView.setInputText("还未设置群简介哦~~");
        } else {
            inputView.setInputText(intro);
        }
        // Order matters: the text is filled in first and then locked, so a non-owner still sees
        // the intro or placeholder.
        if (!isOwner) {
            inputView.unEditText();
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        close = findViewById(R.id.group_intro_close);
        button = findViewById(R.id.group_intro_button);
        inputView = findViewById(R.id.group_intro_input_view);
        inputView.setMaxNum(200);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.group_intro_close) {
            finish();
        } else if (i == R.id.group_intro_button) {
            String intro = inputView.getInputText();
            // A null result skips the update; an empty string is still sent to the SDK.
            if (intro == null) {
                return;
            }
            TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
            param.setIntroduction(intro);
            TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "modify group info failed, code:" + i + "|desc:" + s);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "modify group intro success");
                    if (listener != null) {
                        // The listener receives the text that was sent, not a value read back from
                        // the server.
                        listener.onSuccess(intro);
                    }
                    finish();
                }
            });
        }
    }

}
