/*
 * An in-memory SQLite content provider that answers the call-log, phone-number and contacts URIs
 * in tests. Every operation turns the URI path into a table with table() and hands its arguments
 * straight to SQLiteDatabase.
 */
package com.bridelix.yixu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** 测试里代替手机的通话记录和联系人：calls 表，data 表（每行一个号码）。 */
public class PhoneProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so each provider instance starts with
        // empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, type INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT, lookup TEXT)");
        return true;
    }

    private String table(Uri uri) {
        switch (uri.getPath()) {
            case "/calls":
                return "calls";
            case "/data/phones":
                return "data";
            case "/contacts":
                // Contacts are derived from the data rows: one row per contact_id, with
                // has_phone_number fixed at 1, so a contact is listed only while it has at least
                // one number row.
                return "(SELECT contact_id AS _id, display_name, 1 AS has_phone_number, lookup FROM data GROUP BY contact_id)";
            default:
                // Any other path throws, so a URI the provider does not know shows up as a test
                // error.
                throw new IllegalArgumentException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI, so a row inserted as id 5 into /calls gives
        // /calls/5; a failed insert returns -1 and gives /calls/-1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
