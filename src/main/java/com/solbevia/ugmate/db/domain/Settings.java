/*
 * Stores key/value settings in simo_settings, mapped through DBBase's generic add, update and
 * find. A failed conversion clears all values, so a map missing either the key or the value is
 * never partly written. Keys are not unique in the schema, so findByKey returns a list of every
 * row with that key.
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
 * 对应simo_settings表操作类
 */
public class Settings extends DBBase{
public static final String SETTINGS_TABLE_NAME = "simo_settings";
	
	public static final String SETTING_ID = "id";
	public static final String SETTING_KEY = "key";
	public static final String SETTING_VALUE = "value";
	
	public static final String SETTINGS_TABLE_CREATE = 
		"CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE_NAME + 
		"(" +
			SETTING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			SETTING_KEY + " TEXT, " +
			SETTING_VALUE + " TEXT" +
		")";
	
	public Settings(SQLiteDatabase db) {
		super(db, SETTINGS_TABLE_NAME, SETTING_ID);
	}

	@Override
	public synchronized void mapToContentValues(ContentValues values,
			Map<String, Object> map) {
		try{
			// A missing key or value stores nothing, so add returns -1.
			values.put(SETTING_KEY, map.get(SETTING_KEY).toString());
			values.put(SETTING_VALUE, map.get(SETTING_VALUE).toString());
		}catch(Exception e){
			// Clearing the values makes add return -1 and update return 0.
			values.clear();
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex(SETTING_ID));
		String key = cursor.getString(cursor.getColumnIndex(SETTING_KEY));
		String value = cursor.getString(cursor.getColumnIndex(SETTING_VALUE));
		
		map.put(SETTING_ID, id);
		map.put(SETTING_KEY, key);
		map.put(SETTING_VALUE, value);
	}
	
	public List<Map<String, Object>> findByKey(String key){
		LogHelper.i(TAG, "-- findByKey() --"); 
		 // A null key returns an empty list without querying. Otherwise every row whose key
		 // matches exactly is returned.
		 return key != null ? find(null, SETTING_KEY+" = ?", new String[]{key}) : new ArrayList<Map<String, Object>>();
	}
}
