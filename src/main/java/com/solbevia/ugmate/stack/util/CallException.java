package com.solbevia.ugmate.stack.util;

import android.content.Context;

import com.solbevia.ugmate.R;

/**
 * This class tracks the throwable object information of call.
 */
public class CallException extends SimoException {
	public static final int CALL_EXCEPTION_INVALID_NUMBER = 2;
	public static final int CALL_EXCEPTION_NO_USE_VOICA_CALL = 13;
	// Current network only SOS call
	public static final int CALL_EXCEPTION_ONLY_ALLOW_SOS_CALL = 12;
	public static final int CALL_EXCEPTION_SOS_CALLING = 11;
	// preferred voice setting the incoming off
	public static final int CALL_EXCEPTION_PREFERRED_MODE_PREVENT = 10;
	// In flight mode setup incoming call off
	public static final int CALL_EXCEPTION_FLIGHT_MODE_PREVENT = 9;
	public static final int CALL_EXCEPTION_CALL_CANCEL = 8;
	public static final int CALL_EXCEPTION_PHONE_BUSY = 7;
	public static final int CALL_EXCEPTION_NO_ANSWER = 6;
	public static final int CALL_EXCEPTION_NETWORK_UNAVAILABLE = 5;
	public static final int CALL_EXCEPTION_NUMBER_BUSY = 4;
	public static final int CALL_EXCEPTION_EMPTY_NUMBER = 3;

	public static final int CALL_EXCEPTION_LOW_BATTERY = 15;
	public static final int CALL_EXCEPTION_UNKNOWN_ERROR = 14;
	public static final int CALL_EXCEPTION_FLIGHT_MODE = 16;
	public static final int CALL_EXCEPTION_NO_CALL_PERMISSION = 17;

	/**
	 * get the message of call exception
	 * 
	 * @param context
	 * @param errCode
	 * @return the message text, or an empty string if the code has none
	 */
	public static String getErrorText(Context context, int errCode) {
		// -1 means "no text". Only codes 2 and 5 have a message; every other code returns the
		// empty string.
		int messageId = -1;
		String errorDisplay = "";
		switch (errCode) {
			case CALL_EXCEPTION_INVALID_NUMBER:
				messageId = R.string.ussd_not_support;
				break;
			case CALL_EXCEPTION_NETWORK_UNAVAILABLE:
				messageId = R.string.comm_detail_no_signal;
				break;
			default:
				break;
		}
		// The context is only used when a code maps to a message, so codes without text never
		// touch it.
		if (messageId != -1) {
			errorDisplay = context.getString(messageId);
		}
		return errorDisplay;
	}
}
