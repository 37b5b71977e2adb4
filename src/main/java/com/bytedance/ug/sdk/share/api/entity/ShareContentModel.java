/*
 * Mutable holder for everything a share may carry: text, URLs, an in-memory bitmap and two type
 * selectors.
 */
package com.bytedance.ug.sdk.share.api.entity;

import android.graphics.Bitmap;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

/**
 * What to share. The content type selects the channel's share method; the channel type is the one
 * that results are reported for.
 */
public class ShareContentModel {
    private String title;
    private String targetUrl;
    /**
     * ShareImageHelper loads from this URL only when image is null.
     */
    private String imageUrl;
    /**
     * When set, the image paths use this bitmap directly and skip loading from imageUrl or
     * hiddenImageUrl.
     */
    private Bitmap image;
    private String videoUrl;
    /**
     * ImageShareAction loads this URL for its preview only when image is null.
     */
    private String hiddenImageUrl;
    /**
     * ImageShareAction.shareTo sets this before any result can be sent, so each ShareResult
     * carries it.
     */
    private ShareChannelType channelType;
    /**
     * With the default LINK, AbstractAppShareChannel.doShare shares targetUrl. The value must not
     * be null, since doShare switches on it.
     */
    private ShareContentType shareContentType = ShareContentType.LINK;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHiddenImageUrl() {
        return hiddenImageUrl;
    }

    public void setHiddenImageUrl(String hiddenImageUrl) {
        this.hiddenImageUrl = hiddenImageUrl;
    }

    public ShareChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ShareChannelType channelType) {
        this.channelType = channelType;
    }

    public ShareContentType getShareContentType() {
        return shareContentType;
    }

    public void setShareContentType(ShareContentType shareContentType) {
        this.shareContentType = shareContentType;
    }
}
