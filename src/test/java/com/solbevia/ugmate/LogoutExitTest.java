// Job 7: logout from Settings closes the link and shows the login screen; Exit stops the service.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The test walks a full session: it logs out from Settings, waits until the device has seen the
 * link close, then exits both screens that are still open.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutExitTest {

	/** Menu, Exit, Yes: the service is stopped and the screen finishes. */
	private static void exit(Activity screen) {
		// The exit item opens a confirmation alert, and only its positive button leads to the
		// stop.
		shadowOf(screen).clickMenuItem(R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, so the stop and the finish are
		// recorded before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// The application shadow records the intents of stopped services, and the next one must
		// name SimoMateService.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(SimoMateService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void logoutClosesTheLinkAndExitStopsTheService() throws Exception {
		AppDriver app = AdminSession.toSettings();
		// Kept because the tabs screen stays behind the login screen after logout, and the test
		// exits it last.
		SimoViewTabs tabs = (SimoViewTabs) app.current;
		AdminSession.settings(app).findViewById(R.id.btn_nav_left).performClick();
		app.runUntil(SimoLoginActivity.class, 3000);
		until(app, 5000, () -> AdminSession.deviceLog.toString().contains("rx 614 port 1")
				&& !ConnectionManager.shareInstance().ismStacktSocketConnected());
		assertTrue(AdminSession.deviceLog.toString().contains("disconnected 9015"));

		// Exits the login screen first and then the tabs behind it; each exit must again produce a
		// stop of SimoMateService.
		exit(app.current);
		exit(tabs);
	}
}
