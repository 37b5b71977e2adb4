/*
 * Turns an IOException into a negative error code chosen by its exception class.
 */
package com.bytedance.hades.downloader.impl.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class DownloadUtil {

    /**
     * The error code handed to the native core for a failed connection or read.
     */
    public static int parseIOException(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return -509001;
        } else if (e instanceof UnknownHostException) {
            return -509002;
        } else if (e instanceof ConnectException) {
            return -509003;
        } else if (e instanceof SSLException) {
            return -509004;
        }
        // Any other IOException gets -509000. For example, a SocketException that is not a
        // ConnectException matches none of the checks above.
        return -509000;
    }
}
