/*
 * Binds the account screen's WebView, progress bar and back and forward image buttons to
 * AccountActivity fields. It wires all four navigation images to the activity's WebView methods,
 * and reset later clears the bound fields.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class AccountActivity$$ViewInjector {
	/**
	 * target is final so the anonymous click listeners can capture it. Each quoted description
	 * names the field or method it serves, for the error raised when the id is not found in
	 * source.
	 */
	public static void inject(ButterKnife.Finder finder, final AccountActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.previousimageView3, "field 'mBackwardButton' and method 'webviewGoBack'");
		target.mBackwardButton = (ImageView) view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View p0) {
				target.webviewGoBack();
			}
		});
		target.mService_webview = (WebView) finder.findRequiredView(source, R.id.tab_more_service_webview, "field 'mService_webview'");
		view = finder.findRequiredView(source, R.id.forward_nav_imageView4, "field 'mForwardButton' and method 'webviewGoForward'");
		target.mForwardButton = (ImageView) view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View p0) {
				target.webviewGoForward();
			}
		});
		target.mProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.load_progress, "field 'mProgressBar'");
		// The stop and refresh images get only click listeners and no field, so reset has nothing
		// to clear for them.
		view = finder.findRequiredView(source, R.id.nav_stop_imageView1, "method 'webviewStop'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View p0) {
				target.webviewStop();
			}
		});
		view = finder.findRequiredView(source, R.id.nav_refresh_imageView2, "method 'webviewRefresh'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View p0) {
				target.webviewRefresh();
			}
		});
	}

	/**
	 * Nulls only the four bound fields; the click listeners stay attached to their views.
	 */
	public static void reset(AccountActivity target) {
		target.mBackwardButton = null;
		target.mService_webview = null;
		target.mForwardButton = null;
		target.mProgressBar = null;
	}
}
