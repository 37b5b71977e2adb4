package com.bytedance.ug.sdk.share.channel.instagram.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bytedance.ug.sdk.share.ShareTestSupport;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;

import org.junit.After;
import org.junit.Before;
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
    private ShareTestSupport support;
    private InstagramShareChannel channel;

    @Before
    public void setUp() {
        support = new ShareTestSupport();
        channel = new InstagramShareChannel(support.app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent shareIntent(ShareContentModel content, String type) {
        assertTrue(channel.doShare(content));
        Intent intent = support.awaitStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals(type, intent.getType());
        return intent;
    }

    private byte[] streamOf(Intent intent) throws Exception {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = support.app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void notInstalledGives10011AndToast() {
        assertFalse(channel.doShare(ShareTestSupport.content(ShareContentType.LINK)));
        assertEquals(10011, support.awaitResult().errorCode);
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkIsSentAndEmptyLinkOrAudioRefused() {
        support.install("com.instagram.android");
        ShareContentModel link = ShareTestSupport.content(ShareContentType.LINK);
        link.setTargetUrl("https://example.com/page");
        assertEquals("https://example.com/page", shareIntent(link, "text/plain").getStringExtra(Intent.EXTRA_TEXT));

        assertFalse(channel.doShare(ShareTestSupport.content(ShareContentType.LINK)));
        assertEquals(10022, support.awaitResult().errorCode);
        assertFalse(channel.doShare(ShareTestSupport.content(ShareContentType.AUDIO)));
        assertEquals(10030, support.awaitResult().errorCode);
    }

    @Test
    public void imageFromBitmapAndFromUrlIsSent() throws Exception {
        support.install("com.instagram.android");
        ShareContentModel content = ShareTestSupport.content(ShareContentType.IMAGE);
        content.setImage(ShareTestSupport.bitmap());
        byte[] png = streamOf(shareIntent(content, "image/*"));
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(6, sent.getWidth());

        server.enqueue(new MockResponse().setBody(ShareTestSupport.png()));
        content = ShareTestSupport.content(ShareContentType.IMAGE);
        content.setImageUrl(server.url("/image.png").toString());
        png = streamOf(shareIntent(content, "image/*"));
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void videoFromPathAndFromUrlIsSent() throws Exception {
        support.install("com.instagram.android");
        File video = new File(support.app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShareContentModel content = ShareTestSupport.content(ShareContentType.VIDEO);
        content.setVideoUrl(video.getAbsolutePath());
        assertArrayEquals(new byte[]{1, 2, 3}, streamOf(shareIntent(content, "video/*")));

        server.enqueue(new MockResponse().setBody("movie"));
        content.setVideoUrl(server.url("/clip.mp4").toString());
        assertEquals("movie", new String(streamOf(shareIntent(content, "video/*")), "UTF-8"));
    }
}
