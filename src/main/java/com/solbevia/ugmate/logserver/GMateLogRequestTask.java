/*
 * Receives log data from a socket connection on port 9019 and saves it through a shared log file
 * writer. Each received chunk is acknowledged by sending its length back, then written to the file
 * if external storage is mounted, and its size is reported to an optional listener. connect() and
 * message() share the mIsConnected and isConnecting flags so that only one attempt is pending at a
 * time. Call setmGmateSn before connect(), because the writer receives the serial number there.
 */
package com.solbevia.ugmate.logserver;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.socket.SimoSocket;
import com.solbevia.ugmate.socket.SocketManager;
import com.solbevia.ugmate.state.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

public class GMateLogRequestTask implements SocketManager {
	public static final String TAG = "GMateLogRequestTask";
	private static final String URL = ConnectionManager.SIMO_STACK_URL;
	private static final int PORT = 9019;
	private static final int TYPE = 8;

	/**
	 * Eager singleton. The no-argument Handler binds to the Looper of whichever thread initializes
	 * this class.
	 */
	private static GMateLogRequestTask instance = new GMateLogRequestTask();
	private SimoSocket mSimoSocket;
	private boolean mIsConnected;
	private GmateLogFileWriter mGmateLogFileWriter;
	private String mGmateSn;
	private OnDownloadSizeListener downloadSizeListener;
	private Handler mHandler = new Handler();
	private boolean isConnecting = false;

	public static GMateLogRequestTask getInstance() {
		return instance;
	}

	public void setmGmateSn(String mGmateSn) {
		this.mGmateSn = mGmateSn;
	}
	
	public void setListener(OnDownloadSizeListener listener) {
		downloadSizeListener = listener;
	}

	public void connect() {
		LogHelper.d(TAG, "- connect()000 ----" + "mIsConnected="
						+ mIsConnected + ",isConnecting=" + isConnecting);
		// Skips the call while connected or while an attempt awaits its message() callback.
		if (!mIsConnected && !isConnecting) {
			isConnecting = true;
			mGmateLogFileWriter = GmateLogFileWriter.getInstance();
			mGmateLogFileWriter.setGmateSn(mGmateSn);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", URL);
			map.put("port", PORT);
			map.put("type", TYPE);
			// An existing socket is reused and only given fresh connect info, since disconnect()
			// nulls it.
			if (mSimoSocket == null) {
				mSimoSocket = new SimoSocket(map, this);
			} else {
				mSimoSocket.setConnectInfo(map);
			}
			mSimoSocket.connect();
		}
	}

	public void disconnect() {
		Log.d(TAG, "- disconnect -");
		setConnected(false);
		isConnecting = false;
		if (mSimoSocket != null) {
			mSimoSocket.cancel();
			mSimoSocket = null;
		}
		if (mGmateLogFileWriter != null) {
			mGmateLogFileWriter.closeFile();
		}
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	private void setConnected(boolean isConnected) {
		mIsConnected = isConnected;
	}

	@Override
	public void read(byte[] bytes) {
		// acknowledge the received length before storing the data
		write(bytes.length);

		// The acknowledgement is sent even when storage is unmounted, so in that case the chunk is
		// dropped and the listener is not told.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (mGmateLogFileWriter == null) {
				mGmateLogFileWriter = GmateLogFileWriter.getInstance();
				mGmateLogFileWriter.setGmateSn(mGmateSn);
			}
			mGmateLogFileWriter.writeBytes(bytes);
			if (downloadSizeListener != null) {
				downloadSizeListener.onDownloadedSize(bytes.length);
			}
		}
	}

	@Override
	public void message(int state) {
		Log.d(TAG, "-- message --" + state);
		// Any state callback ends the pending attempt, whether it succeeded or failed.
		isConnecting = false;
		if (state == SimoSocket.SOCKET_MESSAGE_CREATE_SUCCEED) {
			LogHelper.d(TAG, "-- message --connected succed");
			setConnected(true);
		} else {
			setConnected(false);
			boolean isconnected = SimoGmateAPI.getInstance()
					.is3GmateConnected();
			disconnect();
			LogHelper.d(TAG, "-- message --connected fail is3GmateConnected "
							+ isconnected);
			// A retry is scheduled only when the device still reports a connection. It runs 5000
			// ms later through connect(), whose guard makes it do nothing if another attempt has
			// started in the meantime.
			if (isconnected) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogHelper.d(TAG, "9019 connect fail,reconnect!!");
						connect();
					}
				}, 5000);
			}
		}
	}

	public void write(int ack) {
		LogHelper.i(TAG, "-- write --" + "dataLen=" + ack);
		// The length is sent as decimal text, so a 512-byte chunk is acknowledged with the three
		// characters "512".
		mSimoSocket.write((ack + "").getBytes());
	}
	
	public interface OnDownloadSizeListener{
		/**
		 * the length of the data just received
		 * 
		 * @param cursize number of bytes received
		 */
		public void onDownloadedSize(int cursize);
	}
}
