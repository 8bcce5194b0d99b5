/*
 * Binds a list of records to list rows, each showing the record's text and a remove icon.
 * setDataSource fills the adapter's own list from the caller's entries, sorts it so records with
 * larger data values come first, and asks the view to redraw. getView reuses rows through a holder
 * kept in each row's tag. When a listener has been set, it reports taps on the icon or the row
 * with SEARCH_RECORDS_REMOVE_CODE or SEARCH_RECORDS_BACKGROUND_CODE, so set the listener before
 * rows are drawn.
 */
package com.elnero.commonality.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.search.bean.SearchRecordsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRecordsAdapter extends BaseAdapter {

    private Context context;
    private OnSearchRecordsAdapterListener listener;
    public static final int SEARCH_RECORDS_REMOVE_CODE = 101;
    public static final int SEARCH_RECORDS_BACKGROUND_CODE = 102;

    public interface OnSearchRecordsAdapterListener {
        void onListener(SearchRecordsBean searchRecordsBean, int code);
    }

    public SearchRecordsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Owned by the adapter: setDataSource copies entries in, so later changes to the caller's list
     * do not show up here.
     */
    private List<SearchRecordsBean> list = new ArrayList<>();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchRecordsViewHolder viewHolder;
        // A null view means there is no row to recycle, so one is inflated and its two child views
        // are cached in a holder stored as the tag; recycled rows then skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_records_item, viewGroup, false);
            viewHolder = new SearchRecordsViewHolder();
            viewHolder.content = view.findViewById(R.id.search_records_item_tv);
            viewHolder.remove = view.findViewById(R.id.search_records_item_remove);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SearchRecordsViewHolder) view.getTag();
        }
        SearchRecordsBean bean = list.get(i);
        if (!TextUtils.isEmpty(bean.getContent())) {
            viewHolder.content.setText(bean.getContent());
        }
        // Handlers are set again on every bind, so a recycled row reports the record now at
        // position i, not the one it first showed.
        if (listener != null) {
            viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListener(bean, SEARCH_RECORDS_REMOVE_CODE);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListener(bean, SEARCH_RECORDS_BACKGROUND_CODE);
                }
            });
        }
        return view;
    }


    class SearchRecordsViewHolder {
        TextView content;
        ImageView remove;
    }


    /**
     * The argument must not be null, since addAll throws NullPointerException on it.
     */
    public void setDataSource(List<SearchRecordsBean> list) {
        if (this.list.size() > 0) {
            this.list.clear();
        }
        this.list.addAll(list);
        // Sorting uses SearchRecordsBean.compareTo, so data values 100, 300, 200 end up ordered
        // 300, 200, 100.
        if (this.list.size() > 0)
            Collections.sort(this.list);
        super.notifyDataSetChanged();
    }

    public void setListener(OnSearchRecordsAdapterListener listener) {
        this.listener = listener;
    }
}
