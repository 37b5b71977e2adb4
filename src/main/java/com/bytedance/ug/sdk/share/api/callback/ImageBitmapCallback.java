/*
 * Receives the outcome of a bitmap load: the decoded bitmap, or a failure.
 */
package com.bytedance.ug.sdk.share.api.callback;

import android.graphics.Bitmap;

public interface ImageBitmapCallback {
    void onSuccess(Bitmap bitmap);

    void onFailed();
}
