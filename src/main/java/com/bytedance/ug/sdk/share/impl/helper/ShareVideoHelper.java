/*
 * Downloads a content's videoUrl into a new cache file on a background thread and reports the file
 * path, or a failure, on the main thread.
 */
package com.bytedance.ug.sdk.share.impl.helper;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.impl.callback.ShareVideoCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ShareVideoHelper {

    /**
     * Downloads the video into the app's cache directory off the main thread, then calls back on
     * the main thread.
     */
    public void shareVideo(final ShareContentModel content, final ShareVideoCallback callback) {
        new Thread(() -> {
            // ShareConfigManager.init must have run, since the cache directory comes from its
            // Application. The millisecond timestamp makes the file name differ for each download
            // unless two downloads start in the same ms.
            File file = new File(ShareConfigManager.getInstance().getApplication().getCacheDir(),
                    "share_video_" + System.currentTimeMillis() + ".mp4");
            boolean saved = false;
            try (InputStream in = new URL(content.getVideoUrl()).openStream()) {
                // REPLACE_EXISTING lets the copy overwrite a file of the same name. Any exception,
                // including a null or malformed URL, leaves saved false.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                saved = true;
            } catch (Exception ignored) {
            }
            final boolean success = saved;
            // Exactly one of the two callbacks runs, always on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (success) {
                    callback.onShareSuccess(file.getAbsolutePath());
                } else {
                    callback.onShareFailed();
                }
            });
        }, "share-video-loader").start();
    }
}
