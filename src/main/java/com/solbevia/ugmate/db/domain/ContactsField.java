/*
 * Converts rows of a table of typed detail entries, each tied to a contact id, to and from maps.
 * It adds lookups by owner id and by value, using exact, suffix and contains matching. Each row
 * points to its contact through the cid column. The schema declares no foreign key or cascade, so
 * the database does not remove these rows when a contact is removed.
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
 * 关联字段数据DB.
 */
public class ContactsField extends DBBase {
	
	public final static String CONTACTS_FIELD_TABLE_NAME 	= "simo_contacts_field";
	public final static String CONTACTS_FIELD_ID 	= "field_id";
	public final static String CONTACTS_FIELD_CID 	= "cid";
	public final static String CONTACTS_FIELD_TYPE 	= "type";
	public final static String CONTACTS_FIELD_LABLE 	= "lable";
	public final static String CONTACTS_FIELD_VALUE 	= "value";
	
	public final static String CONTACTS_FIELD_COUNTRY 	= "country";
	public final static String CONTACTS_FIELD_ADDRESS 	= "address";
	public final static String CONTACTS_FIELD_TIMEZONE 	= "timezone";
	public final static String CONTACTS_FIELD_ATTRIBUTE = "attribute";
	
	public final static String CONTACTS_FIELD_TABLE_CREATE
	    = "CREATE TABLE IF NOT EXISTS " + CONTACTS_FIELD_TABLE_NAME + "("
	    	+ CONTACTS_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    	+ CONTACTS_FIELD_CID + " INTEGER, "
	    	+ CONTACTS_FIELD_TYPE + " INTEGER, "
	    	+ CONTACTS_FIELD_LABLE + " TEXT, "
	    	+ CONTACTS_FIELD_VALUE + " TEXT, "
	    	+ CONTACTS_FIELD_COUNTRY + " TEXT, "
	    	+ CONTACTS_FIELD_ADDRESS + " TEXT, "
	    	+ CONTACTS_FIELD_TIMEZONE + " INTEGER, "
	    	+ CONTACTS_FIELD_ATTRIBUTE + " INTEGER"
			
	    + ")";  
	// level1: type
	public final static int CONTACTS_FIELD_TYPE_PHONE_NUMBER 	= 0;  //手机
	public final static int CONTACTS_FIELD_TYPE_WORK_NUMBER   	= 1;  //工作电话
	public final static int CONTACTS_FIELD_TYPE_HOME_NUMBER 	= 2;  //家庭电话
	public final static int CONTACTS_FIELD_TYPE_FIELD_URL 		= 3;
	public final static int CONTACTS_FIELD_TYPE_FIELD_MAIL 		= 4;
	public final static int CONTACTS_FIELD_TYPE_FIELD_REMARK 	= 5; //备注
	public final static int CONTACTS_FIELD_TYPE_FIELD_HEADER 	= 6; //头衔
	/**
	 * This is one past the highest type code, so 7 equals the number of codes 0 to 6.
	 */
	public final static int CONTACTS_FIELD_TYPE_FIELDTYPE_MAX 	= 7;

	
	/***构造函数**/
	public ContactsField(SQLiteDatabase sqLiteDatabase) 
	{
		super(sqLiteDatabase, CONTACTS_FIELD_TABLE_NAME, CONTACTS_FIELD_ID);
	}
	
	@Override
	public synchronized void mapToContentValues(ContentValues cv, Map<String, Object> map) {
		try {
			// cid, type, timezone and attribute are cast to Integer, so digit strings throw
			// ClassCastException, and a missing one stores NULL. field_id is left to
			// AUTOINCREMENT.
			cv.put(CONTACTS_FIELD_CID, (Integer)map.get(CONTACTS_FIELD_CID));	
			cv.put(CONTACTS_FIELD_TYPE, (Integer)map.get(CONTACTS_FIELD_TYPE));
			// Text columns use toString, so a missing label, value, country or address throws
			// NullPointerException. The catch then keeps whatever columns were already put.
			cv.put(CONTACTS_FIELD_LABLE, map.get(CONTACTS_FIELD_LABLE).toString());		
			cv.put(CONTACTS_FIELD_VALUE, map.get(CONTACTS_FIELD_VALUE).toString());
			cv.put(CONTACTS_FIELD_COUNTRY, map.get(CONTACTS_FIELD_COUNTRY).toString());
			cv.put(CONTACTS_FIELD_ADDRESS, map.get(CONTACTS_FIELD_ADDRESS).toString());
			cv.put(CONTACTS_FIELD_TIMEZONE,(Integer)map.get(CONTACTS_FIELD_TIMEZONE));
			cv.put(CONTACTS_FIELD_ATTRIBUTE,(Integer)map.get(CONTACTS_FIELD_ATTRIBUTE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		
		int fieldId = cursor.getInt(cursor.getColumnIndex(CONTACTS_FIELD_ID));
		int cid = cursor.getInt(cursor.getColumnIndex(CONTACTS_FIELD_CID));
		int type = cursor.getInt(cursor.getColumnIndex(CONTACTS_FIELD_TYPE));
		String strLable = cursor.getString(cursor.getColumnIndex(CONTACTS_FIELD_LABLE));
		String strValue = cursor.getString(cursor.getColumnIndex(CONTACTS_FIELD_VALUE));
		String strCountry = cursor.getString(cursor.getColumnIndex(CONTACTS_FIELD_COUNTRY));
		String strAddress = cursor.getString(cursor.getColumnIndex(CONTACTS_FIELD_ADDRESS));
		int itmeZone = cursor.getInt(cursor.getColumnIndex(CONTACTS_FIELD_TIMEZONE));
		int attribute = cursor.getInt(cursor.getColumnIndex(CONTACTS_FIELD_ATTRIBUTE));

		map.put(CONTACTS_FIELD_ID,			 fieldId);
		map.put(CONTACTS_FIELD_CID, 		 cid);
		map.put(CONTACTS_FIELD_TYPE, 		 type);
		map.put(CONTACTS_FIELD_LABLE,   	 strLable);
		map.put(CONTACTS_FIELD_VALUE,	     strValue);
		map.put(CONTACTS_FIELD_COUNTRY,      strCountry);
		map.put(CONTACTS_FIELD_ADDRESS,      strAddress);
		map.put(CONTACTS_FIELD_TIMEZONE,     itmeZone);
		map.put(CONTACTS_FIELD_ATTRIBUTE,    attribute);
	}

	/**
	 * 根据 所属联系人 cid 删除关联value数据
	 * 返回删除的记录数
	 */
	public int deleteAllByCid(int cid) {
		LogHelper.i("DBBase", "-- deleteAllByCid() --");
		return delete(CONTACTS_FIELD_CID + " = ?", 
				new String[] {Integer.toString(cid)}); 
	}
	
	/**
	 * 根据 所属联系人 cid 查询关联value数据
	 */
	public List<Map<String,Object>> findByCid(int cid) {
		LogHelper.i("DBBase", "-- findByCid() --");
		return this.find(null, CONTACTS_FIELD_CID + " = ?" , 
				new String[] {Integer.toString(cid)}); 
	}

	/**
	 * 根据 联系人号码 value 查询记录
	 * value 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findByValue(String value) 
	{
		LogHelper.i("DBBase", "-- findByValue() --");
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// This is an exact text match, so a value stored with different spacing or an added prefix
		// is not found.
		if(value != null)list = this.find(null, CONTACTS_FIELD_VALUE + " = ?" , 
												new String[] {value}); 
		return list;
	}
	
	
	/**
	 * 模糊查询 
	 * 根据 联系人号码 value 查询记录
	 * 无可匹配号码时返回空列表
	 */
	public List<Map<String,Object>> findFuzzyByValue(String value) 
	{
		LogHelper.i("DBBase", "-- findFuzzyByValue() --");
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// matchNumber picks the part of value to compare. A null result returns the empty list
		// without querying.
		String num = Utils.matchNumber(value);	// 取用于匹配的号码
		if(num != null) {
			// This is a suffix match. For num "5551234", stored "+15551234" matches, but "5551234
			// ext" does not.
			list = this.find(null, CONTACTS_FIELD_VALUE + " like ?" , 
							 new String[] {"%" + num}); 
		}	
		return list;
	}
	
	/**
	 * 根据 value 包含匹配查询记录
	 * value 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findFuzzyByValue2(String value) 
	{
		LogHelper.i("DBBase", "-- findFuzzyByValue2() --");
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// This is a contains match on the raw input, with no matchNumber step. "555" finds
		// "5551234", "15550" and "a555b". Any % or _ inside value acts as a wildcard.
		if(value != null)list = this.find(null, CONTACTS_FIELD_VALUE + " like ?" , 
				new String[] {"%"+value+"%"}); 
		return list;
	}
	
	/**
	 * 根据 所属联系人 cid 和 联系人号码 value 查询记录
	 * value 为 null 时返回空列表
	 */
	public List<Map<String,Object>> findByCidAndValue(int cid, String value) 
	{
		LogHelper.i("DBBase", "-- findByCidAndValue() --");
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// Both conditions must hold and the value test is exact, so the same number stored under
		// another contact is not returned.
		if(value != null)list = this.find(null, CONTACTS_FIELD_CID + " = ? and " +
												CONTACTS_FIELD_VALUE + " = ?", 
												new String[] {Integer.toString(cid), value}); 
		return list;
	}
}
