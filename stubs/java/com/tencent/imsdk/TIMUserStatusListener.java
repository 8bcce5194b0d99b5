// Stand-in for the Tencent IM SDK (com.tencent.imsdk): told when the session ends from outside.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** Another device logged in with this account. */
    void onForceOffline();

    void onUserSigExpired();
}
