package com.solbevia.ugmate.service;

import com.solbevia.ugmate.common.LogHelper;

/**
 * Writes an uncaught exception to the app's log, then hands it on to the handler that was there
 * before.
 */
public class SimoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "SimoUncaughtExceptionHandler";
	private final SimoMateService mService;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public SimoUncaughtExceptionHandler(SimoMateService service) {
		mService = service;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogHelper.r(TAG, "uncaught exception in " + thread.getName() + " (service " + mService + ")");
		LogHelper.e(TAG, "uncaught exception", ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
