/*
 * Drives one native-side download connection, identified by a long handle, over OkHttp.
 * connectImpl builds a request from a JSON header map, can pin the URL's host to a given IP
 * through a cached client, and executes the call on the calling thread. On success it submits
 * LoopAndRead to an IO executor, which fills buffers supplied by the native side and reports the
 * result through the native callbacks. close and release coordinate with that loop through
 * mClosed, mStatus and this object's monitor. doGet is a separate, blocking GET that returns a
 * JSON result string.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.util.DownloadUtil;
import com.bytedance.hades.downloader.impl.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 使用OKHttpClient实现的下载连接，管理一个OkHttp会话
 */
public class OKHttpDownloadConnection {
    private static final String TAG = "Hades-J-OKCon";

    /**
     * Shared by all connections and keyed "host_ip". It keeps at most 8 clients and evicts the
     * least recently used, and every access synchronizes on the cache itself.
     */
    static LruCache<String, OkHttpClient> hostIpClientCache = new LruCache<>(8);

    /**
     * Opaque handle that is only passed back to each native call and never used as a value in
     * Java.
     */
    private final long mCppConn;
    /**
     * Set once by close and never cleared; each stage checks it, so a close at any point ends as
     * CANCELED rather than reported as a failure.
     */
    private volatile boolean mClosed = false;
    /**
     * Goes IDLE, then CONNECTING, then CONNECTED, then ends as SUCCEED, FAILED or CANCELED;
     * connectImpl can also end it at FAILED or CANCELED.
     */
    private volatile Status mStatus = Status.IDLE;

    private Future<?> mFuture = null;
    Response mResponse;

    Call mRequestCall;

    public OKHttpDownloadConnection(long cppConn) {
        mCppConn = cppConn;
    }

    // 为指定host使用给定IP解析的OkHttpClient，按 host_ip 缓存
    static OkHttpClient getSpecialHostIpClient(String url, String hostIp) {
        if (!TextUtils.isEmpty(hostIp)) {
            try {
                final String host = Uri.parse(url).getHost();
                if (!TextUtils.isEmpty(host)) {
                    final String cacheKey = host + "_" + hostIp;
                    // The lock is not held while building, so two threads can build a client for
                    // the same key and the later put replaces the earlier one.
                    synchronized (hostIpClientCache) {
                        final OkHttpClient client = hostIpClientCache.get(cacheKey);
                        if (client != null) {
                            return client;
                        }
                    }
                    final OkHttpClient.Builder builder = DownloadComponentManager.getDownloadClient().newBuilder();
                    // Only the URL's own host resolves to the fixed IP; any other hostname this
                    // client looks up goes through system DNS.
                    builder.dns(hostname -> {
                        if (TextUtils.equals(host, hostname)) {
                            return Collections.singletonList(InetAddress.getByName(hostIp));
                        }
                        return Dns.SYSTEM.lookup(hostname);
                    });
                    final OkHttpClient client = builder.build();
                    synchronized (hostIpClientCache) {
                        hostIpClientCache.put(cacheKey, client);
                    }
                    return client;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return DownloadComponentManager.getDownloadClient();
    }

    // 调用C接口通知下载成功
    private native void onSucceeded(long cppConn);

    // 调用C接口通知失败
    private native void onFailed(long cppConn, int errorCode, String msg);

    // 调用C接口获取下JavaBuffer
    private native JavaBuffer obtainBuffer(long cppConn);

    // 调用C接口通知数据读取完成
    private native JavaBuffer onRead(long cppConn, long bufferPtr, int readSize);

    // 调用C接口归还JavaBuffer
    private native void recycleBuffer(long cppConn, long bufferPtr);

    static native long createBuffer(JavaBuffer javaBuffer, byte[] data, int offset);

    /**
     * Runs on the caller's thread and blocks until response headers arrive; reading the body is
     * handed off to the IO executor.
     */
    private void connectImpl(final String url, final String headersJson, String hostIp) {

        try {
            // headersJson must be a JSON object; a parse error is caught below and reported with
            // code -509999.
            final JSONObject headersObj = new JSONObject(headersJson);

            final Request.Builder requestBuilder = new Request.Builder().url(url);

            Iterator<String> keys = headersObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                requestBuilder.addHeader(key, headersObj.optString(key));
            }

            final Request request = requestBuilder.build();
            // Assigned before status becomes CONNECTING, so close can always find the call it must
            // cancel.
            mRequestCall = getSpecialHostIpClient(url, hostIp).newCall(request);

            // A close that arrives before execute means no request is sent at all.
            if (mClosed) {
                Log.i(TAG, "connectImpl: closed1");
                mStatus = Status.CANCELED;
                return;
            }
            // From here on, close cancels mRequestCall, which makes execute throw into the catch
            // block below, where it ends as CANCELED.
            mStatus = Status.CONNECTING;
            mResponse = mRequestCall.execute();

            // A close after execute() returns cancels nothing, so the response is closed here
            // instead of being read.
            if (mClosed) {
                Log.i(TAG, "connectImpl: closed2");
                IOUtil.closeQuietly(mResponse);
                mStatus = Status.CANCELED;
                return;
            }
            // mFuture lets close interrupt the read task or drop it while it is still queued.
            mFuture = DownloadComponentManager.getIOThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    LoopAndRead();
                    mFuture = null;
                }
            });
        } catch (Throwable e) {
            // Errors caused by close, such as the cancel, are not reported to the native side.
            if (mClosed) {
                mStatus = Status.CANCELED;
                return;
            }
            final int errCode;
            // IO errors are mapped to a code by DownloadUtil.parseIOException; every other
            // throwable uses -509999.
            if (e instanceof IOException) {
                errCode = DownloadUtil.parseIOException((IOException) e);
            } else {
                errCode = -509999;
            }
            Log.e(TAG, "connect ex: code = " + errCode + ", e = " + e);
            onFailed(mCppConn, errCode, e.toString());

            mStatus = Status.FAILED;
        }
    }

    private void LoopAndRead() {
        // release also holds this monitor, so either this sees mClosed and exits, or release sees
        // CONNECTED and waits for the notifyAll in finally.
        synchronized (this) {
            if (mClosed) {
                mStatus = Status.CANCELED;
                return;
            }
            mStatus = Status.CONNECTED;
        }
        Status finalStatus = mStatus;
        JavaBuffer javaBuffer = null;
        InputStream is = null;
        Log.i(TAG, "LoopAndRead: START");
        try {
            if (mResponse == null)
                throw new IOException("response is null");
            is = Objects.requireNonNull(mResponse.body()).byteStream();
            int ret = 0;

            // The native side owns the buffers: each filled buffer is swapped for the next one
            // through onRead, and the one still held at the end goes back through recycleBuffer.
            javaBuffer = obtainBuffer(mCppConn);
            loop:
            while (true) {
                if (javaBuffer == null) throw new Exception("buffer is null");
                // Example: with an 8192-byte buffer, reads of 5000 and then 3192 bytes make offset
                // 8192 and tryReadBytes 0, so the full buffer is passed on. A read returning -1
                // after 1000 bytes passes those 1000 bytes and ends the loop.
                final int bufSize = javaBuffer.data.length;
                int offset = 0;
                int tryReadBytes = bufSize;
                while (true) {
                    // Checked before every read, so a close stops the loop no later than the next
                    // read returns.
                    if (mClosed) throw new Exception("okhttp close when read");
                    if (tryReadBytes > 0) {
                        ret = is.read(javaBuffer.data, offset, tryReadBytes);
                        if (ret != -1) {
                            offset += ret;
                            tryReadBytes = bufSize - offset;
                            continue;
                        }
                    }
                    // 缓冲区已满或已到EOF，交给C层处理并换取下一个缓冲区
                    if (offset > 0) {
                        // A null return fails the download on the next pass, except after the EOF
                        // chunk, where the loop ends with success and there is nothing left to
                        // recycle.
                        javaBuffer = onRead(mCppConn, javaBuffer.nativePtr, offset);
                    }
                    // EOF reach
                    if (ret == -1) {
                        break loop;
                    }
                    continue loop;
                }
            }
            finalStatus = Status.SUCCEED;
            onSucceeded(mCppConn);
        } catch (Throwable t) {
            // A close during the read ends as CANCELED without calling onFailed.
            if (mClosed) {
                finalStatus = Status.CANCELED;
            } else {
                finalStatus = Status.FAILED;
                int errCode;
                if (t instanceof IOException) {
                    errCode = DownloadUtil.parseIOException((IOException) t);
                } else {
                    errCode = -509999;
                }
                onFailed(mCppConn, errCode, t.toString());
            }
        } finally {
            // Runs on every exit, including success, so the stream is closed and the held buffer
            // goes back to the native side.
            IOUtil.closeQuietly(is);
            if (javaBuffer != null)
                recycleBuffer(mCppConn, javaBuffer.nativePtr);
            // Publishes the final status, which lets release stop waiting. Only release waits, and
            // only after setting mClosed, so the wake-up is needed only in that case.
            synchronized (this) {
                mStatus = finalStatus;
                Log.i(TAG, "LoopAndRead: END, mClosed = " + mClosed);
                if (mClosed)
                    notifyAll();
            }
        }
    }

    /**
     * Uses the default client with no IP pinning and blocks the caller. It returns
     * {"code":0,"response":body} for any HTTP status, or the error code with the exception text.
     */
    public static String doGet(final String url, final String headersJson) {
        try {
            final JSONObject headersObj = new JSONObject(headersJson);

            final OkHttpClient httpClient = DownloadComponentManager.getDownloadClient();
            final Request.Builder requestBuilder = new Request.Builder().url(url);

            Iterator<String> keys = headersObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                requestBuilder.addHeader(key, headersObj.optString(key));
            }

            final Request request = requestBuilder.build();
            Response response = httpClient.newCall(request).execute();

            final JSONObject resultObj = new JSONObject();
            resultObj.put("code", 0);
            resultObj.put("response", response.body().string());

            return resultObj.toString();
        } catch (Throwable e) {
            Log.e(TAG, "doGet, e = " + e);
            int errCode;
            if (e instanceof IOException) {
                errCode = DownloadUtil.parseIOException((IOException) e);
            } else {
                errCode = -509999;
            }
            // quote escapes the exception text so the result stays valid JSON.
            return  "{\"code\":" + errCode
                    + ", \"response\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    /**
     * Returns 0 until a response has been received.
     */
    private int getResponseCode() {
        final Response response = mResponse;
        if (response == null) {
            return 0;
        }
        return response.code();
    }

    /**
     * Returns "" before any response; once one exists, a missing header gives null from OkHttp's
     * Headers.get.
     */
    private String getResponseHeaderFieldImpl(String key) {
        final Response response = mResponse;
        if (response == null) {
            return "";
        }
        return response.headers().get(key);
    }

    /**
     * Idempotent. It cancels the call while connecting, interrupts the read task if one is queued
     * or running, and closes a response that no read task holds.
     */
    private void close() {
        if (mClosed) return;
        Log.d(TAG, "close");
        mClosed = true;
        // Only in CONNECTING can a call be blocked in execute; cancelling it makes that call
        // throw.
        if (mStatus == Status.CONNECTING) {
            try {
                mRequestCall.cancel();
            } catch (Throwable ignored) { }
        }
        final Future<?> future = mFuture;
        if (future != null) {
            mFuture = null;
            try {
                // Passing true interrupts a running task; a task still queued is not run.
                future.cancel(true);
            } catch (Throwable ignored) { }
        }
        // When CONNECTED, the read task owns the body and closes it in its finally block.
        if (mStatus != Status.CONNECTED) IOUtil.closeQuietly(mResponse);
    }

    /**
     * Blocks the caller until a running read loop has finished; an interrupt ends the wait early.
     */
    private void release() {
        synchronized (this) {
            close();
            if (mStatus == Status.CONNECTED) {
                try {
                    Log.d(TAG, "java close wait1");
                    wait();
                    Log.d(TAG, "java close wait2");
                } catch (InterruptedException ignored) { }
            }
        }
        Log.i(TAG, "release: END");
    }

    /**
     * Returns the nativePtr held by a newly created JavaBuffer of the given capacity.
     */
    private static long createJavaBuffer(int capacity) {
        return new JavaBuffer(capacity).nativePtr;
    }

    private enum Status {
        IDLE, CONNECTING, CONNECTED,
        FAILED, SUCCEED, CANCELED
    }

}
