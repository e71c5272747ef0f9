// Issue 4, job 6: the tabs' background update check shows a dialog only for an update.
package com.solbevia.ugmate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateBackgroundTest {

	@Test
	public void theTabsBackgroundCheckShowsOnlyAnUpdate() {
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("\"HomeWiFi\"");
		AppUpdateTest.setAppVersion("1.1");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		app.startActivity(new Intent(app.current, SimoViewTabs.class));
		assertNull(AppUpdateTest.nextAlert(app, 3000));
		AppUpdateTest.setAppVersion("1.0");
		app.startActivity(new Intent(app.current, SimoViewTabs.class));
		String update = AppUpdateTest.nextAlert(app, 10000);
		assertTrue(update, update.contains(":1.1\n"));
	}
}
