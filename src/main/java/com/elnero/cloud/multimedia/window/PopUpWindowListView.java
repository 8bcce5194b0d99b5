/*
 * ListView that holds the popup menu's adapter. Callers must call init with the entries before
 * setOnCallBankListener, because the listener is stored on the adapter and is dropped while no
 * adapter exists.
 */
package com.elnero.cloud.multimedia.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class PopUpWindowListView extends ListView {
    private PopUpWindowAdapter adapter;
    public PopUpWindowListView(Context context) {
        super(context);
    }

    public PopUpWindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpWindowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null list is ignored and keeps any earlier adapter.
     */
    public void init(List<PopUpWindowEntity> list) {
        if (list!=null){
            this.adapter = new PopUpWindowAdapter(list);
            setAdapter(adapter);
        }
    }

    public void setOnCallBankListener(OnPopUpWindowListener listener){
        if (adapter!=null){
            adapter.setListener(listener);
        }
    }
}
