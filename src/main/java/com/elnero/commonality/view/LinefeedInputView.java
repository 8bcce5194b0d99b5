/*
 * Text input with the same "count/limit" label as InputView, which consumes the send action and
 * the Enter key and tells a listener after each edit whether any text remains. Text can be preset
 * with setEditText and read with getInputText, which returns null for empty input.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;

public class LinefeedInputView extends LinearLayout {
    private String TAG = LinefeedInputView.class .getName();

    /**
     * Limit used only by the label; nothing in this view caps the input length.
     */
    private int maxNum = 100;
    private int num;
    private int length;
    private int total;

    private EditText editText;
    private TextView textView;

    public LinefeedInputView(Context context) {
        super(context);
        initView();
    }

    public LinefeedInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinefeedInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.line_feed_input_view,this);

        editText=findViewById(R.id.line_feed_input_view_edit);
        textView=findViewById(R.id.line_feed_input_view_text);

        textView.setText("0/"+maxNum+"字");
        // Actions other than send and Enter make the listener below return false, so the editor's
        // default handling runs for them.
        editText.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // 消费发送动作和回车键
                return actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same counting as InputView: an edit at position 0 sets the count to its size, an
                // edit elsewhere of the same size uses the full length, and any other size uses
                // start + count.
                if (start==0) {
                    num=count;
                    total=count;
                    if (count>=maxNum) {
                        textView.setText(count+"/"+maxNum+"字");
                        textView.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        textView.setText(count+"/"+maxNum+"字");
                        textView.setTextColor(getResources().getColor(R.color.theme_text));
                    }
                }else {
                    if (num==count) {
                        total=s.length();
                        if (total>=maxNum) {
                            textView.setText(total+"/"+maxNum+"字");
                            textView.setTextColor(getResources().getColor(R.color.red));
                        }else {
                            textView.setText(total+"/"+maxNum+"字");
                            textView.setTextColor(getResources().getColor(R.color.theme_text));
                        }
                    }else {
                        length=start+count;
                        if (length>=maxNum) {
                            textView.setText(length+"/"+maxNum+"字");
                            textView.setTextColor(getResources().getColor(R.color.red));
                        }else {
                            textView.setText(length+"/"+maxNum+"字");
                            textView.setTextColor(getResources().getColor(R.color.theme_text));
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports true when text remains after the edit and false once it is emptied;
                // deleting the last character sends false.
                if (s.toString().length()>0) {
                    if (listener!=null) {
                        listener.onComplete(true);
                    }
                }else {
                    if (listener!=null) {
                        listener.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * Updates the label only; unlike InputView it applies no hint and no length filter.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        textView.setText("0/"+maxNum+"字");
    }

    public void setListener(LinefeedInputCompleteListener listener) {
        this.listener = listener;
    }

    public interface LinefeedInputCompleteListener{
        void onComplete(boolean isContent);
    }

    private LinefeedInputCompleteListener listener;

    public void setEdittHint(String hint){
        editText.setHint(hint);
    }

    /**
     * Null or empty text is ignored, so this cannot clear the input. setText already runs the
     * watcher, which computes a count; the label is then rewritten from the full length and the
     * cursor moves to the end.
     */
    public void setEditText(String edittext) {
        if (TextUtils.isEmpty(edittext)) {
            return;
        }
        editText.setText(edittext);
        total=edittext.length();
        textView.setText(total+"/"+maxNum+"字");
        editText.setSelection(edittext.length());
    }

    /**
     * Returns null for empty input and makes no length check against maxNum.
     */
    public String getInputText(){
        String string = editText.getText().toString();
        if ("".equals(string)) {
            return null;
        }
        return string;
    }
}
