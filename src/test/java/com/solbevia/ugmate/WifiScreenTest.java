// Job 5: the Wi-Fi screen sets the device's Wi-Fi name and password.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.text;
import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.solbevia.ugmate.activity.WifiSettingActivity;
import com.solbevia.ugmate.model.stack.PortMMI;
import com.solbevia.ugmate.service.SimoMateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest {

	/**
	 * Gives the latest alert's message, or null when no alert exists or it is no longer showing,
	 * so polling callers keep waiting.
	 */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aNewNameAndPasswordAreStoredByTheDevice() throws Exception {
		AppDriver app = AdminSession.toSettings();
		AdminSession.settings(app).findViewById(R.id.wifi_name_item_view).performClick();
		WifiSettingActivity screen = app.runUntil(WifiSettingActivity.class, 3000);
		assertEquals("GMate-STANDIN", text(screen, R.id.mWifiNameEdit));
		assertEquals("standin123", text(screen, R.id.mWifiPswEdit));

		((EditText) screen.findViewById(R.id.mWifiNameEdit)).setText("GMate-NEW");
		((EditText) screen.findViewById(R.id.mWifiPswEdit)).setText("newpass.99");
		screen.findViewById(R.id.btn_nav_right).performClick();
		String changed = screen.getString(R.string.mChangeSuccessNotic);
		// Success is seen only through the change-success alert, which may take up to 5 s to
		// appear.
		until(app, 5000, () -> changed.equals(alert()));

		// Clearing the cached name first means the wait below can pass only when a new query
		// answer arrives.
		SimoMateService.shareInstance().getGmate().setmWifiName("");
		((PortMMI) SimoMateService.shareInstance().getPortManager().getPorts().get(1)).sendQueryWifiInfo();
		until(app, 5000, () -> "GMate-NEW".equals(SimoGmateAPI.getInstance().getWifiName()));
		// The password is checked once the name has arrived, so both come from the device's answer
		// after the change.
		assertEquals("newpass.99", SimoGmateAPI.getInstance().getWifiPsw());
	}
}
