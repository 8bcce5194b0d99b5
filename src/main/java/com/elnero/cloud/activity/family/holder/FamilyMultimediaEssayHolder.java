/*
 * Binds an essay row: the title, optional body text, an optional author line and an optional image
 * grid whose taps open PhotoViewerActivity at the tapped image. Each optional part is set to GONE
 * when its data is missing and back to VISIBLE when present, which a reused holder needs so it
 * does not show the previous entity's state. The grid is capped with setMaxNum(3) and given the
 * whole key list, and the viewer also receives the whole list.
 */
package com.elnero.cloud.activity.family.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.bbs.CommunityKit;
import com.elnero.cloud.bbs.model.CommunityGridOnItemClickListener;
import com.elnero.cloud.bbs.view.CommunityGridView;

import java.io.Serializable;

public class FamilyMultimediaEssayHolder extends FamilyMultimediaBaseHolder {

    private TextView titleTextView;
    private TextView contentTextView;
    private CommunityGridView gridView;
    private TextView authorTextView;
    private LinearLayout authorBg;

    public FamilyMultimediaEssayHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) contentView.findViewById(R.id.family_essay_multimedia_title);
        contentTextView = (TextView) contentView.findViewById(R.id.family_essay_multimedia_content);
        gridView = (CommunityGridView) contentView.findViewById(R.id.family_essay_multimedia_item);
        authorTextView = (TextView) contentView.findViewById(R.id.family_essay_multimedia_author);
        authorBg = (LinearLayout) contentView.findViewById(R.id.family_essay_multimedia_author_bg);
    }

    @Override
    public void setDataSource(int position, final FamilyMultimediaEntity entity) {

        // Concatenating with an empty string turns a null title into the text "null" instead of
        // passing null to setText.
        titleTextView.setText("" + entity.getTitle());

        // Content that is empty or the literal string "null" is not shown, and the TextView is
        // hidden.
        if (!TextUtils.isEmpty(entity.getContent()) && !TextUtils.equals("null", entity.getContent())) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText("" + entity.getContent());
        } else {
            contentTextView.setVisibility(View.GONE);
        }

        // Null or empty user info hides the whole author container, not just its text; otherwise
        // the name is shown after a fixed label.
        if (TextUtils.isEmpty(entity.getUserInfo())) {
            authorBg.setVisibility(View.GONE);
        } else {
            authorBg.setVisibility(View.VISIBLE);
            authorTextView.setText("添加者：" + entity.getUserInfo());
        }

        // A null or empty key list only hides the grid, so any data and listener from an earlier
        // bind stay on it unseen.
        if (entity.getUriKey() == null || entity.getUriKey().size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            gridView.setMaxNum(3);
            gridView.setDataSource(entity.getUriKey());

            gridView.setAdapterItemClick(new CommunityGridOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The application context has no activity task, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it; e.g. tapping the second image sends
                    // index 1 with the full key list, and the Serializable cast succeeds only if
                    // that list's class is serializable.
                    Intent intent = new Intent(CommunityKit.getAppContext(), PhotoViewerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", position);
                    intent.putExtra("list", (Serializable) entity.getUriKey());
                    CommunityKit.getAppContext().startActivity(intent);
                }
            });
        }
    }
}
