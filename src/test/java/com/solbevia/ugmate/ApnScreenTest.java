// Job 6: the APN screen sets the device's APN.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.text;
import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.solbevia.ugmate.activity.ApnSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the APN screen from Settings, checks the values read from the device, saves new ones and
 * reads them back through SimoGmateAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class ApnScreenTest {

	@Test
	public void aNewApnIsStoredAndReadBack() throws Exception {
		AppDriver app = AdminSession.toSettings();
		AdminSession.settings(app).findViewById(R.id.apn_item_view).performClick();
		ApnSettingsActivity screen = app.runUntil(ApnSettingsActivity.class, 3000);
		// The device starts with APN "internet" and an empty user name.
		assertEquals("internet", text(screen, R.id.apnValue));
		assertEquals("", text(screen, R.id.userNameValue));

		((EditText) screen.findViewById(R.id.apnValue)).setText("apn.standin");
		((EditText) screen.findViewById(R.id.userNameValue)).setText("user1");
		((EditText) screen.findViewById(R.id.passwordValue)).setText("pw1");
		// The right navigation button saves; success shows first as an alert, and only then as the
		// stored APN, which is polled separately.
		screen.findViewById(R.id.btn_nav_right).performClick();
		String success = screen.getString(R.string.apn_setting_success);
		until(app, 5000, () -> success.equals(WifiScreenTest.alert()));
		until(app, 5000, () -> "apn.standin".equals(SimoGmateAPI.getInstance().getApn()));
		// The user name and password are stored along with the APN.
		assertEquals("user1", SimoGmateAPI.getInstance().getApnName());
		assertEquals("pw1", SimoGmateAPI.getInstance().getApnPsw());
	}
}
