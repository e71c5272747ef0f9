/*
 * Encodes outgoing MMI requests as byte payloads and decodes incoming MMI frames into values
 * handed to the MMIManager obtained from the service. Outbound methods fill a byte array with
 * StackWriter, where each write returns the next offset. They then pass the array with a command
 * number to sendReliableFrame inherited from Port. Incoming frames reach processFrame, which
 * switches on the command number and calls one recv method. Each recv method walks the payload
 * with StackReader, using a StackInteger as the running offset, and forwards the decoded values to
 * the manager. Init must run before frames are dispatched, because it assigns the manager and
 * sends the startup queries whose replies come back through processFrame.
 */
package com.solbevia.ugmate.model.stack;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.MMIManager;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.StackInteger;
import com.solbevia.ugmate.tools.StackReader;
import com.solbevia.ugmate.tools.StackWriter;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * MMI 端口的收发帧封装
 */
public class PortMMI extends Port {

    public static final int SIMO_ACTIVATE_EXCPTION_WAIT = 129;
    private static final String TAG = "PortMMI";
    /**
     * Receives every decoded value. It is assigned in Init and again in reset, so it is null until
     * one of them runs, and each recv method dereferences it.
     */
    private MMIManager mMMIManager;

    public PortMMI(SimoMateService service) {

        // Hands the MMI port and service identifiers from PortManager, together with the owning
        // service, to the Port base class.
        super(PortManager.PORT_MMI, PortManager.SERVICE_MMI, service);
    }

    @Override
    public void Init() {
        // The base class is initialised first. Only then is the manager fetched and the startup
        // queries sent.
        super.Init();
        // The manager has to be set before the queries below, because their replies are decoded by
        // recv methods that call into it.
        mMMIManager = mSimoMateService.getMMIManager();
        // Each send here is only a request; replies arrive later as separate frames handled in
        // processFrame. The order of these calls fixes only the order in which requests go out.
        sendQuerySimCountInfo(); //获取SIM卡数量信息

        sendQueryChargeStatus(); //查询是否充电
        sendQueryBattery(); //查询电量
        sendSetTime(); //设置时间
        sendQueryNetworkType();    //请求当前网络类型
        sendQueryWIFINum(); //请求wifi状态
        sendQueryWifiInfo(); //请求wifi信息

        queryAccountInfo(); //请求获取用户绑定的账户信息。
        queryVSIMInfo(); //请求获取VSIM状态信息。

        LogHelper.d(TAG, "Init.Going to call requestSnAndVersions");
        // The SN is requested twice: here with command 612, whose reply also carries two version
        // strings, and below with 8259. Both reply handlers pass the SN to onReportReadGmateLog.
        requestSnAndVersions(); //获取SN码以及版本号
        requestApn(); //请求获取Apn信息。
        sendQuerySN(); //查询SN
    }

    @Override
    public void reset() {
        super.reset();
        // reset fetches the manager again rather than keeping the old reference, then
        // re-initialises it. Unlike Init, it sends no queries.
        mMMIManager = mSimoMateService.getMMIManager();
        mMMIManager.init();

    }


    @Override
    public void processFrame(short port, int cmd, byte[] data) {
        // The base class sees every frame first; the switch below only interprets the payload by
        // command number.
        super.processFrame(port, cmd, data);
        LogHelper.d(TAG, "处理数据帧，命令字：" + cmd);
        switch (cmd) {

            case 625:
                recvReportGmateSleep();
                break;
            case 514:
                recvReportChargeStatus(data);
                break;
            case 516:
                recvReportBattery(data);
                break;
            case 551:
                recvReportFULLBattery();
                break;
            case 521:
                recvReportNetworkSignal(data);
                break;
            case 526:
                recvReportSimCountInfo(data);
                break;
            case 530:
                recvReportSimNetworkId(data);
                break;
            case 532:
                recvReportSimOperator(data);
                break;
            case 536:
                recvReportSimNameAndNumber(data);
                break;
            case 2050:
                recvSetTimeResult(data);
                break;
            case 571:
                recvInputBatteryException(data);
                break;
            case 572:
                recvInputSIMPin(data);
                break;
            case 573:
                recvInputSIMPuk(data);
                break;
            case 556:
                recvSimProgressReport(data);
                break;
            case 582:
                recvDeviceActivateState(data);
                break;
            case 576:
                recvDeciceAvticateResult(data);
                break;
            case 580:
            // Commands 580 and 8260 share one payload layout, a length-prefixed ASCII SN, so both
            // go to recvSN.
            case 8260:
                recvSN(data);
                break;
            case 584:
                recvNetworkOperator(data);
                break;
            case 585:
                recvRoaming(data);
                break;
            case 587:
                recvBindState(data);
                break;
            case 588:
                recvBrand();
                break;
            case 591:
                recvDissolveRequest(data);
                break;
            case 597:
                recVibratorStatus(data);
                break;
            case 601:
                recvQueryWifiInfo(data);
                break;
            case 603:
                recvRequestWifiInfo(data);
                break;
            case 605://网络类型
                recvNetworkType(data);
                break;
            case 609: //wifi状态
                recvWIFINum(data);
                break;
            case 611:
                recvMMISleepReport();
                break;
            case 613: //sn码和版本号
                recvSnAndVersions(data);
                break;
            case 767://心跳
                // Command 767 is used in both directions: sendHeartBeat sends it, and an incoming
                // 767 is only forwarded to the manager without reading any payload.
                recvHeartBeat();
                break;
            case 3603://能力信息：能否接听、拨打等
                recvAbilityInfo(data);
                break;
            case 3599://账户信息
                recvAccountInfo(data);
                break;
            case 1551://apn信息的回复
                recvApnInfo(data);
                break;
            case 1552://apn信息的拒绝
                recvApnFaild();
                break;
            case 1554://设置apn的结果
                recvSetApnState(data);
                break;
            case 3842:
                recvFileMoveReply(data);
                break;
            case 3857:
                recvGmateLogState(data);
                break;

            // Unknown commands are only logged and their payload is ignored.
            default:
                LogHelper.print("not supported cmd.");
                break;

        }
    }

    private void recvReportGmateSleep() {


    }

    /***********************************充电和电量状态*************************************************/

    public void sendQueryChargeStatus() {
        sendReliableFrame(513, null, false);
    }

    public void recvReportChargeStatus(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        boolean charing;

        // The payload is one unsigned byte. Zero means not charging, and any other value, for
        // example 1 or 255, means charging.
        short charging = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        if (charging == 0) {
            charing = false;
        } else {
            charing = true;
        }
        LogHelper.logf("charing=%b", charing);
        mMMIManager.onRecvReportChargeStatus(charing);

    }

    /**
     * Sends command 614 with no payload; nothing in this class handles a reply to it.
     */
    public void sendResetGmateMaster() {
        sendReliableFrame(614, null, false);
    }

    //电量查询
    public void sendQueryBattery() {
        sendReliableFrame(515, null, false);
    }

    public void recvReportBattery(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // The battery level is one unsigned byte (0 to 255), forwarded as is with no scaling or
        // range check.
        short battery = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("battery=%d", battery);
        mMMIManager.onRecvReportBattery(battery);
    }

    //电池已充满
    public void recvReportFULLBattery() {
        // Command 551 has no payload; only the event itself is reported.
        mMMIManager.onRecvReportFULLBattery();
    }

    /******************************** SIM 卡 ********************************************/
    //电池异常
    public void recvInputBatteryException(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // A single status byte is passed on without interpretation.
        short status = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvInputBatteryException(status);
    }

    public void sendQueryNetworkSignal(short simId) {
        // Each per-SIM query (signal, network id, operator, name and number) uses the same
        // one-byte payload holding the SIM id.
        byte[] msg = new byte[1];
        StackWriter.WriteUint8(msg, 0, simId);
        sendReliableFrame(520, msg, false);
    }

    public void recvReportNetworkSignal(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // Layout is a network-id byte, then a signal byte. Reads must follow wire order because
        // the shared offset advances after each read.
        short networkId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        short signal = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        LogHelper.logf("networkId=%d signal=%d", networkId, signal);

        mMMIManager.onRecvReportNetworkSignal(networkId, signal);
    }

    public void sendQuerySimCountInfo() {
        sendReliableFrame(525, null, false);
    }

    public void recvReportSimCountInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // The first byte is the SIM count, followed by one type byte per SIM. The loop index
        // becomes the SIM id, so ids start at 0: payload [2, 1, 0] reports (0, 1) and then (1, 0),
        // and a count of 0 reports nothing.
        short count = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("count=%d ", count);
        for (short i = 0; i < count; i++) {
            short type = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

            LogHelper.logf("simid=%d type=%d", i, type);

            mMMIManager.onRecvReportSimInfo(i, type);
        }
    }

    public void sendQuerySimNetworkId(short simId) {
        byte[] msg = new byte[1];
        StackWriter.WriteUint8(msg, 0, simId);
        sendReliableFrame(529, msg, false);
    }

    public void recvReportSimNetworkId(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        // Unlike recvReportSimOperator, this network id is a single byte.
        short networkId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        mMMIManager.onRecvReportSimNetworkId(simId, networkId);

    }

    public void sendQuerySimOperator(short simId) {
        byte[] msg = new byte[1];
        StackWriter.WriteUint8(msg, 0, simId);
        sendReliableFrame(531, msg, false);
    }

    public void recvReportSimOperator(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        // The network id here is 16 bits wide, so the operator length byte sits at offset 3 and
        // the operator bytes start at offset 4.
        int netId = StackReader.ReadUint16(msg, retOff.getValue(), retOff);

        short len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] operator = StackReader.ReadByteArray(msg, retOff.getValue(), len, retOff);

        // Decoded with the platform default charset, not a named one, so no encoding exception can
        // arise here.
        String operatorStr = new String(operator);

        LogHelper.logf("simid=%d netid = %d operator=%s", simId, netId, operatorStr);

        mMMIManager.onRecvReportSimOperator(simId, netId, operatorStr);


    }

    public void sendQuerySimNameAndNumber(short simId) {
        byte[] msg = new byte[1];
        StackWriter.WriteUint8(msg, 0, simId);
        sendReliableFrame(535, msg, false);
    }

    //名字和号码均为 utf-16be 编码
    public void recvReportSimNameAndNumber(byte[] msg) {
        LogHelper.d(TAG, "recvReportSimNameAndNumber 收到SIM卡名字及号码。");
        StackInteger retOff = new StackInteger(0);
        // Layout is the SIM id, then the name length and name bytes, then the number length and
        // number bytes. Lengths count bytes, so a 4-byte name decodes to two UTF-16BE characters.
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        short nameLen = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] name = StackReader.ReadByteArray(msg, retOff.getValue(), nameLen, retOff);
        short numberLen = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] number = StackReader.ReadByteArray(msg, retOff.getValue(), numberLen, retOff);

        // If decoding throws, the stack trace is printed and the manager gets nothing for this
        // frame.
        try {
            String nameStr = new String(name, "utf-16be");
            String numberStr = new String(number, "utf-16be");

            LogHelper.logf("simid=%d name=%s number=%s", simId, nameStr, numberStr);

            mMMIManager.onRecvReportSimNameAndNumber(simId, nameStr, numberStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendSetSimNameAndNumber(short simId, byte[] name, byte[] number) {
        // Three extra bytes hold the SIM id and the two length prefixes. A 4-byte name and a
        // 6-byte number give a 13-byte payload. Both arrays must be non-null because their lengths
        // are read directly.
        byte[] msg = new byte[name.length + number.length + 3];

        int off = 0;
        off = StackWriter.WriteUint8(msg, off, simId);
        off = StackWriter.WriteUint8(msg, off, name.length);
        off = StackWriter.WriteByteArray(msg, off, name);
        off = StackWriter.WriteUint8(msg, off, number.length);
        StackWriter.WriteByteArray(msg, off, number);

        sendReliableFrame(563, msg, false);
    }

    //以 GMT 时间设置
    public void sendSetTime() {
        // The new calendar holds the current instant, and the GMT zone makes its fields UTC values
        // whatever the device zone is.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // Seven bytes: a 16-bit year followed by five one-byte fields for month, day, hour, minute
        // and second.
        byte[] msg = new byte[7];
        int off = 0;
        off = StackWriter.WriteUint16(msg, off, calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added; March is read as 2 and sent as 3.
        off = StackWriter.WriteUint8(msg, off, calendar.get(Calendar.MONTH) + 1);
        off = StackWriter.WriteUint8(msg, off, calendar.get(Calendar.DAY_OF_MONTH));
        off = StackWriter.WriteUint8(msg, off, calendar.get(Calendar.HOUR_OF_DAY));
        off = StackWriter.WriteUint8(msg, off, calendar.get(Calendar.MINUTE));
        StackWriter.WriteUint8(msg, off, calendar.get(Calendar.SECOND));

        // The log reads the fields again from the same calendar, so it shows exactly the values
        // that were encoded.
        LogHelper.logf("set time %d-%d-%d %d:%d:%d"
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)
                , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        sendReliableFrame(2049, msg, false);
    }

    public void recvSetTimeResult(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // The result byte is forwarded uninterpreted.
        short result = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("set time result=%d", result);
        mMMIManager.onRecvSetTimeResult(result);
    }

    public void sendSetBluetoothName(byte[] name) {
        // One length byte precedes the name bytes. sendSetBluetoothPIN uses the same layout under
        // command 2057.
        byte[] msg = new byte[name.length + 1];
        int off = 0;
        off = StackWriter.WriteUint8(msg, off, name.length);
        StackWriter.WriteByteArray(msg, off, name);
        sendReliableFrame(2055, msg, false);
    }

    public void sendSetBluetoothPIN(byte[] pin) {
        byte[] msg = new byte[pin.length + 1];
        int off = 0;
        off = StackWriter.WriteUint8(msg, off, pin.length);
        StackWriter.WriteByteArray(msg, off, pin);
        sendReliableFrame(2057, msg, false);
    }

    //输入pin
    public void recvInputSIMPin(byte[] msg) {

        StackInteger retOff = new StackInteger(0);
        // The single byte is forwarded as is; the PUK handler below follows the same one-byte
        // pattern.
        short timesOfPin = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvInputSIMPin(timesOfPin);
    }

    //输入puk
    public void recvInputSIMPuk(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short timesOfPuk = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvInputSIMPuk(timesOfPuk);
    }

    public void sendPINorPUK(byte[] puks, byte[] pins) {
        byte[] msg = null;
        // The PUK branch is taken only when puks is non-null and non-empty. pins must be non-null
        // on both paths, because its length is read unconditionally.
        if (puks != null && puks.length > 0) {
            //puk code exsited
            int len_puk = puks.length;
            int len_pin = pins.length;
            // Layout is PIN length, PIN, PUK length, PUK, with the two length bytes giving the +2.
            // The PIN is written first even though the PUK decides the branch.
            msg = new byte[len_puk + 2 + len_pin];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, len_pin);
            off = StackWriter.WriteByteArray(msg, off, pins);
            off = StackWriter.WriteUint8(msg, off, len_puk);
            StackWriter.WriteByteArray(msg, off, puks);
            sendReliableFrame(574, msg, false);
        } else {
            //only pin code found
            int len = pins.length;
            // Same layout with a zero PUK length and no PUK bytes. A 4-byte PIN yields [4, p0, p1,
            // p2, p3, 0], six bytes under the same command 574.
            msg = new byte[len + 2];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, len);
            off = StackWriter.WriteByteArray(msg, off, pins);
            StackWriter.WriteUint8(msg, off, 0);
            sendReliableFrame(574, msg, false);
        }
    }

    public void sendQuerySN() {
        sendReliableFrame(8259, null, false);
    }

    public void recvSN(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // A length byte is followed by that many SN bytes, which are decoded as US-ASCII.
        short snLen = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] value = StackReader.ReadByteArray(msg, retOff.getValue(), snLen, retOff);

        try {
            String str = new String(value, "us-ascii");
            // The SN goes to the same two manager callbacks that recvSnAndVersions uses, so either
            // reply path delivers it.
            mMMIManager.onRecvSN(str);
            mMMIManager.onReportReadGmateLog(str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void queryDeviceVerifyState() {
        sendReliableFrame(577, null, false);
    }

    public void recvDeviceActivateState(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // Activation state is one byte, forwarded uninterpreted.
        short result = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvDeviceActivateState(result);
    }

    public void sendDeciceAvticate(int gprs_status) {
        byte[] msg = new byte[1];
        int off = 0;
        // One byte carrying gprs_status; nothing follows it, so the returned offset goes unused.
        off = StackWriter.WriteUint8(msg, off, gprs_status);
        sendReliableFrame(578, msg, false);
    }

    public void recvDeciceAvticateResult(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short result = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvDeciceAvticateResult(result);
    }

    private void recvSimProgressReport(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        short progressPercentValue = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        // Four bytes in total: SIM id, a percentage byte, and a 16-bit progress value.
        int progressValue = StackReader.ReadUint16(msg, retOff.getValue(), retOff);
        mMMIManager.onRecvSimProgressReport(simId, progressPercentValue, progressValue);
    }

    /********************************* Vibrator  **************************/
    public void sendVibratorSetting(int call, int connection, int disconnection, int sms) {
        // One byte per event, in the fixed order call, connection, disconnection, sms. No field
        // tags are sent, so position alone identifies each value.
        byte[] msg = new byte[4];
        int off = 0;
        off = StackWriter.WriteUint8(msg, off, call);
        off = StackWriter.WriteUint8(msg, off, connection);
        off = StackWriter.WriteUint8(msg, off, disconnection);
        StackWriter.WriteUint8(msg, off, sms);
        sendReliableFrame(594, msg, false);
    }

    //体验效果
    public void sendVibratorExperience() {
        sendReliableFrame(595, null, false);
    }

    //震动状态
    private void recVibratorStatus(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short status = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        mMMIManager.onRecVibratorStatus(status);
    }

    public void queryVibratorModule() {
        sendReliableFrame(598, null, false);
    }

    /**************************** 绑定 ********************************************/
    public void queryBindState(String brand) {
        try {
            // The brand is sent as UTF-8 bytes with a one-byte length prefix. sendBrand uses the
            // identical layout under command 589, and dissolveBind adds a leading gprs byte.
            byte[] brands = brand.getBytes("UTF-8");
            byte[] msg = new byte[brands.length + 1];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, brands.length);
            StackWriter.WriteByteArray(msg, off, brands);
            sendReliableFrame(586, msg, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void recvBindState(byte[] data) {
        StackInteger retOff = new StackInteger(0);
        // The bind state is one byte, forwarded uninterpreted.
        short state = StackReader.ReadUint8(data, retOff.getValue(), retOff);
        mMMIManager.onRecvBindState(state);
    }

    public void recvNetworkOperator(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        //mcc占4byte
        long mcc_int = StackReader.ReadUint32(msg, retOff.getValue(), retOff);
        //mnc占4byte
        long mnc_int = StackReader.ReadUint32(msg, retOff.getValue(), retOff);

        String mcc = "";
        String mnc = "";
        String imsi = "";

        short imsi_length = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        // The IMSI is read before the MCC check, so its length-prefixed bytes are consumed and
        // reported whatever the MCC holds.
        byte[] value = StackReader.ReadByteArray(msg, retOff.getValue(), imsi_length, retOff);


        // An MCC of 0 or above 999 blanks both MCC and MNC. Otherwise both become decimal strings:
        // 460 and 1 give "460" and "1", so any leading zero of the MNC is not kept.
        if (mcc_int == 0 || mcc_int > 999) {
            mcc = "";
            mnc = "";
        } else {
            mcc = mcc_int + "";
            mnc = mnc_int + "";
        }

        try {
            imsi = new String(value, "us-ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The log prints the raw numbers, so it shows them even when the strings passed on are
        // blank.
        LogHelper.logf("simId = %d mcc = %d mnc = %d imsi = %s", simId, mcc_int, mnc_int, imsi);

        mMMIManager.onRecvNetworkOperator(simId, mcc, mnc, imsi);

    }

    public void recvRoaming(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short simId = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        // The roaming flag byte is passed on without interpretation.
        short isRoaming = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        mMMIManager.onRecvRoaming(simId, isRoaming);

    }

    public void dissolveBind(int gprs, String brand) {
        try {
            byte[] brands = brand.getBytes("UTF-8");
            // Two extra bytes: the gprs byte and the brand length byte, in that order.
            byte[] msg = new byte[brands.length + 2];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, gprs);
            off = StackWriter.WriteUint8(msg, off, brands.length);
            StackWriter.WriteByteArray(msg, off, brands);
            sendReliableFrame(590, msg, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //状态为3时附带时间
    public void recvDissolveRequest(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short state = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        long time = 0;
        // Only state 3 carries a trailing 32-bit time. For any other state nothing more is read
        // and time stays 0.
        if (state == 3) {
            time = StackReader.ReadUint32(msg, retOff.getValue(), retOff);
        }

        mMMIManager.onRecvDissolveRequest(state, time);
    }

    private void recvBrand() {
        // Command 588 has no payload; only the notification is passed on.
        mMMIManager.onRecvBrand();
    }

    public void sendBrand(String brand) {
        try {
            byte[] brands = brand.getBytes("UTF-8");
            byte[] msg = new byte[brands.length + 1];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, brands.length);
            StackWriter.WriteByteArray(msg, off, brands);
            sendReliableFrame(589, msg, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**********************************Wifi ********************************************************/
    public void sendQueryWifiInfo() {
        sendReliableFrame(600, null, false);
    }

    public void recvQueryWifiInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // Name and password each have a length byte followed by bytes decoded with the platform
        // default charset; only the name is logged.
        short name_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] name_value = StackReader.ReadByteArray(msg, retOff.getValue(), name_len, retOff);

        short psw_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] psw_value = StackReader.ReadByteArray(msg, retOff.getValue(), psw_len, retOff);

        String name_str = new String(name_value);
        String psw_str = new String(psw_value);
        LogHelper.logf("PortMMI recvQueryWifiInfo name_str=%s", name_str);
        mMMIManager.onRecvWifiInfo(name_str, psw_str);
    }

    public void sendWifiInfo(String name, String psw) {
        LogHelper.logf("PortMMI sendWifiInfo %s", name);
        byte[] msg;
        // getBytes without a charset uses the platform default, which matches the default-charset
        // decoding in the WiFi receive methods.
        byte[] names = name.getBytes();

        int names_len = names.length;
        byte[] psws = psw.getBytes();

        int psws_len = psws.length;
        // The +2 covers the two length bytes. A 3-byte name and an 8-byte password give a 13-byte
        // payload.
        msg = new byte[names_len + psws_len + 2];
        int off = 0;

        LogHelper.logf("%d, %d.", names_len, psws_len);

        off = StackWriter.WriteUint8(msg, off, names_len);
        off = StackWriter.WriteByteArray(msg, off, names);
        off = StackWriter.WriteUint8(msg, off, psws_len);
        StackWriter.WriteByteArray(msg, off, psws);

        sendReliableFrame(602, msg, false);
    }

    //状态为1时附带wifi名称和密码
    public void recvRequestWifiInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short status = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("PortMMI recvRequestWifiInfo status=%d", status);

        // Name and password follow only when the status is 1; for any other status the frame holds
        // just the status byte.
        if (1 == status) {
            short name_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
            byte[] name_value = StackReader.ReadByteArray(msg, retOff.getValue(), name_len, retOff);

            short psw_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
            byte[] psw_value = StackReader.ReadByteArray(msg, retOff.getValue(), psw_len, retOff);

            String name_str = "";
            String psw_str = "";
            try {
                name_str = new String(name_value);
                psw_str = new String(psw_value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogHelper.logf("PortMMI recvQueryWifiInfo name_str=%s", name_str);
            mMMIManager.onRecvWifiInfo(name_str, psw_str);
        }
        // The status change is reported for every status, and it comes after the WiFi info when
        // the status is 1.
        mMMIManager.onRecvWifiInfoChangeStatus(status);
    }

    /***********************************  Account  ************************************/
    public void queryAccountInfo() {
        sendReliableFrame(3601, null, false);
    }

    //账户信息
    public void recvAccountInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // The account is a length-prefixed byte string followed by a 16-bit MCC, decoded with the
        // platform default charset.
        short account_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] account_p = StackReader.ReadByteArray(msg, retOff.getValue(), account_len, retOff);
        int mcc = StackReader.ReadUint16(msg, retOff.getValue(), retOff);
        String account = "";
        try {
            account = new String(account_p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMMIManager.onRecvAccountInfo(account, mcc);
    }

    /********************************vsim*********************************/
    public void queryVSIMInfo() {
        sendReliableFrame(3600, null, false);
    }

    /*******************************网络状态**********************************/
    //查询网络类型
    public void sendQueryNetworkType() {
        LogHelper.logf("PortMMI.sendQueryNetworkType()");
        sendReliableFrame(604, null, false);
    }

    public void recvNetworkType(byte[] msg) {
        LogHelper.logf("PortMMI.recvNetworkType");
        StackInteger retOff = new StackInteger(0);
        // The network type is one byte, forwarded uninterpreted.
        short type = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("PortMMI recvNetworkType type=%d", type);
        mMMIManager.onRecvNetworkType(type);
    }

    //请求wifi状态
    public void sendQueryWIFINum() {
        LogHelper.logf("PortMMI.sendQueryWIFINum()");
        sendReliableFrame(608, null, false);
    }

    public void recvWIFINum(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        // One byte, forwarded to the manager as is.
        short num = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("PortMMI.recvWIFINum num=%d", num);
        mMMIManager.onRecvWifiNum(num);
    }

    /******************************** 心跳 ****************************************/
    public void recvHeartBeat() {
        mMMIManager.onRecvHeartBeat();
    }

    public void sendHeartBeat() {
        sendReliableFrame(767, null, false);
    }

    /*******************************查询各类信息**********************************/
    public void sendQueryAbilityInfo(String mac_addr, String device_model, String device_uuid) {
        LogHelper.logf("PortMMI.sendQueryAbilityInfo mac_addr = %s, device_model = %s, device_uuid = %s",
                mac_addr, device_model, device_uuid);
        try {
            byte[] mac_addrs = mac_addr.getBytes("utf-8");
            int mac_addrs_len = mac_addrs.length;

            byte[] device_models = device_model.getBytes("utf-8");
            int device_models_len = device_models.length;

            byte[] device_uuids = device_uuid.getBytes("utf-8");
            int device_uuids_len = device_uuids.length;
            LogHelper.logf("mac_addrs_len = %d, device_models_len = %d, device_uuids_len = %d",
                    mac_addrs_len, device_models_len, device_uuids_len);


            // Three length bytes plus the three UTF-8 strings. Lengths are byte counts, so a
            // multibyte character adds more than one to its field.
            byte[] msg = new byte[mac_addrs_len + device_models_len + device_uuids_len + 3];
            int off = 0;
            off = StackWriter.WriteUint8(msg, off, mac_addrs_len);
            off = StackWriter.WriteByteArray(msg, off, mac_addrs);
            off = StackWriter.WriteUint8(msg, off, device_models_len);
            off = StackWriter.WriteByteArray(msg, off, device_models);
            off = StackWriter.WriteUint8(msg, off, device_uuids_len);
            StackWriter.WriteByteArray(msg, off, device_uuids);

            sendReliableFrame(3602, msg, false);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void recvAbilityInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);

        // Wire order is card type, can-answer, can-call, is-master. The manager call takes
        // can-call before can-answer, so the two swap places when passed on.
        short card_type = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        short can_answer = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        short can_call = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        short is_master = StackReader.ReadUint8(msg, retOff.getValue(), retOff);

        LogHelper.logf("PortMMI.recvAbilityInfo card_type=%d, can_call=%d, can_answer=%d, is_master=%d", card_type, can_call, can_answer,is_master);

        mMMIManager.onRecvAbilityInfo(card_type, can_call, can_answer,is_master);
    }

    /************************************** 休眠  **********************/
    public void sendMMISleep(short isSleep) {
        byte[] msg = new byte[1];
        int off = 0;
        // The sleep flag is one byte; no other payload follows.
        off = StackWriter.WriteUint8(msg, off, isSleep);
        sendReliableFrame(610, msg, false);

    }

    public void recvMMISleepReport() {
        mMMIManager.onClientSleepReport();
    }

    /************************************查询MMI状态**************************************/
    public void sendQueryMMIStatus() {
        // Resends a subset of the Init queries: SIM count, network type, charge state, battery and
        // WiFi state. Time, WiFi info, account, VSIM, SN and APN are not re-requested.
        sendQuerySimCountInfo();
        sendQueryNetworkType();
        sendQueryChargeStatus();
        sendQueryBattery();
        sendQueryWIFINum();

    }

    /********************************文件传输**********************************/
    public void requestFileMoveBegin(int requestType) {
        byte[] msg = new byte[1];
        int off = 0;
        // One byte naming the request type; the reply comes in as command 3842 with the echoed
        // type.
        off = StackWriter.WriteUint8(msg, off, requestType);
        LogHelper.logf("PortMMI.requestFileMoveBegin msg=%d", requestType);
        sendReliableFrame(3841, msg, false);
    }

    public void recvFileMoveReply(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short requestType = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        LogHelper.logf("PortMMI.recvFileMoveReply requestType=%d", requestType);
        mMMIManager.onRecvFileMoveReply(requestType);

    }

    public void requestFileMoveEnd(int requestType, int file_len, short otaEndYes) {
        // Six bytes: the request-type byte, a 32-bit file length, and the end-flag byte.
        byte[] msg = new byte[6];
        int off = 0;
        off = StackWriter.WriteUint8(msg, off, requestType);
        off = StackWriter.WriteUint32(msg, off, file_len);
        //ota结束标志
        off = StackWriter.WriteUint8(msg, off, otaEndYes);
        LogHelper.logf("PortMMI.requestFileMoveBegin msg=%d", requestType);
        sendReliableFrame(3843, msg, false);
    }
    public void requestSnAndVersions() {
        LogHelper.d(TAG, "requestSnAndVersions");
        sendReliableFrame(612, null, false);
    }

    public void recvSnAndVersions(byte[] msg) {
        StackInteger retOff = new StackInteger(0);

        //获取sn码
        short sn_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] sn = StackReader.ReadByteArray(msg, retOff.getValue(), sn_len, retOff);
        //获取v76版本号
        short v76_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] v76 = StackReader.ReadByteArray(msg, retOff.getValue(), v76_len, retOff);
        //获取v52版本号
        short v52_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] v52 = StackReader.ReadByteArray(msg, retOff.getValue(), v52_len, retOff);

        String str_sn = "";
        String str_v76 = "";
        String str_v52 = "";

        try {
            str_sn = new String(sn);
            str_v76 = new String(v76);
            str_v52 = new String(v52);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The manager gets all three strings first, then the SN again through
        // onReportReadGmateLog.
        mMMIManager.onRecvSnAndVersions(str_sn, str_v76, str_v52);

        mMMIManager.onReportReadGmateLog(str_sn);
    }

    /**
     * apn
     */

    public void requestApn() {
        sendReliableFrame(1550, null, false);
    }

    public void recvApnInfo(byte[] msg) {
        StackInteger retOff = new StackInteger(0);

        //apn
        short apn_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] apn = StackReader.ReadByteArray(msg, retOff.getValue(), apn_len, retOff);
        //apn type
        short ack_type = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        //apn name
        short name_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] name = StackReader.ReadByteArray(msg, retOff.getValue(), name_len, retOff);
        //apn password
        short password_len = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        byte[] password = StackReader.ReadByteArray(msg, retOff.getValue(), password_len, retOff);
        //暂时没有dns
        String strApn="";
        String strApnName="";
        String strApnPassword="";
        // The reply carries no DNS field, so an empty DNS string is always passed on.
        String strDns="";
        try {
            strApn = new String(apn);
            strApnName = new String(name);
            strApnPassword = new String(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMMIManager.onRecvApnInfo(strApn,ack_type,strApnName,strApnPassword,strDns);
    }

    public void recvApnFaild() {
        mMMIManager.onRecvApnFaild();
    }

    //设置最新的APN
    public void setApn(String apn, int apn_type, String apn_name, String apn_password,String apn_dns) {
        try {
            byte[] c_apn = apn.getBytes("utf-8");
            int apn_len = c_apn.length;

            byte[] c_name = apn_name.getBytes("utf-8");
            int apn_name_len = c_name.length;

            byte[] c_password = apn_password.getBytes("utf-8");
            int apn_password_len = c_password.length;

            byte[] c_dns = apn_dns.getBytes("utf-8");
            int apn_dns_len = c_dns.length;


            int off = 0;
            int msg_len = apn_len + apn_name_len + apn_password_len +apn_dns_len+ 10;
            byte[] msg = new byte[msg_len];
            LogHelper.d(TAG, "apn length:" + apn_len + ",apn name:" + apn+",c_apn length:"+c_apn.length);
            // The layout matches recvApnInfo (APN, type byte, name, password) plus a
            // length-prefixed DNS field at the end.
            off = StackWriter.WriteUint8(msg, off, apn_len);
            off = StackWriter.WriteByteArray(msg, off, c_apn);
            off = StackWriter.WriteUint8(msg, off, apn_type);
            off = StackWriter.WriteUint8(msg, off, apn_name_len);
            off = StackWriter.WriteByteArray(msg, off, c_name);
            off = StackWriter.WriteUint8(msg, off, apn_password_len);
            off = StackWriter.WriteByteArray(msg, off, c_password);
            off = StackWriter.WriteUint8(msg, off, apn_dns_len);
            off = StackWriter.WriteByteArray(msg, off, c_dns);

            sendReliableFrame(1553, msg, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0，保存apn信息失败；1，保存apn信息成功
     */
    public void recvSetApnState(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short state = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        // 0 means the APN was not saved, and any other value means it was saved.
        if (state == 0) {
            mMMIManager.OnRecvSetApnState(false);
        } else {
            mMMIManager.OnRecvSetApnState(true);
        }
    }

    /**
     * 日志
     */

    //查询日志状态
    public void sendqueryGmateLogState() {
        // Sends command 3856 with no payload; recvGmateLogState decodes the 3857 frame.
        sendReliableFrame(3856, null, false);
    }

    //状态为1时附带日志长度
    public void recvGmateLogState(byte[] msg) {
        StackInteger retOff = new StackInteger(0);
        short state = StackReader.ReadUint8(msg, retOff.getValue(), retOff);
        long logLength = 0;
        // Only state 1 carries a 32-bit log length; for any other state logLength stays 0.
        if (state == 1) {
            logLength = StackReader.ReadUint32(msg, retOff.getValue(), retOff);
        }
        mMMIManager.onRecvGmateLogState(state, logLength);
    }

}
