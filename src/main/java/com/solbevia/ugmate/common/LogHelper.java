/*
 * The d, i, e and r methods all end in write, which prints to logcat outside any lock and then,
 * under the class lock it shares with initLocalLogUtil and exitLogHelper, appends a timestamped
 * "level/tag: msg" line to the open file. Holding that lock means lines from several threads don't
 * interleave in the file, and the writer can't be closed halfway through a line. The file sits in
 * a per-day folder and is named by the date and time it was opened, to the second. It is opened in
 * append mode.
 */
package com.solbevia.ugmate.common;

import android.util.Log;

import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.config.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat and, between initLocalLogUtil and exitLogHelper, to a
 * local file under SimoBaseDef.LOG_BASE_DIR/<date>/APP/. The Config flags choose which levels are
 * written; before the application exists every level is.
 */
public class LogHelper {

	private static final String TAG = "LogHelper";
	private static Writer sWriter;

	/**
	 * Later calls keep the first file until exitLogHelper clears sWriter. If the FileWriter can't
	 * be opened, sWriter stays null and lines go only to logcat.
	 */
	public static synchronized void initLocalLogUtil() {
		if (sWriter != null) {
			return;
		}
		Date now = new Date();
		File dir = new File(SimoBaseDef.LOG_BASE_DIR + File.separator
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + File.separator + "APP");
		// The result of mkdirs is ignored. A folder that can't be made shows up as the IOException
		// below, because FileNotFoundException is an IOException.
		dir.mkdirs();
		try {
			sWriter = new FileWriter(new File(dir,
					new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.US).format(now) + ".txt"), true);
		} catch (IOException e) {
			Log.e(TAG, "initLocalLogUtil", e);
		}
	}

	public static synchronized void exitLogHelper() {
		if (sWriter != null) {
			try {
				sWriter.close();
			} catch (IOException e) {
				Log.e(TAG, "exitLogHelper", e);
			}
			// This is cleared even when close fails, so a later initLocalLogUtil opens a new file
			// instead of returning early.
			sWriter = null;
		}
	}

	public static void d(String tag, String msg) {
		if (enabled('D')) {
			write(Log.DEBUG, "D", tag, msg);
		}
	}

	public static void d(String tag, String format, Object... args) {
		if (enabled('D')) {
			write(Log.DEBUG, "D", tag, String.format(Locale.US, format, args));
		}
	}

	public static void d(String tag, String msg, byte[] data) {
		if (enabled('D')) {
			StringBuilder sb = new StringBuilder(msg);
			if (data != null) {
				for (byte b : data) {
					// The mask keeps a negative byte from printing as eight hex digits. For
					// example, -1 becomes 0xff and is appended as " ff".
					sb.append(String.format(Locale.US, " %02x", b & 0xff));
				}
			}
			write(Log.DEBUG, "D", tag, sb.toString());
		}
	}

	public static void i(String tag, String msg) {
		if (enabled('I')) {
			write(Log.INFO, "I", tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled('E')) {
			write(Log.ERROR, "E", tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (enabled('E')) {
			write(Log.ERROR, "E", tag, msg + "\n" + Log.getStackTraceString(t));
		}
	}

	/** Always written, whatever the Config flags say. */
	public static void r(String tag, String msg) {
		write(Log.INFO, "R", tag, msg);
	}

	public static void logf(String format, Object... args) {
		d(TAG, format, args);
	}

	public static void print(String msg) {
		d(TAG, msg);
	}

	/**
	 * A 'D' or any other letter falls through to Config.debug.
	 */
	private static boolean enabled(char level) {
		if (SimoApp.getAppContext() == null) {
			return true;
		}
		switch (level) {
		case 'I':
			return Config.info();
		case 'E':
			return Config.error();
		default:
			return Config.debug();
		}
	}

	private static void write(int priority, String level, String tag, String msg) {
		// String.valueOf turns a null msg into "null" before it reaches logcat.
		Log.println(priority, tag, String.valueOf(msg));
		synchronized (LogHelper.class) {
			if (sWriter != null) {
				try {
					sWriter.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
							+ " " + level + "/" + tag + ": " + msg + "\n");
					// Flushing after each line leaves nothing waiting in the writer's buffer if
					// the process dies.
					sWriter.flush();
				} catch (IOException e) {
					Log.e(TAG, "write", e);
				}
			}
		}
	}
}
