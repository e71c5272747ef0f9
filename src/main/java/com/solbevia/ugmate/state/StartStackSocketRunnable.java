/*
 * Runs one delayed reconnect attempt that ConnectionManager schedules after a socket failure. It
 * acts only if its id still equals the manager's current id, so a newer failure cancels it. It
 * then needs the 3G mate Wi-Fi flag set, the connection view shown, the socket down and an account
 * match status of 6 or 3. If any check fails it does nothing and schedules no further retry.
 */
package com.solbevia.ugmate.state;

import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

public class StartStackSocketRunnable implements Runnable{
	private ConnectionManager connectionManager;
	private int activeStartStackSocketRunnableId;
	private static final String TAG = "StartStackSocketRunnable";
	public StartStackSocketRunnable( ConnectionManager connectionManager,
 int activeStartStackSocketRunnableId)
{  
       this.connectionManager=connectionManager;
       this.activeStartStackSocketRunnableId=activeStartStackSocketRunnableId;
}  
	
	@Override
	public void run() {
		
		// Only the most recently scheduled runnable may reconnect
		if (activeStartStackSocketRunnableId!=connectionManager
				.getActiveStartStackSocketRunnableId()) {
			return;
		}
		LogHelper.d(TAG," doReconnectToGmate mISInConnectionView="+connectionManager.mISInConnectionView);
		LogHelper.d(TAG," doReconnectToGmate mStacktSocketConnected="+connectionManager.ismStacktSocketConnected());
		// The Wi-Fi flag is read through SimoGmateAPI, while the view and socket flags come from
		// the manager's own fields.
		if (SimoGmateAPI.getInstance().is3GmateWifi() && connectionManager.mISInConnectionView && !connectionManager.ismStacktSocketConnected()) {
			
			int account_match_code = PreferenceManagerUtil.getAccountMatchStatus();
			LogHelper.d(TAG," doReconnectToGmate account_match_code="+account_match_code);
			// For any other match status the retry chain stops until the socket reports another
			// failure; startStackSocket also skips if a connect is already pending.
			if(account_match_code == 6||account_match_code == 3) {
				LogHelper.d(TAG,"doReconnectToGmate 即将调用startStackSocket");
				connectionManager.startStackSocket();
			}
			

		}
	}
		

}
