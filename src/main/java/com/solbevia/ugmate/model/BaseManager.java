/*
 * Holds references handed out by a SimoMateService, copied once at construction into public fields
 * that managers read without going back to the service.
 */
package com.solbevia.ugmate.model;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.db.Db;
import com.solbevia.ugmate.service.BroadCastCenter;
import com.solbevia.ugmate.service.SimoMateService;

public class BaseManager {
	private static final String TAG = "BaseManager";
	public GMate mGMate = null;
	public Db mDb = null;
	public BroadCastCenter mBc = null;
	public SimoMateService mService = null;

	/**
	 * The service must be non-null and ready before this runs, because each reference is read only
	 * once here.
	 */
	public BaseManager(SimoMateService service) {
		mService = service;
		mGMate = mService.getGmate();
		LogHelper.d(TAG, "获取到的gmate实例：" + mGMate);
		mDb = mService.getDb();
		mBc = mService.getBroadCastCenter();
	}
}
