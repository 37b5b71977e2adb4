/*
 * Shares content by starting an ACTION_SEND intent aimed at one app package. doShare picks a
 * method by content type. Links and local video paths are sent at once. Images and remote videos
 * are fetched by helpers first and sent from their callbacks. Failures found before returning are
 * reported by doShare with errorCode, while later failures are reported by those callbacks with
 * their own codes. Subclasses supply the package and may override canShare, onShareStarted or any
 * share method.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.callback.ShareImageCallback;
import com.bytedance.ug.sdk.share.impl.callback.ShareVideoCallback;
import com.bytedance.ug.sdk.share.impl.helper.ShareImageHelper;
import com.bytedance.ug.sdk.share.impl.helper.ShareVideoHelper;
import com.bytedance.ug.sdk.share.impl.utils.FileProviderUtils;
import com.bytedance.ug.sdk.share.impl.utils.UriUtils;
import com.bytedance.ug.sdk.share.impl.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A channel that shares through another app. The defaults send link, image and video to
 * getPackageName() with ACTION_SEND; audio and file are not supported.
 */
public abstract class AbstractAppShareChannel extends AbstractShareChannel {
    private static final String TAG = "AppShareChannel";

    public AbstractAppShareChannel(Context context) {
        super(context);
    }

    /**
     * Calls the share method of the content type; when it fails at once, errorCode is sent.
     */
    @Override
    public boolean doShare(ShareContentModel shareContent) {
        // Stored before canShare runs, so the shareContent field holds this content even when the
        // share is refused.
        this.shareContent = shareContent;
        // A refusal returns false without sending any status.
        if (!canShare(shareContent)) {
            return false;
        }
        boolean result;
        // The content type must not be null, since switching on a null enum throws
        // NullPointerException. LINK reaches shareLink through default.
        switch (shareContent.getShareContentType()) {
            case IMAGE:
                result = shareImageContent(shareContent);
                break;
            case VIDEO:
                result = shareVideoContent(shareContent);
                break;
            case AUDIO:
                result = shareAudio(shareContent);
                break;
            case FILE:
                result = shareFile(shareContent);
                break;
            default:
                result = shareLink(shareContent);
        }
        // Only failures found before returning are sent here. For example, a LINK share with an
        // empty targetUrl sets errorCode 10022, so 10022 is sent and false returned. A true result
        // sends nothing here.
        if (!result) {
            ShareResult.sendShareStatus(errorCode, shareContent);
        }
        return result;
    }

    public boolean canShare(ShareContentModel shareContent) {
        return true;
    }

    public abstract String getPackageName();

    public boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void onShareStarted() {
        Log.i(TAG, getClass().getSimpleName() + ": share started in " + getPackageName());
    }

    protected boolean shareLink(ShareContentModel shareContent) {
        if (TextUtils.isEmpty(shareContent.getTargetUrl())) {
            errorCode = 10022;
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareContent.getTargetUrl());
        startShare(intent);
        return true;
    }

    protected boolean shareImageContent(final ShareContentModel shareContent) {
        // Either source is enough: ShareImageHelper uses the bitmap if present and otherwise loads
        // imageUrl.
        if (TextUtils.isEmpty(shareContent.getImageUrl()) && shareContent.getImage() == null) {
            errorCode = 10051;
            return false;
        }
        new ShareImageHelper().shareImage(shareContent, new ShareImageCallback() {
            @Override
            public void onShareSuccess(Bitmap bitmap) {
                // This runs after shareImageContent has returned true, so failures are sent from
                // here. A null or recycled bitmap sends 10052, and a load failure or a failed
                // write sends 10055.
                if (bitmap == null || bitmap.isRecycled()) {
                    ShareResult.sendShareStatus(10052, shareContent);
                    return;
                }
                // The bitmap is written as a PNG into the cache directory and shared through a
                // FileProvider URI for that file.
                File file = new File(context.getCacheDir(), "share_image_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    ShareResult.sendShareStatus(10055, shareContent);
                    return;
                }
                shareStream(FileProviderUtils.getFileProviderUri(file.getAbsolutePath()), "image/*");
            }

            @Override
            public void onShareFailed() {
                ShareResult.sendShareStatus(10055, shareContent);
            }
        });
        return true;
    }

    protected boolean shareVideoContent(final ShareContentModel shareContent) {
        if (TextUtils.isEmpty(shareContent.getVideoUrl())) {
            errorCode = 10061;
            return false;
        }
        // A value that UrlUtils.isUrl rejects is treated as a local path and shared directly. A
        // URL is downloaded first, and a failed download sends 10066.
        if (!UrlUtils.isUrl(shareContent.getVideoUrl())) {
            shareStream(UriUtils.getUriFromPath(context, shareContent.getVideoUrl(), true), "video/*");
            return true;
        }
        new ShareVideoHelper().shareVideo(shareContent, new ShareVideoCallback() {
            @Override
            public void onShareSuccess(String path) {
                shareStream(FileProviderUtils.getFileProviderUri(path), "video/*");
            }

            @Override
            public void onShareFailed() {
                ShareResult.sendShareStatus(10066, shareContent);
            }
        });
        return true;
    }

    protected boolean shareAudio(ShareContentModel shareContent) {
        // Audio and file shares fail with their own codes unless a subclass overrides them.
        errorCode = 10030;
        return false;
    }

    protected boolean shareFile(ShareContentModel shareContent) {
        errorCode = 10040;
        return false;
    }

    private void shareStream(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startShare(intent);
    }

    private void startShare(Intent intent) {
        // setPackage limits the intent to the target app. FLAG_ACTIVITY_NEW_TASK is needed because
        // context need not be an Activity. onShareStarted runs after startActivity returns, so it
        // marks the hand-off, not a finished share.
        intent.setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        onShareStarted();
    }
}
