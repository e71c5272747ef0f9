// Shared steps of the firmware upgrade tests: the stand-ins, a logged-in admin on the device's Wi-Fi, the dialogs.
package com.solbevia.ugmate.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.Stubs;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

class Upgrades {

	/** Starts the server and a device whose state is stubs/gmate-device.properties with lines added; returns the device. */
	static Process startStandIns(String... lines) throws Exception {
		Stubs.start("StandInServer.java");
		return Stubs.startDevice(lines);
	}

	/** A stored admin login; the app starts, then the phone joins the device's Wi-Fi, until state 5. */
	static AppDriver connect() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManagerUtil.setHasBeanLoginSuccess(true);
		PreferenceManagerUtil.setLoginUserName("admin");
		PreferenceManagerUtil.setLoginPassword("admin123");
		PreferenceManagerUtil.setMatchAccountNames(new HashSet<String>());
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoViewTabs.class, 10000);
		app.run(3000);
		AppDriver.setWifi("GMate-STANDIN");
		for (int i = 0; i < 150 && !connected(); i++) {
			app.run(100);
		}
		if (!connected()) {
			throw new AssertionError("device not connected");
		}
		return app;
	}

	static boolean connected() {
		return SimoGmateAPI.getInstance().getConnectGmateStatus() == 5 && !PreferenceManagerUtil.getTempSN().isEmpty();
	}

	/** Runs until the latest dialog shows text (title or message); fails after 15 s. */
	static AlertDialog waitFor(AppDriver app, String text) {
		for (int i = 0; i < 150; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing() && text(d).contains(text)) {
				return (AlertDialog) d;
			}
			app.run(100);
		}
		throw new AssertionError("no dialog \"" + text + "\"; latest: " + text(ShadowDialog.getLatestDialog()));
	}

	static String text(Dialog d) {
		if (d instanceof ProgressDialog) {
			return shadowOf((ProgressDialog) d).getTitle() + " / " + shadowOf((ProgressDialog) d).getMessage();
		}
		return d == null ? null : shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage();
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
	}

	static void clickOk(AlertDialog d) {
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** The stand-in server's firmware file. */
	static byte[] serverFile(String name) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/ota/files/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Runs until the device's firmware file has size bytes, then returns them. */
	static byte[] deviceFile(AppDriver app, File file, int size) throws Exception {
		for (int i = 0; i < 100 && file.length() != size; i++) {
			app.run(100);
		}
		return Files.readAllBytes(file.toPath());
	}
}
