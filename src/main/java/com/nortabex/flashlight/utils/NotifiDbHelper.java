/*
 * Creates the SQLite schema for the apps chosen for notification reminders. That schema is a
 * single appnotifi table keyed by package name.
 */
package com.nortabex.flashlight.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifiDbHelper extends SQLiteOpenHelper {

    public NotifiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With packagename as the primary key, a package can appear at most once.
        db.execSQL("create table appnotifi (packagename text primary key,appname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
