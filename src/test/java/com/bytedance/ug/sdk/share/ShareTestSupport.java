package com.bytedance.ug.sdk.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareEventManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okio.Buffer;

/** What the share tests do as the host app: init, listen for results, wait on the main looper. */
public class ShareTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ShareResult> results = new CopyOnWriteArrayList<>();

    public ShareTestSupport() {
        ShareConfigManager.getInstance().init(app);
        listen();
    }

    public void listen() {
        results.clear();
        ShareEventManager.getInstance().setShareEventCallback(results::add);
    }

    public ShareResult awaitResult() {
        idleUntil(() -> !results.isEmpty());
        ShareResult result = results.get(0);
        listen();
        return result;
    }

    public Intent awaitStartedActivity() {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ShareContentModel content(ShareContentType type) {
        ShareContentModel content = new ShareContentModel();
        content.setShareContentType(type);
        return content;
    }

    public static Bitmap bitmap() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    public static Buffer png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }
}
