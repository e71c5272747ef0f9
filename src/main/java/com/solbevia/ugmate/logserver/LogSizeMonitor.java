/*
 * checkFileSize measures the whole folder with ZipUtils.size and sorts its direct entries by the
 * newest modification time found anywhere beneath each one. It then deletes whole entries, oldest
 * first, until the total is at or below MAX_SIZE.
 */
package com.solbevia.ugmate.logserver;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.tools.ZipUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the log folder within MAX_SIZE bytes by deleting its oldest entries first.
 */
public class LogSizeMonitor {

	private static final String TAG = "LogSizeMonitor";
	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes. The L makes the product a long.
	 */
	public static final long MAX_SIZE = 50L * 1024 * 1024;

	public static void checkFileSize(File dir) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		long total = ZipUtils.size(dir);
		Arrays.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(newest(a), newest(b));
			}
		});
		for (int i = 0; i < entries.length && total > MAX_SIZE; i++) {
			// The size is taken before deleting. The total drops only if the entry itself is
			// removed, so a folder that is only partly deleted still counts in full and the loop
			// moves on to the next entry.
			long entrySize = ZipUtils.size(entries[i]);
			if (delete(entries[i])) {
				total -= entrySize;
				LogHelper.d(TAG, "deleted " + entries[i].getPath());
			}
		}
	}

	/**
	 * A folder counts as being as new as the newest file inside it, so one recent file keeps the
	 * whole folder from being deleted early.
	 */
	private static long newest(File f) {
		long time = f.lastModified();
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				time = Math.max(time, newest(c));
			}
		}
		return time;
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}
}
