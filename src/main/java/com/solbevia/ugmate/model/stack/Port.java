/*
 * Base class for one numbered logical port on the stack link. It holds the port number, the
 * service id and a bound flag, and it passes outgoing frames to the service's PortManager. A port
 * asks to be bound by sending its service and port to the stack port. When PortStack sees the
 * success reply, it sets mBinded, sends an ack and calls Init. Incoming frames arrive only through
 * PortManager, which drops them until the port is bound.
 */
package com.solbevia.ugmate.model.stack;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.StackWriter;

public abstract class Port {

	public short mPort;
	public short mService;
	/**
	 * Starts false, so PortManager ignores frames for this port until the binding handshake
	 * finishes; reset clears it again.
	 */
	public boolean mBinded = false;
	private static final String TAG = "Port";
	public SimoMateService mSimoMateService;
	public PortManager mPortManager;

	public Port(short port,short service,SimoMateService mSimoMateService) {
		
		this.mPort = port;
		this.mService = service;
		this.mSimoMateService  = mSimoMateService;
		mPortManager = mSimoMateService.getPortManager();
	}

	private PortManager getPortManager(){
		// Port constructors run while PortManager's own constructor is still executing, so the
		// manager is fetched from the service again before each send instead of relying on the
		// value captured then.
		mPortManager = mSimoMateService.getPortManager();
		return mPortManager;
	}

	public void Init(){
		mPortManager = getPortManager();
	}
	
	public void reset(){
		mBinded = false;
	}
	

	public void processFrame(short port, int cmd,byte[] msg) {
		
		if(msg == null){
			LogHelper.logf("Recv:Port=%d cmd=0x%x len=%d", port, cmd, 0);
		}else{
			LogHelper.logf("Recv:Port=%d cmd=0x%x len=%d", port, cmd, msg.length);
		}
	}
	
	/**
	 * Takes the destination port as an argument, which lets the bind request and ack address the
	 * stack port; unlike sendReliableFrame it does not log.
	 */
	public void sendFrame(short port, int cmd, byte[] Message) {
		mPortManager = getPortManager();
		mPortManager.sendReliableFrame(port, cmd, Message, false);
	}
	
	public void sendPortRequest(){
		LogHelper.d(TAG, "sendPortRequest.mPort:" + mPort + ",mBinded:" + mBinded);
		// Port 0 and the stack port are bound from construction and need no request; a port that
		// is already bound is not asked for again, so a repeated hello only requests unbound
		// ports.
		if(mPort == PortManager.PORT_DEFAULT || mPort == PortManager.PORT_STACK || mBinded == true)
			return;
		
		// Three bytes: the 16-bit service id, then the 8-bit port number, the same layout the
		// success ack uses.
		byte[] Message = new byte[3];
		int offset = 0;
		offset = StackWriter.WriteUint16(Message, offset, mService);
		offset = StackWriter.WriteUint8(Message, offset, mPort);
		
		sendFrame(PortManager.PORT_STACK, 258, Message);
	}
	
	public void sendPortRequestSuccessAck(){
		
		byte[] Message = new byte[3];
		int offset = 0;
		offset = StackWriter.WriteUint16(Message, offset, mService);
		StackWriter.WriteUint8(Message, offset, mPort);
		
		sendFrame(PortManager.PORT_STACK, 260, Message);
	}
	
	public void sendEncryptionFrame(byte[] desID,byte[] data){
		mPortManager = getPortManager();
		mPortManager.sendEncryptionFrame(mPort, desID, data);
	}
	public void sendReliableFrame(int cmd, byte[] msg,boolean isUniIpdata) {
		
		if(msg == null){
			LogHelper.logf("Send:Port=%d cmd=0x%x len=%d", mPort, cmd, 0);
		}else{
			LogHelper.logf("Send:Port=%d cmd=0x%x len=%d", mPort, cmd, msg.length);
		}
		
		mPortManager = getPortManager();
		mPortManager.sendReliableFrame(mPort, cmd, msg, isUniIpdata);
	}

	public void sendUnreliableFrame(int cmd, byte[] msg) {
		mPortManager = getPortManager();
		mPortManager.sendUnreliableFrame(mPort, cmd, msg);
		
	}
	


}
