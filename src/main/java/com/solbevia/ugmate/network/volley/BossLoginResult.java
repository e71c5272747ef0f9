/*
 * Gson fills the private fields by matching JSON keys to field names. Only success and email have
 * getters, and toString gives success, errorCode and msg for log lines.
 */
package com.solbevia.ugmate.network.volley;

/**
 * The login server's JSON reply, as Gson reads it.
 */
public class BossLoginResult {

	private boolean success;
	private String msg;
	private int errorCode;
	private String skyroamId;
	private String email;
	private String phoneNumber;

	public boolean getSuccess() {
		return success;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return "success=" + success + ", errorCode=" + errorCode + ", msg=" + msg;
	}
}
