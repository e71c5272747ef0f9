// Issue 4, job 2: Settings re-checks the stored login with the server each time it resumes; a refusal logs out.
package com.solbevia.ugmate;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionRecheckTest {

	@Test
	public void aRefusedRecheckLogsOutToTheLoginScreen() throws Exception {
		AppDriver app = AccountLoginTest.loginFromStart("demo", "demo123");
		SimoViewTabs tabs = app.runUntil(SimoViewTabs.class, 10000);
		ActivityController<Activity> settings = AccountLoginTest.openTab(tabs, "tag_setting");
		// The first resume of Settings re-checks the stored login, which matches, so the app is
		// still on the tabs afterwards.
		app.run(2000);
		assertTrue(app.current instanceof SimoViewTabs);
		// Changes only the stored password, so the next re-check is refused by the server.
		PreferenceManagerUtil.setLoginPassword("changed-elsewhere");
		// Pausing and resuming the Settings controller starts the re-check again without any
		// navigation.
		settings.pause().resume();
		app.runUntil(SimoLoginActivity.class, 10000);
		// The refusal must also clear the stored login-success flag, not just show the login
		// screen.
		assertTrue(!PreferenceManagerUtil.hasBeanLoginSuccess());
	}
}
