/*
 * Adapts AddressView's completion callback into a listener that receives the chosen province, city
 * and district as separate name and code strings. setOnAddressPickerSure wraps the given listener
 * in one completion callback, and any level that came back null is passed on as empty strings
 * rather than null.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elnero.commonality.bean.AddressEntity;

/** The province/city/district picker reporting names and codes (ids) of the choice. */
public class AddressPickerView extends AddressView {

    public interface OnAddressPickerSureListener {
        void onSureClick(String province, String city, String area, String provinceCode, String cityCode, String districtCode);
    }

    public AddressPickerView(Context context) {
        super(context);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAddressPickerSure(final OnAddressPickerSureListener listener) {
        setCompleteListener(new AddressViewCompleteListener() {
            @Override
            public void onCall(AddressEntity p, AddressEntity c, AddressEntity d) {
                // The null check sits inside the callback, so passing null still installs a
                // callback, one that does nothing.
                if (listener != null) {
                    listener.onSureClick(name(p), name(c), name(d), code(p), code(c), code(d));
                }
            }
        });
    }

    private static String name(AddressEntity e) {
        return e == null ? "" : e.getName();
    }

    private static String code(AddressEntity e) {
        // The code is the entity's id as text, e.g. id 110101 gives "110101".
        return e == null ? "" : String.valueOf(e.getId());
    }
}
