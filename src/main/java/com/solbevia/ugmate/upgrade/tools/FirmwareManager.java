/*
 * Locates, checks and ranks OTA upgrade files kept in per-kind subfolders (CLIENT, GMATE) under an
 * OTA folder on external storage. Firmware names are a seven-character prefix, an underscore and a
 * dot-separated numeric version. findFirmwareFiles gathers the files that share a prefix, and
 * firmwareCompareVersion ranks them; hasNew and getFirmwareLatestVersion both build on that pair.
 * getFile prepares the target of a download: it creates the folder and, for firmware, deletes the
 * same-prefix files before returning the path. Several methods act only while external storage is
 * mounted, and otherwise return null or false.
 */
package com.solbevia.ugmate.upgrade.tools;

import android.os.Environment;

import com.solbevia.ugmate.common.LogHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Description:
 * <p>
 * 支持的Firmware文件名: 满足条件: <br>
 * 
 * 1:前7位为 [A-Za-z0-9]
 * 
 * 2:第7位开始为_1或_1.0或_1.0.0,以此类推 _后面只能为数字和'.'
 * <p>
 * <p>
 * ## 注意
 * 只支持一级目录扫描
 */
public class FirmwareManager {
	public static final String TAG = "GMateUpgradeCheck";

	/**
	 * Subfolder names under PATH, also passed as the action that selects which folder a lookup
	 * uses.
	 */
	public static final String SOFTWARE = "CLIENT";
	public static final String FIRMWARE = "GMATE";

	/**
	 * Evaluated once when the class loads, so a later change of external storage root is not
	 * picked up.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "Skyroam" + File.separator + "OTA";

	public static boolean firmwareHasNew(String path) {
		return hasNew(FIRMWARE, path);
	}

	/**
	 * hasNew only examines files when the action is FIRMWARE, so for SOFTWARE it returns false on
	 * every call.
	 */
	public static boolean softwareHasNew(String path) {
		return hasNew(SOFTWARE, path);
	}

	public static boolean firmwareIsExists(String path) {
		return isExists(FIRMWARE, path);
	}

	public static boolean softwareIsExists(String path) {
		return isExists(SOFTWARE, path);
	}

	/**
	 * Deletes existing firmware files with the same seven-character prefix before returning the
	 * path; see getFile.
	 */
	public static File getFirmwareFile(String path) {
		return getFile(FIRMWARE, path);
	}

	public static File getSoftwareFile(String path) {
		return getFile(SOFTWARE, path);
	}

	/**
	 * Returns a file name, not a version: the input itself when no same-prefix file is newer or
	 * the name is shorter than seven characters. For "ABCDEFG_1.2" with files "ABCDEFG_1.3" and
	 * "ABCDEFG_1.10", the result ends as "ABCDEFG_1.10" because components compare numerically (10
	 * > 3).
	 */
	public static String getFirmwareLatestVersion(String path) {
		String result = path;

		LogHelper.d(TAG, " -- getFirmwareLatestVersion() -- name:" + path);

		String pathNew = PATH + File.separator + FIRMWARE;

		if (path.length() < 7) {
			return path;
		}

		String nameFilter = path.substring(0, 7);

		File[] files = findFirmwareFiles(pathNew, nameFilter);

		if (files != null) {
			for (File file : files) {
				// The comparison returns the other name only when its version is strictly higher,
				// so equal versions keep the current result.
				if (!result.equals(firmwareCompareVersion(result, file.getName()))) {
					result = file.getName();
				}
			}
		}

		return result;
	}

	/**
	 * 获取所有的Firmware文件(文件名规则根据文件名和版本号)
	 * 
	 * @return 文件列表
	 */
	public static List<File> getFirmwares() {
		// Null, not an empty list, signals both an unmounted card and a folder with no matching
		// names.
		List<File> results = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String path = PATH + File.separator + FIRMWARE;
			File file = new File(path);
			// listFiles gives null when the folder is missing, which filesFilter treats as no
			// files.
			File[] files = file.listFiles();

			results = filesFilter(files);

			if (results.size() == 0) {
				results = null;
			}

		}

		return results;
	}

	/**
	 * 对所有文件用正则进行过滤
	 * @param files 平台下所有的文件
	 * @return
	 */
	private static List<File> filesFilter(File[] files) {
		List<File> results = new ArrayList<File>();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				try {	//使用正则定义命名规则
					// Exactly seven letters or digits, an underscore, then digit groups joined by
					// dots: "AB12CDE_1.0.3" matches, while "AB12CDE_1." and "AB12CDE_v1" do not.
					Pattern p = Pattern
							.compile("^[a-zA-Z0-9]{7}\\_(\\d+\\.)*\\d+$");
					Matcher m = p.matcher(name);
					if (m.matches()) {
						results.add(files[i]);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return results;
	}

	/**
	 * 获取Firmware的字节数组
	 * 
	 * @param name
	 *            正规firmware名字
	 * @return
	 */
	public static byte[] getFirmwareByteArray(String name) {
		// Reads the whole file under GMATE into memory; returns null when unmounted or when
		// opening or reading fails.
		byte[] ota = null;

		LogHelper.d(TAG, "-- getFirmwareByteArray() -- name:" + name);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String path = PATH + File.separator + FIRMWARE + File.separator
					+ name;
			File file = new File(path);

			FileInputStream in = null;

			try {
				in = new FileInputStream(file);

				int length = in.available();

				ota = new byte[length];

				// readFully needs exactly length bytes; a shorter stream throws EOFException,
				// which the IOException branch catches, leaving a buffer that is only partly
				// filled.
				new DataInputStream(in).readFully(ota);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ota;
	}

	/**
	 * 获得文件句柄
	 * 
	 * @param action
	 *            读取的是Firmware还是Software
	 * @return
	 */
	private static File getFile(String action, String name) {
		File file = null;

		LogHelper.d(TAG, "-- getFile() -- action:" + action + ", name:" + name);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String path = PATH + File.separator + action;
			File newPath = new File(path);
			// Creates the folder so the caller can write the returned File straight away.
			if (newPath != null && newPath.exists() == false) {
				newPath.mkdirs();
			}

			// Every file starting with the same seven characters is deleted, including one with
			// exactly this name, so no earlier copy or partial download survives.
			if (FIRMWARE.equals(action) && name.length() >= 7) {
				// 删除Firmware目录下所有相同文件名开头的文件
				String nameFilter = name.substring(0, 7);

				File[] files = findFirmwareFiles(path, nameFilter);

				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
			}

			path = path + File.separator + name;

			file = new File(path);
		}

		return file;
	}

	/**
	 * 储存地址是否存在
	 * 
	 * @param action
	 * @param name
	 * @return
	 */
	private static boolean isExists(String action, String name) {
		// Checks only the exact name, with no prefix or version matching.
		boolean result = false;

		LogHelper.d(TAG, "-- isExists() -- action:" + action + ", name:" + name);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			File file = new File(PATH + File.separator + action
					+ File.separator + name);

			if (file != null) {
				result = file.exists();
			}
		}
		return result;
	}

	/**
	 * 判断本地存放目录里是否有比传入名字版本更新的文件
	 * 1:获取本地目录相应的Firmware下前7位相同的文件
	 * 2:遍历判断是否有版本比传入的name更新的文件
	 * @param name
	 * @return
	 */
	private static boolean hasNew(String action, String name) {
		// True as soon as one same-prefix file has a strictly higher version than name.
		boolean result = false;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String path = PATH + File.separator + action;

			if (FIRMWARE.equals(action) && name.length() >= 7) {
				String nameFilter = name.substring(0, 7);

				File[] files = findFirmwareFiles(path, nameFilter);

				if (files != null) {
					for (File file : files) {
						if (!name.equals(firmwareCompareVersion(name,
								file.getName()))) {
							result = true;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 版本比较
	 * 
	 * @param oldName
	 * @param newName
	 * @return 返回版本号最新的文件名字
	 */
	public static String firmwareCompareVersion(String oldName, String newName) {
		// Compares the text after the first underscore as dot-separated integers, and treats
		// missing components as 0. "X_1.2" against "X_1.2.0" is a tie and returns oldName; "X_1.9"
		// against "X_1.10" returns newName. A component that is not a number throws before any
		// break, so oldName is returned.
		String result = oldName;

		LogHelper.d(TAG, " -- firmwareCompareVersion() -- oldName:" + oldName
				+ ", newName:" + newName);

		try {
			String oldVersion = oldName.substring(oldName.indexOf("_") + 1);
			String newVersion = newName.substring(newName.indexOf("_") + 1);

			String[] oldParts = oldVersion.split("\\.");
			String[] newParts = newVersion.split("\\.");

			if (oldParts != null && newParts != null) {
				int oldLen = oldParts.length;
				int newLen = newParts.length;

				int len = (oldLen > newLen) ? oldLen : newLen;

				for (int i = 0; i < len; i++) {
					int oldValue = 0;
					int newValue = 0;
					if (i < oldLen && oldParts != null) {
						oldValue = Integer.parseInt(oldParts[i]);
					}

					if (i < newLen && newParts != null) {
						newValue = Integer.parseInt(newParts[i]);
					}

					if (newValue > oldValue) {
						result = newName;
						break;
					} else if (oldValue > newValue) {
						result = oldName;
						break;
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Firmware文件过滤规则
	 * 
	 */
	private static class FirmwareFilenameFilter implements FilenameFilter {

		private String mPrefix;

		public FirmwareFilenameFilter(String prefix) {
			mPrefix = prefix;
		}

		/**
		 * Case-sensitive prefix test only; the naming pattern in filesFilter is not applied here.
		 */
		public boolean accept(File dir, String filename) {
			return filename.startsWith(mPrefix);
		}
	}

	/**
	 * 按照前7位 过滤所有的Firmware文件(文件名规则根据文件名和版本号)
	 * 
	 * @param dirPath
	 *            根目录(所有同类的升级文件放在一个父文件夹中,如Firmware) <br>
	 * @param prefix
	 *            过滤的文件名(一般取待校验文件的前7位)
	 * 
	 * @return 文件列表
	 */
	private static File[] findFirmwareFiles(String dirPath, String prefix) {

		File dir = new File(dirPath);

		// list returns null when the folder is missing or unreadable, and the method then returns
		// null as well.
		String[] names = dir.list(new FirmwareFilenameFilter(prefix));

		File[] files = null;

		// 遍历files
		if (names != null) {
			files = new File[names.length];
			for (int i = 0; i < names.length; i++) {// 遍历符合prefix规则的名字
				LogHelper.d(TAG, " -- findFirmwareFiles() -- name:" + names[i]);
				files[i] = new File(dirPath + File.separator + names[i]);
			}
		}

		return files;
	}
}
