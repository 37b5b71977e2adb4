/*
 * Allocates a byte array of the requested capacity and registers it with the native core, keeping
 * the pointer that call returns.
 */
package com.bytedance.hades.downloader.impl.okhttp;

/**
 * A buffer shared with the native core, which knows it by nativePtr.
 */
public class JavaBuffer {
    public final byte[] data;
    public final long nativePtr;

    public JavaBuffer(int capacity) {
        data = new byte[capacity];
        nativePtr = OKHttpDownloadConnection.createBuffer(this, data, 0);
    }
}
