/*
 * Exposes the events table of a DatabaseHelper database through a ContentProvider, so rows can be
 * inserted, queried and deleted by content URI. onCreate registers the single path events under
 * the authority packageName + ".TDContentProvider" as match code 1 and creates the helper. Each
 * operation touches the table only when the URI matches code 1. Any other URI, and any database
 * error, is caught and printed, so callers get null or zero instead of an exception.
 */
package com.dranonix.analyselibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TDContentProvider extends ContentProvider {

    /**
     * Static and shared by all instances. It starts with no routes and gains the events route in
     * onCreate, so any URI matched before that yields NO_MATCH.
     */
    private static UriMatcher uriMatcher;

    private DatabaseHelper helper;

    //UriMatcher其实就是帮助我们区分不同的Uri，
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        if(context != null){
            uriMatcher.addURI(context.getApplicationContext().getPackageName() + ".TDContentProvider", "events", 1);
            helper = new DatabaseHelper(context, context.getApplicationContext().getPackageName());
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        try {
            switch (uriMatcher.match(uri)) {
                case 1: {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    long newId = db.insert(EventStore.Table.EVENTS.getName(), "_id", values);
                    newUri = ContentUris.withAppendedId(uri, newId);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Not yet implemented");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            switch (uriMatcher.match(uri)) {
                case 1: {
                    SQLiteDatabase db = helper.getReadableDatabase();
                    // Grouping and having are always null; the caller's selection, arguments and
                    // sort order go straight to SQLite.
                    cursor = db.query(EventStore.Table.EVENTS.getName(), projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Not yet implemented");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case 1: {
                    final SQLiteDatabase db = helper.getWritableDatabase();
                    // A null selection removes every row in the events table, and the number of
                    // removed rows is returned.
                    deletedRows = db.delete(EventStore.Table.EVENTS.getName(), selection, selectionArgs);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Not yet implemented");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return deletedRows;
    }


    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
