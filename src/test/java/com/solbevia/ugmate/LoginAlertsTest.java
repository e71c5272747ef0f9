// Issue 4, job 1's error paths: server down, a wrong password and a frozen account each give their alert.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SimoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric runs the login screen and its alert dialogs on the JVM, and ShadowAlertDialog keeps
 * the latest alert so the helper below can read its message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAlertsTest {

	/**
	 * Submits the form, then steps the app in 100 ms slices, at most 100 times (about 10 s), until
	 * an alert exists. It reads that alert's message view and dismisses it before returning, so
	 * the next call starts with no alert showing.
	 */
	private static String alertAfterLogin(AppDriver app, String name, String password) {
		// Clears the alert left by the previous attempt, which would otherwise end the wait at
		// once.
		ShadowAlertDialog.reset();
		AccountLoginTest.typeAndLogin(app, name, password);
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			app.run(100);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void eachRefusedLoginShowsItsAlert() {
		AppDriver app = AppDriver.launch();
		SimoLoginActivity login = app.runUntil(SimoLoginActivity.class, 10000);
		assertEquals(login.getString(R.string.login_page_network_err), alertAfterLogin(app, "demo", "demo123"));
		// From here on the server answers, so each account gets the refusal alert that matches its
		// case.
		Stubs.start("StandInServer.java");
		assertEquals(login.getString(R.string.login_username_password_err), alertAfterLogin(app, "demo", "wrong"));
		assertEquals(login.getString(R.string.login_account_freeze), alertAfterLogin(app, "carol", "carol123"));
		assertEquals(login.getString(R.string.login_account_invalid), alertAfterLogin(app, "bob", "bob123"));
	}
}
