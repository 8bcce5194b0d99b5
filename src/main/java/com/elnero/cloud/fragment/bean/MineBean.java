/*
 * Serializable holder of one user's profile data, exposed through plain getters and setters. It
 * covers identity, names, avatar addresses, balance and flags, social counts and address text.
 * Only the verification flag is converted on read, turning the stored int into a boolean. A nested
 * SellingShip type holds an id, a number and an amount for a ship sale application.
 */
package com.elnero.cloud.fragment.bean;

import java.io.Serializable;

public class MineBean implements Serializable{

    private String userId;
    private String name;
    private String handNum;
    private String realName; //真实姓名

    private String thumbHeadImg; //头像缩略图
    private String headImgUrl; // 头像地址

    /**
     * Plain int; the setter applies no range check.
     */
    private int star;
    /**
     * Stored and returned as a raw int; no getter converts it to a boolean.
     */
    private int payPassword; //是否设置了支付密码
    /**
     * Kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String money;

    private String spreadCode;//分销码
    private int shipNumber;
    /**
     * Only the value 1 reads as verified; 0, 2 or any other value makes getIsValiated return
     * false.
     */
    private int isValiated; //是否认证 1已认证
    private String birthday; //生日
    private String introduction; //个性签名

    private String sex; //性别

    /**
     * Counts are long, so totals beyond the int range still fit.
     */
    private long subscribeNum;//关注数
    private long followerNum;//被关注数
    private long totalPraiseNum;//总被点赞数
    private  int shipToGrade;//卖船标识

    /**
     * A raw int flag like payPassword, returned unchanged by its getter.
     */
    private  int bindBankCard;//是否绑定银行卡

    //地址+++++++
    private  String birthAddress; //出生地文字描述
    private  String placeAddress; //常驻地文字描述
    /**
     * A region code, held separately from the descriptive texts in birthAddress and placeAddress.
     */
    private  String birthPlace; //出生地地区代码
    private  String petName; //用户昵称

    public MineBean() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandNum() {
        return handNum;
    }

    public void setHandNum(String handNum) {
        this.handNum = handNum;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setThumbHeadImg(String thumbHeadImg) {
        this.thumbHeadImg = thumbHeadImg;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSpreadCode() {
        return spreadCode;
    }

    public void setSpreadCode(String spreadCode) {
        this.spreadCode = spreadCode;
    }

    public int getShipNumber() {
        return shipNumber;
    }

    public void setShipNumber(int shipNumber) {
        this.shipNumber = shipNumber;
    }

    /**
     * Converts the stored flag: 1 returns true, 0 returns false.
     */
    public boolean getIsValiated() {

        return isValiated == 1;
    }

    /**
     * Takes the raw int, so the boolean read back is true only if exactly 1 is passed.
     */
    public void setIsValiated(int isValiated) {
        this.isValiated = isValiated;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getSubscribeNum() {
        return subscribeNum;
    }

    /**
     * The parameter name differs from the field, but the value lands in subscribeNum.
     */
    public void setSubscribeNum(long attentionNumber) {
        this.subscribeNum = attentionNumber;
    }

    public long getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(long followerNum) {
        this.followerNum = followerNum;
    }

    public long getTotalPraiseNum() {
        return totalPraiseNum;
    }

    public void setTotalPraiseNum(long totalPraiseNum) {
        this.totalPraiseNum = totalPraiseNum;
    }

    public int getShipToGrade() {
        return shipToGrade;
    }

    public void setShipToGrade(int shipToGrade) {
        this.shipToGrade = shipToGrade;
    }

    public int getBindBankCard() {
        return bindBankCard;
    }

    public void setBindBankCard(int bindBankCard) {
        this.bindBankCard = bindBankCard;
    }

    public String getBirthAddress() {
        return birthAddress;
    }

    public void setBirthAddress(String birthAddress) {
        this.birthAddress = birthAddress;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, including money, payPassword, both avatar
        // addresses and the raw isValiated int.
        return "MineBean{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", handNum='" + handNum + '\'' +
                ", realName='" + realName + '\'' +
                ", thumbHeadImg='" + thumbHeadImg + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", star=" + star +
                ", payPassword=" + payPassword +
                ", money='" + money + '\'' +
                ", spreadCode='" + spreadCode + '\'' +
                ", shipNumber=" + shipNumber +
                ", isValiated=" + isValiated +
                ", birthday='" + birthday + '\'' +
                ", introduction='" + introduction + '\'' +
                ", sex='" + sex + '\'' +
                ", subscribeNum=" + subscribeNum +
                ", followerNum=" + followerNum +
                ", totalPraiseNum=" + totalPraiseNum +
                ", shipToGrade=" + shipToGrade +
                ", bindBankCard=" + bindBankCard +
                ", birthAddress='" + birthAddress + '\'' +
                ", placeAddress='" + placeAddress + '\'' +
                ", birthPlace='" + birthPlace + '\'' +
                ", petName='" + petName + '\'' +
                '}';
    }

    //挂卖 申请 船只信息
    class  SellingShip implements Serializable{

        /**
         * SellingShip is a non-static inner class, so each instance needs an enclosing MineBean,
         * and serializing one also writes out that enclosing MineBean.
         */
        private String  id;//船只id
        private int shipNum;//船编号
        /**
         * Amount held as a double, unlike the outer money field, which is a String.
         */
        private double payMoney;//金额

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getShipNum() {
            return shipNum;
        }

        public void setShipNum(int shipNum) {
            this.shipNum = shipNum;
        }

        public double getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(double payMoney) {
            this.payMoney = payMoney;
        }

        @Override
        public String toString() {
            return "SellingShip{" +
                    "id='" + id + '\'' +
                    ", shipNum=" + shipNum +
                    ", payMoney=" + payMoney +
                    '}';
        }
    }
}
