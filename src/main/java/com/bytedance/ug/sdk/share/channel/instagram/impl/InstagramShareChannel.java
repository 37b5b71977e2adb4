/*
 * Instagram share channel that allows sharing only when the Instagram app is installed and refuses
 * audio; the other share types are left to AbstractAppShareChannel.
 */
package com.bytedance.ug.sdk.share.channel.instagram.impl;

import android.content.Context;

import com.bytedance.share_channel_instagram.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.share.AbstractAppShareChannel;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

public class InstagramShareChannel extends AbstractAppShareChannel {

    public InstagramShareChannel(Context context) {
        super(context);
    }

    @Override
    public boolean canShare(ShareContentModel shareContent) {
        // When the app is not installed, reports status 10011 and shows a toast before refusing.
        if (!isInstalled()) {
            ShareResult.sendShareStatus(10011, shareContent);
            ToastUtils.showToastWithIcon(context, 202,
                    R.drawable.share_sdk_close_popup_textpage, R.string.share_sdk_toast_instagram_not_install);

            return false;
        }
        return true;
    }

    /**
     * 不支持
     */
    @Override
    protected boolean shareAudio(final ShareContentModel shareContent) {
        // Audio is refused with errorCode 10030.
        errorCode = 10030;
        return false;
    }

    @Override
    public String getPackageName() {
        return "com.instagram.android";
    }
}
