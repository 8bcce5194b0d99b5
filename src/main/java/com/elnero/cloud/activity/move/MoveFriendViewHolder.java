/*
 * Binds one MoveFriendEntity into a move_item_item row of MoveActivity's inner friend lists,
 * showing the user name and a circular avatar.
 */
package com.elnero.cloud.activity.move;

import android.text.TextUtils;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.view.CircleImageView;
import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.adapter.holder.BaseViewHolderManager;

public class MoveFriendViewHolder extends BaseViewHolderManager<MoveFriendEntity> {
    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, MoveFriendEntity moveFriendEntity) {
        TextView tv = getView(baseViewHolder, R.id.move_item_item_tv);
        CircleImageView iv = getView(baseViewHolder, R.id.move_item_item_iv);
        tv.setText(moveFriendEntity.getUserName());
        // A null or empty face falls back to the default profile drawable, which also replaces any
        // avatar a recycled row still shows.
        if (!TextUtils.isEmpty(moveFriendEntity.getFace())) {
            GlideUtils.loaderHead(moveFriendEntity.getFace(), 50, iv);
        } else {
            iv.setImageResource(R.drawable.default_profile);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.move_item_item;
    }
}
