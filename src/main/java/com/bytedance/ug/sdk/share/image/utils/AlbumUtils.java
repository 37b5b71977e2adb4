/*
 * Saves a share bitmap as a PNG in the public Pictures directory and reports the outcome both
 * through a callback and as the return value.
 */
package com.bytedance.ug.sdk.share.image.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;

import java.io.File;
import java.io.FileOutputStream;

public class AlbumUtils {

    public interface SaveCallback {
        void onResult(boolean result);
    }

    /**
     * Writes the content's bitmap into the public Pictures directory and has the media scanner
     * index it. The callback gets the outcome on every path.
     */
    public static boolean saveBitmapToAlbum(Activity activity, ShareContentModel content, SaveCallback callback) {
        boolean saved = false;
        Bitmap bitmap = content.getImage();
        if (activity != null && bitmap != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The name comes from the current time in ms, so two saves in the same millisecond
            // would use the same file.
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            // The result of mkdirs is not checked. If the directory is missing, opening the stream
            // throws, and the catch leaves saved false.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
            }
            if (saved) {
                // Only a file whose compression succeeded is handed to the media scanner.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            }
        }
        // callback must not be null: it is called even when activity or bitmap is null, and then
        // gets false.
        callback.onResult(saved);
        return saved;
    }
}
