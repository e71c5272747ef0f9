/*
 * Sends HTTP GET or POST requests with 20-second connect and read timeouts and returns the raw
 * response. Both public methods build a fresh DefaultHttpClient and hand it to execute, which
 * attaches the caller's cookie store and an Accept-Language header. Cookies set by the server
 * therefore land in the caller's store, which the parse strategies read afterwards. Any failure
 * during sending is rethrown as NetworkException; the status code is not checked here, so callers
 * must inspect it.
 */
package com.solbevia.ugmate.network;

import com.solbevia.ugmate.common.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    
    private static final int CONNECTION_TIMEOUT = 20*1000;
    private static final int SO_TIMEOUT = 20*1000;
    
    public HttpResponse performGet(String url, HashMap<String, String> urlParams, CookieStore cookieStore) throws NetworkException {
        
        /* Construct the URL String */
    	StringBuilder params = new StringBuilder();
    	params.append("?").append(System.currentTimeMillis());
        if (urlParams != null && !urlParams.isEmpty()) {
            Set<Map.Entry<String, String>> entryset = urlParams.entrySet();
            for (Map.Entry<String, String> entry : entryset) {
            	String value = entry.getValue();
            	
            	// Only values are URL-encoded, keys are appended as given; a null value appends
            	// the text "null". Parameter order follows the HashMap iteration order.
            	params.append("&").append(entry.getKey()).append("=").append(value == null ? null : URLEncoder.encode(value));
            }
        }
        // The caller's url must not already contain a query string, since another "?" is appended.
        url += params;
        
        LogHelper.d(TAG, "performGet. url="+url);

        /* Construct Request with timeouts. */
        HttpParams httpParam = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParam, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParam, SO_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
        HttpGet httpGet = new HttpGet(url);
        
        return execute(httpClient, httpGet, cookieStore);
    }
    
    public HttpResponse performPost(String url, HashMap<String, String> urlParams, CookieStore cookieStore) throws NetworkException {
    	
        LogHelper.d(TAG, "performPost. url="+url);

        /* Construct Request with timeouts. */
        HttpParams httpParam = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParam, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParam, SO_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
        HttpPost httpPost = new HttpPost(url);
        
        ArrayList<NameValuePair> nvps = null;
        // A null or empty map leaves the POST without a body.
        if (urlParams != null && !urlParams.isEmpty()) {
        	nvps = new ArrayList<NameValuePair>();
            Set<String> keys = urlParams.keySet();
        	for(String key:keys){
        		String value=urlParams.get(key);
        		// Only the key is logged, not the value.
        		LogHelper.d(TAG, "performPost. parameter["+key+"]");
            	nvps.add(new BasicNameValuePair(key, value));
            }
        }
        
        if(nvps!=null){
	        try {
				// Parameters are sent as an application/x-www-form-urlencoded body in UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				//assume never happen
			}
        }

        
        return execute(httpClient, httpPost, cookieStore);
    }
    
    private HttpResponse execute(HttpClient httpClient, HttpRequestBase httpRequest, CookieStore cookieStore) throws NetworkException {
        HttpResponse httpResponse = null;
        try {
        	HttpContext httpContext = new BasicHttpContext();
        	// Putting the store in the context makes the client read cookies from it and store any
        	// response cookies into it.
        	httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore); 
        	Locale locale = Locale.getDefault();
        	String localeString = locale.toString();
        	// The default locale's toString, for example "en_US", is sent as the language header.
        	httpRequest.setHeader("Accept-Language", localeString);
            httpResponse = httpClient.execute(httpRequest, httpContext);
        } catch (Exception e) {
        	LogHelper.e(TAG, ""+e);
            throw new NetworkException(e);
        }
        
        return httpResponse;
    }

}
