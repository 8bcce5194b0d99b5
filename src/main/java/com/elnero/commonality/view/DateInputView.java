/*
 * Three-field date entry where month unlocks only once year has text and day only once month has
 * text; clearing a field disables and empties the next one, and that clearing fires the next
 * watcher, so emptying the year also empties the day. setDate splits a joined string into the
 * fields and then locks all three, while getInput validates the fields and joins them with dots,
 * padding month and day to two digits.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnero.commonality.R;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateInputView extends LinearLayout {
	private EditText yearInput;
	private EditText monthInput;
	private EditText dayInput;
	/**
	 * Separator for setDate, passed to String.split as a regex.
	 */
	private String joint = ".";
	public DateInputView(Context context) {
		super(context);
		initView();
  }

	public DateInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DateInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.date_input_view, this);
		yearInput = (EditText) findViewById(R.id.date_input_year);
		monthInput = (EditText) findViewById(R.id.date_input_month);
		dayInput = (EditText) findViewById(R.id.date_input_day);
		setUnInput(monthInput);
		setUnInput(dayInput);

		/** 检查年份输入情况 **/
		yearInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String yearText = s.toString();
				if (TextUtils.isEmpty(yearText)){
					setUnInput(monthInput);
				}else {
					setInput(monthInput);
				}
			}
		});

		/** 检查月份输入情况 **/
		monthInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0){
					setUnInput(dayInput);
				}else {
					setInput(dayInput);
				}

			}
		});
	}

	private void setUnInput(EditText editText){
		editText.setEnabled(false);
		// Emptying the text fires that field's watcher, which carries the clear on to the next
		// field.
		editText.setText("");
	}

	private void setInput(EditText editText){
		editText.setEnabled(true);
	}

	public void setYearEnabled(boolean enabled) {
		yearInput.setEnabled(enabled);
	}

	public void setJoint(String jointCode) {
		joint = jointCode;
	}

	private void setAllUnInput() {
		yearInput.setEnabled(false);
		monthInput.setEnabled(false);
		dayInput.setEnabled(false);
	}

	private void setAllInput(){
		yearInput.setEnabled(true);
		if (!TextUtils.isEmpty(yearInput.getText().toString())){
			monthInput.setEnabled(true);
		}
		if (!TextUtils.isEmpty(monthInput.getText().toString())){
			dayInput.setEnabled(true);
		}
	}

	public void setDate(String date) {
		if (TextUtils.isEmpty(date)) return;
		// Backslashes and every "x" character are stripped before splitting.
		date = date.replace("\\","");
		date = date.replace("x","");
		if (".".equals(joint)){
			// split takes a regex, so a bare dot would match every character; the field keeps the
			// escaped form afterwards.
			joint = "\\.";
		}
		String [] str = date.split(joint);
		if (str.length == 0) return;
		for (int i = 0; i < str.length; i++) {
			// A segment equal to "0" leaves its field untouched; a year of "null" is shown as 0.
			if (i == 0 && !TextUtils.equals("0", str[i])){
				if (TextUtils.equals(str[i],"null")) yearInput.setText("0");
				else yearInput.setText(str[i]);
				setInput(yearInput);
				setInput(monthInput);
			}else if (i == 1 && !TextUtils.equals("0", str[i])){
				if (!TextUtils.equals(str[i],"null")){
					// Example: "2020.05.07" gives month "05", parsed as 5 and stripped to "5";
					// "10" is kept as is.
					if (Integer.parseInt(str[i]) < 10 && str[i].startsWith("0")){
						str[i] = str[i].replace("0","");
						monthInput.setText(str[i]);
					}else {
						monthInput.setText(str[i]);
					}
				}
				setInput(dayInput);
			}else if (i == 2 && !TextUtils.equals("0", str[i])&& !TextUtils.equals(str[i],"null")){
				if (Integer.parseInt(str[i]) < 10 && str[i].startsWith("0")){
					str[i] = str[i].replace("0","");
					dayInput.setText(str[i]);
				}else {
					dayInput.setText(str[i]);
				}
			}
		}
		// Whatever was filled, the date ends up read-only; the enabling done by the watchers and
		// above does not last.
		yearInput.setEnabled(false);
		monthInput.setEnabled(false);
		dayInput.setEnabled(false);
	}

	public String getInput() {
		String year = yearInput.getText().toString();
		String month = monthInput.getText().toString();
		String day = dayInput.getText().toString();
		// No year, or a year of "0", yields "0.0.0" with no other checks.
		if (TextUtils.isEmpty(year) || TextUtils.equals("0",year)) return "0.0.0";
		if (TextUtils.isEmpty(month)) month = "0";
		if (TextUtils.isEmpty(day)) day = "0";
		// Invalid values show a toast and return null: month above 12, day above 31, or a year
		// later than the current one.
		if (Integer.parseInt(month) > 12){
			ToastUtil.shortToast("请输入正确的月份");
			return null;
		}
		if (!TextUtils.isEmpty(day)){
			if (Integer.parseInt(day) > 31){
				ToastUtil.shortToast("日期选择错误");
				return null;
			}
		}
		// The current year comes from the device clock in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
		String currentYearText = simpleDateFormat.format(new Date().getTime());
		int yearNum = Integer.parseInt(year);
		int currentYear = Integer.parseInt(currentYearText);
		if (yearNum > currentYear){
			ToastUtil.shortToast("日期大于当前年份");
			return null;
		}
		// Values 1 to 9 get a leading zero; 0 stays "0", so year 2020, month 5 and empty day give
		// "2020.05.0".
		if (!TextUtils.isEmpty(month) && Integer.parseInt(month) < 10 && Integer.parseInt(month) != 0){
			month = "0"+month;
		}
		if (!TextUtils.isEmpty(day) && Integer.parseInt(day) < 10 && Integer.parseInt(day) != 0){
			day = "0"+day;
		}
		return year +"."+month+"."+day;
	}

}
