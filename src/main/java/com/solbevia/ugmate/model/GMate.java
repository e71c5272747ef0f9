/*
 * Keeps one process-wide record of the connected device's state: per-slot SIM data, battery and
 * charging, Wi-Fi hotspot settings, APN settings, versions and several status flags. The single
 * instance is built when the class loads and is reached through getInstance, since the constructor
 * is private. Callers write fields through setters and read them back through getters, and init
 * puts most fields back to their starting values. The constants give the slot indices and the
 * value codes used for network type, signal, battery, SMS encoding and master status.
 */
package com.solbevia.ugmate.model;

import com.solbevia.ugmate.common.LogHelper;

public class GMate {

    private static final String TAG = "GMate";

    // 卡槽位置
    public static final short SIM1 = 0;
    public static final short SIM2 = 1;
    /**
     * Array length of mSims; the slot indices SIM1 and SIM2 run from 0 up to one less than this.
     */
    public static final short MAX_SIM = 2;

    /**
     * 网络类型
     */
    public static final short NETWORK_TYPE_0 = 0;// 无
    public static final short NETWORK_TYPE_2G = 2;// 2G
    public static final short NETWORK_TYPE_3G = 3;// 3G

    // 信号强度 0-4，4 - 100, 3 - 75等；0-无信号
    public static final short SINGAL_0 = 0;
    public static final short SINGAL_1 = 25;
    public static final short SINGAL_2 = 50;
    public static final short SINGAL_3 = 75;
    public static final short SINGAL_4 = 100;

    // 电池状态
    public static final short BATTERY_0 = 0;
    public static final short BATTERY_1 = 20;
    public static final short BATTERY_2 = 100;

    // 短信编码
    public static final short SMS_CODEC_ASCII = 1;
    public static final short SMS_CODEC_UNICODE = 2;
    public static final short SMS_CODEC_UTF8 = 3;
    public static final short SMS_CODEC_UTF16_BIGENDIAN = 4;

    // 是否为主机
    public static final short CLIENT_MASTER_NOT_SET = 0;
    public static final short CLIENT_MASTER_NOT_MASTER = 1;
    public static final short CLIENT_MASTER_IS_MASTER = 2;

    // 掉线
    public static final short BREAKUP_5 = 5;

    /**
     * WIFI 信号强度
     */
    public static final short WIFI_SIGNAL_0 = 0x00;
    public static final short WIFI_SIGNAL_1 = 0x01;
    public static final short WIFI_SIGNAL_2 = 0x02;
    public static final short WIFI_SIGNAL_3 = 0x03;
    public static final short WIFI_SIGNAL_4 = 0x04;
    public static final short WIFI_SIGNAL_5 = 0x05;
    private boolean mIsNewOTAGmate;
    private String mV52;
    private String mV76;
    private String mSN;
    private int mBindState;
    private String mPhoneDeviceModel;
    private String mPhoneDeviceUuid;
    private String mcc;

    /**
     * WIFI 热点参数 *
     */
    private String mWifiName;
    private String mWifiPassword;
    private String mCurrentConnectedMacAddr;

    private short mNetWorkType;
    private boolean mCharging;
    private short mBattery;
    private int gmateVersion;
    private short mActivateState;
    /**
     * Created eagerly when the class loads, before any caller can reach it, so getInstance needs
     * no null check and no locking to create it.
     */
    private static final GMate instance = new GMate();
    /**
     * Public and filled with one Sim per slot in the constructor, so entries are not null after
     * construction unless a caller replaces them.
     */
    public Sim[] mSims = new Sim[MAX_SIM];
    private boolean mVibratorDisconnection;
    private boolean mVibratorStatus;
    private short mWifiNum;
    private int mCardType;
    private int mCanCall;
    private int mCanAnswer;
    private boolean mMasterState;

    private String apn;
    private int apn_type;
    private String apn_name;
    private String apn_password;
    private String apn_dns;

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * Slots must be filled before init runs, because init calls reset on every entry and would
     * throw a NullPointerException on an empty slot.
     */
    private GMate() {
        for (int i = 0; i < MAX_SIM; i++) {
            mSims[i] = new Sim();
        }
        init();
    }

    /**
     * Returns most state to its starting values and resets each SIM slot; mcc, phone model and
     * UUID, connected MAC address, APN settings and the new-OTA flag keep their current values.
     * The starting values are not all zero: activate state is 1, while bind state and card type
     * are -1.
     */
    public void init() {
        mCharging = false;
        mBattery = 0;
        mSN = null;
        mActivateState = 1;
        gmateVersion = 0;
        mBindState = -1;
        mVibratorDisconnection = false;
        mVibratorStatus = false;
        mWifiName = "";
        mWifiPassword = "";
        mNetWorkType = 0;
        mWifiNum = 0;
        mCardType = -1;
        mCanCall = 0;
        mCanAnswer = 0;
        mV76 = "";
        mV52 = "";
        mMasterState = false;
        for (int i = 0; i < MAX_SIM; i++) {
            mSims[i].reset();
        }

    }

    public void setCharging(boolean charging) {
        mCharging = charging;
    }

    public boolean getCharging() {
        return mCharging;
    }

    public void setBattery(short battery) {
        mBattery = battery;
    }

    public short getBattery() {
        return mBattery;
    }

    public String getmSN() {
        return mSN;
    }

    public void setmSN(String mSN) {
        this.mSN = mSN;
    }

    public short getmActivateState() {
        return mActivateState;
    }

    public void setmActivateState(short mActivateState) {
        this.mActivateState = mActivateState;
    }

    public int getGmateVersion() {
        return gmateVersion;
    }

    public void setGmateVersion(int gmateVersion) {
        this.gmateVersion = gmateVersion;
    }

    public boolean ismVibratorDisconnection() {
        return mVibratorDisconnection;
    }

    public void setmVibratorDisconnection(boolean mVibratorDisconnection) {
        this.mVibratorDisconnection = mVibratorDisconnection;
    }

    public boolean ismVibratorStatus() {
        return mVibratorStatus;
    }

    public void setmVibratorStatus(boolean mVibratorStatus) {
        this.mVibratorStatus = mVibratorStatus;
    }

    public int getmBindState() {
        return mBindState;
    }

    public void setmBindState(int mBindState) {
        this.mBindState = mBindState;
    }

    /**
     * Scans slots in order and returns the SIM id of the first one whose network id matches; with
     * no match it returns 0, the same value as SIM1, so a 0 result does not prove a match was
     * found.
     */
    public short getSimIdByNetworkId(short networkId) {
        for (short i = 0; i < mSims.length; i++) {
            if (mSims[i].getNetworkId() == networkId) {
                return mSims[i].getSimId();
            }
        }
        return 0;
    }

    /**
     * The loop only matches the slot whose index equals simId, so this amounts to
     * mSims[simId].getNetworkId() for 0 or 1; any other id, such as 5 or -1, returns 0 instead of
     * throwing.
     */
    public short getNetworkIDBySimId(short simId) {
        for (short i = 0; i < mSims.length; i++) {
            if (i == simId) {
                return mSims[i].getNetworkId();
            }
        }
        return 0;
    }

    public String getmWifiName() {
        return mWifiName;
    }

    public void setmWifiName(String mWifiName) {
        this.mWifiName = mWifiName;
    }

    public String getmWifiPassword() {
        return mWifiPassword;
    }

    public void setmWifiPassword(String mWifiPassword) {
        this.mWifiPassword = mWifiPassword;
    }

    public String getmCurrentConnectedMacAddr() {
        return mCurrentConnectedMacAddr;
    }

    public void setmCurrentConnectedMacAddr(String mCurrentConnectedMacAddr) {
        this.mCurrentConnectedMacAddr = mCurrentConnectedMacAddr;
    }

    public String getmPhoneDeviceModel() {
        return mPhoneDeviceModel;
    }

    public void setmPhoneDeviceModel(String mPhoneDeviceModel) {
        this.mPhoneDeviceModel = mPhoneDeviceModel;
    }

    public String getmPhoneDeviceUuid() {
        return mPhoneDeviceUuid;
    }

    public void setmPhoneDeviceUuid(String mPhoneDeviceUuid) {
        this.mPhoneDeviceUuid = mPhoneDeviceUuid;
    }

    /**
     * Logs the count together with this instance's identity on every read.
     */
    public short getmWifiNum() {
        LogHelper.d(TAG, "getmWifiNum,getting wlan client amount:"
                + mWifiNum + ",this:" + this);
        return mWifiNum;
    }

    /**
     * The parameter shadows the field, so the log line prints the new value, not the one being
     * replaced.
     */
    public void setmWifiNum(short mWifiNum) {
        LogHelper.d(TAG, "setmWifiNum,Setting new wlan client amount:"
                + mWifiNum + ",this:" + this);
        this.mWifiNum = mWifiNum;
    }

    public int getmCardType() {
        return mCardType;
    }

    public void setmCardType(int mCardType) {
        this.mCardType = mCardType;
    }

    public int getmCanCall() {
        return mCanCall;
    }

    public void setmCanCall(int mCanCall) {
        this.mCanCall = mCanCall;
    }

    public int getmCanAnswer() {
        return mCanAnswer;
    }

    public void setmCanAnswer(int mCanAnswer) {
        this.mCanAnswer = mCanAnswer;
    }

    public boolean ismMasterState() {
        return mMasterState;
    }

    public void setmMasterState(boolean mMasterState) {
        this.mMasterState = mMasterState;
    }

    public String getmV52() {
        return mV52;
    }

    public void setmV52(String mV52) {
        this.mV52 = mV52;
    }

    public String getmV76() {
        return mV76;
    }

    public void setmV76(String mV76) {
        this.mV76 = mV76;
    }

    /**
     * Reads the same field as getmV76.
     */
    public String getGmateVerion() {
        return mV76;
    }

    public short getmNetWorkType() {
        return mNetWorkType;
    }

    public void setmNetWorkType(short mNetWorkType) {
        this.mNetWorkType = mNetWorkType;
    }

    /**
     * Maps an SMS codec code to a charset name, for example 3 gives UTF-8 and 4 gives UTF-16BE;
     * any code outside 1 to 4 gives null, so callers must check before using the result.
     */
    public String getEncoding(int codecValue) {
        String encoding = null;
        switch (codecValue) {
            case SMS_CODEC_ASCII:
                encoding = "ascii";
                break;
            case SMS_CODEC_UNICODE:
                encoding = "unicode";
                break;
            case SMS_CODEC_UTF8:
                encoding = "UTF-8";
                break;
            case SMS_CODEC_UTF16_BIGENDIAN:
                encoding = "UTF-16BE";
                break;
            default:
                break;
        }
        return encoding;
    }

    public String getGmateToken() {
        return null;
    }

    /**
     * Indexes mSims directly, unlike getNetworkIDBySimId, so a simId outside 0 to MAX_SIM-1 throws
     * ArrayIndexOutOfBoundsException; the same holds for getType, getOperator and getIMSI.
     */
    public short getSignal(short simId) {
        return mSims[simId].getSignal();
    }

    public short getType(short simId) {
        return mSims[simId].getType();
    }

    public String getOperator(short simId) {
        return mSims[simId].getOperator();
    }

    public String getIMSI(short simId) {
        return mSims[simId].getmGmateIMSI();
    }

    public int getSimoStackVersion() {
        return 0;
    }

    /**
     * Replaces all five APN values together; each field takes whatever reference was passed, null
     * included.
     */
    public void setApnInfo(String t_apn, int t_type, String t_apn_name, String t_apn_password, String t_apn_dns) {
        apn = t_apn;
        apn_type = t_type;
        apn_name = t_apn_name;
        apn_password = t_apn_password;
        apn_dns = t_apn_dns;
    }

    public String getApn() {
        return apn;
    }

    public int getApnType() {
        return apn_type;
    }

    public String getApnName() {
        return apn_name;
    }

    public String getApnPassword() {
        return apn_password;
    }

    public String getApnDns() {
        return apn_dns;
    }

    public boolean getIsNewOTAGmate() {
        return mIsNewOTAGmate;
    }

    /**
     * Only the value 1 sets the flag; 0, 2 or any other value clears it.
     */
    public void setIsNewOTAGmate(short isNewOTAGmate) {
        if (isNewOTAGmate == 1) {
            mIsNewOTAGmate = true;
        } else {
            mIsNewOTAGmate = false;
        }
    }

    /**
     * Returns the same object on every call, so state written by one caller is seen by every other
     * caller.
     */
    public static GMate getInstance() {
        return instance;
    }
}
