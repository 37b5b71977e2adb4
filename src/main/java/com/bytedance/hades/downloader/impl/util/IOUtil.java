/*
 * Closes a resource, swallowing every Throwable including Errors, and does nothing for null.
 */
package com.bytedance.hades.downloader.impl.util;

import java.io.Closeable;

public class IOUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
