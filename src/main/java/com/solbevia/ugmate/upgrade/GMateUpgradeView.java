/*
 * Drives the dialogs for upgrading the device: startChecking asks GmateUpgradeManager to check,
 * either right away or on a repeating timer. The manager reports back through handleMessage with
 * SHOW_DIALOG, SHOW_PROGRESS or UPDATE_PROGRESS messages. One alert and one progress dialog are
 * kept, and each is replaced as new messages arrive. Button clicks call back into the manager to
 * download or recheck, or call cancel(), which stops the manager and the timer, closes both
 * dialogs and clears the context.
 */
package com.solbevia.ugmate.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.upgrade.tools.UpgradeException;
import com.solbevia.ugmate.widgets.UIAlertView;
import com.solbevia.ugmate.widgets.UIProgressDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GMateUpgradeView implements UIAlertView.IAlertViewCallback,
		GmateUpgradeManager.IGmateUpgradeView {
	public static final String TAG = "GMateUpgradeView";
	/**
	 *  Check gnote upgrade or not for every 24 hours
	 */
	public static final long SIMO_GMATE_UPGRADE_CHECK_TIMER = 60 * 60 * 24 * 1000;
	
	private Context mContext;
	/**
	 * Values of Message.what that handleMessage dispatches on.
	 */
	public static final int SHOW_DIALOG = 0x00;
	public static final int SHOW_PROGRESS = 0x01;
	public static final int UPDATE_PROGRESS = 0x02;
	/**
	 * Holds the last "prog" value from an UPDATE_PROGRESS message; onClickAlertView skips cancel()
	 * when it equals 32.
	 */
	private int mCurrentDialogIndex;
	private UIAlertView mUIAlertView;

	private UIProgressDialog mProgressDlg;
	/**
	 * Created eagerly, so all callers share the same dialogs, timer and context.
	 */
	private static GMateUpgradeView instance = new GMateUpgradeView();
	/**
	 * Non-null while a periodic check is scheduled, which stops a second call from scheduling
	 * another timer.
	 */
	private Timer mGmateUpgradeTimer = null;

	/**
	 * Whether this is an automatic upgrade check rather than a manual one.
	 */
	private boolean mAutoCheck = false;
	private GmateUpgradeManager mUpgradeManager = GmateUpgradeManager
			.getInstance();

	public static GMateUpgradeView getInstance() {
		return instance;
	}

	
	/**
	 * With delay > 0, the first check runs after delay ms on the Timer's thread and then every 24
	 * h; a repeat call only updates mContext and mAutoCheck, which the next timer run reads. With
	 * delay <= 0, the check runs at once on the caller's thread.
	 */
	public void startChecking(Context context, boolean auto, int delay) {
		mContext = context;
		mAutoCheck = auto;
		LogHelper.d(TAG, "startChecking,auto?:"+auto+",delay:" + delay);
		if (delay > 0) {
			if (mGmateUpgradeTimer == null) {
				mGmateUpgradeTimer = new Timer();
				mGmateUpgradeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mUpgradeManager.checkCondition(mAutoCheck, GmateUpgradeManager.DOWNLOAD_GMATE, GMateUpgradeView.this);
					}
				}, delay, SIMO_GMATE_UPGRADE_CHECK_TIMER);
			}
		} else {
			mUpgradeManager.checkCondition(mAutoCheck, GmateUpgradeManager.DOWNLOAD_GMATE, GMateUpgradeView.this);
		}

	}

	/**
	 * Stops the manager and the periodic check, closes both dialogs and drops the context.
	 */
	public void cancel() {
		LogHelper.d(TAG, " -- cancel() -- ");
		mUpgradeManager.cancel();
		if (mGmateUpgradeTimer != null) {
			mGmateUpgradeTimer.cancel();
			// Nulling the timer lets a later startChecking with a delay schedule a new one.
			mGmateUpgradeTimer = null;
		}
		if (mProgressDlg != null) {
			mProgressDlg.cancel();
			mProgressDlg = null;
		}
		if (mUIAlertView != null) {
			mUIAlertView.cancel();
			mUIAlertView = null;
		}
		mContext = null;
	}

	public void onShowProDlg() {
		LogHelper.d(TAG, " -- onShowProDlg() -- ");
		// The progress dialog is not shown while an alert is showing, so it never covers an open
		// alert.
		if (mProgressDlg != null
				&& (mUIAlertView == null || !mUIAlertView.isShowing())) {
			mProgressDlg.show();
		}
	}

	public void onHideProDlg() {
		LogHelper.d(TAG, " -- onHideProDlg() -- ");
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	@Override
	public void onClickAlertView(DialogInterface dialog, int which) {
		dialog.dismiss();
		// This is the callback for the plain error alert: any button closes it and then ends the
		// whole flow, unless mCurrentDialogIndex is 32.
		if (mCurrentDialogIndex != 32) {
			cancel();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		LogHelper.d(TAG, " --handleMessage()msg what= " + msg.what);
		if(msg.what != GMateUpgradeView.UPDATE_PROGRESS){
			LogHelper.d(TAG, "msg.what:" + msg.what + ", msg.arg1:"
					+ msg.arg1 + ", msg.arg2:" + msg.arg2);
		}
		
		// For SHOW_DIALOG, arg1 holds the download action and arg2 holds the result code.
		if (msg.what == GMateUpgradeView.SHOW_DIALOG) {
			// Dismiss progress dialog.
			if (mProgressDlg != null && mProgressDlg.isShowing()) {
				mProgressDlg.dismiss();
			}
			// Each branch shows a new alert in place of any earlier one.
			if (mUIAlertView != null) {
				mUIAlertView.cancel();
			}
			// Show popup to user to confirm wherther upgrade or not.
			if ((UpgradeException.UPGREDE_EXCEPTION_CHECK_SUCCESS == msg.arg2) || (UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_FILE_EXIST == msg.arg2)) {
				LogHelper.d(TAG, " --handleMessage() 000  ");
				showCheckedDialog(msg.arg1, msg.arg2);
			} else if (UpgradeException.UPGREDE_EXCEPTION_CHECK_EDITE_SN == msg.arg2) {
				// Error that offers to run the check again.
				mUIAlertView = new UIAlertView(mContext,
						new UIAlertView.IAlertViewCallback() {
							@Override
							public void onClickAlertView(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The positive button restarts the check.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									mUpgradeManager.startChecking();
								} else {
									cancel();
								}
							}
						});
				mUIAlertView.setTitle(UpgradeException.getErrorText(mContext,
						msg.arg2));
				mUIAlertView.setButton(mContext.getString(R.string.commom_ok),
						mContext.getString(R.string.commom_cancel));
				// The message body shows the temporary SN held by SimoGmateAPI.
				mUIAlertView.setMessage(SimoGmateAPI.getInstance().getTempSN());
				mUIAlertView.show();
			} else {
				LogHelper.d(TAG, " --handleMessage() 2222  ");
				mUIAlertView = new UIAlertView(mContext, this);
				mUIAlertView.setTitle("");
				mUIAlertView.setMessage(UpgradeException.getErrorText(
						mContext, msg.arg2));
				mUIAlertView.show();
			}
		} else if (msg.what == GMateUpgradeView.SHOW_PROGRESS) {
			// Each phase gets a fresh dialog, so the title and style set for an earlier phase do
			// not carry over.
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
			LogHelper.d(TAG, "msg.what == SHOW_PROGRESS msg.arg2= " + msg.arg2);
			mProgressDlg = new UIProgressDialog(mContext, new UIProgressDialog.IProgressDialogCallback() {
				@Override
				public void onClickProgressDialog(DialogInterface dialog, int which) {
					// Cancelling progress at any phase ends the whole flow, not just the dialog.
					cancel();
				}
			});
			// arg2: 0 checking, 1 downloading, 2 transferring to the device
			switch (msg.arg2) {
			case GmateUpgradeManager.UPGRADE_IS_CHECKING:
				mProgressDlg.setTitle(mContext
						.getString(R.string.update_check_now) + "...");
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				break;
			case GmateUpgradeManager.UPGRADE_IS_DOWNLOAD:
				String updtDnlding = mContext
						.getString(R.string.update_downloading);
				String updtFrmrUpdt = mContext
						.getString(R.string.update_firmware_update);
				mProgressDlg.setMessage(updtDnlding + " " + updtFrmrUpdt);
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDlg.setIndeterminate(false);
				break;

			case GmateUpgradeManager.UPGRADE_IS_SEND_FILE:
				mProgressDlg
						.setMessage(mContext
								.getString(R.string.update_sendto_gmate));
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDlg.setIndeterminate(false);
				break;
			}
			// An unmatched arg2 still gets a dialog with only this button and the default style.
			mProgressDlg.setButton(mContext.getString(R.string.commom_cancel));
			onShowProDlg();
		} else if (msg.what == GMateUpgradeView.UPDATE_PROGRESS) {
			// Progress updates that arrive before any SHOW_PROGRESS are ignored.
			if (mProgressDlg != null) {
				LogHelper.d(TAG, "msg.what == UPDATE_PROGRESS ");
				Bundle bundle = msg.getData();
				int prog = bundle.getInt("prog");
				int current = bundle.getInt("current");
				int total = bundle.getInt("total");
				int value = bundle.getInt("value");
				mCurrentDialogIndex = prog;
				LogHelper.d(TAG, "current:" + current + ", total:" + total
						+ ", value:" + value);
				// A value of -1 leaves the setting unchanged; with total 2048 and current 512, the
				// bar is set to max 2048 and progress 512, which is 25%.
				if (total != -1) {
					mProgressDlg.setMax(total);
				}

				if (current != -1) {
					mProgressDlg.setProgress(current);
				}
			}
		}
	}

	/**
	 * Asks the user to confirm; the positive button starts the download for action, and any other
	 * button cancels the flow.
	 */
	private void showCheckedDialog(final int action, int code) {
		LogHelper.d(TAG, "showCheckedDialog action=" + action);
		mUIAlertView = new UIAlertView(mContext, new UIAlertView.IAlertViewCallback() {
			@Override
			public void onClickAlertView(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					mUpgradeManager.startDownload(action);
				} else {
					cancel();
				}
			}
		});
		String message = "";
		// action: 0 client upgrade, 1 device upgrade, 2 error report
		switch (action) {
		case GmateUpgradeManager.DOWNLOAD_CLIENT: {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) mUpgradeManager.mCheckResult
					.get("upgrade_check_time_client");
			if (map != null) {
				message = (String) map.get("upgrade_check_result_message");
			}
		}
			break;
		case GmateUpgradeManager.DOWNLOAD_GMATE: {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) mUpgradeManager.mCheckResult
					.get("upgrade_check_time_gmate");
			if (map != null) {
				LogHelper.d(TAG, "map.toString():"+map.toString());
				message = (String) map.get("upgrade_check_result_message");
			}
		}
			break;
		case GmateUpgradeManager.SEND_FILE_GMATE:
			// The file-send case shows the error text for the code instead of a check message.
			message = UpgradeException.getErrorText(mContext, code);
			break;
		default:
			break;
		}
		// Returns without showing anything once cancel() has cleared mContext.
		if ((mContext == null) || (mUIAlertView == null)) {
			return;
		}
		mUIAlertView.setTitle(mContext
				.getString(R.string.about_check_update_title));
		mUIAlertView.setMessage(message);
		mUIAlertView.setButton(mContext.getString(R.string.update_upgrade),
				mContext.getString(R.string.commom_cancel));
		mUIAlertView.show();
	}
}
