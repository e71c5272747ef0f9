// Job 2: admin login through the device, and the login screen's alerts.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.login;
import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.widget.EditText;
import android.widget.TabHost;

import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.model.stack.PortManager;
import com.solbevia.ugmate.model.stack.PortStack;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests admin login through the login screen: refusals while off the device's Wi-Fi, a wrong
 * password, blank fields, and the final login that reaches the admin's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {

	/**
	 * Gives the latest dialog's message only while it is showing, so a dismissed or missing dialog
	 * reads as null.
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void adminLogsInWithTheDevicePasswordAndGetsAlertsOtherwise() throws Exception {
		AppDriver app = AdminSession.start();
		// the device's refusal (code 2) ends the link; it is never taken as connected
		PortStack stack = (PortStack) SimoMateService.shareInstance().getPortManager().getPorts().get(PortManager.PORT_STACK);
		stack.recvAccountInfo(new byte[] { 2 });
		assertNotEquals(5, ConnectionManager.shareInstance().getConnectGmateStatus());
		// The first tap comes while the phone is still off the device's Wi-Fi, so it must end in
		// the can-not-login-with-admin alert.
		app.run(500);
		login(app, "admin", "wrong");
		assertEquals(app.current.getString(R.string.message_can_not_login_with_admin), alert());

		// the tapped login goes on once the phone is on the device's Wi-Fi
		AppDriver.setWifi(AdminSession.SSID);
		String error = app.current.getString(R.string.message_password_error);
		// The wrong-password alert only appears after the pending login reaches the device, so
		// this polls for up to 15 s.
		until(app, 15000, () -> error.equals(alert()));
		// A refused password is cleared from its field.
		assertEquals("", ((EditText) app.current.findViewById(R.id.welcome_logon_pwd)).getText().toString());

		login(app, "", "admin123");
		assertEquals(app.current.getString(R.string.login_username_null_error), alert());
		// A password of one space counts as empty and gets the password-null alert, just as an
		// empty name gets the name-null alert.
		login(app, "admin", " ");
		assertEquals(app.current.getString(R.string.login_password_null_error), alert());

		// Dismissing makes alert() return null again, and the test waits for status 7 before the
		// last tap.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// the refused login closes the link; the next tap opens it again
		until(app, 15000, () -> ConnectionManager.shareInstance().getConnectGmateStatus() == 7);
		login(app, "admin", "admin123");
		app.runUntil(SimoViewTabs.class, 20000);
		TabHost tabs = ((TabActivity) app.current).getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("tag_setting"));
		// The admin gets the Settings tab but no Account tab.
		assertNull(shadowOf(tabs).getSpecByTag("tag_account"));
	}
}
