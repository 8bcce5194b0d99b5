/*
 * Serializable record of one purchased storage space: its id, owner, capacity, ship count, and
 * purchase and expiry timestamps. Its natural order sorts the newest purchase first.
 */
package com.elnero.cloud.activity.account.bean;

import java.io.Serializable;

public class SpaceBean implements Serializable, Comparable<SpaceBean> {
    /**
     * Boxed, so it stays null on a bean built with the no-argument constructor, while the int and
     * long fields default to 0.
     */
    private Integer spaceId;
    private int userId;
    private int capacity;
    private int shipNum;
    private long buyTime;
    private long expireTime;

    public Integer getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(Integer spaceId) {
        this.spaceId = spaceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getShipNum() {
        return shipNum;
    }

    public void setShipNum(int shipNum) {
        this.shipNum = shipNum;
    }

    public long getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(long buyTime) {
        this.buyTime = buyTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getCapacity() {
        return capacity;
    }

    public SpaceBean() {
    }

    /**
     * Assigns every field in declaration order, with no range or ordering check between buyTime
     * and expireTime.
     */
    public SpaceBean(Integer spaceId, int userId, int capacity, int shipNum, long buyTime, long expireTime) {
        this.spaceId = spaceId;
        this.userId = userId;
        this.capacity = capacity;
        this.shipNum = shipNum;
        this.buyTime = buyTime;
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "SpaceBean{" +
                "spaceId=" + spaceId +
                ", userId=" + userId +
                ", capacity=" + capacity +
                ", shipNum=" + shipNum +
                ", buyTime=" + buyTime +
                ", expireTime=" + expireTime +
                '}';
    }

    // 按购买时间倒序
    @Override
    public int compareTo(SpaceBean o) {
        // Reversed arguments give descending buyTime. For example, this=5 and o=9 gives
        // Long.compare(9, 5) = 1, so the later purchase (9) sorts first.
        return Long.compare(o.getBuyTime(), buyTime);
    }
}
