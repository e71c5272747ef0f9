/*
 * Lets the user view and submit APN name, user name and password. onInit fills the three fields
 * from SimoGmateAPI getters, and the right title button reads them back and sends them with
 * setApn. The result arrives later as a local broadcast with action "notifyApnResponseStatus" and
 * a boolean extra of the same name. That receiver is registered in onCreate and unregistered in
 * onDestroy. onRecvSetApnState then shows a dialog whose button closes the screen.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.widgets.UIAlertView;

public class ApnSettingsActivity extends Activity implements View.OnClickListener{

    public static final String TAG = "ApnSettingsCtl";

	@InjectView(R.id.sys_title_txt)TextView mTitleCenterTxt;

    @InjectView(R.id.title_right_txt) TextView mTitleRightTxt;
    @InjectView(R.id.btn_nav_right) LinearLayout mTitleRightBtn;

    @InjectView(R.id.title_left_txt) TextView mTitleLeftTxt;
    @InjectView(R.id.apnValue) EditText mAPNText;
    @InjectView(R.id.btn_nav_left) LinearLayout mTitleLeftBtn;
    @InjectView(R.id.passwordValue) EditText mPswText;
    @InjectView(R.id.userNameValue) EditText mUserNameText;

	private String mApn;
    private String mApnPassword;
    private String mApnUsername;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
            if ("notifyApnResponseStatus".equals(action)) {
                // A missing extra defaults to false and is reported as a failure.
                boolean isSucc = intent.getBooleanExtra("notifyApnResponseStatus",false);
                onRecvSetApnState(isSucc);
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_more_apn_settings);
		ButterKnife.inject(this);
		onInit();
		registerBoradcastReceiver();
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                // finish() does not end this method, so the keyboard is still hidden afterwards.
                finish();

				// Set keyboard hidden.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// getCurrentFocus() is null when no view has focus; then there is no window token
				// and the keyboard step is skipped.
				if (null != getCurrentFocus() && imm.isActive()) {
					IBinder b = getCurrentFocus().getWindowToken();
					imm.hideSoftInputFromWindow(b, InputMethodManager.HIDE_NOT_ALWAYS);
				}
                break;
            case R.id.btn_nav_right:
                mApn = mAPNText.getText().toString();
                mApnUsername = mUserNameText.getText().toString();
                mApnPassword = mPswText.getText().toString();
		// The three values are sent exactly as typed, empty strings included. The outcome comes
		// back only through the broadcast receiver.
		SimoGmateAPI.getInstance().setApn(mApn, mApnUsername, mApnPassword);
                break;
            default:
                break;
        }
	}

	private void onInit() {
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleLeftBtn.setOnClickListener(this);

        mTitleRightBtn.setVisibility(View.VISIBLE);
        mTitleRightBtn.setOnClickListener(this);

		mTitleLeftTxt.setText(R.string.commom_return);

		mTitleCenterTxt.setText(R.string.apn_setting_title);

		mTitleRightTxt.setText(R.string.wifi_setting_submit);

		mAPNText.setText(SimoGmateAPI.getInstance().getApn());
		mUserNameText.setText(SimoGmateAPI.getInstance().getApnName());
		mPswText.setText(SimoGmateAPI.getInstance().getApnPsw());
	}

	private void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notifyApnResponseStatus");
		// Uses the application context's LocalBroadcastManager; onDestroy must use the same
		// instance to unregister the receiver.
		LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
		lclBrdcstMngr.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.unregisterReceiver(mBroadcastReceiver);
    }

    /*
     * Shows the result of setting the APN
     */
    private void onRecvSetApnState(boolean isSucc) {
        if (isSucc) {
            showApnResultDialog(getString(R.string.apn_setting_success));
        } else {
            showApnResultDialog(getString(R.string.apn_setting_failed));
        }
	}

    private void showApnResultDialog(String message) {
        // A new dialog is built for each result, and tapping its button finishes the activity.
        UIAlertView mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {

            @Override
            public void onClickAlertView(DialogInterface dialog, int which) {
                finish();
            }
        });

        mUIAlertView.setTitle(getString(R.string.commom_tip));
        mUIAlertView.setMessage(message);
        mUIAlertView.setButton(getString(R.string.commom_ok));
        mUIAlertView.show();
	}
	
}
