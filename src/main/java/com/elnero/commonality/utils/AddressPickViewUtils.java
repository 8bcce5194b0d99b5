/*
 * Opens a bottom-aligned, full-width dialog with an AddressView and relays the chosen province,
 * city and district to the caller. The caller's listener is wrapped so that the dialog is
 * dismissed before it runs, and a null listener just closes the dialog.
 */
package com.elnero.commonality.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.elnero.commonality.R;
import com.elnero.commonality.bean.AddressEntity;
import com.elnero.commonality.view.AddressView;

/** Shows the address picker in a bottom dialog; confirming closes it and reports the choice. */
public class AddressPickViewUtils {

    public static void getAddressView(Context context, final AddressView.AddressViewCompleteListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // show() comes before setContentView() so that the AlertDialog's own content setup, done
        // when it is first shown, does not replace the picker layout.
        dialog.show();
        dialog.setContentView(R.layout.address_pick_dialog);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        AddressView addressView = dialog.findViewById(R.id.address_pick_dialog_view);
        addressView.setCompleteListener(new AddressView.AddressViewCompleteListener() {
            @Override
            public void onCall(AddressEntity province, AddressEntity city, AddressEntity district) {
                dialog.dismiss();
                if (listener != null) listener.onCall(province, city, district);
            }
        });
    }
}
