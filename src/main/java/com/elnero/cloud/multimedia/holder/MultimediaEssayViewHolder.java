/*
 * Binds an essay entity to one row. The top and bottom bars get the whole entity, blank keys are
 * removed from the entity's list, and the grid then shows the remaining keys or hides itself.
 * Title, formatted time and content text are set after that. Tapping a grid cell opens the preview
 * activity with the tapped index and the key list, and the top bar's right action reports code 101
 * to the adapter's listener.
 */
package com.elnero.cloud.multimedia.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.cloud.multimedia.MultimediaPreviewActivity;
import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.holder.view.MultimediaBottomLayout;
import com.elnero.cloud.multimedia.holder.view.MultimediaGridView;
import com.elnero.cloud.multimedia.holder.view.MultimediaTopLayout;
import com.elnero.commonality.utils.DateUtil;

import java.io.Serializable;

/**
 * 随笔多媒体
 */

public class MultimediaEssayViewHolder extends MultimediaBaseViewHolder {

    //顶部布局
    private MultimediaTopLayout topLayout;

    //底部布局
    private MultimediaBottomLayout bottomLayout;

    //多媒体内容
    private MultimediaGridView gridView;

    //多媒体标题
    private TextView titleTv;

    //多媒体日期
    private TextView dataTv;

    //多媒体内容
    private TextView foldTextView;

    public MultimediaEssayViewHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder, so each later bind only sets data.
        topLayout = (MultimediaTopLayout) contentView.findViewById(R.id.essay_top_layout);
        bottomLayout = (MultimediaBottomLayout) contentView.findViewById(R.id.essay_bottom_layout);
        gridView = (MultimediaGridView) contentView.findViewById(R.id.essay_grid);
        titleTv = (TextView) contentView.findViewById(R.id.essay_title);
        dataTv = (TextView) contentView.findViewById(R.id.essay_data);
        foldTextView = (TextView) contentView.findViewById(R.id.essay_content);
    }

    @Override
    public void layoutViews(final MultimediaEntity entity, final int position) {

        topLayout.setDataSource(entity);

        bottomLayout.setDataSource(entity);

        // Blank keys are removed from the entity's own list. The i-- makes the next pass recheck
        // the index that the following entry slid into. Example: ["a","","","b"] removes index 1
        // twice and ends as ["a","b"].
        if (entity.getUriKey() != null) {
            for (int i = 0; i < entity.getUriKey().size(); i++) {
                if (TextUtils.isEmpty(entity.getUriKey().get(i))) {
                    entity.getUriKey().remove(i);
                    i--;
                }
            }
        }

        // This check runs after the cleanup, so a list that held only blank keys hides the grid.
        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setDataSource(entity.getUriKey());

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MultimediaKit.getContext(), MultimediaPreviewActivity.class);
                    // MultimediaKit.getContext() is used to start the activity, and a context that
                    // is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) entity.getUriKey());
                    MultimediaKit.getContext().startActivity(intent);
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }

        titleTv.setText(entity.getTitle());

        dataTv.setText(DateUtil.longToMinute(entity.getCreated_at()));

        foldTextView.setText(entity.getContent());

        // The click handler is attached only when an adapter and its listener exist at bind time.
        // It passes action code 101 with the entity and row position captured in this bind.
        if (mAdapter != null && mAdapter.getListener() != null) {
            topLayout.setOnRightOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.getListener().onItemClick(101, entity, position);
                }
            });
        }
    }
}
