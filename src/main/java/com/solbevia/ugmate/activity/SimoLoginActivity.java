/*
 * Runs the login screen: it prefills stored credentials, checks the input when the login button is
 * pressed, and then takes one of two paths. The name admin, in any letter case, goes through the
 * device connection, where progress arrives as local broadcasts that mBaseBroadcastReceiver turns
 * into navigation or alerts. Any other name is posted to the login path by SimoDataParser, and the
 * parsed reply is handed to mHandler. Both paths end in intentToHome on success or in the shared
 * alert dialog on failure. The receiver is registered in onResume and removed in onPause and in
 * intentToHome, and preference flags such as the click-login flag and the login-success flag carry
 * state between these steps and other screens.
 */
package com.solbevia.ugmate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.SimoInputPinPuk;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.network.LoginParseStratergy;
import com.solbevia.ugmate.network.LoginResponseData;
import com.solbevia.ugmate.network.SimoDataParser;
import com.solbevia.ugmate.receiver.WIFIConnectChangeReceiver;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.upgrade.tools.FirmwareManager;
import com.solbevia.ugmate.widgets.UIAlertView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SimoLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SimoLoginActivity";
    private TextView mTitleText;
    private View mAbout;
    private Button mLogin_btn;
    private EditText mLoginAccountText;
    /**
     * Package-private rather than private because the generated SimoLoginActivity$$ViewInjector
     * assigns it directly; it holds a view only after ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.welcome_logon_pwd)
    EditText mLoginPswText;
    private ProgressBar mProgressBar;
    private SimoDataParser mDataParser;
    private LoginParseStratergy mLoginParser;
    private UIAlertView mAlertView;
    /**
     * The what value the login callback posts to mHandler; handleMessage reacts to no other value.
     */
    private static final int LOGIN_RESULT_DATA = 0;
    /**
     * Written by the parse callback in startLogin and read by mHandler; only the first element is
     * used, and a null or empty list is ignored.
     */
    private ArrayList<LoginResponseData> mDataslist;
    private TextView mTipTextView;
    private TextView mAccountTextView;

    /**
     * Alert ids for showAlertMessage, which maps each one to a message string and also passes it
     * on through UIAlertView.setID.
     */
    private static final int MESSAGE_ALERT_NOT_3GMATE = 1;
    private static final int MESSAGE_ALERT_PASSWORD_ERROR = 2;
    private static final int MESSAGE_ALERT_NETWORK_ERROR = 3;
    private static final int MESSAGE_ALERT_USERNAME_NULL = 4;
    private static final int MESSAGE_ALERT_PASSWORD_NULL = 5;
    private static final int MESSAGE_ALERT_LOGGIN_FAIL = 6;
    private static final int MESSAGE_PLEASE_RESET_ADMIN = 7;

    /**
     * Set only in onClick, after both fields pass the blank checks, so it stays null until the
     * login button has been pressed with input.
     */
    private String lowerCaseName;

    /**
     * Built on the thread that creates the activity, so handleMessage runs on that thread's
     * looper; the parse callback posts here rather than handling the result itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_RESULT_DATA:
                    // No alert and no progress change here, because onCompleted has already hidden
                    // the progress bar.
                    if (mDataslist == null || mDataslist.size() <= 0) {
                        return;
                    }
                    LoginResponseData data = mDataslist.get(0);

                    if (data.success) {
                        // A set, so if email, id and phone number are equal only one entry is
                        // kept; null values are skipped, and the set can end up empty.
                        Set<String> namesSet = new HashSet<String>();
                        String email = data.email;
                        String skyroamId = data.skyroamId;
                        String phoneNumber = data.phoneNumber;

                        LogHelper.d(TAG, "email = " + email + ",skyroamId=" + skyroamId + ",phoneNumber="
                                        + phoneNumber);

                        if (email != null) {
                            namesSet.add(email);
                        }
                        if (skyroamId != null) {
                            namesSet.add(skyroamId);
                        }
                        if (phoneNumber != null) {
                            namesSet.add(phoneNumber);
                        }

                        // The names are stored first, then account info is sent, then the session
                        // cookie is saved, and only after that does intentToHome leave the screen.
                        PreferenceManagerUtil.setMatchAccountNames(namesSet);
                        SimoMateService.shareInstance().getPortManager().sendAccountInfo();

                        SimoMateService.shareInstance().setLoginSessionCookie(data.cookie);

                        intentToHome();
                    } else {
                        LogHelper.d(TAG, "data.errorCode = " + data.errorCode);
                        // Each known error code picks its own message through showAlertLoginFail;
                        // any other code falls through to the generic login_failed alert.
                        switch (data.errorCode) {
                            case 10000:
                                showAlertLoginFail(R.string.login_username_password_err);
                                break;

                            case 10001:
                                showAlertLoginFail(R.string.login_id_already_logout);
                                break;

                            case 10002:
                                showAlertLoginFail(R.string.login_has_no_login_competence);
                                // Only this code also clears the password field and the stored
                                // password and resets both login flags, so the next start opens
                                // the login screen with an empty password.
                                mLoginPswText.setText("");
                                PreferenceManagerUtil.setHasBeanClickLogin(false);
                                PreferenceManagerUtil.setLoginPassword("");
                                PreferenceManagerUtil.setHasBeanLoginSuccess(false);
                                break;

                            case 10003:
                                showAlertLoginFail(R.string.login_account_invalid);
                                break;

                            case 10004:
                                showAlertLoginFail(R.string.login_account_freeze);
                                break;

                            default:
                                showAlertMessage(MESSAGE_ALERT_LOGGIN_FAIL);
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared success exit for both login paths: it marks the login as succeeded, which
     * SimoStartupActivity reads to skip this screen next time, then opens SimoViewTabs and
     * finishes this activity.
     */
    private void intentToHome() {
        PreferenceManagerUtil.setHasBeanLoginSuccess(true);
        // Any exception is printed and ignored so navigation still happens; onPause will
        // unregister again after finish.
        try {
            LocalBroadcastManager.getInstance(SimoApp.getAppContext()).unregisterReceiver(mBaseBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.d(TAG, "即将调用setHasBeanClickLogin intentToHome");
        // Clearing the click flag stops later connection broadcasts from being handled as part of
        // this login attempt, because the receiver checks it.
        PreferenceManagerUtil.setHasBeanClickLogin(false);
        Intent in = new Intent(SimoLoginActivity.this, SimoViewTabs.class);
        startActivity(in);
        finish();
        showProgressBar(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.simo_account_login_view);

        // Injection must follow setContentView so the view exists, and must come before
        // onViewInit, which writes to mLoginPswText.
        ButterKnife.inject(this);

        onViewInit();

        mDataParser = new SimoDataParser();
        mLoginParser = new LoginParseStratergy();

        // Clears any stored account names before a new login; a successful server login stores
        // fresh ones in mHandler.
        PreferenceManagerUtil.setMatchAccountNames(null);
    }

    private void onViewInit() {
        mLogin_btn = (Button) findViewById(R.id.login_btn);

        mLogin_btn.setOnClickListener(this);
        mLoginAccountText = (EditText) findViewById(R.id.welcome_logon);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress);
        // Both fields are prefilled from the values saved on the last button press; a password
        // cleared after a rejected login comes back empty.
        String username = PreferenceManagerUtil.getLoginUserName();
        String password = PreferenceManagerUtil.getLoginPassword();
        mLoginAccountText.setText(username);
        mLoginPswText.setText(password);
        findViewById(R.id.btn_nav_left).setVisibility(View.INVISIBLE);
        mAbout = findViewById(R.id.btn_nav_right);
        mAbout.setVisibility(View.VISIBLE);
        mAbout.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.sys_title_txt);
        mTitleText.setText(R.string.login_in);

        mTipTextView = (TextView) findViewById(R.id.notice_text);
        mAccountTextView = (TextView) findViewById(R.id.account_name_text);

        updateNoticeText();

        LogHelper.d(TAG, "即将调用setHasBeanClickLogin onViewInit");
        // Resets the click flag whenever the screen is built, so broadcasts that arrive before the
        // user presses login are not treated as a login result.
        PreferenceManagerUtil.setHasBeanClickLogin(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are only handled while this
        // screen is in the foreground.
        registerBoradcastReceiver();
        // A stored value of 1 skips the Wi-Fi refresh once; resetHeadingFrom then stores 2, so the
        // next resume refreshes as usual.
        if (isHeadingFromSettingActivity()) {
            LogHelper.d(TAG, "We are heading from SettingActivity,not refreshing wlan connection status.");
            resetHeadingFrom();
        } else {
            WIFIConnectChangeReceiver.onWifiConnectChange(this);
            updateNoticeText();
        }
    }

    private void resetHeadingFrom() {
        PreferenceManagerUtil.setLoginPageHeadingFrom(2);
    }

    private boolean isHeadingFromSettingActivity() {
        boolean result = false;
        if (PreferenceManagerUtil.getLoginPageHeadingFrom() == 1) {
            result = true;
        }

        return result;
    }

    private void updateNoticeText() {
        // Both texts depend only on is3GmateWifi; this runs on create, on resume, on the Wi-Fi
        // change broadcast and on every connection update.
        boolean is3gmate = SimoGmateAPI.getInstance().is3GmateWifi();
        LogHelper.d(TAG, "是否是连接到3g mate?:" + is3gmate);
        if(is3gmate) {
            mTipTextView.setText(R.string.login_when_3gmate_wifi);
            mAccountTextView.setText(R.string.login_account_when_3gmate_wifi);
        } else {
            mTipTextView.setText(R.string.login_not_3gmate_wifi);
            mAccountTextView.setText(R.string.login_account_not_3gmate_wifi);
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.unregisterReceiver(mBaseBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy!!!!!");

        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String accout_name = mLoginAccountText.getText().toString();
                String accout_psw = mLoginPswText.getText().toString();
                // Both values are saved before the blank checks, so even blank input overwrites
                // the stored credentials.
                PreferenceManagerUtil.setLoginUserName(accout_name);
                PreferenceManagerUtil.setLoginPassword(accout_psw);

                LogHelper.d(TAG, "onClick,用户名：" + accout_name
                        + ",status:" + ConnectionManager.shareInstance().getConnectGmateStatus());

                // trim makes input made only of spaces count as empty; each failed check shows its
                // alert, which also hides the progress bar, and returns.
                if (accout_name == null || accout_name.trim().equals("")) {
                    showAlertMessage(MESSAGE_ALERT_USERNAME_NULL);
                    return;
                }

                if (accout_psw == null || accout_psw.trim().equals("")) {
                    showAlertMessage(MESSAGE_ALERT_PASSWORD_NULL);
                    return;
                }

                // Locale.US keeps the comparison stable on devices whose default locale changes
                // letter casing, so Admin or ADMIN also take the device path.
                lowerCaseName = accout_name.toLowerCase(Locale.US);
                showProgressBar(true);
                LogHelper.d(TAG, "即将调用setHasBeanClickLogin onClick");
                // From here on, connection broadcasts are treated as part of this attempt;
                // intentToHome or a rejected password clears the flag again.
                PreferenceManagerUtil.setHasBeanClickLogin(true);
                // The admin account logs in through the device itself, other accounts through the server
                if (lowerCaseName.equals("admin")) {

                    // The device path is only possible while is3GmateWifi is true; otherwise the
                    // not-3gmate alert is shown.
                    boolean is3gmate = SimoGmateAPI.getInstance().is3GmateWifi();
                    LogHelper.d(TAG, "startLogin admin is3gmate=" + is3gmate);

                    if (is3gmate) {
                        LogHelper.d(TAG, "adminLgoinStatus:" + PreferenceManagerUtil.getAccountMatchStatus());
                        // A match status of 1 navigates home at once, but execution continues, so
                        // account info may still be sent and connectGmate still runs.
                        if (PreferenceManagerUtil.getAccountMatchStatus() == 1) {
                            intentToHome();
                        }

                        // At connection status 3 the account info is sent right away, the same
                        // step the receiver and onUpdateConnectionStatus take on status 3.
                        if (ConnectionManager.shareInstance().getConnectGmateStatus() == 3) {
                            LogHelper.d(TAG, "sending account info of admin");
                            SimoMateService.shareInstance().getPortManager().sendAccountInfo();
                        }

                        ConnectionManager.shareInstance().connectGmate();
                    } else {
                        showAlertMessage(MESSAGE_ALERT_NOT_3GMATE);
                    }
                } else {
                    LogHelper.d(TAG, "startLogin skyroam id!!!!");
                    // Server path: the typed name, not the lower-cased one, is sent together with
                    // the password and a fixed csystem value.
                    HashMap<String, String> urlParams = new HashMap<String, String>();
                    urlParams.put("userName", accout_name);
                    urlParams.put("pwd", accout_psw);
                    urlParams.put("csystem", "2");

                    // The reply comes back asynchronously through the callback in startLogin, and
                    // the progress bar stays visible until then.
                    startLogin(Config.shareInstance().BASE_LOGIN_PATH, urlParams);
                }
                break;

            case R.id.btn_nav_right:
                Intent in = new Intent(SimoLoginActivity.this, SettingTabAboutActivity.class);
                startActivity(in);
                break;

            default:
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void showProgressBar(boolean show) {
        LogHelper.d(TAG, "showProgressBar show = " + show);
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showAlertMessage(int id) {
        LogHelper.d(TAG, "showAlertMessage id =" + id);
        // One dialog is created lazily and reused by both alert methods, and its button callback
        // has an empty body.
        if (mAlertView == null) {
            mAlertView = new UIAlertView(SimoLoginActivity.this, new UIAlertView.IAlertViewCallback() {

                @Override
                public void onClickAlertView(DialogInterface dialog, int which) {
                }
            });
        }

        mAlertView.setID(id);
        mAlertView.setButton(getString(R.string.commom_ok));

        // An id that has no case here keeps whatever message the dialog showed last.
        switch (id) {
            case MESSAGE_ALERT_NOT_3GMATE:
                mAlertView.setMessage(getString(R.string.message_can_not_login_with_admin));
                break;

            case MESSAGE_ALERT_PASSWORD_ERROR:
                mAlertView.setMessage(getString(R.string.message_password_error));
                break;

            case MESSAGE_ALERT_NETWORK_ERROR:
                mAlertView.setMessage(getString(R.string.login_page_network_err));
                break;

            case MESSAGE_ALERT_USERNAME_NULL:
                mAlertView.setMessage(getString(R.string.login_username_null_error));
                break;

            case MESSAGE_ALERT_PASSWORD_NULL:
                mAlertView.setMessage(getString(R.string.login_password_null_error));
                break;

            case MESSAGE_ALERT_LOGGIN_FAIL:
                mAlertView.setMessage(getString(R.string.login_failed));
                break;

            case MESSAGE_PLEASE_RESET_ADMIN:
                mAlertView.setMessage(getString(R.string.please_reset_admin));

                break;
        }

        mAlertView.show();

        // Every alert ends the visible progress, so callers do not hide it themselves.
        showProgressBar(false);
    }

    /**
     * Uses the same reused dialog as showAlertMessage, but takes a string resource directly and
     * does not call setID, so the dialog keeps the id from the previous showAlertMessage call.
     */
    private void showAlertLoginFail(int string_id) {
        LogHelper.d(TAG, "showAlertLoginFail");
        if (mAlertView == null) {
            mAlertView = new UIAlertView(SimoLoginActivity.this, new UIAlertView.IAlertViewCallback() {

                @Override
                public void onClickAlertView(DialogInterface dialog, int which) {
                }
            });
        }

        mAlertView.setButton(getString(R.string.commom_ok));
        mAlertView.setMessage(getString(string_id));

        mAlertView.show();

        showProgressBar(false);
    }

    /**
     * Hands xmlPath and urlParams to SimoDataParser.parseAync with mLoginParser as the parse
     * strategy; on success the data is stored and LOGIN_RESULT_DATA is posted, on failure the
     * network error alert is shown.
     */
    private void startLogin(String xmlPath, HashMap<String, String> urlParams) {
        LogHelper.r(TAG, "startLogin:" + xmlPath);
        mDataParser.parseAync(xmlPath, urlParams, mLoginParser, new SimoDataParser.OnCompletionListener() {

            @Override
            public void onCompleted(SimoDataParser.ParseResult result) {
                LogHelper.d(TAG, "onCompleted success =" + result.success);
                showProgressBar(false);
                if (result.success) {
                    // The cast assumes mLoginParser yields a list of LoginResponseData; the list
                    // passes through the field, and the handler reads it when the message arrives.
                    mDataslist = (ArrayList<LoginResponseData>) result.data;
                    mHandler.sendEmptyMessage(LOGIN_RESULT_DATA);
                } else {
                    getNetWorkDatasfailToast(result);
                }
            }
        });
    }

    /**
     * The result details are not used, so every parse failure shows the same network error alert.
     */
    private void getNetWorkDatasfailToast(SimoDataParser.ParseResult result) {
        showAlertMessage(MESSAGE_ALERT_NETWORK_ERROR);
    }

    protected void onUpdateConnectionStatus(int status) {
        // The passed status is ignored; the current one is read again
        int currentStatus = SimoGmateAPI.getInstance().getConnectGmateStatus();
        updateNoticeText();
        LogHelper.d(TAG, "loginactivity onUpdataConnectionStatus status=" + currentStatus);
        // Statuses 0, 2 and 4 show the login failure alert, 3 sends account info when the name is
        // admin, 5 navigates home, and any other value does nothing.
        switch (currentStatus) {
            case 0:
            case 2:
            case 4:
                showAlertMessage(MESSAGE_ALERT_LOGGIN_FAIL);
                break;

            case 3:
                if (lowerCaseName.equals("admin")) {
                    SimoMateService.shareInstance().getPortManager().sendAccountInfo();
                }
                break;

            case 5:
                intentToHome();
                break;

            default:
                break;
        }
    }

    /**
     * Only status 4 leads to a reset, and the state becomes 7 whatever account match status is
     * stored.
     */
    protected void checkIfResetConnectionStatus() {
        if (ConnectionManager.shareInstance().getConnectGmateStatus() == 4) {
            if (PreferenceManagerUtil.getAccountMatchStatus() == 5) {
                ConnectionManager.shareInstance().setConnectionState(7);
            } else {
                ConnectionManager.shareInstance().setConnectionState(7);
            }
        }
    }

    protected void check3GmateWifiStatus(int status) {
    }

    /**
     * Six actions share one receiver, and onReceive tells them apart by their action string.
     */
    private void registerBoradcastReceiver() {
        LogHelper.d(TAG, "正在注册广播接收器。");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notifyConnectionStatusChange");
        intentFilter.addAction("notify_admin_account_validity_code");
        intentFilter.addAction("notify_3gmate_wifi_cahnge");
        intentFilter.addAction("notify_admin_login_fail");
        intentFilter.addAction("reportPin");
        intentFilter.addAction("reportPuk");

        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager.getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.registerReceiver(mBaseBroadcastReceiver, intentFilter);
    }

    /**
     * One instance per activity, so onPause and intentToHome unregister the same object that
     * onResume registered.
     */
    private BroadcastReceiver mBaseBroadcastReceiver = new BroadcastReceiver() {
        private static final String TAG = "SimoLoginActivity.BroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogHelper.d(TAG, "onReceive  action=" + action);
            int statusDbg = SimoGmateAPI.getInstance().getConnectGmateStatus();
            LogHelper.d(TAG, "onReceive status=" + statusDbg);
            // Only this value is passed on to the handlers below; statusDbg is only logged.
            int status = SimoGmateAPI.getInstance().getConnectGmateStatus();

            if ("notifyConnectionStatusChange".equals(action)) {
                LogHelper.d(TAG, "onReceive hasBeanClickLogin?=" + PreferenceManagerUtil.hasBeanClickLogin()
                        + ",getAdminLoginStatus?:" + PreferenceManagerUtil.getAccountMatchStatus()
                );
                // Connection changes drive the admin flow only after the login button was pressed
                // and while the stored match status is 1; otherwise check3GmateWifiStatus is
                // called.
                if (PreferenceManagerUtil.hasBeanClickLogin() && PreferenceManagerUtil.getAccountMatchStatus() == 1) {
                    LogHelper.d(TAG, "onReceive  action onUpdataConnectionStatus!");
                    onUpdateConnectionStatus(status);
                } else {
                    check3GmateWifiStatus(status);
                }

                // Runs for every status change, whichever branch ran above.
                if (ConnectionManager.shareInstance().getConnectGmateStatus() == 3) {
                    LogHelper.d(TAG, "sending account info of admin");
                    SimoMateService.shareInstance().getPortManager().sendAccountInfo();
                }

                checkIfResetConnectionStatus();
            } else if ("notify_admin_account_validity_code".equals(action)) {
                // A missing extra defaults to 6, which reaches the default case and does nothing;
                // 1 navigates home and 2 handles a rejected password.
                int account_validity_code = intent.getIntExtra("match_account_with_gmate", 6);
                LogHelper.d(TAG, "获取账户匹配状态，获取到的状态：" + account_validity_code);

                LogHelper.d(TAG, "onReceive hasBeanClickLogin?=" + PreferenceManagerUtil.hasBeanClickLogin()
                        + ",getAdminLoginStatus?:" + PreferenceManagerUtil.getAccountMatchStatus()
                );

                switch (account_validity_code) {
                    case 1:
                        intentToHome();
                        break;

                    case 2:
                        LogHelper.d(TAG, "即将调用setHasBeanClickLogin onReceive");
                        mLoginPswText.setText("");
                        showProgressBar(false);

                        // The alert only appears for a login the user started, but the field, the
                        // stored password and both flags are cleared either way.
                        if (PreferenceManagerUtil.hasBeanClickLogin()) {
                            showAlertMessage(MESSAGE_ALERT_PASSWORD_ERROR);
                        }

                        PreferenceManagerUtil.setHasBeanClickLogin(false);
                        PreferenceManagerUtil.setLoginPassword("");
                        PreferenceManagerUtil.setHasBeanLoginSuccess(false);
                        break;

                    default:
                        break;

                }
            } else if ("notify_3gmate_wifi_cahnge".equals(action)) {
                updateNoticeText();
            } else if ("notify_admin_login_fail".equals(action)) {
                showProgressBar(false);
                LogHelper.d(TAG, "onReceive,Logged in?:" + PreferenceManagerUtil.hasBeanLoginSuccess() + ",gmate version:" + SimoGmateAPI.getInstance().getGmateVersion());

                String gmtVrsn3480 = "3.4.8.0";
                String gmtVrsn = SimoGmateAPI.getInstance().getGmateVersion();
                if (!gmtVrsn.equals(FirmwareManager.firmwareCompareVersion(gmtVrsn, gmtVrsn3480))) {
                    showAlertMessage(MESSAGE_PLEASE_RESET_ADMIN);

                }

            } else if ("reportPin".equals(action) || "reportPuk".equals(action)) {
                // The action name and the times extra, which is -1 when absent, are passed on
                // unchanged to the shared PIN/PUK input view.
                SimoInputPinPuk.getInstance().onShowPinView(SimoLoginActivity.this, action,
                        intent.getShortExtra("times", (short) -1));
            }
        }
    };
}
