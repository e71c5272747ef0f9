// Issue 4, job 6: the tabs' background update check shows a dialog only for an update.
package com.solbevia.ugmate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.upgrade.ClientUpdateCheck;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checks that the tabs' background update check stays silent when the app's version equals the
 * served one, and shows the update dialog when it is older.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateBackgroundTest {

	@Test
	public void theTabsBackgroundCheckShowsOnlyAnUpdate() throws Exception {
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("\"HomeWiFi\"");
		// Version 1.1 is the one the server offers, so the first check finds nothing newer.
		AppUpdateTest.setAppVersion("1.1");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		ShadowAlertDialog.reset();
		app.startActivity(new Intent(app.current, SimoViewTabs.class));
		// The check's private thread is joined for up to 30 s, so the missing dialog is asserted
		// only after the answer has arrived.
		Field task = ClientUpdateCheck.class.getDeclaredField("mUpgradeCheckTask");
		task.setAccessible(true);
		((Thread) task.get(ClientUpdateCheck.getInstance())).join(30000); // the check has had its answer
		// Null means that no dialog at all was created since the reset.
		assertNull(AppUpdateTest.nextAlert(app, 1000));
		// With 1.0 installed, newly opened tabs must show a dialog naming 1.1.
		AppUpdateTest.setAppVersion("1.0");
		ShadowAlertDialog.reset();
		app.startActivity(new Intent(app.current, SimoViewTabs.class));
		String update = AppUpdateTest.nextAlert(app, 20000);
		assertTrue(update, update.contains(":1.1\n"));
	}
}
