// Issue 4, job 6: the app update check from About: an update, no update, server down.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SettingTabAboutActivity;
import com.solbevia.ugmate.activity.SimoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the About screen's update check three times: an older app gets the update details, an equal
 * version gets update_none, and a stopped server gets update_check_error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	static void setAppVersion(String version) {
		Context app = RuntimeEnvironment.getApplication();
		// Changes the versionName that the app reads for its own package through the package
		// manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	/** The message of the alert dialog shown (since ShadowAlertDialog.reset()) within the time, or null; the dialog is closed. */
	static String nextAlert(AppDriver app, long millis) {
		// Waits while no dialog is showing or while the showing dialog's positive button reads the
		// cancel string; it stops at the first other dialog or when the time runs out.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
				&& (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()
						|| ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()
								.equals(app.current.getString(R.string.commom_cancel)));) {
			app.run(100);
		}
		// After a time-out the latest dialog is still returned even if it is hidden or a cancel
		// one, so null only means that no dialog was made since the reset.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return null;
		}
		// The dialog is dismissed before its text is read, so the next check starts with nothing
		// showing.
		dialog.dismiss();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void aboutChecksForAnUpdate() {
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("\"HomeWiFi\"");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000).findViewById(R.id.btn_nav_right).performClick();
		SettingTabAboutActivity about = app.runUntil(SettingTabAboutActivity.class, 5000);
		ShadowAlertDialog.reset();
		about.findViewById(R.id.client_upgrade).performClick();
		String update = nextAlert(app, 10000);
		assertTrue(update, update.contains(":1.1\n") && update.contains(":3.4.9.1")
				&& update.contains("Faster connection to the hotspot and a clearer battery display."));
		setAppVersion("1.1");
		ShadowAlertDialog.reset();
		about.findViewById(R.id.client_upgrade).performClick();
		assertEquals(about.getString(R.string.update_none), nextAlert(app, 10000));
		// With every spawned process stopped, the check must fail with the error text.
		Stubs.stopAll();
		ShadowAlertDialog.reset();
		about.findViewById(R.id.client_upgrade).performClick();
		assertEquals(about.getString(R.string.update_check_error), nextAlert(app, 10000));
	}
}
