/*
 * The channels that a share result can be reported for.
 */
package com.bytedance.ug.sdk.share.api.panel;

public enum ShareChannelType {
    FACEBOOK, INSTAGRAM, IMAGE_SHARE
}
