/*
 * Shows one server-hosted info page in a WebView, chosen by the "staticWebPageType" intent extra,
 * under a title bar with a back button. onCreate wires the views, installs the WebViewClient, sets
 * the title and loads a URL built from the device SN, module, language and login name. The
 * client's callbacks send messages to the handler, which shows or hides the progress bar. On a
 * load error, or when a page is still below full progress 30 seconds after it started, a local
 * error page chosen by language is loaded instead. The timeout runnable is posted on each page
 * start and removed when the page finishes or the activity is destroyed.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.Utils;

public class SimoStaticWebPageActivity extends Activity implements View.OnClickListener
{
    protected static final String TAG = "SimoStaticWebPageActivity";
    
    private View mTitleLeftBtn;
    private View mTitleRightBtn;
    private TextView mTitleLeftTxt;
    
    private WebView mWebView;
    private TextView mTitleCenterTxt;
    private ProgressBar mProgressBar;
    
    /**
     * How long a page may load before timeoutTask swaps in the error page: 30,000 ms.
     */
    private static final int TIMEOUT = 1000 * 30;//milliseconds
    
    /**
     * Message codes for handler; the WebViewClient callbacks send these instead of changing the
     * views themselves.
     */
    private static final int SHOW_PROGRESS_DIALOG = 0; 
    private static final int DISMISS_PROGRESS_DIALOG = 1; 
    private static final int SHOW_CUSTOM_404_VIEW = 2; 
    
    private WebViewClient  mWebViewClient = new WebViewClient() {
        @Override  
        public void onReceivedError(WebView view, int errorCode,  
                String description, String failingUrl) {  
            LogHelper.e(TAG, "onReceivedError");                
            // Goes through the handler, whose handleMessage hides the progress bar and loads the
            // language-specific error page.
            handler.sendEmptyMessage(SHOW_CUSTOM_404_VIEW);  
        }  
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.r(TAG, "shouldOverrideUrlLoading:" + url);
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // URL has been handled, so it is not opened anywhere else.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            LogHelper.d(TAG, "onPageStarted");
            handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
            super.onPageStarted(view, url, favicon);
            // Arms the timeout for this load; onPageFinished later removes pending posts of
            // timeoutTask through removeCallbacks.
            handler.postDelayed(timeoutTask, TIMEOUT);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            LogHelper.d(TAG, "onPageFinished");
            handler.removeCallbacks(timeoutTask);
            super.onPageFinished(view, url);
            handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

    };
    
    private Runnable timeoutTask = new Runnable() 
    {
        public void run() {
            LogHelper.d(TAG, "postDelayed run");
            // getProgress runs from 0 to 100, so any value below 100 means the load is still
            // unfinished when the 30 seconds have passed.
            if (mWebView.getProgress() < 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.loadUrl(getNetWorkErrorUrl());
            }
        }
    };
    
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case SHOW_PROGRESS_DIALOG:
                mProgressBar.setVisibility(View.VISIBLE);
                break;  
            case DISMISS_PROGRESS_DIALOG:
                mProgressBar.setVisibility(View.GONE);
                break; 
            case SHOW_CUSTOM_404_VIEW:  
                mProgressBar.setVisibility(View.GONE);
                mWebView.loadUrl(getNetWorkErrorUrl());  
                break;  
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simo_static_webpage_layout);
        
        mTitleLeftBtn = findViewById(R.id.btn_nav_left);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn = findViewById(R.id.btn_nav_right);
        mTitleRightBtn.setVisibility(View.GONE);
        mTitleLeftTxt = (TextView) findViewById(R.id.title_left_txt);
        mTitleLeftTxt.setText(R.string.commom_return);
        
        mTitleCenterTxt = (TextView) findViewById(R.id.sys_title_txt);
        mProgressBar = (ProgressBar)findViewById(R.id.load_progress);
        mWebView = (WebView)findViewById(R.id.staticWebView1);
        // The client is installed before loadStaticWebPage, so the first load already reports its
        // start, finish and errors to it.
        initWebViewClient();
        showCenterText();
        loadStaticWebPage();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot reach the WebView after the activity is gone.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    private void initWebViewClient() {
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * Builds the URL as STATIC_WEBPAGE_URL_PREFIX?module=..&csystem=2&sn=..&lang=..&skyroam_id=..
     * and loads it. For example, type "staticWebPageProducts" with login "admin" gives
     * module=products and an empty skyroam_id, while a missing or unknown type gives module= with
     * nothing after it. Values are appended as they are, without URL encoding.
     */
    private void loadStaticWebPage() {
        // 1.sn
        String crtSn = SimoGmateAPI.getInstance().getmSN();
        String snParamStr = "sn=" + crtSn;
        
        // 2.module
        String crtModule = "";
        String wbPgTyp = getIntent().getStringExtra("staticWebPageType");
        if ("staticWebPageTerritory".equals(wbPgTyp)) {
            crtModule = "coverage";
        } else if ("staticWebPageProducts".equals(wbPgTyp)) {
            crtModule = "products";
        } else if ("staticWebPageInstructions".equals(wbPgTyp)) {
            crtModule = "userguide";
        }
        String moduleParamStr = "module=" + crtModule;
        
        // 3.csystem
        String csystemParamStr = "csystem=2";
        
        // 4.lang
        String crtLang = Utils.getLocalLanguage();
        String langParamStr = "lang=" + crtLang;
        
        // 5.skyroam_id
        String crtSkyRoamId = "";
        // The "admin" login sends no skyroam_id value; any other login name is sent unchanged.
        if (!PreferenceManagerUtil.getLoginUserName().equals("admin")) {
            crtSkyRoamId = PreferenceManagerUtil.getLoginUserName();
        }
        String skyroamIdParamStr = "skyroam_id=" + crtSkyRoamId;
        
        mWebView.loadUrl(Config.shareInstance().STATIC_WEBPAGE_URL_PREFIX + "?" + moduleParamStr + "&" + csystemParamStr + "&"
                + snParamStr + "&" + langParamStr + "&" + skyroamIdParamStr);
    }

    /**
     * An unknown or missing type sets no title, so the layout's own text stays in place.
     */
    private void showCenterText() {
        String wbPgTyp = getIntent().getStringExtra("staticWebPageType");
        if ("staticWebPageTerritory".equals(wbPgTyp)) {
            mTitleCenterTxt.setText(R.string.about_info_coverage);
        } else if ("staticWebPageProducts".equals(wbPgTyp)) {
            mTitleCenterTxt.setText(R.string.about_info_products);
        } else if ("staticWebPageInstructions".equals(wbPgTyp)) {
            mTitleCenterTxt.setText(R.string.about_info_instructions);
        }
    }

    private String getNetWorkErrorUrl() {
        final String path = "file:///android_asset/";
        int langid = Utils.getLocalLanguageID();
        String url = path;
        // 2: simplified Chinese, 3: traditional Chinese, anything else: English
        switch (langid) {
        case 2:
            url += "NetError-cn.html";
            break;
        case 3:
            url += "NetError-tw.html";
            break;
        default:
            url += "NetError-en.html";
            break;
        }
        
        return url;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_nav_left:
        {
            finish();
            // Called after finish, so the closing screen leaves with R.anim.push_right_out and the
            // screen below appears with no animation.
            overridePendingTransition(0, R.anim.push_right_out);
            break;
        }
        }
    }

}
