/*
 * Opens the his.db SQLite database with a single ls_list table; onCreate builds it and onUpgrade
 * drops and rebuilds it, so raising DB_VERSION discards all stored rows.
 */
package com.x.video.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "his.db";

    public static final String TABLE_NAME = "ls_list";


    public OrderDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id integer primary key aliases the rowid, so SQLite assigns it when an insert leaves it
        // null.
        String sql = new StringBuffer()
                .append("create table if not exists " + TABLE_NAME)
                .append(" (id integer primary key, title text, cid text, item text, type text, name text,img text)").toString();
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
