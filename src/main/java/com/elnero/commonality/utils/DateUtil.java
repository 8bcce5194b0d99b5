/*
 * Turns second-based timestamps into display strings and compares dates, hours and day boundaries
 * with the device clock. Every long argument is treated as seconds and multiplied by 1000 before a
 * Date is built. Formatting uses the device's default time zone, except in bigCurrentTime, which
 * parses in GMT+8. getTimeDifference and getDifference both reuse longToDate and split its dotted
 * output into year, month and day. The static date and calendar fields are overwritten by
 * getYesterday, getTomorrow, isTime and getTime, and each of those reads them back only within the
 * same call.
 */
package com.elnero.commonality.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private static Date date;
    private static Calendar calendar;

    /**
     * 时间转年月日
     */

    public static String longToDate(long time) {
        Date date = new Date(time * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        return sdf.format(date.getTime());
    }

    public static String geYear(long time) {
        Date date = new Date(time * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        return sdf.format(date.getTime());
    }

    /**
     * 获取当前年
     */
    public static String geYear() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        return sdf.format(new Date());
    }

    /**
     * 获取当前月
     */
    public static String geMonth() {

        SimpleDateFormat sdf = new SimpleDateFormat("M");

        return sdf.format(new Date());
    }

    /**
     * 时间转年月日
     */

    public static String longToYear(long time) {
        Date date = new Date(time * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

        return sdf.format(date.getTime());
    }

    public static String longToMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取当前时间系统时间
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        return sdf.format(new Date().getTime());
    }

    /**
     * 比较时间是否大于当前时间
     */
    public static boolean bigCurrentTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parses the string as midnight at the start of that day in GMT+8, whatever the device
        // zone. The result is true only when that midnight is at or after now, so today's date
        // gives false once the day has begun, and text that fails to parse also gives false.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        long date1 = 0;
        long date2 = 0;

        try {
            Date d1 = sdf.parse(date);
            date1 = System.currentTimeMillis();
            date2 = d1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return date2 >= date1;
    }

    /**
     * 判断当前时间是否小于给定时间
     */

    public static boolean timeFrame(String frame) {

        if (TextUtils.isEmpty(frame)) return false;
        // Only the part after the first colon is compared with the current hour (0 to 23): for
        // "08:20" the test is 20 >= hour. Text with no colon throws
        // ArrayIndexOutOfBoundsException.
        String[] sourceStrArray = frame.split(":");

        SimpleDateFormat sdf = new SimpleDateFormat("HH");

        String da = sdf.format(new Date().getTime());

        if (Integer.parseInt(sourceStrArray[1]) >= Integer.parseInt(da)) {
            return true;
        }
        return false;
    }

    /**
     * 获取昨天的日期
     */
    public static Date getYesterday() {
        date = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * 获取明天的日期
     */
    public static Date getTomorrow() {
        date = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, +1);

        return calendar.getTime();
    }

    /**
     * 判断哪个时间大
     */
    public static boolean getTimeDifference(long dateOne,long dateTwo) {
        // longToDate drops the time of day, so this compares calendar dates in the default zone.
        // It returns true only when dateOne's date is strictly later, and the same day gives
        // false.
        String dateO = longToDate(dateOne);
        String dateT = longToDate(dateTwo);
        String[] dates1 = dateO.split("\\.");
        String[] dates2 = dateT.split("\\.");
        if (Integer.parseInt(dates1[0]) == Integer.parseInt(dates2[0])) {
            if (Integer.parseInt(dates1[1]) == Integer.parseInt(dates2[1])) {
                if (Integer.parseInt(dates1[2]) == Integer.parseInt(dates2[2])) {
                    return false;
                }
                return Integer.parseInt(dates1[2]) > Integer.parseInt(dates2[2]);
            }
            return Integer.parseInt(dates1[1]) > Integer.parseInt(dates2[1]);
        }
        return Integer.parseInt(dates1[0]) > Integer.parseInt(dates2[0]);


    }


    /**
     * 判断哪个时间大
     */

    public static boolean getDifference(long dateOne,long dateTwo) {
        boolean term = false;
        if (dateOne == 0 || dateTwo == 0) return term;
        String dateO = longToDate(dateOne);
        String dateT = longToDate(dateTwo);
        String[] dates1 = dateO.split("\\.");
        String[] dates2 = dateT.split("\\.");

        if(dates1.length != 3 || dates2.length != 3) return term;

        int y1 = Integer.parseInt(dates1[0]);
        int m1 = Integer.parseInt(dates1[1]);
        int d1 = Integer.parseInt(dates1[2]);
        int y2 = Integer.parseInt(dates2[0]);
        int m2 = Integer.parseInt(dates2[1]);
        int d2 = Integer.parseInt(dates2[2]);

        // Unlike getTimeDifference, equal dates reach the final else and return true, so true here
        // means dateOne's day is the same as or after dateTwo's.
        if(y1 == y2){
            if(m1 >m2)
                term = true;
            else if(m1 < m2)
                term = false;
            else if(d1 < d2)
                term = false;
            else
                term = true;
        } else  if(y1 > y2) {
            term = true;
        } else {
            term = false;
        }

        return term;
    }


    public static long getDatePoor (long endDate, long nowDate) {
        long nd = 1000 * 24 * 60 * 60;//一天的毫秒数
        long nh = 1000 * 60 * 60;//一小时的毫秒数
        long nm = 1000 * 60;//一分钟的毫秒数
        long diff;
//获得两个时间的毫秒时间差异
        diff = endDate*1000 - nowDate*1000;

        long day = diff / nd;//计算差多少天
        long hour = diff % nd / nh;//计算差多少小时
        long min = diff % nd % nh / nm;//计算差多少分钟

        // Only the minutes left over within the hour are returned, not total minutes. For a gap of
        // 3725 seconds, diff is 3,725,000 ms, the hour remainder is 125,000 ms and the result is
        // 2, not 62. A negative gap keeps its sign, so -3725 seconds gives -2.
        return min;
    }


    /**
     * 判断消息是否是今天
     */
    public static boolean isTime(long time) {
        if (time == 0L) return false;
        Date date = new Date(time * 1000);
        calendar = Calendar.getInstance();
        // Now is read before setTime moves the calendar to the message time.
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        int nowYear = calendar.get(Calendar.YEAR);

        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);

        return nowDay == day && nowYear == year;
    }

    /**
     * 获取消息时间
     */
    public static String getTime(long time) {
        if (time == 0L) return null;
        Date date = new Date(time * 1000);
        calendar = Calendar.getInstance();
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        int nowYear = calendar.get(Calendar.YEAR);

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int minute = calendar.get(Calendar.MINUTE);

        // The hour is left unpadded while the minute is padded, giving 9:05.
        String timer = calendar.get(Calendar.HOUR_OF_DAY) + ":";

        if (minute < 10) {
            timer = timer + "0" + minute;
        } else {
            timer = timer + minute;
        }

        if (nowDay == day && nowYear == year) {
            return "今天  " + timer;
        }

        // The previous-day test uses day-of-year within a single year. So the last day of the
        // prior year, and any later day of the current year, fall through to the full year form.
        if ((nowDay - day) == 1 && nowYear == year) {
            return "昨天 " + timer;
        } else if ((nowDay - day) > 1 && nowYear == year) {
            return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + timer + " ";
        } else {
            // The parentheses are needed because the expression is already a string after the
            // year; without them a month index of 2 and the 1 would read "21". In the branch
            // above, the sum is done before any string appears, so no parentheses are needed.
            return year + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + timer + " ";
        }

    }


}
