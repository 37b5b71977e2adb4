/*
 * Process-wide holder for the downloader's shared resources: the application context, a service
 * handler, two thread pools and one OkHttp client, all kept in static volatile fields. The handler
 * and both pools are built lazily on their first get, using double-checked locking on the class
 * monitor, so all callers share one instance of each. The HTTP client is different:
 * getDownloadClient only reads it, so it stays null until createDownloadClient has run.
 * setAppContext likewise keeps only the first non-null context it receives.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;

import com.bytedance.hades.downloader.impl.service.DefaultDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.service.IDownloadServiceHandler;
import com.bytedance.ttgame.downloader.impl.thread.DefaultThreadFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

public class DownloadComponentManager {
    /**
     * Pool sizes are read once at class load. For example, with 4 processors the CPU pool gets 5
     * threads and the IO pool gets 4 * 2 + 1 = 9.
     */
    private static final int fixedCPUPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final int fixedIOPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;

    /**
     * These fields are volatile so that the unlocked first null check in each getter cannot see a
     * reference to a partly constructed object.
     */
    private static volatile IDownloadServiceHandler downloadServiceHandler;
    private static volatile ExecutorService cpuThreadExecutor;
    private static volatile ExecutorService ioThreadExecutor;
    private static volatile OkHttpClient sOkHttpClient;
    private static volatile Context appContext;

    public static synchronized void setAppContext(Context context) {
        if (context != null && appContext == null) {
            // Keeps the application context rather than the caller's context, so a shorter-lived
            // context passed in is not retained.
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static IDownloadServiceHandler getDownloadServiceHandler() {
        if (downloadServiceHandler == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadServiceHandler == null) {
                    downloadServiceHandler = new DefaultDownloadServiceHandler();
                }
            }
        }
        return downloadServiceHandler;
    }

    public static ExecutorService getCPUThreadExecutor() {
        if (cpuThreadExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (cpuThreadExecutor == null) {
                    // Core and maximum sizes are equal and the queue is unbounded, so the pool
                    // never grows past fixedCPUPoolSize. Extra tasks wait in the queue instead of
                    // being rejected.
                    ThreadPoolExecutor tpe =
                            new ThreadPoolExecutor(fixedCPUPoolSize, fixedCPUPoolSize, 15L, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<Runnable>(),
                                    new DefaultThreadFactory("HADES-CPU-J", true));
                    try {
                        // Lets idle core threads exit after the 15 second keep-alive, so an unused
                        // pool holds no threads. If this call fails, the error is only printed and
                        // the pool is still published.
                        tpe.allowCoreThreadTimeOut(true);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }

                    cpuThreadExecutor = tpe;
                }
            }
        }
        return cpuThreadExecutor;
    }

    public static ExecutorService getIOThreadExecutor() {
        if (ioThreadExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (ioThreadExecutor == null) {
                    // Built the same way as the CPU pool but with the larger IO size and a
                    // different thread-name prefix.
                    ThreadPoolExecutor tpe =
                            new ThreadPoolExecutor(fixedIOPoolSize, fixedIOPoolSize, 15L, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<Runnable>(),
                                    new DefaultThreadFactory("Hades-IO-J", true));
                    try {
                        tpe.allowCoreThreadTimeOut(true);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    ioThreadExecutor = tpe;
                }
            }
        }
        return ioThreadExecutor;
    }

    /**
     * Returns null until createDownloadClient has been called.
     */
    public static OkHttpClient getDownloadClient() {
        return sOkHttpClient;
    }

    /**
     * 创建下载用的okhttpclient.
     */
    public static void createDownloadClient(int connectTimeoutMillis, int readTimeoutMillis) {
        // Only the first call builds the client. Later calls return without effect, even if they
        // pass other timeouts.
        if (sOkHttpClient == null) {
            synchronized (DownloadComponentManager.class) {
                if (sOkHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Redirects are followed, failed connections are retried, and only HTTP/1.1 is
                    // offered.
                    builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                            .followRedirects(true)
                            .retryOnConnectionFailure(true)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    // As a network interceptor, this runs once for each request
                                    // actually sent, including each redirect hop. It adds a header
                                    // to the response holding the remote IP and port, joined by a
                                    // colon.
                                    Response response = chain.proceed(chain.request());
                                    try {
                                        Connection connection = chain.connection();
                                        if (connection != null) {
                                            InetSocketAddress address = connection.route().socketAddress();
                                            String ip =  address.getAddress().getHostAddress();
                                            int port = address.getPort();
                                            return response.newBuilder().addHeader("x-net-info.remoteaddr", ip + ":" + port).build();
                                        }
                                    } catch (Throwable ignore) {

                                    }
                                    // Reached when there is no connection or when reading the
                                    // route throws; the response is then returned unchanged.
                                    return response;
                                }
                            });
                    sOkHttpClient = builder.build();
                }
            }
        }
    }
}
