/*
 * Holds the single share event callback for the process. Setting one replaces the previous one,
 * and sendShareStatus clears it after one delivery.
 */
package com.bytedance.ug.sdk.share.impl.manager;

import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;

public class ShareEventManager {
    private static final ShareEventManager INSTANCE = new ShareEventManager();
    /**
     * Volatile, so a callback set on one thread is seen by results sent from another.
     */
    private volatile ShareEventCallback shareEventCallback;

    public static ShareEventManager getInstance() {
        return INSTANCE;
    }

    public void setShareEventCallback(ShareEventCallback callback) {
        shareEventCallback = callback;
    }

    public ShareEventCallback getShareEventCallback() {
        return shareEventCallback;
    }

    public void resetShareEventCallback() {
        shareEventCallback = null;
    }
}
