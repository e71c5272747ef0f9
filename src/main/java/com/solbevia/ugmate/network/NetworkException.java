/*
 * Checked exception for network failures that may carry a status; getNetworkStatus returns
 * UNKNOW_STATUS (-1) unless the status constructor set it.
 */
package com.solbevia.ugmate.network;

public class NetworkException extends Exception {
	public static final int UNKNOW_STATUS = -1;
	
	private int mNetworkStatus = UNKNOW_STATUS;
	
    private static final long serialVersionUID = 8740567601464736005L;

	public NetworkException(String message){
		super(message);
	}
	
	public NetworkException(Exception e)
	{
		super(e);
	}
	
	public NetworkException(int status, String message)
	{
	    super(message);
	    mNetworkStatus = status;
	}
	
	public int getNetworkStatus() {
        return mNetworkStatus;
    }
}
