/*
 * Hosts the app's main tabs: a settings tab for every login, plus an account tab after it for any
 * login other than "admin", each tab running an activity from its intent. onCreate builds the tab
 * list, inflates one indicator per item and opens the first tab. It then starts the gmate upgrade
 * check and the client update check and registers a local broadcast receiver. The receiver
 * rebuilds the tabs when a module config arrives, and starts a gmate upgrade check when the
 * connection status reaches 5. hasbeanSendCheck limits that check to one start per connection.
 * onDestroy unregisters the receiver and cancels the upgrade check.
 */
package com.solbevia.ugmate.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.upgrade.ClientUpdateCheck;
import com.solbevia.ugmate.upgrade.GMateUpgradeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimoViewTabs extends TabActivity {
	private static final String TAG = "SimoViewTabs";

	private TabHost mTabHost = null;

	private List<TabItem> mTabItemsList;
	/**
	 * Width in pixels given to each tab: the screen width divided by the number of tabs.
	 */
	private int mAverage;

	private static final String TAG_ACCOUNT = "tag_account";

	private static final String TAG_SETTING = "tag_setting";

	private View tabItem;
	private LayoutInflater mLayoutflater;
	private int mWidth;
	private TabWidget mTabWidget;
	/**
	 * Maps each tab spec id to its left x offset, which is mAverage times the tab's index.
	 */
	private Map<String, Integer> mTabItemsMap = new HashMap<String, Integer>();
	/**
	 * Set once an upgrade check has started; cleared when the connection status leaves 5, so the
	 * next connection starts a new check.
	 */
	private boolean hasbeanSendCheck = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		hasbeanSendCheck = false;
		LogHelper.d(TAG, "SimoViewTabs onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.api_tab_host);
		Display dm = getWindowManager().getDefaultDisplay();
		mWidth = dm.getWidth();
		mLayoutflater = getLayoutInflater();

		mTabHost = getTabHost();
		mTabWidget = getTabWidget();

		mTabWidget.setVisibility(View.VISIBLE);
		mTabWidget.setStripEnabled(false);
		prepare();
		initTabSpec();
		mTabHost.setCurrentTab(0);
		
		mGmateUpgradeCheck = GMateUpgradeView.getInstance();
		LogHelper.d(TAG, "hasbeanSendCheck:" + hasbeanSendCheck);
		// Here the check starts with Config.TIME_DELAY_BETWEEN_CHECK_UPDATA, while a connection
		// seen by the receiver starts it with delay 0.
		if(!hasbeanSendCheck){
			hasbeanSendCheck = true;
			LogHelper.d(TAG, "onCreate,startChecking gmate update,auto:" + true);
			mGmateUpgradeCheck.startChecking(this, true,
					Config.TIME_DELAY_BETWEEN_CHECK_UPDATA);
		}
		mCheckUpdateCtl = ClientUpdateCheck.getInstance();
		mCheckUpdateCtl.setContext(this);
		// The client update check runs in background mode from this screen.
		mCheckUpdateCtl.setIsBackGround(true);
		mCheckUpdateCtl.startCheckUpdate();
		
		registerBroadcastReceiver();
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent always brings the first tab, settings, to the front.
		mTabHost.setCurrentTab(0);
	}

    @Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogHelper.d(TAG, "SimoViewTabs onPause()");		
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		LogHelper.d(TAG, "SimoViewTabs onDestroy()");
				
		unRegisterBroadcastReceiver();
		// Stops the upgrade check started in onCreate or by the receiver.
		mGmateUpgradeCheck.cancel();
		super.onDestroy();
	}

	/**
	 * Replaces mTabItemsList with a new list, so repeat calls do not pile up items. Settings is
	 * always added first, and the account tab follows unless the login name is "admin" in any
	 * letter case: "Admin" gets one tab and "bob" gets two.
	 */
	private void prepare() {

		mTabItemsList = new ArrayList<TabItem>();
		
		String loginName = PreferenceManagerUtil.getLoginUserName();
		
		prepareSettingTab();
		
		if (!loginName.equalsIgnoreCase("admin")) {
			prepareAccountTabs();
		}
	}
	
	private void unRegisterBroadcastReceiver()
	{
		LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
		lclBrdcstMngr.unregisterReceiver(mReveiver);
	}
	private void registerBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("notifyRecvModuleConfigXml");
		intentFilter.addAction("notifyConnectionStatusChange");
		// Registered on the local manager, so only broadcasts sent inside this app through
		// LocalBroadcastManager reach mReveiver.
		LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
		lclBrdcstMngr.registerReceiver(mReveiver, intentFilter);
	}


	private void prepareAccountTabs() {
		Intent intent = new Intent(this, AccountActivity.class);

		/* Now Create a TabItem Object */
		TabItem tabItem = new TabItem(getResources().getString(
				R.string.account_tab_name), TAG_ACCOUNT,
				R.drawable.tab_account, R.drawable.tab_item_bg, true, intent);

		mTabItemsList.add(tabItem);
	}

	private void prepareSettingTab() {

		Intent intent = new Intent(this, SettingActivity.class);

		TabItem tabItem = new TabItem(getResources().getString(
				R.string.data_tab_settings), TAG_SETTING,
				R.drawable.tab_setting, R.drawable.tab_item_bg, true, intent);

		mTabItemsList.add(tabItem);

	}

	private void initTabSpec() {
		int count = mTabItemsList.size();
		// prepare always adds the settings tab, so count is at least 1 and the division is never
		// by zero. For example, a 1080-pixel width with 2 tabs gives 540, so the map gets offsets
		// 0 and 540.
		mAverage = mWidth / count;

		for (int i = 0; i < count; i++) {
			// Each tab gets its own inflated indicator view; the field keeps only the last one.
			tabItem = mLayoutflater.inflate(R.layout.api_tab_item, null);
			TextView tvTabItem = ButterKnife.findById(tabItem, R.id.tab_item_tv);

			setTabItemTextView(tvTabItem, i);
			String tabItemId = getTabItemId(i);
			mTabItemsMap.put(tabItemId, mAverage * i);

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItemId);

			tabSpec.setIndicator(tabItem);
			// The tab's content is its intent, so TabHost starts that activity when the tab is
			// shown.
			tabSpec.setContent(mTabItemsList.get(i).getIntent());
			mTabHost.addTab(tabSpec);
		}
	}

	private void setTabItemTextView(TextView textView, int position) {
		// These padding values are in pixels.
		textView.setPadding(8, 3, 8, 3);
		textView.setText(mTabItemsList.get(position).getTitle());
		textView.setBackgroundResource(mTabItemsList.get(position).getBg());
		// Only the top drawable is set, so the icon sits above the title.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, mTabItemsList.get(
				position).getIcon(), 0, 0);
	}

	private String getTabItemId(int position) {
		return mTabItemsList.get(position).getTabSpecId();
	}
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu be shown every time.
		return true;
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int order = 0;
		menu.add(Menu.NONE, R.id.exit, order++, R.string.commom_exit);
		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.exit: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.warn);
			builder.setTitle(R.string.commom_tip);
			builder.setMessage(R.string.commom_exit_tip_message);

			builder.setCancelable(true);

			builder.setPositiveButton(R.string.commom_yes,
					new DialogInterface.OnClickListener() {
						// Confirming stops SimoMateService and then closes this screen.
						public void onClick(DialogInterface dialog, int id) {
							stopService(new Intent(SimoViewTabs.this,
									SimoMateService.class));
							finish();
							dialog.dismiss();
						}
					});
			// Choosing no only closes the dialog.
			builder.setNegativeButton(R.string.commom_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog checkingDlg = builder.create();
			checkingDlg.show();
			break;
		}
		default:
			// Items other than exit get the default handling.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private GMateUpgradeView mGmateUpgradeCheck;
	private ClientUpdateCheck mCheckUpdateCtl;
	
	private BroadcastReceiver mReveiver = new BroadcastReceiver() {
		private static final String TAG = "SimoViewTabs.BroadcastReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogHelper.e(TAG, "action:" + action);
			if (action.equals("notifyRecvModuleConfigXml")) {
				// Rebuilds the tab list from the current login name and puts those tabs in the
				// host in place of the old ones.
				prepare();
				// addTab appends, so the old tabs are cleared before initTabSpec adds the rebuilt
				// ones.
				mTabHost.clearAllTabs();
				initTabSpec();
			} else if (action
					.equals("notifyConnectionStatusChange")) {
				// status 5: gmate connected
				if(SimoGmateAPI.getInstance().getConnectGmateStatus()
						== 5){
					if(!hasbeanSendCheck){
						hasbeanSendCheck = true;
						LogHelper.d(TAG, "onReceive,startChecking gmate update,auto is manually set to true");
						mGmateUpgradeCheck.startChecking(SimoViewTabs.this, true, 0);
					}					
				} else {
					// Any status other than 5 re-arms the check for the next time the gmate
					// connects.
					hasbeanSendCheck = false;
				}				
			}
		}
	};

}
