/*
 * Drives a firmware upgrade for the connected device through four steps: a server check, a
 * download, a file transfer and a final report to the device, with each step reported to a view.
 * checkCondition picks the automatic or manual path, and startChecking runs an UpgradeCheckTask
 * whose reply arrives in checkCallBack. That method parses the reply into mCheckResult, which
 * startDownload and getFirmwareName read later. After a download succeeds, the device is asked to
 * begin a file move, onResponseFileMoveBegin feeds the firmware bytes to UpgradeSendFileTask, and
 * sendFileEnd closes the transfer. Every view message is posted only while mIsChecking is true,
 * and cancel or init resets that shared state.
 */
package com.solbevia.ugmate.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.socket.SimoSocket;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.upgrade.tools.FirmwareManager;
import com.solbevia.ugmate.upgrade.tools.UpgradeCheckTask;
import com.solbevia.ugmate.upgrade.tools.UpgradeDownloadTaskWithAsyncHttp;
import com.solbevia.ugmate.upgrade.tools.UpgradeException;
import com.solbevia.ugmate.upgrade.tools.UpgradeSendFileTask;

import java.util.HashMap;
import java.util.Map;

/**
 *<p>升级管理类 主控制类，管理各种升级</p>
 */
public class GmateUpgradeManager implements UpgradeSendFileTask.IUpgradeManagerCallback,
        UpgradeCheckTask.IUpgradeCheckTaskCallBack,
        UpgradeDownloadTaskWithAsyncHttp.IUpgradeDownloadTaskCallbackWithAsyncHttp {
    public static final String TAG = "GmateUpgradeManager";

    public final static String UPGRADE_CHECK_ACTION = "upgrade_check_action";

    /**
     * Keys of the map that parsingCheckResult builds from the server reply.
     */
    public final static String UPGRADE_CHECK_RESULT_URL = "upgrade_check_result_url";
    public final static String UPGRADE_CHECK_RESULT_VERSION = "upgrade_check_result_version";
    public final static String UPGRADE_CHECK_RESULT_MESSAGE = "upgrade_check_result_message";

    /**
     * Used two ways: as the preference key for the last check timestamp, and as the mCheckResult
     * key for the parsed reply map.
     */
    public final static String UPGRADE_CHECK_TIME_GMATE = "upgrade_check_time_gmate";
    public final static String UPGRADE_CHECK_TIME_CLIENT = "upgrade_check_time_client";
    public final static String UPGRADE_CHECK_RESULT_ERROR_CODE = "upgrade_check_result_error_code";

    /**
     * Stage values kept in mUpgradeProgress and sent as arg2 of SHOW_PROGRESS messages, while the
     * DOWNLOAD_* and SEND_FILE_GMATE codes below travel as arg1.
     */
    public static final int UPGRADE_IS_CHECKING = 0;
    public static final int UPGRADE_IS_DOWNLOAD = 1;
    public static final int UPGRADE_IS_SEND_FILE = 2;

    //检查路由器新版本
    public static final int DOWNLOAD_GMATE = 1;

    //检查客户端新版本
    public static final int DOWNLOAD_CLIENT = 0;

    //传送升级文件
    public static final int SEND_FILE_GMATE = 2;

    public boolean mHasNewVersion;//true 有新版本 false 没有新版本

    /**
     * Holds at most the parsed map from the last successful check. When it is empty,
     * getFirmwareName and onResponseFileMoveBegin fall back to the device's current version.
     */
    public Map<String, Object> mCheckResult = new HashMap<String, Object>();
    private IGmateUpgradeView mUpgradeView;
    private Context mContext;
    private UpgradeCheckTask mUpgradeCheckTask;
    private UpgradeDownloadTaskWithAsyncHttp mUpgradeDownloadTask;
    private SharedPreferences mPreferences;
    private UpgradeSendFileTask mUpgradeSendFileTask;
    private LocalHandler mLocalHandler;
    /**
     * mIsAutoChecking stops new requests while an automatic check runs, and mIsChecking gates
     * every message sent to the view.
     */
    private boolean mIsAutoChecking;
    private boolean mIsChecking;
    /**
     * Target of the running flow, or -1 after init; startChecking and startDownload read it
     * instead of their own arguments.
     */
    private int mAction;
    /**
     * Current stage from the constants above, or -1 when idle.
     */
    public int mUpgradeProgress;
    
    /**
     * Forwards every message to whichever view checkCondition stored last. The no-argument Handler
     * binds to the looper of the thread that first calls getInstance.
     */
    private class LocalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mUpgradeView.handleMessage(msg);
        }
    }

    private static GmateUpgradeManager instance = null;
    /**
     * Lazily creates the single instance on first call, and the constructor runs init.
     */
    public static GmateUpgradeManager getInstance() {
        if (instance == null)
            instance = new GmateUpgradeManager();
        return instance;
    }

    private GmateUpgradeManager(){
    	mUpgradeSendFileTask = UpgradeSendFileTask.getInstance();
        mLocalHandler = new LocalHandler();
    	init();
    }

    /**
     * Resets per-flow state; context and preferences are looked up only once and kept across
     * resets. Clearing mCheckResult makes getFirmwareName fall back to the device version.
     */
    public void init(){
    	LogHelper.d(TAG, " -- init() -- ");
    	mCheckResult.clear();
    	this.mIsChecking = false;
    	this.mIsAutoChecking = false;
    	if (mContext == null)
    		mContext = SimoApp.getAppContext();
    	mUpgradeCheckTask = null;
        mUpgradeDownloadTask = null;
    	// These preferences hold the last check timestamps that autoChecking reads.
    	if (mPreferences == null && mContext != null)
    		mPreferences = mContext.getSharedPreferences("native_setting_preferences_name", Context.MODE_PRIVATE);
    	mHasNewVersion = false;
    	mAction = -1;
        mUpgradeProgress = -1;
    }

    /**
     * Stops the download and disconnects the sender if connected. init then clears mIsChecking, so
     * later showDialog or showProgress calls from finishing tasks are dropped.
     */
    public void cancel(){
    	LogHelper.d(TAG, " -- cancel() -- ");
        if(mUpgradeDownloadTask != null)
            mUpgradeDownloadTask.cancel();
        if(mUpgradeSendFileTask.isConnected())
            mUpgradeSendFileTask.disconnect();
    	init();
    }

    /**
     * 检查版本是否可以升级 
     * @param isAutoChecking 是否自动升级
     * @param action  路由器 还是 客户端
     * @param view 通知调用
     */
    public void checkCondition(boolean isAutoChecking, int action, IGmateUpgradeView view) {
        LogHelper.r(TAG, "-- checkCondition() -- auto:" + isAutoChecking + ", action:" + action);
        // The view is replaced before the guard, so even an ignored request sends the running
        // flow's messages to the new view.
        mUpgradeView = view;
        if(mIsChecking && mIsAutoChecking){
        	LogHelper.d(TAG, "正在做自动检查，忽略这次请求。");
        	return;
        }else{
        	this.mIsChecking = true;
        	this.mIsAutoChecking = isAutoChecking;
        }
        mAction = action;

        if (mIsAutoChecking) {
            autoCheck(action);
        }else{
        	maualCheck(action);
        }
    }
    
    /**
     * 自动升级项检查
     * @param action
     */
    private void autoCheck(int action){
    	switch(action){
        case DOWNLOAD_CLIENT:
            break;
        case DOWNLOAD_GMATE:
        	if(SimoGmateAPI.getInstance().is3GmateConnected() && 
        			FirmwareManager.firmwareHasNew(getFirmwareName())){
        		showDialog(SEND_FILE_GMATE, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_FILE_EXIST);
        		return;
        	}
        	if(autoChecking(mAction)){
        		startChecking();
        	}
            break;
    	}
    }
    
    /**
     * 手动升级项检查
     * @param action
     */
    private void maualCheck(int action){
    	switch(action){
        case DOWNLOAD_CLIENT:
            break;
        case DOWNLOAD_GMATE:
        	if(!SimoGmateAPI.getInstance().is3GmateConnected()){
        		showDialog(action, UpgradeException.UPGREDE_EXCEPTION_CHECK_EDITE_SN);
        		return;
        	}
        	startChecking();
            break;
    	}
    }
    
    /**
     * 开始检查
     */
    public void startChecking(){
    	LogHelper.d(TAG, " -- startChecking() -- ");
    	mUpgradeProgress = UPGRADE_IS_CHECKING;
    	if(!mIsAutoChecking)
    		showProgress(mAction, UPGRADE_IS_CHECKING);
        String url = getUrl(mContext, mAction);
        if (!"".equals(url)) {
            mUpgradeCheckTask = new UpgradeCheckTask(mAction, url, this);
            mUpgradeCheckTask.start();
        } else {
            LogHelper.e(TAG, "get check update url is null!");
            cancel();
        }
    }
    
    /**
     * 开始升级
     * @param action 升级目标 路由器或者客户端
     */
    public void startDownload(int action) {
        LogHelper.r(TAG, "-- startDownload() -- "+" action:"+action);
        mUpgradeProgress = UPGRADE_IS_DOWNLOAD;
        switch (action) {
            case DOWNLOAD_CLIENT:
                break;

            case DOWNLOAD_GMATE:
                Map gmateResult =  (Map)mCheckResult.get(UPGRADE_CHECK_TIME_GMATE);
                if(gmateResult != null){
                    String updateUrl =  (String) gmateResult.get(UPGRADE_CHECK_RESULT_URL);
                    mUpgradeDownloadTask = new UpgradeDownloadTaskWithAsyncHttp(mAction, updateUrl, this);
                }
                if(mUpgradeDownloadTask != null)
                    mUpgradeDownloadTask.setFileName(getFirmwareName());
                break;
            default:
            	mUpgradeDownloadTask = new UpgradeDownloadTaskWithAsyncHttp(mAction, "", this);
            	mUpgradeDownloadTask.setFileName(getFirmwareName());
            	break;
        }
        if(mUpgradeDownloadTask != null){
        	showProgress(mAction, UPGRADE_IS_DOWNLOAD);
        	mUpgradeDownloadTask.start();
        } else {
            LogHelper.e(TAG, "get mUpgradeDownloadTaskl is null!");
        	cancel();
        }
    }

    @Override
    public void downloadCallBack(int action, int code) {
    	LogHelper.r("downloadCallBack", " -- downloadCallBack() -- ");
        LogHelper.r("downloadCallBack", "action:"+ action + ", code:" + code);
        switch (code) {
            case UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS:
                switch (action) {
                    case DOWNLOAD_CLIENT:
                    	break;
                    case DOWNLOAD_GMATE:
                    	LogHelper.d(TAG, "SimoGmateAPI.getInstance().is3GmateConnected():"+SimoGmateAPI.getInstance().is3GmateConnected());
                    	if(!SimoGmateAPI.getInstance().is3GmateConnected()){
                    		if(!mIsAutoChecking)
                    			showDialog(action, UpgradeException.UPGREDE_EXCEPTION_SEND_FILE_NEXT_TIME);
                    		return;
                    	}
                    	mUpgradeProgress = UPGRADE_IS_SEND_FILE;
                    	showProgress(mAction, UPGRADE_IS_SEND_FILE);
                    	SimoGmateAPI.getInstance().requestFileMoveBegin(1);
                    	break;
                }
                break;
            default:
            	showDialog(action, code);
            	break;
        }
    }

    @Override
	public boolean networkIsAvailable() {
    	LogHelper.d(TAG, " -- networkIsAvailable() -- ");
		return SimoGmateAPI.getInstance().isConnectedNetWork();
	}

    /**
     * 从服务器检查是否有升级版本
     * @param action
     * @param code
     * @param result
     */
    @Override
    public void checkCallBack(int action, int code, String result) {
    	LogHelper.r(TAG, " -- checkCallBack() -- ");
        LogHelper.r(TAG, "action:"+ action + ", code:" + code + ", url:" + result);
        if(UpgradeException.UPGREDE_EXCEPTION_CHECK_SUCCESS == code){
            Map<String,Object> map = parsingCheckResult(result);
            SharedPreferences.Editor ed = mPreferences.edit();
            switch(action){
             case DOWNLOAD_GMATE:
                 ed.putLong(UPGRADE_CHECK_TIME_GMATE, System.currentTimeMillis());
                 mCheckResult.put(UPGRADE_CHECK_TIME_GMATE, map);
                 if(map.size() > 0){
                	 showDialog(action, code);
                 }else{
                	 showDialog(action, UpgradeException.UPGREDE_EXCEPTION_CHECK_RESULT_PARAMETER_INVALID);
                 }
                 break;
            }
            // Committed after the switch, so for targets without a case the editor commits no
            // changes.
            ed.commit();
        }else if(UpgradeException.UPGREDE_EXCEPTION_ALREADY_LATEST_VERSION == code
            && DOWNLOAD_CLIENT == action){
        	checkCondition(mIsAutoChecking, DOWNLOAD_GMATE, mUpgradeView);
        }else{
        	LogHelper.d(TAG, "检查更新失败，是否是自动检查："+mIsAutoChecking);
        	if(!mIsAutoChecking){
        		LogHelper.d(TAG, "checkCallBack 正在显示对话框，action:" + action + ",code:" + code);
        		showDialog(action, code);
        	}
        	// Clearing the flag after a failure suppresses any further view messages for this
        	// flow.
        	mIsChecking = false;
        }
    }

    /**
     * 下载文件完成后，开始文件传输的回调函数
     * @param action
     * @param code
     */
    @Override
    public void message(int action, int code) {
        LogHelper.d(TAG, " -- message() -- action=" + action);
        LogHelper.d(TAG, "message01:"+code);
        switch (action) {
            case SEND_FILE_GMATE:
                if (code != SimoSocket.SOCKET_MESSAGE_CREATE_SUCCEED && code != SimoSocket.SOCKET_MESSAGE_WAITING_TIME_OUT) {
                    LogHelper.d(TAG, "message02:"+code);
                    showDialog(action, code);
                }else if(code == SimoSocket.SOCKET_MESSAGE_WRITE_EXCEPTION){
                    onResponseFileMoveBegin(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 传文件完成对路由器的回调
     * @param code
     * @param fileSize
     */
    @Override
    public void sendFileEnd(int action, int code, int fileSize) {
        LogHelper.d(TAG, " -- sendFileEnd() -- , code:"+code+", file_len:"+fileSize);
        LogHelper.d(TAG, "code:"+code+", file_len:"+fileSize);
        // @TODO: 连拔的验证该接口
        SystemClock.sleep(2000);
        SimoGmateAPI.getInstance().onRequestFileMoveEnd(fileSize, (short)1);
        showDialog(action, code);
    }

    /**
     * 模拟一个自动检查条件，后面具体完成
     * @return
     */
    public boolean autoChecking(int action) {
    	LogHelper.d(TAG, " -- autoChecking() -- , action:"+action);
        boolean due  = false;
        long lastCheckTime = 0;
        switch (action) {
            case DOWNLOAD_CLIENT:
            	lastCheckTime = mPreferences.getLong(UPGRADE_CHECK_TIME_CLIENT, 0);
                break;
                
            case DOWNLOAD_GMATE:
                lastCheckTime = mPreferences.getLong(UPGRADE_CHECK_TIME_GMATE, 0);
                break;
        }
        if(getIntervalDays(lastCheckTime) >= 1)
        	due  = true;
        LogHelper.r(TAG, "autoChecking("+action+")"+due);
        return true;
    }
    
    /**
     * Counts whole days by floor division, so 36 hours elapsed is 129,600,000 / 86,400,000 = 1. A
     * zero or negative elapsed time, such as after a clock moved back, gives 0.
     */
    private long getIntervalDays(long lastTime){
    	long intervalDays = 0;
    	long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastTime;
        if (elapsed > 0)
        	intervalDays = elapsed / (24 * 60 * 60 * 1000);
        return intervalDays;
    }

    /**
     * 获取检查升级的URL地址
     * @param context
     * @return
     */
    private String getUrl(Context context, int action) {
    	LogHelper.d(TAG, " -- getUrl() -- action:" + action);
        String url = "";
        String sn = "";
        String tversion = "";
        try {
            sn = SimoGmateAPI.getInstance().getTempSN();
        } catch(Exception e){
        }
        if (!"".equals(sn)) {
            String cversion = Config.getVersion();
            switch (action) {
                case DOWNLOAD_CLIENT:
                    url = Config.shareInstance().GMATE_UPDATE_URL + "?" + "project="
                            + "skyroam" + "&os=" + "android2.0"
                            + "&version=" + cversion + "&sn=" + sn + "&lang="
                            + Utils.getLocalLanguage();
                    break;

                case DOWNLOAD_GMATE:
                	tversion = SimoGmateAPI.getInstance().getTempGmateVersion();
                	if (!"".equals(tversion))
                		url = Config.shareInstance().GMATE_UPDATE_URL
                        + "?&sn=" + sn + "&tversion=" + tversion
                        + "&lang=" + Utils.getLocalLanguage() + "&csystem=2&cversion=" + cversion;
                    break;
            }
            LogHelper.d(TAG, " -- getUrl() -- sn:" + sn + ", tversion:" + tversion);
            LogHelper.d(TAG, " -- getUrl() -- url:" + url);
        }

        return url;
    }
    
    /**
     * 获取升级文件的文件名，统一走这个命名
     * @return
     */
    public String getFirmwareName(){
    	String name = "";
    	try {
            String sn = SimoGmateAPI.getInstance().getTempSN();
    		String LatestVersion = "";
    		if(mCheckResult.size() == 0){
    			LatestVersion = SimoGmateAPI.getInstance().getTempGmateVersion();
    		}else{
    			LatestVersion = ((Map)mCheckResult.get(UPGRADE_CHECK_TIME_GMATE)).get(UPGRADE_CHECK_RESULT_VERSION).toString();
    		}
            
    		if(sn.length() >= 7)
    			name = sn.substring(0, 7) +"_"+LatestVersion;
        } catch(Exception e){
        }
    	LogHelper.d(TAG, "name:"+name);
    	return name;
    }
    
    /**
     * 请求文件升级
     */
    public void onResponseFileMoveBegin(int type) {
    	LogHelper.d(TAG, " -- onResponseFileMoveBegin() -- ");
        LogHelper.d(TAG, "type:"+type);
        if (type == 0) {
            String name = getFirmwareName();
            if(mCheckResult.size() == 0){
            	name = FirmwareManager.getFirmwareLatestVersion(name);
            }
        	byte[] buff = FirmwareManager.getFirmwareByteArray(name);
        	mUpgradeSendFileTask.execute(SEND_FILE_GMATE, this, buff);
        } else {
        	showDialog(SEND_FILE_GMATE, UpgradeException.UPGREDE_EXCEPTION_SEND_FILE_FAILED);
        }
    }

    /**
     * 解析检查更新返回的结果
     * @param resultStr
     * @return
     */
    private Map<String, Object> parsingCheckResult(String resultStr){
        LogHelper.d(TAG, " -- parsingCheckResult() -- ");
        Map<String,Object> map = new HashMap<String,Object>();
        if(resultStr.contains("|")){
        	String strs[] = resultStr.split("\\|");
        	if(strs != null){
        		if(strs.length >= 1)
        			map.put(UPGRADE_CHECK_RESULT_URL, strs[0]);
        		if(strs.length >= 2)
        			map.put(UPGRADE_CHECK_RESULT_VERSION, strs[1]);
        		if(strs.length >= 3)
        			map.put(UPGRADE_CHECK_RESULT_MESSAGE, strs[2]);
        	}
        }
        return map;
    }
    
    /**
     * Posts SHOW_DIALOG with the target in arg1 and the code in arg2, only while a flow is active
     * and a view is set; otherwise the message is silently dropped.
     */
    private void showDialog(int action, int code){
    	LogHelper.d(TAG, "showDialog 是否正在检查："+mIsChecking);
    	if(mIsChecking && mUpgradeView != null){
	    	// what 0: 显示对话框
	    	Message msg = mLocalHandler.obtainMessage(GMateUpgradeView.SHOW_DIALOG);
	    	msg.arg1 = action;
	    	msg.arg2 = code;
	    	msg.sendToTarget();
        }
    }
    
    /**
     * Same gating as showDialog, posting SHOW_PROGRESS with a stage constant as the code.
     */
    private void showProgress(int action, int code){
    	if(mIsChecking && mUpgradeView != null){
    		// what 1: 显示进度
    		Message msg = mLocalHandler.obtainMessage(GMateUpgradeView.SHOW_PROGRESS);
	    	msg.arg1 = action;
	    	msg.arg2 = code;
	    	msg.sendToTarget();
        }
    }
    
    /**
     * Receives the dialog, stage progress and transfer progress messages on the handler's thread.
     */
    public interface IGmateUpgradeView{
    	public void handleMessage(Message msg);
    }

	@Override
	public void updateProgressView(int action, int what, int current, int total,
			int value) {
		if(mIsChecking && mUpgradeView != null){
		    Bundle bundle = new Bundle();
		    bundle.putInt("prog", what);
	    	bundle.putInt("current", current);
	    	bundle.putInt("total", total);
	    	bundle.putInt("value", value);
    		// what 2: 显示传送文件进度
    		Message msg = mLocalHandler.obtainMessage(GMateUpgradeView.UPDATE_PROGRESS);
	    	msg.arg1 = action;
	    	msg.arg2 = what;
	    	msg.setData(bundle);
	    	msg.sendToTarget();
        }
	}
}
