/*
 * Drives InstagramShareChannel, which sends an ACTION_SEND intent to the Instagram package. A link
 * goes as text, and an image or video goes as an EXTRA_STREAM content Uri, taken from a bitmap, a
 * local path or a downloaded URL. The tests read the stream back through the content resolver, and
 * check the refusal codes and the not-installed toast.
 */
package com.bytedance.ug.sdk.share.channel.instagram.impl;

import static com.bytedance.ug.sdk.share.ShareTestSupport.*;
import static com.bytedance.ug.sdk.share.api.entity.ShareContentType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bytedance.ug.sdk.share.ShareTestSupport;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstagramShareChannelTest {
    private final MockWebServer server = new MockWebServer();
    private final ShareTestSupport support = new ShareTestSupport();
    private final InstagramShareChannel channel = new InstagramShareChannel(support.app);

    /** The ACTION_SEND intent that the Instagram app receives. */
    private Intent shared(ShareContentModel content, String type) {
        assertTrue(channel.doShare(content));
        // The intent may be started only after background work such as a download, so the looper
        // is driven until it is.
        idleUntil(() -> shadowOf(support.app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(support.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals(type, intent.getType());
        return intent;
    }

    private byte[] streamOf(Intent intent) throws Exception {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the Uri goes through the content provider, so this checks that the shared file
        // is readable with the same bytes.
        try (InputStream in = support.app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void notInstalledGives10011AndToast() {
        // Without the app, even a link is refused with 10011.
        assertEquals(10011, support.refused(channel, content(LINK)));
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkIsSentAndEmptyLinkOrAudioRefused() {
        support.install("com.instagram.android");
        ShareContentModel link = content(LINK);
        link.setTargetUrl("https://example.com/page");
        assertEquals("https://example.com/page", shared(link, "text/plain").getStringExtra(Intent.EXTRA_TEXT));
        // A link without a target URL gives 10022, and audio gives 10030.
        assertEquals(10022, support.refused(channel, content(LINK)));
        assertEquals(10030, support.refused(channel, content(AUDIO)));
    }

    @Test
    public void imageFromBitmapAndFromUrlIsSent() throws Exception {
        support.install("com.instagram.android");
        byte[] png = streamOf(shared(image(), "image/*"));
        // Width 6 here and height 4 below show that the shared image is the 6x4 test image.
        assertEquals(6, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        server.enqueue(new MockResponse().setBody(png()));
        ShareContentModel content = content(IMAGE);
        content.setImageUrl(server.url("/image.png").toString());
        png = streamOf(shared(content, "image/*"));
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void videoFromPathAndFromUrlIsSent() throws Exception {
        support.install("com.instagram.android");
        File video = new File(support.app.getCacheDir(), "clip.mp4");
        // Three bytes written to the cache dir must come back unchanged from the stream.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShareContentModel content = content(VIDEO);
        content.setVideoUrl(video.getAbsolutePath());
        assertArrayEquals(new byte[]{1, 2, 3}, streamOf(shared(content, "video/*")));

        // The same model, now with an http URL, is downloaded, and the stream holds the served
        // body.
        server.enqueue(new MockResponse().setBody("movie"));
        content.setVideoUrl(server.url("/clip.mp4").toString());
        assertEquals("movie", new String(streamOf(shared(content, "video/*"))));
    }
}
