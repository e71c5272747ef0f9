/*
 * Shows the startup screen, starts SimoMateService after a short delay, and waits for its finish
 * broadcast before routing on. The receiver checks the stored login-success flag, then opens
 * SimoViewTabs if it is set or SimoLoginActivity if it is not, and finishes. onDestroy cancels a
 * pending start and unregisters the receiver if one was created.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.receiver.WIFIConnectChangeReceiver;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

public class SimoStartupActivity extends Activity{

    /**
     * Delay in milliseconds before the receiver is registered and the service is started.
     */
    private final static int WELCOM_VIEW_SHOW_TIME = 100;
    private Handler handler;
    private BroadcastReceiver doCommand;
    private static final String TAG = "SimoStartupActivity";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.simo_startup_view);


        LogHelper.initLocalLogUtil();


        LogHelper.d(TAG, "boss url:" + Config.shareInstance().BASE_LOGIN_PATH);


        handler = new Handler();
        // Start the service after a short delay and wait for it to report that it is ready
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // The receiver is registered before startService, so it is already listening when
                // the service sends its finish broadcast.
                doCommand=new  CommandReceiver();
                LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
                lclBrdcstMngr.registerReceiver(doCommand, new IntentFilter("native_action.SERVICE_FINISH"));
                startService(new Intent(SimoStartupActivity.this, SimoMateService.class));
            }
        }, WELCOM_VIEW_SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending start runnable, so a screen closed within the delay never registers a
        // receiver or starts the service.
        handler.removeCallbacksAndMessages(null);
        // doCommand stays null when the runnable never ran, and then unregistering is skipped.
        if (doCommand != null) {
            LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
            lclBrdcstMngr.unregisterReceiver(doCommand);
        }
        super.onDestroy();
    }
    private class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Wi-Fi state is refreshed on each received broadcast, before the action is checked.
            WIFIConnectChangeReceiver.onWifiConnectChange(context);
            String action = intent.getAction();
            if(action.equals("native_action.SERVICE_FINISH")){

                boolean hasBeanLogin = PreferenceManagerUtil.hasBeanLoginSuccess();
                LogHelper.d(TAG, "onReceive hasBeanLogin = "+hasBeanLogin);

                Intent in = null;

                // hasBeanLoginSuccess is set by SimoLoginActivity.intentToHome and cleared after a
                // rejected password, so a past successful login skips the login screen.
                if(hasBeanLogin) {
                    in = new Intent(SimoStartupActivity.this, SimoViewTabs.class);
                } else {
                    in = new Intent(SimoStartupActivity.this, SimoLoginActivity.class);
                }

                SimoStartupActivity.this.startActivity(in);
                SimoStartupActivity.this.finish();
            }
        }

    }
}
