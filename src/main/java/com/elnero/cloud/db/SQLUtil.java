/*
 * Runs insert, query, update and delete on the clwl.db database through one static DBOpenHelper.
 * Every getInstance call replaces that helper before returning a new SQLUtil, so getInstance must
 * come before any other method. Each method opens the database, runs one statement and closes it.
 * queryAll is the exception: it hands the open database to the cursor it returns.
 */
package com.elnero.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;

public class SQLUtil {

    private static DBOpenHelper dateBaseOpenHelper;

    public static SQLUtil getInstance(){
        dateBaseOpenHelper = new DBOpenHelper(TUIKitImpl.getAppContext(),"clwl.db",null,1);
        return new SQLUtil();
    }

    /**
     * Maps the -1 failure result of SQLiteDatabase.insert to false; any real row id gives true.
     */
    public boolean insert(String tab, ContentValues values){
        SQLiteDatabase db = dateBaseOpenHelper.getReadableDatabase();
        long insert = db.insert(tab, null, values);
        db.close();
        if (insert == -1){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns null instead of an empty cursor. Closing a returned cursor also closes its database.
     */
    public Cursor queryAll(String tab){
        Cursor query;
        SQLiteDatabase db = dateBaseOpenHelper.getReadableDatabase();
        query = db.query(tab, null, null, null, null, null, null);
        if (query.getCount() == 0){
            query.close();
            db.close();
            return null;
        }else {
            return closeWithDb(query, db);
        }
    }

    /**
     * On close, shuts the cursor first and then the database it was read from.
     */
    private static Cursor closeWithDb(Cursor cursor, final SQLiteDatabase db) {
        return new CursorWrapper(cursor) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    /**
     * Returns null when no row matches; each ? placeholder in where is filled, in order, from
     * selectionArgs.
     */
    public Cursor whereQuery(String tab, String where, String[] selectionArgs){
        Cursor query;
        SQLiteDatabase db = dateBaseOpenHelper.getReadableDatabase();
        query = db.query(tab, null, where, selectionArgs, null, null, null);
        if (query.getCount() == 0){
            query.close();
            db.close();
            return null;
        }else {
            db.close();
            return query;
        }
    }

    public int Delete(String tab, String where, String[] selectionArgs){
        SQLiteDatabase db = dateBaseOpenHelper.getReadableDatabase();
        int delete = db.delete(tab, where,selectionArgs);
        db.close();
        return delete;
    }

    public int update(String tab, ContentValues values,String where,String[] selectionArgs){
        SQLiteDatabase db = dateBaseOpenHelper.getReadableDatabase();
        int update = db.update(tab, values, where, selectionArgs);
        db.close();
        return update;
    }
}
