/*
 * Converts rows of the conversation list table to and from maps. Each row holds a phone number,
 * missed-call and unread counts, the last content, a draft, and error, draft and attachment flags.
 * The class finds conversations by number or by pending counts. Its key column conv_id has the
 * same name as the column Communication filters on. cursorToMap produces Integer and Long values
 * of exactly the types mapToContentValues casts to, so a map read here can be edited and written
 * back, as long as its text columns are not NULL.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.tools.Utils;

import java.util.List;
import java.util.Map;

/**
 * 聊天列表数据DB.
 */
public class Conversation extends DBBase {
	
	public final static String CONVERSATION_TABLE_NAME 			= "simo_conversition";
	public final static String CONVERSATION_ID 					= "conv_id";
	public final static String CONVERSATION_MISS_CALL 			= "miss_call";
	public final static String CONVERSATION_UNREAD_MESSAGE 		= "unread_message";
	public final static String CONVERSATION_DATE 				= "date";
	public final static String CONVERSATION_NUMBER 				= "phoneNum";
	public final static String CONVERSATION_HASERROR 			= "hasError";
	public final static String CONVERSATION_LASTCONTENT 		= "lastContent";
	public final static String CONVERSATION_HASDRAFT 			= "hasDraft";
	public final static String CONVERSATION_DRAFTCONTENT 		= "DraftContent";
	public final static String CONVERSATION_HASATT             	= "hasAtt";

	/**
	 * Counters and flags default to 0. A row inserted without those columns starts with no missed
	 * calls, no unread messages and no error, draft or attachment flag.
	 */
	public final static String CONVERSATION_TABLE_CREATE
		= "CREATE TABLE IF NOT EXISTS " + CONVERSATION_TABLE_NAME + "("
	    	+ CONVERSATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	+ CONVERSATION_MISS_CALL + " INTEGER DEFAULT 0, "
	    	+ CONVERSATION_UNREAD_MESSAGE + " INTEGER DEFAULT 0, "
	    	+ CONVERSATION_DATE + " INTEGER, "
			+ CONVERSATION_NUMBER + " TEXT, "
			+ CONVERSATION_HASERROR + " INTEGER DEFAULT 0, "
			+ CONVERSATION_LASTCONTENT + " TEXT, "
			+ CONVERSATION_HASDRAFT + " INTEGER DEFAULT 0, "
			+ CONVERSATION_DRAFTCONTENT +" TEXT, "
			+ CONVERSATION_HASATT + " INTEGER DEFAULT 0"
	    + ")";
	
	//CONVERSATION_HASERROR
	public final static int CONVERSATION_HASERROR_YES = 1; // 有失败的消息
	public final static int CONVERSATION_HASERROR_NO  = 0;

	//CONVERSATION_HASDRAFT
	public final static int CONVERSATION_HASDRAFT_YES = 1; // 有草稿
	public final static int CONVERSATION_HASDRAFT_NO  = 0;

	public final static int CONVERSATION_HASATT_YES = 1; // 有文件附件
	public final static int CONVERSATION_HASATT_NO  = 0;
	/***构造函数**/
	public Conversation(SQLiteDatabase sqLiteDatabase) 
	{
		super(sqLiteDatabase, CONVERSATION_TABLE_NAME, CONVERSATION_ID);
	}
	
	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		
		int convId = cursor.getInt(cursor.getColumnIndex(CONVERSATION_ID));
		int miss = cursor.getInt(cursor.getColumnIndex(CONVERSATION_MISS_CALL));
		int unread = cursor.getInt(cursor.getColumnIndex(CONVERSATION_UNREAD_MESSAGE));
		long date = cursor.getLong(cursor.getColumnIndex(CONVERSATION_DATE));
		String number = cursor.getString(cursor.getColumnIndex(CONVERSATION_NUMBER));
		int hasError = cursor.getInt(cursor.getColumnIndex(CONVERSATION_HASERROR));
		String lastContent = cursor.getString(cursor.getColumnIndex(CONVERSATION_LASTCONTENT));
		int hasDraft = cursor.getInt(cursor.getColumnIndex(CONVERSATION_HASDRAFT));
		String draftContent = cursor.getString(cursor.getColumnIndex(CONVERSATION_DRAFTCONTENT));
		int hasAtt = cursor.getInt(cursor.getColumnIndex(CONVERSATION_HASATT));
		
		map.put(CONVERSATION_ID,		   convId);
		map.put(CONVERSATION_MISS_CALL,	   miss);
		map.put(CONVERSATION_UNREAD_MESSAGE,unread);
		map.put(CONVERSATION_DATE, 		   date);
		map.put(CONVERSATION_NUMBER, 	   number);
		map.put(CONVERSATION_HASERROR,     hasError);
		map.put(CONVERSATION_LASTCONTENT,  lastContent);
		map.put(CONVERSATION_HASDRAFT,	   hasDraft);
		map.put(CONVERSATION_DRAFTCONTENT, draftContent);
		map.put(CONVERSATION_HASATT,       hasAtt);
	}
	
	@Override
	public synchronized void mapToContentValues(ContentValues cv, Map<String, Object> map) {
		try {
			// conv_id is not copied, so an insert takes the AUTOINCREMENT value. Counters and
			// flags must be boxed Integers and date a boxed Long, so an Integer date throws
			// ClassCastException.
			cv.put(CONVERSATION_MISS_CALL, (Integer)map.get(CONVERSATION_MISS_CALL));	
			cv.put(CONVERSATION_UNREAD_MESSAGE, (Integer)map.get(CONVERSATION_UNREAD_MESSAGE));
			cv.put(CONVERSATION_DATE, (Long)map.get(CONVERSATION_DATE));		
			// A null text value throws NullPointerException here. Columns copied before it stay in
			// cv, because the catch does not clear it.
			cv.put(CONVERSATION_NUMBER, map.get(CONVERSATION_NUMBER).toString());
			cv.put(CONVERSATION_HASERROR, (Integer)map.get(CONVERSATION_HASERROR));
			cv.put(CONVERSATION_LASTCONTENT, map.get(CONVERSATION_LASTCONTENT).toString());
			cv.put(CONVERSATION_HASDRAFT, (Integer)map.get(CONVERSATION_HASDRAFT));
			cv.put(CONVERSATION_DRAFTCONTENT, map.get(CONVERSATION_DRAFTCONTENT).toString());
			cv.put(CONVERSATION_HASATT, (Integer)map.get(CONVERSATION_HASATT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据电话号码  查询聊天列表
	 * 未找到时返回 null
	 */
	public Map<String,Object> findByNumber(String number) 
	{
		LogHelper.i("DBBase", "-- findByNumber() --");
		Map<String,Object> m = null;
		if(number != null) {
			// Several rows can share a number, and only the first row of the returned list is
			// used.
			List<Map<String,Object>> list = this.find(null, CONVERSATION_NUMBER + " = ?" , 
															new String[] {number}); 
			if(list.size() > 0){
				m = list.get(0);
			}
		}
		return m;
	}
	
	/**
	 * 模糊查询 
	 * 根据 聊天的 电话号码  查询聊天记录
	 * 未找到时返回 null
	 */
	public Map<String,Object> findFuzzyByNumber(String number) 
	{
		LogHelper.i("DBBase", "-- findFuzzyByNumber() --");
		
		Map<String,Object> m = null;
		// A null from matchNumber returns null without querying.
		String num = Utils.matchNumber(number);		// 取用于匹配的号码
		if(num != null) {
			// With % only at the front this is a suffix match, so num "5551234" finds a
			// conversation stored as "+15551234".
			List<Map<String,Object>> list = this.find(null, CONVERSATION_NUMBER + " like ?" , 
														new String[] {"%" + num}); 
			if(list.size() > 0){
				m = list.get(0);
			}
		}
		return m;
	}
	
	/**
	 * 查找未读的消息或者未接来电
	 */
	public List<Map<String,Object>> findByMissAndUnread() 
	{
		LogHelper.i("DBBase", "-- findByMissAndUnread() --");
		
		// The two tests are joined with OR. A row with miss_call 0 and unread_message 2 is
		// returned, and a row with both at 0 is not. The "0" arguments are compared numerically
		// against the INTEGER columns.
		String selection = CONVERSATION_MISS_CALL + " > ? or " + CONVERSATION_UNREAD_MESSAGE + " > ?";
		return find(null, selection,  new String[] {"0", "0"}); 
	}
}
