/*
 * Holds one account saved for account switching: its id, avatar, nickname, mobile number and
 * password, plus a flag for the account now in use, as plain fields with getters and setters and
 * no logic.
 */
package com.elnero.cloud.activity.setting.bean;

/**
 * 切换账号列表中保存的账号（switch_user 表）
 */
public class SwitchUserBean {
    private int usid;
    private String url;//头像
    private String nick;
    private String mobile;
    private String pwd;
    private boolean isSel;//当前账号

    public int getUsid() {
        return usid;
    }

    public void setUsid(int usid) {
        this.usid = usid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
    }
}
