/*
 * Text input with a live "count/limit" label that turns red at or past the limit. It passes every
 * edit to an optional listener and returns the text only when it is non-empty and within the
 * limit. setMaxNum changes the limit, the label, the hint and a length filter together.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;

public class InputView extends LinearLayout {

    private String TAG = InputView.class .getName();

    /**
     * Limit shown in the label; the default of 100 has no length filter behind it until setMaxNum
     * installs one.
     */
    private int maxNum = 100;
    /**
     * num holds the size of the last edit made at position 0, which later edits are compared
     * against; total and length hold the last computed count.
     */
    private int num;
    private int length;
    private int total;

    private EditText editText;
    private TextView textView;

    private boolean isInput;

    public interface onInputViewCallListener{
        void onCall(String text);
    }

    private onInputViewCallListener callListener;

    public InputView(Context context) {
        super(context);
        initView();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.input_view,this);

        editText=findViewById(R.id.input_view_edit);
        textView=findViewById(R.id.input_view_text);

        textView.setText("0/"+maxNum+"字");

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit at position 0 takes its size as the whole count; for example, typing the
                // first letter shows 1/100.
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
                    // An edit elsewhere of the same size as the last start edit uses the real
                    // length: a second letter (start 1, count 1, num 1) shows 2/100. Any other
                    // size uses start + count, so pasting 5 characters at position 3 shows 8/100.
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
                if (callListener!=null) {
                    callListener.onCall(s.toString());
                }
                // isInput turns true after any non-empty text and is not set back when the text is
                // cleared.
                if (s.length()>0) {
                    isInput=true;
                }
            }
        });
    }

    /**
     * Returns null for empty text; text longer than maxNum also replaces the counter with an error
     * message in red and returns null.
     */
    public String getInputText(){
        String string = editText.getText().toString();
        if ("".equals(string)) {
            return null;
        }
        if (string.length()>maxNum) {
            textView.setTextColor(getContext().getResources().getColor(R.color.red));
            textView.setText("字符长度超限!");
            return null;
        }
        return string;
    }

    /**
     * setFilters replaces any filters on the input with a single length cap, so later typing
     * cannot pass maxNum; the label restarts at 0 whatever text is present.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        textView.setText("0/"+maxNum+"字");
        editText.setHint("( 0 - "+maxNum+"字 )");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
    }

    public void setEditTextSize(int size) {
        editText.setTextSize(size);
    }

    public void setInputText(String text){
        editText.setText(text);
    }

    public void setHintText(String hint){
        editText.setHint(hint);
    }

    /**
     * Disables editing and greys the text; setEditText enables editing again but leaves the grey
     * colour.
     */
    public void unEditText(){
        editText.setEnabled(false);
        editText.setTextColor(getContext().getResources().getColor(R.color.black8));
    }

    public void setEditText(){
        editText.setEnabled(true);
    }

    public boolean isInput() {
        return isInput;
    }

    public void setEditBackground() {
        editText.setBackground(null);
    }

    public void setCallListener(onInputViewCallListener callListener) {
        this.callListener = callListener;
    }

}
