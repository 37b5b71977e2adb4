/*
 * One process-wide switch for the save-image preview dialog.
 */
package com.bytedance.ug.sdk.share.image.utils;

public class ImageShareSettings {
    /**
     * Volatile, so a value set on one thread is seen on any other; it starts false, which means
     * the dialog is shown.
     */
    private static volatile boolean hideSaveImagePreviewDialog = false;

    /**
     * True saves the image directly; false shows the preview dialog first.
     */
    public static boolean hideSaveImagePreviewDialog() {
        return hideSaveImagePreviewDialog;
    }

    public static void setHideSaveImagePreviewDialog(boolean hide) {
        hideSaveImagePreviewDialog = hide;
    }
}
