/*
 * Holds a friend's profile as plain fields, each with a getter and setter, plus a nested
 * SellingShip record and a MarkInfo. Nothing here validates or converts values: setters store what
 * they get and getters return it unchanged. toString joins the fields into one line for logs.
 */
package com.elnero.cloud.activity.friend.bean;

import com.elnero.commonality.bean.MarkInfo;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-arg one leaves strings and objects null and
 * numbers zero until setters run. The class itself does not implement Serializable, though its
 * nested SellingShip does.
 */
public class FriendInfoEntity {

    private String userId;
    private String thumbHeadImg;
    private String headImgUrl;
    /**
     * These int fields are stored as given; no range or meaning is checked here.
     */
    private int status;
    private String introduction;
    /**
     * Kept as a long, while deathDate below is an int, so the two cannot share a value above the
     * int range.
     */
    private long birthday;
    private String realName;
    private String name;
    private String handNum;
    private int star;
    private int isValiated;
    /**
     * Stored as a String here, so any comparison with a number must parse it first.
     */
    private String sex;
    private String petName;
    private int ifSubscribe;
    private int subscribeNum;
    private int followerNum;
    private int inFatherFamilyTree;
    private int inMotherFamilyTree;
    private int deathDate;
    /**
     * The only count kept as a long; subscribeNum and followerNum are ints.
     */
    private long totalPraiseNum;
    /**
     * The field name is capitalised; getShip and setShip are its accessors, and it stays null
     * until setShip runs.
     */
    private SellingShip Ship;
    /**
     * Null until setInfo runs; toString prints it through its own toString, or as null.
     */
    private MarkInfo info;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getThumbHeadImg() {
        return thumbHeadImg;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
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

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsValiated() {
        return isValiated;
    }

    public void setIsValiated(int isValiated) {
        this.isValiated = isValiated;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public int getIfSubscribe() {
        return ifSubscribe;
    }

    public void setIfSubscribe(int ifSubscribe) {
        this.ifSubscribe = ifSubscribe;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(int subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    public long getTotalPraiseNum() {
        return totalPraiseNum;
    }

    public void setTotalPraiseNum(long totalPraiseNum) {
        this.totalPraiseNum = totalPraiseNum;
    }

    public SellingShip getShip() {
        return Ship;
    }

    /**
     * The parameter is lower case, so the bare name Ship refers to the field.
     */
    public void setShip(SellingShip ship) {
        Ship = ship;
    }

    public MarkInfo getInfo() {
        return info;
    }

    public void setInfo(MarkInfo info) {
        this.info = info;
    }

    public int getInFatherFamilyTree() {
        return inFatherFamilyTree;
    }

    public void setInFatherFamilyTree(int inFatherFamilyTree) {
        this.inFatherFamilyTree = inFatherFamilyTree;
    }

    public int getInMotherFamilyTree() {
        return inMotherFamilyTree;
    }

    public int getDeathDate() {
        return deathDate;
    }

    public void setDeathDate(int deathDate) {
        this.deathDate = deathDate;
    }

    /**
     * Setter for inMotherFamilyTree, placed after the deathDate pair; order in the file has no
     * effect.
     */
    public void setInMotherFamilyTree(int inMotherFamilyTree) {
        this.inMotherFamilyTree = inMotherFamilyTree;
    }

    /**
     * A non-static inner class, so each new instance needs an enclosing FriendInfoEntity, written
     * as entity.new SellingShip().
     */
    public class SellingShip implements Serializable{
        /**
         * Three ints, all zero until set; payMoney is an int, so it holds no fraction.
         */
        private int id;
        private int shipNum;
        private int payMoney;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getShipNum() {
            return shipNum;
        }

        public void setShipNum(int shipNum) {
            this.shipNum = shipNum;
        }

        public int getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(int payMoney) {
            this.payMoney = payMoney;
        }

        @Override
        public String toString() {
            return "SellingShip{" +
                    "id=" + id +
                    ", shipNum=" + shipNum +
                    ", payMoney=" + payMoney +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "FriendInfoEntity{" +
                "userId='" + userId + '\'' +
                ", thumbHeadImg='" + thumbHeadImg + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", status=" + status +
                ", introduction='" + introduction + '\'' +
                ", birthday=" + birthday +
                ", realName='" + realName + '\'' +
                ", name='" + name + '\'' +
                ", handNum='" + handNum + '\'' +
                ", star=" + star +
                ", isValiated=" + isValiated +
                ", sex='" + sex + '\'' +
                ", petName='" + petName + '\'' +
                ", ifSubscribe=" + ifSubscribe +
                ", subscribeNum=" + subscribeNum +
                ", followerNum=" + followerNum +
                ", inFatherFamilyTree=" + inFatherFamilyTree +
                ", inMotherFamilyTree=" + inMotherFamilyTree +
                ", totalPraiseNum=" + totalPraiseNum +
                ", Ship=" + Ship +
                ", info=" + info +
                '}';
    }
}
