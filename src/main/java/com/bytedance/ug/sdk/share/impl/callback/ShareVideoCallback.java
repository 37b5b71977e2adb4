/*
 * Receives the local path of the video to share, or a failure.
 */
package com.bytedance.ug.sdk.share.impl.callback;

public interface ShareVideoCallback {
    void onShareSuccess(String path);

    void onShareFailed();
}
