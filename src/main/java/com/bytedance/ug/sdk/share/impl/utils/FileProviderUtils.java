/*
 * Turns a file path into a content Uri through AndroidX FileProvider, using the application
 * context that ShareConfigManager holds.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

import java.io.File;

public class FileProviderUtils {

    /**
     * A content Uri for the file, served by the FileProvider that the manifest declares.
     */
    public static Uri getFileProviderUri(String path) {
        Context context = ShareConfigManager.getInstance().getApplication();
        // The authority is the package name plus a fixed suffix, so com.example.app gives
        // com.example.app.share.fileprovider, and it must match a provider declared in the
        // manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileprovider", new File(path));
    }
}
