/*
 * Serves two URI families under the SipProfile authority: account rows from a SQLite table, and
 * account status rows held in an in-memory map that only update fills. A status query copies the
 * map into a MatrixCursor with SipProfileState's columns. Inserts go only to the accounts
 * collection and notify the new row's URI. Account updates notify their row, while status writes
 * notify nobody.
 */
package com.tordelin.voip.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tordelin.voip.api.SipProfile;
import com.tordelin.voip.api.SipProfileState;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SIP accounts, kept in SQLite (table "accounts", rows by "id"), and the status of each account that the SIP
 * service reports, kept in memory while the process runs.
 */
public class DBProvider extends ContentProvider {
    /**
     * Matches the table's columns; SipProfile reads rows by these names, so a query for a whole
     * profile must ask for all of them.
     */
    public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "active", "display_name", "acc_id", "reg_uri",
            "proxy", "realm", "scheme", "username", "datatype", "data", "transport" };

    private static final String TABLE = "accounts";
    /**
     * UriMatcher codes for the four patterns; any other URI matches NO_MATCH and the methods
     * throw.
     */
    private static final int ACCOUNTS = 1, ACCOUNT_ID = 2, STATUS = 3, STATUS_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts", ACCOUNTS);
        // The * segment matches any text; query passes it as the id=? argument, while update reads
        // the id with parseId.
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts/*", ACCOUNT_ID);
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts_status", STATUS);
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts_status/*", STATUS_ID);
    }

    /**
     * Status rows by account id, kept in ascending id order by the TreeMap. Reads and writes lock
     * the map because they can arrive on different threads.
     */
    private final Map<Long, ContentValues> status = new TreeMap<Long, ContentValues>();
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Database version 1: the table is created on first open, and onUpgrade does nothing.
        helper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER,"
                        + " display_name TEXT, acc_id TEXT, reg_uri TEXT, proxy TEXT, realm TEXT, scheme TEXT,"
                        + " username TEXT, datatype INTEGER, data TEXT, transport INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
        case ACCOUNTS:
            // With no sort order given, rows come back by id, the order in which SipService adds
            // accounts to the stack.
            return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "id" : sortOrder);
        case ACCOUNT_ID:
            return helper.getReadableDatabase().query(TABLE, projection, "id=?",
                    new String[] { uri.getLastPathSegment() }, null, null, null);
        case STATUS:
            // Projection, selection and sort order are ignored here; each row fills
            // FULL_PROJECTION's columns in order, and a key the row lacks gives null.
            MatrixCursor c = new MatrixCursor(SipProfileState.FULL_PROJECTION);
            synchronized (status) {
                for (ContentValues row : status.values()) {
                    Object[] values = new Object[SipProfileState.FULL_PROJECTION.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = row.get(SipProfileState.FULL_PROJECTION[i]);
                    }
                    c.addRow(values);
                }
            }
            return c;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ACCOUNTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        Uri row = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
        // Observers registered on ACCOUNT_URI with descendants, as SipService's is, also receive
        // this row URI and reload the accounts.
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        switch (MATCHER.match(uri)) {
        case ACCOUNT_ID:
            int count = helper.getWritableDatabase().update(TABLE, values, "id=?", new String[] { String.valueOf(id) });
            // Only a change that hit a row is notified, so updating an unknown id causes no
            // reload.
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        case STATUS_ID:
            // The copy leaves the caller's values untouched and adds the id, e.g. {active=1,
            // status_code=200, expires=3600} for id 4 becomes a four-column row that replaces any
            // earlier row for 4 whole.
            ContentValues row = new ContentValues(values);
            row.put("id", id);
            synchronized (status) {
                status.put(id, row);
            }
            return 1;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Accounts are not deleted");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
