/*
 * Shares links, images and videos to Facebook through the Facebook SDK's ShareDialog, and reports
 * each outcome as a ShareResult to the callback held by ShareEventManager. Each share method
 * checks its input, builds Facebook share content and passes it to showShareDialog. Links and
 * local videos go there directly, while images and remote videos go there after ShareImageHelper
 * or ShareVideoHelper finish asynchronously. One CallbackManager is created in the constructor and
 * given to FacebookCallbackHolder, and the dialog's outcome flows through shareCallback into
 * notifyShareResult. When a share timeout is configured, a main-thread timer checks the
 * callbackReceived flag; if no result arrived and the Facebook dialog page is still loading, it
 * reports 10004 and closes FacebookActivity.
 */
package com.bytedance.ug.sdk.share.channel.facebook.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bytedance.share_channel_facebook.R;
import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.channel.facebook.helper.FacebookProtocolHelper;
import com.bytedance.ug.sdk.share.impl.callback.ShareImageCallback;
import com.bytedance.ug.sdk.share.impl.callback.ShareVideoCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.helper.ShareImageHelper;
import com.bytedance.ug.sdk.share.impl.helper.ShareVideoHelper;
import com.bytedance.ug.sdk.share.impl.manager.ShareEventManager;
import com.bytedance.ug.sdk.share.impl.share.AbstractAppShareChannel;
import com.bytedance.ug.sdk.share.impl.utils.FileProviderUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;
import com.bytedance.ug.sdk.share.impl.utils.UriUtils;
import com.bytedance.ug.sdk.share.impl.utils.UrlUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Field;

/**
 * 通过Facebook SDK进行分享
 */
public class FacebookShareChannel extends AbstractAppShareChannel {

    /**
     * Created lazily on the main looper the first time a timeout is scheduled, then reused for
     * later shares on this channel.
     */
    private Handler timeoutHandler = null;

    /**
     * Set by notifyShareResult and cleared just before a timeout is scheduled; the delayed check
     * in showShareDialog dismisses the dialog only while this is still false.
     */
    private boolean callbackReceived = false;

    /**
     * Registered on every ShareDialog; the three outcomes reach notifyShareResult as (result,
     * null), (null, null) and (null, exception).
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            notifyShareResult(result, null);
        }

        @Override
        public void onCancel() {
            notifyShareResult(null, null);
        }

        @Override
        public void onError(FacebookException e) {
            notifyShareResult(null, e);
        }
    };

    /**
     * The same instance is given to FacebookCallbackHolder and to every ShareDialog this channel
     * registers.
     */
    private CallbackManager callbackManager;

    public FacebookShareChannel(Context context) {
        super(context);
        // The manager must exist before any share, because showShareDialog registers shareCallback
        // against it.
        callbackManager = CallbackManager.Factory.create();
        FacebookCallbackHolder.getInstance().setCallbackManager(callbackManager);
    }

    /**
     * The code depends on which argument is set: a result gives 10000, an exception gives 10002,
     * and neither (cancel) gives 10001. errorMsg holds the exception text when there is one,
     * otherwise the post id, so a cancel leaves it null; for example, onSuccess with post id "p1"
     * yields code 10000 and errorMsg "p1".
     */
    private void notifyShareResult(Sharer.Result result, FacebookException e) {
        // Marks that a callback arrived, so a pending timeout check does nothing.
        callbackReceived = true;
        int code;
        if (result != null) {
            code = 10000;
        } else if (e != null) {
            code = 10002;
        } else {
            code = 10001;
        }
        ShareResult channelEvent = new ShareResult(code, ShareChannelType.FACEBOOK);

        String msg = result == null ? null : result.getPostId();
        channelEvent.errorMsg = e != null ? e.toString() : msg;
        dispatchShareEvent(channelEvent);
    }

    /**
     * Delivers only when ShareEventManager currently holds a callback, and then resets both the
     * event callback and the holder's callback manager.
     */
    private void dispatchShareEvent(ShareResult channelEvent) {
        ShareEventCallback shareEventCallBack = ShareEventManager.getInstance().getShareEventCallback();
        if (shareEventCallBack == null) {
            return;
        }
        shareEventCallBack.onShareResultEvent(channelEvent);
        ShareEventManager.getInstance().resetShareEventCallback();
        FacebookCallbackHolder.getInstance().resetCallbackManager();
    }

    @Override
    protected boolean shareLink(final ShareContentModel shareContent) {
        // An empty target URL fails before any dialog, with errorCode 10022.
        if (TextUtils.isEmpty(shareContent.getTargetUrl())) {
            errorCode = 10022;
            return false;
        }

        ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareContent.getTargetUrl()));
        // The title, when present, is sent as the link's quote.
        if (!TextUtils.isEmpty(shareContent.getTitle())) {
            contentBuilder.setQuote(shareContent.getTitle());
        }

        showShareDialog(contentBuilder.build());
        // True only means a dialog was requested; showShareDialog may still show nothing.
        return true;
    }

    @Override
    protected boolean shareAudio(final ShareContentModel shareContent) {
        // Audio is not supported on this channel.
        errorCode = 10030;
        return false;
    }

    @Override
    protected boolean shareFile(final ShareContentModel shareContent) {
        // Files are not supported on this channel.
        errorCode = 10040;
        return false;
    }

    /**
     * 分享图片
     */
    @Override
    protected boolean shareImageContent(final ShareContentModel shareContent) {

        // Checks run in order: app installed (10011 plus a toast), then an image URL or bitmap
        // present (10051), then at least one Facebook protocol version available (toast only,
        // errorCode left unchanged).
        if (!isInstalled()) {
            errorCode = 10011;
            ToastUtils.showToastWithIcon(context, 200,
                    R.drawable.share_sdk_close_popup_textpage, R.string.share_sdk_toast_facebook_not_install);
            return false;
        }
        if (TextUtils.isEmpty(shareContent.getImageUrl()) && shareContent.getImage() == null) {
            errorCode = 10051;
            return false;
        }
        if (FacebookProtocolHelper.fetchAllAvailableProtocolVersionsForAppInfo().size() <= 0) {
            ToastUtils.showToastWithIcon(context, 201, R.drawable.share_sdk_close_popup_textpage,
                    R.string.share_sdk_toast_facebook_not_open);
            return false;
        }

        // Image loading is asynchronous, so this returns true before the bitmap is ready; later
        // failures are reported through ShareResult.sendShareStatus.
        ShareImageHelper helper = new ShareImageHelper();
        helper.shareImage(shareContent, new ShareImageCallback() {
            @Override
            public void onShareSuccess(Bitmap bitmap) {
                // A null or recycled bitmap cannot be shared and is reported as 10052; a load
                // failure is reported as 10055.
                if (bitmap != null && !bitmap.isRecycled()) {
                    FacebookShareChannel.this.shareImage(bitmap);
                } else {
                    ShareResult.sendShareStatus(10052, shareContent);
                }
            }

            @Override
            public void onShareFailed() {
                ShareResult.sendShareStatus(10055, shareContent);
            }
        });

        return true;
    }

    /**
     * 分享视频
     */
    @Override
    protected boolean shareVideoContent(final ShareContentModel shareContent) {
        // Same check order as for images, except that a missing video URL gives 10061.
        if (!isInstalled()) {
            errorCode = 10011;
            ToastUtils.showToastWithIcon(context, 200,
                    R.drawable.share_sdk_close_popup_textpage, R.string.share_sdk_toast_facebook_not_install);
            return false;
        }
        if (TextUtils.isEmpty(shareContent.getVideoUrl())) {
            errorCode = 10061;
            return false;
        }
        if (FacebookProtocolHelper.fetchAllAvailableProtocolVersionsForAppInfo().size() <= 0) {
            ToastUtils.showToastWithIcon(context, 201, R.drawable.share_sdk_close_popup_textpage,
                    R.string.share_sdk_toast_facebook_not_open);
            return false;
        }
        // A value that is not a URL is treated as a local path and shared at once. A URL is
        // downloaded first and then shared from the saved file through a FileProvider URI.
        if (!UrlUtils.isUrl(shareContent.getVideoUrl())) {
            //设置facebook所需的视频的uri
            Uri uri = UriUtils.getUriFromPath(context, shareContent.getVideoUrl(), true);
            shareVideoByUri(uri);
        } else {
            //将视频下载到本地，通过uri形式分享
            ShareVideoHelper helper = new ShareVideoHelper();
            helper.shareVideo(shareContent, new ShareVideoCallback() {
                @Override
                public void onShareSuccess(String path) {
                    // An empty downloaded path ends the share with no status; only onShareFailed
                    // reports 10066.
                    if (!TextUtils.isEmpty(path)) {
                        Uri uri = FileProviderUtils.getFileProviderUri(path);
                        shareVideoByUri(uri);
                    }
                }

                @Override
                public void onShareFailed() {
                    ShareResult.sendShareStatus(10066, shareContent);
                }
            });
        }

        return true;
    }

    /**
     * Wraps the bitmap as the only photo of a SharePhotoContent and shows the dialog.
     */
    public void shareImage(Bitmap bitmap) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

        showShareDialog(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    private void shareVideoByUri(Uri uri) {
        // A null URI from either source ends the share silently, with no status sent.
        if (uri == null) {
            return;
        }
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();
        showShareDialog(new ShareVideoContent.Builder().setVideo(shareVideo).build());
    }

    /**
     * Runs from the timeout. It acts only when the top activity is FacebookActivity and its dialog
     * page has not finished loading; it then reports 10004 and finishes that activity.
     */
    private void dismissFacebookActivity() {
        // 判断栈顶的FacebookActivity中的分享弹窗是否仍在加载
        Activity activity = ShareConfigManager.getInstance().getTopActivity();
        if (isShareDialogLoading(activity)) {
            // 回调分享结果事件
            dispatchShareEvent(new ShareResult(10004, ShareChannelType.FACEBOOK));
            // 关闭FacebookActivity
            if (activity.getClass().getName().equals("com.facebook.FacebookActivity")) {
                activity.finish();
            }
        }
    }

    /**
     * Reads private state of Facebook's dialog by reflection. The current fragment must be
     * FacebookDialogFragment; its "dialog" field is read, and that dialog's "isPageFinished" flag
     * is negated. A class mismatch or a missing field gives false, and any exception, such as one
     * from a null fragment, is caught and also gives false.
     */
    private boolean isShareDialogLoading(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!activity.getClass().getName().equals("com.facebook.FacebookActivity")) {
            return false;
        }
        try {
            FacebookActivity facebookActivity = (FacebookActivity) activity;
            Fragment fragment = facebookActivity.getCurrentFragment();
            if (!fragment.getClass().getName().equals("com.facebook.internal.FacebookDialogFragment")) {
                return false;
            }
            Field field = findDeclaredField(fragment, "dialog");
            if (field == null) {
                return false;
            }
            Dialog dialog = (Dialog) field.get(fragment);
            field = findDeclaredField(dialog, "isPageFinished");
            if (field == null) {
                return false;
            }
            // 判断弹窗的isPageFinished字段
            return !field.getBoolean(dialog);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, so a field
     * declared in a parent class yields null. A field that is found is made accessible before it
     * is returned.
     */
    public Field findDeclaredField(Object obj, String name) {
        Field field = null;
        try {
            field = obj.getClass().getDeclaredField(name);
        } catch (NoSuchFieldException ignored) {
        }
        if (field != null) {
            field.setAccessible(true);
        }

        return field;
    }

    private void showShareDialog(ShareContent content) {
        // Without a top activity, nothing is shown and no status is sent.
        Activity activity = ShareConfigManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        // Each new dialog is registered against the single callbackManager with shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);
        // If the SDK cannot show this content, nothing is shown, onShareStarted is not called and
        // no timeout is scheduled.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
            onShareStarted();
            // A timeout of zero or less disables the check. For example, 5000 posts a check that
            // runs 5 s later on the main thread and dismisses the Facebook page if no callback has
            // arrived and the page is still loading.
            int delay = ShareConfigManager.getInstance().getShareTimeout();
            if (delay > 0) {
                // 超时后仍未收到分享回调时，关闭仍在加载的Facebook分享弹窗
                callbackReceived = false;
                // 检查是否初始化handler
                if (timeoutHandler == null) {
                    timeoutHandler = new Handler(Looper.getMainLooper());
                }
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!callbackReceived) {
                            dismissFacebookActivity();
                        }
                    }
                }, delay);
            }
        }
    }

    @Override
    public boolean canShare(ShareContentModel shareContent) {
        // Always true; checks that depend on the content happen inside the share methods.
        return true;
    }

    @Override
    public String getPackageName() {
        // The Facebook app package that this channel targets.
        return "com.facebook.katana";
    }
}
