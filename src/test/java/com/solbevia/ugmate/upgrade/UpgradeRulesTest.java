// Rules the firmware upgrade rests on: local firmware file names and versions, server answer codes, early download ends.
package com.solbevia.ugmate.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.Stubs;
import com.solbevia.ugmate.upgrade.tools.FirmwareManager;
import com.solbevia.ugmate.upgrade.tools.UpgradeDownloadTask;
import com.solbevia.ugmate.upgrade.tools.UpgradeDownloadTaskWithAsyncHttp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {

	@Test
	public void firmwareFilesMatchBySerialPrefixAndCompareByNumber() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("GM12345_3.4.10.0", FirmwareManager.firmwareCompareVersion("GM12345_3.4.9.1", "GM12345_3.4.10.0"));
		// With no local files there is nothing newer.
		assertFalse(FirmwareManager.firmwareHasNew("GM12345_3.4.9.0"));
		// A file of another serial prefix and an older one of the same prefix still give no new
		// version for 3.4.9.0.
		FirmwareManager.getFirmwareFile("GM30000_3.5.0.0").createNewFile();
		FirmwareManager.getFirmwareFile("GM12345_3.4.8.0").createNewFile();
		assertFalse(FirmwareManager.firmwareHasNew("GM12345_3.4.9.0"));
		File file = FirmwareManager.getFirmwareFile("GM12345_3.4.9.1");
		file.createNewFile();
		assertFalse("an older file of the serial is replaced", FirmwareManager.firmwareIsExists("GM12345_3.4.8.0"));
		assertTrue(FirmwareManager.firmwareHasNew("GM12345_3.4.9.0"));
		// An equal version is not new.
		assertFalse(FirmwareManager.firmwareHasNew("GM12345_3.4.9.1"));
		assertEquals("GM12345_3.4.9.1", FirmwareManager.getFirmwareLatestVersion("GM12345_3.4.9.0"));
	}

	@Test
	public void eachServerCodeShowsItsOwnAlert() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row pairs a server code with the alert string it must show; 11 is outside the
		// listed codes and gives the check-error text.
		int[][] codes = { { 10001, R.string.update_current_is_latest }, { 10002, R.string.update_no_version_upgraded },
				{ 10003, R.string.update_url_param_invalid }, { 11, R.string.update_check_error } };
		for (int[] code : codes) {
			// Not connected: the manual check first asks to check anyway; the server's answer follows.
			GMateUpgradeView.getInstance().startChecking(activity, false, 0);
			GmateUpgradeManager.getInstance().checkCallBack(GmateUpgradeManager.DOWNLOAD_GMATE, code[0], null);
			// Idling the main looper runs the posted UI work, so the alert shows before its
			// message is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(activity.getString(code[1]),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// a bare URL holds no version: the check failed, and no new version is offered
		GMateUpgradeView.getInstance().startChecking(activity, false, 0);
		GmateUpgradeManager.getInstance().checkCallBack(GmateUpgradeManager.DOWNLOAD_GMATE, 10, "http://127.0.0.1:1/x.bin");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.update_check_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelStopsTheDailyCheck() throws Exception {
		GMateUpgradeView view = GMateUpgradeView.getInstance();
		// true and 100000 start the periodic timer; the field is read reflectively because it is
		// private.
		view.startChecking(Robolectric.buildActivity(Activity.class).setup().get(), true, 100000);
		Field field = GMateUpgradeView.class.getDeclaredField("mGmateUpgradeTimer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(view);
		// A cancelled java.util.Timer throws IllegalStateException on schedule; reaching the
		// AssertionError means cancel left the timer live.
		view.cancel();
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 100000);
			throw new AssertionError("the daily check still runs with no screen");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void aServerThatIgnoresTheRangeReplacesThePartialDownload() throws Exception {
		// The local server on port 18080 serves the firmware file and ignores the Range header, as
		// the test name says.
		Stubs.start("StandInServer.java");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] full = Upgrades.serverFile("GM12345_3.4.9.1.bin");
		File file = FirmwareManager.getSoftwareFile("GM12345_3.4.9.1.bin");
		// Only the first 100 bytes are kept, like a download cut short.
		Files.write(file.toPath(), Arrays.copyOf(full, 100)); // an earlier download cut short
		final List<Integer> codes = new ArrayList<Integer>();
		// run is called on this thread, so the callback list is complete when it returns.
		new UpgradeDownloadTask(0, "http://127.0.0.1:18080/ota/files/GM12345_3.4.9.1.bin",
				new UpgradeDownloadTask.IUpgradeDownloadTaskCallback() {
					public void downloadCallBack(int action, int code) {
						codes.add(code);
					}

					public boolean networkIsAvailable() {
						return true;
					}

					public void updateProgressView(int action, int type, int current, int total, int buffer) {
					}
				}).run();
		// Exactly one callback, with code 20.
		assertEquals("[20]", codes.toString());
		// The file holds only the full download, not the old 100 bytes followed by it.
		assertArrayEquals(full, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aDownloadWithoutStorageOrUrlEndsAtOnceAndCanStillBeCancelled() {
		final List<Integer> codes = new ArrayList<Integer>();
		UpgradeDownloadTaskWithAsyncHttp.IUpgradeDownloadTaskCallbackWithAsyncHttp observer =
				new UpgradeDownloadTaskWithAsyncHttp.IUpgradeDownloadTaskCallbackWithAsyncHttp() {
			public void downloadCallBack(int action, int code) {
				codes.add(code);
			}

			public void updateProgressView(int a, int b, int c, int d, int e) {
			}

			public boolean networkIsAvailable() {
				return true;
			}
		};
		// With storage removed, start ends at once with code 21.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpgradeDownloadTaskWithAsyncHttp task = new UpgradeDownloadTaskWithAsyncHttp(1, "http://127.0.0.1:1/x", observer);
		task.start();
		// cancel after an early end must not throw or report again; the list shows exactly one
		// code per task.
		task.cancel();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty URL with storage mounted ends at once with code 20.
		task = new UpgradeDownloadTaskWithAsyncHttp(1, "", observer);
		task.start();
		task.cancel();
		assertEquals("[21, 20]", codes.toString());
	}
}
