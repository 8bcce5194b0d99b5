/*
 * Binds a music row: the title, an optional author line and a CommunityMusicLayout pointed at the
 * entity's first URI key. Missing user info or keys set the matching view to GONE, and present
 * ones set it back to VISIBLE, which matters because holders are reused across entities.
 */
package com.elnero.cloud.activity.family.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.bbs.view.CommunityMusicLayout;

public class FamilyMultimediaMusicHolder extends FamilyMultimediaBaseHolder {

    private CommunityMusicLayout musicLayout;
    private TextView titleTextView;
    private TextView authorTextView;
    private LinearLayout authorBg;

    public FamilyMultimediaMusicHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) contentView.findViewById(R.id.family_music_multimedia_title);
        musicLayout = (CommunityMusicLayout) contentView.findViewById(R.id.family_music_multimedia_item);
        authorTextView = (TextView) contentView.findViewById(R.id.family_music_multimedia_author);
        authorBg = (LinearLayout) contentView.findViewById(R.id.family_music_multimedia_author_bg);
    }

    @Override
    public void setDataSource(int position, FamilyMultimediaEntity entity) {

        // Concatenating with an empty string shows a null title as the text "null" rather than
        // passing null to setText.
        titleTextView.setText("" + entity.getTitle());

        // Null or empty user info hides the whole author container; otherwise the name follows a
        // fixed label.
        if (TextUtils.isEmpty(entity.getUserInfo())) {
            authorBg.setVisibility(View.GONE);
        } else {
            authorBg.setVisibility(View.VISIBLE);
            authorTextView.setText("添加者：" + entity.getUserInfo());
        }


        // Only the first key is played. With no keys, setUrl is not called and the layout is hidden.
        if (entity.getUriKey() != null && entity.getUriKey().size() != 0) {
            musicLayout.setVisibility(View.VISIBLE);
            musicLayout.setUrl(entity.getUriKey().get(0));
        } else {
            musicLayout.setVisibility(View.GONE);
        }
    }
}
