package com.bytedance.hades.downloader.impl.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection.Task;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.hades.downloader.impl.okhttp",
        shadows = ShadowOKHttpDownloadConnection.class)
public class OKHttpDownloadConnectionTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        DownloadComponentManager.createDownloadClient(5000, 5000);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static byte[] body(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    @Test
    public void doGetSendsHeadersAndReturnsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        JSONObject result = new JSONObject(OKHttpDownloadConnection.doGet(
                server.url("/get").toString(), "{\"X-Token\":\"abc\"}"));
        assertEquals(0, result.getInt("code"));
        assertEquals("hello", result.getString("response"));
        assertEquals("abc", server.takeRequest().getHeader("X-Token"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        result = new JSONObject(OKHttpDownloadConnection.doGet("http://localhost:" + closedPort + "/", "{}"));
        assertEquals(-509003, result.getInt("code"));
    }

    @Test
    public void streamedDownloadHandsWholeBodyInOrderThenSucceeds() throws Exception {
        byte[] data = body(3 * ShadowOKHttpDownloadConnection.BUFFER_SIZE + 100);
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(data)));
        Task task = new Task();
        task.connect(server.url("/file").toString(), "{\"Range\":\"bytes=0-\"}", "");
        assertEquals(206, task.responseCode);
        assertEquals("127.0.0.1:" + server.getPort(), task.header("x-net-info.remoteaddr"));
        assertTrue(task.await(10));
        task.release();
        assertTrue(task.succeeded);
        assertEquals(4, task.reads.get());
        assertArrayEquals(data, task.body.toByteArray());
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void hostPinnedThroughHostIpDownloads() throws Exception {
        server.enqueue(new MockResponse().setBody("pinned"));
        String url = "http://download.pinned.test:" + server.getPort() + "/file";
        Task task = ShadowOKHttpDownloadConnection.download(url, "{}",
                InetAddress.getLoopbackAddress().getHostAddress());
        assertTrue(task.succeeded);
        assertEquals("pinned", task.body.toString("UTF-8"));
        assertEquals("download.pinned.test:" + server.getPort(), server.takeRequest().getHeader("Host"));
    }

    @Test
    public void droppedConnectionEndsInOnFailedWithParsedCode() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(body(20000)))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Task task = ShadowOKHttpDownloadConnection.download(server.url("/file").toString(), "{}", null);
        assertFalse(task.succeeded);
        assertEquals(Integer.valueOf(-509000), task.errorCode);
        assertNotNull(task.errorMessage);
    }

    @Test
    public void releaseDuringReadCancelsWithoutOnFailed() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(body(64 * 1024)))
                .throttleBody(1024, 50, TimeUnit.MILLISECONDS));
        Task task = new Task();
        task.connect(server.url("/slow").toString(), "{}", null);
        long deadline = System.currentTimeMillis() + 10000;
        while (task.reads.get() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        task.release();
        assertEquals("CANCELED", ReflectionHelpers.getField(task.connection, "mStatus").toString());
        assertNull(task.errorCode);
        assertFalse(task.succeeded);
    }
}
