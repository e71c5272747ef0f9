/*
 * Runs on its own thread and downloads one upgrade file into the CLIENT or GMATE folder chosen by
 * action (0 or 1) through FirmwareManager. When part of the file already exists, it resumes with
 * an HTTP Range header. Progress goes to updateProgressView and the outcome goes to
 * downloadCallBack. cancel(), called from another thread, clears the volatile isDownloading flag
 * to end the read loop and deletes the partial file while a transfer runs. An empty URL is
 * reported as success without any request.
 */
package com.solbevia.ugmate.upgrade.tools;

import android.os.Environment;

import com.solbevia.ugmate.common.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloadTask extends Thread {

	private static final int BLOCK_SIZE = 1500;
	private static final int DOWNLOAD_CONNECTION_TIMEOUT = 30000;
	private static final int DOWNLOAD_READ_TIMEOUT = 30000;
	public static final String TAG = "GMateUpgradeCheck";
	private String mUrl;
	private String fileName;
	private int mAction;
	private File mFile;
	/**
	 * Reused for every read; each step writes at most BLOCK_SIZE bytes.
	 */
	private byte[] mBlock = new byte[BLOCK_SIZE];
	private volatile boolean isDownloading;
	/**
	 * Bytes received since the last progress report; reset after each report.
	 */
	private int tempSendSize = 0;
	private IUpgradeDownloadTaskCallback mDownloadObserver;

	public UpgradeDownloadTask(int action, String url,
			IUpgradeDownloadTaskCallback downloadObserver) {
		super();
		this.mAction = action;
		this.mUrl = url;
		this.mDownloadObserver = downloadObserver;
		this.isDownloading = false;
		this.fileName = "";
		this.tempSendSize = 0;
	}

	/**
	 * Must be set before start(); left empty, the name is taken from the URL.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 通知大小变化
	 *
	 * @param currentSize 当前收到多大
	 * @param totalSize   文件总大小
	 * @param readSize    本次收到多大
	 */
	private void updateProgress(int currentSize, int totalSize, int readSize) {
		// Reports when the bytes since the last report exceed 1% of totalSize in integer math.
		// With totalSize 100000 and 1500-byte reads, 1500*100/100000 = 1 does not trigger but 3000
		// gives 3, so a report goes out every second block. When totalSize is -1 the quotient is
		// negative and no intermediate report is sent.
		tempSendSize += readSize;
		if (tempSendSize * 100 / totalSize > 1) {
			mDownloadObserver.updateProgressView(mAction, 0, currentSize, totalSize, tempSendSize);
			tempSendSize = 0;
		}
	}

	@Override
	public void run() {
		String url = this.mUrl;
		int currentSize = 0;
		int totalSize = 0;
		InputStream is;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_STORAGE_INVALID);
			return;
		}
		// The empty check comes before the network check, so it succeeds even offline.
		if ("".equals(url)) {
			mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS);
			return;
		}
		HttpURLConnection conn = null;
		if (!mDownloadObserver.networkIsAvailable()) {
			mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_NETWORK_INVALID);
			return;
		}
		try {
			try {
				URL urlNet = new URL(url);
				if ("".equals(fileName)) {
					//取下载的路径中最后/的后边的字符串可以作为文件名
					this.fileName = url.substring(url.lastIndexOf("/") + 1);
				}

				LogHelper.r(TAG, "url:" + urlNet);
				// Any other action leaves mFile null, and the FileOutputStream opened later throws
				// into the UNKNOWN report.
				switch (mAction) {

					case 0:
						mFile = FirmwareManager.getSoftwareFile(fileName);
						break;
					case 1:
						// For names of seven or more characters, getFile has already deleted
						// same-prefix files, so the resume size read below is 0 here.
						mFile = FirmwareManager.getFirmwareFile(fileName);
						break;
				}
				if (mFile != null && mFile.exists() == true) {
					FileInputStream fis = new FileInputStream(mFile);
					// The size of the existing file becomes the resume offset.
					currentSize = fis.available();
					fis.close();
				}
				int rsCode = -1;
				int tryCount = 0;
				// Up to two attempts, repeating only when getResponseCode returns -1; an exception
				// skips straight to the UNKNOWN report.
				while (tryCount < 2) {
					LogHelper.i(TAG, "for...");
					tryCount++;
					conn = (HttpURLConnection) urlNet.openConnection();
					conn.setConnectTimeout(DOWNLOAD_CONNECTION_TIMEOUT);
					LogHelper.d(TAG, "run,mCurSize:" + currentSize);
					// "bytes=5000-" asks for everything from byte 5000 onward; with no partial
					// data the header is omitted.
					if (currentSize > 0) {
						String sProperty = "bytes=" + currentSize + "-";
						conn.setRequestProperty("RANGE", sProperty);
					}
					rsCode = conn.getResponseCode();
					if (rsCode == -1) {
						conn.disconnect();
						conn = null;
					} else {
						break;
					}
				}
				LogHelper.r(TAG, "rsCode:" + rsCode);
				if (rsCode == 200 || rsCode == 206) {
					LogHelper.d(TAG, "run,mCurSize:" + currentSize
							+ ",response code:" + rsCode);
					// 200 ignores the range and sends the whole file, which replaces the partial one.
					if (rsCode == 200) {
						currentSize = 0;
					}
					// When resuming with 5000 bytes on disk and a 206 whose Content-Length is
					// 15000, totalSize becomes 20000.
					if (currentSize == 0) {
						LogHelper.d(TAG, "run,conn.getContentLength:"
								+ conn.getContentLength());
						totalSize = conn.getContentLength();
					} else {
						// 续传时服务器返回的是剩余部分的长度
						totalSize = conn.getContentLength() + currentSize;
					}

					// The first report carries the starting offset with a buffer size of 0.
					mDownloadObserver.updateProgressView(mAction, 0, currentSize, totalSize, 0);
					is = conn.getInputStream();
					LogHelper.d("downloadCallBack",
							"(is == null)" + (is == null));
					isDownloading = true;
					// Appends when resuming and truncates otherwise, matching the offset sent in
					// the Range header.
					FileOutputStream out = new FileOutputStream(mFile, currentSize > 0);
					LogHelper.d(TAG, "downloadCallBack,maxSize = "
							+ totalSize);
					int readSize = 0;
					while (isDownloading) {
						LogHelper.d("downloadCallBack",
								"isDownloading = " + isDownloading);
						conn.setReadTimeout(DOWNLOAD_READ_TIMEOUT);// 设置读取超时时间(毫秒)
						readSize = is.read(mBlock);
						// End of stream stops the loop; cancel() stops it instead by clearing the
						// flag once the current read returns.
						if (readSize == -1) {
							isDownloading = false;
							break;
						}
						LogHelper.d("downloadCallBack",
								"isDownloading readSize= " + readSize);
						out.write(mBlock, 0, readSize);
						out.flush();

						currentSize += readSize;

						this.updateProgress(currentSize, totalSize, readSize);
					}
					if (out != null) {
						out.close();
					}
					// A file shorter than totalSize gives SIZE_OVERFLOW; an equal length or an
					// unknown length (-1) gives success; a longer file matches neither and sends
					// no callback. After cancel() deleted the file, nothing is reported.
					if (mFile != null && mFile.exists() == true) {
						FileInputStream fi = new FileInputStream(mFile);
						if (totalSize > fi.available()) {
							mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SIZE_OVERFLOW);
						} else if (totalSize == fi.available() || totalSize == -1) { // -1: no length sent, read to the end
							mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS);
						}
						fi.close();
					}
				} else if (rsCode != 416) {
					mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_UNKNOWN);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.d("downloadCallBack",
						"downloadCallBack UPGREDE_EXCEPTION_UNKNOWN= ");
				mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_UNKNOWN);
			}

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The file is deleted only while a transfer is running; the flag is cleared in every case.
	 */
	public void cancel() {
		if (isDownloading && mFile != null && mFile.exists()) {
			LogHelper.i(TAG, "delete file");
			mFile.delete();
		}
		isDownloading = false;
	}


	/**
	 * All three methods are called from run(), on this thread; type is always 0 here, and
	 * bufferSize is the byte count since the last report.
	 */
	public interface IUpgradeDownloadTaskCallback {

		public void downloadCallBack(int action, int code);

		public boolean networkIsAvailable();

		/**
		 * 升级APP更新进度条进度,提供文件下载大小和总大小
		 */
		public void updateProgressView(int action, int type, int currentSize, int totalSize, int bufferSize);
	}

}
