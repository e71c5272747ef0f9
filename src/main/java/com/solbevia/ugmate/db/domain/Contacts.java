/*
 * Converts rows of the contact table to and from string-keyed maps, and adds lookups by contact
 * type and display name. A static helper joins display names into one string for showing.
 * cursorToMap reads the seven table columns by name. mapToContentValues writes every column except
 * the key, which AUTOINCREMENT supplies on insert.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户联系人数据DB.
 */
public class Contacts extends DBBase {
	
	public final static String CONTACTS_TABLE_NAME 	= "simo_contacts";
	public final static String CONTACTS_ID        	= "contact_id";
	public final static String CONTACTS_DISPLAYNAME = "displayname";
	public final static String CONTACTS_NICKNAME 	= "nickname";
	public final static String CONTACTS_BIRTHDAY	= "birthday";
	public final static String CONTACTS_NOTE		= "note";
	/**
	 * Neither this key nor CONTACTS_COMPANY is a column in the CREATE statement below, and neither
	 * mapping method reads or writes them.
	 */
	public final static String CONTACTS_FIELD 		= "contacts_field";     // 关联字段 list
	public final static String CONTACTS_PHOTOS		= "photos";	
	public final static String CONTACTS_TYPE 		= "ctype";
	public final static String CONTACTS_COMPANY     = "company";            //组织或单位

	public final static String CONTACTS_TABLE_CREATE
	    = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME + "("
	    	+ CONTACTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	+ CONTACTS_DISPLAYNAME + " TEXT, "
	    	+ CONTACTS_NICKNAME + " TEXT, "
	    	+ CONTACTS_BIRTHDAY + " TEXT, "
	    	+ CONTACTS_NOTE + " TEXT, "
	    	+ CONTACTS_PHOTOS + " TEXT, "
	    	+ CONTACTS_TYPE + " INTEGER"
	    + ")";   

	public final static int CONTACTS_TYPE_PHONE 	= 0; 	// 本地电话簿
	public final static int CONTACTS_TYPE_GMATE 	= 1; 	// Gmate联系人
	public final static int CONTACTS_TYPE_ALL 		= 2; 	// 全部联系人
	
	/***构造函数**/
	public Contacts(SQLiteDatabase sqLiteDatabase) 
	{
		super(sqLiteDatabase, CONTACTS_TABLE_NAME, CONTACTS_ID);
	}
	
	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		
		int id = cursor.getInt(cursor.getColumnIndex(CONTACTS_ID));
		String displayname = cursor.getString(cursor.getColumnIndex(CONTACTS_DISPLAYNAME));
		String nickname = cursor.getString(cursor.getColumnIndex(CONTACTS_NICKNAME));
		String birthday = cursor.getString(cursor.getColumnIndex(CONTACTS_BIRTHDAY));
		String note = cursor.getString(cursor.getColumnIndex(CONTACTS_NOTE));
		String photos = cursor.getString(cursor.getColumnIndex(CONTACTS_PHOTOS));
		int type = cursor.getInt(cursor.getColumnIndex(CONTACTS_TYPE));

		map.put(CONTACTS_ID,		  id);
		map.put(CONTACTS_DISPLAYNAME, displayname);
		map.put(CONTACTS_NICKNAME, 	  nickname);
		map.put(CONTACTS_BIRTHDAY,    birthday);
		map.put(CONTACTS_NOTE, 	  	  note);
		map.put(CONTACTS_PHOTOS,   	  photos);
		map.put(CONTACTS_TYPE, 	  	  type);
	}
	
	@Override
	public synchronized void mapToContentValues(ContentValues cv, Map<String, Object> map) {
		// Unlike Communication, a failure here does not clear cv, so the columns copied before the
		// failure stay. If nickname is missing, displayname is already in cv and the remaining
		// columns are absent.
		try {
			cv.put(CONTACTS_DISPLAYNAME, map.get(CONTACTS_DISPLAYNAME).toString());
			cv.put(CONTACTS_NICKNAME, map.get(CONTACTS_NICKNAME).toString());		
			cv.put(CONTACTS_BIRTHDAY, map.get(CONTACTS_BIRTHDAY).toString());
			cv.put(CONTACTS_NOTE, map.get(CONTACTS_NOTE).toString());
			cv.put(CONTACTS_PHOTOS, map.get(CONTACTS_PHOTOS).toString());
			// ctype must be a boxed Integer. A String value throws ClassCastException at this
			// point.
			cv.put(CONTACTS_TYPE, (Integer)map.get(CONTACTS_TYPE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据联系人类型 查询 联系人
	 */
	public List<Map<String,Object>> findByType(int type) 
	{
		LogHelper.i("DBBase", "-- findByType() --");
		return this.find(null, CONTACTS_TYPE + " = ?" , 
								new String[] {Integer.toString(type)}); 
	}
	
	/**
	 * 根据联系人类型 + 联系人displayname 查询 联系人
	 * displayname 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findByType(int type, String displayname) 
	{
		LogHelper.i("DBBase", "-- findByType() --");
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// This is an exact match on displayname within one type, and SQLite's = on TEXT is
		// case-sensitive by default.
		if(displayname != null)list = this.find(null, CONTACTS_TYPE + " = ? and " + 
												CONTACTS_DISPLAYNAME + " = ?" , 
												new String[] {Integer.toString(type), displayname}); 
		return list;
	}

	/**
	 * 模糊查询  根据 联系人类型  联系人displayname 模糊查询 联系人
	 * displayname 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findFuzzyByType(int type, String displayname) 
	{
		LogHelper.i("DBBase", "-- findByType() --");
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// With % on both ends this is a contains match. SQLite LIKE ignores ASCII case, so "an"
		// finds both "Dana" and "Anne".
		if(displayname != null)list = this.find(null, CONTACTS_TYPE + " = ? and " + 
												CONTACTS_DISPLAYNAME + " like ?" , 
												new String[] {Integer.toString(type), "%"+displayname+"%"}); 
		return list;
	}

	/**
	 * 将联系人列表的显示名以 ", " 连接, 显示名为空时用号码代替
	 */
	public static String getContactsName(List<Map<String,Object>> list, String number) 
	{	
		// An empty list leaves name as "", and the trim below is then skipped.
		String name = "";
			
		for(Map<String,Object> c : list) {
			
			String disName = (String)c.get(Contacts.CONTACTS_DISPLAYNAME);
			if("".equals(disName)) {
				name = name + number + ", " ;
			}else {
				name = name + disName + ", " ;
			}
			
		}
		// This drops the final ", ". For names "Ann" and "" with number "100", the loop builds
		// "Ann, 100, " and the method returns "Ann, 100".
		if(name.length() >= 2) name = name.substring(0, name.length() - 2);
		
		return name;
	}
	
}
