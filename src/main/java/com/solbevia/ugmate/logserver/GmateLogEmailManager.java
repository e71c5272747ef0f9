/*
 * Gathers logs into a zip archive while showing progress in one horizontal dialog. synchGmateLog
 * starts a run: with a 3G device connected it sends a log-state query, and startDownloadGmateLog,
 * which acts only after such a query, either downloads the device log through GMateLogRequestTask,
 * filling the bar from 0 to 49, or goes straight to zipping. startZipTask then compresses
 * SimoBaseDef.LOG_BASE_DIR on a worker thread, and ZIPHandler maps zip progress onto 50 to 100 on
 * the main looper. Eight-second timers end a stalled connect or download by zipping what is there.
 * setContext must be called before synchGmateLog, since the dialog is built from it.
 */
package com.solbevia.ugmate.logserver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.common.SimoBaseDef;
import com.solbevia.ugmate.tools.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GmateLogEmailManager implements GMateLogRequestTask.OnDownloadSizeListener{

	public static final String TAG = "GmateLogEmailManager";
	/**
	 * Built eagerly; the constructor binds ZIPHandler to the main looper, so progress messages
	 * from the zip thread are handled on the UI thread.
	 */
	private static GmateLogEmailManager logMailManager = new GmateLogEmailManager();
	private Context mContext;
	/**
	 * Set by synchGmateLog when a query is sent and cleared by startDownloadGmateLog, so each
	 * query is answered at most once.
	 */
	private boolean hadQueryGmateLog = false;
	private ProgressDialog mProgressDlg;
	private OnGmateLogPrepareListener mLogPrepareListener;
	private int mDownloadProgress;
	/**
	 * Set by the dialog's stop button and cleared when synchGmateLog starts a fresh run; while
	 * set, zip progress resets the bar instead of advancing it.
	 */
	public boolean isForceStopTask = false;
	/**
	 * Makes the success callback fire at most once per zip run; startZipTask clears it.
	 */
	private boolean hasBeanNoteSuccess = false;

	/**
	 * Last value shown in the bar; -1 at start and 0 after completion or stop, both of which make
	 * synchGmateLog begin a new run rather than re-show a running one.
	 */
	private int mCurrentProgressValue = -1;
	private Handler mHandler;
	private Timer mDownloadWaitingTimeOut;
	private Timer mConnectWaitingTimeOut;

	private long step = 0;
	private long allDownloadSize = 0;
	private int dialogProcess = 0;
	private Thread mZipTask;

	private static final int UPDATE_ZIP_PROGRESS = 0x01;
	private static final int RESET_GLOBAL_PROGRESS = 0x02;

	private static final int GMATE_HAVE_LOG_STATE = 0x01;

	private static final int GMATE_LOG_DOWNLOAD_TIMEOUT = 8000;
	private static final int GMATE_LOG_RECEIVE_TIMEOUT = 8000;
	public static final int LOG_PREPARE_SUCCESS = 1;

	public static GmateLogEmailManager getInstance() {
		return logMailManager;
	}

	public GmateLogEmailManager() {
		mHandler = new ZIPHandler(Looper.getMainLooper());
	}

	public void startDownloadGmateLog(int state, long size) {
		String gMateSn = SimoGmateAPI.getInstance().getTempSN();
		// A repeated or unsolicited call does nothing, because the flag is cleared on the first
		// answer.
		if (hadQueryGmateLog) {
			hadQueryGmateLog = false;
			// A missing log, zero size or empty serial number skips the download and zips
			// LOG_BASE_DIR as it is.
			if (state == GMATE_HAVE_LOG_STATE && size > 0
					&& !TextUtils.isEmpty(gMateSn)) {
				allDownloadSize = 0;
				dialogProcess = 0;
				// bytes per percent; at least 1 so small logs do not divide by zero
				step = Math.max(size / 100, 1);
				GMateLogRequestTask logRequestTask = GMateLogRequestTask
						.getInstance();

				logRequestTask.setmGmateSn(gMateSn);
				logRequestTask.setListener(this);
				logRequestTask.connect();
				waitingConnectTimeOutTimer();
			} else {
				startZipTask();
			}
		}
	}

	@Override
	public void onDownloadedSize(int size) {
		// The first chunk shows the connection works, so the connect timeout is no longer needed.
		cancelConnectTimer();
		allDownloadSize += size;

		// Example: size 1000 gives step 10; after 500 bytes dialogProcess is 50 and the bar shows
		// 25, keeping the download within the bar's first half.
		dialogProcess = (int) (allDownloadSize / step);
		mDownloadProgress = dialogProcess/2;
		LogHelper.d(TAG, "onDownloadedSize 即将更新进度值：" + mDownloadProgress);
		updateProgressValue(mDownloadProgress);
		// Restarted on every chunk, so the timeout measures silence between chunks, not total
		// download time.
		waitingDownloadTimeOutTimer();
		// At 99 percent the download counts as done; the listener is detached so later chunks
		// neither restart the timer nor start a second zip.
		if (dialogProcess >= 99) {
			cancelDownloadTimer();
			GMateLogRequestTask.getInstance().setListener(null);
			startZipTask();
		}
	}

	/**
	 * When this inactivity timer fires, the download is abandoned and the existing logs are
	 * zipped, with startZipTask called from the timer's thread.
	 */
	private void waitingDownloadTimeOutTimer() {
		cancelDownloadTimer();
		mDownloadWaitingTimeOut = new Timer("execute_timer");
		mDownloadWaitingTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				cancelDownloadTimer();
				GMateLogRequestTask.getInstance().setListener(null);
				startZipTask();
			}
		}, GMATE_LOG_DOWNLOAD_TIMEOUT);
	}

	/**
	 * onDownloadedSize cancels this timer on the first chunk; if no chunk comes within
	 * GMATE_LOG_RECEIVE_TIMEOUT, zipping starts instead.
	 */
	private void waitingConnectTimeOutTimer() {
		cancelConnectTimer();
		mConnectWaitingTimeOut = new Timer("receive_timer");
		mConnectWaitingTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				GMateLogRequestTask.getInstance().setListener(null);
				startZipTask();
			}
		}, GMATE_LOG_RECEIVE_TIMEOUT);
	}

	private void cancelDownloadTimer() {
		if (mDownloadWaitingTimeOut != null) {
			mDownloadWaitingTimeOut.cancel();
			mDownloadWaitingTimeOut = null;
		}
	}

	private void cancelConnectTimer() {
		if (mConnectWaitingTimeOut != null) {
			mConnectWaitingTimeOut.cancel();
			mConnectWaitingTimeOut = null;
		}
	}

	public void synchGmateLog() {
		// 如果进度大于0，直接弹出弹窗显示
		LogHelper.d("readlog", "mCurrentProgressValue=" + mCurrentProgressValue);
		// A positive value means a run is still going with its dialog hidden, so only the dialog
		// is re-shown and no new run starts.
		if (mCurrentProgressValue > 0) {
			showProgressDialog(mCurrentProgressValue);
		} else {
			boolean is3G = SimoGmateAPI.getInstance().is3GmateConnected();
			boolean isSocket =  GMateLogRequestTask.getInstance().isConnected();
			isForceStopTask = false;
			showProgressDialog(0);
			LogHelper.d(TAG, "synchGmateLog 即将更新进度值：" + 0);
			updateProgressValue(0);
			LogHelper.d("readlog", "is3G =" + is3G + ",isSocket=" + isSocket);
			// Without a 3G connection nothing is queried and the run goes straight to the zip
			// stage.
			if (is3G) {
				hadQueryGmateLog = true;
				SimoGmateAPI.getInstance().sendQueryGmateLogState();
			} else {
				startZipTask();
			}
		}
	}

	private void startZipTask() {
		LogHelper.d(TAG, "startZipTask!!! ");
		cancelConnectTimer();
		// Cleared so the completion callback can fire for this run; the download listener is
		// detached so no further chunks reach onDownloadedSize.
		hasBeanNoteSuccess = false;
		GMateLogRequestTask.getInstance().setListener(null);
		LogHelper.d(TAG, "startZipTask 即将更新进度值：" + 50);
		// Zipping always starts at the bar's midpoint, whether or not a download happened.
		updateProgressValue(50);
		mZipTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// This thread prepares a Looper before zipping and ends once zipping returns.
				Looper.prepare();
				File log_base_dir = new File(SimoBaseDef.LOG_BASE_DIR);

				LogHelper.d(TAG, "start zip file!!! ");
				ZipUtils.setZipProgressListener(new ZipUtils.OnZipProgressListener() {
					@Override
					public void onZipProgressValue(long value) {
						LogHelper.d(TAG, "onZipProgressValue 新的进度值："
								+ value
								+ ",isForceStopTask:"
								+ isForceStopTask);
						if(!isForceStopTask){
							// Removing pending updates keeps only the newest value queued, so a
							// fast zip does not flood the main thread.
							mHandler.removeMessages(UPDATE_ZIP_PROGRESS);
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_ZIP_PROGRESS, value));
						}else{
							mHandler.removeMessages(UPDATE_ZIP_PROGRESS);
							mHandler.sendMessage(mHandler.obtainMessage(
									RESET_GLOBAL_PROGRESS, 0));
						}
						
					}

				});
				
				// A missing log directory ends the run at once with a reset.
				if (log_base_dir.exists()) {
					ZipUtils.setZipFolder(log_base_dir);
					zipFolder(log_base_dir);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(RESET_GLOBAL_PROGRESS, 0));
				}
				// Nothing is posted to this looper, so it is quit and loop returns at once.
				Looper.myLooper().quit();
				Looper.loop();
				LogHelper.d(TAG, "File ZIP finish!!!");
			}
		});
		mZipTask.start();
	}

	/** 显示进度对话框; */
	protected void showProgressDialog(int pro) {
		// Each call builds a new dialog, so re-showing a hidden run gets a fresh dialog set to the
		// saved progress.
		mProgressDlg = new ProgressDialog(mContext);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setTitle(mContext.getResources().getString(
				R.string.commom_tip));
		mProgressDlg.setMax(100);
		mCurrentProgressValue = pro;
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setIndeterminate(false);
		mProgressDlg.setCancelable(true);
		mProgressDlg.setMessage(mContext.getResources().getString(
				R.string.send_log_sync));
		// Stop flags the run as forced, so zip progress resets instead of completing, detaches the
		// download listener, and zeroes the progress so the next sync starts over.
		mProgressDlg.setButton(
				mContext.getResources().getString(R.string.send_log_stop),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogHelper.d(TAG, "停止按钮被点击。");
						isForceStopTask = true;
						mCurrentProgressValue = 0;
						LogHelper.d(TAG, "mCurrentProgressValue="
								+ mCurrentProgressValue);
						GMateLogRequestTask.getInstance().setListener(null);
						if (mProgressDlg != null) {
							mProgressDlg.cancel();
							mProgressDlg = null;
						}
					}
				});

		// Hide only closes the dialog; the run continues and mCurrentProgressValue keeps its
		// value, so the next synchGmateLog re-shows it.
		mProgressDlg.setButton2(
				mContext.getResources().getString(R.string.send_log_hide),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mProgressDlg != null) {
							mProgressDlg.cancel();
							mProgressDlg = null;
						}
					}
				});
		LogHelper.d("readlog", "mProgressDlg progress=" + pro);
		// A failed show is ignored; the progress is still applied below.
		if (!mProgressDlg.isShowing()) {
			try {
				LogHelper.d("readlog", "mProgressDlg.show()");
				mProgressDlg.show();
			} catch (Exception e) {
			}
		}
		mProgressDlg.setProgress(pro);
	}
	
	/**
	 * Re-shows the dialog last built, unless stop, hide or completion has already closed it.
	 */
	public void onShowProDlg(){
		if(mProgressDlg != null){
			mProgressDlg.show();
		}
	}

	/**
	 * Records the value even with no dialog open, so a hidden run can be re-shown at the right
	 * point.
	 */
	protected void updateProgressValue(int pro) {
		mCurrentProgressValue = pro;
		if (mProgressDlg != null) {
			mProgressDlg.setProgress(pro);
		}
	}

	private void zipFolder(File folderToZip) {
		if (folderToZip.exists()) {
			File[] logFiles = folderToZip.listFiles();
			if (logFiles != null) {
				// The archive is written beside the folder and named after it, so a folder named
				// logs gives logs.zip outside the folder being zipped.
				File zipFile = new File(folderToZip.getParentFile(),
						folderToZip.getName() + ".zip");
				LogHelper.d(TAG, "zipFile = " + zipFile.getPath());
				ArrayList<File> fileList = new ArrayList<File>();
				for (int i = 0; i < logFiles.length; i++) {
					fileList.add(logFiles[i]);
				}
				try {
					// A failed zip resets the bar and closes the dialog through
					// RESET_GLOBAL_PROGRESS.
					ZipUtils.zipFiles(fileList, zipFile);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(RESET_GLOBAL_PROGRESS, 0));
				}
			}
		}
	}

	class ZIPHandler extends Handler {
		public ZIPHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ZIP_PROGRESS:
				long value = (Long) msg.obj;
				// Maps zip progress 0..100 onto 50..100: value 40 gives 40 / 2 + 50 = 70.
				int updateValue = (int) value / 2 + 50;
				LogHelper.d(TAG, "handleMessage 即将更新进度值：" + updateValue);
				updateProgressValue(updateValue);
				// Completion (zip progress 100, sent once the archive is closed) resets the progress
				// to 0 so the next sync is a fresh run.
				if (updateValue >= 100) {
					LogHelper.d("readlog", "handleMessage updateValue >= 100");
					mCurrentProgressValue = 0;
					if (mProgressDlg != null) {
						mProgressDlg.cancel();
						mProgressDlg = null;
					}
					// Success is reported at most once per run, even if several 100 values arrive.
					if(mLogPrepareListener != null && !hasBeanNoteSuccess){
						hasBeanNoteSuccess = true;
						mLogPrepareListener.onGmateLogPrepareState(LOG_PREPARE_SUCCESS);
					}
				}
				break;
			case RESET_GLOBAL_PROGRESS:
				LogHelper.d(TAG, "handleMessage 即将更新进度值：" + 0);
				updateProgressValue(0);
				// A run that ended without an archive closes its dialog.
				if (mProgressDlg != null) {
					mProgressDlg.cancel();
					mProgressDlg = null;
				}
				break;
			}

		}

	}
	
	public void setContext(Context ctx){
		mContext = ctx;
	}
	
	public void setGmateLogPrepareListener(OnGmateLogPrepareListener listener) {
		mLogPrepareListener = listener;
	}
	
	/**
	 * Receives LOG_PREPARE_SUCCESS on the main thread once the archive is ready.
	 */
	public static interface OnGmateLogPrepareListener {
		public void onGmateLogPrepareState(int stage);
	}
}
