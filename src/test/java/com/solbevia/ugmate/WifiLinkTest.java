// Job 1: the phone joins the device's Wi-Fi, the app links to the stand-in device; Wi-Fi lost and back.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.deviceLog;
import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbevia.ugmate.state.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {

	@Test
	public void linksOnTheDevicesWifiDropsWhenItIsLostAndComesBack() throws Exception {
		AppDriver app = AdminSession.start();
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_not_3gmate_wifi)));

		AppDriver.setWifi(AdminSession.SSID);
		until(app, 10000, () -> SimoGmateAPI.getInstance().getBattery() == 80);
		String log = deviceLog.toString();
		assertTrue(log, log.contains("rx 257 port 255") && log.contains("rx 258 port 255") && log.contains("rx 260 port 255")
				&& log.contains("rx 515 port 1") && log.contains("rx 600 port 1"));
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_when_3gmate_wifi)));
		assertTrue(ConnectionManager.shareInstance().ismStacktSocketConnected());

		AppDriver.setWifi(null);
		app.run(500);
		assertFalse(ConnectionManager.shareInstance().ismStacktSocketConnected());
		assertEquals(0, SimoGmateAPI.getInstance().getBattery());
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_not_3gmate_wifi)));

		AppDriver.setWifi(AdminSession.SSID);
		until(app, 10000, () -> SimoGmateAPI.getInstance().getBattery() == 80);
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_when_3gmate_wifi)));
	}
}
