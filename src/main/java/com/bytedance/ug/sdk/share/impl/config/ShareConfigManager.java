/*
 * Process-wide configuration that the host fills once with its Application. init registers
 * lifecycle callbacks that keep a weak reference to the most recently resumed activity, and the
 * share flows read it to show UI. The class also holds a share timeout and loads images from URLs
 * on a new thread per call. The result is posted back to the main looper. Before init, both
 * getApplication and getTopActivity return null.
 */
package com.bytedance.ug.sdk.share.impl.config;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.share.api.callback.ImageBitmapCallback;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Set up by the host app with init(Application); tracks the resumed activity.
 */
public class ShareConfigManager {
    private static final ShareConfigManager INSTANCE = new ShareConfigManager();
    private Application application;
    /**
     * A weak reference lets a finished activity be collected. It starts empty, so getTopActivity
     * is null until some activity resumes after init.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private int shareTimeout;

    public static ShareConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Activities already resumed before this call are not tracked until they resume again. Each
     * call registers one more set of callbacks.
     */
    public void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only when the destroyed activity is the tracked one, so
                // destroying a background activity keeps the current top.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * In ms; 0 or less means no timeout.
     */
    public int getShareTimeout() {
        return shareTimeout;
    }

    public void setShareTimeout(int shareTimeout) {
        this.shareTimeout = shareTimeout;
    }

    /**
     * Loads and decodes the image off the main thread, then calls back on the main thread.
     */
    public void getImageBitmap(final String url, final ImageBitmapCallback callback) {
        // A null or malformed url throws inside the try. So does an unreachable one. Data that
        // decodeStream cannot decode gives null. All of these end in onFailed.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            final Bitmap result = bitmap;
            // Exactly one of onSuccess or onFailed runs per call, always on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed();
                }
            });
        }, "share-image-loader").start();
    }
}
