/*
 * Port 0 with service 0, marked bound at construction. Its empty reset keeps it bound through
 * PortManager.close, and its incoming frames are only logged.
 */
package com.solbevia.ugmate.model.stack;

import com.solbevia.ugmate.service.SimoMateService;

public class PortDefault extends Port {

	public PortDefault(SimoMateService mSimoMateService) {
		super(PortManager.PORT_DEFAULT, PortManager.SERVICE_DEFAULT, mSimoMateService);
		mBinded = true;
	}
	
	

	@Override
	public void Init() {

		super.Init();
	}
	
	@Override
	public void reset() {
		
	}



	@Override
	public void processFrame(short Port, int nCmd,byte[] payload) {
		
		super.processFrame(Port,nCmd, payload);
	}
}
