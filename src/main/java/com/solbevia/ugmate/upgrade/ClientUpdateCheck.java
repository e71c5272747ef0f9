/*
 * Checks a server over HTTP for a newer version of the client app and reports the outcome in an
 * alert, from one shared instance. startCheckUpdate checks the network, shows a cancellable
 * progress dialog in the foreground, and starts a CheckUpdateTask thread. That thread calls
 * onCheckUpdateTaskFinished, which parses the reply into msg and mErrCode and posts
 * showUpdateInfoAlert to mHandler. setContext must be called first, because every dialog and
 * string lookup uses mContext. msg, mErrCode and mIsCancelled are shared between the worker thread
 * and the handler's thread.
 */
package com.solbevia.ugmate.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.widgets.UIAlertView;
import com.solbevia.ugmate.widgets.UIProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * To check whether there is new version of this client app.
 */
public class ClientUpdateCheck {
	/**
	 * SUCESS means the reply split into exactly four fields, NONE means any other successful
	 * reply, and FAIL means a non-200 status or an exception.
	 */
	private static int ERRCODE_CHECK_UPDATE_SUCESS = 1;
	private static int ERRCODE_CHECK_UPDATE_NONE = 2;
	private static int ERRCODE_CHECK_UPDATE_FAIL = 3;
	private static String TAG = "CheckClientUpdateController";
	private Context mContext;
	private CheckUpdateTask mUpgradeCheckTask;
	private String msg;
	private UIAlertView mUIAlertView;

	/**
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	private static ClientUpdateCheck mCheckUpdateManager = null;
	/**
	 * Bound to the looper of the thread that creates the instance, so posted alerts are built on
	 * that thread rather than on the worker thread.
	 */
	private Handler mHandler = new Handler();
	private UIProgressDialog mProgressDlg;
	/**
	 * When true, the progress dialog and the non-success alerts are suppressed, and a success
	 * alert appears at most once.
	 */
	private boolean mIsBackGround = false; // Is a background update checking
	/**
	 * Set from the progress dialog's cancel button and cleared at each start; while set, a
	 * finished check is dropped without any alert.
	 */
	private boolean mIsCancelled = false;
	/**
	 * The alert callback reads this at click time, so a button acts on the most recent result.
	 */
	private int mErrCode;

	private ClientUpdateCheck() {
	}

	public static ClientUpdateCheck getInstance() {
		if (mCheckUpdateManager == null) {
			mCheckUpdateManager = new ClientUpdateCheck();
		}
		return mCheckUpdateManager;
	}

	public void setContext(Context ct) {
		mContext = ct;
	}

	public void setIsBackGround(boolean bg) {
		this.mIsBackGround = bg;
	}

	/**
	 * The worker thread is not stopped; only its result is ignored.
	 */
	private void cancel() {
		this.mIsCancelled = true;
	}

	private void showCheckingUpdateProgress() {
		if (!mIsBackGround) {
			mProgressDlg = new UIProgressDialog(mContext,
					new UIProgressDialog.IProgressDialogCallback() {
						@Override
						public void onClickProgressDialog(DialogInterface dialog, int which) {
							ClientUpdateCheck.this.cancel();
						}
					});
			mProgressDlg.setTileResId(R.string.update_check_now);
			mProgressDlg.setButton(mContext
					.getString(R.string.commom_cancel));
			mProgressDlg.show();
		}
	}

	private void showNetworkUnavailable() {
		mUIAlertView = new UIAlertView(mContext, new UIAlertView.IAlertViewCallback() {
			@Override
			public void onClickAlertView(DialogInterface dialog, int which) {
			}
		});
		mUIAlertView.setTitle(mContext
				.getString(R.string.update_client_upgrade));
		mUIAlertView.setMessage(mContext.getString(R.string.common_network_err));
		mUIAlertView.setButton(mContext.getString(R.string.commom_ok));
		if (!mIsBackGround) {
			mUIAlertView.show();
		}
	}

	/**
	 * Start check whether there is a new version of client on server.
	 */
	public void startCheckUpdate() {
		if (SimoGmateAPI.getInstance().isConnectedNetWork()) {
			// Cleared here so that a cancellation from an earlier run does not swallow this
			// result.
			mIsCancelled = false;
			showCheckingUpdateProgress();
			doCheckUpdate();
		} else {
			showNetworkUnavailable();
		}
	}

	private void doCheckUpdate() {
		// For version "1.0.3" and language "en" the request is the base URL plus
		// "?csystem=2&c_currentversion=1.0.3&lang=en".
		String ver = Config.getVersion();
		String url = Config.shareInstance().CLIENT_UPDATE_URL_BASE
				+ "?csystem=2" + "&c_currentversion=" + ver + "&lang="
				+ Utils.getLocalLanguage();
		// Each call starts a new thread and replaces the reference to the previous one.
		mUpgradeCheckTask = new CheckUpdateTask(url);
		mUpgradeCheckTask.start();
	}

	/**
	 * Show alert to alert client whether need to upgrade.
	 *  
	 * @param msg
	 * 		Message to show.
	 * @param errcode
	 * 		Error code which is defined in this class.
	 */
	private void showUpdateInfoAlert(String msg, int errcode) {
		mUIAlertView = new UIAlertView(mContext, new UIAlertView.IAlertViewCallback() {
			@Override
			public void onClickAlertView(DialogInterface dialog, int which) {
				LogHelper.e(TAG, "onClickAlertView which:" + which);
				// Only a success result with the negative button opens the store listing; every
				// other click does nothing more.
				if (mErrCode == ERRCODE_CHECK_UPDATE_SUCESS) {
					if (DialogInterface.BUTTON_NEGATIVE == which) {
						String url = "https://play.google.com/store/apps/details?id=com.solbevia.ugmate";
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						mContext.startActivity(intent);
					}
				}
			}
		});
		mUIAlertView.setTitle(mContext
				.getString(R.string.update_client_upgrade));

		mUIAlertView.setMessage(msg);
		if (mErrCode == ERRCODE_CHECK_UPDATE_SUCESS) {
			// In the background the alert is shown only if SimoMateService has not yet flagged it,
			// and the flag is set before showing so later automatic checks stay silent.
			if (mIsBackGround) {
				SimoMateService service = SimoMateService.shareInstance();
				boolean isShow = service.hasShowAutoCheckApkUpdateDialog();
				if (!isShow) {
					service.setHasShowAutoCheckApkUpdateDialog(true);
					mUIAlertView
							.setButton(
									mContext.getString(R.string.update_client_temporarily_not_update),
									mContext.getString(R.string.update_client_update_now));
					mUIAlertView.show();
				}
			} else {
				mUIAlertView
						.setButton(
								mContext.getString(R.string.update_client_temporarily_not_update),
								mContext.getString(R.string.update_client_update_now));
				mUIAlertView.show();
			}
		} else {
			// The "none" and "fail" results get a single OK button and appear only in the
			// foreground.
			mUIAlertView.setButton(mContext
					.getString(R.string.commom_ok));
			if (!mIsBackGround) {
				mUIAlertView.show();
			}
		}
	}

	private void onCheckUpdateTaskFinished(String rsp, boolean isOK) {
		// After a cancellation, msg and mErrCode keep their previous values and nothing is posted.
		if (mIsCancelled) {
			return;
		}
		if (mProgressDlg != null) {
			mProgressDlg.cancel();
		}
		msg = mContext.getString(R.string.update_check_error);
		// Defaults to failure, so a non-OK call keeps the check-error text.
		mErrCode = ERRCODE_CHECK_UPDATE_FAIL;
		if (isOK) {
			// The body ends with "\n", so "1|2.0|3.1|notes\n" yields four fields and produces the
			// new client version line "2.0" and the firmware version line "3.1", with "notes"
			// appended right after it once trimmed.
			String[] array = rsp.split("\\|");
			if (array.length == 4) {
				msg = mContext.getString(R.string.update_client_new_client_ver)
						+ ":" + array[1] + "\n";
				msg += mContext.getString(R.string.update_client_new_firmware_ver) + ":"
						+ array[2];
				if (array[3] == null) {
					msg += array[3];
				} else {
					msg += array[3].trim();
				}
				mErrCode = ERRCODE_CHECK_UPDATE_SUCESS;
			} else {
				msg = mContext.getString(R.string.update_none);
				mErrCode = ERRCODE_CHECK_UPDATE_NONE;
			}
		}
		// The runnable reads msg and mErrCode when it runs on the handler's thread, not when it is
		// posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showUpdateInfoAlert(msg, mErrCode);
			}
		});
	}

	/**
	 * A worker thread that makes one GET request and reports exactly one result to
	 * onCheckUpdateTaskFinished.
	 */
	class CheckUpdateTask extends Thread {
		private String mUrl;

		public CheckUpdateTask(String url) {
			this.mUrl = url;
		}

		public void run() {
			super.run();
			try {
				LogHelper.r(TAG, "mUrl:" + mUrl);
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				int rsCode = conn.getResponseCode();
				LogHelper.e(TAG, "RSP rsCode:" + rsCode);
				// Only status 200 is read; each UTF-8 line is appended followed by "\n".
				if (rsCode == 200) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String message;
					StringBuilder rsp = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						rsp.append(line + "\n");
						line = br.readLine();
					}
					br.close();
					conn.disconnect();
					message = rsp.toString();
					LogHelper.e(TAG, "RSP02:" + message);
					onCheckUpdateTaskFinished(message, true);
				} else {
					onCheckUpdateTaskFinished(null, false);
				}
			} catch (Exception e) {
				// Any exception, such as an I/O or URL error, is reported as a failed check.
				onCheckUpdateTaskFinished(null, false);
				e.printStackTrace();
			}
		}
	}
}
