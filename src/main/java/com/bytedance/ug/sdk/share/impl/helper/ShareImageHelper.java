/*
 * Gets the bitmap to share, taken from the content itself or loaded from its imageUrl.
 */
package com.bytedance.ug.sdk.share.impl.helper;

import android.graphics.Bitmap;

import com.bytedance.ug.sdk.share.api.callback.ImageBitmapCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.impl.callback.ShareImageCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

public class ShareImageHelper {

    /**
     * The model's bitmap, else the image at its imageUrl.
     */
    public void shareImage(ShareContentModel content, final ShareImageCallback callback) {
        // A bitmap already on the model wins, and the callback then runs at once on the calling
        // thread.
        if (content.getImage() != null) {
            callback.onShareSuccess(content.getImage());
            return;
        }
        // Otherwise the result arrives later on the main thread. A null or unreadable imageUrl
        // ends in onShareFailed.
        ShareConfigManager.getInstance().getImageBitmap(content.getImageUrl(), new ImageBitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                callback.onShareSuccess(bitmap);
            }

            @Override
            public void onFailed() {
                callback.onShareFailed();
            }
        });
    }
}
