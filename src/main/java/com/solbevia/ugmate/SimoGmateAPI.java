/*
 * Facade that forwards calls to three back ends. Connection actions and status go to the
 * ConnectionManager singleton. Device readings come from the GMate object, and commands go to the
 * MMIManager; both are taken from the SimoMateService passed to setService or init. Calls that use
 * mGmate or mMMIManager need that setup to have run first. Among the methods that read mGmate,
 * only getType and isServiceRestarting check it for null.
 */
package com.solbevia.ugmate;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.GMate;
import com.solbevia.ugmate.model.MMIManager;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

public class SimoGmateAPI {

	private static SimoGmateAPI instance;

	private GMate mGmate;
	private MMIManager mMMIManager;

	private static final String TAG = "SimoGmateAPI";

	private SimoMateService mService;

	/**
	 * Created lazily on the first call; every caller shares this one instance and the state that
	 * init stores in it.
	 */
	public static SimoGmateAPI getInstance() {
		if (instance == null) {
			instance = new SimoGmateAPI();
		}
		return instance;
	}

	/**
	 * Initialises the shared static instance, which is the same object as this when reached
	 * through getInstance.
	 */
	public void setService(SimoMateService service) {
		LogHelper.d(TAG, "正在初始化");
		instance.init(service);
	}

	/**
	 * Caches the service together with the GMate and MMIManager it hands out; a later call
	 * replaces all three.
	 */
	public void init(SimoMateService service) {
		mService = service;
		mGmate = service.getGmate();
		LogHelper.d(TAG, "获取得到的mGmate对象：" + mGmate);
		mMMIManager = service.getMMIManager();
	}

	public void connectGmate() {
		ConnectionManager.shareInstance().connectGmate();
	}

	/**
	 * Passes ConnectionManager's status code through unchanged; the notification treats 5 as
	 * connected.
	 */
	public int getConnectGmateStatus() {
		return ConnectionManager.shareInstance().getConnectGmateStatus();
	}

	public void onConnectionViewStatus(boolean hide) {
		ConnectionManager.shareInstance().onConnectionViewStatus(hide);
	}

	public String getGmateToken() {
		return mGmate.getGmateToken();
	}

	public short getVirtualSimType() {
		// Reads the SIM array entry at index 1.
		return mGmate.mSims[1].getType();
	}

	public void disconnectGmate(int delayMs) {
		ConnectionManager.shareInstance().disconnectGmate(delayMs);
	}

	public boolean getCharging() {
		return mGmate.getCharging();
	}

	public short getBattery() {
		return mGmate.getBattery();
	}

	public short getCurrentSimId() {
		return 0;
	}

	public short getSignal(short simId) {
		LogHelper.d(TAG, "getSignal Gmate:" + mGmate);
		return mGmate.getSignal(simId);
	}

	public short getType(short simId) {
		// Returns 0 instead of failing when init has not yet stored a GMate.
		return (mGmate != null) ? mGmate.getType(simId) : 0;
	}

	public String getOperator(short simId) {
		return mGmate.getOperator(simId);
	}

	public String getMCC() {
		return mGmate.getMcc();
	}

	public String getmSN() {
		return mGmate.getmSN();
	}

	public String getmIMSI(short simId) {
		return mGmate.getIMSI(simId);
	}

	public int getFirmwareVersion() {
		return mGmate.getGmateVersion();
	}

	public int getNetworkType() {
		return mGmate.getmNetWorkType();
	}

	public int getWifiNum() {
		return mGmate.getmWifiNum();
	}

	/**
	 * Fetches the MMIManager from the service on each call instead of using the cached field;
	 * sendWifiInfo does the same.
	 */
	public void sendPINorPUK(String puk, String pin) {
		mService.getMMIManager().sendPINorPUK(puk, pin);
	}

	public short dialCall(String number) {
		return 0;
	}

	public void answerCall(short callId) {
	}

	public int readCallAudioData(byte[] audio, int dataPos) {
		return 0;
	}

	public void sendCallAudioData(byte[] audio) {
	}

	public void setStreamDownGain(int gain) {
	}

	public void setStreamUpGain(int gain) {
	}

	public void setStreamEcho(int echo) {
	}

	public void sendDTMF(short dtmf) {
	}

	public void holdCall(short callId) {
	}

	public void resumeCall(short callId) {
	}

	public short swapCall() {
		return 0;
	}

	public short getCurrentCallId() {
		return 0;
	}

	public static int getCurrentCalls() {
		return 0;
	}

	public short getStatus(short callId) {
		return 0;
	}

	public String getCallNumber(short callId) {
		return "";
	}

	public long getCallStartTime(short callId) {
		return 0l;
	}

	public void handupCall(short callId) {
	}

	public void handupAllCall() {
	}

	/**
	 * Returns the same token as getGmateToken.
	 */
	public String getGmateBossToken() {
		return mGmate.getGmateToken();
	}

	public boolean is3GmateWifi() {
		return ConnectionManager.shareInstance().is3GmateWifi();
	}

	public int getSimoStackVersion(int modle) {
		return mGmate.getSimoStackVersion();
	}

	public void noticeConnectChange(String ssid, boolean status, int type) {
		ConnectionManager.shareInstance().noticeConnectChange(ssid, status, type);
	}

	public boolean is3GmateConnected() {
		return ConnectionManager.shareInstance().isConnected();
	}

	public void sendQueryGmateLogState() {
		mMMIManager.sendQueryGmateLogState();
	}

	public String getTempSN() {
		return PreferenceManagerUtil.getTempSN();
	}

	public String getTempGmateVersion() {
		return PreferenceManagerUtil.getTempVersion();
	}

	public String getGmateVersion() {
		return mGmate.getGmateVerion();
	}

	public void requestFileMoveBegin(int downloadGmate) {
		mMMIManager.onRequestFileMoveBegin();
	}

	public void onRequestFileMoveEnd(int file_len, short otaEndYes) {
		mMMIManager.onRequestFileMoveEnd(file_len, otaEndYes);
	}

	public boolean isConnectedNetWork() {
		return ConnectionManager.shareInstance().isConnectedNetWork();
	}

	public void setApn(String apn, String apn_name, String apn_password) {
		mMMIManager.setApn(apn, apn_name, apn_password);
	}

	public String getApn() {
		return mGmate.getApn();
	}

	public String getApnName() {
		return mGmate.getApnName();
	}

	public String getApnPsw() {
		return mGmate.getApnPassword();
	}

	public void sendWifiInfo(String wifiname, String wifipsw) {
		mService.getMMIManager().sendWifiInfo(wifiname, wifipsw);
	}
	
	public String getWifiName() {
		return mGmate.getmWifiName();
	}
	
	public String getWifiPsw() {
		return mGmate.getmWifiPassword();
	}
	
	public boolean getIsUseNewOTADefine() {
		return mGmate.getIsNewOTAGmate();
	}
	
	/**
	 * True until init has stored a non-null GMate.
	 */
	public boolean isServiceRestarting() {
		if (mGmate == null) {
			return true;
		}
		return false;
	}

}
