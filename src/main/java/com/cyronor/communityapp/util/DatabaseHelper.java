/*
 * Keeps one SQLiteOpenHelper per application context over a single version-1 database with two
 * tables. Each method opens the readable or writable database on demand and returns a cursor, a
 * row id, a count or nothing. Methods that return a cursor hand the open cursor to the caller.
 */
package com.cyronor.communityapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The local database: emergencies received by push and the user's tasbeeh counters.
 * Tasbeeh columns are read by index: 0 _id, 1 name, 2 count.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "community.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built only when the application context changes; otherwise every caller
        // shares one helper and its connection.
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first made, and onUpgrade does nothing, so
        // a table changed here reaches only fresh installs.
        db.execSQL("CREATE TABLE emergency (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mobile TEXT, message TEXT, date TEXT)");
        db.execSQL("CREATE TABLE tasbeeh (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getTasbeeh() {
        // Ordered by _id, so list positions follow insertion order; the list fragment relies on
        // this when it moves the cursor.
        return getReadableDatabase().rawQuery("SELECT _id, name, count FROM tasbeeh ORDER BY _id", null);
    }

    public Cursor getTasbeeh(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, name, count FROM tasbeeh WHERE _id = ?", new String[]{String.valueOf(id)});
    }

    public long insertTasbeeh(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only name is set, so count takes its default of 0; the method returns the new _id, or -1
        // if the insert fails.
        return getWritableDatabase().insert("tasbeeh", null, values);
    }

    public void updateTasbeeh(int id, int count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        getWritableDatabase().update("tasbeeh", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteTasbeeh(int id) {
        getWritableDatabase().delete("tasbeeh", "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Newest first. */
    public Cursor getEmergency() {
        // Dates compare as text, which follows time order only for a year-first format such as the
        // one deleteEmergency builds; rows with equal dates put the higher _id first.
        return getReadableDatabase().rawQuery("SELECT _id, name, mobile, message, date FROM emergency ORDER BY date DESC, _id DESC", null);
    }

    /** Counts without leaving a cursor open. */
    public long getEmergencyCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "emergency");
    }

    public void insertEmergency(String name, String mobile, String message, String date) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mobile", mobile);
        values.put("message", message);
        values.put("date", date);
        getWritableDatabase().insert("emergency", null, values);
    }

    /** Drops the emergencies received before today. */
    public void deleteEmergency() {
        // Today's date is taken in the device's default time zone; any stored date whose text
        // sorts below it, such as an earlier day in the same format, is removed.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        getWritableDatabase().delete("emergency", "date < ?", new String[]{today});
    }

    public void deleteDb() {
        // Both tables are emptied but kept, and with AUTOINCREMENT new ids continue past the
        // deleted ones.
        getWritableDatabase().delete("emergency", null, null);
        getWritableDatabase().delete("tasbeeh", null, null);
    }
}
