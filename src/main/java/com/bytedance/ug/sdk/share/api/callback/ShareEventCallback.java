/*
 * Receives each share result that sendShareStatus delivers.
 */
package com.bytedance.ug.sdk.share.api.callback;

import com.bytedance.ug.sdk.share.api.entity.ShareResult;

public interface ShareEventCallback {
    void onShareResultEvent(ShareResult result);
}
