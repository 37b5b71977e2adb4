/*
 * Base of every share channel: it keeps the Context given to its constructor and leaves content
 * and error-code fields for a subclass, whose doShare does the work.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;

public abstract class AbstractShareChannel {
    protected Context context;
    protected ShareContentModel shareContent;
    protected int errorCode;

    public AbstractShareChannel(Context context) {
        this.context = context;
    }

    public abstract boolean doShare(ShareContentModel shareContent);
}
