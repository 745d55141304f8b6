/*
 * Creates the single events table behind TDContentProvider, one row per waiting record, holding
 * the record as JSON text and its insert time in milliseconds; version 1 has no upgrade steps.
 */
package com.dranonix.analyselibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind TDContentProvider, named after the app's package: one row a record that
 * waits for upload.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATA = "data";
    static final String CREATED_AT = "created_at";

    DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values rising and never reused, which lets EventStore.deleteUpTo
        // drop only rows that were already sent.
        db.execSQL("CREATE TABLE " + EventStore.Table.EVENTS.getName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATA + " TEXT NOT NULL, " + CREATED_AT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
