/*
 * Creates the callstat SQLite database with its single votes table, and rebuilds the table
 * whenever the version changes.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 数据库帮助
final class VoteDatabaseHelper extends SQLiteOpenHelper {
	// 数据库名及版本
    private static final String DATABASE_NAME = "callstat";
    /**
     * Raising this number runs onUpgrade, which drops the votes table with all stored rows and
     * creates it again empty.
     */
    private static final int DATABASE_VERSION = 4;
	// 建表脚本
    private static final String DATABASE_CREATE = "create table votes (_id integer primary key autoincrement, " +
                                                  "phone_number text not null, timestamp integer not null, is_voted integer not null);";

    VoteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS votes");
        onCreate(db);
    }    
}
