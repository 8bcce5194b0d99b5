/*
 * One system notice built from a custom message of the admin conversation: time, title,
 * explanatory text, counterpart, status, notice type code, amount of money and ticket count. It
 * has only fields and accessors, so which fields carry values depends on whoever builds the notice
 * for a given type.
 */
package com.elnero.cloud.bean;

/**
 * 系统通知（admin 会话的自定义消息）
 */
public class SystemInformBean {
    /**
     * Seconds, not milliseconds, so multiply by 1000 before passing it to java.util.Date or other
     * APIs that take milliseconds.
     */
    private long time;//秒
    private String title;
    private String explain;//说明
    private String who;//对方
    private String status;
    private int messageType;//通知类型
    private double money;
    private int num;//船票数量

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
