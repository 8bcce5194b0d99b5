// Stand-in for the Tencent IM SDK (com.tencent.imsdk): new messages for the logged-in account.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Return true to stop later listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
