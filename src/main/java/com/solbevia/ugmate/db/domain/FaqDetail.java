/*
 * Stores FAQ entries in simo_faq_detail, one row per question with its category, language, answer
 * and keywords, and converts them to and from FAQItem objects. All queries go through DBBase.find
 * and all inserts through DBBase.add. As a result, each inserted item separately triggers the base
 * class cache rebuild and change notification. Language ids are written as text via toString and
 * read back as strings, which is why the keyword search parses them before comparing.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * simo_faq_detail表操作类
 */
public class FaqDetail extends DBBase{
	public static final String TAG = "FaqDetail";
	
	public static final String FAQ_DETAIL_TABLE = "simo_faq_detail";
	
	/**
	 * The id column of this table is "id", not "_id".
	 */
	public static final String FAQ_DETAIL_ID = "id";
	public static final String FAQ_DETAIL_CATID = "catid";
	public static final String FAQ_DETAIL_CAT = "cat";
	public static final String FAQ_DETAIL_LANG = "lang";
	public static final String FAQ_DETAIL_QUESTION = "question";
	public static final String FAQ_DETAIL_ANSWER = "answer";
	public static final String FAQ_DETAIL_KEYWORDS = "keywords";
	
	public static final String FAQ_DETAIL_TABLE_CREATE = 
		"CREATE TABLE IF NOT EXISTS " + FAQ_DETAIL_TABLE + 
		"(" +
			FAQ_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			FAQ_DETAIL_CATID + " INTEGER," +
			FAQ_DETAIL_CAT + " TEXT, " +
			FAQ_DETAIL_LANG + " INTEGER, " +
			FAQ_DETAIL_QUESTION + " TEXT, " +
			FAQ_DETAIL_ANSWER +" TEXT, "+
			FAQ_DETAIL_KEYWORDS +" TEXT"+
		")";
	
	public static final String FAQ_DETAIL_TABLE_INSERT = "INSERT INTO "+ FAQ_DETAIL_TABLE 
		+ "('cat', lang, 'question', 'answer', 'keywords') VALUES (?, ?, ?, ?, ?);";

	public FaqDetail(SQLiteDatabase db){
		super(db, FAQ_DETAIL_TABLE, FAQ_DETAIL_ID);
	} 
	
	@Override
	public synchronized void mapToContentValues(ContentValues values,
			Map<String, Object> map) {
		try{
			// catid is never written. A missing key throws at that field and leaves the earlier
			// fields in values, so a map without cat produces no insert.
			values.put(FAQ_DETAIL_CAT, map.get(FAQ_DETAIL_CAT).toString());
			values.put(FAQ_DETAIL_LANG, map.get(FAQ_DETAIL_LANG).toString());
			values.put(FAQ_DETAIL_QUESTION, map.get(FAQ_DETAIL_QUESTION).toString());
			values.put(FAQ_DETAIL_ANSWER, map.get(FAQ_DETAIL_ANSWER).toString());
			values.put(FAQ_DETAIL_KEYWORDS, map.get(FAQ_DETAIL_KEYWORDS).toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void cursorToMap(Map<String, Object> map, Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex(FAQ_DETAIL_ID));
		// lang is read as a string even though the column is INTEGER, and callers parse it.
		String lang = cursor.getString(cursor.getColumnIndex(FAQ_DETAIL_LANG));
		String cat = cursor.getString(cursor.getColumnIndex(FAQ_DETAIL_CAT));
		String question = cursor.getString(cursor.getColumnIndex(FAQ_DETAIL_QUESTION));
		String answer = cursor.getString(cursor.getColumnIndex(FAQ_DETAIL_ANSWER));
		String keywords = cursor.getString(cursor.getColumnIndex(FAQ_DETAIL_KEYWORDS)); 
		
		map.put(FAQ_DETAIL_LANG, lang);
		map.put(FAQ_DETAIL_ID, id);
		map.put(FAQ_DETAIL_CAT, cat);
		map.put(FAQ_DETAIL_QUESTION, question);
		map.put(FAQ_DETAIL_ANSWER, answer);
		map.put(FAQ_DETAIL_KEYWORDS, keywords);
	}
	/**
	 * 根据语种信息获取FAQ问题类别信息
	 * @param lang
	 * @return
	 */
	public List<String> getFaqCategoryNamesByLangID(int lang){
		List<String> categorynames = null;
		
		List<Map<String, Object>> maps = find(null, FAQ_DETAIL_LANG + " = ?", new String[]{Integer.toString(lang)});
		categorynames = new ArrayList<String>();
		if(maps != null){
			Iterator<Map<String, Object>> itor = maps.iterator();
			LogHelper.d(TAG, "还有下一条吗？"+itor.hasNext());
			while(itor.hasNext()){
				String cat = (String) itor.next().get(FAQ_DETAIL_CAT);
				// contains scans the whole list, so each row costs a linear check against the
				// names found so far.
				if(!categorynames.contains(cat)){
					categorynames.add(cat);
				}
			}
		}else{
			LogHelper.e(TAG, "getFaqCategoryNamesByLangID mapList==null");
		}
		return categorynames;
	}
	/**
	 * map转FAQItem
	 */
	private FAQItem mapToFaqItem(Map<String, Object> map){
		// The casts expect String values, as cursorToMap produces. Neither lang nor id is carried
		// into the FAQItem.
		String cat = (String) map.get(FAQ_DETAIL_CAT);
		String question = (String) map.get(FAQ_DETAIL_QUESTION);
		String answer = (String) map.get(FAQ_DETAIL_ANSWER);
		String keywords = (String) map.get(FAQ_DETAIL_KEYWORDS);
		
		return new FAQItem(question, answer, cat, keywords);
	}
	/**
	 * 获取指定类别和语种的FAQItem信息
	 * @param categoryname
	 * @param langid
	 * @return
	 */
	public List<FAQItem> getFaqItemsByCategoryName(String categoryname, int langid){
		List<FAQItem> retlist = null;
		
		// Requires an exact match on both category and language.
		List<Map<String, Object>> maps = find(null, 
				FAQ_DETAIL_CAT + " = ? and "+ FAQ_DETAIL_LANG + " = ?", 
				new String[]{categoryname, Integer.toString(langid)});
		
		retlist = new ArrayList<FAQItem>();
		if(maps != null){
			Iterator<Map<String, Object>> itor = maps.iterator();
			while(itor.hasNext()){
				Map<String, Object> map = itor.next();
				FAQItem fi = mapToFaqItem(map);
				retlist.add(fi);
			}
		}else{
			LogHelper.e(TAG, "getFaqCategoryNamesByLangID mapList==null");
		} 
		return retlist;
	}

	/**
	 * 根据关键字查找FAQItem信息
	 * @param keyword
	 * @return
	 */
	public List<FAQItem> findFaqItemsByKeyword(String keyword, int langId) {
		List<FAQItem> retlist = null;
		// A row matches when any of the four text columns contains the keyword. Language is not
		// part of the SQL, so matching rows of every language are read and then filtered below.
		List<Map<String, Object>> maps = find(null, 
				FAQ_DETAIL_KEYWORDS + " like ? or " 
				+ FAQ_DETAIL_QUESTION + " like ? or " 
				+ FAQ_DETAIL_ANSWER + " like ? or "
				+ FAQ_DETAIL_CAT + " like ?", 
				new String[]{"%"+ keyword +"%", "%"+ keyword +"%", "%"+ keyword +"%", "%"+ keyword +"%"});
		
		retlist = new ArrayList<FAQItem>();
		if(maps != null){
			Iterator<Map<String, Object>> itor = maps.iterator();
			while(itor.hasNext()){
				Map<String, Object> map = itor.next();
				// parseInt throws if a row's lang is null or not numeric.
				int lang = Integer.parseInt((String)map.get(FAQ_DETAIL_LANG));
				if(lang != langId)
					continue;
				FAQItem fi = mapToFaqItem(map);
				retlist.add(fi);
			}
		}else{
			LogHelper.e(TAG, "findFaqItemsByKeyword mapList==null");
		} 
		return retlist;
	}

	public void removeFaqItemsByLandID(int langId) {
		// Removes every entry stored for the given language.
		delete(FAQ_DETAIL_LANG + " = ?", new String[]{Integer.toString(langId)});
	}

	/**
	 * 把FAQItem转化成map
	 * @param faqItem
	 * @return
	 */
	private Map<String, Object> faqItemToMap(FAQItem faqItem){
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The map built here has no lang entry. insertFaqItems adds it before calling add.
		map.put(FAQ_DETAIL_CAT, faqItem.getCat());
		map.put(FAQ_DETAIL_QUESTION, faqItem.getQuestion());
		map.put(FAQ_DETAIL_ANSWER, faqItem.getAnswer());
		map.put(FAQ_DETAIL_KEYWORDS, faqItem.getKeywords());
		
		return map;
	}
	/**
	 * 插入FAQItems记录
	 * @param faqItems
	 * @param langId
	 */
	public void insertFaqItems(List<FAQItem> faqItems, int langId) {
		Iterator<FAQItem> itor = faqItems.iterator();
		while(itor.hasNext()){
			FAQItem fi = itor.next();
			Map<String, Object> map = faqItemToMap(fi);
			// Every item in the list gets the same langId. Each add is a separate insert with its
			// own notification.
			map.put(FAQ_DETAIL_LANG, langId);
			add(map);
		}
	}
	
}
