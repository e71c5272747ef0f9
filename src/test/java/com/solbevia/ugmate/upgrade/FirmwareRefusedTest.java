// Job 2: the device refuses the transfer (3842 not 0) and the send-failed alert shows.
package com.solbevia.ugmate.upgrade;

import android.content.Intent;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.activity.SettingTabAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareRefusedTest {

	@Test
	public void aRefusedTransferShowsTheSendFailedAlert() throws Exception {
		// The property line makes the device refuse the transfer.
		Upgrades.startStandIns("upgrade.refuse=1");
		AppDriver app = Upgrades.connect();
		app.startActivity(new Intent(app.current, SettingTabAboutActivity.class));
		app.current.findViewById(R.id.gmate_upgrade).performClick();
		// The release note text marks the new-version offer; accepting it starts the download and
		// the send.
		Upgrades.clickOk(Upgrades.waitFor(app, "Improves battery life and Wi-Fi stability."));
		// The send-failed alert must show, or waitFor fails after 15 s.
		Upgrades.clickOk(Upgrades.waitFor(app, app.current.getString(R.string.update_send_error)));
	}
}
