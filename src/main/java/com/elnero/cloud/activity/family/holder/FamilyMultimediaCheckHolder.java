/*
 * Binds a selectable row, showing the entity's title and one of three icons chosen from its isAdd
 * and isFlag values.
 */
package com.elnero.cloud.activity.family.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;

public class FamilyMultimediaCheckHolder extends FamilyMultimediaBaseHolder {

    private ImageView imageView;
    private TextView textView;

    public FamilyMultimediaCheckHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) contentView.findViewById(R.id.family_multimedia_item_iv);
        textView = (TextView) contentView.findViewById(R.id.family_multimedia_item_tv);
    }

    @Override
    public void setDataSource(int position, FamilyMultimediaEntity entity) {

        textView.setText(entity.getTitle());

        if (!entity.isAdd()) {
            imageView.setImageResource(R.drawable.family_multimedia_select_gray);
        } else {
            if (entity.isFlag()) {
                imageView.setImageResource(R.drawable.family_multimedia_select);
            } else {
                imageView.setImageResource(R.drawable.family_multimedia_not);
            }
        }
    }
}
