/*
 * Runs OKHttpDownloadConnection against a local MockWebServer, both as a one-shot GET through
 * doGet, which returns a JSON string with a code and the body, and as a streamed download through
 * ShadowOKHttpDownloadConnection's Task. The Task records the response code, headers, number of
 * reads, body, success and error code. The failure cases check the codes for a refused connection
 * and a dropped body, and that release during a read cancels the connection.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import static org.junit.Assert.*;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Instrumenting the okhttp package lets Robolectric apply the listed shadow to its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.hades.downloader.impl.okhttp",
        shadows = ShadowOKHttpDownloadConnection.class)
public class OKHttpDownloadConnectionTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        DownloadComponentManager.createDownloadClient(5000, 5000);
    }

    private static byte[] body(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the bytes the same on every run for a given size.
        new Random(size).nextBytes(data);
        return data;
    }

    @Test
    public void doGetSendsHeadersAndReturnsBodyOrErrorCode() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // Request headers go in as a JSON object string; X-Token is then checked at the server.
        JSONObject result = new JSONObject(OKHttpDownloadConnection.doGet(server.url("/").toString(), "{\"X-Token\":\"abc\"}"));
        assertEquals(0, result.getInt("code"));
        assertEquals("hello", result.getString("response"));
        assertEquals("abc", server.takeRequest().getHeader("X-Token"));

        // Binding port 0 takes a free port, and closing the socket frees it again, so the request
        // below meets a refused connection, reported as -509003.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        result = new JSONObject(OKHttpDownloadConnection.doGet("http://localhost:" + closedPort + "/", "{}"));
        assertEquals(-509003, result.getInt("code"));
    }

    @Test
    public void streamedDownloadHandsWholeBodyInOrderThenSucceeds() throws Exception {
        // With BUFFER_SIZE bytes per read, this body takes four reads: three full buffers and a
        // last one of 100 bytes.
        byte[] data = body(3 * ShadowOKHttpDownloadConnection.BUFFER_SIZE + 100);
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(data)));
        Task task = new Task();
        task.connect(server.url("/file").toString(), "{\"Range\":\"bytes=0-\"}", "");
        assertEquals(206, task.responseCode);
        // The remote-address header carries ip:port of the server that answered.
        assertEquals("127.0.0.1:" + server.getPort(), task.header("x-net-info.remoteaddr"));
        assertTrue(task.await());
        // Releasing after completion leaves succeeded set.
        task.release();
        assertTrue(task.succeeded);
        assertEquals(4, task.reads.get());
        assertArrayEquals(data, task.body.toByteArray());
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));

        server.enqueue(new MockResponse().setBody("pinned"));
        // The .test host name does not resolve; the third argument gives the address to use, so
        // the request still reaches the mock server.
        task = ShadowOKHttpDownloadConnection.download("http://download.pinned.test:" + server.getPort(), "{}", "127.0.0.1");
        assertEquals("pinned", task.body.toString("UTF-8"));
    }

    @Test
    public void droppedConnectionFailsWithParsedCodeAndReleaseCancels() throws Exception {
        // The server cuts the socket partway through the 20000-byte body, which fails the download
        // with -509000, unlike -509003 for a refused connect.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body(20000)))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Task task = ShadowOKHttpDownloadConnection.download(server.url("/").toString(), "{}", null);
        assertFalse(task.succeeded);
        assertEquals(Integer.valueOf(-509000), task.errorCode);

        // 1024 bytes every 50 ms makes the 64 KiB body take about 3.2 s, so release comes
        // mid-stream.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body(64 * 1024)))
                .throttleBody(1024, 50, TimeUnit.MILLISECONDS));
        task = new Task();
        task.connect(server.url("/slow").toString(), "{}", null);
        // Waiting for the first read makes sure the body is being streamed when release is called.
        while (task.reads.get() == 0) {
            Thread.sleep(10);
        }
        task.release();
        assertEquals("CANCELED", ReflectionHelpers.getField(task.connection, "mStatus").toString());
        assertNull(task.errorCode);
        assertFalse(task.succeeded);
    }
}
