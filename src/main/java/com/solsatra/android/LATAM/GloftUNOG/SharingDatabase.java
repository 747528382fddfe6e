/*
 * SQLite helper that owns the single glshare table, in which each text key is unique and its value
 * can't be null.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores key/value strings in the "solsatra_sharing" database, schema version 1.
 */
public final class SharingDatabase extends SQLiteOpenHelper {
    public SharingDatabase(Context context) {
        super(context, "solsatra_sharing", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Runs only when the database file is first created.
        sQLiteDatabase.execSQL("create table glshare (key text primary key, value text not null);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops glshare before recreating it, so every stored pair is lost on
        // upgrade.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS glshare");
        sQLiteDatabase.execSQL("create table glshare (key text primary key, value text not null);");
    }
}
