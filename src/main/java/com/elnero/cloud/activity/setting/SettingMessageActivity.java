/*
 * Lets the user turn message sound, vibration and do-not-disturb on or off, keeping each switch in
 * step with the server and with locally stored preferences. The switches start from values read
 * through SharedPreferencesManager. A user toggle disables that switch, records the new 0/1 value
 * in a field and posts it with the login token. The matching listener saves the field to
 * preferences and re-enables the switch once the server confirms. Otherwise it puts the switch
 * back to the stored value through revertSwitch, whose reverting flag keeps the check listeners
 * from sending a new request. A confirmed do-not-disturb change also sets sound and vibration to
 * the opposite state.
 */
package com.elnero.cloud.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMessageActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = SettingMessageActivity.class.getName();
    private ImageView close;
    private Switch voiceSwitch;
    private Switch shakeSwitch;
    private Switch disturbSwitch;

    /**
     * 声音设置 0为关 1为开
     */
    private int voice;
    /**
     * 振动设置 0为关 1为开
     */
    private int shake;
    /**
     * 勿扰模式0为关 1为开
     */
    private int disturb;
    /**
     * Kept so the anonymous HTTP listeners can pass the activity to SharedPreferencesManager when
     * saving a confirmed value.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_message);
        context = this;
        // Switches are set from preferences before any check listener is attached, so the initial
        // setChecked calls send no requests.
        initView();
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set only while revertSwitch restores a switch, so restoring the old state does
                // not post it back to the server.
                if (reverting) return;
                // The switch stays disabled until the response arrives, so the user cannot queue a
                // second change while one is in flight.
                voiceSwitch.setEnabled(false);
                if (isChecked) {
                    // The field is set before the request because the response listener saves this
                    // field, not the value that was sent.
                    voice = 1;
                    setVoice(1);
                } else {
                    voice = 0;
                    setVoice(0);
                }
            }
        });
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (reverting) return;
                shakeSwitch.setEnabled(false);
                if (isChecked) {
                    shake = 1;
                    setShake(1);
                } else {
                    shake = 0;
                    setShake(0);
                }
            }
        });
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (reverting) return;
                disturbSwitch.setEnabled(false);
                if (isChecked) {
                    disturb = 1;
                    setDisturb(1);
                } else {
                    disturb = 0;
                    setDisturb(0);
                }
            }
        });
    }

    private void initView() {
        close = findViewById(R.id.close_setting_message);
        voiceSwitch = findViewById(R.id.setting_message_voice);
        shakeSwitch = findViewById(R.id.setting_message_shake);
        disturbSwitch = findViewById(R.id.setting_message_disturb);
        close.setOnClickListener(this);
        // Any stored value other than 1 shows the switch as off.
        if (SharedPreferencesManager.getVoice() == 1) {
            voiceSwitch.setChecked(true);
        } else {
            voiceSwitch.setChecked(false);
        }
        if (SharedPreferencesManager.getShake() == 1) {
            shakeSwitch.setChecked(true);
        } else {
            shakeSwitch.setChecked(false);
        }
        if (SharedPreferencesManager.getDisturb() == 1) {
            disturbSwitch.setChecked(true);
        } else {
            disturbSwitch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_setting_message) {
            finish();
        }
    }

    /**
     * True only during the synchronous setChecked call inside revertSwitch; the check listeners
     * test it first and return at once.
     */
    private boolean reverting;

    /**
     * Restores a switch to the state given by a stored 0/1 value after a failed update, then lets
     * the user use it again.
     */
    private void revertSwitch(Switch sw, int saved) {
        reverting = true;
        sw.setChecked(saved == 1);
        // The flag is cleared only after setChecked, because the check listener runs during that
        // call.
        reverting = false;
        sw.setEnabled(true);
    }

    /**
     * Posts the sound setting to the server under the field name "voice"; the outcome is handled
     * by voiceHttpListenr.
     */
    private void setVoice(int voice) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/message/setting";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("field", "voice");
        // The parameter shadows the field of the same name, so the value sent is the argument,
        // which callers keep equal to the field.
        httpParam.param.add("value", voice);
        httpParam.httpListener = voiceHttpListenr;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Success requires top-level code 200 and result.statusCode 1. For example, with voice stored
     * as 1 and the switch turned off, a reply with code 500 leads to revertSwitch(voiceSwitch, 1),
     * which checks it again.
     */
    private HttpListener voiceHttpListenr = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        voiceSwitch.setEnabled(true);
                        // Only a confirmed value is written to preferences, so the stored value
                        // stays the last one the server accepted.
                        SharedPreferencesManager.getInstance().setVoice(context, voice);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached on a code other than 200, a statusCode other than 1, or a JSONException
            // while parsing the reply.
            revertSwitch(voiceSwitch, SharedPreferencesManager.getVoice());
        }

        @Override
        public void onError(String msg) {
            // A transport error is treated like a rejected reply: the switch goes back to the
            // stored value.
            revertSwitch(voiceSwitch, SharedPreferencesManager.getVoice());
        }
    };

    /**
     * Posts the vibration setting under the server field name "vibration"; the outcome is handled
     * by shakeHttpListenr.
     */
    private void setShake(int shake) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/message/setting";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("field", "vibration");
        httpParam.param.add("value", shake);
        httpParam.httpListener = shakeHttpListenr;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener shakeHttpListenr = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        shakeSwitch.setEnabled(true);
                        // Saves the field value set by the check listener before the request.
                        SharedPreferencesManager.getInstance().setShake(context, shake);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            revertSwitch(shakeSwitch, SharedPreferencesManager.getShake());
        }

        @Override
        public void onError(String msg) {
            revertSwitch(shakeSwitch, SharedPreferencesManager.getShake());
        }
    };

    /**
     * Posts the do-not-disturb setting under the server field name "messageNotice"; the outcome is
     * handled by disturbHttpListenr.
     */
    private void setDisturb(int disturb) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/message/setting";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("field", "messageNotice");
        httpParam.param.add("value", disturb);
        httpParam.httpListener = disturbHttpListenr;
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener disturbHttpListenr = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.getInt("statusCode") == 1) {
                        disturbSwitch.setEnabled(true);
                        SharedPreferencesManager.getInstance().setDisturb(context, disturb);
                        // Sound and vibration are set opposite to do-not-disturb: disturb 1 sets
                        // both fields and switches to 0 and sends 0 for each, while disturb 0 sets
                        // them to 1 and sends 1 for each.
                        if (disturb == 1) {
                            shake = 0;
                            voice = 0;
                            shakeSwitch.setChecked(false);
                            voiceSwitch.setChecked(false);
                            setShake(0);
                            setVoice(0);
                        } else {
                            shake = 1;
                            voice = 1;
                            shakeSwitch.setChecked(true);
                            voiceSwitch.setChecked(true);
                            setShake(1);
                            setVoice(1);
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On any failure only the do-not-disturb switch is restored; sound and vibration are
            // left untouched.
            revertSwitch(disturbSwitch, SharedPreferencesManager.getDisturb());
        }

        @Override
        public void onError(String msg) {
            revertSwitch(disturbSwitch, SharedPreferencesManager.getDisturb());
        }
    };

}
