/*
 * Builds and posts the app's one ongoing status notification, which shows connection state,
 * battery, SIM signal, the device's wifi count and the phone's own wifi signal. notifyAppSilent is
 * the entry point. It checks the cancel flag and the service-start preference, then calls
 * getRemoteViews. getRemoteViews reads current values through SimoGmateAPI, compares them with
 * cached copies and raises mShouldUpdateNotify when any differ. The notification is re-posted only
 * while that flag is set, so unchanged readings cause no repost, and after cancel this instance
 * stops posting.
 */
package com.solbevia.ugmate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.solbevia.ugmate.activity.SimoStartupActivity;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.SimoResource;

public class NotificationCtl {

	public static final String TAG = "NotificationCtl";

	public static final int NOTIFICATION_APP_ID = 1;

	/**
	 * Starts true so the first notifyAppSilent posts; getRemoteViews sets it when a reading
	 * changes and notifyAppSilent clears it after posting.
	 */
	private boolean mShouldUpdateNotify = true;

	/**
	 * Last values seen by getRemoteViews, used only to detect change; they start at 0, and while
	 * not connected battery, signal and wifi count are stored as 0.
	 */
	private int m3GmateConnectStatuTemp;
	private int mBatteryTemp;
	private int mWifiCountTemp;
	private int mSingleTemp;

	private NotificationManager mNotificationManager;
	private Context mContext;
	/**
	 * Set by cancel and never cleared here, so once set every later notifyAppSilent returns at
	 * once.
	 */
	private boolean isBeanCancelAll;
	/**
	 * Created on first use and reused, so each call updates the same RemoteViews object.
	 */
	private RemoteViews contentView;

	public NotificationCtl(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Maps a notification id to its tap action: NOTIFICATION_APP_ID opens SimoStartupActivity, and
	 * any other id yields null. FLAG_UPDATE_CURRENT keeps an existing PendingIntent with request
	 * code 1 and refreshes its intent.
	 */
	private PendingIntent getPendingIntent(int id) {
		final Intent intent = new Intent();
		PendingIntent pendIntent = null;
		switch (id) {
		case NOTIFICATION_APP_ID:
			intent.setClass(mContext, SimoStartupActivity.class);
			pendIntent = PendingIntent.getActivity(mContext, NOTIFICATION_APP_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}
		return pendIntent;
	}

	public void notifyCall() {
	}

	/**
	 * Fills the cached layout from fresh readings and, as a side effect, refreshes the
	 * change-detection cache and mShouldUpdateNotify.
	 */
	private RemoteViews getRemoteViews() {

		int connectStatus = SimoGmateAPI.getInstance().getConnectGmateStatus();

		if (contentView == null) {
			contentView = new RemoteViews(mContext.getPackageName(), R.layout.simo_notification);
		}
		// Status 5 is the only value treated as connected, both for the logo and for the text
		// below; 1 shows connecting and every other value shows disconnected.
		int notification_logo = (connectStatus == 5) ? R.drawable.notification_logo_connected
				: R.drawable.notification_logo_disconnected;
		contentView.setImageViewResource(R.id.notification_logo, notification_logo);
		contentView.setTextViewText(R.id.notification_title, mContext.getString(R.string.settings_skyroam));

		String status_text = "";
		switch (connectStatus) {
		case 5:
			status_text = mContext.getString(R.string.connection_connected);
			break;
		case 1:
			status_text = mContext.getString(R.string.connection_connecting);
			break;
		case 3:
			status_text = mContext.getString(R.string.connection_disconnected);
			break;
		default:
			status_text = mContext.getString(R.string.connection_disconnected);
			break;
		}

		short simId = SimoGmateAPI.getInstance().getCurrentSimId();
		int sim_siganl_id = 0;

		int simType = SimoGmateAPI.getInstance().getType(simId);

		int battery_Percent = SimoGmateAPI.getInstance().getBattery();

		int signalSim_id = SimoGmateAPI.getInstance().getSignal(simId);
		// Keeps the signal index within 0..5 so the drawable name built below matches an icon; a
		// reading of 7 becomes 0.
		if(signalSim_id > 5){
			signalSim_id = 0;
		}

		boolean isCharging = SimoGmateAPI.getInstance().getCharging();

		int wifi_num = SimoGmateAPI.getInstance().getWifiNum();

		WifiManager wifiManager  = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 已经连接的wifi热点

		// RSSI of the phone's own wifi connection, not a reading from the device.
		int level = wifiInfo.getRssi(); // 获取wifi信号强度(RSSI)
		// A difference in status, battery, signal or wifi count flags a repost. The zeroing below
		// happens only on this path, so when nothing changed the values are shown as read.
		if ((m3GmateConnectStatuTemp != connectStatus) || (mBatteryTemp != battery_Percent)
				|| (mSingleTemp != signalSim_id) || (mWifiCountTemp != wifi_num)) {
			mShouldUpdateNotify = true;
			m3GmateConnectStatuTemp = connectStatus;

			// 未连接时电量、信号和wifi数量按0显示
			if (connectStatus != 5) {
				battery_Percent = 0;
				signalSim_id = 0;
				wifi_num = 0;
			}
			mBatteryTemp = battery_Percent;
			mSingleTemp = signalSim_id;
			mWifiCountTemp = wifi_num;
		}
		// Battery icons go in 20-percent steps: 73% gives index 3, 100% gives 5 and 0% gives 0.
		// Charging replaces the level icon.
		int battery_id = isCharging ? R.drawable.notification_battery_charging
				: SimoResource.getResourceByName("notification_battery_index_" + battery_Percent / 20, "drawable");
		// SIM type 0 picks the sim1 icon set; any other type picks the sim2 set.
		if (simType == 0) {
			sim_siganl_id = SimoResource.getResourceByName("notification_sim1_signal_" + signalSim_id, "drawable");
		} else {
			sim_siganl_id = SimoResource.getResourceByName("notification_sim2_signal_" + signalSim_id, "drawable");
		}

		/* 计算wifi的信号级别 */
		int signalLevel = WifiManager.calculateSignalLevel(level, 3);

		// calculateSignalLevel with 3 levels yields 0..2, so the names run from
		// notification_wifi_signal_0 to notification_wifi_signal_2.
		int wifiSignal_id = SimoResource.getResourceByName("notification_wifi_signal_" + signalLevel, "drawable");

		contentView.setTextViewText(R.id.notification_connected_status, "(" + status_text + ")");
		contentView.setImageViewResource(R.id.notification_signal, sim_siganl_id);
		LogHelper.d(TAG, "getRemoteViews,status:" + connectStatus + ",battery:" + battery_Percent + ",battery_id:"
				+ battery_id);
		contentView.setImageViewResource(R.id.notification_battery, battery_id);
		contentView.setTextViewText(R.id.notification_per_battery, battery_Percent + "%");

		contentView.setImageViewResource(R.id.notification_wifi, wifiSignal_id);
		contentView.setTextViewText(R.id.notification_wifi_text, wifi_num + "");
		return contentView;
	}

	public void cancel() {
		LogHelper.e(TAG, "cancel all");
		isBeanCancelAll = true;
		mNotificationManager.cancelAll();
	}

	/**
	 * Builds the notification on every call but posts it only when getRemoteViews has flagged a
	 * change. getRemoteViews must run before mShouldUpdateNotify is tested so that this call's
	 * readings count.
	 */
	public void notifyAppSilent() {
		LogHelper.d(TAG, "notifyAppSilent");

		if (isBeanCancelAll) {
			return;
		}
		boolean isServiceStart = PreferenceManagerUtil.getIsServiceStart();

		if (!isServiceStart) {
			LogHelper.e(TAG, "notifyAppSilent return !!");
			return;
		}

		Notification notification = new Notification();

		int status = SimoGmateAPI.getInstance().getConnectGmateStatus();

		LogHelper.d(TAG, "notifyAppSilent,status:" + status);

		if (status == 5) {
			notification.icon = R.drawable.notification_connected;
		} else {
			notification.icon = R.drawable.notification_disconnected;
		}
		notification.contentView = getRemoteViews();
		notification.contentIntent = getPendingIntent(NOTIFICATION_APP_ID);
		// NO_CLEAR and ONGOING_EVENT keep the entry from being cleared by the user.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		if (mShouldUpdateNotify) {
			mShouldUpdateNotify = false;

			LogHelper.e(TAG, "mShouldUpdateNotify !!!!!!!!");

			// Posting under the same id replaces the earlier entry instead of adding a second one.
			mNotificationManager.notify(NOTIFICATION_APP_ID, notification);
		}
	}
}
