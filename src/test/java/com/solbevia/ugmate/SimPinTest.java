package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SimoLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8, job 1: the device asks for the SIM's PIN and the app's dialog answers it. */
@RunWith(RobolectricTestRunner.class)
public class SimPinTest {

	/**
	 * Starts the stand-ins with a SIM locked as lock ("pin" or "puk") and the app on the login
	 * screen, then puts the phone on the device's Wi-Fi: the device asks once port 1 is bound.
	 */
	static AppDriver startLocked(String lock) throws Exception {
		Stubs.startDevice("sim.lock=" + lock);
		Stubs.start("StandInServer.java");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		AppDriver.setWifi("GMate-STANDIN");
		return app;
	}

	/** Waits for the PIN/PUK dialog to show title. */
	static AlertDialog waitForTitle(AppDriver app, String title) {
		for (int i = 0; i < 100; i++) {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			if (d != null && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
				return d;
			}
			app.run(100);
		}
		throw new AssertionError("no dialog titled " + title + ", latest " + ShadowDialog.getLatestDialog());
	}

	static void enter(AppDriver app, AlertDialog d, String code) {
		((EditText) d.findViewById(R.id.sim_card_pin_value)).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(300);
	}

	static String label(AlertDialog d) {
		TextView label = (TextView) d.findViewById(R.id.sim_card_pin_lable);
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
	}

	@Test
	public void shortOrWrongPinIsRefusedAndTheRightOneUnlocksTheSim() throws Exception {
		AppDriver app = startLocked("pin");
		String enterPin = app.current.getString(R.string.pin_enter_sim_pin);
		AlertDialog d = waitForTitle(app, enterPin + "(3)");
		assertEquals(null, label(d));

		// under 4 digits: ignored, nothing is sent (the device would answer with one try fewer)
		enter(app, d, "12");
		app.run(1000);
		assertEquals(enterPin + "(3)", String.valueOf(shadowOf(d).getTitle()));
		assertTrue(d.findViewById(R.id.sim_card_pin_value).isEnabled());

		enter(app, d, "0000");
		waitForTitle(app, enterPin + "(2)");
		assertEquals(app.current.getString(R.string.pin_code_error), label(d));

		View window = d.getWindow().getDecorView();
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		enter(app, d, "1234"); // the dialog closes before its keyboard timer (1 s) is due
		assertUnlocked(app, window);
		app.run(1500);
		assertEquals("[]", crashes.toString());
	}

	/** The device accepted: the dialog's window is gone and the SIM's details arrive. */
	static void assertUnlocked(AppDriver app, View window) {
		for (int i = 0; i < 100 && (window.isAttachedToWindow()
				|| !"Stand-in Mobile".equals(SimoGmateAPI.getInstance().getOperator((short) 0))); i++) {
			app.run(100);
		}
		assertFalse(window.isAttachedToWindow());
		assertEquals("Stand-in Mobile", SimoGmateAPI.getInstance().getOperator((short) 0));
	}
}
