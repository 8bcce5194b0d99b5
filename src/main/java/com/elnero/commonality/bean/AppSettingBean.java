/*
 * Plain serializable holder for five integer app settings, read and written through getters and
 * setters and printed by toString; no member here checks or derives any value.
 */
package com.elnero.commonality.bean;

import java.io.Serializable;

public class AppSettingBean implements Serializable {
    private int shipToGrade;
    private int storageSize;
    private int shipCost;
    private int praiseToShip;
    /**
     * This field name is capitalized, unlike the others. Reflection that reads field names sees
     * CostPerBuyStorageSize, while the bean accessors use costPerBuyStorageSize.
     */
    private int CostPerBuyStorageSize;

    public int getShipToGrade() {
        return shipToGrade;
    }

    public void setShipToGrade(int shipToGrade) {
        this.shipToGrade = shipToGrade;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    public int getShipCost() {
        return shipCost;
    }

    public void setShipCost(int shipCost) {
        this.shipCost = shipCost;
    }

    public int getPraiseToShip() {
        return praiseToShip;
    }

    public void setPraiseToShip(int praiseToShip) {
        this.praiseToShip = praiseToShip;
    }

    public int getCostPerBuyStorageSize() {
        return CostPerBuyStorageSize;
    }

    /**
     * No this prefix is needed because the lowercase parameter does not shadow the capitalized
     * field.
     */
    public void setCostPerBuyStorageSize(int costPerBuyStorageSize) {
        CostPerBuyStorageSize = costPerBuyStorageSize;
    }

    @Override
    public String toString() {
        return "AppSettingBean{" +
                "shipToGrade=" + shipToGrade +
                ", storageSize=" + storageSize +
                ", shipCost=" + shipCost +
                ", praiseToShip=" + praiseToShip +
                ", CostPerBuyStorageSize=" + CostPerBuyStorageSize +
                '}';
    }
}
