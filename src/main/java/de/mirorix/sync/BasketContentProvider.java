/*
 * Serves baskets from one SQLite table through the content resolver. URI_MATCHER turns a URI into
 * a code, and each operation accepts only one code: query and update take a single basket, and
 * insert takes the collection. getType, delete and any unmatched URI throw the RuntimeException
 * built by unsupportedUri. A single basket is read by either id, but it is updated by its local id
 * only.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Content provider for baskets over one SQLite table; code 1 is the basket collection and code 2
 * a single basket addressed by its local or web id.
 */
public class BasketContentProvider extends ContentProvider {

    /**
     * Created in onCreate. SQLiteOpenHelper opens the database file lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper helper;

    private static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH is returned for the bare authority and for any unregistered path, so those fall
        // into the default branches and throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider", "basket", 1);
        // The * wildcard matches a single segment of any text. For example, "basket/b1" and
        // "basket/w1" both give code 2, while "basket/b1/x" matches nothing.
        URI_MATCHER.addURI("de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider", "basket/*", 2);
    }

    @Override
    public boolean onCreate() {
        // Version 1. The helper's onCreate builds the table the first time the file is opened.
        helper = new SQLiteOpenHelper(getContext(), "baskets.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // local_id is the primary key, so a second row with the same local id is rejected.
                // The content id lists are plain TEXT, written in SyncHelpersTest as
                // comma-separated ids such as "1,2".
                db.execSQL("CREATE TABLE basket (local_id TEXT PRIMARY KEY, web_id TEXT, sync_state TEXT,"
                        + " content_ids TEXT, new_content_ids TEXT, removed_content_ids TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };

        // Returning true reports the provider as loaded; no database has been opened yet.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
            case 2: {
                // One id is checked against both columns. For example, "w1" finds the row with
                // local_id "b1" and web_id "w1". The caller's selection and selectionArgs are
                // ignored.
                final String id = uri.getLastPathSegment();
                return helper.getReadableDatabase().query("basket", projection, "local_id = ? OR web_id = ?",
                        new String[]{id, id}, null, null, sortOrder);
            }
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw unsupportedUri(uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                // insertOrThrow throws an SQLException, for example on a duplicate local_id,
                // instead of returning -1.
                helper.getWritableDatabase().insertOrThrow("basket", null, values);
                // The returned URI is built from the local_id in values, not from the SQLite row
                // id, so it can be passed straight back to query or update.
                return Uri.parse("content://de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider/basket/" + values.getAsString("local_id"));
            }
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw unsupportedUri(uri);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case 2:
                // Only local_id is matched, so an update addressed by web id changes no row and
                // returns 0. The caller's selection is ignored.
                return helper.getWritableDatabase().update("basket", values, "local_id = ?",
                        new String[]{uri.getLastPathSegment()});
            default:
                throw unsupportedUri(uri);
        }
    }

    /**
     * The exception is returned rather than thrown, so each caller writes "throw
     * unsupportedUri(uri)" and the compiler sees that branch end.
     */
    private RuntimeException unsupportedUri(Uri uri) {
        return new RuntimeException("URI not supported by basket content provider. " + (uri == null ? "URI is null" : uri.toString()));
    }
}
