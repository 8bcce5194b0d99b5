/*
 * Inflates a fixed bottom bar of three icon-and-count pairs into this LinearLayout and fills the
 * counts from a MultimediaEntity. Each constructor runs initView, so the child views exist before
 * setDataSource is called, and setDataSource only rewrites the three count texts.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

public class MultimediaBottomLayout extends LinearLayout {

    private LinearLayout comment;
    private ImageView commentIv;
    private TextView commentTv;

    private LinearLayout praise;
    private ImageView praiseIv;
    private TextView praiseTv;

    private LinearLayout tread;
    private ImageView treadIv;
    private TextView treadTv;


    public MultimediaBottomLayout(Context context) {
        super(context);
        initView();
    }

    public MultimediaBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultimediaBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this layout, which
        // is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.multimedia_bottom, this);
        comment = findViewById(R.id.multimedia_bottom_comment);
        commentIv = findViewById(R.id.multimedia_bottom_comment_iv);
        commentTv = findViewById(R.id.multimedia_bottom_comment_tv);
        praise = findViewById(R.id.multimedia_bottom_praise);
        praiseIv = findViewById(R.id.multimedia_bottom_praise_iv);
        praiseTv = findViewById(R.id.multimedia_bottom_praise_tv);
        tread = findViewById(R.id.multimedia_bottom_tread);
        treadIv = findViewById(R.id.multimedia_bottom_tread_iv);
        treadTv = findViewById(R.id.multimedia_bottom_tread_tv);

    }

    /**
     * 设置数据源
     *
     * @param entity 数据源
     */
    public void setDataSource(MultimediaEntity entity) {
        // A null entity leaves whatever counts were shown before untouched.
        if (entity == null) {
            return;
        }
        // Appending an empty string turns each count into its decimal text, for example 12 becomes
        // "12", so setText receives a String rather than a number it could read as a resource id.
        commentTv.setText(entity.getCommentCount() + "");
        praiseTv.setText(entity.getUpCount() + "");
        treadTv.setText(entity.getDownCount() + "");
    }

}
