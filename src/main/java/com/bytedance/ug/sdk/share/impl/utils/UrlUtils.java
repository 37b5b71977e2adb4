/*
 * True only when the string parses with an http or https scheme, in any letter case; null gives
 * false.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.net.Uri;

public class UrlUtils {

    public static boolean isUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
