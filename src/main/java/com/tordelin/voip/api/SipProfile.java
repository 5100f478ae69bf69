/*
 * Moves a SIP account between a provider row and ContentValues for writing back, with public
 * fields that the SIP service turns into a stack account config. The Cursor constructor and
 * getDbContentValues use the same column names, so SipService can compare two profiles' values
 * column by column to skip unchanged accounts. getProfileFromDbId reads one row by id through the
 * content resolver.
 */
package com.tordelin.voip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored by the account provider (DBProvider), one row per account, keyed by "id".
 */
public class SipProfile {
    public static final String AUTHORITY = "com.tordelin.voip.db";
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");
    /** The status the SIP service reports for each account (columns of SipProfileState). */
    public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/accounts_status");

    /**
     * -1 marks a profile not yet stored; getDbContentValues then leaves out "id" so the database
     * assigns one.
     */
    public long id = -1;
    public boolean active = true;
    public String displayName;
    public String accId;
    public String regUri;
    public String[] proxies;
    public String realm;
    public String scheme;
    public String username;
    public int dataType;
    public String password;
    public int transport;

    public SipProfile() {
    }

    /** Reads a row of the full projection (DBProvider.ACCOUNT_FULL_PROJECTION). */
    public SipProfile(Cursor c) {
        // Every column is looked up by name, so the cursor must hold each one read below.
        id = c.getLong(c.getColumnIndex("id"));
        active = c.getInt(c.getColumnIndex("active")) != 0;
        displayName = c.getString(c.getColumnIndex("display_name"));
        accId = c.getString(c.getColumnIndex("acc_id"));
        regUri = c.getString(c.getColumnIndex("reg_uri"));
        String proxy = c.getString(c.getColumnIndex("proxy"));
        // Proxies are stored as one '|'-joined string, e.g. "sip:a|sip:b" gives two entries; an
        // empty or null column gives null rather than an empty array.
        proxies = TextUtils.isEmpty(proxy) ? null : proxy.split("\\|");
        realm = c.getString(c.getColumnIndex("realm"));
        scheme = c.getString(c.getColumnIndex("scheme"));
        username = c.getString(c.getColumnIndex("username"));
        dataType = c.getInt(c.getColumnIndex("datatype"));
        password = c.getString(c.getColumnIndex("data"));
        transport = c.getInt(c.getColumnIndex("transport"));
    }

    /** The stored account with this id, or a new profile (id -1) when there is none. */
    public static SipProfile getProfileFromDbId(Context context, long id, String[] projection) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id),
                projection, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return new SipProfile(c);
                }
            } finally {
                // The cursor is closed on every path, including the return with a found row.
                c.close();
            }
        }
        // Also reached when the query returns null or no row, so callers always get a profile and
        // test id == -1 for absence.
        return new SipProfile();
    }

    public ContentValues getDbContentValues() {
        ContentValues cv = new ContentValues();
        if (id != -1) {
            cv.put("id", id);
        }
        cv.put("active", active);
        cv.put("display_name", displayName);
        cv.put("acc_id", accId);
        cv.put("reg_uri", regUri);
        // Joining with '|' matches the split in the Cursor constructor, so a stored array reads
        // back the same.
        cv.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        cv.put("realm", realm);
        cv.put("scheme", scheme);
        cv.put("username", username);
        cv.put("datatype", dataType);
        cv.put("data", password);
        cv.put("transport", transport);
        return cv;
    }
}
