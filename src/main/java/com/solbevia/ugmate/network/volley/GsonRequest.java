/*
 * Volley calls getParams to build the form body, then parseNetworkResponse on its network thread
 * to turn the reply bytes into a T. It then calls deliverResponse to pass that result to the
 * listener.
 */
package com.solbevia.ugmate.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that sends its params as a form and reads the JSON reply into a T with Gson.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new Gson();
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;
	private Map<String, String> mParams;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mListener = listener;
	}

	/**
	 * Until this is called, getParams returns null and Volley sends no form body.
	 */
	public void setParams(Map<String, String> params) {
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and Volley falls back to its default
			// charset when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cache entry is built from the reply's own headers, so caching follows what the
			// server sends.
			return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both kinds of failure become a ParseError, which Volley hands to the error listener
			// instead of mListener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
