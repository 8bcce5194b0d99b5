/*
 * Describes one person in a family tree: identity, status, birthday, sex and flags, plus a father
 * id, a list of partners and children grouped into nested lists. A node reaches other nodes
 * through partners and partnerPublicChildren, so one object can stand for a whole branch. The
 * boolean helpers turn integer codes into tests: copyFlag and sex are each compared with 1. isSon
 * depends only on whether the children list was ever set.
 */
package com.elnero.commonality.bean;

import java.io.Serializable;
import java.util.List;

public class TreeBean implements Serializable {
    private String userName;
    private String userId;
    private int status;
    private String birthday;
    private int sex;
    private int copyFlag;
    private int serial;
    private boolean spouse;
    private String fatherId;
    /**
     * Nested: each inner list is a group of child nodes. toString prints these lists, and so every
     * child's toString in turn, which gives a long string for a deep tree.
     */
    private List<List<TreeBean>> partnerPublicChildren;//所有子女
    private List<TreeBean> partners;   //配偶信息

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCopyFlag() {
        return copyFlag;
    }

    /**
     * True only for copyFlag 1. Any other value, such as 0 or 2, gives false, while getCopyFlag
     * still returns the raw number.
     */
    public boolean isCopyFlag() {
        return copyFlag == 1;
    }

    public void setCopyFlag(int copyFlag) {
        this.copyFlag = copyFlag;
    }

    public List<List<TreeBean>> getPartnerPublicChildren() {
        return partnerPublicChildren;
    }

    public void setPartnerPublicChildren(List<List<TreeBean>> partnerPublicChildren) {
        this.partnerPublicChildren = partnerPublicChildren;
    }

    public List<TreeBean> getPartners() {
        return partners;
    }

    public void setPartners(List<TreeBean> partners) {
        this.partners = partners;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public boolean isSpouse() {
        return spouse;
    }

    public void setSpouse(boolean spouse) {
        this.spouse = spouse;
    }

    public String getFatherId() {
        return fatherId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    /**
     * True only when sex is 1; every other code, including the default 0, returns false.
     */
    public boolean isBoy() {
        return sex == 1;
    }

    @Override
    public String toString() {
        return "TreeBean{" +
                "userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", status=" + status +
                ", birthday='" + birthday + '\'' +
                ", sex=" + sex +
                ", copyFlag=" + copyFlag +
                ", serial=" + serial +
                ", spouse=" + spouse +
                ", fatherId='" + fatherId + '\'' +
                ", partnerPublicChildren=" + partnerPublicChildren +
                ", partners=" + partners +
                '}';
    }

    /**
     * Decided only by a null test. A node whose children list was never set counts, but a node
     * given an empty list does not.
     */
    public boolean isSon() {
        return partnerPublicChildren == null;
    }
}
