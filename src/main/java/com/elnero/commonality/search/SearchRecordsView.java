/*
 * Keeps a list of past search terms in SharedPreferences, saving each change under the
 * SEARCH_RECORD_LIST file and key and pushing it into SearchRecordsAdapter. put() appends a new
 * term, or moves a repeated term to the end with a fresh time, and stops growth at 19 entries by
 * evicting the first one. The adapter reports deletes and taps back through onListener, which
 * removes entries or forwards the tapped text to the OnSearchRecordsClickCallBack. A footer with a
 * clear-all action is present only while the list is non-empty: initFooter adds it, and it is
 * removed when the list empties.
 */
package com.elnero.commonality.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.search.adapter.SearchRecordsAdapter;
import com.elnero.commonality.search.bean.SearchRecordsBean;
import com.elnero.commonality.search.tool.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录
 */
public class SearchRecordsView extends ListView implements SearchRecordsAdapter.OnSearchRecordsAdapterListener{
    /***
     * 存储搜索记录的文件名称
     */
    public final static String SEARCH_RECORD_LIST = "search_record";

    /**
     * Ordered oldest first: put appends at the end and evicts index 0.
     */
    private List<SearchRecordsBean> searchList = new ArrayList<>();
    private SearchRecordsAdapter adapter;
    private SharedPreferences sharedPreferences;
    private View footerView;
    private OnSearchRecordsClickCallBack clickCallBack;

    public SearchRecordsView(Context context) {
        super(context);
        initView();
    }

    public SearchRecordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchRecordsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Restores saved records on creation; the footer is added only when at least one record
     * exists.
     */
    private void initView() {
        adapter = new SearchRecordsAdapter(getContext());
        adapter.setListener(this);
        setAdapter(adapter);

        sharedPreferences = getContext().getSharedPreferences(SEARCH_RECORD_LIST, Context.MODE_PRIVATE);
        searchList = SharedPreferenceUtils.getListData(sharedPreferences, SEARCH_RECORD_LIST, SearchRecordsBean.class);
        if (searchList.size() > 0) {
            adapter.setDataSource(searchList);
            if (null == footerView) {
                initFooter();
            }
        }
    }


    private void initFooter() {
        // This guard keeps a second footer from being added when initFooter runs again.
        if (null != footerView) {
            return;
        }
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.search_records_footer, null);
        TextView textView = (TextView) footerView.findViewById(R.id.search_records_footer_tv);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all first clears the field through onClearText(null), then saves and shows
                // the emptied list, and removes and nulls the footer so that the next put can add
                // it again.
                if (searchList.size() > 0) {
                    if (null != clickCallBack) {
                        clickCallBack.onClearText(null);
                    }
                    searchList.clear();
                    SharedPreferenceUtils.putData(sharedPreferences, SEARCH_RECORD_LIST, searchList);
                    adapter.setDataSource(searchList);
                    removeFooterView(footerView);
                    footerView = null;
                }
            }
        });
        addFooterView(footerView);
    }

    public void put(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        SearchRecordsBean bean = null;
        if (searchList.size() > 0) {
            // Once the list holds 19 records and the content is new, the oldest (first) one is
            // dropped and a new one appended. For example, 19 + 1 = 20 triggers this branch, and
            // the size stays at 19.
            if (searchList.size() + 1 >= 20 && !ifEqual(content)) {
                //达到20条上限
                searchList.remove(0);
                bean = new SearchRecordsBean(content, System.currentTimeMillis());
            } else {
                //没有达到20条，或已存在相同的
                if (ifEqual(content)) {
                    //找到相同的
                    for (int i = 0; i < searchList.size(); i++) {
                        // ifEqual has already refreshed this match's time; taking it out here and
                        // appending it below moves a repeated term to the end, so [a,b,c] searched
                        // with b becomes [a,c,b].
                        if (TextUtils.equals(content, searchList.get(i).getContent())) {
                            bean = searchList.get(i);
                            searchList.remove(i);
                            break;
                        }
                    }
                } else {
                    //没找到
                    bean = new SearchRecordsBean(content, System.currentTimeMillis());
                }
            }
        } else {
            bean = new SearchRecordsBean(content, System.currentTimeMillis());
        }
        if (null != bean) {
            searchList.add(bean);
            // The adapter is refreshed only after a successful save; if the save fails, searchList
            // still holds the change.
            boolean saved = SharedPreferenceUtils.putData(sharedPreferences, SEARCH_RECORD_LIST, searchList);
            if (saved) {
                adapter.setDataSource(searchList);
            }
        }
        // Adds the footer when the first record arrives or after clear-all has removed it.
        if(null == footerView && searchList.size() != 0){
            initFooter();
        }
    }

    /**
     * 集合中已经存在相同的
     *
     * @param content
     * @return
     */
    private boolean ifEqual(String content) {
        // Besides testing membership, this updates the time of the first match; put can call it
        // twice for one term, refreshing that time on each call.
        boolean found = false;
        for (SearchRecordsBean bean : searchList) {
            if (TextUtils.equals(content, bean.getContent())) {
                bean.setData(System.currentTimeMillis());
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 搜索记录监听
     *
     * @param listener
     */
    public void setClickCallBack(OnSearchRecordsClickCallBack listener) {
        this.clickCallBack = listener;
    }


    /**
     * Only drops the references; put and onListener use both of them, so this must be the last
     * call on the view.
     */
    public void destroy() {
        if (null != sharedPreferences) {
            sharedPreferences = null;
        }
        if (null != adapter) {
            adapter = null;
        }
    }

    /*************SearchRecordsAdapter.OnSearchRecordsAdapterListener 适配器的回调********************/
    /***
     *
     * @param bean
     * @param state 101删除；其他为点击
     */
    @Override
    public void onListener(SearchRecordsBean bean, int state) {
        if (state == SearchRecordsAdapter.SEARCH_RECORDS_REMOVE_CODE) {
            if (searchList.size() > 0) {
                if (null != clickCallBack) {
                    clickCallBack.onClearText(bean.getContent());
                }
                // Removes every entry with this text, stepping i back after each removal so the
                // element shifted into slot i is checked too.
                for (int i = 0; i < searchList.size(); i++) {
                    if(TextUtils.equals(bean.getContent(), searchList.get(i).getContent())){
                        searchList.remove(i);
                        i--;
                    }
                }
                SharedPreferenceUtils.putData(sharedPreferences, SEARCH_RECORD_LIST, searchList);
                adapter.setDataSource(searchList);
                // Deleting the last record also removes the footer, keeping the rule that the
                // footer exists only for a non-empty list.
                if(searchList.size() == 0){
                    if(null != footerView){
                        removeFooterView(footerView);
                        footerView = null;
                    }
                }
            }
        } else {
            // A tapped record is passed on unchanged; put is not called, so the record's place and
            // time stay as they were.
            if (null != clickCallBack && searchList.size() > 0) {
                clickCallBack.onCallBack(bean.getContent());
            }
        }
    }


    /***
     * 搜索记录点击监听
     */
    public interface OnSearchRecordsClickCallBack {

        /***
         * 清除文字
         */
        void onClearText(String clear);

        /***
         * @param content
         */
        void onCallBack(String content);
    }
}
