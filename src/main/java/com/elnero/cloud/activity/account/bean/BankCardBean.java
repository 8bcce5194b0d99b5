/*
 * Serializable holder for a bank card's name and number; WalletBankCardAdapter shows a null number
 * as the bare mask.
 */
package com.elnero.cloud.activity.account.bean;

import java.io.Serializable;

/**
 * A bound bank card, parsed by Gson from /api/user/bankcards.
 */
public class BankCardBean implements Serializable {
    private String bankName;
    private String bankNo;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
}
