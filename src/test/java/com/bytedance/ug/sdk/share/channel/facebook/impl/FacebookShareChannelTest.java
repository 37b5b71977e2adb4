/*
 * Drives FacebookShareChannel on a host activity. A share starts FacebookActivity for a result,
 * and replies are passed to FacebookCallbackHolder as that activity's result; refused content
 * gives error codes and toasts. The timeout case checks that an unanswered share is ended after
 * the configured delay, and that an earlier reply stops it.
 */
package com.bytedance.ug.sdk.share.channel.facebook.impl;

import static com.bytedance.ug.sdk.share.ShareTestSupport.*;
import static com.bytedance.ug.sdk.share.api.entity.ShareContentType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.ug.sdk.share.ShareTestSupport;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.katana.PlatformProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookShareChannelTest {
    private final ShareTestSupport support = new ShareTestSupport();
    /**
     * Not final, because the timeout test swaps in a fresh host for its second share.
     */
    private Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // The timeout lives in the shared ShareConfigManager, so it is set back to 0 for the tests
        // that follow.
        ShareConfigManager.getInstance().setShareTimeout(0);
    }

    private static ShareContentModel link() {
        ShareContentModel content = content(LINK);
        content.setTargetUrl("https://example.com/page");
        return content;
    }

    /** FacebookActivity, started for a result by the share dialog. */
    private IntentForResult startShare(ShareContentModel content) {
        assertTrue(new FacebookShareChannel(host).doShare(content));
        // The dialog may start the activity only after background work, so the looper is driven
        // until it does.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private ShareResult shareLinkAndReply(int resultCode, Intent data) {
        // Replies with the request code the dialog used, as the host's onActivityResult would.
        FacebookCallbackHolder.getInstance().onActivityResult(startShare(link()).requestCode, resultCode, data);
        return support.awaitResult();
    }

    @Test
    public void linkResultsReachTheCallback() {
        ShareResult result = shareLinkAndReply(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "post-1"));
        // Success gives 10000 with the post id as the message, cancel gives 10001, and an error
        // extra gives 10002 with the exception's toString.
        assertEquals(10000, result.errorCode);
        assertEquals("post-1", result.errorMsg);
        assertEquals(10001, shareLinkAndReply(Activity.RESULT_CANCELED, null).errorCode);
        result = shareLinkAndReply(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR_MESSAGE, "denied"));
        assertEquals(10002, result.errorCode);
        assertEquals("com.facebook.FacebookException: denied", result.errorMsg);
    }

    @Test
    public void refusalsAndTheirCodes() {
        FacebookShareChannel channel = new FacebookShareChannel(host);
        // Before Facebook is installed, an empty link gives 10022 and audio or file gives 10030 or
        // 10040; only the image reports 10011, with a toast.
        assertEquals(10022, support.refused(channel, content(LINK)));
        assertEquals(10011, support.refused(channel, content(IMAGE)));
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(10030, support.refused(channel, content(AUDIO)));
        assertEquals(10040, support.refused(channel, content(FILE)));

        support.install("com.facebook.katana");
        // Once Facebook is installed, an image or video with nothing to share gives 10051 or
        // 10061.
        assertEquals(10051, support.refused(channel, content(IMAGE)));
        assertEquals(10061, support.refused(channel, content(VIDEO)));
        // Without the PlatformProvider that the next test registers, a real image is still
        // refused, with this toast.
        assertFalse(channel.doShare(image()));
        assertEquals("Facebook could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAndVideoOpenTheDialog() throws Exception {
        support.install("com.facebook.katana");
        Robolectric.setupContentProvider(PlatformProvider.class, "com.facebook.katana.provider.PlatformProvider");
        startShare(image());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(png()));
        ShareContentModel content = content(IMAGE);
        // An image URL served as PNG by the mock server also opens the dialog.
        content.setImageUrl(server.url("/image.png").toString());
        startShare(content);

        content = content(VIDEO);
        // A video may be a local file path or an http URL.
        content.setVideoUrl(File.createTempFile("clip", ".mp4").getAbsolutePath());
        startShare(content);
        server.enqueue(new MockResponse().setBody("movie"));
        content.setVideoUrl(server.url("/clip.mp4").toString());
        startShare(content);
    }

    @Test
    public void timeoutClosesLoadingDialogUnlessResultCameFirst() {
        ShareConfigManager.getInstance().setShareTimeout(3000);
        startShare(link());
        // Robolectric does not launch started activities, so FacebookActivity is built here to
        // stand for the open dialog.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // Moving the clock on by the 3000 ms timeout ends the share with 10004 and finishes
        // FacebookActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(10004, support.awaitResult().errorCode);
        assertTrue(facebook.isFinishing());

        host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentForResult started = startShare(link());
        facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // A reply before the timeout gives 10001, and FacebookActivity is then left open when 3 s
        // pass.
        FacebookCallbackHolder.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(10001, support.awaitResult().errorCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(facebook.isFinishing());
    }
}
