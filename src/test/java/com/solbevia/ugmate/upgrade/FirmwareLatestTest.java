// Job 2: nothing newer on the server gives the "latest" alert; with the device gone About first asks to check anyway.
package com.solbevia.ugmate.upgrade;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.activity.SettingTabAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareLatestTest {

	@Test
	public void theLatestFirmwareIsReportedAndANotConnectedCheckAsksFirst() throws Exception {
		Process device = Upgrades.startStandIns("version.v76=3.4.9.1");
		AppDriver app = Upgrades.connect();
		app.startActivity(new Intent(app.current, SettingTabAboutActivity.class));
		String latest = app.current.getString(R.string.update_current_is_latest);
		app.current.findViewById(R.id.gmate_upgrade).performClick();
		Upgrades.clickOk(Upgrades.waitFor(app, latest));

		// Ending the device process drops the connection; polls up to 10 s until is3GmateConnected
		// turns false.
		device.destroy();
		for (int i = 0; i < 100 && SimoGmateAPI.getInstance().is3GmateConnected(); i++) {
			app.run(100);
		}
		app.current.findViewById(R.id.gmate_upgrade).performClick();
		// While disconnected, the check first asks to confirm the serial saved at the last
		// connection; the dialog text is title / message.
		AlertDialog ask = Upgrades.waitFor(app, app.current.getString(R.string.update_sn_7));
		assertEquals("Please confirm the device serial number / GM12345678901", Upgrades.text(ask));
		Upgrades.clickOk(ask);
		// After confirming, the server answer still gives the latest-version alert.
		Upgrades.waitFor(app, latest);
	}
}
