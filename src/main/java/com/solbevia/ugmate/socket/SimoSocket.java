/*
 * Manages one TCP client connection and reports its life cycle to a SocketManager through the
 * integer message codes declared here. connect() starts a ConnectThread that resolves the host,
 * opens the socket and keeps its streams in fields; that thread then starts a ConnectedThread,
 * which passes each received chunk to the manager's read(). write() sends on the same stored
 * output stream. cancel() closes everything and resets all connection fields through init(), so
 * setConnectInfo() must run again before reconnecting.
 */
package com.solbevia.ugmate.socket;

import com.solbevia.ugmate.common.LogHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SimoSocket {
	public static final String TAG = "SimoSocket";
	/**
	 * Largest number of bytes handed to one stream write; write() splits longer messages at this
	 * size.
	 */
	private final int kMaxFrameLen = 1500;
	public static final String PORT = "port";
	public static final String URL = "url";
	public static final String TYPE = "type";
    public static final String SIMOSOCKETMANAGEINTERFACE = "SimoSocketManageInterface";
	public static final int SOCKET_MESSAGE_CREATE_FAILURE = 0;
	public static final int SOCKET_MESSAGE_CREATE_SUCCEED = 1;
	public static final int SOCKET_MESSAGE_SERVER_BREAK = 2;
	public static final int SOCKET_MESSAGE_SERVER_NO_RESPONSE = 3;
	public static final int SOCKET_MESSAGE_READ_EXCEPTION = 4;
	public static final int SOCKET_MESSAGE_WRITE_EXCEPTION = 5;
	public static final int SOCKET_MESSAGE_WAITING_TIME_OUT = 6;
	public static final int SOCKET_MESSAGE_CLIENT_BREAK = 7;
	/**
	 * Pending connect timeout, or null when none; replaced or cleared only through cancelTimer().
	 */
	private Timer mWaitingTimeOut;
	private static final int WAITING_TIME_OUT = (5 * 1000); // 等待超时的时间(millis)
    private int port;
    private String url;
    /**
     * Set by connect() and cleared by ConnectThread when it ends, whether it succeeded or failed;
     * it blocks a second connect while one is running and decides whether the timeout task reports
     * anything.
     */
    private boolean isConnecting;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private InputStreamReader mInputStreamReader;
    private OutputStreamWriter mOutputStreamWriter;
    private BufferedReader mBufferedReader;
    /**
     * Receive buffer reused by every read in ConnectedThread, so each read's bytes are copied out
     * before being handed on.
     */
    byte[] buffer = new byte[1500];

    private SocketManager mSimoSocketManageInterface;

    public SimoSocket(Map<String, Object> param,
			SocketManager SimoSocketManageInterface) {
		// init() runs first because it sets url to an empty string and port to -1;
		// setConnectInfo() then overwrites them.
		init();
		mSimoSocketManageInterface = SimoSocketManageInterface;
		setConnectInfo(param);
	}

    public void setConnectInfo(Map<String, Object> param) {
		try {
			// A missing port makes the Integer unboxing throw, and a value of another type throws
			// a cast error; both are caught and printed, leaving url already set and port at its
			// earlier value.
			url = (String) param.get(URL);
			port = (Integer) param.get(PORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void init() {
		LogHelper.d(TAG, "- init() -");
		mSocket = null;
		LogHelper.d(TAG, "init mInputStream:" + mInputStream);
		mInputStream = null;
		mOutputStream = null;
		mInputStreamReader = null;
		mOutputStreamWriter = null;
		mBufferedReader = null;
		url = "";
		port = -1;
		isConnecting = false;
		cancelTimer();
	}
   
	public synchronized void connect() {
		if (!isConnecting) {
			isConnecting = true;
			// Connections to port 9018 get no timeout timer.
			if (port != 9018) {
				waitingTimeOutTimer();
			}
			new ConnectThread().start();
		}
		LogHelper.r(TAG, "- connect() - url:" + url + ", port:" + port
				+ ", isConnecting:" + isConnecting);
	}

	public synchronized void write(byte[] msg) {
		int offset;
		if (mOutputStream != null) {
			try {
				DataOutputStream dataOS = new DataOutputStream(mOutputStream);
				//循环模式，将数据分批发送
				offset = 0;
				// Example: a 3200-byte message goes out as 1500, 1500 and a final 200 bytes; a
				// 3000-byte one goes out as two full chunks and a final zero-length write.
				while (msg.length - offset >= kMaxFrameLen) {
					dataOS.write(msg, offset, kMaxFrameLen);
					offset = offset + kMaxFrameLen;
				}
				dataOS.write(msg, offset, msg.length - offset);
				dataOS.flush();
				
			} catch (IOException e) {
				if (mSimoSocketManageInterface != null) {
					mSimoSocketManageInterface.message(SOCKET_MESSAGE_WRITE_EXCEPTION);
				}
				e.printStackTrace();
			}
		}else {
			LogHelper.r(TAG, "-- write --" + "mOutputStream == null");
		}
	}

	public void cancel() {
		LogHelper.d(TAG, "-- cancel() --");
		try {
			if (mBufferedReader != null) {
				mBufferedReader.close();
			}
			if (mOutputStreamWriter != null) {
				mOutputStreamWriter.close();

			}
			if (mInputStreamReader != null) {
				mInputStreamReader.close();
			}
			LogHelper.d(TAG, "cancel mInputStream:" + mInputStream);
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when a close throws, so every stream field becomes null, url and port are
			// reset and any timer is cancelled; a later connect() needs setConnectInfo() first.
			init();
		}
	}

	// 连接线程
	private class ConnectThread extends Thread {
		@Override
		public void run() {
			try {

				InetAddress mInetAddress = InetAddress.getByName(url);
				LogHelper.r(TAG, "- ConnectThread - url:" + url + ", port:"
						+ port);
				//第一个是ip地址，第二个是端口号
				mSocket = new Socket(mInetAddress, port);
				LogHelper.d(TAG,
						"socket是否连接成功：" + mSocket.isConnected() + ",是否已被关闭："
								+ mSocket.isClosed());
				mSocket.setKeepAlive(true);
				mInputStream = mSocket.getInputStream();
				LogHelper.d(TAG,
						"ConnectThread mInputStream:" + mInputStream);
				mOutputStream = mSocket.getOutputStream();
				LogHelper.d(TAG, "mOutputStream:" + mOutputStream);

				// The streams are already stored when success is reported, so write() works from
				// this point on.
				mSimoSocketManageInterface.message(SOCKET_MESSAGE_CREATE_SUCCEED);
				new ConnectedThread().start();

				LogHelper.r(TAG, "- ConnectThread - Success");
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.r(TAG, "ConnectThread exception e =" + e.toString());
				if (mSimoSocketManageInterface != null) {
					mSimoSocketManageInterface.message(SOCKET_MESSAGE_CREATE_FAILURE);
				}
			}
			// Cleared on both paths, so a timeout firing after this point reports nothing.
			isConnecting = false;
		}
	}

	// 已连接上线程
	private class ConnectedThread extends Thread {
		@Override
		public void run() {
			if (mInputStream != null) {
				while (true) {
					try {
						LogHelper.d(TAG,
								"run mInputStream:" + mInputStream);
						// cancel() sets the stream to null through init(), which ends the loop on
						// the next pass; a read blocked on a closed socket throws, which also ends
						// it.
						if (mInputStream == null) {
							break;
						}
						//将服务器端的数据传送给上级
						int readedLen = mInputStream.read(buffer);
						LogHelper.d(TAG, "run readedLen:" + readedLen);
						// A zero-length read simply loops again.
						if (readedLen > 0) {
							byte[] readedBuffer = new byte[readedLen];
							System.arraycopy(buffer, 0, readedBuffer, 0,
									readedLen);
							// The first data received also cancels any pending connect timeout.
							cancelTimer();
							mSimoSocketManageInterface.read(readedBuffer);
						} else if (readedLen == -1) {
							LogHelper.d(TAG,
									"套接字是否已关闭："
											+ mSocket.isClosed());
							break;
						}
					} catch (Exception e) {
						LogHelper.d(TAG, "run 捕获到异常:" + e);
						e.printStackTrace();
						break;
					}
					this.yield();
				}
				// Reported on every exit from the loop: end of stream, an exception, or a cleared
				// stream.
				if (mSimoSocketManageInterface != null) {
					mSimoSocketManageInterface.message(SOCKET_MESSAGE_SERVER_BREAK);
				}
			}
		}
	}

	private void waitingTimeOutTimer() {
		// Cancels any earlier timer first, so at most one timeout is pending.
		cancelTimer();
		mWaitingTimeOut = new Timer("execute_timer");
		LogHelper.e(TAG, "- connect() - mWaitingTimeOut.schedule");
		mWaitingTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				try {

					// Fires once after WAITING_TIME_OUT (5000 ms) and reports a timeout only if
					// ConnectThread has not yet finished.
					if (mSimoSocketManageInterface != null
							&& isConnecting) {
						mSimoSocketManageInterface.message(SOCKET_MESSAGE_WAITING_TIME_OUT);
					}
					cancelTimer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, WAITING_TIME_OUT);
	}

	private void cancelTimer() {
		try {
			if (mWaitingTimeOut != null) {
				mWaitingTimeOut.cancel();
				mWaitingTimeOut = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
