/*
 * Compound search bar inflated from search_input_view, made of an edit field, a clear icon, a
 * search icon and a button. The clear icon empties the field and the button calls the listener's
 * finish(). A keyboard search action passes non-empty text to onListener(). That editor handler is
 * attached only when setActivity gets a non-null activity and listener, so keyboard searches made
 * before that call are not reported. setText and clearText let the owning layout change the field
 * from outside.
 */
package com.elnero.commonality.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;

/**
 * 搜索输入布局
 */
public class SearchInputView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText editText;
    private ImageView clearView, searchView;
    private Button button;
    private Activity activity;

    public OnSearchInputListener listener;

    public SearchInputView(Context context) {
        super(context);
        initView();
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor; the inflated layout must contain all four ids used below.
     * searchView is looked up but given no listener.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_input_view, this);
        searchView = (ImageView) findViewById(R.id.search_input_layout_search);
        clearView = (ImageView) findViewById(R.id.search_input_layout_clear);
        editText = (EditText) findViewById(R.id.search_input_layout_et);
        button = (Button) findViewById(R.id.search_input_layout_btn);
        clearView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_input_layout_clear) {
            editText.setText("");
        } else if (id == R.id.search_input_layout_btn) {
            if (null != listener) {
                listener.finish();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH is handled; any other action returns false so the default
        // handling still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                String search = editText.getText().toString();
                // Empty input shows a toast and still returns true, consuming the action without
                // calling the listener.
                if (TextUtils.isEmpty(search)) {
                    Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_LONG).show();
                    return true;
                }
                listener.onListener(search);
                return true;
        }
        return false;
    }

    public void setActivity(Activity activity, OnSearchInputListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (null != listener && null != activity) {
            editText.setOnEditorActionListener(this);
        }
    }

    /**
     * Null or empty text is ignored; otherwise the cursor is placed at the end, so "abc" puts the
     * selection at 3.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    /**
     * A null or empty argument clears the field unconditionally; otherwise the field is cleared
     * only on an exact match, so with "cat" showing, clearText("cat") empties it and
     * clearText("dog") does nothing.
     */
    public void clearText(String cleater) {
        if (TextUtils.isEmpty(cleater)) {
            editText.setText("");
        } else {
            String string = editText.getText().toString();
            if (!TextUtils.isEmpty(string) && TextUtils.equals(cleater, string)) {
                editText.setText("");
            }
        }
    }

    /***
     * 搜索回调
     */
    public interface OnSearchInputListener {
        /**
         * 输入完成，点击键盘“搜索”或者点击完成的回调
         * @param content
         */
        void onListener(String content);

        /**
         * 结束
         */
        void finish();
    }
}
