package com.elnero.cloud.activity.account.bean;

import java.io.Serializable;

/**
 * One wallet transaction, parsed by Gson from /api/user/account.
 * type: 1 red packet, 2 red packet refund, 3 transfer, 4 ticket sale/purchase (by sign), 5 recharge,
 * 6 transfer refund; money is signed; created_at in seconds.
 */
public class MemberWalletTradingRecordBean implements Serializable, Comparable<MemberWalletTradingRecordBean> {
    private int type;
    private double money;
    private long created_at;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    // 按创建时间倒序
    @Override
    public int compareTo(MemberWalletTradingRecordBean o) {
        return Long.compare(o.getCreated_at(), created_at);
    }
}
