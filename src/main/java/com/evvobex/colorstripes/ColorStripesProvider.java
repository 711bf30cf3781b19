/*
 * Keeps game results in a single SQLite table and serves that table through the ContentProvider
 * calls. onCreate makes the database helper, and each later call opens the readable or writable
 * database through it, so the table is created on first use. Every call works on that one table
 * whatever the URI is. The URI only decides the MIME type in getType, and query takes its row
 * limit from the selection arguments.
 */
package com.evvobex.colorstripes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evvobex.colorstripes.ContentHelper.Statistics;

/**
 * Stores the game results in SQLite under ContentHelper.AUTHORITY.
 */
public class ColorStripesProvider extends ContentProvider {
    private static final String DATABASE_NAME = "colorstripes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Set in onCreate, before any other call reaches the provider; the database file itself opens
     * only on the first getReadableDatabase or getWritableDatabase.
     */
    private DatabaseHelper databaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; the AUTOINCREMENT key gives
            // each result a new id that is not reused after a delete.
            db.execSQL("CREATE TABLE " + Statistics.STATISTICS + " ("
                    + Statistics._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Statistics.NAME + " TEXT, "
                    + Statistics.SCORE + " INTEGER, "
                    + Statistics.TYPE + " INTEGER, "
                    + Statistics.PERIOD + " INTEGER, "
                    + Statistics.START_COUNT + " INTEGER, "
                    + Statistics.TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The callers' selections carry no placeholder; a first selection argument is the row limit.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The arguments are never bound into the selection: with {"5"} the query returns at most
        // five rows, and null or empty arguments mean no limit.
        String limit = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
        return databaseHelper.getReadableDatabase().query(Statistics.STATISTICS, projection,
                selection, null, null, null, sortOrder, limit);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 1 ? Statistics.CONTENT_ITEM_TYPE : Statistics.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insert(Statistics.STATISTICS, null, values);
        return ContentUris.withAppendedId(Statistics.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return databaseHelper.getWritableDatabase().delete(Statistics.STATISTICS, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return databaseHelper.getWritableDatabase().update(Statistics.STATISTICS, values, selection,
                selectionArgs);
    }
}
