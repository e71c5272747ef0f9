/*
 * Maps rows of the simo_country table to and from string-keyed maps, so the shared DBBase insert,
 * update, query and cache logic can handle countries. It also looks up a country by mobile country
 * code. The mcc column can hold several codes separated by commas, so findByMCC first narrows
 * candidates with a SQL LIKE and then confirms an exact code in Java.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;

import java.util.List;
import java.util.Map;

/**
 * 对应 simo_country 表操作类
 */
public class Country extends DBBase{
public static final String COUNTRY_TABLE_NAME = "simo_country";
	
	public static final String COUNTRY_ID = "_id";
	public static final String COUNTRY_NAME = "name";
	public static final String COUNTRY_CODE = "code";
	public static final String COUNTRY_MCC = "mcc";
	
	public static final String COUNTRY_TABLE_CREATE = 
		"CREATE TABLE IF NOT EXISTS " + COUNTRY_TABLE_NAME + 
		"(" +
			COUNTRY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COUNTRY_NAME + " TEXT, " +
			COUNTRY_CODE + " TEXT, " +
			COUNTRY_MCC + " TEXT" +
		")";
	
	public static final String COUNTRY_TABLE_INSERT = "INSERT INTO "+ COUNTRY_TABLE_NAME 
															+ "('name', 'code', 'mcc') VALUES (?, ?, ?);";
	
	public Country(SQLiteDatabase db) {
		super(db, COUNTRY_TABLE_NAME, COUNTRY_ID);
	}

	@Override
	public synchronized void mapToContentValues(ContentValues values,
			Map<String, Object> map) {
		try{
			// Fields are written in order. A missing key throws at that field and leaves the
			// earlier fields in values, so a map without a name yields empty values and add
			// returns -1.
			values.put(COUNTRY_NAME, map.get(COUNTRY_NAME).toString());
			values.put(COUNTRY_CODE, map.get(COUNTRY_CODE).toString());
			values.put(COUNTRY_MCC, map.get(COUNTRY_MCC).toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex(COUNTRY_ID));
		String name = cursor.getString(cursor.getColumnIndex(COUNTRY_NAME));
		String code = cursor.getString(cursor.getColumnIndex(COUNTRY_CODE));
		String mcc = cursor.getString(cursor.getColumnIndex(COUNTRY_MCC));
		
		map.put(COUNTRY_ID, id);
		map.put(COUNTRY_NAME, name);
		map.put(COUNTRY_CODE, code);
		map.put(COUNTRY_MCC, mcc);
	}
	
	/**
	 * Returns the first row whose code list contains the exact code. Returns null for -1 or when
	 * no row lists the code.
	 */
	public Map<String, Object> findByMCC(int mcc){
		LogHelper.i(TAG, "-- findByMCC() --"); 
		Map<String, Object> map = null;
		if(mcc == -1) return map;
		// LIKE only pre-filters. Code 46 matches a row holding "460,461", but the split below
		// yields "460" and "461", neither equal to "46", so that row is skipped.
		List<Map<String, Object>> countries = find(null, COUNTRY_MCC + " like ?", new String[]{"%"+ mcc +"%"});
		for(Map<String, Object> country : countries){
			String mccs = (String) country.get(COUNTRY_MCC);
			String[] mcclist = mccs.split(",");
			boolean hasmcc = false;
			for(int i=0; i<mcclist.length; i++){
				if((""+mcc).equals(mcclist[i])){
					hasmcc = true;
					break;
				}
			}
			if(hasmcc){
				return country;
			}
		}
		
		return map;
	}
}
