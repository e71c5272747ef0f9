/*
 * Reads a login reply body fully as UTF-8 text, parses it as one JSON object and turns it into a
 * single LoginResponseData. parse drains the stream and builds the JSON object, then parseJSON
 * copies whichever known keys are present and attaches the session cookie found by
 * getSessionFromCookieStore. The cookie store passed in must be the one used for the request,
 * since the session cookie is looked up there.
 */
package com.solbevia.ugmate.network;

import com.solbevia.ugmate.common.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParseStratergy implements SimoDataParser.DataParseStratergy<LoginResponseData> {
	public static final String TAG="LoginParseStratergy";

	@Override
	public ArrayList<LoginResponseData> parse(InputStream inStream, CookieStore cookieStore) throws Exception{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1 at end of stream.
        while(true) {
            int b = inStream.read();
            if(b == -1) {
            	break;
            }
            baos.write(b);
        }
        baos.flush();
        byte[] responseData = baos.toByteArray();            
        baos.close();
        String rsp = new String(responseData, "utf-8");            
		LogHelper.d(TAG, "rsp:"+rsp);
		// A body that is not a JSON object throws JSONException, which propagates out of parse to
		// the caller.
		JSONObject jsonObj = new JSONObject(rsp);
		return parseJSON(jsonObj,cookieStore);
	}
	private Cookie getSessionFromCookieStore(CookieStore cookieStore){
		List<Cookie> cookies = cookieStore.getCookies();
		if (!cookies.isEmpty()) {
			// Walks from the last cookie to the first, so the most recently added "jsessionid"
			// wins; the name match ignores case.
			for (int i = cookies.size(); i > 0; i--) {
				Cookie cookie = cookies.get(i-1);
				if(cookie.getName().equalsIgnoreCase("jsessionid")){
					return cookie;
				}
			}
		}
		// Null when the store is empty or holds no session cookie.
		return null;
	}
	private ArrayList<LoginResponseData> parseJSON(JSONObject jsonObj,CookieStore cookieStore) throws JSONException {
        ArrayList<LoginResponseData> results = new ArrayList<LoginResponseData>();
        LoginResponseData loginData = new LoginResponseData();
        loginData.cookie=getSessionFromCookieStore(cookieStore);
        // Each key is optional; an absent key leaves the field at its default (false, null or 0).
        if(jsonObj.has("success")){
        	loginData.success=jsonObj.getBoolean("success");
        }
        if(jsonObj.has("msg")){
        	loginData.message=jsonObj.getString("msg");
        }
        if(jsonObj.has("errorCode")){
        	loginData.errorCode=jsonObj.getInt("errorCode");
        }
        if(jsonObj.has("skyroamId")){
        	loginData.skyroamId=jsonObj.getString("skyroamId");
        }
        if(jsonObj.has("email")){
        	loginData.email=jsonObj.getString("email");
        }
        if(jsonObj.has("phoneNumber")){
        	loginData.phoneNumber=jsonObj.getString("phoneNumber");
        }

        // The returned list always holds exactly one element.
        results.add(loginData);
        return results;
	}
}
