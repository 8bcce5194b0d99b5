/*
 * Shows a short, screen-centered toast built from the module's custom layout. It uses the context
 * held by MultimediaKit, so callers need not pass one.
 */
package com.elnero.cloud.multimedia.tool;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.cloud.multimedia.R;

public class CustomToastUtil {
    public static void customUi(String title) {
        LayoutInflater inflater = LayoutInflater.from(MultimediaKit.getContext());
        View textEntryView = inflater.inflate(R.layout.multimedia_custom_toast, null);

        // A null or empty title leaves the text that the layout defines, rather than blanking it.
        if (!TextUtils.isEmpty(title)){
            TextView mlt_custom_toast_tv = (TextView) textEntryView.findViewById(R.id.mlt_custom_toast_tv);
            mlt_custom_toast_tv.setText(title);
        }

        Toast toast = new Toast(MultimediaKit.getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(textEntryView);
        toast.show();
    }
}
