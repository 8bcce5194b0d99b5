package com.elnero.cloud.activity.account.bean;

import java.io.Serializable;

/**
 * One entry of the monthly ticket ledger, parsed by Gson from /api/user/ships/detail.
 * type: 1 promotion reward, 2 praise conversion, 3 upgrade, 4 gift sent, 5 gift received, 6 bought, 7 sold.
 */
public class MemberTicketDetailBean implements Serializable, Comparable<MemberTicketDetailBean> {
    private int type;
    private int shipNumber;
    private long created_at;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShipNumber() {
        return shipNumber;
    }

    public void setShipNumber(int shipNumber) {
        this.shipNumber = shipNumber;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    // 按创建时间倒序
    @Override
    public int compareTo(MemberTicketDetailBean o) {
        return Long.compare(o.getCreated_at(), created_at);
    }
}
