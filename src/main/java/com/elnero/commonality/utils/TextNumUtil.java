/*
 * Shortens counts for display: four-digit values become thousands with one decimal and a K,
 * five-digit values become ten-thousands with a W, and anything else prints as is.
 */
package com.elnero.commonality.utils;

import java.text.DecimalFormat;

/**
 * description TextNumUtil 主要用于TextView设置文本时关注数点赞等的简写格式：四位数显示为K，五位数显示为W，其余显示原数字
 */
public class TextNumUtil {
    /**
     * 关注数 点赞数等简写显示，简写时小数点后显示1位数字
     *
     * @param count
     * @return
     */
    public static String numToString(long count) {
        String countNum;

        if (count == 0) {
            countNum = " " + count;
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            String countStr = String.valueOf(count);
            if (countStr.length() == 4) {//千
                double countDouble = count / 1000d;
                countNum = df.format(countDouble);
                // Formats to two decimals, then drops the last character: 1234 gives 1.234, then
                // "1.23", then "1.2K". The value is rounded at two decimals first, so 1999 gives
                // "2.0K".
                countNum = countNum.substring(0, countNum.length() - 1) + "K";
            } else if (countStr.length() == 5) {//万
                double countDouble = count / 10000d;
                countNum = df.format(countDouble);
                countNum = countNum.substring(0, countNum.length() - 1) + "W";
            } else {
                // Zero gets a leading space, while other unshortened numbers such as 123 or 123456
                // get a trailing one.
                countNum = count + " ";
            }
        }
        return countNum;
    }
}
