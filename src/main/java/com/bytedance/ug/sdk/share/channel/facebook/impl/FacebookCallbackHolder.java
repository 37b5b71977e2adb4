/*
 * Process-wide holder of one CallbackManager; the share code sets and clears it, and the host
 * activity feeds it results.
 */
package com.bytedance.ug.sdk.share.channel.facebook.impl;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Holds the share's CallbackManager; the host activity hands its onActivityResult here.
 */
public class FacebookCallbackHolder {
    private static final FacebookCallbackHolder INSTANCE = new FacebookCallbackHolder();
    private volatile CallbackManager callbackManager;

    public static FacebookCallbackHolder getInstance() {
        return INSTANCE;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public void resetCallbackManager() {
        callbackManager = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field is read once into a local, so a reset on another thread between the check and
        // the call cannot cause a NullPointerException. With no manager set, the result is
        // ignored.
        CallbackManager manager = callbackManager;
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
