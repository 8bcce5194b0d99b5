/*
 * Creates the switch_user table from DBSQL.SWITCHUSERSQL on first open; the caller chooses the
 * file name and version.
 */
package com.elnero.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地库 clwl.db：切换账号用的 switch_user 表
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBSQL.SWITCHUSERSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A higher version drops the table and rebuilds it empty, so saved accounts do not survive
        // an upgrade.
        db.execSQL("drop table if exists " + DBSQL.SWITCHUSERTAB);
        onCreate(db);
    }
}
