/*
 * Keeps one socket to the stack host and drives it from Wi-Fi notices, master-state changes and
 * connection-view visibility, sharing one instance through shareInstance. The socket reports back
 * through read() and message(). read() queues incoming bytes and posts a handler task that passes
 * them to PortManager in arrival order. message() updates the connected flag and the integer
 * connection state, broadcasts the state, and after a failure schedules a retry 5 seconds later
 * through StartStackSocketRunnable; only the most recently scheduled retry may act. Delayed closes
 * are posted with a token so that a new connect cancels a close still pending.
 */
package com.solbevia.ugmate.state;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.GMate;
import com.solbevia.ugmate.model.MMIManager;
import com.solbevia.ugmate.model.stack.PortManager;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.socket.SimoSocket;
import com.solbevia.ugmate.socket.SocketManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ConnectionManager implements SocketManager {
	/**
	 * Read once when the class loads; without the "gmate.host" system property the fixed address
	 * is used.
	 */
	public static final String SIMO_STACK_URL = System.getProperty("gmate.host", "192.168.1.1");
	public static final int SIMO_STACK_PORT = 9015;
	private boolean mIS3GmateWifi = false;
	public boolean mISInConnectionView = false;
	private boolean mReleaseAdminByGmate = false;
	private boolean mStacktSocketConnected = false;
	/**
	 * Values set in this class: 1 while a connect is pending, 3 once the socket is created, 4
	 * after a failure or disconnect, 5 as master and logged in, 6 after admin login from 5;
	 * isConnected is true only for 5.
	 */
	private int mStackConnectionStatus = 7;
	private SimoSocket mStackSocket;
	/**
	 * FIFO of received chunks, filled by read() and emptied by mHandlerTask.
	 */
	private LinkedList<byte[]> mDataList = new LinkedList<byte[]>();
	private Handler mHandler = null;
	private String mLastWifiAPSSID = "";
	private boolean mLastWifiStatu = false;
	private int mLastWifiType = -1;
	private boolean mConnectedNetWork = true;

	private static final String TAG = "ConnectionManager";
	private static final Object CLOSE_SOCKET_TOKEN = new Object();

	// Hands all queued stack data to the port manager
	Runnable mHandlerTask = new Runnable() {

		@Override
		public void run() {
			// One run drains the whole queue, so later posts made for chunks it already handled
			// find it empty and do nothing.
			while (mDataList.size() > 0) {
				byte[] data = mDataList.get(0);
				mPortManager.recvStackData(data);
				// The chunk is removed only after recvStackData returns, so if that call throws,
				// the chunk stays at the head of the queue.
				mDataList.remove(0);
			}
		}
	};

	private static ConnectionManager mConnectionManager;
	private MMIManager mMMIManager;
	private PortManager mPortManager;
	private GMate mGmate;
	private SimoMateService mService = SimoMateService.shareInstance();

	public boolean ismStacktSocketConnected() {
		return mStacktSocketConnected;
	}

	public void setmStacktSocketConnected(boolean mStacktSocketConnected) {
		this.mStacktSocketConnected = mStacktSocketConnected;
	}

	public static ConnectionManager shareInstance() {
		if (mConnectionManager == null) {
			mConnectionManager = new ConnectionManager();
		}
		return mConnectionManager;
	}

	/**
	 * A new map is built on each call; connectToGmateSocket hands it to the existing socket before
	 * every connect.
	 */
	private Map<String, Object> getSocketMap() {

		Map<String, Object> myMap = new HashMap<String, Object>();
		myMap.put("url", SIMO_STACK_URL);
		myMap.put("port", SIMO_STACK_PORT);
		myMap.put("type", 8);
		return myMap;
	}


	/**
	 * mService is assigned by its field initializer before this body runs, so SimoMateService must
	 * already be set up.
	 */
	public ConnectionManager() {
		mHandler = mService.getHandler();

		mMMIManager = mService.getMMIManager();
		mGmate = mService.getGmate();
		LogHelper.d(TAG, "获取到的Gmate对象：" + mGmate);
		mPortManager = mService.getPortManager();
		mStackSocket = new SimoSocket(getSocketMap(), this);
	}

	public Handler getHandler() {
		return mService.getHandler();
	}

	/**
	 * Ignores a notice identical to the last one; for example a second ("Home", true, 1) returns
	 * at the duplicate check and does nothing.
	 */
	public void noticeConnectChange(String ssid, boolean connecteded, int type) {

		// resetWifiInfo stores null here; replacing it with "" keeps equals from failing and makes
		// any non-empty SSID count as a change.
		if (mLastWifiAPSSID == null) {
			mLastWifiAPSSID = "";
		}
		
		LogHelper.d(TAG,"mLastWifiAPSSID:"+mLastWifiAPSSID + ",mLastWifiStatu:"+mLastWifiStatu+",mLastWifiType:"+mLastWifiType);
		LogHelper.d(TAG, "ssid:" + ssid + ",connected:" + connecteded + ",type:" + type);

		if (mLastWifiAPSSID.equals(ssid) && mLastWifiStatu == connecteded && mLastWifiType == type) {
			LogHelper.e("startStackSocket","ConnectionManager return!!!");
			return;
		}
		mConnectedNetWork = connecteded;
		LogHelper.d(TAG,"即将调用setIS3GmateWifi(false); noticeConnectChange");
		// Stays false until socket creation or becoming master sets it true again.
		setIS3GmateWifi(false);
		LogHelper.d(TAG, "noticeConnectChange.是否已经连接:" + connecteded);
		if (connecteded) {
			// The service is re-initialised only when the access point differs from the last one
			// recorded.
			boolean changed = !mLastWifiAPSSID.equals(ssid);
			LogHelper.d(TAG, "noticeConnectChange,是否是连接到不同的SSID：" +changed);
			if (changed) {
				mService.init();
			}
			LogHelper.d(TAG, "noticeConnectChange,mStacktSocketConnected：" +mStacktSocketConnected);
			if (!mStacktSocketConnected) {
				LogHelper.e("startStackSocket","ConnectionManager noticeConnectChange!!!");
				startStackSocket();
			}
		} else {
			mStacktSocketConnected = false;
			setConnectionState(4);
			mService.init();
		}
		// On connect this calls startStackSocket again, which does nothing while state is 1 or the
		// socket is up; on disconnect it schedules a close after 2000 ms.
		shareInstance().onWifiConnected(connecteded);
		mService.getBroadCastCenter().broadWifiInfoChange();
		// Recorded only after all effects, so the duplicate check always compares against the
		// previous notice.
		mLastWifiAPSSID = ssid;
		mLastWifiStatu = connecteded;
		mLastWifiType = type;

	}

	/**
	 * Only cancels; the same socket object is reused by the next connect.
	 */
	private void closeSocket() {
		LogHelper.r("ConnectionManager", "closeSocket:" + mStackSocket);
		if (mStackSocket != null) {
			mStackSocket.cancel();
		}
	}

	private void connectToGmateSocket() {
		LogHelper.r("ConnectionManager", "connectToGmateSocket");
		mStacktSocketConnected = false;
		// Drops any close still pending from stopStackSocket, which would otherwise cancel the new
		// connection.
		getHandler().removeCallbacksAndMessages(CLOSE_SOCKET_TOKEN);
		closeSocket();
		mStackSocket.setConnectInfo(getSocketMap());
		// While the state is 1, startStackSocket will not connect again until message() moves the
		// state on. It is set before connecting, so a fast connect's state 3 is not overwritten.
		setConnectionState(1);
		LogHelper.r("ConnectionManager", "going to connect socket:" + mStackSocket);
		mStackSocket.connect();
	}

	public void startStackSocket() {
		LogHelper.e("startStackSocket", "startStackSocket mStackConnectionStatus="+mStackConnectionStatus);
		LogHelper.e("startStackSocket", "startStackSocket mStacktSocketConnected="+mStacktSocketConnected);
		// Skip while a connection attempt (state 1) is pending or the socket is up
		if (mStackConnectionStatus != 1 && !mStacktSocketConnected) {
			connectToGmateSocket();
		}
	}

	/**
	 * Sends the reset to the master first; the close runs delay ms later on the service handler.
	 */
	public void stopStackSocket(int delay) {
		mMMIManager.sendResetGmateMaster();
		mHandler = getHandler();
		LogHelper.e(TAG, "Going to close socket,delay:" + delay + "ms");
		// Tagged, so that a new connection drops a close still pending.
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				closeSocket();
			}
		}, CLOSE_SOCKET_TOKEN, SystemClock.uptimeMillis() + delay);
	}

	/**
	 * A failed write sets state 4 and broadcasts it, but the connected flag is left as is until
	 * the socket reports a failure through message().
	 */
	public void write(byte[] data) {
		try {
			mStackSocket.write(data);
		} catch (Exception e) {
			setConnectionState(4);
		}
	}

	/**
	 * Uses the socket flag, whereas isConnected uses the state value 5; the two can differ, for
	 * example while the socket is up but the state is still 3.
	 */
	public boolean canSend() {
		return mStacktSocketConnected;
	}

	public boolean isConnected() {
		LogHelper.d(TAG, "mStackConnecitonStatus:" + mStackConnectionStatus);
		return mStackConnectionStatus == 5;
	}

	/**
	 * Called by the socket; the data is processed later on the service handler.
	 */
	@Override
	public void read(byte[] data) {
		mDataList.add(data);
		mHandler = getHandler();
		mHandler.post(mHandlerTask);
	}

	/**
	 * Changes only state 5 to 6; any other state, or login false, leaves the state as it is.
	 */
	public void onDeviceAdminLogin(boolean login) {
		if (login && mStackConnectionStatus == 5) {
			setConnectionState(6);
		}
	}

	/**
	 * As master: if logged in, the match status becomes 1 and the state 5; otherwise a reset is
	 * sent and a close follows after 2000 ms. Not master: the failure and logout broadcasts are
	 * sent, the match status becomes 6 and the socket closes at once.
	 */
	public void onMasterStateChange(boolean master, boolean fromGmate) {
		mGmate.setmMasterState(master);
		boolean login = PreferenceManagerUtil.hasBeanLoginSuccess();
		LogHelper.d(TAG,"onMasterStateChange logined:"+login);
		if (master) {
			// Become a host, not by Gmate release Admin
			mReleaseAdminByGmate = false;
			LogHelper.d(TAG,"即将调用setIS3GmateWifi(true); onMasterStateChange");
			setIS3GmateWifi(true);
			if (login) {
				LogHelper.d(TAG,"即将调用PreferenceManagerUtil.setAdminLoginStatus(Constants.ACCOUNT_VALIDITY.ACCOUNT_VALIDITY_ADMIN_SUCC) onMasterStateChange");
				PreferenceManagerUtil.setAccountMatchStatus(1);
				LogHelper.d(TAG,"即将设置连接状态，将要设置为："+"Constants.Connection.CONNECT_STATUS_IS_MASTER");
				setConnectionState(5);
			} else {
				LogHelper.d(TAG,"Going to call stopStackSocket onMasterStateChange");
				stopStackSocket(2000);
			}
		} else {
			LogHelper.d(TAG, "Receive Reset BroadCast " + "broadLogout");
			mService.getBroadCastCenter().broadAdminLoginFail();
			mService.getBroadCastCenter().broadLogout();
			// Via Gmate to release ADMIN
			mReleaseAdminByGmate = fromGmate;
			LogHelper.d(TAG,"即将账户匹配状态为undefined：");
			// 6 is one of the two match values (6 or 3) for which StartStackSocketRunnable will
			// reconnect.
			PreferenceManagerUtil.setAccountMatchStatus(6);
			closeSocket();
		}
	}

	public void setConnectionState(int state) {
		setConnectionState(state, true);
	}

	/**
	 * Increments the id before posting, so earlier pending retries see a mismatch and return;
	 * failures at 0 s and 2 s give ids 10 and 11, so at 5 s runnable 10 returns and at 7 s
	 * runnable 11 may reconnect.
	 */
	private void doReconnectToGmate() {
			mHandler = getHandler();
			LogHelper.d(TAG,"doReconnectToGmate 即将在5秒后调用startStackSocket");
			activeStartStackSocketRunnableId++;
			Runnable  startStackSocketRunnable=new  StartStackSocketRunnable(this, activeStartStackSocketRunnableId);
			mHandler.postDelayed(startStackSocketRunnable, 5 * DateUtils.SECOND_IN_MILLIS);
	}
	
	@Override
	public void message(int msg) {
		
		LogHelper.r(TAG,"---------------------------------------------------------------------------");
		LogHelper.r(TAG,"socket message:"+msg);
			LogHelper.r(TAG,"mConnectedNetWork:"+mConnectedNetWork);
			LogHelper.r(TAG,"mIS3GmateWifi:"+mIS3GmateWifi);
			LogHelper.r(TAG,"mISInConnectionView:"+mISInConnectionView);
			LogHelper.r(TAG,"mReleaseAdminByGmate:"+mReleaseAdminByGmate);
		
		switch (msg) {
			// The flag is set before the state 3 broadcast and PortManager.init, so code reacting
			// to either already sees canSend true.
			case SimoSocket.SOCKET_MESSAGE_CREATE_SUCCEED:
				// socket created
				mStacktSocketConnected = true;
				LogHelper.r(TAG,"socket SOCKET_MESSAGE_CREATE_SUCCEED message: "+ msg);
				LogHelper.r(TAG,"socket hasBeanClickLogin?: "+ PreferenceManagerUtil.hasBeanClickLogin());
				
				setConnectionState(3);
				mPortManager.init();
				LogHelper.d(TAG,"即将调用setIS3GmateWifi(true); message");

				setIS3GmateWifi(true);
				break;
			case SimoSocket.SOCKET_MESSAGE_CREATE_FAILURE:
			case SimoSocket.SOCKET_MESSAGE_SERVER_BREAK:
			case SimoSocket.SOCKET_MESSAGE_SERVER_NO_RESPONSE:
			case SimoSocket.SOCKET_MESSAGE_READ_EXCEPTION:
			case SimoSocket.SOCKET_MESSAGE_WRITE_EXCEPTION:
			case SimoSocket.SOCKET_MESSAGE_WAITING_TIME_OUT:
			case SimoSocket.SOCKET_MESSAGE_CLIENT_BREAK:
				// socket failures: mark disconnected and retry later
				mStacktSocketConnected = false;
				setConnectionState(4);
				doReconnectToGmate();
				break;
			default:
				break;
		}
	}

	/**
	 * Broadcasts on every call, even when the value is unchanged.
	 */
	public void setIS3GmateWifi(boolean is3GmateWifi) {
		LogHelper.d(TAG, "正在设置状态，是否是连接到了3g mate :" + is3GmateWifi);
		mIS3GmateWifi = is3GmateWifi;
		send3GmateWifiChange();
	}

	private void send3GmateWifiChange() {
		mService.getBroadCastCenter().broad3GmateWifiChange();
	}

	public int getConnectGmateStatus() {
		return mStackConnectionStatus;
	}

	public boolean isConnectedNetWork() {
		return mConnectedNetWork;
	}

	public boolean isInConnectionView() {
		return mISInConnectionView;
	}

	public boolean is3GmateWifi() {
		LogHelper.d(TAG, "正在被查询，是否是3g mate wifi:" + mIS3GmateWifi);
		return mIS3GmateWifi;
	}

	public boolean isReleaseAdminByGmate() {
		return mReleaseAdminByGmate;
	}

	public void onWifiConnected(boolean isWifiConnected) {
		if (isWifiConnected) {
			connectGmate();
		} else {
			LogHelper.d(TAG, "即将调用setIS3GmateWifi(false); onWifiConnected");
			setIS3GmateWifi(false);
			disconnectGmate(2000);
		}
	}

	public void connectGmate() {
		LogHelper.d(TAG,"connectGmate 即将调用startStackSocket");
		startStackSocket();
	}

	public void disconnectGmate(int delay) {
		LogHelper.d(TAG, "Going to call stopStackSocket，即将断开与Gmate的连接，延迟："+delay);
		stopStackSocket(delay);
	}

	/**
	 * The parameter is inverted: false means the view is shown, which also starts a connect.
	 */
	public void onConnectionViewStatus(boolean isHideConnectionView) {
		mISInConnectionView = !isHideConnectionView;
		if (mISInConnectionView) {
			LogHelper.d(TAG,"onConnectionViewStatus 即将调用startStackSocket");
			startStackSocket();
		}
	}

	/**
	 * After this, the next noticeConnectChange passes the duplicate check unless it is exactly
	 * ("", false, -1).
	 */
	public void resetWifiInfo() {
		mLastWifiAPSSID = null;
		mLastWifiStatu = false;
		mLastWifiType = -1;
	}

	/**
	 * Broadcasts whenever fireMessage is true, even if the state did not change; the one-argument
	 * overload always passes true.
	 */
	public void setConnectionState(int state, Boolean fireMessage) {
		if (mStackConnectionStatus != state) {
			mStackConnectionStatus = state;
		}
		if (fireMessage) {
			LogHelper.d(TAG, "即将发送广播，连接状态变化，新的连接状态："+state);
			mService.getBroadCastCenter().broadCastConnectionStatus();
		}
	}

	public int getActiveStartStackSocketRunnableId() {
		return activeStartStackSocketRunnableId;
	}

	public void setActiveStartStackSocketRunnableId(int activeStartStackSocketRunnableId) {
		this.activeStartStackSocketRunnableId = activeStartStackSocketRunnableId;
	}

	/**
	 * Starts at 9, so the first retry scheduled gets id 10.
	 */
	private int activeStartStackSocketRunnableId=9;
}
