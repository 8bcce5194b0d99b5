package com.elnero.commonality.utils;

import java.util.HashMap;
import java.util.Map;

/** Names the issuing bank of a card number from its first six digits (BIN). */
public class BankCardUtils {
    private static final BankCardUtils instance = new BankCardUtils();
    private final Map<String, String> bins = new HashMap<>();

    public static BankCardUtils getInstance() {
        return instance;
    }

    private BankCardUtils() {
        put("工商银行", "622202", "622208", "621226", "955880", "621225");
        put("农业银行", "622848", "622845", "622827", "622828", "955998");
        put("建设银行", "621700", "436742", "622700", "622280", "532450");
        put("中国银行", "621661", "456351", "601382", "621660", "621663");
        put("招商银行", "622588", "622580", "621483", "410062", "621286");
        put("交通银行", "622262", "622260", "622261", "601428");
        put("邮储银行", "622188", "621098", "621799", "620062");
        put("兴业银行", "622908", "622909", "438588");
    }

    private void put(String name, String... prefixes) {
        for (String p : prefixes) bins.put(p, name);
    }

    /** The bank of a card number (at least six digits), or "未知银行". */
    public String getBankName(String cardNumber) {
        String name = cardNumber == null || cardNumber.length() < 6 ? null : bins.get(cardNumber.substring(0, 6));
        return name == null ? "未知银行" : name;
    }
}
