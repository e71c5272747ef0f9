// Issue 4, job 5: the service's timer fetches the config, saves it as localConfigFile.json and applies it; the next start reads it; Exit stops the timer.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.service.SimoMateService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Covers the config refresh: the served config replaces the packaged one and is saved, a later
 * start reads the saved file, a truncated file falls back to the packaged values, and destroying
 * the service cancels its timer.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {

	@Test
	public void theTimerRefreshesTheConfigAndTheNextStartReadsIt() throws Exception {
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("\"HomeWiFi\"");
		// The packaged config is read before launch and gives an interval of 60; the served one
		// gives 30.
		assertEquals(60, Config.shareInstance().CONFIG_UPDATE_INTERVAL); // the packaged config
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		File saved = new File(app.current.getFilesDir(), "localConfigFile.json");
		// Polls up to 100 rounds for the served interval, then asserts it, so a slow fetch fails
		// here.
		for (int i = 0; i < 100 && Config.shareInstance().CONFIG_UPDATE_INTERVAL != 30; i++) {
			app.run(100);
		}
		assertEquals(30, Config.shareInstance().CONFIG_UPDATE_INTERVAL); // the served config
		assertTrue(saved.isFile());
		Field config = Config.class.getDeclaredField("mConfig");
		config.setAccessible(true);
		// Nulling the static mConfig makes shareInstance build a new config, as on a fresh start;
		// it now reads 30 from the saved file.
		config.set(null, null); // a new start
		assertEquals(30, Config.shareInstance().CONFIG_UPDATE_INTERVAL);
		assertEquals("http://127.0.0.1:18080/config", Config.shareInstance().CONFIG_URL);
		// A truncated JSON file makes the rebuild fall back to the packaged 60, while CONFIG_URL
		// is the same in both.
		java.nio.file.Files.write(saved.toPath(), "{\"login_url\": \"http://127.0.0.1:18".getBytes()); // a cut write
		config.set(null, null);
		assertEquals(60, Config.shareInstance().CONFIG_UPDATE_INTERVAL);
		assertEquals("http://127.0.0.1:18080/config", Config.shareInstance().CONFIG_URL);
	}

	@Test
	public void exitStopsTheConfigTimer() throws Exception {
		// The service is created and destroyed at once.
		SimoMateService service = org.robolectric.Robolectric.buildService(SimoMateService.class).create().destroy().get();
		Field field = SimoMateService.class.getDeclaredField("mConfigCheckTimer");
		field.setAccessible(true);
		// Timer.schedule throws IllegalStateException on a cancelled timer, so catching it proves
		// destroy cancelled the timer; a live timer takes the task, and the AssertionError fails
		// the test.
		try {
			((Timer) field.get(service)).schedule(new TimerTask() {
				public void run() {
				}
			}, 100000);
			throw new AssertionError("the config timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
