/*
 * Activity that only shows the friend_copy_family layout and has no behavior of its own.
 */
package com.elnero.cloud.activity.friend;

import android.os.Bundle;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;

public class FriendCopyFamily extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_copy_family);
    }
}
