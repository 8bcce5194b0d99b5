/*
 * Plays the default notification sound and a 100 ms vibration, each switched on by a flag cached
 * in SharedPreferencesManager's static fields; a do-not-disturb value of 1 suppresses both.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * description 声音通知以及震动的工具类
 */
public class VoiceNotificationUtil {

    /**
     * 获取新实例
     *
     * @return
     */
    public static VoiceNotificationUtil getInstance() {
        return new VoiceNotificationUtil();
    }

    /**
     * 声音通知以及震动
     *
     * @param context 上下文
     */
    public void voiceNotification(Context context) {
        // Reads only the static cache, so the settings must be loaded first; until then every flag
        // is 0 and nothing plays.
        if (SharedPreferencesManager.getDisturb() == 1) {
            return;
        }
        if (SharedPreferencesManager.getVoice() == 1) {
            //通知声音
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
        }

        if (SharedPreferencesManager.getShake() == 1) {
            //震动
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.hasVibrator();
            vibrator.vibrate(100);
        }

    }
}
