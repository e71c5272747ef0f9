package com.solbevia.ugmate;

import static com.solbevia.ugmate.SimPinTest.enter;
import static com.solbevia.ugmate.SimPinTest.label;
import static com.solbevia.ugmate.SimPinTest.assertUnlocked;
import static com.solbevia.ugmate.SimPinTest.waitForTitle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, job 2: the device asks for the PUK; the dialog takes the PUK and a new PIN twice. */
@RunWith(RobolectricTestRunner.class)
public class SimPukTest {

	@Test
	public void aMismatchedConfirmationStartsAgainAtThePukAndTheRightEntriesUnlock() throws Exception {
		AppDriver app = SimPinTest.startLocked("puk");
		String enterPuk = app.current.getString(R.string.puk_enter_sim_puk) + "(10)";
		AlertDialog d = waitForTitle(app, enterPuk);
		// At the PUK step the label is visible and shows the change-PIN text.
		assertEquals(app.current.getString(R.string.pin_change_pin), label(d));

		enter(app, d, "12345678");
		assertEquals(app.current.getString(R.string.puk_enter_new_sim_pin), String.valueOf(shadowOf(d).getTitle()));
		enter(app, d, "4321");
		assertEquals(app.current.getString(R.string.puk_confirm_new_sim_pin), String.valueOf(shadowOf(d).getTitle()));
		// 4322 differs from the new PIN 4321, so the dialog returns to the PUK title, still ending
		// in (10), and shows the mismatch label.
		enter(app, d, "4322");
		assertEquals(enterPuk, String.valueOf(shadowOf(d).getTitle()));
		assertEquals(app.current.getString(R.string.puk_confirm_pin_error), label(d));

		View window = d.getWindow().getDecorView();
		enter(app, d, "12345678");
		enter(app, d, "4321");
		// Unlike the PIN test, the keyboard timer fires here while the dialog is still open, and
		// the final entry must still unlock.
		app.run(1500); // the user types; the dialog's keyboard timer (1 s) has run
		enter(app, d, "4321");
		assertUnlocked(app, window);
	}
}
