/*
 * Registration parse strategy that ignores the stream and cookie store and always returns an empty
 * list, so the caller sees success with no data.
 */
package com.solbevia.ugmate.network;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.CookieStore;

public class RegisterParseStratergy implements SimoDataParser.DataParseStratergy<LoginResponseData> {
	
	private static final String TAG="RegisterParseStratergy";

	@Override
	public ArrayList<LoginResponseData> parse(InputStream inStream,CookieStore cookieStore) throws Exception{
		ArrayList<LoginResponseData> results = new ArrayList<LoginResponseData>();
		
		return results;
	}
}
