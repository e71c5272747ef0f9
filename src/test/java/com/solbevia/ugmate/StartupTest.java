/*
 * Checks both start paths. With nothing stored, the app starts exactly one service, a
 * SimoMateService, and reaches the login screen showing the login label. With a stored successful
 * login for admin, it goes straight to the tabs.
 */
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstStartRunsTheServiceAndShowsTheLoginScreen() {
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		// AppDriver collects the services started during launch, and exactly one must be there.
		assertEquals(1, app.services.size());
		assertTrue(app.services.get(0) instanceof SimoMateService);
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.login_in)));
	}

	@Test
	public void aStoredLoginGoesStraightToTheTabs() {
		// Both preferences are written before launch, so they are in place when the app starts.
		PreferenceManagerUtil.setHasBeanLoginSuccess(true);
		PreferenceManagerUtil.setLoginUserName("admin");
		AppDriver.launch().runUntil(SimoViewTabs.class, 10000);
	}
}
