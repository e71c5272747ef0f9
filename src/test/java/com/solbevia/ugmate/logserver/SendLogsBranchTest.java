// Issue 7, Send logs branches: no external storage gives a toast; with no device the local logs are zipped and mailed.
package com.solbevia.ugmate.logserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.activity.SettingTabAboutActivity;
import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.common.SimoBaseDef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendLogsBranchTest {

	@Test
	public void withoutStorageAToastAndWithoutDeviceTheLocalLogsAreMailed() throws Exception {
		AppDriver app = AppDriver.launch();
		// The right-hand nav button on the login screen leads to About, so no login is needed
		// here.
		app.runUntil(SimoLoginActivity.class, 10000).findViewById(R.id.btn_nav_right).performClick();
		SettingTabAboutActivity about = app.runUntil(SettingTabAboutActivity.class, 5000);

		// With storage removed, the feedback click only shows a toast and starts no other app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		about.findViewById(R.id.mail_feedback).performClick();
		app.run(500);
		assertEquals("No SD Card!", ShadowToast.getTextOfLatestToast());
		// otherApps collects intents sent out to other apps; empty means no mail composer opened.
		assertTrue(app.otherApps.isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.mail_feedback).performClick();
		// No device program runs here, so the zip holds the app's logs but no GMATE entry.
		SendLogsTest.waitForMail(app);
		List<String> names = SendLogsTest.zipEntries(SimoBaseDef.LOG_BASE_ZIP_DIR);
		// Entry names are relative paths whose first part is the date, matched by [-0-9]+.
		assertTrue(names.toString(), names.stream().anyMatch(n -> n.matches("[-0-9]+/APP/.+\\.txt")));
		assertTrue(names.toString(), names.stream().noneMatch(n -> n.contains("GMATE")));

		// no log folder: the run ends, its dialog closes and nothing is mailed
		app.otherApps.clear();
		// Reverse order lists children before their folders, so each folder is empty when deleted,
		// LOG_BASE_DIR itself last.
		try (Stream<Path> files = Files.walk(Paths.get(SimoBaseDef.LOG_BASE_DIR))) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		about.findViewById(R.id.mail_feedback).performClick();
		app.run(1000);
		// With nothing to zip, the run's dialog is no longer showing and no mail intent is sent.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(app.otherApps.isEmpty());
	}
}
