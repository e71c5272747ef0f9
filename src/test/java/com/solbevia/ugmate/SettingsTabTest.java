// Job 3: the Settings tab shows the device's state and follows what the device pushes.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SettingActivity;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * Returns the resource id the ImageView's drawable was created from, taken from Robolectric's
	 * drawable shadow, so icons can be compared with R.drawable ids.
	 */
	private static int icon(View screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowsTheDeviceAndFollowsItsReports() throws Exception {
		AppDriver app = AdminSession.toSettings();
		SettingActivity settings = AdminSession.settings(app);
		// Lets the tab apply the device state it already has before the views are read.
		app.run(500);
		// The decor view is kept for the whole test, and ids are looked up through it each time,
		// so later updates show in the same views.
		View screen = settings.getWindow().getDecorView();
		assertEquals("80%", text(screen, R.id.mBatterySignalText));
		assertEquals(R.drawable.notification_battery_index_4, icon(screen, R.id.mBatterySignalView));
		assertEquals(R.drawable.notification_sim1_signal_4, icon(screen, R.id.mSim1SignalView));
		assertEquals("3G", text(screen, R.id.mSim1SignalText));
		assertEquals("1", text(screen, R.id.mWifiNumberText));
		// The Wi-Fi name is shown wrapped in double quotes.
		assertEquals("\"" + AdminSession.SSID + "\"", text(screen, R.id.mWifiName));

		// Three reports are pushed, and the wait watches the signal icon from the last one. When
		// it shows level 2, the battery text must read 40% and the battery icon must be the
		// charging one.
		AdminSession.push("battery 40");
		AdminSession.push("charging 1");
		AdminSession.push("signal 0 2");
		until(app, 5000, () -> icon(screen, R.id.mSim1SignalView) == R.drawable.notification_sim1_signal_2);
		assertEquals("40%", text(screen, R.id.mBatterySignalText));
		// While charging, the battery view shows the charging drawable instead of a level icon.
		assertEquals(R.drawable.notification_battery_charging, icon(screen, R.id.mBatterySignalView));

		// the device drops admin: the instruction row tells so
		SimoMateService.shareInstance().getBroadCastCenter().broadAdminLoginFail();
		app.run(300);
		assertEquals(settings.getString(R.string.device_tip_not_3gmate_admin), text(screen, R.id.instruction_text));

		// off the device's Wi-Fi: the icon opens the Wi-Fi settings, the row connects again
		AppDriver.setWifi(null);
		app.run(500);
		// Off the device's Wi-Fi the instruction row is visible and shows the Wi-Fi tip in place
		// of the admin tip.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.instruction_item).getVisibility());
		assertEquals(settings.getString(R.string.device_tip_not_3gmate_wifi), text(screen, R.id.instruction_text));
		screen.findViewById(R.id.instruction_icon).performClick();
		// getNextStartedActivity returns the intent the icon click started, and it must be the
		// system Wi-Fi settings action.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		// Waiting past the close means the tap below starts a new connection rather than meeting
		// the one still closing.
		app.run(2500); // the disconnect's delayed close
		screen.findViewById(R.id.instruction_item).performClick();
		// The tap on the row must bring the stack socket back to connected within 3 s.
		until(app, 3000, () -> ConnectionManager.shareInstance().ismStacktSocketConnected());
	}
}
