/*
 * Base class for per-table data access on a SQLiteDatabase. Subclasses supply the table name, the
 * id column and the two conversions between rows and maps, and inherit insert, update, delete and
 * query helpers built on them. Every write that changes at least one row drops the in-memory row
 * cache, rebuilds it on a background DataCacheTask if a cache existed, and tells the listener
 * which kind of change happened. The cache stays empty until startDataCacheTask is first called,
 * and getmDataCache returns null until a task publishes rows.
 */
package com.solbevia.ugmate.db.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.db.OnDataChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库业务逻辑处理抽象类
 */
public abstract class DBBase {
	/**
	 * Subclasses that do not declare their own TAG log under this one.
	 */
	public static final String TAG = "DBBase";
	
	protected SQLiteDatabase mDB;
	private OnDataChangeListener mListener;
	private String mTable;
	private String mTableId;
	/**
	 * Full-table snapshot built by DataCacheTask. It is null until a task completes, and again
	 * after a write clears it.
	 */
	private List<Map<String, Object>> mDataCache;
	private DataCacheTask mDataCacheTask;
	
	public DBBase(SQLiteDatabase db, String table, String tableId){
		this.mDB = db;
		this.mTable = table;
		this.mTableId = tableId;
	}
	/**
	 * 设置数据库监听
	 * @param listener
	 */
	public void setmListener(OnDataChangeListener listener){
		this.mListener = listener; 
	}
	/**
	 * 向数据库插入指定内容
	 * @param map
	 * @return
	 * 		 1. map==null, return -1;
	 * 		 2. values == null||values.size() <= 0, return -1;
	 * 		 3. return 返回插入数据记录的id
	 */
	public int add(Map<String, Object> map) {
		LogHelper.i(TAG, "-- add() --"); 
		int id = -1;
		if(map != null){
			ContentValues values = new ContentValues();
			// The subclass fills values. If it leaves them empty, the insert is skipped and -1 is
			// returned.
			mapToContentValues(values, map);
			if(values == null || values.size() <= 0){
				return -1;
			}
			LogHelper.i(TAG, mTable + ":"+values.toString());
			// SQLiteDatabase.insert returns a long row id, or -1 on failure. It is narrowed to int
			// here.
			id = (int) mDB.insert(mTable, null, values);
			LogHelper.i(TAG, mTable + " row:" + id);
			if(id != -1){
				// Only a cache that already existed is rebuilt, so writes alone never start
				// caching.
				if(mDataCache != null){
					mDataCache.clear();
					mDataCache = null;
					startDataCacheTask();
				}
				if(mListener != null){
					mListener.notifyDataChange(mTable, OnDataChangeListener.NOTIFY_DATA_INERT);
				}
			}
		}else{
			LogHelper.e(TAG, "map is null!");
		}
		return id;
	}
	/**
	 * 更新数据库中与指定条件匹配的数据item
	 * @param map
	 * @param whereClause
	 * @param whereArgs
	 * @return 
	 * 		1. map==null, return 0;
	 * 		2. values == null || values.size() <= 0, return 0;
	 * 		3. return 返回受更新影响记录的数目
	 */
	public int update(Map<String, Object> map, String whereClause, String[] whereArgs) {
		LogHelper.i(TAG, "-- update() --"); 
		int row = 0;
		if(map != null){
			ContentValues values = new ContentValues();
			mapToContentValues(values, map);
			if(values == null || values.size() <= 0){
				return 0;
			}
			LogHelper.d(TAG, mTable + ":" + values.toString());
			// A null whereClause updates every row of the table.
			row = mDB.update(mTable, values, whereClause, whereArgs);
			if(row > 0){
				if(mDataCache != null){
					mDataCache.clear();
					mDataCache = null;
					startDataCacheTask();
				}
				if(mListener != null){
					mListener.notifyDataChange(mTable, OnDataChangeListener.NOTIFY_DATA_UPDATE);
				}
			}
		}else{
			LogHelper.e(TAG, "map is null!");
		}
		return row;
	}
	
	/**
	 * 更新数据库中与指定条件匹配的数据item
	 * @param map
	 * @param whereClause
	 * @return 
	 * 		1. map==null, return 0;
	 * 		2. values == null || values.size() <= 0, return 0;
	 * 		3. return 返回受更新影响记录的数目
	 */
	public int update(Map<String, Object> map, String whereClause) {
		return update(map, whereClause, null);
	}
	/**
	 * 通过指定表中的map(map中包含_id值)更新相应的数据item
	 * @return 返回受更新影响记录的数目
	 */
	public int updateById(Map<String, Object> map){
		LogHelper.i(TAG, "-- updateById() --"); 
		int row = -1;
		try{
			// The id is read from the map under the table's id column. If it is absent, toString
			// throws, the exception is caught and -1 is returned instead of a row count.
			row = update(map, mTableId + " = ?", new String[]{map.get(mTableId).toString()});
		}catch(Exception e){
			LogHelper.d(TAG, mTable +":"+ map.toString());
			e.printStackTrace();
		}
		return row;
	}
	
	/**
	 * 删除数据库中满足条件的数据
	 * @param whereClause
	 * @param whereArgs
	 * @return 返回被删除的记录数，不管多少
	 */
	public int delete(String whereClause, String[] whereArgs) {
		LogHelper.i(TAG, "-- delete() --"); 
		// A null whereClause deletes every row, which delete() and delete(null) rely on.
		int rows = mDB.delete(mTable, whereClause, whereArgs);
		if(rows > 0){
			if(mDataCache != null){
				mDataCache.clear();
				mDataCache = null;
				startDataCacheTask();
			}
			if(mListener != null){
				mListener.notifyDataChange(mTable, OnDataChangeListener.NOTIFY_DATA_DELETE);
			}
		}
		return rows;
	}
	
	public int delete(String whereClause) {
		return delete(whereClause, null);
	}
	
	public int delete() {
		return delete(null);
	}
	
	public int deleteByCid(int cid){
		// The value is concatenated into the clause, not bound as an argument.
		return delete("cid="+cid);
	}
	
	public int deleteById(int id){
		LogHelper.i(TAG, "-- deleteById() --"); 
		return delete(mTableId+" = ?", new String[]{Integer.toString(id)});
	}
	
	public List<Map<String, Object>> find(String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
		// Each row is converted by the subclass cursorToMap in cursor order. The list is empty,
		// not null, when nothing matches.
		Cursor cursor = mDB.query(mTable, columns, selection, 
				selectionArgs, groupBy, having, orderBy, limit);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if(cursor != null){
			LogHelper.d(TAG, "游标中的数据个数："+cursor.getCount());
			if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
				do {// 从第一行开始读取数据
					Map<String, Object> map = new HashMap<String, Object>();
					
					cursorToMap(map , cursor);
					items.add(map);
				} while (cursor.moveToNext());// 当光标能往下移时
			}
			cursor.close();
		}
		return items;
	}
	
	public List<Map<String, Object>> find(String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having, String orderBy){
		return find(columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}
	
	public List<Map<String, Object>> find(String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having){
		return find(columns, selection, selectionArgs, groupBy, having, null);
	}
	
	public List<Map<String, Object>> find(String[] columns, String selection, 
			String[] selectionArgs, String groupBy){
		return find(columns, selection, selectionArgs, groupBy, null);
	}
	
	public List<Map<String, Object>> find(String[] columns, String selection, 
			String[] selectionArgs){
		return find(columns, selection, selectionArgs, null);
	}
	/**
	 * 查询表中所有记录的指定列
	 * @param columns
	 * @return
	 */
	public List<Map<String, Object>> find(String[] columns){
		return find(columns, null, null);

	}
	
	public List<Map<String, Object>> find(){
		return find(null);
	}
	/**
	 * 根据指定id查找数据库
	 * @param _id
	 * @return
	 */
	public Map<String, Object> findById(int _id){
		LogHelper.i(TAG, "-- findById() --"); 
		List<Map<String, Object>> items = find(null, mTableId+" = ?", new String[]{Integer.toString(_id)});
		return items.size() > 0 ? items.get(0) : null; 
	}
	
	/**
	 * 按id以指定顺序排序，返回最后一条数据
	 * @param orderBy
	 * @return
	 */
	public Map<String, Object> findLastOrderById(String orderBy){
		LogHelper.i(TAG, "-- findLastOrderById() --"); 
		Map<String, Object> map = null;
		// orderBy is appended to the id column. For example, "ASC" gives "_id ASC" for Country, so
		// the last element is the highest id, while "DESC" returns the lowest. The whole table is
		// read to pick one row.
		String ordBy = mTableId+" "+orderBy;
		List<Map<String, Object>> items = find(null, null, null, null, null, ordBy);
		if(items.size() > 0){
			map = items.get(items.size()-1);  
		}
		return map;
	}
	
	/**
	 * 返回所有数据,有序
	 * @param orderBy
	 * @return
	 */
	public List<Map<String, Object>> findAllOrder(String orderBy){
		LogHelper.i(TAG, "-- findAllOrder() --"); 
		String ordBy = mTableId+" "+orderBy;
		return find(null, null, null, null, null, ordBy);
	}
	 
	/**
	 * 将数据填充到map中
	 * @param cursor
	 * @return
	 */
	public abstract void cursorToMap(Map<String, Object> map, Cursor cursor);
	/**
	 * 将数据填充到ContentValues中
	 * @param map
	 * @return
	 */
	public abstract void mapToContentValues(ContentValues values, Map<String, Object> map);
	
	/**
	 * 开启缓存任务
	 */
	public void startDataCacheTask(){
		// Listeners get the same end code here, before the rebuild starts, as when it finishes. At
		// this point the cache may still be null.
		if(mListener != null){
			mListener.notifyDataChange(mTable, OnDataChangeListener.NOTIFY_DATA_FIND_END_ASY);
		}
		
		// A task still querying is cancelled and dropped; one that has not begun its query is kept.
		if(mDataCacheTask != null && mDataCacheTask.isQuerying()){
			mDataCacheTask.cancel();
			mDataCacheTask = null;
		}
		// A Thread can be started only once, so a terminated task is replaced by a new one. A kept
		// task that has not begun querying is not started again.
		if(mDataCacheTask == null || mDataCacheTask.getState() == Thread.State.TERMINATED){
			mDataCacheTask = new DataCacheTask();
			mDataCacheTask.start();
		}
	} 
	
	public List<Map<String, Object>> getmDataCache() {
		// An empty cache is reported as null, the same as no cache.
		return mDataCache != null && mDataCache.size() > 0 ? mDataCache : null;
	}
	
	public void setmDataCache(List<Map<String, Object>> mDataCache) {
		this.mDataCache = mDataCache;
	}

	/**
	 * 采用独立线程对指定表数据进行缓存
	 */
	public class DataCacheTask extends Thread{
		/**
		 * True only while run executes. startDataCacheTask uses it to tell a running query from
		 * one not yet begun.
		 */
		private boolean isQuerying = false;
		private boolean isCancel = false;
		
		public boolean isQuerying(){
			return this.isQuerying;
		}
		
		@Override
		public void run() {
			this.isQuerying = true;
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			// Reads every column of every row, independently of the find helpers.
			Cursor cursor = mDB.query(mTable, null, null, null, null, null, null, null);
			if(cursor != null){
				if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
					do {// 从第一行开始读取数据
						Map<String, Object> map = new HashMap<String, Object>();
						cursorToMap(map , cursor);
						items.add(map);
						// Yields to other threads after each row. A cancel takes effect before the
						// next row is read.
						yield();
					} while (!isCancel && cursor.moveToNext());// 当光标能往下移动时
				}
				cursor.close();
			}
			// A cancelled task discards its partial rows, so the cache is replaced only by a
			// complete table read.
			if(!isCancel){
				setmDataCache(items);
				if(mListener != null){
					mListener.notifyDataChange(mTable, OnDataChangeListener.NOTIFY_DATA_FIND_END_ASY);
				}
			}
			this.isQuerying = false;
		}
		
		public void cancel(){
			this.isCancel = true;
		}
	}
	
}
