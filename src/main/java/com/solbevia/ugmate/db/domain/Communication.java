/*
 * Converts rows of the call and SMS record table to and from string-keyed maps, and adds lookups
 * by phone number, conversation id, type, status, read flag and attachment path. The base class
 * gets the table name and its autoincrement key. cursorToMap turns one query row into a map of
 * boxed values, and mapToContentValues turns a caller's map into column values for writing. The
 * conv_id column is added by a separate ALTER statement, and cursorToMap reads it, so that
 * statement must have run before rows are read. Each query builds a parameterized selection and
 * passes it to the base find or delete.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯数据DB.
 */
public class Communication extends DBBase {
	
	public final static String COMMUNICATION_TABLE_NAME		= "simo_communication";
	public final static String COMMUNICATION_ID				= "com_id";
	/**
	 * This column is not in the CREATE statement. It exists only after COMMUNICATION_TABLE_ADD_CID
	 * runs, and it has the same name as the conversation table's key column.
	 */
	public final static String COMMUNICATION_CID			= "conv_id";
	public final static String COMMUNICATION_TYPE			= "type";
	public final static String COMMUNICATION_NUMBER			= "phoneNum";
	public final static String COMMUNICATION_MYNUMBER		= "myphoneNum";
	public final static String COMMUNICATION_DATETIME		= "datetime";
	public final static String COMMUNICATION_SIMID			= "simid";
	public final static String COMMUNICATION_SUBTYPE		= "subtype";
	public final static String COMMUNICATION_SMSCODE		= "smscode";
	public final static String COMMUNICATION_CONTENT		= "content";
	public final static String COMMUNICATION_DURATION		= "duration";
	public final static String COMMUNICATION_ATTPATH		= "attpath";
	public final static String COMMUNICATION_STATUS			= "status";
	public final static String COMMUNICATION_READED			= "readed";

	public final static int COMMUNICATION_TYPE_CALL			= 0;
	public final static int COMMUNICATION_TYPE_SMS			= 1;
	
	public final static int COMMUNICATION_SUBTYPE_IN		= 0;
	public final static int COMMUNICATION_SUBTYPE_OUT		= 1;
	
	public final static int COMMUNICATION_SMSCODE_ASCII				= 1;	// ASCII 码
	public final static int COMMUNICATION_SMSCODE_UNICODE			= 2;	// UNICODE 码
	public final static int COMMUNICATION_SMSCODE_UTF8				= 3;	// UTF8 码
	public final static int COMMUNICATION_SMSCODE_UTF16_BIGENDIAN	= 4;	// UTF16 BIGENDIAN 码
	
	public final static int COMMUNICATION_STATUS_SUCCESS = 0;
	public final static int COMMUNICATION_STATUS_FAILD = 1;
	public final static int COMMUNICATION_STATUS_MISS = 2;
	public final static int COMMUNICATION_STATUS_SMS_DRAFT = 3;
	
	/**
	 * Unread is 1, which matches the column's DEFAULT 1, so a row inserted without this column
	 * counts as unread.
	 */
	public final static int COMMUNICATION_READED_READ = 0;
	public final static int COMMUNICATION_READED_UNREAD = 1;
	
	
	public final static String COMMUNICATION_TABLE_CREATE
		= "CREATE TABLE IF NOT EXISTS " + COMMUNICATION_TABLE_NAME + "("
	    	+ COMMUNICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	+ COMMUNICATION_TYPE + " INTEGER, "
	    	+ COMMUNICATION_NUMBER + " TEXT,"
	    	+ COMMUNICATION_MYNUMBER + " TEXT, "
	    	+ COMMUNICATION_DATETIME + " INTEGER, "
	    	+ COMMUNICATION_SIMID + " INTEGER, "
	    	+ COMMUNICATION_SUBTYPE + " INTEGER, "
	    	+ COMMUNICATION_SMSCODE + " INTEGER, "
	    	+ COMMUNICATION_CONTENT + " TEXT, "
	    	+ COMMUNICATION_DURATION + " INTEGER, "
	    	+ COMMUNICATION_ATTPATH + " TEXT, "
	    	+ COMMUNICATION_STATUS + " INTEGER, "
	    	+ COMMUNICATION_READED + " INTEGER DEFAULT 1"
	    + ")";   

	/**
	 * The new column gets DEFAULT -1, so rows that existed before this runs hold -1 rather than a
	 * conversation id. SQLite rejects adding a column that already exists, so this must run only
	 * once per table.
	 */
	public final static String COMMUNICATION_TABLE_ADD_CID
		= "ALTER TABLE `"+ COMMUNICATION_TABLE_NAME +"` ADD `"+ COMMUNICATION_CID+"` INTEGER DEFAULT -1;";
	/***构造函数**/
	public Communication(SQLiteDatabase sqLiteDatabase) 
	{
		super(sqLiteDatabase, COMMUNICATION_TABLE_NAME, COMMUNICATION_ID);
	}
	
	@Override
	public synchronized void mapToContentValues(ContentValues cv, Map<String, Object> map) {
		
		// The first bad value stops the copy and empties cv, so add returns -1 and update 0.
		try {
			// com_id is never copied, so an insert takes the next AUTOINCREMENT value. cid is
			// cast, not parsed, so it must be a boxed Integer or absent, and an absent cid stores
			// NULL.
			cv.put(COMMUNICATION_CID, (Integer)map.get(COMMUNICATION_CID));
			// type, datetime, subtype, smscode, duration, status and readed are cast to String and
			// then parsed, so they must arrive as digit strings such as "1". A boxed Integer
			// throws ClassCastException, and cursorToMap fills these same keys with boxed numbers,
			// so those values must be turned back into strings before the map is written.
			cv.put(COMMUNICATION_TYPE, Integer.parseInt((String)map.get(COMMUNICATION_TYPE)));
			// Text columns go through toString, so any object is accepted, but a missing key
			// throws NullPointerException.
			cv.put(COMMUNICATION_NUMBER, map.get(COMMUNICATION_NUMBER).toString());
			cv.put(COMMUNICATION_MYNUMBER, map.get(COMMUNICATION_MYNUMBER).toString());		
			cv.put(COMMUNICATION_DATETIME, Long.parseLong((String)map.get(COMMUNICATION_DATETIME)));
			// Only simid is passed through toString before parsing, so either an Integer or a
			// digit string works here.
			cv.put(COMMUNICATION_SIMID, Integer.parseInt(map.get(COMMUNICATION_SIMID).toString()));
			cv.put(COMMUNICATION_SUBTYPE, Integer.parseInt((String)map.get(COMMUNICATION_SUBTYPE)));
			cv.put(COMMUNICATION_SMSCODE, Integer.parseInt((String)map.get(COMMUNICATION_SMSCODE)));
			cv.put(COMMUNICATION_CONTENT, map.get(COMMUNICATION_CONTENT).toString());
			cv.put(COMMUNICATION_DURATION, Long.parseLong((String)map.get(COMMUNICATION_DURATION)));
			cv.put(COMMUNICATION_ATTPATH, map.get(COMMUNICATION_ATTPATH).toString());
			cv.put(COMMUNICATION_STATUS, Integer.parseInt((String)map.get(COMMUNICATION_STATUS)));
			cv.put(COMMUNICATION_READED, Integer.parseInt((String)map.get(COMMUNICATION_READED)));
		} catch (Exception e) {
			cv.clear();
			e.printStackTrace();
		}
		
	}
	
	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		
		int com_id = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_ID));
		// Every column is found by name. If conv_id has not been added, getColumnIndex returns -1
		// and this read fails.
		int cid = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_CID));
		int type = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_TYPE));
		String number = cursor.getString(cursor.getColumnIndex(COMMUNICATION_NUMBER));
		String mynumber = cursor.getString(cursor.getColumnIndex(COMMUNICATION_MYNUMBER));
		long datetime = cursor.getLong(cursor.getColumnIndex(COMMUNICATION_DATETIME));
		int simId = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_SIMID));
		int subtype = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_SUBTYPE));
		int smsCode = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_SMSCODE));
		String content = cursor.getString(cursor.getColumnIndex(COMMUNICATION_CONTENT));
		long duration = cursor.getLong(cursor.getColumnIndex(COMMUNICATION_DURATION));
		String attpath = cursor.getString(cursor.getColumnIndex(COMMUNICATION_ATTPATH));
		int status = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_STATUS));
		int readed = cursor.getInt(cursor.getColumnIndex(COMMUNICATION_READED));
		
		map.put(COMMUNICATION_ID,		  com_id);
		map.put(COMMUNICATION_CID, 		  cid);
		map.put(COMMUNICATION_TYPE, 	  type);
		map.put(COMMUNICATION_NUMBER, 	  number);	
		map.put(COMMUNICATION_MYNUMBER,   mynumber);
		map.put(COMMUNICATION_DATETIME,   datetime);
		map.put(COMMUNICATION_SIMID,      simId);
		map.put(COMMUNICATION_SUBTYPE,    subtype);
		map.put(COMMUNICATION_SMSCODE, 	  smsCode);
		map.put(COMMUNICATION_CONTENT,    content);	
		map.put(COMMUNICATION_DURATION,   duration);
		map.put(COMMUNICATION_ATTPATH,    attpath);
		map.put(COMMUNICATION_STATUS, 	  status);
		map.put(COMMUNICATION_READED, 	  readed);
	}
	
	
	/**
	 * 根据 通讯的电话号码  查询通讯记录
	 * 号码为 null 时返回空列表
	 */
	public List<Map<String,Object>> findByNumber(String phoneNum) 
	{
		LogHelper.i("DBBase", "-- findByNumber() --");
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		if(phoneNum != null) list = this.find(null, COMMUNICATION_NUMBER + " = ?" , 
												new String[] {phoneNum}); 
		return list;
	}
	
	/**
	 * 模糊查询 
	 * 根据 聊天的 电话号码  查询聊天记录
	 * 无可匹配号码时返回空列表
	 */
	public List<Map<String,Object>> findFuzzyByNumber(String phoneNum) 
	{
		LogHelper.i("DBBase", "-- findFuzzyByNumber() --");
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// matchNumber decides which part of the input is compared. A null result skips the query
		// and returns the empty list.
		String num = Utils.matchNumber(phoneNum);		// 取用于匹配的号码
		if(num != null) {
			// With % only at the front this is a suffix match. For num "5551234", stored
			// "+15551234" and "5551234" match, but "55512345" does not.
			list = this.find(null, COMMUNICATION_NUMBER + " like ?" , 
							 new String[] {"%" + num}); 
		}
		return list;
	}
	
	/**
	 * 根据 conversation表中的 字段  conv_id 查询通讯记录
	 */
	public List<Map<String,Object>> findByCid(int cid) 
	{
		LogHelper.i("DBBase", "-- findByCid() --");
		// cid is bound as text. SQLite converts it to a number before comparing it with the
		// INTEGER column, so the match is numeric. Rows still holding -1 match only when cid is
		// -1.
		return this.find(null, COMMUNICATION_CID + " = ?" , 
								new String[] {Integer.toString(cid)}); 
	}
	
	/**
	 * 查询 同一个带排序 的记录  DESC / ASC
	 * com_id 在表中自增 排序后 相当于 时间倒序/正序
	 * 无记录时返回 null
	 */
	public Map<String,Object> findLastByCidOrderById(int cid, String sort) 
	{
		LogHelper.i("DBBase", "-- findLastByCidOrderById() --");
		Map<String,Object> m = null;
		// sort is appended to the ORDER BY text exactly as given, so it must be "ASC" or "DESC".
		// Any other text changes the query or breaks it.
		String orderBy = COMMUNICATION_ID + " " + sort;
		String limitString = "1";
		// With limit "1", only the top row comes back. For ids 4, 9 and 12 under this cid, DESC
		// returns 12 and ASC returns 4.
		List<Map<String, Object>> list = this.find(null, COMMUNICATION_CID + " = ?" ,
				new String[]{String.valueOf(cid)}, null, null,
				orderBy, limitString);
		
		if (list.size() > 0) m = list.get(0);
		
		return m;
	}
	
	/**
	 * 根据 通讯记录  conv_id  type  status 查询通讯记录
	 */
	public List<Map<String,Object>> findByCidAndTypeAndStatus(int cid, int type, int status) 
	{
		LogHelper.i("DBBase", "-- findByCidAndTypeAndStatus() --");
		String selection = COMMUNICATION_CID + " = ? and " + COMMUNICATION_TYPE + " = ? and " + COMMUNICATION_STATUS + " = ?";
		String[] selectionArgs = new String[] {Integer.toString(cid), Integer.toString(type), Integer.toString(status)};
		return find(null, selection, selectionArgs); 
	}
	
	/**
	 * 根据 通讯记录  conv_id  type  readed 查询通讯记录
	 */
	public List<Map<String,Object>> findByCidAndTypeAndReaded(int cid, int type, int readed) 
	{
		LogHelper.i("DBBase", "-- findByCidAndTypeAndReaded() --");
		String selection = COMMUNICATION_CID + " = ? and " + COMMUNICATION_TYPE + " = ? and " + COMMUNICATION_READED + " = ?";
		String[] selectionArgs = new String[] {Integer.toString(cid), Integer.toString(type), Integer.toString(readed)};
		return find(null, selection, selectionArgs); 
	}
	
	/**
	 * 根据 通讯记录  conv_id 查询 attpath 不等于给定值的通讯记录
	 * attpath 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findByCidAndAttpath(int cid, String attpath) 
	{
		LogHelper.i("DBBase", "-- findByCidAndAttpath() --");
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		if(attpath != null) {
			// In SQL, != gives NULL rather than true when the row's attpath is NULL. So rows with
			// no attachment path are excluded along with rows equal to the argument.
			String selection = COMMUNICATION_CID + " = ? and " + COMMUNICATION_ATTPATH + " != ?" ;
			String[] selectionArgs = new String[] {Integer.toString(cid), attpath};
			list = find(null, selection, selectionArgs); 
		}
		return list;
	}
	
	/**
	 * 根据 通讯记录  conv_id  readed 查询通讯记录
	 */
	public List<Map<String,Object>> findByCidAndReaded(int cid, int readed) 
	{
		LogHelper.i("DBBase", "-- findByCidAndReaded() --");
		
		String selection = COMMUNICATION_CID + " = ? and " + COMMUNICATION_READED + " = ?";
		String[] selectionArgs = new String[] {Integer.toString(cid), Integer.toString(readed)};
		return find(null, selection, selectionArgs); 
	}
	
	/**
	 * 根据 通讯记录  conv_id  删除通讯记录
	 * 返回删除的记录数
	 */
	@Override
	public int deleteByCid(int cid) 
	{
		LogHelper.i("DBBase", "-- deleteByCid() --");
		return delete(COMMUNICATION_CID + " = ?", 
						new String[] {Integer.toString(cid)}); 
	}
	
}
