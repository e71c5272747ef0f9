// The Wi-Fi screen's checks before anything is sent: blank name, empty password, long name, weak password.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.WifiSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiScreenRulesTest {

	/**
	 * Fills both fields, taps save and returns the alert's message, then dismisses the alert so
	 * the next call reads a new one. If no alert shows, the message is null and the dismiss fails.
	 */
	private static String submit(WifiSettingActivity screen, String name, String password) {
		((EditText) screen.findViewById(R.id.mWifiNameEdit)).setText(name);
		((EditText) screen.findViewById(R.id.mWifiPswEdit)).setText(password);
		screen.findViewById(R.id.btn_nav_right).performClick();
		String message = WifiScreenTest.alert();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	@Test
	public void badNamesAndPasswordsAreStoppedWithTheirAlerts() {
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		// The Wi-Fi screen is opened straight from the login screen with no device link, so only
		// its local checks can answer.
		app.startActivity(new Intent(app.current, WifiSettingActivity.class));
		WifiSettingActivity screen = (WifiSettingActivity) app.current;

		// A name of spaces only counts as blank.
		assertEquals(screen.getString(R.string.mSsidNullNotic), submit(screen, "   ", "goodpass1"));
		// The name limit counts bytes, not characters. Both 34 ASCII bytes and 11 three-byte
		// characters, which make 33 bytes, are refused.
		assertEquals(screen.getString(R.string.wifi_setting_name_too_long), submit(screen, "0123456789012345678901234567890123", "goodpass1"));
		// 11 characters but 33 bytes
		assertEquals(screen.getString(R.string.wifi_setting_name_too_long), submit(screen, "\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5\u65e5", "goodpass1"));
		// A 6-character password and a password containing a space both get the same password-rule
		// notice.
		assertEquals(screen.getString(R.string.mPswVerifyNotic), submit(screen, "GMate", "short1"));
		assertEquals(screen.getString(R.string.mPswVerifyNotic), submit(screen, "GMate", "with space1"));

		// an empty password asks for confirmation (OK sends it, Cancel does not)
		((EditText) screen.findViewById(R.id.mWifiPswEdit)).setText("");
		screen.findViewById(R.id.btn_nav_right).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// alert() reads the latest alert, which here is the confirmation and not an error.
		assertEquals(screen.getString(R.string.mPswNullNotic), WifiScreenTest.alert());
		assertNotNull(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		// The confirmation offers a labelled cancel button. The test presses neither button, so
		// nothing is sent.
		assertTrue(confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length() > 0);
	}
}
