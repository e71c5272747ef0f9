/*
 * Turns a connectivity broadcast into a single call on the shared API. onReceive hands off to the
 * static onWifiConnectChange, which can also be called directly with any Context. That method
 * reads the Wi-Fi and mobile network states from ConnectivityManager and the current SSID from
 * WifiManager, classifies the link, and passes the SSID, a Wi-Fi-connected flag and a type code to
 * SimoGmateAPI.noticeConnectChange.
 */
package com.solbevia.ugmate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;

public class WIFIConnectChangeReceiver extends BroadcastReceiver {
    final public static String TAG = "WIFIConnectChangeReceiver";
    
    public static void onWifiConnectChange(Context context){
		
		LogHelper.d(TAG, "WIFIConnectChangeReceiver onWifiConnectChange ");
		String ssId;
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wlanInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo gateWayInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
    	// The default stays DISCONNECTED when there is no mobile network info, so a null
    	// gateWayInfo counts as having no mobile link.
    	NetworkInfo.State gateWayStat = NetworkInfo.State.DISCONNECTED;
    	if (gateWayInfo != null) {
			gateWayStat = gateWayInfo.getState();
		}
    	
    	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        ssId = wifiInfo.getSSID();
        boolean isWlanConnected = false;
        // 0: none, 1: mobile network, 2: WLAN
        int connected_type = 0;
        // Wi-Fi takes priority: if both links are up, the type is 2 and the mobile state is
        // ignored. A mobile state that is still CONNECTING already counts as type 1.
        if ((wlanInfo != null) && wlanInfo.isConnected()) {
        	isWlanConnected = true;
        	connected_type = 2;
		}else if((gateWayStat == NetworkInfo.State.CONNECTED) || (gateWayStat == NetworkInfo.State.CONNECTING)){
			connected_type = 1;
		}
        
        
    	LogHelper.d(TAG, ",ssId == " + ssId);
    	LogHelper.e(TAG, "onWifiConnectChange " + ssId + "    connected:" + isWlanConnected);
    	SimoGmateAPI.getInstance().noticeConnectChange(ssId, isWlanConnected,connected_type);
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.d(TAG, "WIFIConnectChangeReceiver intent action = " +intent.getAction());
		onWifiConnectChange(context);
	}

}
