/*
 * Fills a top bar with status icons whose visibility follows integer flags on a MultimediaEntity,
 * plus a right-hand group that takes a click listener from the caller. Views are looked up once in
 * initView from every constructor, and both public methods rely on that having run.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

public class MultimediaTopLayout extends RelativeLayout {

    private LinearLayout leftGroup;
    private ImageView leftGroupXq;
    private ImageView leftGroupSq;
    private ImageView leftGroupSave;
    private ImageView leftGroupHide;
    private ImageView leftGroupShield;
    private LinearLayout rightGroup;

    public MultimediaTopLayout(Context context) {
        super(context);
        initView();
    }

    public MultimediaTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultimediaTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.multimedia_top, this);
        leftGroup = findViewById(R.id.multimedia_top_left);
        leftGroupXq = findViewById(R.id.multimedia_top_left_xq);
        leftGroupSq = findViewById(R.id.multimedia_top_left_sq);
        leftGroupSave = findViewById(R.id.multimedia_top_left_save);
        leftGroupHide = findViewById(R.id.multimedia_top_left_hide);
        rightGroup = findViewById(R.id.multimedia_top_right);
        leftGroupShield = findViewById(R.id.multimedia_top_left_shield);
    }

    /**
     * 设置数据源
     *
     * @param entity 数据源
     */
    public void setDataSource(MultimediaEntity entity) {
        if (entity == null) {
            return;
        }
        // Every flag sets its icon to VISIBLE or GONE in both branches, so a view reused for
        // another entity never keeps an icon from the previous one; GONE also takes the icon out
        // of the layout.
        if (entity.getShareFriends() == 1) {
            leftGroupXq.setVisibility(VISIBLE);
        }else{
            leftGroupXq.setVisibility(GONE);
        }
        if (entity.getSharePublic() == 1) {
            leftGroupSq.setVisibility(VISIBLE);
        }else {
            leftGroupSq.setVisibility(GONE);
        }
        // The save and hide icons use opposite tests: isStoraged shows its icon for any value
        // other than 0, while isHidden hides its icon only at exactly 2, so 1 or 3 keeps it
        // visible.
        if (entity.getIsStoraged() == 0) {
            leftGroupSave.setVisibility(GONE);
        }else {
            leftGroupSave.setVisibility(VISIBLE);
        }
        if (entity.getIsHidden() == 2) {
            leftGroupHide.setVisibility(GONE);
        }else {
            leftGroupHide.setVisibility(VISIBLE);
        }
        // The shield icon is hidden when isShow is 1 and shown for any other value, such as 0.
        if (entity.getIsShow() == 1) {
            leftGroupShield.setVisibility(GONE);
        }else {
            leftGroupShield.setVisibility(VISIBLE);
        }

    }

    /**
     * The listener goes on the whole right group, not a single icon, and replaces any listener set
     * earlier.
     */
    public void setOnRightOnClick(View.OnClickListener r) {
        rightGroup.setOnClickListener(r);
    }


}
