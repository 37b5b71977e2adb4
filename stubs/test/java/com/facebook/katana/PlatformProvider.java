package com.facebook.katana;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the Facebook app's platform provider (authority
 * com.facebook.katana.provider.PlatformProvider): it lists the native share protocol versions that
 * this app supports at the path "versions", in the column "version".
 */
public class PlatformProvider extends ContentProvider {
    private static final int[] VERSIONS = {20121101, 20130502, 20141028};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"versions".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
        for (int version : VERSIONS) {
            cursor.addRow(new Object[]{version});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
