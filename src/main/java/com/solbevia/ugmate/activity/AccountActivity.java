/*
 * Shows the user's account web page in a WebView. Before loading the account URL, onCreate copies
 * the login session cookie from SimoMateService into the WebView's cookie store, so the page opens
 * without a new login. The WebViewClient and WebChromeClient post messages to handler, which shows
 * or hides the progress bar. On a main-frame load error it swaps in a localized error page from
 * the app assets, and a timeout Runnable does the same. mIsRequestError records that the error
 * page is showing, so onResume reloads the account URL. mailto, tel and logout links are
 * intercepted and handled natively.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.widgets.UIAlertView;

import org.apache.http.cookie.Cookie;

public class AccountActivity extends Activity {
    private static final String TAG = "AccountActivity";
    @InjectView(R.id.tab_more_service_webview) WebView mService_webview;
    @InjectView(R.id.previousimageView3) ImageView mBackwardButton;
    @InjectView(R.id.forward_nav_imageView4) ImageView mForwardButton;
    @InjectView(R.id.load_progress) ProgressBar mProgressBar;

	/**
	 * In milliseconds: 30 * 1000 = 30000, so a page still below 100% progress after 30 seconds is
	 * treated as failed.
	 */
	private static final int TIMEOUT = 30 * 1000;
    private static final int SHOW_PROGRESS_DIALOG = 0;
    private static final int DISMISS_PROGRESS_DIALOG = 1;
	private static final int SHOW_CUSTOM_404_VIEW = 2;
	/**
	 * Set by both error paths (the handler's error message and loadTimeoutTask); cleared in
	 * onResume once the account page is requested again.
	 */
	private boolean mIsRequestError = false;
	
	/**
	 * Shared by showJsAlert and showAlertNoEmailApp: created once on first use, then its button
	 * and message are overwritten before each show.
	 */
	private UIAlertView mAlertView;

	// 消息队列，用于控制进度条
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the default constructor on the main thread, so these
			// view changes run on the UI thread even when the web callbacks post them.
			switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
                    mProgressBar.setVisibility(View.VISIBLE);
					break;
				case DISMISS_PROGRESS_DIALOG:
                    mProgressBar.setVisibility(View.GONE);
		            break;
				// Hides the bar, marks the error and replaces the failed page with the
				// language-specific local error page.
				case SHOW_CUSTOM_404_VIEW:
					mProgressBar.setVisibility(View.GONE);
					mIsRequestError = true;
					mService_webview.loadUrl(getNetWorkErrorUrl());
					break;
			}
		}
	};
	
	/*
	 * Get net error url based on local language
	 */
	private String getNetWorkErrorUrl() {
		String netErrorURL = "file:///android_asset/";
		int langid = Utils.getLocalLanguageID();
		
		switch (langid) {
		case 2:
			netErrorURL += "NetError-cn.html";
			break;
		case 3:
			netErrorURL += "NetError-tw.html";
			break;
		default:
			netErrorURL += "NetError-en.html";
			break;
		}
		return netErrorURL;
	}

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
		    LogHelper.d(TAG, "onProgressChanged progress= " + progress);
			// Only when loading completes: hide the bar and enable the back and forward buttons
			// according to the WebView's current history.
			if (progress >= 100) {
			    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				if (mService_webview.canGoBack()) {
				    mBackwardButton.setEnabled(true);
				} else{
				    mBackwardButton.setEnabled(false);
				}
				if (mService_webview.canGoForward()) {
				    mForwardButton.setEnabled(true);
				}else{
				    mForwardButton.setEnabled(false);
				}
			}
        }

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
		    JsResult result) {
		// Shows the page's alert text in a native dialog. result.confirm() releases the JavaScript
		// alert call at once, and returning true stops the WebView from showing its own dialog.
		showJsAlert(message);
		result.confirm();
		return true;
	    }
    };

	private WebViewClient webViewClient = new WebViewClient() {
		/**
		 * 负责处理onLoadResource、onPageStarted和onPageFininshed都无法捕捉到下列异常：<br>
		 * webview.loadUrl('file:///invalid_path')<br>
		 * 当主窗体请求失败时才走这里。当JS在load某些资源时报错不会走这里。<br>
		 * 当请求了无效的嵌入式资源时，也不会走这里。
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogHelper.e(TAG, "onReceivedError,错误码：" + errorCode + ",描述：" + description
					+ ",失败的URL：" + failingUrl);
			// Goes through handler rather than touching views directly, so the same code path as
			// other error handling is used.
			handler.sendEmptyMessage(SHOW_CUSTOM_404_VIEW);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.r(TAG, "shouldOverrideUrlLoading:"+url);
			// The checks run in order: mailto and tel first, then any URL ending with the
			// configured login path, which is treated as logout. Returning true means the WebView
			// does not load the URL itself.
			String logoutUrl = Config.shareInstance().WEB_LOGIN_PATH;
		    if(url.startsWith("mailto:")) {
			    composeEmail(url);
			    return true;
		    } else if(url.startsWith("tel:")) {
			    dialPhoneNumber(url);
			    return true;
		    } else if(url.endsWith(logoutUrl)){
			    logout();
			    return true;
		    } else if(url.endsWith("updateSuccess.do")) {
		    	String updateSuccessURL = "http://test.example:8005/ismp-ehall/complete/updateSuccess.do";
		    	CookieManager cm = CookieManager.getInstance();
		    	LogHelper.d(TAG, "是否接受小甜饼："+cm.acceptCookie());
		    	// 日志中不输出cookie的值
		    	LogHelper.d(TAG, "是否存在对应的小甜饼："+(cm.getCookie(updateSuccessURL) != null));
		    	return false;
		    }
		    LogHelper.d(TAG, "不应当覆盖行为，应当由webview直接载入此页面。");
			return false;
		}

		// 拨打电话
		public void dialPhoneNumber(String phoneNumberUrl) {
		    final Intent intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(Uri.parse(phoneNumberUrl));
		    // resolveActivity returns null when no app handles ACTION_DIAL; in that case the tap
		    // does nothing.
		    if (intent.resolveActivity(getPackageManager()) != null) {
			    startActivity(intent);
		    }
		}

		// 打开邮箱
		public void composeEmail(String addresses) {
		    Intent intent = new Intent(Intent.ACTION_SENDTO);
		    intent.setData(Uri.parse(addresses));
		    // The whole mailto string is passed both as the data URI and as EXTRA_EMAIL. When no
		    // mail app resolves, the user gets an alert instead.
		    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		    if (intent.resolveActivity(getPackageManager()) != null) {
			    startActivity(intent);
		    } else {
            	showAlertNoEmailApp();
		    }
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogHelper.d(TAG, "onPageStarted");
			// Each page start shows the bar and posts loadTimeoutTask again. onPageFinished's
			// removeCallbacks drops every pending post of that Runnable.
			handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
			super.onPageStarted(view, url, favicon);
			handler.postDelayed(loadTimeoutTask, TIMEOUT);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogHelper.d(TAG, "onPageFinished");
			handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			handler.removeCallbacks(loadTimeoutTask);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	};
	
	private Runnable loadTimeoutTask = new Runnable() {

		@Override
		public void run() {
			LogHelper.d(TAG, "postDelayed run");
			// Acts only if the page is still below 100% when the timer fires, so a load that
			// completed without onPageFinished removing the task is left alone.
			if(mService_webview.getProgress() < 100) {
				mProgressBar.setVisibility(View.GONE);
				mIsRequestError = true;
				mService_webview.loadUrl(getNetWorkErrorUrl());
			}
		}
	};

	@OnClick(R.id.forward_nav_imageView4)
	public void webviewGoForward(){
		mService_webview.goForward();
	}
	@OnClick(R.id.previousimageView3)
	public void webviewGoBack(){
		mService_webview.goBack();
	}

    /**
     * 将登录的session信息还原到Webview中，以免再次登录。
     */
    private void resotreLoginSessionCookie(String pageUrl) {
	// createInstance must run before CookieSyncManager.getInstance().sync() below. When the
	// service holds no session cookie, nothing is set and the page may ask for login.
	CookieSyncManager.createInstance(this);
	CookieManager cookieManager = CookieManager.getInstance();
	Cookie loginSessionCookie = SimoMateService.shareInstance()
		.getLoginSessionCookie();
	if (loginSessionCookie != null) {
	    // Builds a header-style string. For example, a cookie named SID with domain d becomes
	    // "SID=<value>;domain=d". It is stored for Config's EHALL_BASE_URL.
	    String cookieString = new StringBuilder().append(loginSessionCookie.getName()).append("=")
		    .append(loginSessionCookie.getValue()).append(";domain=")
		    .append(loginSessionCookie.getDomain()).toString();
	    // 日志中不输出cookie的值
	    LogHelper.r(TAG, "cookieName:"+loginSessionCookie.getName());
	    LogHelper.d(TAG, "要设置的小甜饼：" + loginSessionCookie.getName() + ";domain="
		    + loginSessionCookie.getDomain());
	    cookieManager.setCookie(Config.shareInstance().EHALL_BASE_URL, cookieString);
	    CookieSyncManager.getInstance().sync();
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getParent()).inflate(R.layout.simo_account_tab_web,null);
        setContentView(rootView);
        // inject must follow setContentView so the annotated ids resolve inside rootView.
        ButterKnife.inject(this);

        // WebView
        // 支持Javascript
        mService_webview.getSettings().setJavaScriptEnabled(true);
        mService_webview.getSettings().setSupportMultipleWindows(false);
        mService_webview.setWebViewClient(webViewClient);
        mService_webview.setWebChromeClient(chromeClient);
        // 访问主页面
	String url = Utils.getAccountURL();
	LogHelper.d(TAG, "onCreate,账户URL：" + url);

	// The cookie is restored before loadUrl so the first request already carries the session.
	resotreLoginSessionCookie(url);
	mService_webview.loadUrl(url);
        mService_webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
		// Asks for focus on each touch so page inputs can receive the keyboard. Returning false
		// lets the WebView still handle the touch itself.
		mService_webview.requestFocus();
                return false;
            }
        });
    }

    @OnClick(R.id.nav_stop_imageView1)
    public void webviewStop(){
        mService_webview.stopLoading();
    }

    @OnClick(R.id.nav_refresh_imageView2)
    public void webviewRefresh(){
        mService_webview.reload();
    }

    @Override
    protected void onResume() {
		super.onResume();

	// Only after an error page was shown: clear the flag and retry the account URL each time the
	// activity resumes.
	if (mService_webview != null && mIsRequestError) {
		mIsRequestError = false;
		mService_webview.loadUrl(Utils.getAccountURL());
		mService_webview.clearView();
	}
	LogHelper.i(TAG, "onViewResume!!!!!!!!!!!!");
    }

	private void logout() {
		// Clears the saved password and login-success flag and disconnects through SimoGmateAPI.
		// It then opens the login screen and finishes this activity so back does not return here.
		PreferenceManagerUtil.setLoginPassword("");
		PreferenceManagerUtil.setHasBeanLoginSuccess(false);
		SimoGmateAPI.getInstance().disconnectGmate(2000);
		Intent in = new Intent(this, SimoLoginActivity.class);
		startActivity(in);
		finish();
	}


    protected void showJsAlert(String message){
        if(mAlertView == null){
            mAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
                @Override
                public void onClickAlertView(DialogInterface dialog, int id) {

                }
            });
        }
	    mAlertView.setButton(getString(R.string.commom_ok));
        mAlertView.setMessage(message);
        mAlertView.show();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timeout so loadTimeoutTask cannot run against the destroyed WebView.
        handler.removeCallbacks(loadTimeoutTask);
        super.onDestroy();
    }

	protected void showAlertNoEmailApp(){
        if(mAlertView == null){
            mAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
                @Override
                public void onClickAlertView(DialogInterface dialog, int id) {

                }
            });
        }
		mAlertView.setButton(getString(R.string.commom_ok));
		// The dialog's callback is empty, so the button only closes the dialog.
		mAlertView.setMessage(getString(R.string.send_log_no_mail));
		mAlertView.show();
    }
}
