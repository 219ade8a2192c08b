/*
 * Stores one row per call in a SQLite table named votes, each with a number, a timestamp and an
 * is_voted flag, through VoteDatabaseHelper. open must be called before any other method, because
 * dbHelper stays null until then, and close releases the helper. Writes go through
 * getWritableDatabase and reads through getReadableDatabase, and the helper opens the database on
 * first use.
 */
package com.appspot.spamcalldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 数据库类
public final class CallDatabase {
	// 上下文
	private final Context context; 
	// 数据库帮助
    private VoteDatabaseHelper dbHelper;

	// 构造用，传入上下文
    public CallDatabase(Context _context) {
        this.context = _context;
    }
	
	// 插入投票记录
    public final long insertVote(String phoneNumber, int isVoted, int time) {
       // Returns the new row id, or -1 if SQLite rejects the insert. time is stored exactly as
       // given, so its unit is whatever the caller passes.
       ContentValues initialValues = new ContentValues();
       initialValues.put("phone_number", phoneNumber);
       initialValues.put("timestamp", time);
       initialValues.put("is_voted", isVoted);
       return dbHelper.getWritableDatabase().insert("votes", null, initialValues);
    }
	
	// 开始
    public final CallDatabase open() {
        dbHelper = new VoteDatabaseHelper(context);
        return this;
    }
    
	// 删除纪录
    public final boolean deleteVoteById(long rowId) {
        // True only when at least one row matched; an unknown id deletes nothing and returns
        // false.
        return dbHelper.getWritableDatabase().delete("votes", "_id=" + rowId, null) > 0;
    }
	
	// 删除纪录
    public final boolean deleteVoteByPhoneNumber(String phoneNumber) {
        // Deletes every row with this number, since the schema allows duplicates. The match is
        // exact text, so the caller must pass the number in the same form used when inserting.
        return dbHelper.getWritableDatabase().delete("votes", "phone_number=?", new String[] { phoneNumber }) > 0;
    }
    
	// 结束
    public final void close() {
        dbHelper.close();
    }
	
	// 标志某纪录已投票
	public final boolean markVoted(long rowId) {
		ContentValues values = new ContentValues();
		values.put("is_voted", 1);
		
		// Sets is_voted to 1 for one row and returns false when no row has that id.
		return dbHelper.getWritableDatabase().update("votes", values, "_id=" + rowId, null) > 0;
	}
	
	// 查询某纪录是否重复
	public final boolean hasPhoneNumber(String phoneNumber) {
		// Reads every stored number and compares each with equals, so the cost grows with the
		// table and the match is exact: "555-1234" does not match "5551234".
		SQLiteDatabase sqldb = null;
		Cursor cursor = null;
		sqldb = dbHelper.getReadableDatabase();
		
		// 取出所有的电话号码
		cursor = sqldb.query("votes", new String[] { "phone_number" }, null, null, null, null, null);
		// 查询
		if(cursor != null) {
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false) {
				if (phoneNumber.equals(cursor.getString(0))) {
					cursor.close();
					return true;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return false;
	}
	
	// 读出纪录
    public final Cursor queryVotes() {
        // Newest rows come first by timestamp. The caller owns the returned cursor and must close
        // it.
        return dbHelper.getReadableDatabase().query("votes", new String[] {
                                               "_id", "phone_number", "is_voted", "timestamp"}, 
					                   null, null, null, null, "timestamp desc");
    }
}
