// Job 1 of issue 7: the app's own log file, the uncaught exception handler and the log size monitor.
package com.solbevia.ugmate.logserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solbevia.ugmate.AppDriver;
import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.common.SimoBaseDef;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theAppLogsToItsFileAndAnUncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// A one-element array lets the lambda record the exception it receives, because a local
		// captured by a lambda must be effectively final.
		final Throwable[] handedOn = new Throwable[1];
		// The recorder is installed before launch, so a handler the app sets at startup that
		// passes exceptions on to the previous default reaches this slot; assertSame below checks
		// that hand-on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		AppDriver.launch().runUntil(SimoLoginActivity.class, 10000);
		RuntimeException boom = new RuntimeException("boom for issue 7");
		// The handler in place after launch is called directly on this thread instead of throwing,
		// so logging and hand-on finish before the asserts.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, handedOn[0]);
		// The line logged after exitLogHelper must not reach the file, as the last assert checks.
		LogHelper.exitLogHelper();
		LogHelper.r("AppLogTest", "after exit");

		// The folder is today's date in yyyy-MM-dd form plus /APP under LOG_BASE_DIR, and it must
		// hold exactly one file.
		File[] files = new File(SimoBaseDef.LOG_BASE_DIR,
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/APP").listFiles();
		assertEquals(1, files.length);
		String log = new String(Files.readAllBytes(files[0].toPath()));
		// The startup line shows ordinary logging reached the file, and the exception's message
		// shows the handler wrote there too.
		assertTrue(log.contains("SimoStartupActivity: boss url:"));
		assertTrue(log.contains("boom for issue 7"));
		assertFalse(log.contains("after exit"));
	}

	@Test
	public void theSizeMonitorDeletesTheOldestEntriesUntilTheFolderFits() throws Exception {
		// The monitor works on the folder it is given, here a temporary one, so the real log base
		// folder is left alone.
		File dir = tmp.newFolder("Skyroam_Log");
		// Three 20 MB entries with times 1000, 2000 and 3000 ms give 60 MB; after one check only
		// the two newer entries remain.
		File oldest = entry(dir, "2024-01-01", 20, 1000);
		File old = entry(dir, "2024-01-02", 20, 2000);
		File recent = entry(dir, "2024-01-03", 20, 3000);
		LogSizeMonitor.checkFileSize(dir);
		assertEquals(Arrays.asList(old.getName(), recent.getName()), Arrays.asList(dir.list()).stream().sorted().toList());
		assertFalse(oldest.exists());
		// A second check on the folder that now fits deletes nothing.
		LogSizeMonitor.checkFileSize(dir);
		assertEquals(2, dir.list().length);
	}

	/** A date folder holding one file of mb megabytes (sparse) last changed at time. */
	private static File entry(File dir, String name, int mb, long time) throws Exception {
		// The file sits at name/APP/log.txt, the same date-then-APP layout the first test reads
		// from LOG_BASE_DIR.
		File folder = new File(dir, name + "/APP");
		folder.mkdirs();
		File file = new File(folder, "log.txt");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// setLength grows the file without writing data; the 1024L factors make the product long,
		// so 20 gives 20971520 bytes.
		raf.setLength(mb * 1024L * 1024L);
		raf.close();
		// The same time goes on the file, its APP folder and the dated folder, so whichever of
		// them gets compared, the order is the same.
		file.setLastModified(time);
		folder.setLastModified(time);
		folder.getParentFile().setLastModified(time);
		return folder.getParentFile();
	}
}
