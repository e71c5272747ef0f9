/*
 * An Android service that ties the device model together. Its constructor gets the GMate
 * singleton, builds a PortManager and an MMIManager, and registers itself with SimoGmateAPI.
 * onCreate creates the NotificationCtl and database, makes itself the shared instance for
 * SimoGmateAPI and SimoApp, starts three repeating timers, and creates a wake lock and a default
 * uncaught-exception handler. The static field returned by shareInstance starts as an instance
 * built during class initialization, and onCreate replaces it with the running service. Callers
 * that reach it earlier get an object with no NotificationCtl or Db. onDestroy cancels the timers
 * and notification, resets Wi-Fi info and disconnects the device.
 */
package com.solbevia.ugmate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solbevia.ugmate.NotificationCtl;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.common.SimoBaseDef;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.db.Db;
import com.solbevia.ugmate.db.DbImpl;
import com.solbevia.ugmate.db.OnDataChangeListener;
import com.solbevia.ugmate.logserver.LogSizeMonitor;
import com.solbevia.ugmate.model.GMate;
import com.solbevia.ugmate.model.MMIManager;
import com.solbevia.ugmate.model.stack.PortManager;
import com.solbevia.ugmate.state.ConnectionManager;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.upgrade.CheckConfigUpdateManager;
import com.solbevia.ugmate.upgrade.CheckFAQUpdateManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;

public class SimoMateService extends Service implements OnDataChangeListener  {

    private NotificationCtl mNotificationCtl;
    private PortManager mPortManager;
    private GMate mGmate;
    private com.solbevia.ugmate.model.MMIManager mMMIManager;
    private Timer mLOGMoniterTimer;
    private Db mDb;
    private Cookie mLoginSessionCookie;
    /**
     * Class initialization runs the constructor once for this field, so first use of the class
     * already gives SimoGmateAPI an instance the system never created. onCreate later overwrites
     * both.
     */
    private static SimoMateService mSimoUIController = new SimoMateService();
    public static final String TAG = "SimoMateService";


    private boolean mHasShowAutoCheckApkUpdateDialog;

    public class LocalBinder extends Binder {
        public SimoMateService getService() {
            return SimoMateService.this;
        }
    }

    /**
     * onBind returns this binder, so clients in the same process reach the running service through
     * getService.
     */
    private IBinder mBinder = new LocalBinder();
    public TelephonyManager mTelephonyManager = null;
    private PowerManager.WakeLock mWakeLock;

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    public final static long SIMO_FAQ_CHECK_TIMER = 24*60*60*1000;
    private Timer mFAQCheckTimer;
    private CheckFAQUpdateManager mCheckFaqManager;

    private Timer mConfigCheckTimer;
    private CheckConfigUpdateManager mCheckConfigManager;

    /**
     * Twenty minutes, 20*60*1000 = 1,200,000 ms. It is used both as the first delay and as the
     * period of the log-size check.
     */
    public final static long SIMO_LOG_MONITER_TIMER = 20 * 60 * 1000;

    private Handler mHandler = new Handler();
    private BroadCastCenter mBroadCastCenter = new BroadCastCenter();

    private static RequestQueue mVolleyQueue;

    /**
     * This runs for the static instance and again for each instance the system creates. Each run
     * builds fresh PortManager and MMIManager objects and registers again with SimoGmateAPI, while
     * mGmate is always the same singleton.
     */
    public SimoMateService() {
        LogHelper.d(TAG, "即将创建mGmate实例.");
        mGmate = GMate.getInstance();
        LogHelper.d(TAG, "创建的mGmate实例："+mGmate);
        mPortManager = new PortManager(this);
        mMMIManager = new MMIManager(this);

        LogHelper.d(TAG, "正在为程序接口对象设置服务。");
        SimoGmateAPI.getInstance().setService(this);
    }

    /**
     * Brings up ports, then MMI, then the device model, in that order. onCreate itself calls only
     * mPortManager.init.
     */
    public void init() {
        mPortManager.init();
        mMMIManager.init();
        mGmate.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationCtl = new NotificationCtl(this);

        // The service acts as both Context and OnDataChangeListener for DbImpl. notifyDataChange
        // is empty, so data-change callbacks do nothing here.
        mDb = new DbImpl(this,this);

        // From here on, shareInstance returns the system-created instance instead of the static
        // one.
        mSimoUIController = this;
        // This service's PortManager has just replaced the ports in the shared table; bring them up
        // (and bind them again if the device is already connected).
        mPortManager.init();

        LogHelper.d(TAG, "正在为程序接口对象设置服务。");
        SimoGmateAPI.getInstance().setService(this);

        LogHelper.e(TAG, "- onCreate() mNotificationCtl== null "
                + (mNotificationCtl == null));

        SimoApp app = (SimoApp) getApplicationContext();
        app.setService(this);
        startLogSizeMoniterTimer();
        startFAQCheckTimer();
        startConfigCheckTimer();
        mTelephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on bright when the lock is acquired and keep it lit briefly
        // after release. With reference counting off, one release undoes any number of acquires.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "RingStop");
        mWakeLock.setReferenceCounted(false);
        // Installed last and applies to every thread in the process, replacing any earlier default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new SimoUncaughtExceptionHandler(this));
    }

    private void startConfigCheckTimer() {
        mCheckConfigManager = CheckConfigUpdateManager.getInstance();
        mConfigCheckTimer = new Timer();
        // The first check runs after 1 s, then every CONFIG_UPDATE_INTERVAL minutes; for example,
        // 60 gives 60*60*1000 = 3,600,000 ms. A zero or negative interval makes schedule throw
        // IllegalArgumentException.
        mConfigCheckTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                LogHelper.d(TAG, "开始检查配置文件的更新");
                mCheckConfigManager.startCheckConfigUpdate();
            }
        }, 1000,Config.shareInstance().CONFIG_UPDATE_INTERVAL*60*1000);
    }
    
    public MMIManager getMMIManager() {
        return mMMIManager;
    }

    public PortManager getPortManager() {
        return mPortManager;
    }

    public NotificationCtl getNotificationCtl() {
        return mNotificationCtl;
    }

    public GMate getGmate() {
        LogHelper.d(TAG, "被获取Gmate对象实例："+mGmate);
        return mGmate;
    }

    final public static short SIMO_JSON_BOOL = 0x0; 
    final public static short SIMO_JSON_SHORT= 0x1; 
    final public static short SIMO_JSON_INT =0x2;
    final public static short SIMO_JSON_LONG = 0x3; 
    final public static short SIMO_JSON_FLOAT= 0x4; 
    final public static short SIMO_JSON_DOUBLE= 0x5; 
    final public static short SIMO_JSON_STRING= 0x6; 

    /**
     * @return The instance of SimoMateService
     */
    public static SimoMateService shareInstance() {
        return mSimoUIController;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public Db getDb() {
        return mDb;
    }

    public void setLoginSessionCookie(Cookie c) {
        mLoginSessionCookie = c;
    }

    public Cookie getLoginSessionCookie() {
        return mLoginSessionCookie;
    }

    private void startFAQCheckTimer() {
        mCheckFaqManager = CheckFAQUpdateManager.getInstance();
        mCheckFaqManager.setContext(this);
        // The FAQ completion listener does nothing, so loaded items are not used here.
        mCheckFaqManager.setOnFAQLoadFinishListener(faqItems -> { });
        mFAQCheckTimer = new Timer();
        // Timer tasks run on the Timer's own background thread, so the update managers are called
        // off the main thread.
        mFAQCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                LogHelper
                        .e(TAG, "UPDATE FAQ!!!!");

                mCheckFaqManager.startCheckFAQUpdate();
            }
        }, 1000,
                SIMO_FAQ_CHECK_TIMER);

    }

    private void startLogSizeMoniterTimer() {

        mLOGMoniterTimer = new Timer();
        mLOGMoniterTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                String path_dir = SimoBaseDef.LOG_BASE_DIR;
                File dir_file = new File(path_dir);
                // Only an existing directory is checked. If the log folder is missing or is a
                // plain file, this run is skipped and tried again next period.
                if (dir_file.isDirectory()) {
                    LogSizeMonitor.checkFileSize(dir_file);
                }
            }
        }, SIMO_LOG_MONITER_TIMER, SIMO_LOG_MONITER_TIMER);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(TAG, "Received startid :" + startId + ": "
                + intent );
        
        // Each start command marks the service as started and notifies local receivers with
        // native_action.SERVICE_FINISH. START_STICKY asks the system to recreate the service after
        // it is killed, and on that restart intent can be null.
        PreferenceManagerUtil.setIsServiceStart(true);
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager
                .getInstance(SimoApp.getAppContext());
        Intent in = new Intent("native_action.SERVICE_FINISH");
        lclBrdcstMngr.sendBroadcast(in);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.d(TAG, "SimoMateService onDestroy ");
        
        PreferenceManagerUtil.setIsServiceStart(false);
        // cancel stops future runs but lets a task that is already running finish.
        if (mLOGMoniterTimer != null) {
            mLOGMoniterTimer.cancel();
        }

        if (mFAQCheckTimer != null) {
            mFAQCheckTimer.cancel();
        }

        if (mConfigCheckTimer != null) {
            mConfigCheckTimer.cancel();
        }

        // Unlike the timers, this is not null-checked, so it depends on onCreate having run.
        mNotificationCtl.cancel();

        ConnectionManager.shareInstance().resetWifiInfo();
        LogHelper.d(TAG, "onDestroy,即将断开Gmate");
        // The log helper is shut down last so the disconnect and the steps before it can still
        // log.
        SimoGmateAPI.getInstance().disconnectGmate(0);
        LogHelper.exitLogHelper();
    }

    @Override
    public void notifyDataChange(String url, int responseCode) {




    }

    public Handler getHandler() {
        return mHandler;
    }

    
    public BroadCastCenter getBroadCastCenter() {
        return mBroadCastCenter;
    }

    public boolean hasShowAutoCheckApkUpdateDialog() {
        return mHasShowAutoCheckApkUpdateDialog;
    }

    public void setHasShowAutoCheckApkUpdateDialog(boolean b) {
        mHasShowAutoCheckApkUpdateDialog = b;
    }

    public static RequestQueue getVolleyQueue() {
        // Built on the first call with whichever instance shareInstance holds at that moment, then
        // reused. If it is first called before onCreate, the queue keeps the static instance as
        // its context.
        if (mVolleyQueue == null) {
            LogHelper.d(TAG, "getVolleyQueue,mSimoUIController:" + mSimoUIController);
            mVolleyQueue = Volley.newRequestQueue(mSimoUIController);
        }
        return mVolleyQueue;
    }
}
