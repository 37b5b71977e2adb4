/*
 * Carries one share outcome and delivers it to the single callback held by ShareEventManager.
 */
package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.manager.ShareEventManager;

public class ShareResult {
    public int errorCode;
    public ShareChannelType channelType;
    /**
     * Neither the constructor nor sendShareStatus sets this, so it stays null unless other code
     * assigns it.
     */
    public String errorMsg;

    public ShareResult(int code, ShareChannelType channel) {
        errorCode = code;
        channelType = channel;
    }

    /**
     * Hands the result to the registered callback once; the callback is then reset.
     */
    public static void sendShareStatus(int code, ShareContentModel content) {
        ShareEventCallback callback = ShareEventManager.getInstance().getShareEventCallback();
        // With no callback registered, the result is dropped and nothing is reset.
        if (callback == null) {
            return;
        }
        callback.onShareResultEvent(new ShareResult(code, content.getChannelType()));
        ShareEventManager.getInstance().resetShareEventCallback();
    }
}
