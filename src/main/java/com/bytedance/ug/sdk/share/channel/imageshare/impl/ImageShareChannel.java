/*
 * Saves the share image to the device album, either directly when ImageShareSettings hides the
 * save preview dialog, or by handing the content to ImageShareAction's image share flow. The
 * direct path uses the content's bitmap, or first fetches one from the hidden image URL through
 * ShareConfigManager. It then saves the bitmap with AlbumUtils and reports the outcome as a toast
 * plus a share status.
 */
package com.bytedance.ug.sdk.share.channel.imageshare.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bytedance.share_image_token.R;
import com.bytedance.ug.sdk.share.api.callback.ImageBitmapCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.image.action.ImageShareAction;
import com.bytedance.ug.sdk.share.image.utils.AlbumUtils;
import com.bytedance.ug.sdk.share.image.utils.ImageShareSettings;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.share.AbstractShareChannel;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

public class ImageShareChannel extends AbstractShareChannel {

    public ImageShareChannel(Context context) {
        super(context);
    }

    @Override
    public boolean doShare(final ShareContentModel shareContent) {
        // Stored on the channel before either path runs.
        this.shareContent = shareContent;

        if (ImageShareSettings.hideSaveImagePreviewDialog()) {
            // 不显示预览弹窗时直接保存图片
            return saveImage(shareContent);
        } else {
            // 交给图片分享流程处理
            return ImageShareAction.getInstance().shareTo(context, ShareChannelType.IMAGE_SHARE, shareContent);
        }
    }

    private boolean saveImage(ShareContentModel shareContent) {
        // With no bitmap, the hidden image URL is the only source; if it is empty, the save fails
        // at once with status 10002.
        if (shareContent.getImage() == null) {
            if (TextUtils.isEmpty(shareContent.getHiddenImageUrl())) {
                notifySaveResult(false, shareContent);
                return false;
            }
            ShareConfigManager.getInstance().getImageBitmap(shareContent.getHiddenImageUrl(), new ImageBitmapCallback() {
                @Override
                public void onSuccess(Bitmap result) {
                    // The fetched bitmap is set on the content before saving, because
                    // saveImageToAlbum reads the image from the content.
                    shareContent.setImage(result);
                    saveImageToAlbum(shareContent);
                }

                @Override
                public void onFailed() {
                    notifySaveResult(false, shareContent);
                }
            });
            // Returns true while the fetch is still pending; the outcome arrives later through
            // notifySaveResult.
            return true;
        } else {
            return saveImageToAlbum(shareContent);
        }
    }

    /**
     * Saves through the current top activity. The boolean returned comes from AlbumUtils, and the
     * callback reports the final outcome.
     */
    private boolean saveImageToAlbum(ShareContentModel shareContent) {
        return AlbumUtils.saveBitmapToAlbum(
            ShareConfigManager.getInstance().getTopActivity(), shareContent,
            new AlbumUtils.SaveCallback() {
                @Override
                public void onResult(boolean result) {
                    notifySaveResult(result, shareContent);
                }
            });
    }

    /**
     * A successful save gives a toast and status 10000; a failure gives a different toast and
     * status 10002.
     */
    private void notifySaveResult(boolean result, ShareContentModel shareContent) {
        if (result) {
            ToastUtils.showToast(context, 8, R.string.share_sdk_had_saved_to_album);
        } else {
            ToastUtils.showToast(context, 9, R.string.share_sdk_image_share_save_failed);
        }
        ShareResult.sendShareStatus(result ? 10000 : 10002, shareContent);
    }
}
