package com.solbevia.ugmate.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders, naming entries relative to the zip folder, and reports the share of
 * bytes written as a percentage.
 */
public class ZipUtils {

	public interface OnZipProgressListener {
		void onZipProgressValue(long percent);
	}

	private static File sZipFolder;
	private static OnZipProgressListener sListener;

	public static void setZipFolder(File folder) {
		sZipFolder = folder;
	}

	public static void setZipProgressListener(OnZipProgressListener listener) {
		sListener = listener;
	}

	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		long total = 0;
		for (File f : files) {
			total += size(f);
		}
		long[] done = new long[] { 0, total };
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File f : files) {
				add(out, f, done);
			}
		} finally {
			out.close();
		}
		if (sListener != null) {
			sListener.onZipProgressValue(100);
		}
	}

	/** The bytes of a file, or of all the files under a folder. */
	public static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long sum = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				sum += size(c);
			}
		}
		return sum;
	}

	private static String entryName(File f) {
		String path = f.getAbsolutePath();
		if (sZipFolder != null) {
			String base = sZipFolder.getAbsolutePath() + File.separator;
			if (path.startsWith(base)) {
				return path.substring(base.length());
			}
		}
		return f.getName();
	}

	private static void add(ZipOutputStream out, File f, long[] done) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					add(out, c, done);
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName(f)));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			// Only the length the file had when reached: a log still being written (this zip's
			// own progress lines go to the app's log file) would otherwise never end.
			long left = f.length();
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				left -= n;
				out.write(buf, 0, n);
				done[0] += n;
				if (sListener != null && done[1] > 0) {
					// 100 is sent only once the archive is closed.
					sListener.onZipProgressValue(Math.min(99, done[0] * 100 / done[1]));
				}
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
