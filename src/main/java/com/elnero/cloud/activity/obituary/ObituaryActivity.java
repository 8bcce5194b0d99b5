/*
 * Collects a date and hour of death, plus life, funeral and address text, for a person named in
 * the launching Intent, and puts one more step behind a verification code for the member's mobile
 * number. The four picked date parts are held as strings in fields shared by the pop-up pickers,
 * setTimeText, isPickedDateValid and the final Intent. A submit click checks those fields and the
 * inputs, shows the SendVerificationCode confirm dialog, and on confirm requests a code through
 * getCode. A reply of code 200 with statusCode 1 opens the code dialog from inputCode, whose
 * button calls checkCode. A statusCode 1 reply there starts ObituaryGenerateActivity with all
 * gathered values.
 */
package com.elnero.cloud.activity.obituary;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.SendVerificationCode;
import com.elnero.commonality.view.InputView;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ObituaryActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = ObituaryActivity.class.getName();
    private LinearLayout close;
    private LinearLayout timeBackground;
    private TextView timeText;
    private Button button;
    private InputView inputView;
    private EditText futurityInput;
    private EditText addressInput;
    private String userId;
    private String userName;
    /**
     * Birth time as a long read from the Intent, defaulting to 0 when the extra is absent; only
     * its year is shown, through DateUtil.longToYear.
     */
    private long birthday;
    /**
     * The picked date parts stay null until the picker pop-up is first opened, which seeds all
     * four with the first entries of their lists; the submit click uses this to ignore taps made
     * before any date was picked.
     */
    private String yearString;
    private String monthString;
    private String dayString;
    private String hourString;
    /**
     * Holds the current code-entry dialog so inputCode can dismiss an earlier one and
     * checkHttpListener can close it after a successful check.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obituary_activity);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, R.color.theme_obituary);

        // Must run before the prefill below, because it is what assigns inputView.
        initView();

        userId = getIntent().getStringExtra("usid");
        userName = getIntent().getStringExtra("name");
        birthday = getIntent().getLongExtra("birthday", 0);
        // Prefills the life text with the name and birth year; setTimeText later rewrites the
        // whole text with the death date appended, so edits made before picking a date are
        // replaced.
        inputView.setInputText(userName + ",生于" + DateUtil.longToYear(birthday));
    }

    private void initView() {
        close =  findViewById(R.id.close_friend_info_obituary);
        timeBackground = findViewById(R.id.friend_info_obituary_time_background);
        timeText = findViewById(R.id.friend_info_obituary_time_text);
        button = findViewById(R.id.friend_info_obituary_btn);
        inputView = findViewById(R.id.friend_info_obituary_life);
        inputView.setMaxNum(200);
        futurityInput = findViewById(R.id.friend_info_obituary_futurity);
        addressInput = findViewById(R.id.friend_info_obituary_address);

        close.setOnClickListener(this);
        timeBackground.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_friend_info_obituary:
                finish();
                break;
            case R.id.friend_info_obituary_time_background:
                initPopWindow();
                break;
            case R.id.friend_info_obituary_btn:
                // All four parts are set together in initPopWindow, so if they are empty here the
                // pop-up was never opened and the tap is ignored.
                if (TextUtils.isEmpty(yearString) && TextUtils.isEmpty(monthString) && TextUtils.isEmpty(dayString) && TextUtils.isEmpty(hourString)) {
                    return;
                }
                // Checked again here because setTimeText leaves an invalid pick in the fields and
                // only shows a toast, for example a non-existent day or a date later than today.
                if (!isPickedDateValid()) {
                    return;
                }
                String str = inputView.getInputText();
                String fun = futurityInput.getText().toString();
                String add = addressInput.getText().toString();
                if (str == null) {
                    return;
                }
                // Funeral and address must be non-empty; each failed check returns silently
                // without a message.
                if ("".equals(fun)) {
                    return;
                }
                if ("".equals(add)) {
                    return;
                }
                SendVerificationCode.getInstance().sendCode(this, new SendVerificationCode.SendDialogConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirm) {
                        if (confirm) {
                            // The code is requested for the logged-in member's mobile, not for
                            // anything typed on this screen.
                            getCode(MemberProfileUtil.getInstance().getMobile());
                        }
                    }
                });
                break;

        }
    }

    private void initPopWindow() {

        // Read before the year picker below can assign a default, so it records whether this is
        // the first opening.
        final boolean firstOpen = TextUtils.isEmpty(yearString);
        View view = LayoutInflater.from(this).inflate(R.layout.obituary_pop_window, null);
        CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)
                .create()
                .showAsDropDown(timeBackground, 0, 0);

        LinearLayout confirm =  view.findViewById(R.id.obituary_pop_window_confirm);
        NumberPicker year =  view.findViewById(R.id.obituary_pop_window_year);
        NumberPicker month =  view.findViewById(R.id.obituary_pop_window_month);
        NumberPicker day =  view.findViewById(R.id.obituary_pop_window_day);
        NumberPicker hour =  view.findViewById(R.id.obituary_pop_window_hour);

        //显示的文字
        // 1980 up to the current year (a fixed list would leave the current year out once it passed its end)
        final String[] yString = new String[Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 1979];
        for (int i = 0; i < yString.length; i++) yString[i] = String.valueOf(1980 + i);
        // Months have no leading zero and days do, which matches the "yyyy-M-dd" pattern in
        // isPickedDateValid; day choices do not depend on the month picked.
        final String[] mString = new String[]{"1","2", "3", "4","5", "6","7","8","9","10","11", "12"};
        final String[] dString = new String[]{"01","02","03","04","05", "06","07","08","09","10","11", "12","13","14","15","16", "17","18","19","20","21", "22","23","24",
                                "25","26","27","28","29", "30","31"};
        final String[] hString = new String[]{"00","01","02","03","04","05", "06","07","08","09","10","11", "12","13","14","15","16", "17","18","19","20","21", "22","23"};

        // Clearing the displayed values before changing the range keeps the picker from holding an
        // old array that does not fit the new maximum; the minimum stays at the picker's default
        // of 0.
        year.setDisplayedValues(null);
        year.setMaxValue(yString.length-1);//将字符串的最大索引设置为显示的最大值
        year.setDisplayedValues(yString);//设置要显示的字符串数值
        setNumberPickerDividerColor(year);//修改分割线颜色
        // On reopening, the picker is moved to the index of the stored string; on first opening
        // the stored string takes index 0, which is where the picker already starts, so no
        // setValue is needed.
        if (!TextUtils.isEmpty(yearString)) {
            for (int i = 0; i < yString.length; i++) {
                if (TextUtils.equals(yearString, yString[i])) {
                    year.setValue(i);
                    break;
                }
            }
        } else {
            yearString = yString[0];
        }
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()//滑动监听事件
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The picker value is an index into yString, so the array lookup turns it back
                // into the shown text.
                yearString = yString[newVal];
                setTimeText();
            }
        });


        month.setDisplayedValues(null);
        month.setMaxValue(mString.length-1);//将字符串的最大索引设置为显示的最大值
        month.setDisplayedValues(mString);//设置要显示的字符串数值
        setNumberPickerDividerColor(month);//修改分割线颜色
        if (!TextUtils.isEmpty(monthString)) {
            for (int i = 0; i < mString.length; i++) {
                if (TextUtils.equals(monthString, mString[i])) {
                    month.setValue(i);
                    break;
                }
            }
        } else {
            monthString = mString[0];
        }
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()//滑动监听事件
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthString = mString[newVal];
                setTimeText();
            }
        });



        day.setDisplayedValues(null);
        day.setMaxValue(dString.length-1);//将字符串的最大索引设置为显示的最大值
        day.setDisplayedValues(dString);//设置要显示的字符串数值
        setNumberPickerDividerColor(day);//修改分割线颜色
        if (!TextUtils.isEmpty(dayString)) {
            for (int i = 0; i < dString.length; i++) {
                if (TextUtils.equals(dayString, dString[i])) {
                    day.setValue(i);
                    break;
                }
            }
        } else {
            dayString = dString[0];
        }
        day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()//滑动监听事件
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayString = dString[newVal];
                setTimeText();
            }
        });



        // The hour is kept for display and for the Intent only; isPickedDateValid ignores it.
        hour.setVisibility(View.VISIBLE);
        hour.setDisplayedValues(null);
        hour.setMaxValue(hString.length-1);//将字符串的最大索引设置为显示的最大值
        hour.setDisplayedValues(hString);//设置要显示的字符串数值
        setNumberPickerDividerColor(hour);//修改分割线颜色
        if (!TextUtils.isEmpty(hourString)) {
            for (int i = 0; i < hString.length; i++) {
                if (TextUtils.equals(hourString, hString[i])) {
                    hour.setValue(i);
                    break;
                }
            }
        } else {
            hourString = hString[0];
        }
        hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()//滑动监听事件
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hourString = hString[newVal];
                setTimeText();
            }
        });


        // Shows the default date, the first entry of each list, straight away on first opening;
        // later openings keep the text shown before.
        if (firstOpen) setTimeText();

        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Confirm only closes the pop-up, because every change was already saved by the
                // value listeners.
                mCustomPopWindow.dissmiss();
            }
        });
    }

    /**
     * 反射修改分割线颜色
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Looks up the private divider drawable on NumberPicker by field name; if no field has
        // that name the loop ends and the default divider stays.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(this.getResources().getColor(R.color.green)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field, whether or not setting it succeeded.
                break;
            }
        }
    }

    /**
     * 设置时间
     */
    private void setTimeText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String currentYearText=simpleDateFormat.format(new Date().getTime());

        // Runs on every picker change, so yearString is always a year from the pop-up list here.
        int yearNum = Integer.parseInt(yearString);
        int currentYear = Integer.parseInt(currentYearText);

        // The year list ends at the current year, so this branch only guards the parse; the full
        // date is checked next.
        if (yearNum > currentYear) {
            ToastUtil.toastShortMessage("日期不得大于当前日期");
            return;
        }

        // On an invalid date the shown text and life text keep their previous values while the
        // fields already hold the new pick.
        if (!isPickedDateValid()) {
            ToastUtil.toastShortMessage("日期无效或大于当前日期");
            return;
        }

        timeText.setText(yearString + "年" + monthString + "月" + dayString + "日" + hourString + "时");

        // Replaces the life text wholesale with name, birth year and picked date and hour,
        // discarding anything typed into it.
        inputView.setInputText(userName + ",生于" + DateUtil.longToYear(birthday) + "，于" + yearString + "年" + monthString + "月" + dayString + "日" + hourString + "时仙逝。");

    }


    private boolean isPickedDateValid() {
        // Non-lenient parsing rejects days the month lacks, so "2-30" throws ParseException and
        // the method returns false instead of rolling into the next month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
        dateFormat.setLenient(false);
        try {
            Date picked = dateFormat.parse(yearString + "-" + monthString + "-" + dayString);
            // The parsed date is midnight at the start of the picked day, so today passes at any
            // hour and any later day fails.
            return !picked.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private void getCode (String mobile) {

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/verify/code";
        param.param.add("mobile", mobile);
        // Scene 2 is sent with both the request here and the check in checkCode.
        param.param.add("scene", 2);
        param.httpListener = codeHttpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener codeHttpListener = new HttpListener() {
        @Override
        public void onPostData(String content) {

            try {

                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.getInt("code");
                // Only a top-level code of 200 is acted on; any other code gives no message, and
                // malformed JSON is only printed.
                if (code == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    int statusCode = result.getInt("statusCode");
                    if (statusCode == 1) {
                        // statusCode 1 means the code was sent, so the entry dialog opens;
                        // otherwise result.data is shown as the message.
                        inputCode();
                    } else {
                        ToastUtil.toastShortMessage(result.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {

        }

    };

    private void checkCode(String code) {

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.1:9501/api/user/check/code";
        param.param.add("mobile", MemberProfileUtil.getInstance().getMobile());
        param.param.add("code", code);
        param.param.add("scene", 2);
        param.httpListener = checkHttpListener;
        asyncHttpConnect.execute(param);
    }

    private HttpListener checkHttpListener = new HttpListener() {
        @Override
        public void onPostData(String content) {

            try {

                JSONObject jsonObject = new JSONObject(content);
                // Unlike codeHttpListener, this reads result without checking the top-level code,
                // so a missing result object ends in the JSONException catch.
                JSONObject result = jsonObject.getJSONObject("result");
                int statusCode = result.getInt("statusCode");
                if (statusCode == 1) {

                    // The dialog was already dismissed when its button was pressed; this second
                    // dismiss covers a dialog reopened since then.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Intent intent = new Intent(ObituaryActivity.this, ObituaryGenerateActivity.class);
                    // The date reaches the next screen as "yyyy-M-dd HH" built from the stored
                    // strings, for example year 1980, month 3, day 05 and hour 14 give "1980-3-05
                    // 14".
                    intent.putExtra("date", yearString + "-" + monthString + "-" + dayString + " " + hourString);
                    intent.putExtra("usid", userId);
                    intent.putExtra("userName", userName);
                    // Text is read from the views at reply time, so edits made while the request
                    // was in flight are included.
                    intent.putExtra("life", inputView.getInputText());
                    intent.putExtra("funeral", futurityInput.getText().toString());
                    intent.putExtra("address", addressInput.getText().toString());

                    startActivity(intent);

                } else {
                    ToastUtil.toastShortMessage(result.getString("data"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {

        }

    };

    private void inputCode () {
        // Closes and drops any earlier code dialog so that only one is open.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
        // setContentView is called after show because the dialog builds its own default layout
        // when first shown, which would otherwise replace the custom layout.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.obituary_verify);
        final Window window = alertDialog.getWindow();
        // Dialogs block the soft keyboard by default; clearing this flag lets the code field
        // receive input, and the mode below opens the keyboard with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//弹窗的宽度
        window.setGravity(Gravity.CENTER);
        //dialog里面的按钮
        final EditText editText = alertDialog.findViewById(R.id.obituary_verify_input);
        // This local button hides the field of the same name, so the listeners below change only
        // the dialog's button.
        final Button button = alertDialog.findViewById(R.id.obituary_verify_button);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // The button is enabled with a solid background only while at least one character
                // is entered; the layout sets its state before the first edit.
                if (str.length() > 0) {
                    button.setEnabled(true);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder));
                } else {
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.blue_boder_tran));
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the check is sent, so a failed check shows its message
                // with the dialog gone, and a new code needs another submit.
                alertDialog.dismiss();
                checkCode(editText.getText().toString());

            }

        });

    }
}
