/*
 * Receives the bitmap to share, or a failure to get one.
 */
package com.bytedance.ug.sdk.share.impl.callback;

import android.graphics.Bitmap;

public interface ShareImageCallback {
    void onShareSuccess(Bitmap bitmap);

    void onShareFailed();
}
