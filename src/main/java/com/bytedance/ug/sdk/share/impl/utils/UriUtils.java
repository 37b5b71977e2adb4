/*
 * Builds a Uri for a local file path: a FileProvider content Uri when useFileProvider is true,
 * otherwise a plain file Uri.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriUtils {

    public static Uri getUriFromPath(Context context, String path, boolean useFileProvider) {
        if (useFileProvider) {
            return FileProviderUtils.getFileProviderUri(path);
        }
        return Uri.fromFile(new File(path));
    }
}
