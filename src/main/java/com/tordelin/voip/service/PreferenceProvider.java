/*
 * Exposes the "sip_prefs" shared preferences as a content provider, with the URI's last path
 * segment as the key. Query returns a one-column "value" cursor with zero or one row. Insert and
 * update store the string in the ContentValues' "value" entry and then notify that key's URI,
 * which observers registered on PREFS_URI with descendants receive.
 */
package com.tordelin.voip.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The SIP stack's settings (the codec list and the codec priorities), one string value per key at
 * PREFS_URI/key, kept in shared preferences; a change is notified on its URI.
 */
public class PreferenceProvider extends ContentProvider {
    public static final Uri PREFS_URI = Uri.parse("content://com.tordelin.voip.prefs/prefs");

    private SharedPreferences prefs;

    public static Uri uri(String key) {
        return PREFS_URI.buildUpon().appendPath(key).build();
    }

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("sip_prefs", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] { "value" });
        // An absent key gives an empty cursor, not a row holding null, so absence shows as zero
        // rows.
        String value = prefs.getString(uri.getLastPathSegment(), null);
        if (value != null) {
            c.addRow(new Object[] { value });
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // commit writes synchronously before the notification, so an observer that reads the key
        // sees the new value.
        prefs.edit().putString(uri.getLastPathSegment(), values.getAsString("value")).commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert behaves exactly like update, so a key is created or overwritten alike.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Settings are not deleted");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
