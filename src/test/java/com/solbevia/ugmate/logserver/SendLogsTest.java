// Job 3 of issue 7: About > feedback with the device connected pulls the device's log, zips the logs and opens the mail composer.
package com.solbevia.ugmate.logserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.Stubs;
import com.solbevia.ugmate.activity.SettingTabAboutActivity;
import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.common.SimoBaseDef;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

	@Test
	public void sendLogsMailsAZipOfTheAppAndDeviceLogs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device program starts before launch so it is reachable once the phone joins its
		// Wi-Fi.
		Stubs.start("GMateDevice.java");
		AppDriver app = AppDriver.launch();
		SimoLoginActivity login = app.runUntil(SimoLoginActivity.class, 10000);
		app.run(3000);
		// The app first runs 3 s on the login screen, then joins the device's Wi-Fi and runs 3 s
		// more before logging in.
		AppDriver.setWifi("GMate-STANDIN");
		app.run(3000);
		((EditText) login.findViewById(R.id.welcome_logon)).setText("admin");
		((EditText) login.findViewById(R.id.welcome_logon_pwd)).setText("admin123");
		// Logs in through the form with admin and admin123, unlike the tests that store a login
		// beforehand.
		login.findViewById(R.id.login_btn).performClick();
		app.runUntil(SimoViewTabs.class, 15000);
		app.startActivity(new Intent(app.current, SettingTabAboutActivity.class));
		app.current.findViewById(R.id.mail_feedback).performClick();
		Intent mail = waitForMail(app);
		// The mail's recipient list holds exactly one address.
		assertArrayEquals(new String[] { "feedback@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The attachment is the zip at LOG_BASE_ZIP_DIR, passed as a Uri whose path is that same
		// file path.
		assertEquals(SimoBaseDef.LOG_BASE_ZIP_DIR, ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		List<String> names = zipEntries(SimoBaseDef.LOG_BASE_ZIP_DIR);
		assertTrue(names.toString(), names.stream().anyMatch(n -> n.matches("[-0-9]+/APP/.+\\.txt")));
		// An entry under GMATE and the serial GM12345678901 shows the device's log was pulled
		// before zipping.
		assertTrue(names.toString(), names.stream().anyMatch(n -> n.matches("[-0-9]+/GMATE/GM12345678901/.+\\.txt")));
	}

	/**
	 * Polls at most 150 times in 100 ms steps for the first intent sent to another app, then runs
	 * 300 ms more. get(0) throws if none came. The intent must be ACTION_SEND. Shared with
	 * SendLogsBranchTest.
	 */
	static Intent waitForMail(AppDriver app) {
		for (int i = 0; i < 150 && app.otherApps.isEmpty(); i++) {
			app.run(100);
		}
		app.run(300);
		Intent mail = app.otherApps.get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	/**
	 * Reads only the entry names in stored order, without extracting; getNextEntry returns null
	 * after the last entry.
	 */
	static List<String> zipEntries(String path) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(path));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			names.add(e.getName());
		}
		in.close();
		return names;
	}
}
