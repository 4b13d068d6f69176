/*
 * Wraps one writable SQLite database, opened through DBHelper in the constructor, with queries and
 * updates for three tables: switches (TBL_Socket, matched by UID), timer rows (TBL_TimingTask,
 * grouped by its id column) and the single user row. Reads return a scalar with a fallback, or a
 * list of string-keyed maps filled by column position, so they depend on the column order DBHelper
 * creates. Most writes run in a transaction that commits only if execSQL returns. After closeDB,
 * calls act on a closed handle.
 */
package com.branedor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelsazo.smartwifi.R;
import com.branedor.model.TimerSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*******
 * 数据库操作类
 */
public class DBManager {

	private DBHelper helper;

	/**
	 * Set in the constructor from a string resource; InsertSocket stores it as the name of each
	 * row it adds.
	 */
	private String newSocketName = "";

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// On first open SQLiteOpenHelper runs DBHelper.onCreate, or onUpgrade when the stored
		// version is lower.
		db = helper.getWritableDatabase();
		newSocketName = context.getResources().getString(R.string.socket_n);
	}

	/**
	 * Assigned in the constructor and shared by every method below.
	 */
	private SQLiteDatabase db;

	public ArrayList<Map<String, Object>> GetSocketList() {
		// 删除UID重复的记录，只保留每个UID的第一条
		String sql2 = "delete from TBL_Socket where UID in (select UID from TBL_Socket group by UID having count(UID)>1) and rowid not in (select min(rowid) from TBL_Socket group by UID having count(UID)>1) ";

		// For each UID with several rows, keeps only the smallest rowid. Example: rowids 1 and 2
		// with UID 5 and rowid 3 with UID 7 leave rows 1 and 3. Row 3 survives because UID 7 is
		// not in the first subquery.
		db.execSQL(sql2);


		String sql ="select *  from TBL_Socket ";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 读取各字段的值
			int id = cursor.getInt(0);
			int UID = cursor.getInt(1);
			String sockname = cursor.getString(2);
			int state = cursor.getInt(3);
			int lock = cursor.getInt(4);
			int picid = cursor.getInt(5);
			// 将Cursor中的数据放入map中
			map.put("id", id);
			map.put("UID", UID);
			map.put("Name", sockname);
			map.put("State", state);
			map.put("Lock", lock);
			map.put("Picid", picid);
			result.add(map);
		}
		cursor.close();
		return result;
	}

	/**
	 * Counts raw rows without the de-duplication GetSocketList does first. Two rows for one UID
	 * count as 2 until GetSocketList runs.
	 */
	public int GetSocketNum() {
		String sql ="select count(*)  from TBL_Socket ";
		Cursor cursor = db.rawQuery(sql, null);
		int result = 0;
		if (cursor.moveToNext()) {
			result  = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}



	public void InitSocketList() {

		db.beginTransaction();
		try {
			// Sets State to 2 on every row, the same value new rows from InsertSocket start with.
			String sql = "UPDATE TBL_SOCKET SET State = 2" ;
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}

	}

	/**
	 * uid is bound as text against the id column. A uid with no rows gives an empty list.
	 */
	public ArrayList<Map<String, Object>> GetTaskList(String uid) {
		String sql = "select * from TBL_TimingTask where id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 读取各字段的值
			int state = cursor.getInt(1);
			int second = cursor.getInt(2);
			int minute = cursor.getInt(3);
			int hour = cursor.getInt(4);
			int week = cursor.getInt(5);
			int day = cursor.getInt(6);
			int month = cursor.getInt(7);
			int year = cursor.getInt(8);
			int mode = cursor.getInt(9);
			// 将Cursor中的数据放入map中
			map.put("state", state);
			map.put("second", second);
			map.put("minute", minute);
			map.put("hour", hour);
			map.put("week", week);
			map.put("day", day);
			map.put("month", month);
			map.put("year", year);
			map.put("mode", mode);
			result.add(map);
		}
		cursor.close();
		return result;
	}

	/*****
	 * 增加开关信息
	 * @param UID 开关UID
	 * @param Name 开关名称
	 * @return 1 表示已插入，0 表示已存在
	 */
	public int InsertSocket(long UID,String Name) {
		int res = 0;
		int temp = 0;
		// The count check and the insert run as separate statements, outside any transaction.
		Cursor cursor = db.rawQuery("select count(*) from TBL_Socket where UID =?",new String[] { String.valueOf(UID) } );
		if(cursor.moveToNext()){
		 temp = cursor.getInt(0);
		 Log.i("temp",String.valueOf(temp));
		}
	 	cursor.close();
		if(temp == 0){
			// Column order is id (null, so it is auto-assigned), UID, Name, State 2, Lock 0, PicId
			// 0. New rows are named with newSocketName.
			String sql ="INSERT INTO TBL_Socket VALUES(null,?,?,2,0,0)";
			db.execSQL(sql,new String[] { String.valueOf(UID),newSocketName});
			res = 1;
		}
		return res;
	}

	/*****
	 * 增加开关信息
	 * @param UID 开关UID
	 * @param Name 开关名称
	 * @return 1 表示已插入，0 表示已存在
	 */
	public int InsertSocketForhand(long UID,String Name) {
		// Same check and insert as InsertSocket, but the row's name is the Name argument.
		int res = 0;
		int temp = 0;
		Cursor cursor = db.rawQuery("select count(*) from TBL_Socket where UID =?",new String[] { String.valueOf(UID) } );
		if(cursor.moveToNext()){
			temp = cursor.getInt(0);
			Log.i("temp",String.valueOf(temp));
		}
		cursor.close();
		if(temp == 0){
			String sql ="INSERT INTO TBL_Socket VALUES(null,?,?,2,0,0)";
			db.execSQL(sql,new String[] { String.valueOf(UID),Name});
			res = 1;
		}
		return res;
	}

	/*****
	 * 增加开关信息
	 * @param UID 开关UID
	 */
	public void InsertSocketForSearch(int UID) {
		// No existence check, so a UID already present gains a second row. GetSocketList later
		// keeps only the earliest.
		db.beginTransaction();
		try {
			String sql ="INSERT INTO TBL_Socket VALUES(null,?,?,0,0,0)";
			// The UID text doubles as the name, and State starts at 0 rather than 2.
			db.execSQL(sql,new String[] { String.valueOf(UID),String.valueOf(UID)});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}

	}


	/*****
	 * 改变指定开关的状态
	 * @param UID 开关UID
	 */
	public void ChangeState(long UID,int state) {
		// Values 0 to 2 pass unchanged, and anything else becomes 2. For example, 5 and -1 both
		// store 2.
		if(state <0 || state >2) {
			 state = 2;
		}
		db.beginTransaction();
		try{
			// Updates every row with that UID. A UID with no row changes nothing and raises no
			// error.
			String Sql = "UPDATE TBL_Socket SET State = ? WHERE UID = ?";
			db.execSQL(Sql, new String[]{String.valueOf(state),String.valueOf(UID)});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/*****
	 * 改变指定开关的锁定状态
	 * @param UID 开关UID
	 */
	public void ChangeLockState(long UID,int Lockstate) {
		// Lockstate is stored as given, with no range check.
		db.beginTransaction();
		try{
			String Sql = "UPDATE TBL_Socket SET Lock = ? WHERE UID = ?";
			db.execSQL(Sql, new String[]{String.valueOf(Lockstate),String.valueOf(UID)});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/*****
	 * 获取指定开关的状态
	 * @param UID 开关UID
	 * @return 开关状态，未找到时为0
	 */
	public int GetStateById(int UID) {
		String sql ="select State from TBL_Socket where UID =?";
		Cursor cursor = db.rawQuery(sql,new String[] { String.valueOf(UID) } );
		int result = 0;
		if (cursor.moveToNext()) {
			result= cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns 0 when no row has that UID, so a missing switch cannot be told apart from lock 0.
	 */
	public int GetLockStateById(int UID) {
		String sql ="select Lock from TBL_Socket where UID =?";
		Cursor cursor = db.rawQuery(sql,new String[] { String.valueOf(UID) } );
		int result = 0;
		if (cursor.moveToNext()) {
			result= cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	/*****
	 * 获取指定开关的名称
	 * @param UID 开关UID
	 * @return 开关名称，未找到时为空字符串
	 */
	public String GetNameById(int UID) {
		String sql ="select Name from TBL_Socket where UID =?";
		Cursor cursor = db.rawQuery(sql,new String[] { String.valueOf(UID) } );
		String result = "";
		if (cursor.moveToNext()) {
			result= cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * id is matched against the UID column, not the primary key.
	 */
	public void ChangeNameById(int id,String name) {
		db.beginTransaction();
		try{
			String Sql = "UPDATE TBL_Socket SET Name = ? WHERE UID = ?";
			db.execSQL(Sql, new String[]{name,String.valueOf(id)});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every row with that UID, duplicates included. TBL_TimingTask rows are left as they
	 * are.
	 */
	public void DelSocket(int UID) {
		db.beginTransaction();
		try{
			String Sql = "DELETE FROM TBL_Socket WHERE UID = ?";
			db.execSQL(Sql, new String[]{String.valueOf(UID)});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Clears the timers of all devices, not inside a transaction.
	 */
	public void EmptyTimeList() {
		String Sql = "DELETE FROM TBL_TimingTask";
		db.execSQL(Sql);
	}

	public void DelTimeList(int uid) {
		String Sql = "DELETE FROM TBL_TimingTask where id=?";
		db.execSQL(Sql, new String[] { String.valueOf(uid) });
	}


	/**
	 * Adds one row per call with no duplicate check. The ten values go in DBHelper's column order,
	 * so tm_mweek lands in week.
	 */
	public void setTimeList(long timerid, TimerSelect timer) {
		db.beginTransaction();
		try{
			String Sql = "INSERT INTO TBL_TimingTask VALUES(?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(Sql, new String[]{String.valueOf(timerid),String.valueOf(timer.istatus),
					String.valueOf(timer.tm_sec),String.valueOf(timer.tm_min),
					String.valueOf(timer.tm_hour),String.valueOf(timer.tm_mweek),
					String.valueOf(timer.tm_mday),String.valueOf(timer.tm_mon),
					String.valueOf(timer.tm_year),String.valueOf(timer.itimerMode)
			});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Has no WHERE clause, so it updates every TBL_User row. DBHelper.onCreate seeds exactly one
	 * row.
	 */
	public void Register(String userid,String password) {
		db.beginTransaction();
		try{
			String Sql = "UPDATE TBL_User SET userid=?,password=?";
			db.execSQL(Sql, new String[]{userid,password});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	public int RegisterOrNot() {
		int result = -1;
		String sql ="SELECT userid FROM TBL_User WHERE id = 1";
		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.moveToNext()) {
			// Gives -1 only when there is no row. On a fresh database the seeded userid is stored
			// as the text "1", giving 1. A null or non-numeric userid makes parseInt throw
			// NumberFormatException.
			result=  Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return result;
	}

	public String LoginInfo() {
		String result = null;
		String sql ="SELECT userid FROM TBL_User WHERE id = 1";
		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.moveToNext()) {
			// Returns null when there is no row or the stored userid is null.
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}



	public void closeDB() {
		db.close();
	}
}
