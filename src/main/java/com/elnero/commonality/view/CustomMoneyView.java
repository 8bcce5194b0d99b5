/*
 * Edit text for a money amount: an input filter vets each insertion so the text has no leading
 * zeros, at most two decimals and a value no higher than maxMoney, and the copy-paste menu is
 * blocked. setFilters discards any filters passed in and installs the single MoneyInputFilter.
 * getMoney reads the text back as a double.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class CustomMoneyView extends AppCompatEditText implements TextWatcher{
	/**
	 * Default cap, changeable through setMax; the filter reads it on every edit.
	 */
	private double maxMoney = 20000;
	public CustomMoneyView(Context context) {
		super(context);
		init();
	}

	public CustomMoneyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomMoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		super.setFilters(new InputFilter[]{new MoneyInputFilter()});
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(false);  //长按屏蔽
		//屏蔽系统粘贴事件
		setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
		addTextChangedListener(this);
	}

	public double getMoney(){
		String money = getText().toString();
		// Empty text or a trailing dot, such as "12.", yields 0.
		if (!TextUtils.isEmpty(money) && !money.endsWith(".")){
			return Double.valueOf(money);
		}
		return 0;
	}

	public void setMax(double money) {
		maxMoney = money;
	}

	public class MoneyInputFilter implements InputFilter {
		private static final String POINTER = ".";
		private static final String ZERO = "0";
		
		private static final int POINTER_AFTER_LENGTH = 2;
		
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String sourceText = source.toString();
			String destText = dest.toString();
			
			if(TextUtils.isEmpty(sourceText)){
				return null;
			}
			
			if(destText.startsWith(ZERO)){
				// With dest exactly "0" only a dot may follow, so "05" cannot form; with "0.5",
				// typing between the 0 and the dot is refused.
				if(!TextUtils.equals(POINTER, source) && destText.length() == 1){
					sourceText = "";
				}else if(destText.contains(POINTER)){
					int pointer_index = destText.indexOf(POINTER);
					if(dstart <= pointer_index && dstart >0){
						sourceText = "";
					}
				}else if(!destText.contains(POINTER) && dstart != 0 && destText.length() != 1){
					sourceText = "";
				}
			}
			// A 0 may not go in front of existing digits: "12" cannot become "012".
			if(!TextUtils.isEmpty(destText) && dstart == 0 && TextUtils.equals(ZERO, sourceText) && !destText.startsWith(POINTER)){
					sourceText ="";
			}
			if(TextUtils.isEmpty(destText) && TextUtils.equals(sourceText, POINTER)){
				sourceText ="";
			}
			
			if(destText.startsWith(POINTER) && dstart != 0){
				sourceText ="";
			}
			
			if(!destText.contains(POINTER) && TextUtils.equals(POINTER, sourceText)){  //无点
				// A dot may go only where at most two digits follow it: into "1234" at index 2 it
				// is accepted, at index 1 refused.
				if((destText.length() - dstart) > POINTER_AFTER_LENGTH){
					sourceText ="";
				}
			}else if(destText.contains(POINTER)){
				int point_index = destText.indexOf(POINTER);
				if(dstart > point_index){  //点后且长度等可以输入2位
					// With two decimals already there, "1.25" gives 4 - 1 = 3, so further digits
					// after the dot are refused.
					if(destText.length() - point_index >=3){
						sourceText ="";
					}
				}
			}
			// Compares the text as it would read after this edit. An insertion that would take it
			// above maxMoney is refused.
			String resultText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
			// With the default cap, typing a 1 after "2000" gives 20001 and is refused; text
			// ending in a dot is not parsed.
			if (!TextUtils.isEmpty(resultText) && !resultText.endsWith(POINTER) && Double.valueOf(resultText) > maxMoney){
				sourceText = "";
			}

			// For plain typing dstart equals dend, so this is just the accepted source; a replaced
			// selection is kept in front of it.
			return dest.subSequence(dstart, dend) + sourceText;
		}
	}

	/**
	 * 屏蔽系统粘贴功能
	 */
	public class ActionModeCallbackInterceptor implements ActionMode.Callback {
		public ActionModeCallbackInterceptor() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning false stops the selection action mode from starting, so no copy or paste
			// menu appears.
			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
