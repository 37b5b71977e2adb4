/*
 * Fakes the native download core for Robolectric tests by keeping its state in static maps. Buffer
 * handles and connection handles both come from the one counter, so they never collide, and each
 * shadowed callback finds its Task by the connection handle. Each read is appended to the task's
 * body and its buffer goes back to the pool. Success or failure opens the latch that await waits
 * on.
 */
package com.bytedance.hades.downloader.nativecore;

import com.bytedance.hades.downloader.impl.okhttp.JavaBuffer;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native (C++) download core, which these machines lack: a Robolectric shadow of
 * OKHttpDownloadConnection's native methods (use it with {@code @Config(instrumentedPackages =
 * "com.bytedance.hades.downloader.impl.okhttp", shadows = ShadowOKHttpDownloadConnection.class)}).
 * A {@link Task} makes the core's JNI calls into one connection.
 */
@Implements(OKHttpDownloadConnection.class)
public class ShadowOKHttpDownloadConnection {
    public static final int BUFFER_SIZE = 4096;
    private static final AtomicLong nextPtr = new AtomicLong(1);
    private static final Map<Long, JavaBuffer> buffers = new ConcurrentHashMap<>();
    private static final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    /** One connection as the core holds it: its buffer pool, the bytes read in order, the outcome. */
    public static class Task {
        public final OKHttpDownloadConnection connection;
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();
        public final AtomicInteger reads = new AtomicInteger();
        public volatile boolean succeeded;
        public volatile Integer errorCode;
        public int responseCode;
        private final ArrayDeque<JavaBuffer> pool = new ArrayDeque<>();
        private final CountDownLatch done = new CountDownLatch(1);

        public Task() {
            for (int i = 0; i < 2; i++) {
                long ptr = ReflectionHelpers.callStaticMethod(OKHttpDownloadConnection.class, "createJavaBuffer",
                        ClassParameter.from(int.class, BUFFER_SIZE));
                pool.add(buffers.get(ptr));
            }
            long cppConn = nextPtr.getAndIncrement();
            tasks.put(cppConn, this);
            connection = new OKHttpDownloadConnection(cppConn);
        }

        public void connect(String url, String headersJson, String hostIp) {
            call("connectImpl", ClassParameter.from(String.class, url),
                    ClassParameter.from(String.class, headersJson), ClassParameter.from(String.class, hostIp));
            responseCode = call("getResponseCode");
        }

        public String header(String key) {
            return call("getResponseHeaderFieldImpl", ClassParameter.from(String.class, key));
        }

        public boolean await() throws InterruptedException {
            return done.await(30, TimeUnit.SECONDS);
        }

        public void release() {
            call("release");
        }

        private <T> T call(String method, ClassParameter<?>... params) {
            return ReflectionHelpers.callInstanceMethod(connection, method, params);
        }
    }

    /** A whole download as the core runs it: connect, wait for the outcome, release. */
    public static Task download(String url, String headersJson, String hostIp) throws InterruptedException {
        Task task = new Task();
        task.connect(url, headersJson, hostIp);
        task.await();
        task.release();
        return task;
    }

    @Implementation
    protected static long createBuffer(JavaBuffer javaBuffer, byte[] data, int offset) {
        long ptr = nextPtr.getAndIncrement();
        buffers.put(ptr, javaBuffer);
        return ptr;
    }

    @Implementation
    protected JavaBuffer obtainBuffer(long cppConn) {
        Task task = tasks.get(cppConn);
        synchronized (task.pool) {
            return task.pool.poll();
        }
    }

    @Implementation
    protected JavaBuffer onRead(long cppConn, long bufferPtr, int readSize) {
        Task task = tasks.get(cppConn);
        task.body.write(buffers.get(bufferPtr).data, 0, readSize);
        task.reads.incrementAndGet();
        recycleBuffer(cppConn, bufferPtr);
        return obtainBuffer(cppConn);
    }

    @Implementation
    protected void recycleBuffer(long cppConn, long bufferPtr) {
        Task task = tasks.get(cppConn);
        synchronized (task.pool) {
            task.pool.add(buffers.get(bufferPtr));
        }
    }

    @Implementation
    protected void onSucceeded(long cppConn) {
        tasks.get(cppConn).succeeded = true;
        tasks.get(cppConn).done.countDown();
    }

    @Implementation
    protected void onFailed(long cppConn, int errorCode, String msg) {
        tasks.get(cppConn).errorCode = errorCode;
        tasks.get(cppConn).done.countDown();
    }
}
