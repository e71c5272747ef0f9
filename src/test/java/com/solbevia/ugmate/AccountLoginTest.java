// Job 1 of issue 4: an account login through the stand-in server reaches the tabs and the device matches the account.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/** Starts both stand-ins, puts the phone on the device's Wi-Fi and logs in with name/password from the login screen. */
	static AppDriver loginFromStart(String name, String password) {
		Stubs.start("GMateDevice.java");
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("\"GMate-STANDIN\"");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		app.run(1500);
		typeAndLogin(app, name, password);
		return app;
	}

	static void typeAndLogin(AppDriver app, String name, String password) {
		((EditText) app.current.findViewById(R.id.welcome_logon)).setText(name);
		((EditText) app.current.findViewById(R.id.welcome_logon_pwd)).setText(password);
		app.current.findViewById(R.id.login_btn).performClick();
	}

	/** Starts a tab's activity inside the tabs, as the real TabHost does when the tab is shown (Robolectric's TabHost only records the tabs). */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> openTab(SimoViewTabs tabs, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> tab = Robolectric.buildActivity(type, intent);
		shadowOf(tab.get()).setParent(tabs);
		return tab.setup();
	}

	@Test
	public void accountLoginReachesTheTabsAndTheDeviceMatchesTheAccount() throws Exception {
		AppDriver app = loginFromStart("demo", "demo123");
		SimoViewTabs tabs = app.runUntil(SimoViewTabs.class, 10000);
		assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("tag_setting"));
		assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("tag_account"));
		for (int i = 0; i < 50 && PreferenceManagerUtil.getAccountMatchStatus() != 4; i++) {
			app.run(100);
		}
		assertEquals(4, PreferenceManagerUtil.getAccountMatchStatus());
		assertTrue(PreferenceManagerUtil.getMatchAccountNames().contains("demo@example.com"));
	}
}
