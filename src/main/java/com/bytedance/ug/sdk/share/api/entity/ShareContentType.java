/*
 * The kinds of content a share can carry; doShare picks its share method by this value.
 */
package com.bytedance.ug.sdk.share.api.entity;

public enum ShareContentType {
    LINK, IMAGE, VIDEO, AUDIO, FILE
}
