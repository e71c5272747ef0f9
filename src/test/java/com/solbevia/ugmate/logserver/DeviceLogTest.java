// Job 2 of issue 7: the device's log is fetched over 9019 when it reports its serial while Settings is in front.
package com.solbevia.ugmate.logserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.Stubs;
import com.solbevia.ugmate.activity.SettingActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;
import com.solbevia.ugmate.common.SimoBaseDef;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogTest {

	@Test
	public void theDeviceLogIsWrittenUnderItsSerialWhenSettingsIsInFront() throws Exception {
		// The serial, Wi-Fi name and log text come from the same properties file the device
		// program started next reads.
		Properties device = new Properties();
		device.load(new FileInputStream("stubs/gmate-device.properties"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Stubs.start("GMateDevice.java");
		// A stored successful login lets the app reach the tabs screen without filling in the
		// login form.
		PreferenceManagerUtil.setHasBeanLoginSuccess(true);
		PreferenceManagerUtil.setLoginUserName("admin");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoViewTabs.class, 15000);
		// Settings is brought to the front before the phone joins the device's Wi-Fi, the
		// condition the test name sets.
		app.startActivity(new Intent(app.current, SettingActivity.class));
		app.run(3000);
		AppDriver.setWifi(device.getProperty("wifi.ssid"));
		// Expected folder: today's date, then GMATE, then the serial from the properties.
		File dir = new File(SimoBaseDef.LOG_BASE_DIR, new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "/GMATE/" + device.getProperty("sn"));
		byte[] sent = device.getProperty("log.text").getBytes(StandardCharsets.UTF_8);
		// Polls in 100 ms steps, at most 100 times, until a file exists and holds at least as many
		// bytes as were sent; listFiles returns null while the folder is absent.
		for (int i = 0; i < 100 && (dir.listFiles() == null || dir.listFiles().length == 0
				|| dir.listFiles()[0].length() < sent.length); i++) {
			app.run(100);
		}
		assertEquals(1, dir.listFiles().length);
		// The whole log arrives byte for byte with nothing added, in exactly one file.
		assertArrayEquals(sent, Files.readAllBytes(dir.listFiles()[0].toPath()));
	}

	@Test
	public void aLogFileThatCannotBeOpenedDropsTheChunk() throws Exception {
		File gmate = new File(SimoBaseDef.LOG_BASE_DIR, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/GMATE");
		gmate.getParentFile().mkdirs();
		// The empty file takes the GMATE path, so no serial folder can be made below it.
		Files.write(gmate.toPath(), new byte[0]); // a file where the device's log folder goes
		GmateLogFileWriter writer = GmateLogFileWriter.getInstance();
		writer.setGmateSn("SN1");
		writer.writeBytes("log".getBytes(StandardCharsets.UTF_8));
		// The file stays empty and writeBytes returns without throwing, so the chunk is dropped.
		assertEquals(0, gmate.length());
		// Deleted so later runs on the same date can make the GMATE folder.
		Files.delete(gmate.toPath());
	}
}
