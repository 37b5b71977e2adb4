/*
 * Queries the Facebook app's content provider for the share protocol versions it supports and
 * collects them in ascending order.
 */
package com.bytedance.ug.sdk.share.channel.facebook.helper;

import android.database.Cursor;
import android.net.Uri;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

import java.util.TreeSet;

public class FacebookProtocolHelper {
    private static final Uri VERSIONS_URI = Uri.parse("content://com.facebook.katana.provider.PlatformProvider/versions");

    /**
     * The native share protocol versions that the installed Facebook app reports; empty when the
     * app or its provider is missing.
     */
    public static TreeSet<Integer> fetchAllAvailableProtocolVersionsForAppInfo() {
        TreeSet<Integer> versions = new TreeSet<>();
        // Any exception lands in the catch and returns whatever was collected so far. That
        // includes a missing provider, or getApplication still being null before init. A null
        // cursor ends the loop, and try-with-resources does not close it.
        try (Cursor cursor = ShareConfigManager.getInstance().getApplication().getContentResolver()
                .query(VERSIONS_URI, new String[]{"version"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // The TreeSet drops repeated versions and keeps the rest ascending, so last() is
                // the highest.
                versions.add(cursor.getInt(cursor.getColumnIndex("version")));
            }
        } catch (Exception ignored) {
        }
        return versions;
    }
}
