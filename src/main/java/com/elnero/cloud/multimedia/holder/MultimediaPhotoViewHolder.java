/*
 * Binds a photo entity to one row. It fills the top and bottom bars, the title and the formatted
 * time, and shows the key list in a grid or hides the grid when there are no keys. Tapping a cell
 * opens the preview activity with that cell's index and the whole list. The top bar's right action
 * reports code 101 to the adapter's listener.
 */
package com.elnero.cloud.multimedia.holder;

import android.content.Intent;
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
 * 相册多媒体
 */

public class MultimediaPhotoViewHolder extends MultimediaBaseViewHolder {

    //顶部控件
    private MultimediaTopLayout topLayout;

    //标题
    private TextView title;

    //时间
    private TextView data;

    //多媒体内容
    private MultimediaGridView gridView;

    //底部控件
    private MultimediaBottomLayout bottomLayout;

    public MultimediaPhotoViewHolder(View itemView) {
        super(itemView);
        topLayout = (MultimediaTopLayout) contentView.findViewById(R.id.photo_top_layout);
        title = (TextView) contentView.findViewById(R.id.photo_title);
        data = (TextView) contentView.findViewById(R.id.photo_data);
        gridView = (MultimediaGridView) contentView.findViewById(R.id.photo_grid);
        bottomLayout = (MultimediaBottomLayout) contentView.findViewById(R.id.photo_bottom_layout);

    }

    @Override
    public void layoutViews(final MultimediaEntity entity, final int position) {

        topLayout.setDataSource(entity);

        bottomLayout.setDataSource(entity);

        // Prefixing "" turns a null title into the text "null" instead of passing null to setText.
        title.setText("" + entity.getTitle());

        data.setText(DateUtil.longToMinute(entity.getCreated_at()));

        // The keys go to the grid as they are, so unlike the essay holder, blank entries stay and
        // take up cells.
        if (entity.getUriKey() != null && entity.getUriKey().size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setDataSource(entity.getUriKey());

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MultimediaKit.getContext(), MultimediaPreviewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) entity.getUriKey());
                    MultimediaKit.getContext().startActivity(intent);
                }
            });
        } else {
            // The click listener is cleared before hiding, so a recycled holder keeps no handler
            // tied to an earlier entity's images.
            gridView.setOnItemClickListener(null);
            gridView.setVisibility(View.GONE);
        }

        // This runs only when an adapter with a listener exists. A click reports code 101 with the
        // entity and row position captured at bind.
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
