/*
 * Drives ImageShareChannel, which saves the share image to the public Pictures album. It saves
 * straight away when the preview is hidden, whether from a bitmap or from a downloaded hidden
 * image URL, or else after the preview dialog's positive button. The negative button gives 10001,
 * and content with no image is refused.
 */
package com.bytedance.ug.sdk.share.channel.imageshare.impl;

import static com.bytedance.ug.sdk.share.ShareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.bytedance.ug.sdk.share.ShareTestSupport;
import com.bytedance.ug.sdk.share.api.entity.ShareContentModel;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.image.utils.ImageShareSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareChannelTest {
    private final ShareTestSupport support = new ShareTestSupport();
    private final Activity top = Robolectric.buildActivity(Activity.class).setup().get();
    private final ImageShareChannel channel = new ImageShareChannel(support.app);

    @After
    public void tearDown() {
        // Turned back off after each test, since one test hides the preview.
        ImageShareSettings.setHideSaveImagePreviewDialog(false);
    }

    /** How many pictures of the test image the album holds. */
    private static int savedPictures() {
        int count = 0;
        // Only 6x4 pictures count, the size of ShareTestSupport's image, so other files in the
        // folder are ignored.
        for (File file : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            count += bitmap.getWidth() == 6 && bitmap.getHeight() == 4 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void withoutPreviewBitmapOrHiddenUrlIsSavedAndNoImageFails() {
        ImageShareSettings.setHideSaveImagePreviewDialog(true);
        assertTrue(channel.doShare(image()));
        assertEquals(10000, support.awaitResult().errorCode);
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedPictures());

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(png()));
        ShareContentModel content = content(ShareContentType.IMAGE);
        content.setHiddenImageUrl(server.url("/hidden.png").toString());
        assertTrue(channel.doShare(content));
        assertEquals(10000, support.awaitResult().errorCode);
        // Two now, as the album still holds the picture saved earlier in this test.
        assertEquals(2, savedPictures());

        // With neither a bitmap nor a URL, the share is refused with 10002 and this toast.
        assertEquals(10002, support.refused(channel, content(ShareContentType.IMAGE)));
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsImageThenSavesOrCancels() {
        ShareContentModel content = image();
        assertTrue(channel.doShare(content));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's content view is an ImageView holding the very same Bitmap object as the
        // content.
        ImageView preview = (ImageView) shadowOf(dialog).getView();
        assertSame(content.getImage(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(10000, support.awaitResult().errorCode);
        assertEquals(1, savedPictures());

        assertTrue(channel.doShare(image()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(10001, support.awaitResult().errorCode);
    }
}
