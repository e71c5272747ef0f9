/*
 * Keeps the registry of ports and the StackRxTx framer. Received frames go to the bound port whose
 * number matches; outgoing frames go from ports to the framer, which writes bytes through
 * ConnectionManager. init resets the framer and every port, then starts the handshake: it sends
 * account info when match names are stored, then a hello on the stack port. Commands 256 and 512
 * are handled here as master-state changes and never reach a port.
 */
package com.solbevia.ugmate.model.stack;

import android.util.SparseArray;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.stack.rxtx.StackRxTx;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import java.util.Set;

public class PortManager implements RxTx {

	public static final short PORT_DEFAULT = 0;
	public static final short PORT_STACK = 0xff;
	public static final short PORT_MMI = 1;
	public static final short SERVICE_DEFAULT = 0;
	public static final short SERVICE_MMI = 1;
	public static final short SERVICE_SMS = 2;
	public static final short SERVICE_CALL = 3;
	public static final short SERVICE_STACK = -1;//0xFFFF

	private static final String TAG = "PortManager";
	/**
	 * Static, so every PortManager instance shares this registry; registering a number that is
	 * already present replaces the earlier port.
	 */
	private static SparseArray<Port> mPorts= new SparseArray<Port>();
	/**
	 * The framer gets this manager and uses it as its RxTx for canSend, write and delivery of
	 * decoded frames.
	 */
	private StackRxTx mRxTx = new StackRxTx(this);
	
	private PortDefault mPortDefault;
	private PortStack mPortStack;
	private PortMMI mPortMMI;
	
	
	public PortManager(SimoMateService mSimoMateService) {
		
		
		this.mPortDefault = new PortDefault(mSimoMateService);
		this.mPortStack = new PortStack(mSimoMateService);

		mPortMMI = new PortMMI(mSimoMateService);
		registerPort(PORT_DEFAULT, mPortDefault);
		registerPort(PORT_STACK,mPortStack);
		registerPort(PORT_MMI,mPortMMI);

	}
	

	public void init(){ 
	
		//清空所有的port
		close();
		
		// After close the stack and default ports are still bound, while the other ports are
		// unbound and must ask again once the hello exchange runs.
		if(mPorts.get(PORT_STACK)!=null){
			//设置stack的port为绑定状态
			((PortStack)mPorts.get(PORT_STACK)).Init();
			Set<String> siteAccountNameSet = PreferenceManagerUtil.getMatchAccountNames();
			if(siteAccountNameSet != null)
				sendAccountInfo();
			//发送STACK_CMD_HELLO
			((PortStack)mPorts.get(PORT_STACK)).sendHello();
		}
	}
	
	/**
	 * 清空port和重置RXTX
	 */
	public void close(){
		
		mRxTx.init();
		LogHelper.d(TAG, "mPorts.size():" + mPorts.size());
		for(int i= 0;i < mPorts.size(); i++){
			
			Port port = mPorts.valueAt(i);
			port.reset();
		}
	}
	/**
	 * 获得注册port的数组
	 */
	public SparseArray<Port> getPorts(){
		
		return mPorts;
	}
	
	/**
	 * 注册一个Port
	 */
	public void registerPort(int num,Port port){
		
		mPorts.put(num, port);
	}
	
	/**
	 * 移除一个Port
	 */
	public void unRegisterPort(int num){
		
		mPorts.remove(num);
	}
	
	@Override
	public boolean canSend() {
	
		return ConnectionManager.shareInstance().canSend();
	}

	@Override
	public void write(byte[] data) {
		
		ConnectionManager.shareInstance().write(data);
	}
	
	public void recvStackData(byte[] data){
		mRxTx.recvStackData(data);
	}


	private boolean cmdFilter(int nCmd){

		boolean shouldFilter = false;

		// 256 reports the master as lost without the MMI flag, 512 reports it with the flag, and
		// both frames are dropped rather than delivered.
		switch (nCmd) {
			case 256:
				shouldFilter=true;
				LogHelper.d(TAG, "Going to call onMasterStateChange cmdFilter");
				ConnectionManager.shareInstance().onMasterStateChange(false,false);
				break;
			case 512:
				LogHelper.d(TAG, "收到REPORT_NO_MASTER_BY_MMI，过滤掉。");
				ConnectionManager.shareInstance().onMasterStateChange(false,true);
				shouldFilter=true;
				break;
		}

		return shouldFilter;
	}
	
	@Override
	public void processFrame(short port,int nCmd, byte[] payload) {
		
		LogHelper.d(TAG, "processFrame PORT:%x CMD:0x%x", port,nCmd);
		Port reciver =  mPorts.get(port);
		if (reciver != null ) {
			// The port's own number must match the key and the port must be bound; cmdFilter is
			// checked last, so its master-state side effects happen only when both of those checks
			// pass.
			if(reciver.mPort == port && reciver.mBinded == true && !cmdFilter(nCmd))//判断port是不是执行了port－reponse
				reciver.processFrame(port, nCmd, payload);
		} else {
			
			// Frames for an unregistered port number are logged and dropped.
			LogHelper.logf("processFrame:not found port=%x", port);
		}
	}
	
	@Override
	public void sendEncryptionFrame(short port, byte[] partKey,byte[] bytes) {
		mRxTx.sendEncryptionFrame(port, partKey, bytes);
	}

	@Override
	public void sendReliableFrame(short port, int nCmd, byte[] payload,boolean isUniIpData) {
		mRxTx.sendReliableFrame(port, nCmd, payload, isUniIpData);
	}

	@Override
	public void sendUnreliableFrame(short port, int nCmd, byte[] payload) {
		mRxTx.sendUnreliableFrame(port, nCmd, payload);
	}

	public void sendAccountInfo(){
		((PortStack)mPorts.get(PORT_STACK)).sendAccountInfo();
	}




}
