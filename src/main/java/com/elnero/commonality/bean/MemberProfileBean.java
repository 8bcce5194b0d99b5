/*
 * Read-only holder for the signed-in account, filled by Gson from the reply; only password has a
 * setter, so every other field keeps whatever the reply carried.
 */
package com.elnero.commonality.bean;

/** The signed-in account as the login/register reply's data gives it (Gson). */
public class MemberProfileBean {
    private int userId;
    private String headImgUrl;
    private String nickName;
    private String mobile;
    private String handNum;
    private String token;
    private String imUserSign;
    /**
     * The only field callers can change after parsing.
     */
    private String password;
    /**
     * A long that stays 0 when the reply leaves it out; userId likewise defaults to 0.
     */
    private long birthday;

    public int getUserId() { return userId; }
    public String getHeadImgUrl() { return headImgUrl; }
    public String getNickName() { return nickName; }
    public String getMobile() { return mobile; }
    public String getHandNum() { return handNum; }
    public String getToken() { return token; }
    public String getImUserSign() { return imUserSign; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public long getBirthday() { return birthday; }
}
