package com.solbevia.ugmate.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.solbevia.ugmate.SimoApp;

import java.util.UUID;

/**
 * What the phone tells the device about itself: the Wi-Fi access point it is on, its model and an
 * id for it.
 */
public class NativeInfo {

	private static final NativeInfo instance = new NativeInfo();

	public static NativeInfo getInstance() {
		return instance;
	}

	/**
	 * @return the BSSID of the connected access point, or "" when there is none.
	 */
	public String getCurrentConnectedMacAddr() {
		WifiManager wifiManager = (WifiManager) SimoApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return (info == null || info.getBSSID() == null) ? "" : info.getBSSID();
	}

	public String getPhoneDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * @return the phone's Android id, or a UUID derived from the model when it has none.
	 */
	public String getPhoneDeviceUuid() {
		String id = Settings.Secure.getString(SimoApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : UUID.nameUUIDFromBytes(Build.MODEL.getBytes()).toString();
	}
}
