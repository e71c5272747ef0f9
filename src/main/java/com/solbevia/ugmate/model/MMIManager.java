/*
 * Receives reports from the device's MMI port, stores them in the shared device model and
 * broadcasts changes, and forwards outgoing requests to that port. The onRecv methods and their
 * kin write into the inherited mGMate model (SIM entries, battery, versions, APN and so on) and,
 * for some reports, call the inherited mBc broadcaster; the send and query methods hand requests
 * straight to mPortMMI, whose replies come back through the matching onRecv methods. Three pieces
 * of state link the calls: a connection-check flag set by checkGmateConnection and cleared by
 * battery or charge reports, a client sleep flag that the master device is told about, and a
 * heartbeat timeout counter. The constructor needs the service's port manager to hold the MMI port
 * before this object is built.
 */
package com.solbevia.ugmate.model;

import android.os.Bundle;
import android.os.Handler;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.stack.PortMMI;
import com.solbevia.ugmate.model.stack.PortManager;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.upgrade.GmateUpgradeManager;
import com.solbevia.ugmate.upgrade.tools.FirmwareManager;

import java.io.UnsupportedEncodingException;

/**
 * Extends BaseManager and uses its inherited mService, mGMate and mBc fields throughout.
 */
public class MMIManager extends BaseManager {

    private static final String TAG = "MMIManager";

	/**
	 * Looked up once in the constructor; every outgoing request in this class goes through this
	 * port object.
	 */
	private PortMMI mPortMMI;
	
	// for cofirm device online/offline status
	private boolean mQueryBatteryToCheckConnection = false;
	
	private static final short PRODUCT_PROPERTY_ALL = 0;
	private static final short PRODUCT_PROPERTY_MODEL = 2;

	// for bridage heartbeat
	private boolean mClientIsSleep;
	/**
	 * Set to 3 when the client wakes and back to 0 by init, by a received heartbeat, by a sleep
	 * report and when the client sleeps.
	 */
	private int mHeartBeatTimeOut;
	/**
	 * Only ever reset to 0 by init in this class.
	 */
	private int mStackInitTimeOut;
	/**
	 * Holds the account from the most recent onRecvAccountInfo call; the mcc from that call goes
	 * to the model instead.
	 */
	private String mAccount;
	
	/**
	 * Notify action content items
	 */
	public static final int GMATE_OTA_MODEL_76 = 1;
    /**
     * Keys for Bundle extras. Several keys share one string ("state", "number", "name"), so a
     * bundle should carry the fields of only one notify type.
     */
    public static final String NOTIFY_CHARGING_BOOLEAN_STATUS = "isCharging";
    public static final String NOTIFY_BATTERY_SHORT_BATTERY = "battery";
    public static final String NOTIFY_DISSOLVE_STATE_SHORT_STATE = "state";
    public static final String NOTIFY_DISSOLVE_STATE_LONG_TIME = "time";
    public static final String NOTIFY_BLUETOOTH_NAME_STRING_NAME = "name";
    public static final String NOTIFY_BLUETOOTH_PIN_STRING_PIN = "pin";
    public static final String NOTIFY_BATTERY_EXCEPTION_SHORT_STATE = "state";
    public static final String NOTIFY_ACTIVATE_STATE_SHORT_STATE = "state";
    public static final String NOTIFY_SIM_NAME_AND_NUMBER_STRING_NAME = "name";
    public static final String NOTIFY_SIM_NAME_AND_NUMBER_STRING_NUMBER = "number";
    public static final String NOTIFY_SIM_OPERATOR_STRING_OPERATOR = "operator";
    public static final String NOTIFY_SIM_HOT_PLUGED_SHORT_STATE = "state";
    public static final String NOTIFY_SIM_CONTACTS_NUMBER_INT_NUMBER = "number";
    public static final String NOTIFY_SIM_CONTACT_STRING_NAME = "name";
    public static final String NOTIFY_SIM_CONTACT_STRING_NUMBER = "number";
    public static final String NOTIFY_PIN_VERIFICATE_SHORT_TIMES = "times";
    public static final String NOTIFY_PUK_VERIFICATE_SHORT_TIMES = "times";
    public static final String NOTIFY_ACCOUNT_INFO_STRING_ACCOUNT = "account";
    public static final String NOTIFY_ACCOUNT_INFO_INT_MCC = "mcc";
    public static final String NOTIFY_VSIM_INFO_STRING_NUMBER = "number";
    public static final String NOTIFY_WIFI_NUMBER_SHORT_NUMBER = "number";
    public static final String NOTIFY_FILE_MOVE_REPLY_INT_REQUEST_TYPE = "requestType";
    public static final String NOTIFY_NETWORK_TYPE_SHORT_TYPE = "type";
    public static final String NOTIFY_ABILITY_INFO_INT_TYPE = "type";
    public static final String NOTIFY_ABILITY_INFO_INT_CALLENABLE = "callenable";
    public static final String NOTIFY_ABILITY_INFO_INT_ANSWERENABLE = "answerenable";
    public static final String NOTIFY_ABILITY_INFO_BOOLEAN_MASTER = "master";
    public static final String NOTIFY_READ_GMATE_LOG_SN = "sn";
    public static final String NOTIFY_SN_VERSIONS_STRING_SN = "sn";
    public static final String NOTIFY_SN_VERSIONS_STRING_V76 = "v76";
    public static final String NOTIFY_SN_VERSIONS_STRING_V52 = "v52";
    public static final String NOTIFY_SIGNAL_SHORT_SIGNAL = "signal";
    
    

	public static final String NATIVE_MESSAGE_ACTION_TAG = "MMIManager";

	/**
	 * Notify type codes. They are declared out of numeric order, with NOTIFY_BATTERY = 1 placed
	 * last and no constant here taking the value 24.
	 */
	public static final int NOTIFY_CHARGING = 0;
	public static final int NOTIFY_FULL_BATTERY = 2;
	public static final int NOTIFY_CHARGE_REQUEST = 3;
	public static final int NOTIFY_BATTERY_EXCEPTION = 4;
	public static final int NOTIFY_BLUETOOTH_NAME = 5;
	public static final int NOTIFY_BLUETOOTH_PIN = 6;
	public static final int NOTIFY_GMATE_INIT_END = 7;
	public static final int NOTIFY_VIBRATOR_MODULE = 8;
	public static final int NOTIFY_VIBRATOR_SETTING = 9;
	public static final int NOTIFY_DISSOLVE_STATE = 10;
	public static final int NOTIFY_BUND_STATE = 11;
	public static final int NOTIFY_SIM_NAME_AND_NUMBER = 13;
	public static final int NOTIFY_ACTIVATE_STATE = 12;
	public static final int NOTIFY_SIM_OPERATOR = 15;
	public static final int NOTIFY_SIM_HOT_PLUGED = 16;
    public static final int NOTIFY_SIM_CONTACTS_NUMBER = 17;
    public static final int NOTIFY_SIM_CONTACT = 18;
    public static final int NOTIFY_PIN_VERIFICATE = 19;
    public static final int NOTIFY_PUK_VERIFICATE = 20;
    public static final int NOTIFY_ACCOUNT_INFO = 21;
    public static final int NOTIFY_VSIM_INFO = 22;
    public static final int NOTIFY_WIFI_NUMBER = 25;
    public static final int NOTIFY_FILE_MOVE_REPLY = 26;
    public static final int NOTIFY_NETWORK_TYPE = 23;
    public static final int NOTIFY_ABILITY_INFO = 29;
    public static final int NOTIFY_READ_GMATE_LOG = 27;
    public static final int NOTIFY_SIGNAL = 14;
    public static final int NOTIFY_SN_VERSIONS = 28;
    
    public static final int NOTIFY_BATTERY = 1;

	/**
	 * The cast throws ClassCastException if the PORT_MMI entry is some other port type, so the
	 * port manager must already hold the MMI port when this runs.
	 */
	public MMIManager(SimoMateService service) {
		super(service);
		// port 1 is the MMI port
		mPortMMI = (PortMMI) mService.getPortManager().getPorts().get(PortManager.PORT_MMI);
	}
	
	/**
	 * Resets only the sleep flag and the two timeouts; the connection-check flag and the stored
	 * account keep their values.
	 */
	public void init() {
		mClientIsSleep = false;
		mHeartBeatTimeOut = 0;
		mStackInitTimeOut = 0;
	}

	/**
	 * A SIM id is accepted only when the model's SIM array exists and 0 <= simId < length. With
	 * two SIMs, ids 0 and 1 pass, while -1 or 2 are logged and rejected. Callers then return
	 * silently, so the report is dropped.
	 */
	private boolean isValidSimId(short simId) {
		if (mGMate.mSims == null || simId < 0 || simId >= mGMate.mSims.length) {
			LogHelper.d(TAG, "invalid simId:" + simId);
			return false;
		}
		return true;
	}
	
	/**
	* Name: onRecvReportChargeStatus
	* Description: 
	* @param isCharging
	* Return void
	*/
	public void onRecvReportChargeStatus(boolean isCharging) {
		LogHelper.i(TAG, " -- onRecvReportChargeStatus() -- ");
		// Clearing the flag is how any charge report proves to checkGmateConnection's delayed
		// check that the device is still reachable.
		mQueryBatteryToCheckConnection = false;
		
		mGMate.setCharging(isCharging);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(NOTIFY_CHARGING_BOOLEAN_STATUS, isCharging);
		// The broadcast carries no extras, so receivers must read the charging state from the
		// model that was just updated.
		mBc.broadCastChargging();
	}

	/**
	* Name: onRecvReportBattery
	* Description: 
	* @param power
	* Return void
	*/
	public void onRecvReportBattery(short power) {
		LogHelper.i(TAG, " -- onRecvReportBattery() -- ");
		// Like a charge report, a battery report also counts as proof of connection for
		// checkGmateConnection.
		mQueryBatteryToCheckConnection = false;
		
		mGMate.setBattery(power);
		Bundle bundle = new Bundle();
		bundle.putShort(NOTIFY_BATTERY_SHORT_BATTERY, power);
		mBc.broadCastBattery();
	}

	/**
	* Name: onRecvReportFULLBattery
	* Description: 
	* Return void
	*/
	public void onRecvReportFULLBattery() {
		// Now we guess the device from charging to fulled, 
		// so set charging state to false
		mGMate.setCharging(false);
		// Sends the battery broadcast rather than the charging one, so listeners re-read both
		// battery and charging state.
		mBc.broadCastBattery();
	}
	
	/**
	* Name: onRecvReportNetworkSignal
	* Description: 
	* @param type
	* @param signal
	* Return void
	*/
	public void onRecvReportNetworkSignal(short type, short signal) {
	    LogHelper.i(TAG, " -- onRecvReportNetworkSignal() -- ");
	    // must convert the network id to a sim id
	    short simId = mGMate.getSimIdByNetworkId(type);
	    // If the network id maps to no valid SIM slot, the signal is dropped and nothing is
	    // broadcast.
	    if (!isValidSimId(simId)) {
	        return;
	    }
	    
		mGMate.mSims[simId].setSignal(signal);
		// Only SIM1 and SIM2 trigger an operator query, and only while the stored operator is
		// exactly "". A null operator does not match, and a "..." reply is stored as "" by
		// onRecvSimOperator, so such a SIM is queried again on its next signal report.
		if (simId == GMate.SIM1 || simId == GMate.SIM2) {
	    	if ("".equals(mGMate.mSims[simId].getOperator())) {
	            mPortMMI.sendQuerySimOperator(simId);
	        }
		}
		
		mBc.broadCastGmateSignal();
	}

    /**
     * Name: onRecvReportSimInfo
     * Description: 
     * @param simId
     * @param type
     * Return void
     */
	public void onRecvReportSimInfo(short simId, short type) {
		if (!isValidSimId(simId)) {
			return;
		}
		// Stores the type and id first, then asks for the network id and signal. Their replies
		// arrive later through onRecvReportSimNetworkId and onRecvReportNetworkSignal, and the
		// signal handler converts a network id back to a SIM id.
		mGMate.mSims[simId].setType(type);
		mGMate.mSims[simId].setSimId(simId);
		mPortMMI.sendQuerySimNetworkId(simId);
		mPortMMI.sendQueryNetworkSignal(simId);
		// type 0 is a physical sim card
		if (type == 0) {
			LogHelper.d(TAG,"onRecvReportSimInfo 是物理卡，即将查询卡的号码。");
			mPortMMI.sendQuerySimNameAndNumber(simId);
		}
	}
	
	/**
	* Name: onRecvReportSimNetworkId
	* Description: 
	* @param simId
	* @param networkId
	* Return void
	*/
	public void onRecvReportSimNetworkId(short simId, short networkId) {
	    if (!isValidSimId(simId)) {
	        return;
	    }
	    mGMate.mSims[simId].setNetworkId(networkId);
	}
	
    /**
     * Name: onRecvReportSimOperator
     * Description: 
     * @param simId
     * @param networkId
     * @param operator
     * Return void
     */
	public void onRecvReportSimOperator(short simId, int networkId, String operator) {
		// The "..." placeholder is turned into "" before the id check, so the signal handler sees
		// it as not yet known.
		if ("...".equals(operator)) {
			operator = "";
		}
		if (!isValidSimId(simId)) {
			return;
		}
		
		mGMate.mSims[simId].setOperator(operator);
	}
	
	
	/**
	* Name: onRecvReportSimNameAndNumber
	* Description: 
	* @param simId
	* @param name
	* @param number
	* Return void
	*/
	public void onRecvReportSimNameAndNumber(short simId, String name, String number) {
	    LogHelper.i(TAG, " -- onRecvReportSimNameAndNumber() --");
	    LogHelper.i(TAG, "simId:"+simId+", name:"+name+", number:"+number);
	    if (!isValidSimId(simId)) {
	        return;
	    }

	    // Name and number are stored as received, with no null or empty check.
	    mGMate.mSims[simId].setName(name);
	    mGMate.mSims[simId].setNumber(number);
	}



	
	/**
	* Name: onRecvSetTimeResult
	* Description: 
	* @param result
	* Return void
	*/
	public void onRecvSetTimeResult(short result) {
	}

	/**
	* Name: onRecvInputSIMPin
	* Description: 
	* @param pin
	* Return void
	*/
	public void onRecvInputSIMPin(short pin) {
		Bundle bundle = new Bundle();
		// The short value is sent under the "times" key with the action string "reportPin"; the
		// PUK handler below mirrors this with "reportPuk".
		bundle.putShort(NOTIFY_PIN_VERIFICATE_SHORT_TIMES, pin);
		mBc.broadCastSimPinPuk("reportPin", bundle);
	}

	/**
	* Name: onRecvInputSIMPuk
	* Description: 
	* @param puk
	* Return void
	*/
	public void onRecvInputSIMPuk(short puk) {
		Bundle bundle = new Bundle();
		bundle.putShort(NOTIFY_PUK_VERIFICATE_SHORT_TIMES, puk);
		mBc.broadCastSimPinPuk("reportPuk", bundle);
	}

	/**
	* Name: onRecvInputBatteryException
	* Description: 
	* @param power
	* Return void
	*/
	public void onRecvInputBatteryException(short power) {
		
	}

	/**
	* Name: onRecvSN
	* Description: 
	* @param sn
	* Return void
	*/
	public void onRecvSN(String sn) {
		mGMate.setmSN(sn);
	}
	

	/**
	 * Name: onRecvDeviceActivateState
	 * Description:
	 * 
	 * @param result
	 *            Return void
	 */
	public void onRecvDeviceActivateState(short result) {
		mGMate.setmActivateState(result);
	}

	/**
	 * Name: onRecvDeciceAvticateResult
	 * Description:
	 * 
	 * @param result
	 *            Return void
	 */
	public void onRecvDeciceAvticateResult(short result) {
		// Maps the activation reply onto the model's state: 0 gives 1, SIMO_ACTIVATE_EXCPTION_WAIT
		// gives -1, and any other code gives 0.
		if (result == 0) {
			mGMate.setmActivateState((short) 1);
		}else if (result == PortMMI.SIMO_ACTIVATE_EXCPTION_WAIT) {
			mGMate.setmActivateState((short) (-1));
		}else {
			mGMate.setmActivateState((short) 0);
		}
	}

	/**
	 * Name: onRecvSimProgressReport Description:
	 * 显示拷贝SIM卡通讯录时拷贝SIM卡进度的接口
	 * @param simId
	 * @param progress
	 * @param currentNum
	 */
	public void onRecvSimProgressReport(short simId, short progress, int currentNum){
	   
	}
	
	
	/**
	 * Name: onRecVibratorStatus Description:接受震动状态信息
	 * @param status
	 */
	public void onRecVibratorStatus(short status){
		// Only 1 turns the vibrator status on; every other value, including 2, turns it off.
		if (status == 1) {
			//震动模块开启
			mGMate.setmVibratorStatus(true);
		}else{
			mGMate.setmVibratorStatus(false);
		}
	}
	
	/**
	 * Name: onRecvBindState
	 * Description:
	 * @param state
	 * Return void
	 */
	public void onRecvBindState(short state) {
		// Only 0 and 1 update the bind state; any other value leaves the previous state in place.
		if (state==0) {
			mGMate.setmBindState(0);
		}else if (state==1) {
			mGMate.setmBindState(1);
		}
	}
	
	public void onRecvNetworkOperator(short simId, String mcc, String mnc, String imsi){
		LogHelper.d(TAG,"收到网络运营商信息，mcc:"+mcc);
		if (!isValidSimId(simId)) {
			return;
		}
		mGMate.mSims[simId].setmGmateMCC(mcc);
		mGMate.mSims[simId].setmGmateMNC(mnc);
		mGMate.mSims[simId].setmGmateIMSI(imsi);
	}
	/**
	 * Name: onRecvRoaming
	 * Description:
	 * @param simId
	 * @param isRoaming
	 * Return void
	 */
	public void onRecvRoaming(short simId, short isRoaming) {
		if (!isValidSimId(simId)) {
			return;
		}
		// Any nonzero value counts as roaming, e.g. 2 gives true.
		if (isRoaming == 0) {
			mGMate.mSims[simId].setRoaming(false);
		} else {
			mGMate.mSims[simId].setRoaming(true);
		}
	}
	
	
	public void onRecvDissolveRequest(short requestState, long fb) {
	}

	
	
	public void onRecvBrand(){
		
	}

	public void sendPINorPUK(String PUK,String PIN){
		try {
			// US-ASCII is a charset every Java platform must support, so the catch is not reached
			// in practice. A null PUK or PIN throws NullPointerException before anything is sent,
			// and both codes always go out in one call.
			byte[] bytespuk = PUK.getBytes("US-ASCII");
			byte[] bytespin = PIN.getBytes("US-ASCII");
			mPortMMI.sendPINorPUK(bytespuk, bytespin);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void onRecvWifiInfo(String wifiName,String wifiPassword){
		mGMate.setmWifiName(wifiName);
		mGMate.setmWifiPassword(wifiPassword);
	}
	
	public void onRecvWifiInfoChangeStatus(int isSuccess) {
	    mBc.broadCastWifiInfoChangeStatus(isSuccess);
    }

    public void sendWifiInfo(String wifiname, String wifipsw){
		mPortMMI.sendWifiInfo(wifiname, wifipsw);
	}

	public void onQueryAccountInfo(){
		mPortMMI.queryAccountInfo();
	}
	
	public void onRecvAccountInfo(String account, int mcc) {
	    Bundle bundle = new Bundle();
	    mAccount = account;
		bundle.putString(NOTIFY_ACCOUNT_INFO_STRING_ACCOUNT, account);
		bundle.putInt(NOTIFY_ACCOUNT_INFO_INT_MCC, mcc);
		LogHelper.d(TAG,"onRecvAccountInfo,mcc:"+mcc);
		// The mcc is stored as its decimal string, e.g. 310 becomes "310".
		mGMate.setMcc(mcc +"");
	}

	public void onQueryVSIMInfo(){
		mPortMMI.queryVSIMInfo();	
	}
	
	public void onRecvNetworkType(short type){
		mGMate.setmNetWorkType(type);
		Bundle bundle = new Bundle();
		bundle.putShort(NOTIFY_NETWORK_TYPE_SHORT_TYPE, type);
	}
	
	public void onRecvWifiNum(short number){
		mGMate.setmWifiNum(number);
		Bundle bundle = new Bundle();
		bundle.putShort(NOTIFY_WIFI_NUMBER_SHORT_NUMBER, number);
		mBc.broadWifiInfoChange();
	}
	
	public void onRecvHeartBeat() {
        // Receiving a heartbeat resets the timeout counter and is answered at once with a
        // heartbeat, so the device keeps seeing this side as alive.
        mHeartBeatTimeOut = 0;
        sendHeartBeat();
    }
	
    public void sendHeartBeat() {
        mPortMMI.sendHeartBeat();
        
    }
    
    public void onSimoOneSecondTimer() {
    }
    
    public void sendRequestAbilityInfo()
    {
    	mPortMMI.sendQueryAbilityInfo(
    			NativeInfo.getInstance().getCurrentConnectedMacAddr(), 
                NativeInfo.getInstance().getPhoneDeviceModel(),
                NativeInfo.getInstance().getPhoneDeviceUuid());
    }
    
    /**
    * Name: onRecvAbilityInfo
    * Description:
    * @param card_type Gmate card type
    * @param can_call whether Gmate can make a call
    * @param can_answer whether Gmate can answer an incoming call
    * @param is_master master state for gmate device: 0-slave, >0 master
    * Return void
    */
    public void onRecvAbilityInfo(short card_type, short can_call, short can_answer, short is_master) {
        LogHelper.i(TAG, "card_type:"+card_type+", can_call:"+can_call+", can_answer:"+can_answer+", is_master:"+is_master);
        // Parse the info
        boolean master = false;
        // A device counts as master when either is_master or can_answer is positive. For example,
        // is_master 0 with can_answer 1 gives true, and 0 with 0 gives false.
        if (is_master > 0 || can_answer > 0) {
            master = true;
        }
        
        mGMate.setmCardType(card_type);
        mGMate.setmCanCall(can_call);
        mGMate.setmCanAnswer(can_answer);
        mGMate.setmMasterState(master);
        
        Bundle bundle = new Bundle();

        // Only a master gets the current sleep state re-sent, which also sets the heartbeat
        // timeout through handleClientSleep.
        if (master) {
            // true master
            updateClientSleepState();
        }
        bundle.putInt(NOTIFY_ABILITY_INFO_INT_TYPE, card_type);
        bundle.putInt(NOTIFY_ABILITY_INFO_INT_CALLENABLE, can_call);
        bundle.putInt(NOTIFY_ABILITY_INFO_INT_ANSWERENABLE, can_answer);
        bundle.putBoolean(NOTIFY_ABILITY_INFO_BOOLEAN_MASTER, master);
    }
    
    public void handleClientSleep(short isSleep) {
        // The sleep flag is sent before the local state changes. A value of 0 means awake: the
        // timeout is set to 3 and the MMI status is queried. Any other value means asleep and
        // clears the timeout.
        mPortMMI.sendMMISleep(isSleep);
        if (isSleep == 0) {
            // Awaken
            mHeartBeatTimeOut = 3;
            mClientIsSleep = false;
            
            mPortMMI.sendQueryMMIStatus();
        } else {
            mHeartBeatTimeOut = 0;
            mClientIsSleep = true;
        }
    }
    
    /**
     * Re-sends the state already held, so after a master change the device matches this side
     * without toggling it.
     */
    public void updateClientSleepState() {
        if (mClientIsSleep) {
            handleClientSleep((short)1);
        } else {
            handleClientSleep((short)0);
        }
    }
    
    public void onClientSleepReport() {
        mHeartBeatTimeOut = 0;
    }
    
    
    public void onRequestFileMoveBegin() {
    	// Requests the start of a file move with a fixed argument of 1; the reply comes back
    	// through onRecvFileMoveReply.
    	mPortMMI.requestFileMoveBegin(1);
    }
    
    public void onRecvFileMoveReply(int requestType) {
    	Bundle bundle = new Bundle();
		bundle.putInt(NOTIFY_FILE_MOVE_REPLY_INT_REQUEST_TYPE, requestType);
		// The reply type is passed on to the upgrade manager singleton, which drives the rest of
		// the transfer.
		GmateUpgradeManager.getInstance().onResponseFileMoveBegin(requestType);
    }

    public void onRequestFileMoveEnd(int file_len, short isOTA) {
    	// Ends the move begun by onRequestFileMoveBegin, using the same fixed argument 1 plus the
    	// file length and the OTA flag.
    	mPortMMI.requestFileMoveEnd(1,file_len,isOTA);
    }
    
    /**
    * Name: sendQueryGmateLogState
    * Description:
    * Return void
    */
    public void sendQueryGmateLogState() {
        mPortMMI.sendqueryGmateLogState();
    }
    
    /**
    * Name: onRecvGmateLogState
    * Description:
    * @param statu
    * @param logLength
    * Return void
    */
    public void onRecvGmateLogState(short statu, long logLength) {
        mBc.broadCastReadGmateLogStatus(statu, logLength);
    }
    
    public void onReportReadGmateLog(String sn) {
        mBc.broadCastReadGmateLog(sn);
    }
    
    public void onRecvSnAndVersions(String sn, String v76, String v52) {
        LogHelper.r(TAG, "onRecvSnAndVersions,SN:" +  sn + "    v76:"+ v76 + "    v52:"+ v52);
        mGMate.setmSN(sn);
        mGMate.setmV52(v52);
        mGMate.setmV76(v76);

        String version3480 = "3.4.8.0";
        if(v76.equals(FirmwareManager.firmwareCompareVersion(v76, version3480))) {
            LogHelper.d(TAG, "版本号大于等于3.4.8.0");
        } else {
            String adminUserName = "admin";

            // For older firmware, a stored login name of "admin" is marked as logged in, and the
            // master is reported as connected without a separate login.
            if(PreferenceManagerUtil.getLoginUserName().equals(adminUserName)) {
                // if the version is admin, and need not to individual login,
                // we set it as success logined
                PreferenceManagerUtil.setHasBeanLoginSuccess(true);
                boolean logined = PreferenceManagerUtil.hasBeanLoginSuccess();
                LogHelper.d(TAG, "Going to call onMasterStateChange onRecvSnAndVersions logined:"+logined);
                ConnectionManager.shareInstance().onMasterStateChange(true, true);
            }
        }


        Bundle bundle = new Bundle();
        bundle.putString(NOTIFY_SN_VERSIONS_STRING_SN,sn);
        bundle.putString(NOTIFY_SN_VERSIONS_STRING_V52,v52);
        bundle.putString(NOTIFY_SN_VERSIONS_STRING_V76,v76);

        // SN and v76 are also kept in preferences, whichever branch above was taken.
        PreferenceManagerUtil.setTempSN(sn);
        PreferenceManagerUtil.setTempVersion(v76);
    }

    /**
     * Name: sendResetGmateMaster
     */
    public void sendResetGmateMaster() {
        mPortMMI.sendResetGmateMaster();
    }

    /**
     * Name: sendRequestApn
     */
    public void sendRequestApn() {
        mPortMMI.requestApn();
    }

    public void onRecvApnInfo(String apn,int ack_type,String username,String password,String mmsc) {
        mGMate.setApnInfo(apn,ack_type,username,password,mmsc);
    }
    
    public void onRecvApnFaild() {
        // A failed APN query is recorded as empty strings with ack type -1, not left at the
        // previous values.
        mGMate.setApnInfo("", -1, "", "", "");
    }
    
    public void setApn(String apn,String apn_name,String apn_password) {
    	LogHelper.d(TAG,"是否已连接，ConnectionManager.shareInstance().isConnected():"+ConnectionManager.shareInstance().isConnected());
    	// Sends ack type 0 and an empty mmsc; the connection state is only logged, so the request
    	// goes out even when not connected.
    	mPortMMI.setApn(apn, 0, apn_name, apn_password, "");
    }
    
    public void OnRecvSetApnState(boolean isSucc) {
    	mBc.broadCastApnResponseStatus(isSucc);
    	// After any set result, success or failure, the APN is queried again so onRecvApnInfo or
    	// onRecvApnFaild refreshes the model.
    	sendRequestApn();
    }
    

    /**
     * Name: checkGmateConnection
     * Description:
     * Return void
     */
    public void checkGmateConnection() {
        // The flag is set before the query goes out, so even an immediate battery or charge reply
        // clears it in time.
        mQueryBatteryToCheckConnection = true;
        mPortMMI.sendQueryBattery();   
        
        // The check runs on the service's handler 2000 ms later, on that handler's thread.
        Handler handler = mService.getHandler();
        // 如果没有成功，当割手机掉线处理
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // A flag still set after two seconds means no battery or charge report arrived.
                // The master is then reported as disconnected, and the flag is reset so the same
                // check cannot fire twice.
                if (mQueryBatteryToCheckConnection) {
                    mQueryBatteryToCheckConnection = false;  // reset
                    LogHelper.d(TAG, "Going to call onMasterStateChange checkGmateConnection");
                    ConnectionManager.shareInstance().onMasterStateChange(false, true);
                }
    
            }
        }, 2000);
        
    }

    /**
     *  Name: onRecStackVersion
     * @param voice
     * @param config
     * @param ota_new
     */
    public void onRecStackVersion(short voice, short config, short ota_new) {
        LogHelper.d("requeststack", "onRecStackVersion voice=" + voice + ",config=" + config + ",ota_new=" + ota_new);
        // Only ota_new is kept in the model; voice and config are just logged.
        mGMate.setIsNewOTAGmate(ota_new);
    }

    public void onRecAdminAccountInfo(int isValid) {
    	mBc.broadAdminAccountValidityCode(isValid);
    }
	
    public void onRecLogOut() {
    	mBc.broadLogout();
    }

}
