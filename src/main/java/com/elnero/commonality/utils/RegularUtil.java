package com.elnero.commonality.utils;

import java.util.regex.Pattern;

/** Input checks by pattern. */
public class RegularUtil {
    private static final RegularUtil instance = new RegularUtil();
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A real name: 2 to 15 Chinese characters, with an optional middle dot. */
    private static final Pattern USER_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");

    public static RegularUtil getInstance() {
        return instance;
    }

    /** A mainland China mobile number. */
    public boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public boolean isUserName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 15 && USER_NAME.matcher(name).matches();
    }
}
