package com.solbevia.ugmate.upgrade.tools;

import com.solbevia.ugmate.common.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeCheckTask extends Thread {

	public static final String TAG = "UpgradeCheckTask";
	private String mUrl;
	private int mAction;
	private HttpURLConnection conn;
	private IUpgradeCheckTaskCallBack mUpgradeCheckTaskObserver;
	

	public UpgradeCheckTask(int action, String url,
			IUpgradeCheckTaskCallBack upGradeCheckTask) {
		this.mAction = action;
		this.mUrl = url;
		this.mUpgradeCheckTaskObserver = upGradeCheckTask;
	}

	@Override
	public void run() {
		int responseCode = 0;
		String code = "";
		// The network is checked before any connection is opened, and the network-invalid code is
		// reported instead.
		if (!mUpgradeCheckTaskObserver.networkIsAvailable()) {
			mUpgradeCheckTaskObserver.checkCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_NETWORK_INVALID, null);
			return;
		}
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("RANGE", "bytes=0-");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// getResponseCode sends the request, so the timeouts and the RANGE header must be set
			// before it.
			int rsCode = conn.getResponseCode();
			LogHelper.r(TAG, "run,url:" + url);
			if (rsCode == 200) {
				// 获取URL的输入流
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				int temp = br.read();
				while (temp != -1) {
					// Dropping CR and LF keeps a trailing newline from breaking startsWith or
					// parseInt; line breaks inside the body are removed too.
					if (temp != 13 && temp != 10) {
						code += (char) temp;
					}
					temp = br.read();
				}
				br.close();
				LogHelper.d(TAG, "run,action = " + mAction
						+ ", new version url = " + code);
				if (code != null && code.startsWith("http://")) {
					LogHelper
							.d(TAG,
									"run,responseCode:UPGREDE_EXCEPTION_CHECK_SUCCESS");
					mUrl = code;
					mUpgradeCheckTaskObserver.checkCallBack(mAction,
							UpgradeException.UPGREDE_EXCEPTION_CHECK_SUCCESS, mUrl);
					return;
				} else {
					// -1 marks an unparseable body, so a body that is literally "-1" is also
					// reported as check-failed; "404" is passed through as code 404.
					responseCode = -1;
					try {
						responseCode = Integer.parseInt(code);
					} catch (Exception e) {
					}
					LogHelper.d(TAG, "run,responseCode:" + responseCode);
					if (responseCode != -1) {
						mUpgradeCheckTaskObserver.checkCallBack(mAction,
								responseCode, null);
						return;
					} else {
						mUpgradeCheckTaskObserver.checkCallBack(mAction,
								UpgradeException.UPGREDE_EXCEPTION_CHECK_FAILED, null);
						return;
					}
				}
			} else {
				LogHelper.e(TAG, "rsCode : " + rsCode);
				mUpgradeCheckTaskObserver.checkCallBack(mAction,
						UpgradeException.UPGREDE_EXCEPTION_CHECK_FAILED, null);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception isChecking : " + e.toString());
			mUpgradeCheckTaskObserver.checkCallBack(mAction,
					UpgradeException.UPGREDE_EXCEPTION_CHECK_FAILED, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Both methods are called from run(), so they execute on this thread when it is started with
	 * start().
	 */
	public interface IUpgradeCheckTaskCallBack {

		public void checkCallBack(int action, int code, String url);

		public boolean networkIsAvailable();
	}
}
