/*
 * Wraps the provider's events table. add stores a record as JSON text with the current time, read
 * copies every waiting row oldest first and returns the highest _id it saw, and deleteUpTo removes
 * rows up to that id. Callers pair read with deleteUpTo, so rows added after the read stay for the
 * next round.
 */
package com.dranonix.analyselibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's store of waiting records, kept through TDContentProvider.
 */
class EventStore {
    public enum Table {
        EVENTS("events");

        private final String table;

        Table(String table) {
            this.table = table;
        }

        public String getName() {
            return table;
        }
    }

    private final ContentResolver resolver;
    private final Uri uri;

    EventStore(Context context) {
        resolver = context.getContentResolver();
        // The authority is the application package plus .TDContentProvider, so every SDK instance
        // in one app shares this one table.
        uri = Uri.parse("content://" + context.getApplicationContext().getPackageName() + ".TDContentProvider/" + Table.EVENTS.getName());
    }

    void add(JSONObject record) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.DATA, record.toString());
        values.put(DatabaseHelper.CREATED_AT, System.currentTimeMillis());
        resolver.insert(uri, values);
    }

    /**
     * Puts the waiting records into records, oldest first, and returns the _id of the last one.
     */
    long read(JSONArray records) throws JSONException {
        // Stays -1 when the table is empty; the uploader returns before deleting in that case.
        long lastId = -1;
        try (Cursor cursor = resolver.query(uri, new String[]{"_id", DatabaseHelper.DATA}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                records.put(new JSONObject(cursor.getString(1)));
            }
        }
        return lastId;
    }

    void deleteUpTo(long lastId) {
        resolver.delete(uri, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
