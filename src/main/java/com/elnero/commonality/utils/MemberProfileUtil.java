/*
 * Caches the signed-in member's profile in the private "clwl_user" SharedPreferences file and in
 * static fields shared by every instance. Each write method commits to the file and then reloads
 * the statics through getUserInfo, so the getters return the stored values; updateMobile instead
 * sets its static directly. realName and the update flag live only in memory. clearUserInfo wipes
 * both the file and the cache.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnero.commonality.Vo;
import com.elnero.commonality.bean.MemberProfileBean;

public class MemberProfileUtil {
    private String TAG = MemberProfileUtil.class.getName();
    private SharedPreferences sharedPreferences;
    /**
     * Static, so every instance from getInstance sees the same values. They stay at their defaults
     * until getUserInfo or a write method has run in this process.
     */
    private static int usid;
    private static String picture;
    private static String nick;

    private static String realName;
    private static String mobile;
    private static String chuanLian;
    private static String token;
    private static int sex;
    private static String userSign;
    private static long birthday;
    private static String password;

    private static boolean update;

    /**
     * Each instance opens the preferences file through the app context from Vo, so no Activity
     * context is held.
     */
    public MemberProfileUtil(){
        sharedPreferences = Vo.getAppContext().getSharedPreferences("clwl_user", Context.MODE_PRIVATE);
    }

    public static MemberProfileUtil getInstance(){
        return new MemberProfileUtil();
    }

    /**
     * 插入用户资料到存储
     * @param memberProfileBean
     */
    public void insertUserInfo(MemberProfileBean memberProfileBean){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("usid", memberProfileBean.getUserId());
        edit.putString("url", memberProfileBean.getHeadImgUrl());
        edit.putString("nick", memberProfileBean.getNickName());
        edit.putString("mobile", memberProfileBean.getMobile());
        // The bean's hand number is stored under the key "chuanLian".
        edit.putString("chuanLian", memberProfileBean.getHandNum());
        edit.putString("token", memberProfileBean.getToken());
        edit.putString("userSign", memberProfileBean.getImUserSign());
        edit.putString("password", memberProfileBean.getPassword());
        // Sex is not written here; it keeps whatever putSex last stored, or becomes 1 on reload if
        // nothing was stored.
        edit.putLong("birthday", memberProfileBean.getBirthday());

        // commit writes synchronously before returning, so the reload that follows reads the new
        // values.
        edit.commit();
        getUserInfo();// 重新获取用户资料和赋值
    }

    /**
     * 修改性别
     * @param sex 性别
     */
    public void putSex(int sex){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("sex", sex);
        edit.commit();
        getUserInfo();// 重新获取用户资料和赋值
    }

    /**
     * 修改头像
     * @param icon 头像路径
     */
    public void putPicture(String icon){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("url", icon);
        edit.commit();
        getUserInfo();
    }

    /**
     * 修改手机号
     * @param mobile 新的手机号
     */
    public void updateMobile(String mobile){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("mobile", mobile);
        edit.commit();;
        this.mobile = mobile;
    }

    /**
     * 查询用户资料
     */
    public void getUserInfo(){
        // A stored usid of 0 or below means no one is signed in. usid then takes that value, and
        // every other static keeps what it held before.
        usid = sharedPreferences.getInt("usid", 0);
        if(usid > 0){

            nick = sharedPreferences.getString("nick", null);
            picture = sharedPreferences.getString("url", null);
            mobile  = sharedPreferences.getString("mobile", null);
            chuanLian = sharedPreferences.getString("chuanLian", null);
            token = sharedPreferences.getString("token", null);
            userSign = sharedPreferences.getString("userSign", null);
            birthday = sharedPreferences.getLong("birthday", 0);
            password = sharedPreferences.getString("password", null);
            // Sex defaults to 1 when putSex has never been called.
            sex = sharedPreferences.getInt("sex", 1);
        }
    }

    public void clearUserInfo(){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();

        usid = 0;
        nick = null;
        mobile = null;
        token = null;
        userSign = null;
        picture = null;
        chuanLian = null;
        birthday = 0;
        password = null;
        update = false;
        realName = null;
    }

    public int getUsid() {
        return usid;
    }

    public String getPicture() {
        return picture;
    }

    public String getNick() {
        return nick;
    }


    public String getMobile() {
        return mobile;
    }

    public String getChuanLian() {
        return chuanLian;
    }

    public String getToken() {
        return token;
    }

    public int getSex() {
        return sex;
    }

    public String getUserSign() {
        return userSign;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getPassword() {
        return password;
    }

    public String getRealName() {
        // Falls back to nick until setRealName has received a usable value.
        if(realName == null){
            return nick;
        }
        return realName;
    }

    public void setRealName(String realName) {
        // Empty text and the literal "null" are ignored, so any previous real name is kept.
        if(TextUtils.isEmpty(realName) || "null".equals(realName)){
            return;
        }
        this.realName = realName;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        // This flag is kept only in memory, and clearUserInfo resets it to false.
        this.update = update;
    }
}
