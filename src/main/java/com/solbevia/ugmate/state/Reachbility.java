/*
 * Asks ConnectivityManager for the active network on every call. It returns true only when a
 * network exists and is connected, and a missing service or no active network gives false.
 */
package com.solbevia.ugmate.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class Reachbility {

	private Context mContext;

	public Reachbility(Context context) {
		mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
