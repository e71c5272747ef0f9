/*
 * Shows an about screen that lists the app and device versions and offers upgrade checks, static
 * info pages, the FAQ and a log-feedback email. onCreate takes the shared update checkers, binds
 * views with ButterKnife and routes every row to the single onClick handler. It then fills in the
 * versions and registers a local broadcast receiver, which onDestroy unregisters. The feedback row
 * runs in two steps: startSubmitLog asks the log manager to gather the device log, and when its
 * listener reports success, sendLogs builds an email intent with the zipped log attached.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.common.SimoBaseDef;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.logserver.GmateLogEmailManager;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.upgrade.ClientUpdateCheck;
import com.solbevia.ugmate.upgrade.GMateUpgradeView;

import java.io.File;
import java.util.Locale;

public class SettingTabAboutActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SettingTabAboutController";

	/**
	 * Shared update checker for the app itself; onCreate points it at this activity and sets
	 * background mode off before any click can start a check.
	 */
	private ClientUpdateCheck mCheckUpdateCtl;
	
	/**
	 * Shared checker for the device upgrade, started from the gmate_upgrade row.
	 */
	private GMateUpgradeView mGMateUpgradeCheck;
	
	@InjectView(R.id.client_version)
	TextView mClientVersion;
	
	@InjectView(R.id.instructions_item)
	RelativeLayout mInstructionsItem;
	
	@InjectView(R.id.coverage_item)
	RelativeLayout mTerritoryItem;
	
	@InjectView(R.id.btn_nav_left)
	LinearLayout mTitleLeftBtn;
	
	@InjectView(R.id.mail_feedback)
	RelativeLayout mMail_feedback;
	
	@InjectView(R.id.sys_title_txt)
	TextView mTitleCenterTxt;
	
	@InjectView(R.id.products_item)
	RelativeLayout mProductsItem;
    @InjectView(R.id.faq_item)
    RelativeLayout mFaq_itme;
    @InjectView(R.id.btn_nav_right)
    LinearLayout mTitleRightBtn;
	
	@InjectView(R.id.gmate_version)
	TextView mGmateVersion;
	
	@InjectView(R.id.gmate_upgrade)
	RelativeLayout mGmate_upgrade;
	
	@InjectView(R.id.client_upgrade)
	RelativeLayout mClient_upgrade;
	
	@InjectView(R.id.title_left_txt)
	TextView mTitleLeftTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simo_setting_tab_about);
		
		mCheckUpdateCtl = ClientUpdateCheck.getInstance();
		mCheckUpdateCtl.setContext(this);
		mCheckUpdateCtl.setIsBackGround(false);
		
		mGMateUpgradeCheck = GMateUpgradeView.getInstance();

		// Views are bound only after setContentView, since the injector looks them up in the
		// inflated layout; initView and updateClientVersion below rely on these fields being set.
		ButterKnife.inject(this);

		initView();

		updateClientVersion();
		
		registerBoradcastReceiver();
	}

	private void initView() {
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mTitleLeftBtn.setOnClickListener(this);
		
		mTitleRightBtn.setVisibility(View.GONE);
		mTitleLeftTxt.setText(R.string.commom_return);
		mTitleCenterTxt.setText(R.string.settings_about);

		mTerritoryItem.setOnClickListener(this);
		mProductsItem.setOnClickListener(this);
		mInstructionsItem.setOnClickListener(this);
		mMail_feedback.setOnClickListener(this);
		mFaq_itme.setOnClickListener(this);
		mClient_upgrade.setOnClickListener(this);
		mGmate_upgrade.setOnClickListener(this);
	}

	/**
	 * Reads the app version from Config and the device version and serial from SimoGmateAPI. An
	 * empty device version clears the label, and an empty serial hides the device upgrade row, so
	 * that row is only offered while a serial is known.
	 */
	private void updateClientVersion() {
		String cVersion = Config.getDisplayVersion();
		mClientVersion.setText("v"+cVersion);
		
		String gmate = SimoGmateAPI.getInstance().getGmateVersion();
		if(!gmate.equals("")){
			mGmateVersion.setText("v"+gmate);
		}
		else{
			mGmateVersion.setText("");
		}
		String m_SN = SimoGmateAPI.getInstance().getTempSN();
		if(!m_SN.equals("")){
			mGmate_upgrade.setVisibility(View.VISIBLE);
		}
		else{
			mGmate_upgrade.setVisibility(View.GONE);
		}
	}

	/**
	 * Public hook that refreshes the labels and the upgrade row through updateClientVersion; the
	 * view argument is not used.
	 */
	public void onViewSelected(View view) {
		updateClientVersion();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same application-context LocalBroadcastManager used at
        // registration, so the receiver does not stay registered after the activity is gone.
        if(mBroadcastReceiver!=null){
        	LocalBroadcastManager lclBrdcstMngr=LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        	lclBrdcstMngr.unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only reportLogState intents act. Missing extras default to 0 for both state and
            // length before they reach startDownloadGmateLog.
            if("reportLogState".equals(action)){
            	int logState = intent.getIntExtra("logState", 0);
            	long logLength=intent.getLongExtra("logLength", 0);
            	GmateLogEmailManager logManager=GmateLogEmailManager.getInstance();
            	logManager.startDownloadGmateLog(logState, logLength);
            }
        }
    };
    /**
     * Called once from onCreate. The filter holds only the reportLogState action, and the receiver
     * goes on the application-context manager so that onDestroy can remove it from the same place.
     */
    public void registerBoradcastReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("reportLogState");
        LocalBroadcastManager lclBrdcstMngr=LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.registerReceiver(mBroadcastReceiver, intentFilter);
    }
	@Override
	public void onClick(View v) {
		// Every row and the back button share this handler, so each case is chosen by the clicked
		// view's id.
		switch (v.getId()) {
		case R.id.btn_nav_left:
			LogHelper.d("login", "onDestroy!!!!!");
			finish();
			// Called right after finish so the close uses no enter animation and push_right_out
			// for this screen instead of the default transition.
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.client_upgrade:
			mCheckUpdateCtl.startCheckUpdate();
			break;
		case R.id.gmate_upgrade:
			// cancel runs before startChecking, so a repeated tap begins a fresh check tied to
			// this activity.
			mGMateUpgradeCheck.cancel();
			mGMateUpgradeCheck.startChecking(SettingTabAboutActivity.this, false, 0);
			break;
		case R.id.products_item:
			Intent staticWebPageIntentPrdct = new Intent(SettingTabAboutActivity.this, SimoStaticWebPageActivity.class);
			// The staticWebPageType extra tells SimoStaticWebPageActivity which page to show; the
			// three info rows differ only in this value.
			staticWebPageIntentPrdct.putExtra("staticWebPageType", "staticWebPageProducts");
			startActivity(staticWebPageIntentPrdct);

			break;
		case R.id.coverage_item:
			Intent staticWebPageIntent = new Intent(SettingTabAboutActivity.this, SimoStaticWebPageActivity.class);
			staticWebPageIntent.putExtra("staticWebPageType", "staticWebPageTerritory");
			startActivity(staticWebPageIntent);
			
			break;
		case R.id.instructions_item:
			Intent staticWebPageIntentIstrt = new Intent(SettingTabAboutActivity.this, SimoStaticWebPageActivity.class);
			staticWebPageIntentIstrt.putExtra("staticWebPageType", "staticWebPageInstructions");
			startActivity(staticWebPageIntentIstrt);

			break;
		case R.id.mail_feedback:
			// When external storage is not mounted, the flow stops with a toast and no log is
			// gathered.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				startSubmitLog();
			} else {
				Toast.makeText(this, "No SD Card!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.faq_item:
		    Intent faq_intent=new Intent(SettingTabAboutActivity.this, SimoFAQActivity.class);
		    startActivity(faq_intent);
		    break;
		default:
			break;
		}
	}
	
	/**
	 * The listener is installed before synchGmateLog is called. sendLogs runs only when the
	 * reported state is LOG_PREPARE_SUCCESS and the manager's isForceStopTask flag is not set.
	 */
	public void startSubmitLog(){
		final GmateLogEmailManager logManager=GmateLogEmailManager.getInstance();
		logManager.setContext(SettingTabAboutActivity.this);
		logManager.setGmateLogPrepareListener(new GmateLogEmailManager.OnGmateLogPrepareListener(){

			@Override
			public void onGmateLogPrepareState(
					int state) {
					if(state==GmateLogEmailManager.LOG_PREPARE_SUCCESS&&!logManager.isForceStopTask){
					sendLogs();
					}
				
			}
			
		});
		logManager.synchGmateLog();
	}
	
	private void sendLogs(){
		String model = Build.MODEL;
		String softVersion = Config.getVersion();
		final File file=new File(SimoBaseDef.LOG_BASE_ZIP_DIR);
		String mcc=SimoGmateAPI.getInstance().getMCC();
		String sn=SimoGmateAPI.getInstance().getmSN();
		// Converts bytes to megabytes: a 3145728-byte zip gives 3.0, and formatting with Locale.US
		// prints 3.00, so the decimal point stays a dot under any device locale.
		double length=(double)file.length()/1048576L;
		String fileLength=String.format(Locale.US, "%.2f", length);
		// The subject puts the country code, the serial and a minute-precision timestamp in
		// brackets; for example, MCC 460 and serial ABC give a subject that starts [460][ABC].
		String subject="["+mcc +"]["+sn +"][Examplecorp Log][" + Utils.dateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH-mm")+"]";
		String body = "***Please describe the issue.***\n\n\n\nDevice:"+model+",\nOS Version:"+Build.VERSION.RELEASE+",\nApp Version:"+softVersion+",\n3Gmate SN:"+sn+",\nLog Size:"+fileLength+"MB.\n";
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The wildcard type lets any app that accepts ACTION_SEND with an attached stream handle
		// the message, which carries the zip as a file Uri.
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
		LogHelper.d(TAG, "sendLogs file"+file.getPath());
		startActivityForResult(intent, 1);
	}
}
