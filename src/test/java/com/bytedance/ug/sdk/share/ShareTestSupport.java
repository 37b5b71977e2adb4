/*
 * A test constructs one of these first, so ShareConfigManager has the application before any
 * channel runs. Results then queue in arrival order, and awaitResult hands them out oldest first
 * while it drives the main looper. The static helpers build content models and a 6x4 red image,
 * either as a Bitmap or as PNG bytes for a mock server.
 */
package com.bytedance.ug.sdk.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareEventManager;
import com.bytedance.ug.sdk.share.impl.share.AbstractShareChannel;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okio.Buffer;

/** The host app's part in the share tests: init, a result callback, the main looper. */
public class ShareTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, since the callback may add results from another thread while the test
     * thread polls it.
     */
    private final List<ShareResult> results = new CopyOnWriteArrayList<>();

    public ShareTestSupport() {
        ShareConfigManager.getInstance().init(app);
        ShareEventManager.getInstance().setShareEventCallback(results::add);
    }

    public ShareResult awaitResult() {
        idleUntil(() -> !results.isEmpty());
        // The callback is registered again each time a result is taken, so the next share in the
        // same test also reports here.
        ShareEventManager.getInstance().setShareEventCallback(results::add);
        return results.remove(0);
    }

    /** The code of a share that the channel refuses at once. */
    public int refused(AbstractShareChannel channel, ShareContentModel content) {
        // A refused share returns false from doShare yet still sends a result; its code is what
        // the caller compares.
        assertFalse(channel.doShare(content));
        return awaitResult().errorCode;
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds with a "timed out" failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the tasks posted to the main looper, and yield lets background threads
            // move on before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    public static ShareContentModel content(ShareContentType type) {
        ShareContentModel content = new ShareContentModel();
        content.setShareContentType(type);
        return content;
    }

    public static ShareContentModel image() {
        ShareContentModel content = content(ShareContentType.IMAGE);
        // 6x4 is the size by which saved pictures of this image are recognised in the album.
        content.setImage(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        content.getImage().eraseColor(Color.RED);
        return content;
    }

    public static Buffer png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value; the bytes serve as a mock server body for image URLs.
        image().getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }
}
