/*
 * Holds the last reported ids, signal, type, operator, name, number, roaming flag and Gmate MCC,
 * MNC and IMSI strings of one slot. Each value is set separately through its own setter. reset
 * sets them back to zero, false and empty strings.
 */
package com.solbevia.ugmate.model;

/**
 * One SIM slot of the device, as the device last reported it.
 */
public class Sim {

	private short mSimId;
	private short mNetworkId;
	private short mSignal;
	private short mType;
	/**
	 * The string fields start as "" rather than null, the same values reset gives, so a new Sim
	 * and a reset one read the same.
	 */
	private String mOperator = "";
	private String mName = "";
	private String mNumber = "";
	private boolean mRoaming;
	private String mGmateMCC = "";
	private String mGmateMNC = "";
	private String mGmateIMSI = "";

	/**
	 * Back to the state of a slot the device has not reported yet.
	 */
	public void reset() {
		mSimId = 0;
		mNetworkId = 0;
		mSignal = 0;
		mType = 0;
		mOperator = "";
		mName = "";
		mNumber = "";
		mRoaming = false;
		mGmateMCC = "";
		mGmateMNC = "";
		mGmateIMSI = "";
	}

	public short getSimId() {
		return mSimId;
	}

	public void setSimId(short simId) {
		mSimId = simId;
	}

	public short getNetworkId() {
		return mNetworkId;
	}

	public void setNetworkId(short networkId) {
		mNetworkId = networkId;
	}

	public short getSignal() {
		return mSignal;
	}

	public void setSignal(short signal) {
		mSignal = signal;
	}

	public short getType() {
		return mType;
	}

	public void setType(short type) {
		mType = type;
	}

	public String getOperator() {
		return mOperator;
	}

	public void setOperator(String operator) {
		mOperator = operator;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public void setRoaming(boolean roaming) {
		mRoaming = roaming;
	}

	/**
	 * Of the three Gmate strings, only the IMSI has a getter and can be read back.
	 */
	public void setmGmateMCC(String mcc) {
		mGmateMCC = mcc;
	}

	public void setmGmateMNC(String mnc) {
		mGmateMNC = mnc;
	}

	public String getmGmateIMSI() {
		return mGmateIMSI;
	}

	public void setmGmateIMSI(String imsi) {
		mGmateIMSI = imsi;
	}
}
