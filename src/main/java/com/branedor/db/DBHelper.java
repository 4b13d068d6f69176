package com.branedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "BraneDor.db";
	/**
	 * Raising this number makes existing installs run onUpgrade instead of onCreate; fresh
	 * installs always go through onCreate.
	 */
	private static final int DATABASE_VERSION = 3;

	// id is not a key here, so one id can own many timer rows. setTimeList inserts and
	// GetTaskList reads by position, so the column order must stay as written.
	private static final String CreateTBL_Timertask = "Create TABLE IF NOT EXISTS TBL_TimingTask(" +
			"[id] integer NOT NULL," +
			"[state] integer NOT NULL," +
			"[second] integer NOT NULL," +
			"[minute] integer NOT NULL," +
			"[hour] integer NOT NULL," +
			"[week] integer NOT NULL," +
			"[day] integer NOT NULL," +
			"[month] integer NOT NULL," +
			"[year] integer NOT NULL," +
			"[mode] integer NOT NULL)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/*****
	 * 第一次执行时的回调函数
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CreateTBL_Socket = "Create TABLE IF NOT EXISTS TBL_Socket(" +
				"[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"[UID] integer NOT NULL ," +
				"[Name] nvarchar NOT NULL," +
				"[State] integer NOT NULL," +
				"[Lock] integer NOT NULL," +
				"[PicId] integer NOT NULL)";
		String CreateTBL_User = "Create TABLE IF NOT EXISTS TBL_User(" +
				"[id] integer PRIMARY KEY NOT NULL," +
				"[userid] nvarchar DEFAULT null," +
				"[password] nvarchar DEFAULT null)";
		// Seeds the only user row, id 1. The integer 1 lands in an nvarchar column and is stored
		// as text "1", which RegisterOrNot parses back to 1.
		String InsertUserId = "INSERT INTO TBL_User VALUES(1,1,null)";
		db.execSQL(CreateTBL_Socket);
		db.execSQL(CreateTBL_Timertask);
		db.execSQL(CreateTBL_User);
		db.execSQL(InsertUserId);
		Log.i("sss", "ss");
	}

	/*****
	 * 数据库更新时的回调函数
	 * @param sdb 数据库
	 * @param oldVersion 更新前版本号
	 * @param newVersion 更新后版本号
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		// Runs on every version increase, whatever oldVersion is. The timers are only a copy of the
		// devices' own (each timer reply empties and refills the table), so the table is made anew
		// in the column order above, whether or not the old one had week.
		sdb.execSQL("DROP TABLE IF EXISTS TBL_TimingTask");
		sdb.execSQL(CreateTBL_Timertask);
	}
}
