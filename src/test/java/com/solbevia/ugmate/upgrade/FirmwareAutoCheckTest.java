// Job 3: at connection state 5 the tabs check by themselves; a firmware file already downloaded is offered and sent.
package com.solbevia.ugmate.upgrade;

import static org.junit.Assert.assertArrayEquals;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.upgrade.tools.FirmwareManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareAutoCheckTest {

	@Test
	public void aDownloadedFirmwareIsOfferedAtConnectionAndSent() throws Exception {
		// The device program writes the firmware it receives into this temporary file, whose path
		// is passed as a property line.
		File stored = File.createTempFile("gmate-fw", ".bin");
		Upgrades.startStandIns("firmware.file=" + stored);
		// What an earlier connection and download left behind.
		PreferenceManagerUtil.setTempSN("GM12345678901");
		PreferenceManagerUtil.setTempVersion("3.4.9.0");
		byte[] firmware = Upgrades.serverFile("GM12345_3.4.9.1.bin");
		// Storage must be mounted before getFirmwareFile gives a usable path.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Files.write(FirmwareManager.getFirmwareFile("GM12345_3.4.9.1").toPath(), firmware);

		AppDriver app = Upgrades.connect();
		// No button is pressed: reaching state 5 alone brings up the new-version offer. Accepting
		// it sends the file, then the send-done alert is confirmed.
		Upgrades.clickOk(Upgrades.waitFor(app, app.current.getString(R.string.update_new_exist)));
		Upgrades.clickOk(Upgrades.waitFor(app, app.current.getString(R.string.update_send_over_alert)));
		app.run(500);
		// The device's file must end up byte-equal to the stored firmware; deviceFile waits up to
		// 10 s for its size.
		assertArrayEquals(firmware, Upgrades.deviceFile(app, stored, firmware.length));
	}
}
