/*
 * Lets the user edit a Wi-Fi name and password, checks them, and hands them to the SimoGmateAPI
 * singleton through sendWifiInfo. The form is prefilled from that singleton. The title bar's left
 * button closes the screen and the right one submits. Results come back as a local broadcast,
 * which the receiver registered in onCreate and removed in onDestroy turns into a dialog. The last
 * submitted name and password stay in fields so a dialog's confirm button can resend them later,
 * and each new dialog replaces the one held in mUIAlertView.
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
import android.widget.TextView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.widgets.UIAlertView;

public class WifiSettingActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "WifiSettingActivity";
    /**
     * Last submitted values; dialog callbacks read them again when they resend, so they must be
     * set before any dialog that sends is shown.
     */
    private String mWiFiName;
    private String mPassword;
    private UIAlertView mUIAlertView;
    private EditText mWifiNameText;
    /**
     * Status from the latest response broadcast. The result dialog's callback reads it when
     * clicked, so a newer broadcast changes what an older open dialog does.
     */
    private int mChangeStatu;
    private EditText mWifiPswText;
	private View mTitleLeftBtn; 
	private TextView mTitleCenterTxt;
	private TextView mTitleLeftTxt;
	private TextView mTitleRightTxt;
	private View mTitleRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.wifi_name_and_pas_setting);
        onInit();
        registerBoradcastReceiver();
    }

    private void onInit() {
    	mTitleLeftBtn = findViewById(R.id.btn_nav_left);
    	mTitleLeftBtn.setVisibility(View.VISIBLE);
    	mTitleLeftBtn.setOnClickListener(this);
    	mTitleRightBtn = findViewById(R.id.btn_nav_right);
    	mTitleRightBtn.setVisibility(View.VISIBLE);
    	mTitleRightBtn.setOnClickListener(this);
    	mTitleLeftTxt = (TextView) findViewById(R.id.title_left_txt);
    	mTitleLeftTxt.setText(R.string.commom_return);
    	mTitleCenterTxt = (TextView) findViewById(R.id.sys_title_txt);
    	mTitleCenterTxt.setText(R.string.wifi_setting_title);
        mTitleRightTxt = (TextView) findViewById(R.id.title_right_txt);
        mTitleRightTxt.setText(R.string.wifi_setting_submit);
        LogHelper.d(TAG,"onInit");
        mWifiNameText = (EditText) findViewById(R.id.mWifiNameEdit);
        mWifiPswText = (EditText) findViewById(R.id.mWifiPswEdit);
        // Prefills both fields with the values the singleton currently holds, so an unchanged
        // submit resends them.
        mWifiNameText.setText(SimoGmateAPI.getInstance().getWifiName());
        mWifiPswText.setText(SimoGmateAPI.getInstance().getWifiPsw());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                // finish only schedules closing, so the focused view is still reachable below and
                // the soft keyboard can be hidden before the screen goes away.
                finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                View fview = getCurrentFocus();
                if(fview != null)
                {
                  if(imm.isActive())
                  {
                    IBinder b = fview.getWindowToken();
                    imm.hideSoftInputFromWindow(b,InputMethodManager.HIDE_NOT_ALWAYS); 
                   
                  }
                }
                break;
            case R.id.btn_nav_right:
                mWiFiName = mWifiNameText.getText().toString();
                mPassword = mWifiPswText.getText().toString();
                // a blank name becomes empty; any other name is kept untrimmed
                String mTempWiFiName = mWiFiName.trim();
                if("".equals(mTempWiFiName)) {
                    mWiFiName = mTempWiFiName;
                }
                // Checks run in this order, and each failing one shows its dialog and stops: empty
                // name, empty password, name over 32 bytes, then password format.
                if("".equals(mWiFiName)) {
                    LogHelper.e(TAG,  " aa ");
                    verifyNameAlerViewShow();
                    break;
                }else if("".equals(mPassword)){
                    LogHelper.e(TAG, " bb ");
                    verifyPswAlerViewShow();
                    break;
                }else if (mWiFiName.getBytes().length > 32) {
                    verifyLongNameViewShow();
                    break;
                }
                
                // At least eight characters, each a letter, digit or dot. "abc.1234" passes, "abc
                // 1234" fails on the space and "abc123" fails on length.
                String pattern="^[a-zA-Z0-9.]{8,}$";
                if(!mPassword.matches(pattern)){
                    LogHelper.e(TAG, " cc ");
                    // This dialog has only an OK button, which just dismisses it and leaves the
                    // form for editing.
                    mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
                        
                        @Override
                        public void onClickAlertView(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    break;
                            }
                            
                        }
                    });  
                    mUIAlertView.setTitle(getString(R.string.commom_tip));
                    mUIAlertView.setMessage(getString(R.string.mPswVerifyNotic));
                    mUIAlertView.setButton(getString(R.string.commom_ok));
                    mUIAlertView.show();
                    break;
                }
                // All checks passed. The outcome arrives later through the response broadcast, not
                // as a return value.
                SimoGmateAPI.getInstance().sendWifiInfo(mWiFiName, mPassword);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only to the response action. A missing status extra becomes -1, which
     * onAlertChangeSuccess treats as a failure because it is not 1.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("notifyWifiResponseStatus".equals(action)){
                int status=intent.getIntExtra("notifyWifiResponseStatus", -1);
                onAlertChangeSuccess(status);
            }
        }

    };
    
    private void registerBoradcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notifyWifiResponseStatus");
        // Uses the application context's manager, the same one onDestroy unregisters from, so the
        // receiver does not outlive the activity.
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.registerReceiver(mBroadcastReceiver, intentFilter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.unregisterReceiver(mBroadcastReceiver);
    }
    
    /**
     * Shown when the password is empty. Confirming sends the name with the empty password anyway,
     * and cancelling sends nothing.
     */
    private void verifyPswAlerViewShow(){
        mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
            
            @Override
            public void onClickAlertView(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LogHelper.e(TAG, "  NULL BUTTON_POSITIVE  ");
                        SimoGmateAPI.getInstance().sendWifiInfo(mWiFiName, mPassword);
                        break;
                }
                
            }
        });  
        mUIAlertView.setTitle(getString(R.string.commom_tip));
        mUIAlertView.setMessage(getString(R.string.mPswNullNotic));
        mUIAlertView.setButton(getString(R.string.commom_ok), getString(R.string.commom_cancel));
        mUIAlertView.show();
    }

    private void verifyLongNameViewShow() {
        mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
            
            @Override
            public void onClickAlertView(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
                
            }
        });  
        mUIAlertView.setTitle(getString(R.string.commom_tip));
        mUIAlertView.setMessage(getString(R.string.wifi_setting_name_too_long));
        mUIAlertView.setButton(getString(R.string.commom_ok));
        mUIAlertView.show();
    }
    
    
    private void verifyNameAlerViewShow() {
        mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {
            
            @Override
            public void onClickAlertView(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
                
            }
        });  
        mUIAlertView.setTitle(getString(R.string.commom_tip));
        mUIAlertView.setMessage(getString(R.string.mSsidNullNotic));
        mUIAlertView.setButton(getString(R.string.commom_ok));
        mUIAlertView.show();
    }

    /**
     * Builds the result dialog for a response status: 1 gets a single OK button, and any other
     * value gets Retry and Cancel.
     */
    private void onAlertChangeSuccess(int statu) {
        mUIAlertView = new UIAlertView(this, new UIAlertView.IAlertViewCallback() {

            @Override
            public void onClickAlertView(DialogInterface dialog, int which) {

                LogHelper.d(TAG, "onClickAlertView,button clicked:" + which);
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Resends the stored values only when the status was 0; any other value
                        // closes the screen. For example, status 1 with OK finishes, status 0 with
                        // Retry resends, and status -1 with Retry finishes.
                        if (mChangeStatu == 0) {
                            SimoGmateAPI.getInstance().sendWifiInfo(mWiFiName, mPassword);
                        } else {
                            finish();
                        }
                        break;

                }

            }
        });
        // Stored after the callback is built but before show, so the click sees this value unless
        // a later broadcast overwrites it.
        mChangeStatu = statu;
        String message;
        if (statu == 1) { // success
            message = getString(R.string.mChangeSuccessNotic);
            mUIAlertView.setButton(getString(R.string.commom_ok));
        } else { // failure
            message = getString(R.string.mChangeFailNotic);
            mUIAlertView.setButton(getString(R.string.commom_retry), getString(R.string.commom_cancel));
        }
        mUIAlertView.setTitle(getString(R.string.commom_tip));
        mUIAlertView.setMessage(message);
        mUIAlertView.show();
    }
}
