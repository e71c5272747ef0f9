/*
 * Fields read from a login reply plus the session cookie; any field not present in the reply keeps
 * its Java default.
 */
package com.solbevia.ugmate.network;

import org.apache.http.cookie.Cookie;

public class LoginResponseData extends SimoResponseData {
	public String message;
	
	public int errorCode;
	
	public boolean success;
	public Cookie cookie;
	public String skyroamId;
	public String email;
	public String phoneNumber;

}
