/*
 * Hosts the chat screen. On creation and on every new intent it checks that the extras carry a
 * ChatInfo under chatInfo, then replaces the container with a fresh ImChatFragment that gets those
 * extras; otherwise it finishes. A result for request code 100 is passed on to the current
 * fragment.
 */
package com.elnero.cloud.activity.chat;

import android.content.Intent;
import android.os.Bundle;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * 聊天页：把 extra "chatInfo"（单聊或群聊）交给 ImChatFragment
 */
public class IMChatActivity extends BaseActivity {

    private ImChatFragment mChatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity);
        chat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a running instance switch to another conversation by building a new fragment from
        // the new intent's extras.
        chat(intent);
    }

    private void chat(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !(bundle.getSerializable("chatInfo") instanceof ChatInfo)) {
            finish();
            return;
        }
        mChatFragment = new ImChatFragment();
        mChatFragment.setArguments(bundle);
        // replace drops the previous fragment. commitAllowingStateLoss lets the change go through
        // even when state is already saved, as can happen when onNewIntent arrives while paused.
        getSupportFragmentManager().beginTransaction().replace(R.id.im_chat_container, mChatFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 好友资料页改了备注后带回新标题
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && mChatFragment != null) {
            mChatFragment.setTitle(data.getStringExtra("title"));
        }
    }
}
