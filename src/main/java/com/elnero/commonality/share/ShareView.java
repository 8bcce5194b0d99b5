/*
 * A share panel: it inflates a layout holding a grid, fills it with four fixed share targets, and
 * hands click handling to the caller through setOnItemClick. Every constructor calls initView, so
 * the grid, list and adapter exist before any public method can be used.
 */
package com.elnero.commonality.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elnero.commonality.R;
import com.elnero.commonality.share.adapter.ShareAdapter;
import com.elnero.commonality.share.bean.ShareBean;
import com.elnero.commonality.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ShareView extends LinearLayout {
    private MyGridView myGridView;
    private ShareAdapter adapter;
    private List<ShareBean> list;


    public ShareView(Context context) {
        super(context);
        initView();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareView(Context context,  AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();

    }
    /**
     * The list is created and filled before the adapter is built around it, so the grid shows all
     * four entries on its first layout; findViewById only works after the inflate call has
     * attached the layout to this view.
     */
    private void initView() {
        inflate(getContext(), R.layout.share_view, this);
        myGridView=(MyGridView)findViewById(R.id.share_item);

        list=new ArrayList<>();
        getShareBean();
        adapter=new ShareAdapter(getContext(),list);
        myGridView.setAdapter(adapter);
    }

    /**
     * Appends entries with ids 1, 2, 3 and 6 in that order, and the grid positions follow that
     * order. Each title comes from a string resource. Calling this again adds four more entries to
     * the same list.
     */
    public void getShareBean() {
        ShareBean bean=new ShareBean();
        bean.setId(1);
        bean.setTitle(getContext().getResources().getString(R.string.share_friend));
        // setUrl is given a drawable resource id, not a web address.
        bean.setUrl(R.drawable.handlian);
        list.add(bean);

        bean=new ShareBean();
        bean.setId(2);
        bean.setTitle(getContext().getResources().getString(R.string.share_wx));
        bean.setUrl(R.drawable.we_chat);
        list.add(bean);

        bean=new ShareBean();
        bean.setId(3);
        bean.setTitle(getContext().getResources().getString(R.string.share_pyq));
        bean.setUrl(R.drawable.we_chat_pyq);
        list.add(bean);

        bean=new ShareBean();
        bean.setId(6);
        bean.setTitle(getContext().getResources().getString(R.string.share_wb));
        bean.setUrl(R.drawable.wb);
        list.add(bean);

    }

    /**
     * The listener receives the grid position, which indexes the list in the order getShareBean
     * built it, e.g. position 3 is the entry with id 6.
     */
    public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {
        myGridView.setOnItemClickListener(itemClick);
    }
}
