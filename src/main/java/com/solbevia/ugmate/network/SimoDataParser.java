/*
 * Runs a POST on an AsyncTask, feeds the response body and that request's cookie store to a
 * caller-chosen parse strategy, and delivers a ParseResult to a listener. parseAync packs url,
 * parameters, strategy and listener into execute in that order, and doInBackground casts them back
 * by position. Each request gets a fresh BasicCookieStore, so no cookies carry over between calls.
 * On success data holds the strategy's list; on failure success is false and error holds the
 * cause.
 */
package com.solbevia.ugmate.network;

import android.os.AsyncTask;
import android.util.Log;

import com.solbevia.ugmate.common.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public final class SimoDataParser {
	private NetworkHelper helper;
	private final static String TAG = "SimoDataParser";

	public interface DataParseStratergy<T extends SimoResponseData> {

		ArrayList<T> parse(InputStream inStream, CookieStore cookieStore)
				throws Exception;
	}

	public interface OnCompletionListener {
		void onCompleted(ParseResult result);
	}

	class ParseAyncWorker extends AsyncTask<Object, Void, ParseResult> {
		OnCompletionListener listener;

		@Override
		protected ParseResult doInBackground(Object... params) {
			// Argument positions must match the order used in parseAync; a mismatch fails with
			// ClassCastException before the try block.
			String url = (String) params[0];
			HashMap<String, String> urlParams = (HashMap<String, String>) params[1];
			DataParseStratergy<? extends SimoResponseData> stratergy = (DataParseStratergy<? extends SimoResponseData>) params[2];
			listener = (OnCompletionListener) params[3];

			ParseResult result = new ParseResult();

			InputStream xml = null;

			try {
				CookieStore cookieStore = new BasicCookieStore();
				HttpResponse response = helper.performPost(url, urlParams,
						cookieStore);
				
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				Log.d(TAG, "statusCode="+statusCode);
				// Only status 200 is parsed; any other code yields a failure whose message
				// includes the status code.
				if (HttpURLConnection.HTTP_OK == statusCode) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						xml = entity.getContent();
						LogHelper.e(TAG, "get xml from url=" + url
								+ ", xml=" + xml);

						ArrayList<? extends SimoResponseData> data = stratergy
								.parse(xml, cookieStore);

						result.success = true;
						result.data = data;

						// Consumes the rest of the entity after parsing so the connection is
						// released.
						entity.consumeContent();
					} else {
						result.success = false;
						result.error = new NetworkException(
								"Empty http entity from " + url);
					}

				} else {
					result.success = false;
					result.error = new NetworkException(
							"Empty http entity from " + url+", status code="+statusCode);
				}

			} catch (Exception e) {
				LogHelper.e(TAG, "" + e);
				result.success = false;
				result.error = e;
			} finally {
				// The body stream is closed whether parsing succeeded or not; a close error is
				// ignored.
				if (xml != null) {
					try {
						xml.close();
					} catch (IOException ioe) {
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(ParseResult result) {
			// AsyncTask calls this on the UI thread, so the listener may update views directly.
			listener.onCompleted(result);
		}
	}

	public class ParseResult {
		public ArrayList<? extends SimoResponseData> data;
		public boolean success;
		/**
		 * Set only when success is false; a non-200 status or missing entity puts a
		 * NetworkException here.
		 */
		public Throwable error;
	}

	public SimoDataParser() {
		helper = new NetworkHelper();
	}

	public void parseAync(String url, HashMap<String, String> urlParams,
			DataParseStratergy<? extends SimoResponseData> stratergy,
			OnCompletionListener listener) {
		new ParseAyncWorker().execute(url, urlParams, stratergy, listener);
	}
}
