package com.elnero.commonality.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnero.commonality.Vo;
import com.elnero.commonality.bean.AppSettingBean;

/** The backend's app settings (prices, sizes), kept across starts. */
public class AppSettingManager {
    private static AppSettingManager instance;

    public static synchronized AppSettingManager getInstance() {
        if (instance == null) instance = new AppSettingManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return Vo.getAppContext().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public void insertSetting(AppSettingBean bean) {
        prefs().edit()
                .putInt("shipToGrade", bean.getShipToGrade())
                .putInt("storageSize", bean.getStorageSize())
                .putInt("shipCost", bean.getShipCost())
                .putInt("praiseToShip", bean.getPraiseToShip())
                .putInt("CostPerBuyStorageSize", bean.getCostPerBuyStorageSize())
                .apply();
    }

    /** Permanent space (M) gained per star level. */
    public int getStorageSize() {
        return prefs().getInt("storageSize", 0);
    }

    /** Price of one ticket. */
    public int getTicketMoney() {
        return prefs().getInt("shipCost", 0);
    }

    /** Price of one unit of storage space. */
    public int getStorageMoney() {
        return prefs().getInt("CostPerBuyStorageSize", 0);
    }

    /** Tickets needed for one star level. */
    public int getUpgrade() {
        return prefs().getInt("shipToGrade", 0);
    }
}
