/*
 * Shows the share image in a dialog over the resumed activity and reports the user's choice
 * through ShareResult. shareTo tags the content with its channel. It then previews the bitmap the
 * content already has, or loads hiddenImageUrl first and previews that. Saving goes through
 * AlbumUtils and ends in notifySaveResult with 10000 or 10002, and cancelling sends 10001.
 */
package com.bytedance.ug.sdk.share.image.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.share_image_token.R;
import com.bytedance.ug.sdk.share.api.callback.ImageBitmapCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.image.utils.AlbumUtils;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * The preview flow: the image is shown in a dialog over the top activity, to be saved or not.
 */
public class ImageShareAction {
    private static final ImageShareAction INSTANCE = new ImageShareAction();

    public static ImageShareAction getInstance() {
        return INSTANCE;
    }

    /**
     * False when there is no activity or no image; the outcome is sent later.
     */
    public boolean shareTo(final Context context, ShareChannelType channelType, final ShareContentModel content) {
        // Without a resumed activity tracked by ShareConfigManager, no dialog can be shown, so
        // false is returned and no status is sent.
        final Activity activity = ShareConfigManager.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }
        // Set first so that every result sent afterwards names this channel.
        content.setChannelType(channelType);
        if (content.getImage() != null) {
            showPreview(activity, context, content);
            return true;
        }
        // With no bitmap and no hiddenImageUrl there is nothing to preview, and false is returned
        // without sending a status.
        if (TextUtils.isEmpty(content.getHiddenImageUrl())) {
            return false;
        }
        // getImageBitmap calls back on the main thread, so the dialog is built there. A failed
        // load sends 10002 with the save-failed toast.
        ShareConfigManager.getInstance().getImageBitmap(content.getHiddenImageUrl(), new ImageBitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                content.setImage(bitmap);
                showPreview(activity, context, content);
            }

            @Override
            public void onFailed() {
                notifySaveResult(context, false, content);
            }
        });
        return true;
    }

    private void showPreview(final Activity activity, final Context context, final ShareContentModel content) {
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(content.getImage());
        // Not cancellable, so back or an outside touch cannot close it; only the two buttons do,
        // and each one sends a result.
        new AlertDialog.Builder(activity)
                .setView(preview)
                .setCancelable(false)
                .setPositiveButton(R.string.share_sdk_image_save, (dialog, which) ->
                        AlbumUtils.saveBitmapToAlbum(activity, content,
                                result -> notifySaveResult(context, result, content)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        ShareResult.sendShareStatus(10001, content))
                .show();
    }

    /**
     * The toast uses the context given to shareTo, not the activity. The status is sent after the
     * toast.
     */
    private void notifySaveResult(Context context, boolean result, ShareContentModel content) {
        if (result) {
            ToastUtils.showToast(context, 8, R.string.share_sdk_had_saved_to_album);
        } else {
            ToastUtils.showToast(context, 9, R.string.share_sdk_image_share_save_failed);
        }
        ShareResult.sendShareStatus(result ? 10000 : 10002, content);
    }
}
