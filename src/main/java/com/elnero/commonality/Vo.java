package com.elnero.commonality;

import android.app.Activity;
import android.content.Context;

import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values shared between screens: the application context (handed over by the
 * Application's onCreate), refresh flags, the friend groups and the current chat's peer.
 */
public class Vo {
    private static Context appContext;

    /** Friend groups with their friends, rebuilt by the friend list; never null. */
    public static List<FriendSelectedBean> groupingList = new ArrayList<>();

    public static boolean REFRESH = false;
    public static boolean TWO_FRAGMENT_REFRESH = false;
    public static boolean HOT_FRAGMENT_REFRESH = false;
    public static boolean RECOMMEND_FRAGMENT_REFRESH = false;
    public static boolean FOUR_FRAGMENT_REFRESH = false;

    /** 1 when the account may share its content publicly. */
    public static int SHARE_PERMISSION = 0;
    /** Download address of the newest app version. */
    public static String APP_DOWNLOAD;
    /** The activity hosting the chat, used as a dialog context by message holders. */
    public static Activity AppActivity;
    /** Told when a PC login of this account starts or ends. */
    public static TimConversationListener timConversationListener;

    private static String userId;
    private static boolean isGroup;
    private static boolean isAddConversation;
    private static String payResult;

    public interface TimConversationListener {
        void onAdd();

        void onRemove();
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The peer (user or group id) of the chat that opened a red packet, transfer or ticket screen. */
    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean isIsGroup() {
        return isGroup;
    }

    public static void setIsGroup(boolean group) {
        isGroup = group;
    }

    public static boolean isIsAddConversation() {
        return isAddConversation;
    }

    public static void setIsAddConversation(boolean add) {
        isAddConversation = add;
    }

    /** Order number of the WeChat payment under way. */
    public static String getPayResult() {
        return payResult;
    }

    public static void setPayResult(String tradeNo) {
        payResult = tradeNo;
    }
}
