/*
 * Shows the device settings screen: Wi-Fi name and client count, SIM signal, battery, and a panel
 * that shows either the settings controls or an instruction prompt. Which one it shows depends on
 * connection and account-match state read from SimoGmateAPI and PreferenceManagerUtil. onCreate
 * binds views and does a first refresh, onResume registers a local broadcast receiver and
 * refreshes again, and onPause unregisters it, so broadcast updates arrive only while the screen
 * is in front. The update methods overwrite the same visibilities of mControllableView,
 * mInstructionItem, mApnControlView and waiting_progress_bar1, so whichever runs last decides what
 * is shown.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbevia.ugmate.NotificationCtl;
import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.logserver.GMateLogRequestTask;
import com.solbevia.ugmate.network.volley.BossLoginResult;
import com.solbevia.ugmate.network.volley.GsonRequest;
import com.solbevia.ugmate.receiver.WIFIConnectChangeReceiver;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.state.Reachbility;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.SimoResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";

    @InjectView(R.id.mSim1SignalView) ImageView mSim1SignalView;

    @InjectView(R.id.wifi_name_item_view) RelativeLayout mWifiNameItemView;
    @InjectView(R.id.logout_progress) ProgressBar mLogoutProgress;
    @InjectView(R.id.mWifiNumberText) TextView mWifiNumberText;
    @InjectView(R.id.waiting_progress_bar1) ProgressBar waiting_progress_bar1;
    @InjectView(R.id.instruction_text) TextView mInstructionText;
    @InjectView(R.id.mBatterySignalView) ImageView mBatterySignalView;
    @InjectView(R.id.instruction_icon) ImageView mInstructionIcon;
    @InjectView(R.id.controllable_view) LinearLayout mControllableView;
    @InjectView(R.id.apn_item_view) RelativeLayout mApnControlView;
    @InjectView(R.id.btn_nav_right) LinearLayout mAbout ;
    @InjectView(R.id.mBatterySignalText) TextView mBatterySignalText;
    @InjectView(R.id.mSim1SignalText) TextView mSim1SignalText;
    @InjectView(R.id.title_left_txt) TextView mLogoutTxt;
    @InjectView(R.id.sys_title_txt) TextView mTitleCenterTxt;
    @InjectView(R.id.btn_nav_left) LinearLayout mLogout;
    @InjectView(R.id.instruction_item) RelativeLayout mInstructionItem;
    @InjectView(R.id.mWifiSignalView) ImageView mWifiSignalView;
    @InjectView(R.id.mWifiName) TextView mWifiName;

    /**
     * Routes local broadcasts by action string to the update methods. The actions must match those
     * added in registerBoradcastReceiver, so a new action needs an entry in both places.
     * LocalBroadcastManager delivers on the main thread, which is why views are touched here
     * directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String  action=intent.getAction();
			//begin to charge & begin to discharge
			if("NOTIFY_CHARGGING_STEP".equals(action)){
				updateBattery();
			}else if("notifySignal".equals(action)){
				updateSignal();
			}else if("notifyConnectionStatusChange".equals(action)){
				LogHelper.d(TAG + ".BroadcastReceiver","收到广播，连接状态变化");
				updateConnectionStatus();
			}else if("notifyBattery".equals(action)){
				updateBattery();
			}else if("notifyWifiSignal".equals(action)||"notifyWifiConnNum".equals(action)){
				LogHelper.d(TAG + ".BroadcastReceiver","onReceive,going to update wlan info");
				updateWifiInfo();
			}else if("notifyReadGmateLog".equals(action)){
				String sn = intent.getStringExtra("notifyReadGmateLogSn");
				// Log retrieval starts only when external storage is mounted; otherwise the
				// request is logged and dropped.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					GMateLogRequestTask logRequestTask = GMateLogRequestTask.getInstance();
					logRequestTask.setmGmateSn(sn);
					logRequestTask.connect();
				}else{
					LogHelper.d(TAG + ".BroadcastReceiver","no sdcard can use!");
				} 
			}else if("notify_log_out".equals(action)){
			    LogHelper.d(TAG + ".BroadcastReceiver","mBroadcastReceiver receive notify log out!!!");
			    logout();
			}else if("notify_admin_login_fail".equals(action)){
			    reportNotAdmin();
            }else if("native_action.SERVICE_FINISH".equals(action)){
                LogHelper.d(TAG + ".BroadcastReceiver","后台服务重新启动完毕，更新设备相关的信息。");
                // Counterpart of the refresh that onCreate skips while the service restarts. Once
                // the restart is reported, the spinner is hidden and all four updates run.
                waiting_progress_bar1.setVisibility(View.GONE);
                updateDeviceInfo();
            }else if("notify_admin_account_validity_code".equals(action)){
                // A missing extra defaults to 6, which, like 2 or any other unlisted code, matches
                // no case and changes nothing.
                int account_validity_code = intent.getIntExtra("match_account_with_gmate", 6);
                LogHelper.d(TAG + ".BroadcastReceiver", "获取账户匹配状态，获取到的状态：" + account_validity_code);
                switch (account_validity_code) {
                    // Codes 1 and 5 only change ConnectionManager state and touch no views, so the
                    // screen changes only when a later update reads the new state. Code 4 reveals
                    // the controls at once.
                    case 1:
                        ConnectionManager.shareInstance().setIS3GmateWifi(true);
                        break;
                    case 3:
                        LogHelper.d(TAG + ".BroadcastReceiver","即将显示，仍在请求账户信息。");
                        showAccountMatchPending();
                        break;
                    case 4:
                        waiting_progress_bar1.setVisibility(View.GONE);
                        mControllableView.setVisibility(View.VISIBLE);
                        mInstructionItem.setVisibility(View.GONE);
                        break;
                    case 5:
                        ConnectionManager.shareInstance().setConnectionState(6);
                        break;
                    default:
                        break;
                }
            }
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

        LogHelper.d(TAG, "onViewBinded, []");
        // The layout must be set before ButterKnife.inject, because the injector's required
        // lookups search this content view.
        setContentView(R.layout.simo_setting_tab);

        ButterKnife.inject(this);

        // All of these listeners lead to onClick, which switches on the view id.
        // mInstructionIcon's listener can later be replaced by onDisconected.
        mApnControlView.setOnClickListener(this);
        mWifiNameItemView.setOnClickListener(this);
        mInstructionItem.setOnClickListener(this);
        mInstructionIcon.setOnClickListener(this);

        mLogout.setVisibility(View.VISIBLE);
        mLogout.setBackgroundResource(R.drawable.about_button_bg);
        mLogout.setOnClickListener(this);

        mAbout.setVisibility(View.VISIBLE);
        mAbout.setBackgroundResource(R.drawable.about_button_bg);
        mAbout.setOnClickListener(this);

        LogHelper.d(TAG, "即将调用setHasBeanClickLogin SettingActivity");
        PreferenceManagerUtil.setHasBeanClickLogin(false);
        // While the service is restarting, nothing is refreshed here and the SERVICE_FINISH
        // broadcast triggers updateDeviceInfo instead. onResume runs right after and refreshes
        // battery, Wi-Fi and connection state in either case.
        if(SimoGmateAPI.getInstance().isServiceRestarting()){
            LogHelper.d(TAG, "后台服务正处于被重启状态。");

        }else{
            updateWifiInfo();
            updateSignal();
            updateBattery();
            updateConnectionStatus();
        }
        NotificationCtl notiCtl = new NotificationCtl(this);
        notiCtl.notifyAppSilent();
        PreferenceManagerUtil.cleanUnusedKeys();
	}
    /**
     * logout shows this spinner in place of the left-button text; onDestroy calls
     * goneLogoutProgress to restore the text.
     */
    private void showLogoutProgress() {
        mLogoutTxt.setVisibility(View.GONE);
        mLogoutProgress.setVisibility(View.VISIBLE);
    }

    private void goneLogoutProgress() {
        mLogoutTxt.setVisibility(View.VISIBLE);
        mLogoutProgress.setVisibility(View.GONE);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.d(TAG, "onViewUnBinded, []");
		goneLogoutProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.d(TAG, "SettingActivity is being resumed.");
		// Registration here is undone in onPause, so broadcasts sent while another screen is in
		// front are missed. The calls at the end of this method redraw battery, Wi-Fi and
		// connection state on every resume, but signal waits for a notifySignal broadcast.
		registerBoradcastReceiver();
		SimoGmateAPI.getInstance().onConnectionViewStatus(false);
		Reachbility r = new Reachbility(getApplicationContext());
		boolean hasNetworkd = r.isConnectingToInternet();
		// This title can be overwritten by updateSignal, which sets its own title depending on the
		// signal level.
		if(hasNetworkd){
			mTitleCenterTxt.setText(R.string.data_tab_settings);
		}else{
			mTitleCenterTxt.setText(R.string.login_page_no_network);
		}
		WIFIConnectChangeReceiver.onWifiConnectChange(this);
		// Any user name other than admin, compared ignoring case, gets a background re-login;
		// parseLoginResult handles the reply.
		if(!PreferenceManagerUtil.getLoginUserName().equalsIgnoreCase("admin")){
            tryLogin();
        }
		
		
		updateBattery();
		updateWifiInfo();
		updateConnectionStatus();
	}

//Try to login
    private void tryLogin() {
        LogHelper.d(TAG, "做一次登录尝试.");
        String JsnSrv = Config.shareInstance().BASE_LOGIN_PATH;
        Map<String, String> urlParams = new HashMap<String, String>();
        String accout_name = PreferenceManagerUtil.getLoginUserName();
        String accout_psw = PreferenceManagerUtil.getLoginPassword();
        int client_system_id = 2;
        urlParams.put("userName", accout_name);
        urlParams.put("pwd", accout_psw);
        urlParams.put("csystem", client_system_id+"");
        Random rndGnrtr=new Random();
        int rndNmbr=rndGnrtr.nextInt();
        urlParams.put("random", rndNmbr+"");
        GsonRequest<BossLoginResult> gsonRequest = new GsonRequest<BossLoginResult>(Request.Method.POST, JsnSrv, 
                BossLoginResult.class, new Response.Listener<BossLoginResult>() {

            @Override
            public void onResponse(BossLoginResult response) {
                parseLoginResult(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d(TAG, "onErrorResponse,got volley error.");
                LogHelper.e(TAG, error.getMessage(), error);
            }
        });
        gsonRequest.setParams(urlParams);
        RequestQueue mVolleyQueue = SimoMateService.getVolleyQueue();
        mVolleyQueue.getCache().remove(JsnSrv);
        mVolleyQueue.add(gsonRequest);
    }
    /**
     * A reply whose success flag is false runs logout, which clears the stored password and
     * replaces this screen with the login activity. A successful reply changes nothing.
     */
    protected void parseLoginResult(BossLoginResult loginResult) {
        
        LogHelper.d(TAG, "回复内容：" + loginResult.toString() + ",成功？："+loginResult.getSuccess()+",邮箱："+loginResult.getEmail());
        if(!loginResult.getSuccess()){
            logout();
        }
        
    }

    @Override
	protected void onPause() {
		super.onPause();
		LogHelper.d(TAG, "SettingActivity is being paused.");
		// Unregisters from the same app-context LocalBroadcastManager that
		// registerBoradcastReceiver used. onConnectionViewStatus receives true here and false in
		// onResume.
		if(mBroadcastReceiver!=null){
			LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
			lclBrdcstMngr.unregisterReceiver(mBroadcastReceiver);
		}
		SimoGmateAPI.getInstance().onConnectionViewStatus(true);
	}


   

    /**
     * The SSID comes from the phone's own WifiManager, while the client count comes from
     * SimoGmateAPI. calculateSignalLevel with 3 levels yields 0, 1 or 2, so the icon is one of
     * notification_wifi_signal_0 to _2; for example, an RSSI of -50 dBm gives level 2.
     */
    private void updateWifiInfo() {
   	 WifiManager wifiManager=(WifiManager)getSystemService(Context.WIFI_SERVICE);
   	 WifiInfo wifiInfo=wifiManager.getConnectionInfo();
   	 String wifiname=wifiInfo.getSSID();
         mWifiName.setText(wifiname);

   	 int wifiNumber = SimoGmateAPI.getInstance().getWifiNum();
   	 LogHelper.d(TAG, "updateWifiInfo,wlan client amount:"+wifiNumber);
   	 mWifiNumberText.setText(String.valueOf(wifiNumber));

   	 int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 3);
   				int sigResId = SimoResource.getResourceByName("notification_wifi_signal_"+strength, "drawable");
   				mWifiSignalView.setImageResource(sigResId);
   }
    /**
     * updateConnectionStatus runs last, so its visibility choices override those made by
     * updateSignal.
     */
    private void updateDeviceInfo(){
        updateSignal();
        updateBattery();
        updateWifiInfo();
        updateConnectionStatus();
    }
	/**
	 * Registers one filter holding every action that mBroadcastReceiver handles with the app
	 * context's LocalBroadcastManager; onPause unregisters from the same instance.
	 */
	public void registerBoradcastReceiver(){  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("notifyBattery");
        intentFilter.addAction("notifySignal");
        intentFilter.addAction("notifyConnectionStatusChange");
        intentFilter.addAction("NOTIFY_CHARGGING_STEP");
        intentFilter.addAction("notifyWifiSignal");
        intentFilter.addAction("notifyWifiConnNum");
        intentFilter.addAction("notifyReadGmateLog");
        intentFilter.addAction("notify_log_out");
        intentFilter.addAction("notify_admin_account_validity_code");
        intentFilter.addAction("notify_admin_login_fail");
        intentFilter.addAction("native_action.SERVICE_FINISH");
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.registerReceiver(mBroadcastReceiver, intentFilter);
    } 
	/**
	 * Hides both control rows and shows the instruction row with the account-pending text and
	 * manager icon; waiting_progress_bar1 is left unchanged.
	 */
	protected void showAccountMatchPending() {
	    mControllableView.setVisibility(View.GONE);
        mApnControlView.setVisibility(View.GONE);
        mInstructionItem.setVisibility(View.VISIBLE);
        mInstructionIcon.setImageResource(R.drawable.manager_head_icon);
        mInstructionText.setText(R.string.login_gmate_account_pending);
    }
    /**
     * Changes only the instruction text; the row's visibility and icon stay as the last update
     * left them.
     */
    protected void reportNotAdmin() {
        
        mInstructionText.setText(R.string.device_tip_not_3gmate_admin);
    }

    /**
     * Always hides the controls and shows the instruction row. If is3GmateWifi is true, only an
     * account match status of 5 changes the prompt, to not-admin with the spinner made invisible;
     * any other status keeps the previous text. Otherwise the prompt asks the user to join the
     * device Wi-Fi. The icon's listener is then replaced so a tap opens the system Wi-Fi settings
     * instead of calling connectGmate through onClick, and this stays so for the rest of the
     * activity's life.
     */
    private void onDisconected(){
        LogHelper.d(TAG, "onDisconected !!!!! ");
        mControllableView.setVisibility(View.GONE);
        mApnControlView.setVisibility(View.GONE);
        mInstructionItem.setVisibility(View.VISIBLE);
    	if(SimoGmateAPI.getInstance().is3GmateWifi()){
    		LogHelper.d(TAG, "账户匹配代码：" + PreferenceManagerUtil.getAccountMatchStatus());
    		if(PreferenceManagerUtil.getAccountMatchStatus() == 5){
    		    waiting_progress_bar1.setVisibility(View.INVISIBLE) ;
                LogHelper.d(TAG, "账户不匹配，应当显示账户不匹配的提示");
                mInstructionIcon.setImageResource(R.drawable.manager_head_icon);
                mInstructionText.setText(R.string.device_tip_not_3gmate_admin);
            }
    	}else{
    	    LogHelper.d(TAG, "正在修改提示语，修改成：未连接到Gmate");
    	    waiting_progress_bar1.setVisibility(View.GONE) ;
    		mInstructionIcon.setImageResource(R.drawable.big_wifi_icon);
    		mInstructionText.setText(R.string.device_tip_not_3gmate_wifi);
    		mInstructionIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent( Settings.ACTION_WIFI_SETTINGS));
				}
			});
    	}
    }
    protected void updateConnectionStatus(){
        int status = SimoGmateAPI.getInstance().getConnectGmateStatus();
        LogHelper.d(TAG, "updateConnectionStatus status: " + status);
        // Status 0, 2 and 4 go to onDisconected, 1 hides both control rows, 3 shows the controls
        // only for match status 1 or 4, and 6 shows the not-admin prompt. Status 5 and 7 are
        // handled below, and any other value changes nothing.
        switch(status){
        case 0:
        case 2:
        case 4:
            onDisconected();
            break;
        case 1:
            mControllableView.setVisibility(View.GONE);
            mApnControlView.setVisibility(View.GONE);
            break;
        case 3:
            int acntMtchStts = PreferenceManagerUtil.getAccountMatchStatus();
            if(acntMtchStts == 1 || acntMtchStts == 4){
                mInstructionItem.setVisibility(View.GONE);
                waiting_progress_bar1.setVisibility(View.GONE);
                mControllableView.setVisibility(View.VISIBLE);
            }
            break;
        case 5:
            LogHelper.d(TAG, "现在已经成为管理员，显示设备信息界面,账户匹配状态："
                    + PreferenceManagerUtil.getAccountMatchStatus());
            // With match status 5, the icon and text change but the instruction row's visibility
            // is not set here, so the row stays as it was.
            if(PreferenceManagerUtil.getAccountMatchStatus() != 5){
                mInstructionItem.setVisibility(View.GONE);
                waiting_progress_bar1.setVisibility(View.GONE);
                mControllableView.setVisibility(View.VISIBLE);
            }else{
                LogHelper.d(TAG, "现在已经成为管理员，但是账户不匹配，应当显示账户不匹配的提示");
                mInstructionIcon.setImageResource(R.drawable.manager_head_icon);
                mInstructionText.setText(R.string.device_tip_not_3gmate_admin);
            }
            break;
        case 6:
            waiting_progress_bar1.setVisibility(View.GONE) ;
            mControllableView.setVisibility(View.GONE);
            mInstructionItem.setVisibility(View.VISIBLE);
            mInstructionIcon.setImageResource(R.drawable.manager_head_icon);
            mInstructionText.setText(R.string.device_tip_not_3gmate_admin);
            break;
        case 7:
            // The connection attempt starts before the views change. The controls become
            // INVISIBLE, keeping their space, while the instruction row is removed.
            activelyConnectGmate();
            waiting_progress_bar1.setVisibility(View.VISIBLE);
            mControllableView.setVisibility(View.INVISIBLE);
            mInstructionItem.setVisibility(View.GONE);
            break;
        }
    }

    private void activelyConnectGmate() {
        
        ConnectionManager.shareInstance().connectGmate();
    }


    /**
     * Shows the level as a percentage and picks an icon. While charging, one charging icon is used
     * whatever the level.
     */
    private void updateBattery() {
		short battery = SimoGmateAPI.getInstance().getBattery();
		boolean isCharging = SimoGmateAPI.getInstance().getCharging();
		LogHelper.i(TAG, "battery:"+battery+"isCharging: "+ isCharging);
		mBatterySignalText.setText(String.valueOf(""+battery+"%"));
		if(isCharging){
			mBatterySignalView.setImageResource(R.drawable.notification_battery_charging);
		}else{
            // Integer division picks the icon, so 57 gives notification_battery_index_2, 19 gives
            // 0 and 100 gives 5.
            int imgIndex = (battery / 20);
            int resId = SimoResource.getResourceByName("notification_battery_index_"+imgIndex, "drawable");
            mBatterySignalView.setImageResource(resId);
		}

	}

	
	private void updateSignal() {
		short simid = SimoGmateAPI.getInstance().getCurrentSimId();
		int simType = SimoGmateAPI.getInstance().getType(simid);
		int sim1Singnal = SimoGmateAPI.getInstance().getSignal(simid);
		
		LogHelper.i(TAG, "updateSignal:"+sim1Singnal+",simType="+simType);
		
		int resId = 0;
		LogHelper.d(TAG, "updateSignal old sig:"+ sim1Singnal);
		// levels above 5 are treated as no signal
		if(sim1Singnal>5){
			sim1Singnal = 0;
		}
		LogHelper.d(TAG, "updateSignal new sig:"+ sim1Singnal);
		// Type 0 uses the sim1 icons and shows the APN row, but only for match status 1 or 4; for
		// any other status, resId stays 0 and the APN row keeps its visibility. Other types hide
		// the APN row and use the sim2 icons; for example, level 3 gives
		// notification_sim2_signal_3.
		if(simType == 0){
		    int acntMtchStts = PreferenceManagerUtil.getAccountMatchStatus();
		    if(acntMtchStts == 1|| acntMtchStts == 4){
		        mApnControlView.setVisibility(View.VISIBLE);
		        resId = SimoResource.getResourceByName("notification_sim1_signal_"+sim1Singnal, "drawable");
		    }
		}else{
            mApnControlView.setVisibility(View.GONE);
            resId = SimoResource.getResourceByName("notification_sim2_signal_"+sim1Singnal, "drawable");
		}
		mSim1SignalView.setImageResource(resId);
		
		int netType = SimoGmateAPI.getInstance().getNetworkType();
		
		// Network types other than 0, 2 and 3 leave the previous text in place.
		switch(netType){
	      case 0:
	        mSim1SignalText.setText("");
	        break;

	      case 2:
	          mSim1SignalText.setText("2G");
	        break;
	      case 3:
	          mSim1SignalText.setText("3G");
	        break;
	    }
		// Level 0, including a level clamped from above 5, changes views only for a non-zero type:
		// it shows the no-network title and the pending prompt. A non-zero level always reveals
		// the controls and sets the settings title, overriding what onResume chose from
		// Reachbility.
		if(sim1Singnal==0){
			if(simType != 0){
				mTitleCenterTxt.setText(R.string.login_page_no_network);
				mControllableView.setVisibility(View.GONE);
				mInstructionItem.setVisibility(View.VISIBLE);
				mInstructionIcon.setImageResource(R.drawable.manager_head_icon);
				mInstructionText.setText(R.string.login_gmate_account_pending);
				
			}
		}else{
		    waiting_progress_bar1.setVisibility(View.GONE);
			mTitleCenterTxt.setText(R.string.data_tab_settings);
			mControllableView.setVisibility(View.VISIBLE);
			mInstructionItem.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		
		// The ids are those wired in onCreate. Both instruction views ask SimoGmateAPI to connect,
		// unless onDisconected has replaced the icon's listener.
		switch (v.getId()) {
	        case R.id.btn_nav_left:
	        	logout();
	            break;
	        case R.id.btn_nav_right:
	        	Intent in = new Intent(this,SettingTabAboutActivity.class);
			    this.startActivity(in);
	            break;
	        case R.id.wifi_name_item_view:
	        	Intent intent_wifi = new Intent(SettingActivity.this,WifiSettingActivity.class);
                startActivity(intent_wifi);
	        	break;
	        case R.id.apn_item_view:
	        	Intent intent_apn = new Intent(SettingActivity.this,ApnSettingsActivity.class);
                startActivity(intent_apn);
	        	break;
	        case R.id.instruction_item:
	        case R.id.instruction_icon:
	        	SimoGmateAPI.getInstance().connectGmate();
	        	break;
		}
	}

	/**
	 * Clears the stored password, the login-success flag and the saved account names, then sets
	 * match status 6 and connection state 7. It shows the spinner, passes 2000 to disconnectGmate,
	 * and only then opens SimoLoginActivity and finishes. finish leads to onDestroy, which
	 * restores the left-button text.
	 */
	private void logout() {
		LogHelper.d(TAG, "logout");
		PreferenceManagerUtil.setLoginPassword("");
		PreferenceManagerUtil.setHasBeanLoginSuccess(false);
		PreferenceManagerUtil.setLoginPageHeadingFrom(1);
		Set<String> emptyNames = new HashSet<String>();
		PreferenceManagerUtil.setMatchAccountNames(emptyNames);
		LogHelper.d(TAG, "PreferenceManagerUtil.setAdminLoginStatus(Constants.ACCOUNT_VALIDITY.ACCOUNT_VALIDITY_UNDEFINED_TYPE);");
		PreferenceManagerUtil.setAccountMatchStatus(6);
		ConnectionManager.shareInstance().setConnectionState(7, false);
		showLogoutProgress();
		SimoGmateAPI.getInstance().disconnectGmate( 2000);
		Intent in = new Intent(this,SimoLoginActivity.class);
		this.startActivity(in);
		this.finish();
	}

}
