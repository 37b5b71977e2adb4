/*
 * Runs the library end to end as a host app would and prints each outcome without asserting
 * anything. Two mock HTTP responses are queued and taken in order, first by doGet and then by the
 * shadow's download. The share config is then set up before the host activity is built. A link
 * goes through the Facebook channel, and its answer is fed back through the callback holder. A
 * bitmap then goes through the image channel. A share event callback is registered before each
 * share, because a delivered result clears the registered one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection;
import com.bytedance.hades.downloader.nativecore.ShadowOKHttpDownloadConnection.Task;
import com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.channel.facebook.impl.FacebookCallbackHolder;
import com.bytedance.ug.sdk.share.channel.facebook.impl.FacebookShareChannel;
import com.bytedance.ug.sdk.share.channel.imageshare.impl.ImageShareChannel;
import com.bytedance.ug.sdk.share.image.utils.ImageShareSettings;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareEventManager;
import com.facebook.CallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The library's example, run under Robolectric (mvn -B test -Dtest=SdkExample): it plays the host
 * app and prints what each part gives. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.hades.downloader.impl.okhttp",
        shadows = ShadowOKHttpDownloadConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // MockWebServer hands out queued responses in the order requests arrive, whatever the
        // path, so "hello" goes to doGet and the file body goes to the download.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setBody("the content of a downloaded file"));
        DownloadComponentManager.createDownloadClient(10000, 10000);
        System.out.println("doGet: " + OKHttpDownloadConnection.doGet(server.url("/hello").toString(), "{}"));
        // ShadowOKHttpDownloadConnection is registered in @Config, and its Task carries the
        // success flag, HTTP code and body that the next line prints.
        Task task = ShadowOKHttpDownloadConnection.download(server.url("/file").toString(), "{}", "");
        System.out.println("download: succeeded " + task.succeeded + ", HTTP " + task.responseCode + ", \"" + task.body + "\"");
        // Shut down only after both queued responses have been taken.
        server.shutdown();

        // The host app's Application.onCreate, then its activity.
        ShareConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume. init has already registered
        // the lifecycle callbacks, so the resume makes this activity ShareConfigManager's top
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // sendShareStatus clears this callback after one delivery, which is why a new one is set
        // before the image share.
        ShareEventManager.getInstance().setShareEventCallback(
                result -> System.out.println("Facebook link: code " + result.errorCode + ", post " + result.errorMsg));
        ShareContentModel link = new ShareContentModel();
        link.setTargetUrl("https://example.com/");
        new FacebookShareChannel(host).doShare(link);
        // Facebook's answer, as the host activity's onActivityResult hands it on.
        int requestCode = shadowOf(host).getNextStartedActivityForResult().requestCode;
        // The request code is read from the activity that doShare started for result on host, as
        // Robolectric recorded it. RESULT_OK with a post id in EXTRA_POST_ID then reaches whatever
        // CallbackManager the holder has at that moment. If none is set, this call does nothing.
        FacebookCallbackHolder.getInstance().onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "post-42"));

        // Set before the share so the image channel reads the new value.
        ImageShareSettings.setHideSaveImagePreviewDialog(true);
        ShareEventManager.getInstance().setShareEventCallback(
                result -> System.out.println("save image: code " + result.errorCode));
        ShareContentModel image = new ShareContentModel();
        // A blank 64 by 64 ARGB_8888 bitmap; the NATIVE graphics mode gives Robolectric real pixel
        // storage for it.
        image.setImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        new ImageShareChannel(host.getApplication()).doShare(image);

        System.out.println("platform of user type 4: " + new LoginPlatformUtilService().getPlatformNameByUserType(4));
    }
}
