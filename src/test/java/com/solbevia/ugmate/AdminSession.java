// Test helper for the device jobs: starts the stand-in device, runs the app to its login screen,
// joins the device's Wi-Fi and logs in as admin through the login screen.
package com.solbevia.ugmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.concurrent.Callable;

import com.solbevia.ugmate.activity.SettingActivity;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;

public class AdminSession {

	/** The device's Wi-Fi (Robolectric's WifiInfo adds the quotes Android shows). */
	public static final String SSID = "GMate-STANDIN";

	/** The stand-in device; its stdin pushes reports. */
	public static Process device;
	/** What the stand-in device printed ("rx 257 port 255 len 5", ...). */
	public static final StringBuffer deviceLog = new StringBuffer();

	/** Starts the device, launches the app and waits for its login screen (phone off Wi-Fi). */
	public static AppDriver start() {
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith("[GMateDevice.java] ")) {
					deviceLog.append(line.substring(19)).append('\n');
				}
				super.println(line);
			}
		});
		device = Stubs.start("GMateDevice.java");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		return app;
	}

	/** Types a user name and password on the login screen and taps Log in. */
	public static void login(AppDriver app, String name, String password) {
		((EditText) app.current.findViewById(R.id.welcome_logon)).setText(name);
		((EditText) app.current.findViewById(R.id.welcome_logon_pwd)).setText(password);
		app.current.findViewById(R.id.login_btn).performClick();
	}

	/** From the start to the tabs, logged in as admin with the device's password. */
	public static AppDriver toSettings() throws Exception {
		AppDriver app = start();
		AppDriver.setWifi(SSID);
		until(app, 10000, () -> SimoGmateAPI.getInstance().is3GmateWifi());
		login(app, "admin", "admin123");
		app.runUntil(SimoViewTabs.class, 20000);
		app.run(1000);
		return app;
	}

	/**
	 * Robolectric's TabHost only records its tabs, so this opens the Settings tab's activity from
	 * its tab's intent, as the tab host would, and makes it the current screen.
	 */
	public static SettingActivity settings(AppDriver app) {
		TabHost host = ((TabActivity) app.current).getTabHost();
		app.startActivity(shadowOf(shadowOf(host).getSpecByTag("tag_setting")).getContentAsIntent());
		return (SettingActivity) app.current;
	}

	/** Pushes a report line (battery N, signal SIM N, ...) through the device's stdin. */
	public static void push(String line) throws Exception {
		device.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		device.getOutputStream().flush();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the app until done is true, or fails after timeoutMillis. */
	public static void until(AppDriver app, long timeoutMillis, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out at " + app.current + " " + app.visibleTexts());
			}
			app.run(100);
		}
	}

	public static int state() {
		return ConnectionManager.shareInstance().getConnectGmateStatus();
	}
}
