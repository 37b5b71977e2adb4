package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Facebook's SDK, see the README. */
public class CallbackManager {
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    /**
     * Facebook's CallbackManager is an interface whose Factory returns an implementation; this
     * stub is a plain class keeping one callback per request code.
     */
    private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Hands a result for a registered request code to its callback. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_ERROR_MESSAGE)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        } else {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
        }
        return true;
    }
}
