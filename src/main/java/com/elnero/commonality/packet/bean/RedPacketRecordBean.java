/*
 * Holds one red packet record as plain fields with getters and setters, and orders records by date
 * so that sorting a list of them puts the latest first.
 */
package com.elnero.commonality.packet.bean;

/** A red packet received or sent: who, amount and date (seconds); sorts newest first. */
public class RedPacketRecordBean implements Comparable<RedPacketRecordBean> {
    private String nick;
    private String userId;
    private String userInfoNick;
    private int packetId;
    private double money;
    private long date;

    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserInfoNick() { return userInfoNick; }
    public void setUserInfoNick(String userInfoNick) { this.userInfoNick = userInfoNick; }
    public int getPacketId() { return packetId; }
    public void setPacketId(int packetId) { this.packetId = packetId; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    @Override
    public int compareTo(RedPacketRecordBean o) {
        // The arguments are swapped to reverse the natural order: for this.date 200 and o.date
        // 100, Long.compare(100, 200) is negative, so the 200 record sorts first. Equal dates
        // compare as 0.
        return Long.compare(o.date, date);
    }
}
