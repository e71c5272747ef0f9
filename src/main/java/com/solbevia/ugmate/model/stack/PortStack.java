/*
 * Handles the control commands on stack port 0xff: the hello exchange, version query, per-port
 * binding replies, account validation and logout. After init sends a hello (257), a received hello
 * makes this side query the stack version (307) and send a bind request for each registered port.
 * A bind success (259) marks the matching port bound, acks it with 260 and calls its Init. Account
 * info (309) is built from stored login settings, and the validity code in the reply (310) updates
 * the stored status, the MMI manager and sometimes the connection.
 */
package com.solbevia.ugmate.model.stack;

import android.util.SparseArray;

import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.MMIManager;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.StackInteger;
import com.solbevia.ugmate.tools.StackReader;
import com.solbevia.ugmate.tools.StackWriter;

import java.util.Iterator;
import java.util.Set;

public class PortStack extends Port {
	private static final String TAG = "PortStack";
	/**
	 * Fetched in Init, so the handlers that use it depend on Init having run; only recvLoginOut
	 * checks it for null.
	 */
	private MMIManager mMMIManager;
	
	public PortStack(SimoMateService mSimoMateService) {
		super(PortManager.PORT_STACK, PortManager.SERVICE_STACK, mSimoMateService);
		mBinded = true;
	}
	
	@Override
	public void Init() {
		
		super.Init();
		LogHelper.d(TAG, "Init 获取到的MMIManager:" + mMMIManager);
		mMMIManager = mSimoMateService.getMMIManager();
		mBinded = true;
	}

	@Override
	public void reset() {
		super.reset();
		// super.reset clears the flag, but the stack port must stay bound because PortManager
		// drops frames for unbound ports and every binding reply arrives on this port.
		mBinded = true;

	}

	@Override
	public void processFrame(short Port,int  nCmd,byte[] payload) {
		
		super.processFrame(Port,nCmd, payload);
		// Unlisted commands are logged and dropped; 274 and 278 reach handlers whose bodies are
		// empty.
		switch (nCmd) {
		case 259:
			
			recvPortRequestSuccess(payload);
			break;
			
		case 261:
			recvPortRequestFailure(payload);
			break;
		case 307:
			recvQueryStackVersion();
			break;
		case 308:
			reportQueryStackVersion(payload);
			break;
		case 257:
			
			recvHello(payload);
			break;
		case 310:
			
			recvAccountInfo(payload);
			break;
		case 311:

			LogHelper.d(TAG, "收到StackCmd.REPORT_LOGOUT_CLIENT");
			recvLoginOut();
			break;
		case 274:

			sendDESKeySychroRequest();
			break;
		case 278:

			deskeySychroOver();
			break;
		default:
			LogHelper.print("not supported cmd.");
			break;
		}
	}

	private void reportQueryStackVersion(byte[] payload) {
		StackInteger off = new StackInteger(0);
		// Reads three one-byte version numbers in the order voice, config, OTA, with every read
		// passing the same offset holder, then hands them to the MMI manager.
		short mVOICE_STACK_VERSION = StackReader.ReadUint8(payload, off.getValue(), off);
		short mCONFIG_STACK_VERSION = StackReader.ReadUint8(payload, off.getValue(), off);
		short mOTA_NEW_VERSION = StackReader.ReadUint8(payload, off.getValue(), off);
		LogHelper.d("requeststack","reportQueryStackVersion voice="+mVOICE_STACK_VERSION+",config="+mCONFIG_STACK_VERSION+",ota_new="+mOTA_NEW_VERSION);
		mMMIManager.onRecStackVersion(mVOICE_STACK_VERSION, mCONFIG_STACK_VERSION, mOTA_NEW_VERSION);

	}

	/**
	 * 响应查询版本的命令
	 */
	private void recvQueryStackVersion() {
		LogHelper.d("requeststack","recvQueryStackVersion!!!!!!");
		// Answers a peer's version query with command 308 and sixteen zero bytes.
		byte[] toSendByte = new byte[16];
		sendReliableFrame(308, toSendByte, false);

	}

	public void sendHello(){
		
		LogHelper.d(TAG, "sendHello!!!!");
		
		byte[] Message = new byte[5];
		
		Message[0] = 'h';
		Message[1] = 'e';
		Message[2] = 'l';
		Message[3] = 'l';
		Message[4] = 'o';
		
		sendReliableFrame(257,Message,false);
	}
	
	public void recvHello(byte[] payload){

		SparseArray<Port> mPorts= mPortManager.getPorts();

		// Command 307 with no payload asks the peer for its stack version; the 308 reply is parsed
		// by reportQueryStackVersion.
		sendReliableFrame(307, null, false);
		
		// sendPortRequest skips port 0, this port and any port already bound, so only unbound
		// ports send a request.
		for(int i= 0;i < mPorts.size(); i++){
			
			Port port = mPorts.valueAt(i);
			port.sendPortRequest();
				
		}
		
	}

	public void sendRSAkey(){}

	/**
	 * The first byte is the account validity code. Codes 2 and 5 disconnect. Unknown codes are
	 * ignored.
	 */
	public void recvAccountInfo(byte[] payload) {
		StackInteger off = new StackInteger(0);
		// Only the first byte is read; the rest of the payload is ignored.
		short rs = StackReader.ReadUint8(payload, off.getValue(), off);
		LogHelper.d(TAG, "recvAccountInfo account_validity_code = " + rs);
		switch(rs){
			// Codes 3 and 6 only store the status and notify. Codes 1 and 4 also set connection
			// state 5, code 1 after notifying and code 4 before.
			case 3:

				PreferenceManagerUtil.setAccountMatchStatus(rs);
				mMMIManager.onRecAdminAccountInfo(rs);
				break;
			case 2:
				LogHelper.e(TAG, "recvAccountInfo ACCOUNT_VALIDITY_ADMIN_FAILED");
				SimoGmateAPI.getInstance().disconnectGmate(0);
				PreferenceManagerUtil.setAccountMatchStatus(rs);
				mMMIManager.onRecAdminAccountInfo(rs);
				break;
			case 1:

				LogHelper.d(TAG, "即将调用PreferenceManagerUtil.setAdminLoginStatus(Constants.ACCOUNT_VALIDITY.ACCOUNT_VALIDITY_ADMIN_SUCC) recvAccountInfo");
				PreferenceManagerUtil.setAccountMatchStatus(rs);
				LogHelper.d(TAG, "recvAccountInfo mMMIManager:" + mMMIManager);
				mMMIManager.onRecAdminAccountInfo(rs);
				ConnectionManager.shareInstance().setConnectionState(5);
				break;
			case 4:

				ConnectionManager.shareInstance().setConnectionState(5);
				PreferenceManagerUtil.setAccountMatchStatus(rs);
				mMMIManager.onRecAdminAccountInfo(rs);
				break;
			case 5:
				LogHelper.e(TAG, "recvAccountInfo ACCOUNT_VALIDITY_ID_FAILED");
				SimoGmateAPI.getInstance().disconnectGmate(0);
				PreferenceManagerUtil.setAccountMatchStatus(rs);
				mMMIManager.onRecAdminAccountInfo(rs);
				break;
			case 6:

				PreferenceManagerUtil.setAccountMatchStatus(rs);
				mMMIManager.onRecAdminAccountInfo(rs);
				break;
			default:
				break;
		}
	}

	public void sendAccountInfo() {
		LogHelper.d(TAG, "sendAccountInfo");
		String name = PreferenceManagerUtil.getLoginUserName();
		String passWord = PreferenceManagerUtil.getLoginPassword();
		byte[] mAccountName = new byte[0];
		LogHelper.d(TAG,"sendAccountInfo,name:"+name);
		// The password is converted before the branch, so a null stored password throws even on
		// the non-admin paths, which use it at most to size the buffer.
		byte[] mPassword = passWord.getBytes();
		byte[] MessageSend;
		//admin处理
		if("admin".equalsIgnoreCase(name)) {
			mAccountName = name.getBytes();
			LogHelper.d(TAG, "sendAccountInfo admin");
			short accountType = 1;
			// Layout is type 1, name length, name, password length, password; "admin" with a
			// four-byte password gives 1+1+5+1+4 = 12 bytes, which matches 5+4+3.
			MessageSend = new byte[mAccountName.length + mPassword.length + 3];
			int offset = 0;
			offset = StackWriter.WriteUint8(MessageSend, offset, accountType);
			offset = StackWriter.WriteUint8(MessageSend, offset, mAccountName.length);
			offset = StackWriter.WriteByteArray(MessageSend, offset, mAccountName);
			offset = StackWriter.WriteUint8(MessageSend, offset, mPassword.length);
			offset = StackWriter.WriteByteArray(MessageSend, offset, mPassword);
		}else {
			LogHelper.d(TAG, "sendAccountInfo skyroam id");
			//获取已存的siteAccountName
			Set<String> siteAccountNameSet = null;
			siteAccountNameSet = PreferenceManagerUtil.getMatchAccountNames();
			if(siteAccountNameSet != null){
				Iterator<String> iteratorSiteAccountName = siteAccountNameSet.iterator();
				int length = 0;
				while(iteratorSiteAccountName.hasNext()){
					String accountName = iteratorSiteAccountName.next();
					byte[] byteName = accountName.getBytes();
					length += byteName.length;
				}
				LogHelper.d(TAG, "sendAccountInfo nameSet.size()=" + siteAccountNameSet.size());
				short accountType = 2;
				// One type byte, then one length byte and the name bytes for each stored name.
				// Names "ab" and "cde" give 1 + 2 + 5 = 8 bytes, written as 02, 02 'a' 'b', 03 'c'
				// 'd' 'e'.
				MessageSend = new byte[siteAccountNameSet.size() + length + 1];
				int offset = 0;
				offset = StackWriter.WriteUint8(MessageSend, offset, accountType);
				//循环加入accountName进MessageSend中
				Iterator<String> iterator = siteAccountNameSet.iterator();
				while(iterator.hasNext()){
					String accountName = iterator.next();
					LogHelper.d(TAG, "sendAccountInfo name=" + accountName);
					mAccountName = accountName.getBytes();
					offset = StackWriter.WriteUint8(MessageSend, offset, mAccountName.length);
					offset = StackWriter.WriteByteArray(MessageSend, offset, mAccountName);
				}
			}else{
				LogHelper.d(TAG, "sendAccountInfo skyroam id else,nameByte:" + mAccountName.toString());
				short accountType = 2;
				// mAccountName is still empty here, so only the type byte and a zero length are
				// written; the remaining bytes, sized from the password length, stay zero.
				MessageSend = new byte[mAccountName.length + mPassword.length + 3];
				int offset = 0;
				offset = StackWriter.WriteUint8(MessageSend, offset, accountType);
				offset = StackWriter.WriteUint8(MessageSend, offset, mAccountName.length);
				offset = StackWriter.WriteByteArray(MessageSend, offset, mAccountName);
			}

		}

		sendReliableFrame(309, MessageSend, false);
	}


	public void recvLoginOut() {
		LogHelper.d(TAG, "recvLoginOut!!!!");
		if (mMMIManager != null) {
			mMMIManager.onRecLogOut();
		}
	}


	public void sendDESkeyConfirm(byte[] mGmateID){}


	public void sendDESKeySychroRequest(){}

	public void deskeySychroOver() {
	}

	public void recvPortRequestSuccess(byte[] msg){
		StackInteger off = new StackInteger(0);
		short service = (short)StackReader.ReadUint16(msg, off.getValue(), off);
		// The service id is only logged, plus logged once more after being incremented if it is
		// odd; nothing else uses it.
		noNeedToRead(service);
		short port = StackReader.ReadUint8(msg, off.getValue(), off);
		
		SparseArray<Port> mPorts= mPortManager.getPorts();
		// Each registered port with the matching number is marked bound, acked with command 260
		// and initialised; a number with no registered port changes nothing.
		for(int i= 0;i < mPorts.size(); i++){
			
			Port p = mPorts.valueAt(i);
			if (p != null && p.mPort == port) {
		
				LogHelper.print("port init!");
				p.mBinded = true;
				p.sendPortRequestSuccessAck();
				p.Init();
			}
		
		}
	}

	private void noNeedToRead(short service){
		LogHelper.d(TAG, "noNeedToRead,service:" + service);
		// Java's remainder keeps the sign, so only positive odd values recurse. 3 logs 3 and then
		// 4; the stack service -1 gives -1 % 2 == -1 and stops after one log.
		if(service%2 == 1) {
			noNeedToRead((short)(service += 1));
		} else {
			return;
		}
	}



	
	public void recvPortRequestFailure(byte[] msg){
		
		StackInteger off = new StackInteger(0);
		// Service, port and a reason byte are only logged; the port stays unbound and sends its
		// request again on the next received hello.
		short service = (short)StackReader.ReadUint16(msg, off.getValue(), off);
		short port = StackReader.ReadUint8(msg, off.getValue(), off);
		short reason = StackReader.ReadUint8(msg, off.getValue(), off);
	
		LogHelper.logf("portRequestFailure: service=%d port=%d reason=%d",
				service,port,reason);
	
	}
}
