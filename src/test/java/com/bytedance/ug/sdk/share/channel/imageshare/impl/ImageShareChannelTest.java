package com.bytedance.ug.sdk.share.channel.imageshare.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import org.junit.Before;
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
    private final MockWebServer server = new MockWebServer();
    private ShareTestSupport support;
    private ImageShareChannel channel;

    @Before
    public void setUp() {
        support = new ShareTestSupport();
        Robolectric.buildActivity(Activity.class).setup();
        channel = new ImageShareChannel(support.app);
    }

    @After
    public void tearDown() throws Exception {
        ImageShareSettings.setHideSaveImagePreviewDialog(false);
        server.shutdown();
    }

    private static ShareContentModel image() {
        ShareContentModel content = ShareTestSupport.content(ShareContentType.IMAGE);
        content.setImage(ShareTestSupport.bitmap());
        return content;
    }

    private static Bitmap savedPicture() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getAbsolutePath());
    }

    @Test
    public void withoutPreviewBitmapIsSavedToAlbum() {
        ImageShareSettings.setHideSaveImagePreviewDialog(true);
        assertTrue(channel.doShare(image()));
        assertEquals(10000, support.awaitResult().errorCode);
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        assertEquals(6, savedPicture().getWidth());
    }

    @Test
    public void withoutPreviewHiddenUrlIsLoadedAndSavedAndNoImageFails() {
        ImageShareSettings.setHideSaveImagePreviewDialog(true);
        server.enqueue(new MockResponse().setBody(ShareTestSupport.png()));
        ShareContentModel content = ShareTestSupport.content(ShareContentType.IMAGE);
        content.setHiddenImageUrl(server.url("/hidden.png").toString());
        assertTrue(channel.doShare(content));
        assertEquals(10000, support.awaitResult().errorCode);
        assertEquals(4, savedPicture().getHeight());

        assertFalse(channel.doShare(ShareTestSupport.content(ShareContentType.IMAGE)));
        assertEquals(10002, support.awaitResult().errorCode);
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsImageThenSavesOrCancels() {
        ShareContentModel content = image();
        assertTrue(channel.doShare(content));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ImageView preview = (ImageView) shadowOf(dialog).getView();
        assertSame(content.getImage(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(10000, support.awaitResult().errorCode);
        assertEquals(6, savedPicture().getWidth());

        assertTrue(channel.doShare(image()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(10001, support.awaitResult().errorCode);
    }
}
