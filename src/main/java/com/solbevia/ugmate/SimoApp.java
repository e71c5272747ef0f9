/*
 * Application subclass that stores its application context in a static field during onCreate, so
 * getAppContext returns null until onCreate has run. It also holds a service reference that other
 * code sets and reads through setService and getService.
 */
package com.solbevia.ugmate;

import android.app.Application;
import android.content.Context;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.service.SimoMateService;

public class SimoApp extends Application {

	private static final String TAG = "SimoApp";
	private SimoMateService mService = null;
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		LogHelper.d(TAG, "- onCreate -");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LogHelper.d(TAG, "- onTerminate -");
	}

	public void setService(SimoMateService service) {
		mService = service;
	}

	public SimoMateService getService() {
		return mService;
	}

	public static Context getAppContext() {
		if (mContext == null) {
			return null;
		}
		return mContext;
	}

}
