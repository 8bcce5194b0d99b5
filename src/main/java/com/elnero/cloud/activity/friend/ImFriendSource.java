/*
 * Serializable source values that FriendResultActivity reads from its intent and passes on to
 * FriendLookInfo.
 */
package com.elnero.cloud.activity.friend;

import java.io.Serializable;

/**
 * 功能描述：陌生人来源
 */
public enum ImFriendSource implements Serializable {
    EXACT, BLURRY, FOLLOWER, FANS, RECOMMEND, SCAN,
}
