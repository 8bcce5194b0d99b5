/*
 * Keeps three integer message settings (sound, vibration and do-not-disturb) in one preferences
 * file and mirrors them in static fields, so other code can read them without a Context. It also
 * stores a single integer in a separate file. The setters commit to disk and then refresh the
 * static copies. The cache holds real values only after setSharedPreferences, getSharedPreferences
 * or a setter has run in the process.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description 消息的工具类（记录声音，震动，以及免打扰的sp，以及好友的id）
 */
public class SharedPreferencesManager {
    //是否声音
    public static final String MESSAGESETTINGVOICE = "voice";
    //是否震动
    public static final String MESSAGESETTINGSHAKE = "shake";
    //是否免打扰
    public static final String MESSAGESETTINGDISTURB = "disturb";
    //声音震动免打扰的sp
    public static final String MESSAGESETTING = "MESSAGESETTING";

    //    任意id的sp
    public static final String FRIEND_INFORM = "FRIEND_INFORM";
    //任意id的key
    public static final String FRIEND_INFORM_KEY = "FRIEND_KEY";

    /**
     * Static mirrors of the stored settings, 0 until loaded; VoiceNotificationUtil treats 1 as on.
     */
    public static int voice = 0;
    public static int shake = 0;
    public static int disturb = 0;

    /**
     * 获取新实例
     *
     * @return
     */
    public static SharedPreferencesManager getInstance() {
        return new SharedPreferencesManager();
    }

    /**
     * 初始化时设置
     *
     * @param context    上下文
     * @param voices     声音
     * @param shakes     震动
     * @param disturbNum 免打扰
     */
    public void setSharedPreferences(Context context, int voices, int shakes, int disturbNum) {
        SharedPreferences sp = context.getSharedPreferences(MESSAGESETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MESSAGESETTINGVOICE, voices);
        editor.putInt(MESSAGESETTINGSHAKE, shakes);
        editor.putInt(MESSAGESETTINGDISTURB, disturbNum);
        // commit() writes synchronously on the calling thread; the static copies are then set
        // straight from the arguments.
        editor.commit();
        voice = voices;
        shake = shakes;
        disturb = disturbNum;
    }

    /**
     * 获取设置
     *
     * @param context 上下文
     */
    public void getSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MESSAGESETTING, Context.MODE_PRIVATE);
        // Missing keys read as 0, so a fresh install reports every setting as off.
        voice = sp.getInt(MESSAGESETTINGVOICE, 0);
        shake = sp.getInt(MESSAGESETTINGSHAKE, 0);
        disturb = sp.getInt(MESSAGESETTINGDISTURB, 0);
    }

    public static int getVoice() {
        return voice;
    }

    public static int getShake() {
        return shake;
    }

    public static int getDisturb() {
        return disturb;
    }

    /**
     * 设置获取声音
     *
     * @param context 上下文
     * @param voice   声音
     */
    public void setVoice(Context context, int voice) {
        SharedPreferences sp = context.getSharedPreferences(MESSAGESETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MESSAGESETTINGVOICE, voice);
        editor.commit();
        // Reloads all three statics from the file rather than assigning just one, which keeps the
        // cache equal to what is stored.
        getSharedPreferences(context);
    }

    /**
     * 设置获取震动
     *
     * @param context 上下文
     * @param shake   震动
     */
    public void setShake(Context context, int shake) {
        SharedPreferences sp = context.getSharedPreferences(MESSAGESETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MESSAGESETTINGSHAKE, shake);
        editor.commit();
        getSharedPreferences(context);
    }

    /**
     * 设置获取免打扰
     *
     * @param context 上下文
     * @param disturb 免打扰
     */
    public void setDisturb(Context context, int disturb) {
        SharedPreferences sp = context.getSharedPreferences(MESSAGESETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MESSAGESETTINGDISTURB, disturb);
        editor.commit();
        getSharedPreferences(context);
    }

    /**
     * 放入，任意id
     *
     * @param context
     * @param integer
     */
    public void putInform(Context context, Integer integer) {
        // Overwrites the single stored value, so only the latest id is kept; a null Integer cannot
        // be unboxed for putInt.
        SharedPreferences sp = context.getSharedPreferences(FRIEND_INFORM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FRIEND_INFORM_KEY, integer);
        editor.commit();
    }

    /**
     * 获取，任意id
     *
     * @param context
     * @return
     */
    public Integer getInform(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FRIEND_INFORM, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet.
        return sp.getInt(FRIEND_INFORM_KEY, 0);
    }
}
