// Job 1: the phone joins the device's Wi-Fi, the app links to the stand-in device; Wi-Fi lost and back.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.deviceLog;
import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {

	@After
	public void stopStandIns() {
		Stubs.stopAll(); // each test starts its own device on the same ports
	}

	@Test
	public void linksOnTheDevicesWifiDropsWhenItIsLostAndComesBack() throws Exception {
		AppDriver app = AdminSession.start();
		// The app starts off the device's Wi-Fi, so the login screen shows the not-on-Wi-Fi text.
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_not_3gmate_wifi)));

		AppDriver.setWifi(AdminSession.SSID);
		until(app, 10000, () -> SimoGmateAPI.getInstance().getBattery() == 80);
		String log = deviceLog.toString();
		assertTrue(log, log.contains("rx 257 port 255") && log.contains("rx 258 port 255") && log.contains("rx 260 port 255")
				&& log.contains("rx 515 port 1") && log.contains("rx 600 port 1"));
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_when_3gmate_wifi)));
		assertTrue(ConnectionManager.shareInstance().ismStacktSocketConnected());

		// Losing the Wi-Fi must close the socket and reset the battery to 0 within half a second.
		AppDriver.setWifi(null);
		app.run(500);
		assertFalse(ConnectionManager.shareInstance().ismStacktSocketConnected());
		assertEquals(0, SimoGmateAPI.getInstance().getBattery());
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_not_3gmate_wifi)));

		// Joining again reconnects with the app still running and no restart.
		AppDriver.setWifi(AdminSession.SSID);
		until(app, 10000, () -> SimoGmateAPI.getInstance().getBattery() == 80);
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_when_3gmate_wifi)));
	}

	@Test
	public void aFirmwareWithATwoDigitPartCountsAsNewer() throws Exception {
		Stubs.startDevice("version.v76=3.10.0.0");
		// An admin name is stored, but the login-success flag is not set.
		PreferenceManagerUtil.setLoginUserName("admin"); // a stored admin that has not logged in
		AppDriver.setWifi(AdminSession.SSID);
		AppDriver app = AppDriver.launch();
		// Waits until the app has stored the version the device reported.
		until(app, 10000, () -> "3.10.0.0".equals(PreferenceManagerUtil.getTempVersion()));
		app.run(500);
		assertFalse(PreferenceManagerUtil.hasBeanLoginSuccess()); // only firmware before 3.4.8.0 skips the login
	}
}
