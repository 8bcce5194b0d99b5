/*
 * Builds a quantity stepper: plus and minus taps change the count, and typed text is parsed back
 * into it. Every setText on the field runs afterTextChanged, which parses the text, enforces the
 * cap and notifies the listener, so clicks, setNum and resetNum all report through that path.
 * setNum sets a baseline that raises the cap and that getNum subtracts.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.gy.yongyong.media.selector.tool.ToastUtil;

public class ButtonView extends LinearLayout implements View.OnClickListener, TextWatcher {
	private TextView addView;
	private TextView subView;
	private EditText numText;
	private int num = 0;
	/**
	 * 0 means no cap; after setNum the cap is maxNum plus that baseline.
	 */
	private int maxNum = 0;
	private int sell = 0;
	private int oldNum;
	private ButtonViewListener viewListener;

	public ButtonView(Context context) {
		super(context);
		initView();
  }

	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.button_view,this);
		numText = (EditText) findViewById(R.id.button_view_num);
		addView = (TextView) findViewById(R.id.button_view_add);
		subView = (TextView) findViewById(R.id.button_view_sub);
		addView.setOnClickListener(this);
		subView.setOnClickListener(this);
		numText.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.button_view_add) {
	        if (maxNum != 0) {
            if (sell != 0) {
              // Example: maxNum 5 after setNum(3) lets the count reach 8; further taps only
              // rewrite the same text.
              if (num < maxNum + sell) {
                num ++;
              }
            }else {
              if (num < maxNum) {
                num ++;
              }
            }
          }else {
            num ++;
          }
		    // Setting the text runs afterTextChanged; the cursor is then moved to the end.
		    numText.setText(num + "");
          numText.setSelection(numText.getText().toString().length());
    } else if (id == R.id.button_view_sub) {
        if (num >= 1) {
          num --;
		    numText.setText(num + "");
          numText.setSelection(numText.getText().toString().length());
        }
    }
  }

  public void setMaxNum(int maxNum) {
    this.maxNum = maxNum;
  }

  public int getNum() {
	// After setNum(3) and two plus taps num is 5 and this returns 2; when num equals sell it
	// returns num itself.
	if (sell != 0) {
	  if (sell != num) {
		return num - sell;
	  }
	}
    return num;
  }

  public void setNum(int num) {
    // With num, sell and oldNum equal, the afterTextChanged fired below calls the listener with
    // -1.
    this.num = num;
    this.sell = num;
    this.oldNum = num;
	numText.setText(num+"");
  }

  public void setUnInput(boolean isunInput) {

  }

  public void resetNum(){
    this.num = 0;
    this.sell = 0;
    numText.setText("0");
  }

  public int getSell() {
    return sell;
  }

	public void setViewListener(ButtonViewListener viewListener) {
		this.viewListener = viewListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String nText = s.toString();
		if (TextUtils.isEmpty(nText)){
			num = 0;
		}else {
			try {
				num = Integer.parseInt(nText);
			} catch (NumberFormatException e) {
				num = Integer.MAX_VALUE;
			}
		}
    if (maxNum != 0) {
      if (sell != 0) {
        if (num > maxNum + sell) {
          // Setting the text to sell re-enters this method, which sets num to sell and notifies
          // the listener before this call continues.
          num = 0;
          String text = sell + "";
          numText.setText(text);
          numText.setSelection(text.length());
          ToastUtil.longToas("最大只能选择"+ (maxNum  + sell)+ "张！");
        }
      }else {
        if (num > maxNum) {
          num = 0;
          String text = "0";
          numText.setText(text);
          numText.setSelection(text.length());
          ToastUtil.longToas("最大只能选择"+ maxNum + "张！");
        }
      }
    }
		if (viewListener != null){
			// onCall gets -1 when the count equals the last setNum value, otherwise the count.
			if (oldNum == num){
				viewListener.onCall(-1);
			}else {
				viewListener.onCall(num);
			}
		}
	}

	public interface ButtonViewListener{
		void onCall(int num);
	}

}
