/*
 * Search screen layout that joins a SearchInputView with a SearchRecordsView and acts as the
 * listener for both. Text searched from the keyboard is stored in the history and forwarded to the
 * outer OnSearchLayoutListener. Tapping a stored record copies it into the field and forwards it
 * without storing it again. Deleting records clears matching text from the field, and the input's
 * button finishes the given Activity. setActivity must be called, because the input view only
 * hooks keyboard searches once it receives this layout as its listener.
 */
package com.elnero.commonality.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elnero.commonality.R;

/**
 * 搜索
 */
public class SearchLayout extends LinearLayout implements SearchInputView.OnSearchInputListener, SearchRecordsView.OnSearchRecordsClickCallBack {

    private SearchInputView inputView;
    private SearchRecordsView recordsView;
    private Activity activity;
    private OnSearchLayoutListener layoutListener;

    public SearchLayout(Context context) {
        super(context);
        initView();
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);
        inputView = (SearchInputView) findViewById(R.id.search_layout_input_layout);
        recordsView = (SearchRecordsView) findViewById(R.id.search_layout_record_layout);
        recordsView.setClickCallBack(this);
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
        inputView.setActivity(activity, this);
    }

    /**
     * 搜索布局监听
     * @param layoutListener
     */
    public void setLayoutListener(OnSearchLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /******************SearchInputView.OnSearchInputListener 该View的回调**********************/
    /**
     * 输入完成，点击键盘“搜索”或者点击完成的回调
     * @param content
     */
    @Override
    public void onListener(String content) {
        // The term is stored before the outer listener is notified, so the history already holds
        // the new entry when that listener runs; put ignores empty text.
        recordsView.put(content);
        if (null != layoutListener) {
            layoutListener.onListener(content);
        }
    }

    /**
     * 结束
     */
    @Override
    public void finish() {
        // Does nothing if setActivity was never called or was given null.
        if (null != activity) {
            activity.finish();
        }
    }

    /*************SearchRecordsView.OnSearchRecordsClickCallBack 该View的回调********************/
    /***
     * 清除当前的文字
     * @param text 指定要清除的文字
     */
    @Override
    public void onClearText(String text) {
        // Null comes from clearing all records and empties the field; a single text clears the
        // field only if it matches exactly.
        inputView.clearText(text);
    }

    /***
     * 点击记录的回调
     * @param content
     */
    @Override
    public void onCallBack(String content) {
        inputView.setText(content);
        if (null != layoutListener) {
            layoutListener.onListener(content);
        }
    }

    /***
     * 输入布局监听
     */
    public interface OnSearchLayoutListener {
        /**
         * 输入完成，点击键盘“搜索”或者点击完成的回调
         * @param content
         */
        void onListener(String content);
    }
}
