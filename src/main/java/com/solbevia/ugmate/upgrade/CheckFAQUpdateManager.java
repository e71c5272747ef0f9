/*
 * Keeps locally stored FAQ lists up to date. On first use it marks the FAQ as initialised and, on
 * a background thread, loads the English, simplified and traditional Chinese XML files from
 * assets. It replaces each language's rows, notifies the listener and re-enters doCheckUpdate five
 * seconds later. Once the FAQ is initialised and a network is available, CheckFAQUpdateTask sends
 * the stored version for the current language. onCheckFAQTaskFinished compares versions; on a
 * difference, FAQUpdateTask downloads the new XML, replaces that language's rows and notifies the
 * listener. setContext must run first, since the asset load reads mContext and mDb.
 */
package com.solbevia.ugmate.upgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.db.Db;
import com.solbevia.ugmate.db.domain.FAQItem;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.JSONObjectUtil;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.tools.XMLParserUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckFAQUpdateManager {

    private static String TAG="CheckFAQUpdateManager";
    private static CheckFAQUpdateManager mCheckUpdateManager=null;
    private Context mContext;
    /**
     * Holds only the most recently started check thread; each network check replaces it.
     */
    private CheckFAQUpdateTask mUpgradeCheckTask;
    private OnFAQLoadFinish mOnFAQLoadFinishListener;
    /**
     * Assigned only by FAQUpdateTask; the asset load passes it to the listener as it stands, so
     * there it is null unless a download has already finished.
     */
    private List<FAQItem> mFAQItemList;

    //DB
    private Db mDb;

    /**
     * 私有构造函数。
     */
    private CheckFAQUpdateManager(){

    }

    /**
     * 单例模式实现，得到检查更新的对象。
     * @return
     */
    public static CheckFAQUpdateManager getInstance(){
        if (mCheckUpdateManager==null){
            mCheckUpdateManager=new CheckFAQUpdateManager();
        }
        return mCheckUpdateManager;
    }

    public void setContext(Context ct){
        mContext=ct;
        // The database comes from the running SimoMateService; when this yields null, FAQ lists
        // are still parsed but never stored.
        mDb = SimoMateService.shareInstance().getDb();
    }

    /**
     * 设置FAQ装载完成后的事件监听。
     * @param listener
     */
    public void setOnFAQLoadFinishListener(OnFAQLoadFinish listener){
        mOnFAQLoadFinishListener=listener;
    }



    /**
     * 开始检测 FAQ是否有更新。
     */
    public void startCheckFAQUpdate(){
        doCheckUpdate();
    }

    /**
     * 已初始化则联网检查更新,否则先从assets装载FAQ。
     */
    private void doCheckUpdate(){
        if(PreferenceManagerUtil.isFAQInit()){
            //已经初始化。则正常获取
            LogHelper.e(TAG, "isFAQInit!");
            // Without a network connection the check is skipped silently and is not retried here.
            if (SimoGmateAPI.getInstance().isConnectedNetWork()) {
                String lang= Utils.getLocalLanguage();
                String version= PreferenceManagerUtil.getFAQVersionByLangKey(lang);
                // For version "3" and lang "en", the query is
                // "?csystem=2&currentversion=3&lang=en". A null version is sent as the text
                // "null".
                String url=Config.shareInstance().FAQ_UPDATE_URL_BASE+ "?csystem=2&currentversion="+version+"&lang="+lang;
                mUpgradeCheckTask=new CheckFAQUpdateTask(url);
                mUpgradeCheckTask.start();
            }
        }else{
            //未初始化数据,这里要进行初始化。
            LogHelper.e(TAG, "not FAQInit!");
            //初始化数据,存到数据库。
            PreferenceManagerUtil.saveHasFAQInit(true);

            //在后台线程中初始化。
            new Thread(new Runnable() {
                // The init flag is saved before this thread starts, so the delayed doCheckUpdate
                // below takes the network branch, and later calls never reload assets even if this
                // thread fails.
                @Override
                public void run() {
                    try {
                        AssetManager am = mContext.getResources().getAssets();

                        //从文件读取FAQ列表。语言ID: 1=en, 2=cn_zh, 3=cn_tw
                        List<FAQItem> enfaqItems=XMLParserUtil.getFAQItems(am.open(FAQ_LANG_EN_FILE), "en");
                        // Each getFAQItems call also stores that file's version under its language
                        // key, and the later check sends that version as currentversion.
                        Log.i(TAG, "inite FAQ_LANG_EN_FILE"+enfaqItems.size());
                        if(mDb!=null) {
                            // A language's existing rows are removed before inserting, so repeated
                            // loads replace entries rather than duplicate them.
                            mDb.removeFaqItemsByLandID(1);
                            mDb.insertFaqItems(enfaqItems, 1);
                        }

                        //从文件读取FAQ列表。
                        List<FAQItem> cnfaqItems=XMLParserUtil.getFAQItems(am.open(FAQ_LANG_ZH_CN_FILE), "cn_zh");
                        Log.i(TAG, "inite FAQ_LANG_ZH_CN_FILE" + cnfaqItems.size());
                        if(mDb!=null) {
                            mDb.removeFaqItemsByLandID(2);
                            mDb.insertFaqItems(cnfaqItems, 2);
                        }
                        //从文件读取FAQ列表。
                        List<FAQItem> twfaqItems=XMLParserUtil.getFAQItems(am.open(FAQ_LANG_ZH_TW_FILE),"cn_tw");
                        Log.i(TAG, "inite FAQ_LANG_ZH_TW_FILE");
                        if(mDb!=null) {
                            mDb.removeFaqItemsByLandID(3);
                            mDb.insertFaqItems(twfaqItems, 3);
                        }
                        //汇报初始化完成。
                        mOnFAQLoadFinishListener.onFAQLoadFinish(mFAQItemList);

                        //初始化完成后,延时开始检验更新。
                        Timer timer = new Timer();
                        // Runs doCheckUpdate on the Timer's own thread 5000 ms after the assets
                        // are stored; any exception above, including one from the listener call,
                        // skips this scheduling.
                        TimerTask task = new TimerTask() {
                            public void run() {
                                Log.i(TAG, "inite doCheckUpdate");
                                doCheckUpdate();
                            }
                        };
                        timer.schedule(task, 5000);

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }
    //FAQ文件的,强制装载。
    private static final String FAQ_LANG_EN_FILE="faq/FAQ_ANDROID_EN.xml";
    private static final String FAQ_LANG_ZH_CN_FILE="faq/FAQ_ANDROID_ZH.xml";
    private static final String FAQ_LANG_ZH_TW_FILE="faq/FAQ_ANDROID_TW.xml";

    //版本不同时下载新的FAQ。
    private void onCheckFAQTaskFinished(String rsp,boolean isOK){

        // When isOK is false, as after any failed request, nothing happens.
        if(isOK){
            try {
                JSONObject jsonObject=new JSONObject(rsp);
                Map<String, Object> map = JSONObjectUtil.jsonObjectToMap(jsonObject);
                // A null version from the server and a null stored version both lead to a
                // download; if the map holds non-string values for these keys, the cast throws and
                // the catch below only prints it.
                String version=(String)map.get("version");
                String url=(String)map.get("url");
                String lang=Utils.getLocalLanguage();
                String oldversion= PreferenceManagerUtil.getFAQVersionByLangKey(lang);
                LogHelper.e(TAG, "oldVersion:" + oldversion+",newVersion:"+version+",url="+url);
                // For example, stored "3" with received "4" starts FAQUpdateTask, while stored "3"
                // with received "3" stops here.
                if(oldversion==null){
                    FAQUpdateTask updateTask=new FAQUpdateTask(url,lang);
                    updateTask.start();
                }else if(!oldversion.equals(version)){
                    FAQUpdateTask updateTask=new FAQUpdateTask(url,lang);
                    updateTask.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 检查更新的请求接口
     */
    private class CheckFAQUpdateTask extends Thread{

        private String mUrl;

        public CheckFAQUpdateTask(String url){
            mUrl=url;
        }

        @Override
        public void run() {
            super.run();
            try{
                LogHelper.e(TAG, "mUrl:"+mUrl);
                URL url=new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // Only the connect timeout is set; reads use the connection's default.
                conn.setConnectTimeout(30000);
                int rsCode=conn.getResponseCode();
                LogHelper.e(TAG, "RSP rsCode:"+rsCode);
                // Any status other than 200, like any exception, is reported as a failure, which
                // onCheckFAQTaskFinished ignores.
                if(rsCode==200){
                    //拉取到更新了。我们要进行更新升级操作。
                    InputStream is=conn.getInputStream();
                    // The body is decoded as UTF-8 and read in 1024-char chunks until read returns
                    // -1.
                    BufferedReader br=new BufferedReader(new InputStreamReader(is,"utf-8"));
                    char[] buf=new char[1024];
                    StringBuilder sb=new StringBuilder();
                    int len;
                    while((len=br.read(buf))!=-1){
                        sb.append(buf,0,len);
                    }
                    br.close();
                    conn.disconnect();
                    String rsp=sb.toString();
                    LogHelper.e(TAG, "RSP:"+rsp);
                    // onCheckFAQTaskFinished runs on this thread, so any FAQUpdateTask it starts
                    // is launched from here.
                    onCheckFAQTaskFinished(rsp,true);

                }else{
                    onCheckFAQTaskFinished(null,false);
                }
            }catch(Exception e){
                onCheckFAQTaskFinished(null,false);
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载更新的请求接口
     */
    private class FAQUpdateTask extends Thread{
        private String mUpdateUrl;
        private String langKey;
        public FAQUpdateTask(String url,String lang){
            mUpdateUrl=url;
            langKey=lang;
        }

        @Override
        public void run() {
            super.run();
            try{
                LogHelper.e(TAG, "mUpdateUrl:" + mUpdateUrl);
                URL url = new URL(mUpdateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                int rsCode=conn.getResponseCode();
                LogHelper.e(TAG,"mUpdateUrl:rsCode"+rsCode);
                if(rsCode==200){
                    InputStream in=conn.getInputStream();
                    // Parsing also saves the new version under langKey, so the next check sends
                    // it; the rows, however, are stored under getLocalLanguageID.
                    mFAQItemList=XMLParserUtil.getFAQItems(in,langKey);
                    LogHelper.e(TAG, "mUpdateUrl:mFAQItemList " + mFAQItemList.size());
                    if(mDb!=null){
                        //删除之前的FAQ列表，只保存一个启用的XML列表。
                        mDb.removeFaqItemsByLandID(Utils.getLocalLanguageID());
                        //保存更新的列表。
                        mDb.insertFaqItems(mFAQItemList, Utils.getLocalLanguageID());
                    }
                    //汇报去重新展示列表。
                    mOnFAQLoadFinishListener.onFAQLoadFinish(mFAQItemList);
                }else{
                    // Passing isOK false makes onCheckFAQTaskFinished return without action, so a
                    // failed download is not retried.
                    onCheckFAQTaskFinished(null,false);
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * onFAQLoadFinish is always called from a background thread, either the asset-loading thread
     * or FAQUpdateTask, so implementations that touch the UI must switch to the main thread first.
     */
    public interface OnFAQLoadFinish{
        void onFAQLoadFinish(List<FAQItem> faqItems);
    }
}
