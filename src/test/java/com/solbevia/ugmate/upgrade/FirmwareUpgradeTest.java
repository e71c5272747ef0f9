// Job 1: a manual firmware check from About while connected downloads the server's file and sends it to the device.
package com.solbevia.ugmate.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.activity.SettingTabAboutActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	@Test
	public void aManualCheckDownloadsTheFirmwareAndSendsItToTheDevice() throws Exception {
		// The device program writes the received firmware into this temporary file.
		File stored = File.createTempFile("gmate-fw", ".bin");
		Upgrades.startStandIns("firmware.file=" + stored);
		AppDriver app = Upgrades.connect();
		app.startActivity(new Intent(app.current, SettingTabAboutActivity.class));
		app.current.findViewById(R.id.gmate_upgrade).performClick();
		Upgrades.clickOk(Upgrades.waitFor(app, "Improves battery life and Wi-Fi stability."));
		// After the offer is accepted, the send-done alert shows once the transfer ends.
		Upgrades.clickOk(Upgrades.waitFor(app, app.current.getString(R.string.update_send_over_alert)));

		// The download dialog's message is the downloading text, a space, then the firmware update
		// text.
		String downloading = app.current.getString(R.string.update_downloading) + " "
				+ app.current.getString(R.string.update_firmware_update);
		String sending = app.current.getString(R.string.update_sendto_gmate);
		boolean downloaded = false;
		boolean sent = false;
		// getShownDialogs also returns dialogs already dismissed, so the progress of both finished
		// steps can still be read.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				ProgressDialog p = (ProgressDialog) d;
				// Download counts as done if any progress dialog with that message reached 4096 of
				// 4096; |= keeps an earlier match.
				downloaded |= downloading.equals(shadowOf(p).getMessage().toString()) && p.getProgress() == 4096 && p.getMax() == 4096;
				// For sending only the progress value is checked, not the max.
				sent |= sending.equals(shadowOf(p).getMessage().toString()) && p.getProgress() == 4096;
			}
		}
		assertTrue("download progress", downloaded);
		assertTrue("send progress", sent);
		byte[] server = Upgrades.serverFile("GM12345_3.4.9.1.bin");
		// 4096 bytes is the size both progress checks above expect.
		assertEquals(4096, server.length);
		assertArrayEquals(server, Upgrades.deviceFile(app, stored, server.length));
	}
}
